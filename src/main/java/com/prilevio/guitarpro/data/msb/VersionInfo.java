/*
 * Parses four-part dotted version strings and compares them to decide whether an update within the
 * same major version or an upgrade to a newer major version is needed. Invalid strings become
 * null, and both checks treat null as needing action. minVersionRequired reads the minimum version
 * string from a JSON object.
 */
package com.prilevio.guitarpro.data.msb;

import com.prilevio.guitarpro.util.JSONObjectHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class VersionInfo {
    private static final String ANDROID_MSB_MIN_VERSION = "android_min_version";

    /**
     * All four parts start at 0 and are filled only by initVersionInfo.
     */
    private int major;
    private int minor;
    private int patch;
    private int build;

    public VersionInfo() {
        major = 0;
        minor = 0;
        patch = 0;
        build = 0;
    }

    /**
     * Returns null unless the string is exactly digits.digits.digits.digits, and a matching string
     * always splits into four parts. versionString must be non-null for the matcher.
     * Integer.parseInt throws NumberFormatException for a part beyond int range, e.g. 9999999999.
     */
    public static VersionInfo initVersionInfo(String versionString) {
        VersionInfo versionInfo = null;

        if (VersionInfo.isValidVersion(versionString)) {
            versionInfo = new VersionInfo();

            String[] components = versionString.split("\\.");

            if (components.length == 4) {
                versionInfo.major = Integer.parseInt(components[0]);
                versionInfo.minor = Integer.parseInt(components[1]);
                versionInfo.patch = Integer.parseInt(components[2]);
                versionInfo.build = Integer.parseInt(components[3]);
            }
        }

        return versionInfo;
    }

    private boolean isLessThan(VersionInfo versionInfo) {
        return (major < versionInfo.major) ||
                (major == versionInfo.major && minor < versionInfo.minor) ||
                (major == versionInfo.major && minor == versionInfo.minor && patch < versionInfo.patch) ||
                (major == versionInfo.major && minor == versionInfo.minor && patch == versionInfo.patch && build < versionInfo.build);
    }

    private static boolean isValidVersion(String versionString) {
        // Digits only, so signs, spaces, letters or a fifth part fail, and matches() requires the
        // whole string to fit.
        String versionExpression = "\\d+\\.\\d+\\.\\d+\\.\\d+";
        Pattern versionPattern = Pattern.compile(versionExpression);
        Matcher versionMatcher = versionPattern.matcher(versionString);
        return versionMatcher.matches();
    }

    public static boolean needsUpdate(String currentVersion, String latestVersion) {
        VersionInfo currentVersionInfo = VersionInfo.initVersionInfo(currentVersion);
        VersionInfo latestVersionInfo = VersionInfo.initVersionInfo(latestVersion);

        return (currentVersionInfo == null)
                || (latestVersionInfo == null)
                || (currentVersionInfo.isLessThan(latestVersionInfo) && currentVersionInfo.major == latestVersionInfo.major);
    }

    public static boolean needsUpgrade(String currentVersion, String latestVersion) {
        VersionInfo currentVersionInfo = VersionInfo.initVersionInfo(currentVersion);
        VersionInfo latestVersionInfo = VersionInfo.initVersionInfo(latestVersion);

        return (currentVersionInfo == null)
                || (latestVersionInfo == null)
                || (currentVersionInfo.major < latestVersionInfo.major);
    }

    /**
     * Reads the android_min_version key through JSONObjectHelpers.getString and returns the raw
     * string without checking its format.
     */
    public static String minVersionRequired(JSONObject version) {
        return JSONObjectHelpers.getString(version, ANDROID_MSB_MIN_VERSION);
    }
}
