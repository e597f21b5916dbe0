/*
 * Logging contract. DesktopStarter hands it the remote config as Gson JSON, and DesktopHttpUtility
 * reports its sends through logOffline and log.
 */
package com.sm.sweethome3d.utils.base;

/**
 * Contract for the logger. LogUtilityProvider holds the one shared implementation.
 */
public interface LogUtilityInterface {

    void log(Object o);

    void logOffline(Object o);

    void logDebug(Object o);

    void logTarget(String o);

    void logException(Exception e);

    /**
     * Replaces the remote config the logger reads, given as its JSON.
     */
    void updateRemoteConfig(String json);
}
