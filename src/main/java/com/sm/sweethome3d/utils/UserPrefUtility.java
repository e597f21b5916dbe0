/*
 * Keeps per-user state in the java.util.prefs user node for this class's package: a log id,
 * counters, read-once flags, testing choices, UI timestamps and the remote config as JSON. Every
 * method looks up that same node and reads or writes one or a few keys, so all state is shared
 * through the node rather than through fields. Several should... methods read and clear a flag in
 * one call, so they return true only once until resetPrefs clears the node. initFromRemoteConfig
 * and getSavedConfig must agree on how the JSON is split into 7000-char pieces.
 */
package com.sm.sweethome3d.utils;

import com.google.gson.Gson;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserPrefUtility {
    /**
     * The key strings, not the field names, are what is persisted, so changing a value loses
     * whatever was stored under the old key.
     */
    static String lOG_ID = "LOG_ID";

    static String SAVE_COUNT = "SAVE_COUNT";

    static String STORE_OPENED_FROM_REVIEW = "STORE_OPENED_FROM_REVIEW";

    static String lAST_CONFIG_FETCH = "lAST_CONFIG_FETCH";
    /**
     * Holds the head of the config JSON, while SAVED_REMOTE_CONFIG_EXTRA and its numbered forms,
     * such as SAVED_REMOTE_CONFIG_EXTRA1, hold the rest.
     */
    static String SAVED_REMOTE_CONFIG = "SAVED_REMOTE_CONFIG_NEW";
    static String SAVED_REMOTE_CONFIG_EXTRA = "SAVED_REMOTE_CONFIG_EXTRA";

    static String FIRST_OPEN = "FIRST_OPEN";
    static String SESSION_COUNT = "SESSION_COUNT";
    static String SHOW_ONBOARDING = "SHOW_ONBOARDING";
    static String SHOW_TUTORIAL = "SHOW_TUTORIAL";
    static String SHOW_TUTORIAL_WIN = "SHOW_TUTORIAL_WIN";
    static String ASSIGN_FREE_PERCENTAGE = "ASSIGN_FREE_PERCENTAGE";
    static String APP_IS_FREE_FOR_USER = "APP_IS_FREE_FOR_USER";
    static String USER_HAVE_RESTORE_AND_GRANTED_PRO = "USER_HAVE_RESTORE_AND_GRANTED_PRO";
    static String SHOULD_CHECK_FOR_PREVIOUS_DATA = "SHOULD_CHECK_FOR_PREVIOUS_DATA";
    static String USER_PRO_BASED_ON_OLD_DATA = "USER_PRO_BASED_ON_OLD_DATA";
    static String USER_TEST_PRO = "IN_TEST_STATUS";
    static String USER_CHANDED_UI_TIMESTAMP = "USER_CHANDED_UI_TIMESTAMP";
    static String TEST_CHANGED_UI_TIMESTAMP = "TEST_SET_UI_TIMESTAMP";
    static String OLD_TEST_SET_UI_KEY = "OLD_TEST_TEST_UI_KEY";
    static String OLD_USER_USING_NEW_UI_SEED = "OLD_USER_USING_NEW_UI_SEED";
    static String OLD_USER_CHANGED_UI_FROM_SEED = "OLD_USER_CHANGED_UI_FROM_SEED";
    static String LAST_OLD_USER_UI_PERCENTAGE = "LAST_OLD_USER_UI_PERCENTAGE";
    static String LAST_IMPORTED_SNAPSHOT_VERSION = "LAST_IMPORTED_SNAPSHOT_VERSION";
    static String USER_TEST_PAYWALL_WEBVIEW = "USER_TEST_PAYWALL_WEBVIEW";
    static String USER_WAS_LOGGED_AS_INSTITUTIONAL = "USER_WAS_LOGGED_AS_INSTITUTIONAL";
    /**
     * Returns a stable per-user id: the first call, or the first after resetPrefs, stores a random
     * UUID, and later calls return that stored string.
     */
    public static String getUserLogId() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);

        String defaultValue = "empty_id";
        String value = prefs.get(lOG_ID, defaultValue);
        if(value != defaultValue) {
            return value;
        }

        String uuid = UUID.randomUUID().toString();
        prefs.put(lOG_ID, uuid);
        return uuid;
    }

    /**
     * Adds one to the stored save count and returns the new value, so the first call returns 1.
     */
    public static int updateSavingCount() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        int currentCount = prefs.getInt(SAVE_COUNT, 0);
        prefs.putInt(SAVE_COUNT, currentCount + 1);
        return currentCount + 1;
    }

    /**
     * Sets a flag that stays true until resetPrefs; didUserLeaveReview reads it with false as the
     * default.
     */
    public static void userWritingReview() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(STORE_OPENED_FROM_REVIEW, true);
    }

    public static boolean didUserLeaveReview() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getBoolean(STORE_OPENED_FROM_REVIEW, false);
    }

    /**
     * incomingConfig must not be null. When it reports empty, nothing is written, not even the
     * fetch time, so the previously saved config and lastConfigTime stay as they were.
     */
    public static void initFromRemoteConfig(RemoteConfig incomingConfig) {
        if(incomingConfig.isEmpty()) { System.out.print("RemoteConfig was empty, not saving in user prefs..."); return; }

        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);

        // The fetch time is stored in epoch milliseconds and read back by lastConfigTime.
        prefs.putLong(lAST_CONFIG_FETCH, new Date().getTime());
        String resultString = new Gson().toJson(incomingConfig);
        System.out.print("RemoteConfig parsed " + resultString);

        // Preferences rejects values longer than MAX_VALUE_LENGTH (8192 chars), so larger JSON is
        // split into a 7000-char head and the rest in 7000-char pieces under a second key, then
        // that key numbered from 1.
        if(resultString.length() < 7000) {
            System.out.println("Saving config in one field");
            prefs.put(SAVED_REMOTE_CONFIG, resultString);
            // Removing the first extra piece ends the chain for getSavedConfig, which reads
            // numbered pieces only after a full 7000-char first piece.
            prefs.remove(SAVED_REMOTE_CONFIG_EXTRA);
        } else {
            System.out.println("Saving config in two field");
            prefs.put(SAVED_REMOTE_CONFIG, resultString.substring(0, 7000));
            // For 16000 chars, the head gets 0-7000, EXTRA gets 7000-14000 and EXTRA1 gets
            // 14000-16000. The loop then leaves piece at 2, so EXTRA2 is removed.
            int piece = 0;
            for (int start = 7000; start < resultString.length(); start += 7000, piece++)
                prefs.put(SAVED_REMOTE_CONFIG_EXTRA + (piece == 0 ? "" : piece), resultString.substring(start, Math.min(start + 7000, resultString.length())));
            // Ends the tail, so that getSavedConfig appends no piece of an earlier larger config.
            prefs.remove(SAVED_REMOTE_CONFIG_EXTRA + piece);
        }
    }

    /**
     * Returns Date(0) when no fetch time was stored, either before the first non-empty config or
     * after resetPrefs.
     */
    public static Date lastConfigTime() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        long value = prefs.getLong(lAST_CONFIG_FETCH, new Date(0).getTime());
        return new Date(value);
    }

    /**
     * Rebuilds the JSON written by initFromRemoteConfig and parses it with Gson. With no head
     * stored, it parses the JSON of RemoteConfig.empty() instead.
     */
    public static RemoteConfig getSavedConfig() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);

        String defaultValue = new Gson().toJson(RemoteConfig.empty());

        String valueOne = prefs.get(SAVED_REMOTE_CONFIG, "");
        // For 16000 chars, EXTRA is 7000 long, which equals 7000*1, so EXTRA1 (2000 chars) is
        // appended. Then 9000 differs from 14000 and reading stops. A tail of exactly 7000 reads
        // the removed EXTRA1, which adds nothing and ends the loop.
        String valueTwo = prefs.get(SAVED_REMOTE_CONFIG_EXTRA, "");
        // A full piece may be followed by the next numbered one.
        for (int piece = 1; valueTwo.length() == 7000 * piece; piece++) valueTwo += prefs.get(SAVED_REMOTE_CONFIG_EXTRA + piece, "");

        // The extra pieces are used only with a non-empty head. An empty head falls back to
        // defaultValue even if extra pieces are stored.
        String resultString = valueOne.length() > 0 ? valueOne + (valueTwo == null ? "" : valueTwo) : defaultValue;

        RemoteConfig config = new Gson().fromJson(resultString, RemoteConfig.class);
        return config;
    }

    /**
     * Clears every key in the node: the log id is regenerated on next use, counters restart at 0
     * and the read-once flags return true again. Any exception, such as a BackingStoreException
     * from clear, is printed and not rethrown.
     */
    public static void resetPrefs() {
        try {
            LogUtilityProvider.getInstance().log("Resetting local prefs");
            Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
            prefs.clear();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the flag from the locally saved config, not from a fresh fetch.
     */
    public static boolean canResetPrefs(){
        return getSavedConfig().getResetPrefsOnStart();
    }

    /**
     * Read-and-clear: returns true on the first call and false afterwards, until resetPrefs. The
     * should... methods below follow the same pattern.
     */
    public static boolean isFirstOpen(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean result = prefs.getBoolean(FIRST_OPEN, true);
        prefs.putBoolean(FIRST_OPEN, false);
        return result;
    }

    public static void increaseSessionCount(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        int count = prefs.getInt(SESSION_COUNT, 0);
        prefs.putInt(SESSION_COUNT, count + 1);
    }

    public static int getSessionCount(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getInt(SESSION_COUNT, 0);
    }

    public static boolean shouldShowOnboarding() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean result = prefs.getBoolean(SHOW_ONBOARDING, true);
        prefs.putBoolean(SHOW_ONBOARDING, false);
        return result;
    }

    public static boolean shouldShowTutorial() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        // Windows and other systems use separate keys, so each keeps its own one-time tutorial
        // flag.
        if (SystemUtility.getInstance().isWindows()) {
            boolean result = prefs.getBoolean(SHOW_TUTORIAL_WIN, true);
            prefs.putBoolean(SHOW_TUTORIAL_WIN, false);
            return result;
        } else {
            boolean result = prefs.getBoolean(SHOW_TUTORIAL, true);
            prefs.putBoolean(SHOW_TUTORIAL, false);
            return result;
        }
    }


    public static boolean shouldCheckForUserPreviousData() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean result = prefs.getBoolean(SHOULD_CHECK_FOR_PREVIOUS_DATA, true);
        prefs.putBoolean(SHOULD_CHECK_FOR_PREVIOUS_DATA, false);
        return result;
    }

    public static boolean shouldAssignFreePercentage(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean result =  prefs.getBoolean(ASSIGN_FREE_PERCENTAGE, true);
        prefs.putBoolean(ASSIGN_FREE_PERCENTAGE, false);
        return result;
    }

    public static void appIsFreeForUser(boolean isFree) {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(APP_IS_FREE_FOR_USER, isFree);
    }

    /**
     * True when either the free flag or the old-data pro flag is set, so appIsFreeForUser(false)
     * does not override userIsProBasedOnData. Only resetPrefs clears that second flag.
     */
    public static boolean getAppIsFreeForUser(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean isFreeForUser = prefs.getBoolean(APP_IS_FREE_FOR_USER, false);

        return isFreeForUser || prefs.getBoolean(USER_PRO_BASED_ON_OLD_DATA, false);
    }

    public static boolean hadUserBeenRestoredAsProFromRemote(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getBoolean(USER_HAVE_RESTORE_AND_GRANTED_PRO, false);
    }

    /**
     * The flag is only ever set to true here; hadUserBeenRestoredAsProFromRemote reads it with
     * false as the default.
     */
    public static void flagUserAsRestoredAsProFromRemote(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(USER_HAVE_RESTORE_AND_GRANTED_PRO , true);
    }

    public static void userIsProBasedOnData(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(USER_PRO_BASED_ON_OLD_DATA , true);
    }

    public static boolean useWindowsReviewApi(){
        return getSavedConfig().getUseWindowsStoreReviewApi();
    }

    /**
     * sync first pulls in values held by the backing store, such as those written by another
     * process. On failure, the trace is printed and the cached value is read. When unset, this
     * returns "STORE".
     */
    public static String getUserTestingProStatus(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        try {
            prefs.sync();
        } catch ( BackingStoreException ex ) {
            ex.printStackTrace();
        }
        return prefs.get(USER_TEST_PRO, UserTestStatus.STORE.name());
    }

    /**
     * Stores any string. getUserTestingProStatusEnum maps a string that names no UserTestStatus to
     * STORE.
     */
    public static void saveUserTestingProStatus(String status){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.put(USER_TEST_PRO, status);
    }

    /**
     * Compares by enum name; toTest must not be null.
     */
    public static boolean getUserTestingProStatus(UserTestStatus toTest){
        String status = getUserTestingProStatus();
        return status.equals(toTest.name());
    }

    /**
     * Epoch milliseconds of the last saveLastTimeUserChangedUi call, or 0 if it was never called.
     */
    public static long lastTimeUserChangedUi() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getLong(USER_CHANDED_UI_TIMESTAMP, 0);
    }

    public static void saveLastTimeUserChangedUi(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putLong(USER_CHANDED_UI_TIMESTAMP, new Date().getTime());
    }

    public static long lastTimeTestSetUi() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getLong(TEST_CHANGED_UI_TIMESTAMP, 0);
    }

    /**
     * Stamps the time and the test key on every call. fromSeed true sets
     * OLD_USER_CHANGED_UI_FROM_SEED; false leaves any earlier true in place.
     */
    public static void saveLastTimeTestSetUi(String testKey, boolean fromSeed){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putLong(TEST_CHANGED_UI_TIMESTAMP, new Date().getTime());
        prefs.put(OLD_TEST_SET_UI_KEY, testKey);

        if(fromSeed) { prefs.putBoolean(OLD_USER_CHANGED_UI_FROM_SEED, true); }
    }

    public static String getLastUiSetFromTest(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);

        String defaultValue = "no_ui_changed_from_test";
        return prefs.get(OLD_TEST_SET_UI_KEY,defaultValue);
    }

    /**
     * Returns a per-user bucket in 0..99. The first call draws one with nextInt(100) and stores
     * it. The marker -1 means unset and is never drawn, so later calls return the stored value.
     */
    public static int getOldUserUsingNewUiSeed(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        int savedSeed = prefs.getInt(OLD_USER_USING_NEW_UI_SEED, -1);

        if(savedSeed == -1) {
            Random random = new Random();
            int value = random.nextInt(100);
            prefs.putInt(OLD_USER_USING_NEW_UI_SEED, value);
            return value;
        }

        return prefs.getInt(OLD_USER_USING_NEW_UI_SEED, 0);
    }

    /**
     * Returns 0 until saveLastOldUsersUiPercentage stores a value.
     */
    public static int getLastOldUsersUiPercentage(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getInt(LAST_OLD_USER_UI_PERCENTAGE, 0);
    }

    public static void saveLastOldUsersUiPercentage(int value){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putInt(LAST_OLD_USER_UI_PERCENTAGE, value);
    }

    public static boolean changedUiFromSeed() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getBoolean(OLD_USER_CHANGED_UI_FROM_SEED, false);
    }

    /**
     * Same lookup as getUserTestingProStatus, but as the enum. Unset or unmatched names give
     * STORE, so the result is never null.
     */
    public static UserTestStatus getUserTestingProStatusEnum() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        try {
            prefs.sync();
        } catch ( BackingStoreException ex ) {
            ex.printStackTrace();
        }

        String stateName = prefs.get(USER_TEST_PRO, UserTestStatus.STORE.name());

        for(UserTestStatus status : UserTestStatus.values()) {
            if(status.name().equals(stateName)) {
                return status;
            }
        }

        return UserTestStatus.STORE;
    }

    public static String getLastImportedSnapshotVersion(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.get(LAST_IMPORTED_SNAPSHOT_VERSION, "");
    }

    /**
     * Syncs like the pro status getter. Unset or unmatched names give DEFAULT.
     */
    public static UserTestPaywallWebview getUserTestingPaywallWebView() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        try {
            prefs.sync();
        } catch ( BackingStoreException ex ) {
            ex.printStackTrace();
        }

        String stateName = prefs.get(USER_TEST_PAYWALL_WEBVIEW, UserTestPaywallWebview.DEFAULT.name());

        for(UserTestPaywallWebview status : UserTestPaywallWebview.values()) {
            if(status.name().equals(stateName)) {
                return status;
            }
        }

        return UserTestPaywallWebview.DEFAULT;
    }

    public static void updateLastImportedSnapshotVersion(String newVersion){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.put(LAST_IMPORTED_SNAPSHOT_VERSION, newVersion);
    }

    public static void saveUserTestingPaywall(String webviewKey){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.put(USER_TEST_PAYWALL_WEBVIEW,webviewKey);
    }
    /**
     * Reads any caller-given key from the same node, defaulting to false. A key equal to one of
     * the names above shares that entry.
     */
    public static boolean getTestingBooleanValue(String key){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getBoolean(key, false);
    }

    public static void saveTestingBooleanInPrefs(String key, boolean value){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(key, value);
    }

    public static boolean getUserWasLoggedAsInstitutional(){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        return prefs.getBoolean(USER_WAS_LOGGED_AS_INSTITUTIONAL, false);
    }

    public static void saveUserWasLoggedAsInstitutional(boolean userWasLoggedAsInstitutional){
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(USER_WAS_LOGGED_AS_INSTITUTIONAL, userWasLoggedAsInstitutional);
    }
}
