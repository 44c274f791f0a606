package com.prilevio.guitarpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prilevio.guitarpro.ui.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import store.StoreServer;

/**
 * Starts the program the way Android would, with Robolectric as the host (see README):
 * the launcher intent of LibraryActivity, then, given -Dscore=FILE, a VIEW intent for that file;
 * each activity the program starts is started in turn. What each screen shows is written to
 * -Dout (default target/start) as a view tree (.txt) and a picture (.png).
 * The store's stand-in server (stubs/store) runs on this machine and msb.api.url points at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        // the build's setting names the port (surefire's argLine); the stand-in listens there
        String url = System.getProperty("msb.api.url", "http://127.0.0.1:8090");
        StoreServer store = new StoreServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)),
                new File("src/main/res/raw"));
        store.start();
        System.setProperty("msb.api.url", url);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(LibraryActivity.class, launch).setup().get();
            settle();
            dump(activity, new File(out, "1-library"));
            String score = System.getProperty("score");
            if (score != null && !score.isEmpty()) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(score).getAbsoluteFile()));
                activity = Robolectric.buildActivity(LibraryActivity.class, view).setup().get();
                settle();
                dump(activity, new File(out, "2-view"));
            }
            int step = 3;
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && step < 10) {
                if (next.getComponent() == null) {
                    System.out.println("started outside the program: " + next);
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
                settle();
                dump(activity, new File(out, step++ + "-" + cls.getSimpleName()));
            }
        } finally {
            store.stop();
        }
    }

    /** Lets worker threads (score loading, storage sync) finish and their results reach the screen. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dump(Activity activity, File base) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(base.getPath() + ".txt")) {
            txt.println(activity.getClass().getName() + " (" + activity.getTitle() + ")");
            tree(root, "", txt);
        }
        System.out.println("wrote " + base + ".txt/.png");
    }

    private static void tree(View v, String indent, PrintWriter txt) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        txt.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent + "  ", txt);
        }
    }
}
