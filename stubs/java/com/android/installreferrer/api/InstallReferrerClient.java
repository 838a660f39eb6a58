// Stand-in for Install Referrer's InstallReferrerClient (com.android.installreferrer:installreferrer 2.x): no Play Store here; it connects OK (on the main thread) and answers an organic referrer.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private final long createdSeconds = System.currentTimeMillis() / 1000;

    public interface InstallReferrerResponse {
        int OK = 0;
    }

    InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always OK here; the real client may report a failure code.
     */
    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK));
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(createdSeconds);
    }

    public void endConnection() {
    }

    public static final class Builder {
        Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
