/*
 * Stand-in for the consent manager's settings (net.consentmanager.sdk:android is not served); see CMPConsentTool.
 * The stand-in has no server to reach, so it keeps none of them.
 */
package net.consentmanager.sdk.model;

public class CMPConfig {

    public static CMPConfig createInstance(int id, String domain, String appName, String language) {
        return new CMPConfig();
    }
}
