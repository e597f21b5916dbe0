/*
 * Desktop implementation of the system utility interface. It answers OS, architecture, version and
 * country questions from JVM system properties. Browser and email requests are handed to
 * ReviewUtility. It also copies the two bundled onboarding resources.zip archives into the
 * application's tmp_res folder and extracts them there. The remote config set through
 * setUpRemoteConfig is read only by macSupportedBySwiftBridge. Several mobile-related methods
 * return fixed values.
 */
package com.sm.sweethome3d.utils.desktop;

import com.ralranor.sweethome3d.model.Content;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.onboarding.OnboardingView;
import com.sm.sweethome3d.onboarding.web.WebOnboardingView;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.review.base.ReviewUtility;
import com.sm.sweethome3d.utils.base.SystemUtilityInterface;
import com.sm.sweethome3d.utils.base.TestContants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.UIManager;

public class SystemUtilityDesktop implements SystemUtilityInterface {

    /**
     * Null until setUpRemoteConfig is called.
     */
    private RemoteConfig savedConfig;


    @Override
    public String windowsArc(boolean newAlgorithm) {
        String osArch = System.getProperty("os.arch");
        if(osArch.contains("86")){
            return "x86";
        } else {
            return "x64";
        }
    }

    @Override
    public String macOsArc() {
        // Same mapping as windowsArc: "x86_64" gives x86 and "aarch64" gives x64.
        String osArch = System.getProperty("os.arch");
        if(osArch.contains("86")){
            return "x86";
        } else {
            return "x64";
        }
    }

    @Override
    public String systemArc() {
        return System.getProperty("os.arch");

    }

    @Override
    public String osVersion() {
        return System.getProperty("os.version");
    }

    @Override
    public boolean macOsCpuIsArm() {
        String osArch = System.getProperty("os.arch");
        return osArch.contains("aarch64");
    }

    @Override
    public boolean macSupportedBySwiftBridge() {

        // Without a remote config, older Macs count as supported.
        boolean supportOldMacs = true;
        if(savedConfig != null)
            supportOldMacs = savedConfig.shouldSupportOldMacs();

        // Needs macOS, a version of at least 12, and either old-Mac support or an ARM CPU. For
        // example, "11.7" fails the version check, while "13.4" on an Intel Mac passes only when
        // supportOldMacs is true.
        return isMac() && isOsVersionGreaterThanOrEqualTo("12.00") && (supportOldMacs || macOsCpuIsArm());
    }

    @Override
    public void openUrlInBrowser(String url) {
        ReviewUtility.getInstance().openURL(url);
    }

    @Override
    public void sendMailToSupport() {
        ReviewUtility.getInstance().sendEmail();
    }

    @Override
    public String standardName() {
        // Checked in order Linux, Mac, Windows; any other os.name gives OTHER.
        if(isLinux()) return "LINUX";
        if(isMac()) return "MAC";
        if(isWindows()) return "WINDOWS";
        return "OTHER";
    }

    public boolean isLinux() {
        String os = System.getProperty("os.name");
        return os.startsWith("Linux");
    }

    @Override
    public boolean isOsVersionGreaterThanOrEqualTo(String givenVersion) {
        String currentVersion = System.getProperty("os.version");
        return compareVersions(currentVersion, givenVersion) >= 0;
    }

    /**
     * Compares dot-separated numeric segments left to right, treating missing segments as 0.
     * "12.6.1" against "12.00" compares 12 with 12, then 6 with 0, and returns 1. "10.15" against
     * "12.00" returns -1 at the first segment.
     */
    private int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int v1Num = i < parts1.length ? safeParseInt(parts1[i]) : 0;
            int v2Num = i < parts2.length ? safeParseInt(parts2[i]) : 0;
            if (v1Num != v2Num) {
                return Integer.compare(v1Num, v2Num);
            }
        }
        return 0;
    }
    /**
     * A segment that is not a plain integer, such as "3-beta", counts as 0.
     */
    private int safeParseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    @Override
    public String getAppVersion() {
        // The system property, when set, overrides the built-in version constant.
        String version = System.getProperty("com.ralranor.sweethome3d.applicationVersion");
        if(version != null) return version;
        return TestContants.APP_VERSION;
    }

    @Override
    public boolean isMac() {
        String os = System.getProperty("os.name");
        return os.startsWith("Mac OS X");
    }

    @Override
    public boolean usingNewUi() {
        return UIManager.getBoolean("useNewUI");
    }

    @Override
    public String getUserCountryCode() {
        // Falls back to "UNK" when the JVM has no user.country property.
        String res = System.getProperty("user.country");
        if(res == null)
            res = "UNK";
        return res;
    }

    @Override
    public String osSuffixName() {
        if(isLinux()) return "_lin";
        if(isMac()) return "_mac";
        if(isWindows()) return "_win";
        return "_unk";
    }

    @Override
    public void sleepThread(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so code further up the call stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getDownloadSource() {
        return "store";
    }

    @Override
    public boolean isWindows() {
        String os = System.getProperty("os.name");
        return os.startsWith("Windows");

    }

    @Override
    public long getTime() {
        return (new Date()).getTime();
    }

    @Override
    public void moveResourcesToTmp() {
        // Any failure, including a missing bundled resource, is printed and swallowed. A failure
        // in the first copy also skips the second archive and both extractions.
        try{
            String tmpPath = getTmpResPath();
            tmpPath = tmpPath + "onboarding/resources.zip";

            String tmpPathWebOnboarding = getTmpResPath();
            tmpPathWebOnboarding = tmpPathWebOnboarding + "webonboarding/resources.zip";

           // mkdirs turns the zip path itself into an empty directory, which also creates its
           // parent folders. Files.copy with REPLACE_EXISTING then replaces that empty directory
           // with the file.
           if(!new File(tmpPath).exists()) new File(tmpPath).mkdirs();
           if(!new File(tmpPathWebOnboarding).exists()) new File(tmpPathWebOnboarding).mkdirs();


            // getResource resolves "resources.zip" relative to each class's package, so the two
            // views supply different archives.
            try (InputStream in = OnboardingView.class.getResource("resources.zip").openStream()) { //input file in res folder
                Files.copy(
                        in,
                        Paths.get(tmpPath),
                        StandardCopyOption.REPLACE_EXISTING);
            }



            try (InputStream in = WebOnboardingView.class.getResource("resources.zip").openStream()) { //input file in res folder
                Files.copy(
                        in,
                        Paths.get(tmpPathWebOnboarding),
                        StandardCopyOption.REPLACE_EXISTING);
            }

            // Each archive is extracted next to itself and then deleted.
            unzipFile(tmpPath);
            unzipFile(tmpPathWebOnboarding);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry into the zip's parent folder, creating directories as needed. The zip
     * file is deleted in finally, so it is removed even when extraction fails partway.
     */
    private void unzipFile(String path) {
        File zipFile = new File(path);
        File destDir = zipFile.getParentFile();

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(path))) {
            byte[] buffer = new byte[1024];
            ZipEntry zipEntry = zis.getNextEntry();

            while (zipEntry != null) {
                File newFile = new File(destDir, zipEntry.getName());

                if (zipEntry.isDirectory()) {
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException("Failed to create directory " + newFile);
                    }
                } else {
                    // make sure the parent directory exists
                    File parent = newFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create directory " + parent);
                    }

                    // write file content
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        int len;
                        // zis.read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }

                zipEntry = zis.getNextEntry();
            }

            zis.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            zipFile.delete();
        }
    }

    @Override
    public String getTmpResPath() {
        try {
            // On IOException the error is printed and an empty string is returned instead of the
            // folder path.
            return OperatingSystem.getDefaultApplicationFolder().getPath() + "/tmp_res/";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets the config that macSupportedBySwiftBridge reads; passing null restores the default of
     * supporting old Macs.
     */
    public void setUpRemoteConfig(RemoteConfig savedConfig) {
        this.savedConfig = savedConfig;
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> params) {

    }

    @Override
    public boolean isMobile() {
        return false;
    }

    @Override
    public boolean isAndroid() {
        return false;
    }

    @Override
    public int generateRandomNumber(int bound) {
        Random random = new Random();
        // The result is in [0, bound). bound must be positive, or nextInt throws
        // IllegalArgumentException.
        return random.nextInt(bound);
    }

    @Override
    public Content targetingBackgroundImage() {
        // Desktop has no targeting background image, so both targeting methods return null.
        return null;
    }

    @Override
    public Content initTargetingBackgroundImage(Content content) {
        return null;
    }

    @Override
    public boolean deviceIsOnline() {
        // Reports online without checking the network.
        return true;
    }
}
