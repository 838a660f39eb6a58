// Stand-in for Install Referrer's InstallReferrerStateListener (com.android.installreferrer:installreferrer 2.x).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
