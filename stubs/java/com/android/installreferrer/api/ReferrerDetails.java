// Stand-in for Install Referrer's ReferrerDetails (com.android.installreferrer:installreferrer 2.x): an organic install (no ad click).
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final long installBeginSeconds;

    ReferrerDetails(long installBeginSeconds) {
        this.installBeginSeconds = installBeginSeconds;
    }

    public String getInstallReferrer() {
        return "utm_source=google-play&utm_medium=organic";
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }
}
