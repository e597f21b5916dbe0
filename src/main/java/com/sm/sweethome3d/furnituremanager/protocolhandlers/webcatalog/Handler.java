/*
 * Serves URLs for this protocol from a local cache folder named webAssets under the app folder,
 * and downloads a missing file through HttpUtility on first read. The URL's file part becomes a
 * path under that folder, and isInsideFolder rejects any path that normalizes outside it or onto
 * the folder itself. Threads reading the same URL share one lock object from the static
 * downloading map, so only one thread downloads while the others wait and then open the cached
 * file. A download is written to a .tmp sibling and renamed into place, so a partly written file
 * is not taken as cached.
 */
package com.sm.sweethome3d.furnituremanager.protocolhandlers.webcatalog;

import com.ralranor.sweethome3d.swing.IconManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.utils.desktop.HttpUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Handler extends URLStreamHandler {

    private static Map<String, Object> downloading = new HashMap<>();

    /**
     * Example: a file part of /models/chair.obj maps to webAssets/models/chair.obj. A file part
     * whose ../ segments climb above webAssets throws IllegalArgumentException. Any query string
     * in the URL is part of the file part, so it also ends up in the path.
     */
    public static File getCacheFile(URL url) {
        File assetsFolder = new File(FurnitureManagerProvider.getInstance().getDefaultAppFolder(), "webAssets");
        String file = url.getFile();
        File cacheFile = new File(assetsFolder, file);
        if (!isInsideFolder(assetsFolder, cacheFile)) {
            throw new IllegalArgumentException("Invalid asset path: " + file);
        }
        return cacheFile;
    }

    /**
     * Both paths are made absolute and normalized first, so '..' segments are resolved before the
     * comparison. Path.startsWith compares whole name elements, so a sibling such as webAssetsX
     * does not pass. A path the platform cannot represent counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            Path folderPath = folder.getAbsoluteFile().toPath().normalize();
            Path filePath = file.getAbsoluteFile().toPath().normalize();
            return filePath.startsWith(folderPath) && !filePath.equals(folderPath);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    public static boolean isInCache(URL url) {
        File cacheFile = getCacheFile(url);
        return cacheFile.exists();
    }

    /**
     * The result of delete is not checked.
     */
    public static void removeFromCache(URL url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // connect does nothing; all the work happens in getInputStream.
        return new WebModelURLConnection(url);
    }

    private static class WebModelURLConnection extends java.net.URLConnection {
        protected WebModelURLConnection(URL url) {
            super(url);
        }

        /**
         * Returns the single lock object for a URL key. On the first request the key string itself
         * is stored as the lock. The map's own monitor guards it, so two threads asking at the
         * same time get the same object.
         */
        private Object getDownloadSerializer(String key) {
            synchronized (downloading) {
                Object serializer = downloading.get(key);
                if (serializer == null) {
                    serializer = key;
                    downloading.put(key, serializer);
                }
                return serializer;
            }
        }

        /**
         * The two-argument remove drops the entry only while it still maps to this lock, so a
         * newer lock stored under the same key is left in place.
         */
        private void releaseSerializer(String key, Object serializer) {
            synchronized (downloading) {
                downloading.remove(key, serializer);
            }
        }

        @Override
        public void connect() throws IOException {
        }

        @Override
        public InputStream getInputStream() throws IOException {
            try {
                ApiManagerConfig config = FurnitureManagerProvider.getInstance().getApiConfig();

                String path = url.getFile();
                File cacheFile = getCacheFile(url);
                File parent = cacheFile.getParentFile();

                // The file is checked once without the lock and again inside it. A thread that
                // waited while another thread downloaded finds the file there and skips a second
                // download.
                if (cacheFile.exists() == false) {
                    String key = url.toString();
                    Object serializer = getDownloadSerializer(key);

                    try {
                        synchronized (serializer) {
                            if (cacheFile.exists() == false) {
                                if (parent.exists() == false) {
                                    parent.mkdirs();
                                }

                                String relativePath = cacheFile.getPath();
                                String relativePathTmp = relativePath + ".tmp";
                                File cacheTmpFile = new File(relativePathTmp);

                                // The download counts as successful only when the call returns the
                                // temp path. Any other result shows an error dialog and fails the
                                // read.
                                String result = HttpUtility.callEndpointToDownloadFile(config, path, relativePathTmp);
                                if (result.equals(relativePathTmp) == false) {

                                    DialogManager.getInstance().showModelDownloadError(path);
                                    throw new IOException("Download failed");
                                } else if (cacheTmpFile.renameTo(cacheFile) == false) {
                                    throw new IOException("Failed to rename");
                                } else {
                                    DialogManager.getInstance().modelDownloaded(path);
                                    IconManager.getInstance().clearAllErrorIcons();
                                    System.out.println("Download completed!");

                                    if (cacheFile.getName().endsWith(".png")) {
                                    }
                                }
                            }
                        }
                    } finally {
                        // The entry is removed once the file is cached. After a failure it stays,
                        // so a later read retries under the lock that other threads still wait on.
                        if (cacheFile.exists()) {
                            releaseSerializer(key, serializer);
                        }
                    }
                }

                // The caller owns the returned stream and must close it.
                return new FileInputStream(cacheFile);

            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
