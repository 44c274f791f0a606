package com.prilevio.guitarpro.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prilevio.guitarpro.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each layout is inflated through its committed Binding class, whose bind() casts every id to the
 * class it expects: a missing id or a view of another class fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    /** activity_home -> ActivityHomeBinding */
    private static String bindingName(String layout) {
        StringBuilder name = new StringBuilder("com.prilevio.guitarpro.databinding.");
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.append("Binding").toString();
    }

    private static final List<String> HOSTED_BY_THEIR_SCREEN = Arrays.asList(
            "player_activity", "player_activity_large", "notepad_activity", "notepad_activity_large",
            "notepad_keyboard_layout");

    @Test
    public void everyLayoutInflatesThroughItsBinding() throws Exception {
        // An activity's inflater, as the screens use: activity_home's FragmentContainerView
        // needs the activity's fragment manager.
        LayoutInflater inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get()
                .getLayoutInflater();
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            // Their score views read the player or editor screen that hosts them as they are
            // built: those layouts are inflated by the screen tests.
            if (HOSTED_BY_THEIR_SCREEN.contains(field.getName())) {
                continue;
            }
            Class<?> bindingClass;
            try {
                // Bindings whose view classes are not in the build yet are not on the class path.
                bindingClass = Class.forName(bindingName(field.getName()));
            } catch (ClassNotFoundException e) {
                continue;
            }
            Method inflate = bindingClass.getMethod("inflate", LayoutInflater.class);
            try {
                Object binding = inflate.invoke(null, inflater);
                View root = (View) bindingClass.getMethod("getRoot").invoke(binding);
                assertTrue(root != null);
                inflated++;
            } catch (InvocationTargetException e) {
                failures.add(field.getName() + ": " + e.getCause());
            }
        }
        assertEquals("layouts that do not match their binding", new ArrayList<String>(), failures);
        assertTrue("bindings found: " + inflated, inflated >= 46);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHomeHasTwoPanesAndNoDrawer() {
        LayoutInflater inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get()
                .getLayoutInflater();
        ActivityHomeBinding binding = ActivityHomeBinding.inflate(inflater);
        assertNotNull(binding.twoPaneContentLayout);
        assertNull(binding.drawerLayout);
    }
}
