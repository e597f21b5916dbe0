/*
 * Extracts a zip archive into a folder beside it that is named after the file, and rejects any
 * entry whose resolved path falls outside that folder. A flag set during extraction decides the
 * next step. If no entry name held a slash, the zip is deleted and rewritten at the same path with
 * each extracted file nested under that folder name, without compression, and the extracted files
 * are then removed. Otherwise the extraction folder is deleted and the zip stays as it was. Any
 * failure is logged and rethrown.
 */
package com.sm.sweethome3d.utils.desktop;

import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
    public static void unZipAndReZipModel(File pZipFile) throws IOException {
        // Strips from the last ".zip" onward, so "chair.zip" gives "chair"; a name without ".zip"
        // makes lastIndexOf return -1 and substring throw.
        String folderName = pZipFile.getName().substring(0, pZipFile.getName().lastIndexOf(".zip"));
        File destFile = new File(pZipFile.getParent() + "/" + folderName + "/");
        if (!destFile.exists())
            destFile.mkdirs();
        LogUtilityProvider.getInstance().logOffline("Reading inside zip: " + pZipFile.getName());

        // Repackage the zip model if its files are not inside a folder
        boolean foundFolder = false;
        try {

            byte[] buffer = new byte[1024];
            ZipEntry zipentry;
            try (ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(pZipFile))) {

                zipentry = zipinputstream.getNextEntry();

                while (zipentry != null) {
                    // Latches true once any entry name contains a slash, such as
                    // "chair/model.obj", and later flat entries cannot reset it.
                    if (!foundFolder) foundFolder = zipentry.getName().contains("/");
                    LogUtilityProvider.getInstance().log("Zip entry: " + zipentry.getName());

                    //for each entry to be extracted
                    File newFile = new File(destFile, zipentry.getName());
                    // Reject entries that would be written outside the extraction folder
                    if (!newFile.getCanonicalPath().startsWith(destFile.getCanonicalPath() + File.separator)) {
                        // The separator appended to the folder path keeps a sibling such as
                        // "chair2/x" from passing a plain "chair" prefix test.
                        throw new IOException("Entry is outside of the target directory: " + zipentry.getName());
                    }
                    if (zipentry.isDirectory()) {
                        if (!newFile.isDirectory() && !newFile.mkdirs()) {
                            throw new IOException("Failed to create directory " + newFile);
                        }
                    } else {

                        // Need to create parent folders if not exists
                        File parent = newFile.getParentFile();
                        if (!parent.isDirectory() && !parent.mkdirs()) {
                            throw new IOException("Failed to create directory " + parent);
                        }

                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                            int len;
                            // ZipInputStream reads only the current entry's bytes and returns -1
                            // at its end, so each file receives exactly its own content.
                            while ((len = zipinputstream.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        }
                    }
                    zipentry = zipinputstream.getNextEntry();
                }

                zipinputstream.closeEntry();
            }
            if (!foundFolder) {
                LogUtilityProvider.getInstance().log("Didnt find folder inside zip. Repackaging...");
                // If not folder in zip search for files
                pZipFile.delete();
                File sourceFolder = new File(pZipFile.getParent() + "/" + folderName + "/");
                java.io.FileOutputStream dest = null;
                ZipOutputStream out = null;
                byte[] buf = new byte[8096];
                dest = new FileOutputStream(pZipFile);
                out = new ZipOutputStream(dest);
                try {
                    // Level 0 stores the data without compression, though entries keep the default
                    // deflate method.
                    out.setLevel(0);
                    // Since no entry held a slash, every extracted file sits directly in this
                    // folder, so only top-level files need adding.
                    for (File f : sourceFolder.listFiles()) {
                        if (f.isFile()) {
                            InputStream in = null;
                            try {
                                int count;
                                String fileFullName = f.getName();
                                // Prefixing the folder name nests each file, so "model.obj"
                                // becomes "chair/model.obj".
                                out.putNextEntry(new ZipEntry(folderName + "/" + fileFullName));
                                in = new FileInputStream(f);
                                while ((count = in.read(buf)) >= 0) {
                                    out.write(buf, 0, count);
                                }

                                out.closeEntry();
                            } finally {
                                if (in != null) {
                                    in.close();
                                }
                            }
                        }
                    }
                } finally {
                    out.close();
                }
                for (File f : sourceFolder.listFiles()) {
                    if (f.isFile()) {
                        // Delete the extracted files
                        f.delete();
                    }
                }

                // This delete succeeds only on an empty folder, which holds here because only
                // top-level files were extracted.
                sourceFolder.delete();
            } else {
                // Delete temp folder
                for (File file : destFile.listFiles()) {
                    if (file.isDirectory()) {
                        // Deepest paths first, so each nested folder is empty when it is deleted.
                        try (Stream<Path> paths = Files.walk(file.toPath())) {
                            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                        }
                    }
                    file.delete();
                }
                destFile.delete();
            }

        } catch (Exception err) {
            err.printStackTrace();
            LogUtilityProvider.getInstance().log("Reading inside zip ERROR: " + err);
            // Rethrowing the caught Exception compiles under the IOException clause because the
            // try body throws only IOException or unchecked exceptions.
            throw err;
        }

        // Reached only when extraction and either cleanup or repackaging finished without an
        // exception.
        LogUtilityProvider.getInstance().log("Reading inside zip DONE");
    }
}
