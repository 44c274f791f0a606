/*
 * Checks how VersionInfo compares a dotted four-part app version with the server's minimum.
 * needsUpdate holds for a lower version of the same major, needsUpgrade only for a higher server
 * major, and malformed or missing versions count as outdated.
 */
package com.prilevio.guitarpro.data.msb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MySongBook service check compares the app's four-part version with the server's minimum. */
@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {

    @Test
    public void lowerVersionOfSameMajorNeedsUpdateOnly() {
        // Parts compare as numbers: 2 < 10 in the third part, although "10" sorts before "2" as
        // text.
        assertTrue(VersionInfo.needsUpdate("7.5.2.10", "7.5.10.1"));
        assertFalse(VersionInfo.needsUpgrade("7.5.2.10", "7.5.10.1"));
        assertTrue(VersionInfo.needsUpdate("7.5.2.9", "7.5.2.10"));
    }

    @Test
    public void equalOrHigherVersionNeedsNothing() {
        assertFalse(VersionInfo.needsUpdate("7.5.2.10", "7.5.2.10"));
        assertFalse(VersionInfo.needsUpgrade("7.5.2.10", "7.5.2.10"));
        assertFalse(VersionInfo.needsUpdate("7.6.0.0", "7.5.9.9"));
        assertFalse(VersionInfo.needsUpdate("8.0.0.0", "7.5.9.9"));
    }

    @Test
    public void higherServerMajorNeedsUpgrade() {
        assertTrue(VersionInfo.needsUpgrade("7.9.9.9", "8.0.0.0"));
        assertFalse(VersionInfo.needsUpdate("7.9.9.9", "8.0.0.0"));
    }

    @Test
    public void malformedOrMissingVersionIsRefused() throws Exception {
        // A three-part app version is refused as if it were too old.
        assertTrue(VersionInfo.needsUpdate("7.5.2", "7.5.2.1"));
        assertTrue(VersionInfo.needsUpgrade("7.5.2.1", "seven"));
        // A missing android_min_version reads as "", which needsUpdate then also treats as
        // outdated.
        String missing = VersionInfo.minVersionRequired(new JSONObject("{}"));
        assertEquals("", missing);
        assertTrue(VersionInfo.needsUpdate("7.5.2.1", missing));
        assertEquals("7.0.0.1", VersionInfo.minVersionRequired(new JSONObject("{\"android_min_version\":\"7.0.0.1\"}")));
    }
}
