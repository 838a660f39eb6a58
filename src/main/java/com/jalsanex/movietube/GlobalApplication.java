/*
 * Application start-up that sets Firebase Remote Config defaults, fetches newer values and
 * activates them when the fetch succeeds. While the IsReferrer preference is still empty, it also
 * reads the Play install referrer. It passes the referrer, its install-begin time and a text block
 * of device details to ReferrerSender, then stores the referrer so later launches skip this step.
 * MultiDexApplication as the base class sets up multidex before onCreate runs.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

    public class GlobalApplication extends MultiDexApplication {
    /**
     * Application context captured in onCreate for use inside the referrer callback.
     */
    Context appContext;
    ReferrerSender referrerTracker;
    /**
     * Returns newline-separated "Label: value" lines. After an exception it keeps only the lines
     * built before it, or an empty string if the failure came before the first line. Only the
     * version lookup uses the context parameter, and every other value comes from this application
     * or Build.
     */
    private String buildDeviceInfo(Context context) {
        String res = "";
        try {
            String device_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getNetworkCountryIso();
            res = "AppVersion: " + getAppVersion(context);
            res += "\nOS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
            res += "\nOS API Level: " + Build.VERSION.SDK_INT;
            res += "\nDevice: " + Build.DEVICE;
            res += "\nModel (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
            res += "\nRELEASE: " + Build.VERSION.RELEASE;
            res += "\nBRAND: " + Build.BRAND;
            res += "\nDISPLAY: " + Build.DISPLAY;
            res += "\nCPU_ABI: " + Build.CPU_ABI;
            res += "\nCPU_ABI2: " + Build.CPU_ABI2;
            res += "\nUNKNOWN: " + Build.UNKNOWN;
            res += "\nHARDWARE: " + Build.HARDWARE;
            res += "\nBuild ID: " + Build.ID;
            res += "\nMANUFACTURER: " + Build.MANUFACTURER;
            res += "\nSERIAL: " + Build.SERIAL;
            res += "\nUSER: " + Build.USER;
            res += "\nHOST: " + Build.HOST;
            res += "\nid: " + device_id;
            res += "\ncountry: " + countryCodeValue;
        } catch (Exception x) {
            Log.e("CinemaHubForce", x.getMessage());
        }
        return res;
    }

    /**
     * Returns versionName with every letter and hyphen removed: for example, "1.4.2-beta" becomes
     * "1.4.2". A package that can't be found gives an empty string.
     */
    private String getAppVersion(Context context) {
        String result = "";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CinemaHubForce", e.getMessage());
        }
        return result;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> value = new HashMap<>();
        value.put("force_update_required", Boolean.FALSE);
        // The default current version is the installed one, so before any fetch the configured
        // version matches the app's own.
        value.put("force_update_current_version", getAppVersion(this));
        value.put("force_update_text", "Please, update app to new version to continue MovieTube service.");
        value.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.jalsanex.movietube");
        value.put("grievance", "");
        value.put("subs_tnc", "Terms & Conditions");
        remoteConfig.setDefaultsAsync(value);
        // Cached values younger than 60 seconds are reused instead of fetching again. Fetched
        // values take effect only after activate.
        remoteConfig.fetch(60L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activate();
                }
            }
        });
        // The install referrer is reported only once, until it has been stored
        if (prefs.getString("IsReferrer", "").equals("")) {
            referrerTracker = new ReferrerSender(); final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only OK is handled, and every response code reaches endConnection below.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                if (response != null) {
                                    String referrerUrl = response.getInstallReferrer();
                                    Log.d("Jamie", referrerUrl);
                                    long appInstallTime = response.getInstallBeginTimestampSeconds();
                                    // Device info is built from appContext, which is this same
                                    // application.
                                    referrerTracker.sendReferrer(referrerUrl, appInstallTime, appContext, buildDeviceInfo(appContext));
                                    // commit writes synchronously. An empty referrer string leaves
                                    // IsReferrer empty, so the report runs again on the next
                                    // launch.
                                    prefs.edit().putString("IsReferrer", referrerUrl).commit();
                                    referrerClient.endConnection();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }
}
