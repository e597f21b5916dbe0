package com.sm.sweethome3d.utils.desktop;

import com.sm.sweethome3d.utils.base.SystemUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class NativeLibraryLoader {

    /**
     * Loads the native library (.so or .dll) from the JAR and stores it in a temporary location.
     */
    public static String loadLibrary(String libraryName, String libraryFullName) throws IOException {
        // Create a temporary directory to store the native library
        Path tempDir = Files.createTempDirectory("nativeLibs");
        File tempDirFile = tempDir.toFile();
        // deleteOnExit runs in reverse order of registration, so the library file registered below
        // is removed before its directory.
        tempDirFile.deleteOnExit();

        // Create a temporary file to store the library
        File tempLibFile = new File(tempDirFile, libraryFullName);
        tempLibFile.deleteOnExit();
        final String libPath = libraryName;

        // Check if running as .exe
        if (Boolean.getBoolean("isRunningFromExe")) {
            System.out.println("Running from exe file");
            // When the isRunningFromExe property is set, nothing is extracted. The path is built
            // under user.dir as lib\<arch>\<libraryFullName>, e.g. lib\x64\name.dll. The temp
            // directory created above stays empty on this path and on the non-jar path.
            return System.getProperty("user.dir") + "\\lib\\" + SystemUtility.getInstance().windowsArc(true) + "\\" + libraryFullName;
        }

        if (!isRunningFromJar()) {
            // The name is only prefixed with "lib", e.g. "abc" becomes "libabc".
            String newLibPath = "lib" + libraryName;

            System.out.println("Not loading from jar, so opening " + libraryFullName + " from -> " + newLibPath);
            return newLibPath;
        }

        // Extract the library from the JAR and store it in the temporary location
        try (InputStream libStream = NativeLibraryLoader.class.getResourceAsStream(libPath)) {
            // getResourceAsStream resolves libPath relative to this class's package unless it
            // starts with '/'.
            if (libStream == null) {
                throw new IOException("Could not find the library " + libPath + " inside the JAR.");
            }

            // Copy the library to the temporary file
            Files.copy(libStream, tempLibFile.toPath());
        }

        // Return the path to the temporary library
        return tempLibFile.getAbsolutePath();
    }

    /**
     * Detects jar packaging from the URL scheme of this class's own .class resource.
     */
    public static boolean isRunningFromJar() {
        String className = NativeLibraryLoader.class.getName().replace('.', '/');
        String classJar = NativeLibraryLoader.class.getClassLoader()
                .getResource(className + ".class")
                .toString();
        return classJar.startsWith("jar:");
    }

}
