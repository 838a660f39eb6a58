/*
 * Decides what the app's first screen leads to, and is re-run on every resume. initialize() stores
 * display, device and user values in AppConfig and logs an open event. If mobile or Wi-Fi is
 * connected, it checks for a Firebase dynamic link; otherwise it offers offline mode. A link's
 * p1–p4 query values go to fetchShareData, which asks the backend for the shared item. The reply
 * fills AppConfig and picks the next screen: a category list, the video player or the subscription
 * page. Without a link, openHomeOrLock chooses between the child-lock check and the main screen.
 */
package com.jalsanex.movietube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kochava.base.Tracker;

@SuppressLint("NewApi")
public class SplashActivity extends Activity  {
    /**
     * Starts as "userKey" but initialize() overwrites it with the stored "UserIdPro" value, which
     * may be null. fetchShareData sends whatever it holds at that moment. Because it is static,
     * every instance shares the same value.
     */
    public static String userId = "userKey";
    SharedPreferences prefs = null;
    Context appContext;;
    private String phoneNo;
    /**
     * Resolves the launch intent into dynamic-link data. Both listeners are bound to this
     * activity, so they are dropped if it stops. A link leads to fetchShareData, no link leads to
     * openHomeOrLock, and a lookup failure goes straight to MainActivity.
     */
    public void handleDynamicLink() {
        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deepLink from result (may be null if no link is found)
                            Uri deepLink = null;
                            // Null data means the app was opened without a link, so normal
                            // start-up routing applies.
                            if (pendingDynamicLinkData != null) {


                                deepLink = pendingDynamicLinkData.getLink();
                                String categoryId = "";
                                String subCategoryId = "";
                                String contentId = "";
                                String runFor = "";
                                // Each missing parameter becomes an empty string, so
                                // fetchShareData never gets null. Example: "?p1=content&p4=42"
                                // gives runFor "content", contentId "42", and empty category and
                                // subcategory IDs.
                                if (deepLink.getQueryParameter("p1") == null) {
                                    runFor = "";
                                } else {
                                    runFor = deepLink.getQueryParameter("p1");
                                }
                                if (deepLink.getQueryParameter("p2") == null) {
                                    categoryId = "";
                                } else {
                                    categoryId = deepLink.getQueryParameter("p2");
                                }
                                if (deepLink.getQueryParameter("p3") == null) {
                                    subCategoryId = "";
                                } else {
                                    subCategoryId = deepLink.getQueryParameter("p3");
                                }
                                if (deepLink.getQueryParameter("p4") == null) {
                                    contentId = "";
                                } else {
                                    contentId = deepLink.getQueryParameter("p4");
                                }
                                fetchShareData(categoryId, subCategoryId, contentId, runFor);
                            } else {
                                openHomeOrLock();
                            }

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    });
        } catch (Exception ex) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    // Escapes a value for use inside a JSON string literal.
    private static String escapeJson(String value) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. Example: a"b\ becomes a\"b\\. A null value returns null, and string concatenation
        // then writes the text null into the request.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The backend call runs in doInBackground. All parsing and screen changes happen in
     * onPostExecute on the UI thread. messageFor is the link's p1 value and selects the branch.
     */
    public void fetchShareData(String categoryId, String subCategoryId, String contentId, String messageFor) {
        new AsyncTask<String, Void, String>() {
            private String response;
            @Override
            protected String doInBackground(String... params) {
                try {
                    String jsonRequest="{\"productCode\":\"6\",\"userId\":\""+ userId+"\",\"categoryId\":\""+ escapeJson(categoryId) +"\",\"subCategoryId\":\""+ escapeJson(subCategoryId) +"\",\"contentId\":\""+ escapeJson(contentId) +"\",\"messageFor\":\""+ escapeJson(messageFor) +"\"}";
                    // Any exception is swallowed here, so response stays null when the call fails.
                    response = ApiClient.callService(jsonRequest, "wsGetDataForShare", "json");
                } catch (Exception ex) {

                }
                return "";
            }
            protected void onPostExecute(final String result1) {
                try {
                        // A null response makes toString() throw, which lands in the catch below
                        // and opens MainActivity.
                        org.json.JSONObject jsonRootObject = new org.json.JSONObject(response.toString());
                        org.json.JSONArray jsonArray = jsonRootObject.getJSONArray("Result");
                    // This is set only once a "Result" array has parsed, before the branch is
                    // chosen.
                    AppConfig.subscriptionStatus = "true";
                    if (messageFor.equals("category")) {
                            org.json.JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String categoryId1 = jsonObject.getString("categoryId").toString();
                            String displayType = jsonObject.getString("displayType").toString();
                            // The stored back position is one less than the server's preference.
                            // For example, "3" gives 2. A non-numeric value throws and falls back
                            // to MainActivity.
                            Integer backPosition = Integer.parseInt(jsonObject.getString("preference")) - 1;
                            AppConfig.categoryId = categoryId1;
                            AppConfig.displayType = displayType;
                            // The subcategory comes from the link itself, not from the reply.
                            AppConfig.subCategoryId = subCategoryId;
                            Intent intent = new Intent(SplashActivity.this, catMore.class);
                            intent.putExtra("categoryId", categoryId1);
                            intent.putExtra("DisplayType", displayType);
                            intent.putExtra("BCKPosition", backPosition);
                        startActivity(intent);

                    } else if (messageFor.equals("subcategory")) {
                            org.json.JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String categoryId1 = jsonObject.getString("categoryId").toString();
                            String displayType = jsonObject.getString("displayType").toString();
                            Integer backPosition = Integer.parseInt(jsonObject.getString("preference")) - 1;
                            AppConfig.categoryId = categoryId1;
                            AppConfig.displayType = displayType;
                            AppConfig.subCategoryId = subCategoryId;
                            AppConfig.backPosition = backPosition;
                            Intent intent = new Intent(SplashActivity.this, catMore.class);
                            // This branch passes only the subcategory name as an extra. The IDs
                            // reach the next screen only through AppConfig.
                            intent.putExtra("CategoryName", jsonObject.getString("subCategoryName").toString());
                        startActivity(intent);
                    } else if (messageFor.equals("content")) {
                            org.json.JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String categoryId1 = jsonObject.getString("categoryId").toString();
                            String displayType = jsonObject.getString("displayType").toString();
                            Integer backPosition = Integer.parseInt(jsonObject.getString("preference")) - 1;
                            String contentId1 = jsonObject.getString("contentId").toString();
                            String contentImageURL = jsonObject.getString("contentImageURL").toString();
                            String downloadURL = jsonObject.getString("downloadURL").toString();
                            String contentName = jsonObject.getString("contentName").toString();
                            String contentDisplayType = jsonObject.getString("contentDisplayType").toString();
                            String contentPrice = jsonObject.getString("contentPrice").toString();
                            AppConfig.categoryId = categoryId1;
                            AppConfig.displayType = displayType;
                            AppConfig.subCategoryId = jsonObject.getString("subCategoryId").toString();
                            AppConfig.backPosition = backPosition;
                            AppConfig.subCategoryImage = jsonObject.getString("subCategoryImage").toString();
                            AppConfig.contentImageUrl = jsonObject.getString("contentImageURL").toString();
                            AppConfig.contentDisplayType = jsonObject.getString("contentDisplayType").toString();
                            AppConfig.contentName = contentName;
                            AppConfig.downloadUrl = jsonObject.getString("downloadURL").toString();
                            AppConfig.posterUrl = jsonObject.getString("contentImageURL").toString();
                            AppConfig.contentId = contentId1;
                                Intent intent;
                           // The check ignores case, so "Paid" or "PAID" also sends the user to
                           // the subscription page instead of playing.
                           if (jsonObject.getString("contentFreePaid").toString().toLowerCase().equals("paid")) {
                                    intent = new Intent(SplashActivity.this, MainActivity.class).putExtra("OpenFor", "subscription");
                                } else {
                                    intent = new Intent(SplashActivity.this, ExoVideoPlayer.class);
                                    intent.putExtra("subscriptionFOR", "Content");
                                    intent.putExtra("DownloadURLContent",downloadURL);
                                    intent.putExtra("DownloadURL",contentImageURL);
                                    intent.putExtra("contentID", contentId1);
                                    intent.putExtra("contentName", contentName);
                                    intent.putExtra("contentType", jsonObject.getString("contentDisplayType").toString());
                                    intent.putExtra("pageNo", "seven");
                                    intent.putExtra("DisplayType", jsonObject.getString("contentDisplayType").toString());
                                    intent.putExtra("BCKPosition", backPosition);
                                    intent.putExtra("Free", "Free");
                                    intent.putExtra("Favorite", "false");
                                    intent.putExtra("SongPath", downloadURL);
                                    intent.putExtra("SongName", jsonObject.getString("contentName").toString());
                                    intent.putExtra("SongId", jsonObject.getString("contentId").toString());
                                }
                            startActivity(intent);
                    } else if (messageFor.equals("subscription")) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.putExtra("OpenFor", "subscription");
                                startActivity(intent);
                    } else {
                        openHomeOrLock();
                        return;
                    }
                    finish();
                } catch (Exception e) {
                        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                }
            }
        }.execute(null, null,null);
    }

    public void checkDeepLink() {
        handleDynamicLink();
    }

    /**
     * The "isChildLock" flag in "MyPrefsFile" decides the destination. The ChildLock screen gets
     * openFor "Validate". The splash finishes in both cases.
     */
    public void openHomeOrLock(){
        Intent intent;
        if (getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("isChildLock", false)){
            intent = new Intent(SplashActivity.this, ChildLock.class);
            intent.putExtra("openFor","Validate");}
        else{
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
    /**
     * Runs on every onResume. It sets the layout, resets selectedTab and subscriptionStatus, and
     * records screen width and ANDROID_ID in AppConfig. It loads the stored user and phone, then
     * branches on connectivity.
     */
    void initialize() {
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        Boolean isChildLock = prefs.getBoolean("isChildLock", false);
        setContentView(R.layout.activity_splash);
        AppConfig.selectedTab=0;
        final DisplayMetrics dm1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm1);
        AppConfig.screenWidth = dm1.widthPixels;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"SplashScreen");
        firebaseAnalytics.logEvent("AppOpen", bundle);
        Tracker.sendEvent(new Tracker.Event(1).setName("AppOpen"));
        AppConfig.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String applicationId = getResources().getString(R.string.app_id);
        FirebaseInstanceId.getInstance().getToken();
        appContext = getApplicationContext();
        // This is null when no user has been stored, and that null is copied into
        // AppConfig.userId.
        userId = prefs.getString("UserIdPro", null);
        phoneNo = prefs.getString("Phone_no",null);
        AppConfig.phoneNo = phoneNo;
        AppConfig.userId = userId;
        AppConfig.subscriptionStatus = "";
        PackageManager pm = appContext.getPackageManager();
        // versionCode stays 0 if the package lookup fails.
        int versionCode=0;
        try {
            PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Only the mobile and Wi-Fi networks are checked; other network types count as offline. If
        // the service is unavailable, nothing further happens and the splash stays shown.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                checkDeepLink();
            } else {
                Toast.makeText(getBaseContext(), "Please check internet connection",Toast.LENGTH_LONG).show();
                // The offline dialog lets the user open downloaded content or stay on the splash.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage("Open Offline Mode");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The splash is not finished, so returning from the downloads screen
                        // resumes it and runs initialize() again.
                        Intent mainIntent = new Intent(SplashActivity.this, CurrentDownload.class);
                        startActivity(mainIntent);
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, the link check, analytics event and offline dialog
        // repeat each time the activity returns to the foreground.
        initialize();
    }
}
