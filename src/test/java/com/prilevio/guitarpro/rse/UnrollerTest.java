package com.prilevio.guitarpro.rse;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnrollerTest {

    private static Unroller unrollerFor(GPMasterBar... bars) {
        Vector<GPMasterBar> list = new Vector<>(Arrays.asList(bars));
        for (int i = 1; i < bars.length; i++) {
            bars[i].setPreviousMasterBar(bars[i - 1]);
            bars[i - 1].setNextMasterBar(bars[i]);
        }
        Unroller unroller = new Unroller();
        // As PlaylistBuilder does for a score without directions: -1 marks each one absent.
        for (java.lang.reflect.Method m : Unroller.class.getMethods()) {
            if (m.getName().startsWith("setD") || m.getName().matches("set(Coda|Segno|SegnoSegno|Fine)")) {
                try {
                    m.invoke(unroller, -1);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        unroller.setMasterBarList(list);
        return unroller;
    }

    @Test
    public void repeatedBarsArePlayedAsManyTimesAsTheRepeatCountSays() {
        GPMasterBar b0 = new GPMasterBar(0), b1 = new GPMasterBar(1), b2 = new GPMasterBar(2);
        b1.setRepeatEnd(true);
        b1.setRepeatCount(3);
        Unroller unroller = unrollerFor(b0, b1, b2);
        unroller.updatePlayList();
        assertEquals(Arrays.asList(0, 1, 0, 1, 0, 1, 2), unroller.playlist());
    }

    @Test
    public void daCapoAlFineReplaysFromTheStartAndStopsAtFine() {
        GPMasterBar b0 = new GPMasterBar(0), b1 = new GPMasterBar(1), b2 = new GPMasterBar(2);
        Unroller unroller = unrollerFor(b0, b1, b2);
        unroller.setFine(0);
        unroller.setDaCapoAlFine(2);
        unroller.updatePlayList();
        assertEquals(Arrays.asList(0, 1, 2, 0), unroller.playlist());
    }
}
