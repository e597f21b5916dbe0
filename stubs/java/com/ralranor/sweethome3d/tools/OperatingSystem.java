// Stand-in for the host program's class OperatingSystem: only the members this project calls.
package com.ralranor.sweethome3d.tools;

import java.io.File;
import java.io.IOException;

public class OperatingSystem {
    private OperatingSystem() {
    }

    private static String osName() {
        return System.getProperty("os.name", "");
    }

    public static boolean isWindows() {
        return osName().startsWith("Windows");
    }

    public static boolean isMacOSX() {
        return osName().startsWith("Mac OS X");
    }

    public static boolean isMacOSXLeopardOrSuperior() {
        // Leopard is Mac OS X 10.5; every later macOS counts as superior.
        return isMacOSX() && compareVersions(System.getProperty("os.version", "0"), "10.5") >= 0;
    }

    public static boolean isJavaVersionGreaterOrEqual(String version) {
        return compareVersions(System.getProperty("java.version", "0"), version) >= 0;
    }

    /**
     * Returns the operating system name and version, as in "Linux 6.1".
     */
    public static String standardName() {
        return osName() + " " + System.getProperty("os.version", "");
    }

    /**
     * Returns the folder where the application keeps its files, under the user's home. This
     * stand-in never throws the declared exception, which callers catch.
     */
    public static File getDefaultApplicationFolder() throws IOException {
        return new File(System.getProperty("user.home"), ".sweethome3d-ext");
    }

    /**
     * Compares dotted versions number by number; "1.8.0_392" reads as 1.8.0, "17.0.2" as 17.0.2.
     */
    private static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("[._-]");
        String[] parts2 = version2.split("[._-]");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int difference = leadingNumber(parts1, i) - leadingNumber(parts2, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int leadingNumber(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
