/*
 * Resolves a filesystem path for a native library using one of three layouts: an installed exe
 * layout, a relative lib folder when classes are not packaged, or extraction from the JAR into a
 * temporary directory. isRunningFromJar chooses between the last two by inspecting how this class
 * was loaded.
 */
package com.sm.sweethome3d.review.desktop;

import com.sm.sweethome3d.utils.base.SystemUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class NativeLibraryLoader {
    public static String loadLibrary(String libPath, String libName) throws IOException {
        // Creates a new temp directory on every call, even on the branches that return a different
        // path.
        Path extractPath = Files.createTempDirectory("nativeLibs");
        File extractDir = extractPath.toFile();
        // The directory is registered before the file. deleteOnExit removes entries in reverse
        // order of registration, so the file goes first and the emptied directory can then be
        // deleted.
        extractDir.deleteOnExit();

        File libFile = new File(extractDir, libName);
        libFile.deleteOnExit();

        // Boolean.getBoolean reads the system property isRunningFromExe and gives true only when
        // its value is true, ignoring case.
        if(Boolean.getBoolean("isRunningFromExe")) {
            System.out.println("Running from exe file");
            return System.getProperty("user.dir") + "\\lib\\" + SystemUtility.getInstance().windowsArc(true) + "\\" + libName;
        } else {
            if (!isRunningFromJar()) {
                // For libPath /win/a.dll this returns lib/win/a.dll, which is resolved against the
                // working directory.
                String libOpenedPath = "lib" + libPath;
                System.out.println("Not loading from jar, so opening " + libName + " from -> " + libOpenedPath);
                return libOpenedPath;
            } else {
                try (InputStream in = NativeLibraryLoader.class.getResourceAsStream(libPath)) {
                    if (in == null) {
                        throw new IOException("Could not find the library " + libPath + " inside the JAR.");
                    }
                    // The target sits in the freshly created directory, so Files.copy finds no
                    // existing file to clash with.
                    Files.copy(in, libFile.toPath());
                }
            }
        }

        return libFile.getAbsolutePath();
    }

    public static boolean isRunningFromJar() {
        String className = NativeLibraryLoader.class.getName().replace('.', '/');
        // The resource URL for this class file starts with jar: only when the class was loaded
        // from a JAR.
        String classJar = NativeLibraryLoader.class.getClassLoader().getResource(className + ".class").toString();
        return classJar.startsWith("jar:");
    }
}
