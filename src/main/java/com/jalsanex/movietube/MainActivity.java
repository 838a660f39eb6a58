/*
 * Hosts the app's main screen: a drawer, a toolbar row of image buttons and a body container whose
 * fragment is swapped by menus, buttons and subscription checks. On creation it loads or registers
 * the user ID, then connects Google Play Billing and looks for an active subscription; if none is
 * found, or billing fails, it asks the server through checkSubscription instead. Both paths write
 * their findings into the static fields of AppGlobals and AppConfig, update the drawer header, and
 * load HomeFragment. New purchases are acknowledged, reported to analytics and to the server, and
 * then SplashActivity is relaunched. A first-run agreement dialog leads into the same sign-in flow
 * as the drawer's logout item, and sign-in results come back through onActivityResult.
 */
package com.jalsanex.movietube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.jalsanex.movietube.alarm.AlarmReciver;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kochava.base.Tracker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Registered as the drawer's item listener in both onCreate and initNavigation, so drawer taps
 * arrive in onNavigationItemSelected.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Set by onNavigationItemSelected to 1, 2, 4 or 6 and written to the saved state under
     * "viewfragment"; this class never reads it back.
     */
    private int currentView;
    private FirebaseAnalytics analytics;
    /**
     * Static and null until onCreateOptionsMenu runs, so hideNotificationCount must not be called
     * before the options menu exists.
     */
    public static Menu optionsMenu;
    /**
     * Either built fresh in onCreate or taken from AppGlobals.billingClient, so later instances of
     * this activity share one client; acknowledgePurchase relies on it being set.
     */
    private com.android.billingclient.api.BillingClient billingClient;

    ImageView settingImage,searchImage,homeImage,notificationImage,accountImage;

    TextView  subscriptionStatus;
    TextView emailText ,usernameText;
    LinearLayout signInLayout;
    LinearLayout toolbarContainer;

    /**
     * Bound to "MyPrefsFile" in onCreate; logSubscriptionPurchase reads the referrer from it, so
     * onCreate must run first.
     */
    SharedPreferences preferences;


    /**
     * Asks the server for the user's subscription using AppGlobals.userId and AppGlobals.deviceId,
     * copies the reply into AppGlobals and AppConfig on a worker thread, then updates the UI on
     * the main thread. It is the fallback whenever Play Billing reports no purchase, fails or
     * disconnects.
     */
    private void checkSubscription(final String deviceid) {

        new AsyncTask<String, Void, String>() {

            // These default to empty strings so that onPostExecute can still run its string checks
            // when the call or the parse fails.
            private String result = "";
            private String message = "";
            private String status = "";

            private String expiry = "";
            private String responseJson;


            @Override
            protected String doInBackground(String... params) {
                try {
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    FirebaseUser curUser = auth.getCurrentUser();
                    // Stays empty for a signed-out user; JSONObject.quote adds the surrounding
                    // quotes and escapes the value, whereas the ID fields are spliced in raw.
                    String email = "";
                    if (curUser != null)
                    {
                         email = curUser.getEmail();
                    }
                    String jsonData = "{\"UserID\":\"" + AppGlobals.userId + "\",\"MobileNo\":\"0\",\"DeviceID\":\"" + AppGlobals.deviceId + "\",\"Email\":"+JSONObject.quote(email)+"}";
                    String apiMethodName = "wsCheckUserHandsetSwitchV1";
                    // Runs synchronously on the AsyncTask thread. If it throws, responseJson stays
                    // null, the parse below fails as well, and every field keeps its default.
                    responseJson = ApiClient.callService(jsonData,apiMethodName,"json");



                } catch (Exception ex) {

                }


                // getString throws on a missing key, so the fields are filled in order until the
                // first gap. For example, a reply without "subsStart" still sets status, expiry,
                // result and message, but leaves pricePoint, sku and the AppConfig copies holding
                // their previous values.
                try {

                    JSONObject data = new JSONObject(responseJson);
                    status = data.getString("Status");
                    AppGlobals.subscriptionStatus = status;
                    expiry = data.getString("ExpiryDate");
                    AppGlobals.expiryDate = expiry;

                    result = data.getString("Result");
                    message = data.getString("Message");
                    AppGlobals.subsStart = data.getString("subsStart");
                    AppGlobals.pricePoint = data.getString("pricePoint");
                    AppGlobals.sku = data.getString("sku");
                    // The same expiry goes to both AppConfig fields, and one SKU is chained into
                    // planType, subscriptionPlan and packageName.
                    AppConfig.ccavenueExpiry = AppConfig.ccavenueEndDate = expiry;
                    AppConfig.ccavenueStartDate = AppGlobals.subsStart;
                    AppConfig.ccavenueAmount = AppGlobals.pricePoint;
                    AppConfig.planType = AppConfig.subscriptionPlan = AppConfig.packageName = AppGlobals.sku;





                } catch (Exception ex) {

                }

                // The return value is not used; onPostExecute reads the fields of this anonymous
                // task.
                return null;
            }

            @Override
            protected void onPostExecute(String result1) {


                // HomeFragment is reloaded after every check so it is rebuilt against the new
                // globals. commitAllowingStateLoss lets the replace go through even if the check
                // finishes after the activity's state was saved.
                HomeFragment homeFragment = new HomeFragment();
                androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container_body, homeFragment);
                ft.commitAllowingStateLoss();

                // These are set unconditionally, so a failed call resets subscriptionStatus and
                // expiryDate to empty strings even though the background step left them alone.
                AppGlobals.checkResult = result;
                AppGlobals.checkMessage = message;
                AppGlobals.subscriptionStatus = status;
                AppGlobals.expiryDate = expiry;

                // An expiry containing "1900", or "null" in any letter case, is treated as no
                // subscription. Any other value is shown as the end date, for example
                // "Subscription valid till " followed by the server's date string.
                if(expiry.contains("1900") || expiry.toLowerCase().contains("null"))
                {
                    AppGlobals.subscriptionText= "No Subscription";
                }
                else
                {
                    AppGlobals.subscriptionText= "Subscription valid till "+expiry;
                }

                // This is an exact, case-sensitive match, so "active" counts as unsubscribed for
                // analytics.
                if(status.equals("Active"))
                    {
                        analytics.setUserProperty("mt_subscribed", "subscribed_ccavenue");
                    }
                else
                {
                    analytics.setUserProperty("mt_subscribed", "unsubscribed");
                }


                subscriptionStatus.setText( AppGlobals.subscriptionText);


                // The flag comes from the "OpenFor" extra in onCreate. It is cleared before the
                // coupon screen opens, so only one of the two check paths can open it.
                if(openSubscription) {
                    openSubscription = false;
                    Intent page = new Intent(MainActivity.this, coupon_for_user.class);
                    startActivity(page);
                }


            }


        }.execute(null, null, null);
    }

    /**
     * Hides the badge count. This needs the action_search2 item to have a FrameLayout action view
     * that contains txtNCount.
     */
    private void hideNotificationCount(){
        FrameLayout badgeLayout = (FrameLayout) optionsMenu.findItem(R.id.action_search2).getActionView();
        TextView txtCount = (TextView) badgeLayout.findViewById(R.id.txtNCount);
        txtCount.setVisibility(View.GONE);
    }

    /**
     * Set in onCreate when launched with OpenFor=subscription; consumed by whichever subscription
     * check finishes first.
     */
    boolean openSubscription = false;

    /**
     * Used only by the purchase listener, to schedule an alarm after a failed Google Play
     * purchase.
     */
    AlarmReciver alarmReceiver = new AlarmReciver();
    /**
     * Registers the device and the signed-in profile with the server and stores the returned user
     * ID. It is called with the instance token from fetchInstanceToken, or with null after
     * sign-in, in which case the existing AppGlobals.googleId is sent.
     */
    private void registerUser(final String deviceToken) {


        new AsyncTask<String, Void, String>() {

            private String responseJson;
            private String userId;


            @Override
            protected String doInBackground(String... params) {
                try {

                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    FirebaseUser curUser = auth.getCurrentUser();
                    String email ="";
                    String name="";
                    // Used as the mobile number when no user is signed in or the profile has no
                    // phone number.
                    String moblie="0";


                    if(curUser!=null)
                    {
                        // A failing profile getter is only logged, so registration still goes
                        // ahead with whatever was read before the failure.
                        try {
                            email = curUser.getEmail();
                            name = curUser.getDisplayName();

                            if (curUser.getPhoneNumber() != null)
                                moblie = curUser.getPhoneNumber();
                        }
                        catch (Exception e)
                        {
                           e.printStackTrace();
                        }
                    }


                    if (deviceToken != null) {
                        AppGlobals.googleId = deviceToken;
                    }
                    // The profile fields come from the user and are passed through
                    // JSONObject.quote; the AppGlobals values and the fixed fields are spliced
                    // into the string raw.
                    String jsonData = "{\"Email\":"+JSONObject.quote(email)+",\"UserName\":"+JSONObject.quote(name)+",\"MobileOperator\":\"\",\"ProductCode\":\""+AppGlobals.productCode+"\",\"MobileNo\":"+JSONObject.quote(moblie)+",\"MobileCircle\":\"Maharashtra\",\"MobileHandset\":\"Samsung\",\"MobileIMEINo\":\"" + AppGlobals.imeiNo + "\",\"GoogleID\":\"" + AppGlobals.googleId + "\",\"DeviceID\":\"" + AppGlobals.deviceId + "\",\"DOBYear\":\"\"}";

                    String apiMethodName = "wsUserRegistrationUnhook";
                    responseJson = ApiClient.callService(jsonData, apiMethodName, "json");
                    JSONObject data = new JSONObject(responseJson);
                    // AppGlobals.userId is assigned before the numeric check. A non-numeric ID
                    // such as "abc" is therefore used for this session but never persisted, and
                    // the next launch registers again.
                    userId = data.getString("UserID");
                    AppGlobals.userId = userId;
                    Integer.parseInt(userId.toString());

                    // Once persisted, a later onCreate finds a non-"0" UserId and skips
                    // fetchInstanceToken.
                    SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                    editor.putString("UserId", userId);
                    editor.commit();

                } catch (Exception ex) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(String result1) {
                if (AppGlobals.imeiNo.equals("")) {


                }
            }

        }.execute(null, null, null);


    }

    /**
     * Logs an "AppShare" analytics event, then hands the short description to shareLink, which
     * opens the share sheet once the link is ready.
     */
    private void shareApp() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share App Link");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Share App Link Download APK");
        analytics.logEvent("AppShare", bundle);

        shareLink("whatsapp", "http://app-site.example", "Movie Tube", "Experience The Pleasure",getResources().getString(R.string.short_dec), "");

    }

    /**
     * Binds the drawer views and sets this activity as the item listener; onCreate calls it after
     * doing the same lookups itself.
     */
    private void initNavigation() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Builds a Firebase short dynamic link for mLink with social preview tags, then opens a
     * plain-text share chooser from the task callback. Only appName, mLink, title, des and message
     * affect the result; the default image comes from a string resource.
     */
    public void shareLink(final String appName, String mLink, String title, String des, final String message, String image) {
        try {


            final Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
            whatsAppIntent.putExtra(Intent.EXTRA_TITLE, title);
            final String appPackage = "com." + appName;

            String defaultImage = getResources().getString(R.string.DefaultImage);

            FirebaseDynamicLinks firebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
            DynamicLink.Builder builder = firebaseDynamicLinks.createDynamicLink()
                    .setLink(Uri.parse(mLink))
                    .setDynamicLinkDomain("share-links.example");

            // Android param
            String bundleId = "com.jalsanex.movietube";
            DynamicLink.AndroidParameters.Builder android = new DynamicLink.AndroidParameters.Builder(bundleId);
            // Installs with a lower version code than 1 are sent to update before the link opens.
            android.setMinimumVersion(1);

            builder.setAndroidParameters(android.build());


            // Meta tags
            DynamicLink.SocialMetaTagParameters.Builder meta = new DynamicLink.SocialMetaTagParameters.Builder();
            meta.setTitle(title);
            meta.setDescription(des);
            meta.setImageUrl(Uri.parse(defaultImage));
            builder.setSocialMetaTagParameters(meta.build());

            // Link shortening is asynchronous. Because the listener is registered with this
            // activity, the Tasks API drops it if the activity stops before the link is ready, and
            // then no share sheet appears.
            Task<ShortDynamicLink> temp = builder.buildShortDynamicLink();
            temp.addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(Task<ShortDynamicLink> task) {
                    if (task.isSuccessful()) {
                        Uri link = task.getResult().getShortLink();
                        Uri flowchartLink = task.getResult().getPreviewLink();
                        // On success the text is the message, a space and the short link; on
                        // failure the static APP_LINK resource is used instead, so sharing still
                        // works without the service.
                        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, message + " " + link + "");
                    } else
                        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, message + " " + getResources().getString(R.string.APP_LINK));
                    whatsAppIntent.setType("text/plain");
                    startActivity(whatsAppIntent);
                }
            });


        } catch (Exception ex) {

        }

    }


    /**
     * Called from onCreate only when no user ID is stored. The token is saved globally and passed
     * to registerUser; the listener is tied to this activity's lifecycle.
     */
    public void fetchInstanceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                try {
                    AppGlobals.googleId = instanceIdResult.getToken();
                    registerUser(instanceIdResult.getToken());


                } catch (Exception ex) {

                }

            }
        });

    }

    /**
     * Returns false if either source reports a subscription: the Play Billing flag or a server
     * status of exactly "Active". subscriptionStatus must not be null here.
     */
    public Boolean hasNoSubscription() {
        if (AppGlobals.googleSubscribed || AppGlobals.subscriptionStatus.equals("Active")) {
            return false;
        } else {

            return true;
        }
    }

    /**
     * Reached from the back-press dialog's Yes button; any exception is swallowed, so the app
     * simply stays open if the exit dialog fails.
     */
    void onExitConfirmed(Intent intent) {
        try {
            hasNoSubscription();

            showExitDialog();
        } catch (Exception ex) {

        }
    }


    /**
     * Items that start another activity set currentView to 6 and change nothing else. Fragment
     * items fill in a fragment that the shared block below swaps into container_body. Returning
     * false leaves the tapped item unchecked.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        String fragmentTag = getString(R.string.app_name);
        Fragment fragment = null;
        int id = item.getItemId();

        Intent page;
        if (id == R.id.drawer_recomm) {
            shareApp();
            // Sharing is asynchronous, so the drawer closes at once while the link is still being
            // built.
            currentView = 1;
        } else if (id == R.id.drawer_mydownload) {
            page = new Intent(MainActivity.this, CurrentDownload.class);
            startActivity(page);
            fragmentTag = getString(R.string.app_name);
            currentView = 6;
        } else if (id == R.id.drawer_grievance) {
            page = new Intent(MainActivity.this, Grievance.class);
            startActivity(page);
            fragmentTag = getString(R.string.app_name);
            currentView = 6;
        } else if (id == R.id.drawer_fav) {

            fragment = new FavouriteSongsFragment();
            fragmentTag = getString(R.string.app_name);
            currentView = 2;
        } else if (id == R.id.drawer_privacy) {

            fragment = new WebPageFragment();
            Bundle args = new Bundle();
            args.putString("mode", "privacy");
            fragment.setArguments(args);
            fragmentTag = getString(R.string.app_name);
            currentView = 4;
        } else if (id == R.id.drawer_contact) {

            fragment = new WebPageFragment();
            Bundle args = new Bundle();
            args.putString("mode", "contact");
            fragment.setArguments(args);
            fragmentTag = getString(R.string.app_name);
            currentView = 4;
        } else if (id == R.id.drawer_tn) {

            fragment = new WebPageFragment();
            Bundle args = new Bundle();
            args.putString("mode", "terms");
            fragment.setArguments(args);
            fragmentTag = getString(R.string.app_name);
            currentView = 4;
        } else if (id == R.id.coupon) {
            // Tells the coupon screen it was opened from the drawer; onCreate resets this flag to
            // 0.
            AppGlobals.couponFromMenu = 1;
            page = new Intent(MainActivity.this, coupon_for_user.class);
            startActivity(page);
            fragmentTag = getString(R.string.app_name);
            currentView = 6;
        } else if (id == R.id.childlock) {
            page = new Intent(MainActivity.this, EnableChildLock.class);
            startActivity(page);
            fragmentTag = getString(R.string.app_name);
            currentView = 6;
        } else if (id == R.id.logout) {


            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser curUser = auth.getCurrentUser();
            if (curUser == null)
            {
                showLoginDialog();

            }
            else {


                // FirebaseUI sign-out is asynchronous. The menu is refreshed in the completion
                // callback, so the item is hidden only after sign-out finishes, and the toast
                // shows whether or not the task succeeded.
                com.firebase.ui.auth.AuthUI.getInstance().signOut(this)
                        .addOnCompleteListener(
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        updateLogoutVisibility();
                                        Toast.makeText(context, "Logout successfully", Toast.LENGTH_LONG).show();
                                    }
                                });
            }
        }


        // Only the favourites, privacy, contact and terms branches set a fragment; the title is
        // always app_name.
        if (fragment != null) {
            androidx.fragment.app.FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            fts.replace(R.id.container_body, fragment);
            fts.commit();
            getSupportActionBar().setTitle(fragmentTag);
        }
        drawerLayout.closeDrawers();
        return false;
    }

    /**
     * Shows a farewell message and, 2500 ms later on the Timer's own thread, dismisses it, goes to
     * the home screen, finishes the activity and ends the process with System.exit(0). Cancelling
     * the dialog does not stop the timer.
     */
    void showExitDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));

        builder.setMessage("Thank you for using the Movie Tube app.");
        builder.setCancelable(true);


        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
                Intent selectIntent = new Intent(Intent.ACTION_MAIN);
                selectIntent.addCategory(Intent.CATEGORY_HOME);
                selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(selectIntent);
                finish();
                System.exit(0);
            }
        }, 2500);


    }

    /**
     * Set to this in onCreate and used by the toasts in asynchronous callbacks.
     */
    Context context;

    /**
     * Offers Google sign-in, email sign-in or guest entry in a dialog that cannot be cancelled, so
     * the user has to pick one. The window background and size are set after show(), once the
     * dialog's window is in use.
     */
    void showLoginDialog() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        final View textEntryView = mInflater.inflate(R.layout.loginalert, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(textEntryView);

        builder.setCancelable(false);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        Button btnSigngoogle = (Button) dialog.findViewById(R.id.btngoogleLogin);
        Button btnSignEmail = (Button) dialog.findViewById(R.id.btnEmailLogin);

        btnSigngoogle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                                new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().build());

                        // Starts FirebaseUI with only the Google provider and Smart Lock turned
                        // off; the result arrives in onActivityResult under loginRequestCode.
                        startActivityForResult(
                                com.firebase.ui.auth.AuthUI.getInstance()
                                        .createSignInIntentBuilder()
                                        .setAvailableProviders(providers)
                                        .setLogo(R.drawable.app_icon)
                                        .setIsSmartLockEnabled(false)
                                        .setTheme(R.style.MyMaterialTheme)
                                        .build(),

                                loginRequestCode);

                        dialog.dismiss();
                    }
                });

        btnSignEmail.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                                new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().build());

                        startActivityForResult(
                                com.firebase.ui.auth.AuthUI.getInstance()
                                        .createSignInIntentBuilder()
                                        .setAvailableProviders(providers)
                                        .setLogo(R.drawable.app_icon)
                                        .setIsSmartLockEnabled(false)
                                        .setTheme(R.style.MyMaterialTheme)
                                        .build(),

                                loginRequestCode);

                        dialog.dismiss();
                    }
                });

        // The guest choice only closes the dialog; no Firebase user is created, so the logout item
        // stays hidden.
        TextView guestEntry = dialog.findViewById(R.id.guestlogin);
        guestEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MainActivity.this, "Continue As '"+"Guest User"+"'", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

    }

    /**
     * Reports an acknowledged Play purchase to the server on the thread-pool executor, so it does
     * not wait behind other AsyncTasks. The toast and the SplashActivity relaunch in onPostExecute
     * happen whether or not the server call succeeded.
     */
    void logSubscriptionPurchase(final String orderid, final String sku, final String price) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {


            }


            @Override
            protected String doInBackground(String... voids) {






                try {
                    // Reads "IsReferrer" from MyPrefsFile with "" as the default, so preferences
                    // must already be set by onCreate.
                    String referrer = preferences.getString("IsReferrer", "");


                    // The order ID, SKU and price are spliced in raw; only the referrer is escaped
                    // through JSONObject.quote.
                    String jsonData = "{\"UserID\":\"" + AppGlobals.userId + "\",\"TransactionId\":\"" + orderid + "\",\"SKU\":\"" + sku + "\",\"ProductCode\":\"7\",\"AppVersion\":\"1.11\",\"Price\":\"" + price + "\",\"Referral\":"+JSONObject.quote(referrer)+"}";
                    String apiMethodName = "wsAddGoogleSubsLog";
                    ApiClient.callService(jsonData, apiMethodName, "json");


                } catch (Exception ex) {

                }
                return "";

            }

            @Override
            protected void onPostExecute(String result) {




                Toast.makeText(MainActivity.this, "Transaction Successful !! \n" + "Note: If movies is not unlocked, kindly close app from task manager and reopen.", Toast.LENGTH_LONG).show();

                Intent page = new Intent(MainActivity.this, SplashActivity.class);
                // SINGLE_TOP reuses SplashActivity if it is already on top instead of stacking a
                // new copy.
                page.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(page);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Subscribes this install to the "mtapp" push topic and records it under "topic" only on
     * success, so a failed attempt is retried on the next launch.
     */
    void subscribeToTopic() {

        FirebaseMessaging.getInstance().subscribeToTopic("mtapp").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The file name includes a trailing space, and it must match exactly the name used
                // for the reads in onCreate, or the flag will never be found.
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFileINAPP ", MODE_PRIVATE).edit();
                editor.putString("topic", "mtapp");
                editor.apply();

            }
        });
    }

    /**
     * Shared by every sign-in launch: showLoginDialog and the first-run dialog.
     */
    int loginRequestCode = 4567;
    /**
     * A successful sign-in registers the user again with the profile details, passing null so the
     * stored instance token is kept. A cancelled flow or a missing user only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == loginRequestCode) {


            com.firebase.ui.auth.IdpResponse response = com.firebase.ui.auth.IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {

                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser curUser = auth.getCurrentUser();
                if (curUser != null) {


                    registerUser(null);

                    Toast.makeText(context, "Continue as " + curUser.getDisplayName(), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(context, "Unable to Login", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(context, "Unable to Login", Toast.LENGTH_SHORT).show();
            }

        }

    }





    /**
     * Replaces the default back behaviour, so back never finishes the activity directly; only Yes
     * leads to onExitConfirmed and the timed exit.
     */
    @Override
    public void onBackPressed() {


        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Quit Application");
        alert.setMessage(R.string.msg_exit).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onExitConfirmed(null);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * The order matters here. Views and the drawer are bound first, then the user ID is resolved,
     * then billing decides between the Play result and the server check, and last come the
     * first-run dialog and the topic subscription.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        // Multidex support is installed from the activity rather than from the application class.
        MultiDex.install(this);

        AppGlobals.couponFromMenu = 0;

        // Sets the global reset flag to 1 on every creation of this activity; this class never
        // reads it.
        AppGlobals.resetState = 1;

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        analytics = FirebaseAnalytics.getInstance(this);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The custom view resource is set on the action bar; the copy inflated on the next line is
        // not attached anywhere.
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setElevation(0);


        LinearLayout tab = (LinearLayout) getLayoutInflater().inflate(R.layout.actionbar_layout, null);


         String str = getResources().getString(R.string.inapp_id);


        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);
        usernameText = (TextView) header.findViewById(R.id.username);
        emailText = (TextView) header.findViewById(R.id.email);
        // The header view with id signOut holds the subscription text that both check paths write
        // to.
        subscriptionStatus = (TextView) header.findViewById(R.id.signOut);

        signInLayout = (LinearLayout)header.findViewById(R.id.signInLin);

        settingImage = (ImageView)findViewById(R.id.img_setting);
        searchImage= (ImageView)findViewById(R.id.img_search);
        homeImage = (ImageView)findViewById(R.id.img_Home);
        notificationImage = (ImageView)findViewById(R.id.img_noti);
        accountImage = (ImageView)findViewById(R.id.img_myaccount);

        toolbarContainer = (LinearLayout)findViewById(R.id.container_toolbar);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The same toggle is registered through both the old setDrawerListener and
        // addDrawerListener; syncState then aligns the hamburger icon with the drawer state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(toggle);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        initNavigation();


        preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String userid = preferences.getString("UserId", null);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A non-null "OpenFor" extra is cast to String, so a value of another type would throw
            // here.
            String pushMode = extras.get("OpenFor") == null ? "" : (String) extras.get("OpenFor");
            if (pushMode.equals("subscription")) {
                openSubscription = true;
            }

        }



        // "0" is treated the same as a missing ID, so a failed registration never blocks a retry
        // on the next launch.
        if (userid == null || userid.equals("0")) {

             fetchInstanceToken();


        } else {
            AppGlobals.userId = userid;

        }



        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                            // Opens the drawer from the left edge, matching the NavigationView's
                            // gravity in the layout.
                            drawerLayout.openDrawer(Gravity.LEFT);

            }
        });
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                SearchFragment searchFragment = new SearchFragment();
                androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container_body, searchFragment);
                // Uses commit(), not commitAllowingStateLoss(), so a tap that lands after the
                // state is saved would throw.
                ft.commit();

            }
        });
        homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                HomeFragment homeFragment = new HomeFragment();
                androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container_body, homeFragment);
                ft.commitAllowingStateLoss();
            }
        });
        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                UpcomingFragment homeFragment = new UpcomingFragment();
                androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container_body, homeFragment);
                ft.commitAllowingStateLoss();

            }
        });

        accountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // The account button opens the coupon screen without setting couponFromMenu, which
                // keeps the 0 set above.
                Intent page = new Intent(MainActivity.this, coupon_for_user.class);
                startActivity(page);
            }
        });



        // Opens the in-app preferences file, with its trailing space in the name; it is read later
        // for the isFirstTimeUser flag.
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFileINAPP ", MODE_PRIVATE);

        String temp = settings.getString("status", "free");


        // MyPrefsFile's "status" is reset to "free" on every launch, whatever the in-app file
        // holds.
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putString("status", "free");
        editor.commit();

        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        // AppGlobals.currentDate holds today's date as day, abbreviated month and year, formatted
        // in the default locale.
        AppGlobals.currentDate = df.format(c);



        // The billing client is built once per process and kept in AppGlobals. Later activity
        // instances skip the builder and the listener, and just reconnect the stored client in the
        // else branch.
        if (AppGlobals.billingClient == null) {

            com.android.billingclient.api.BillingClient.Builder googleWallet = com.android.billingclient.api.BillingClient.newBuilder(this);
            // Play Billing requires pending-purchase support to be enabled before build().
            googleWallet.enablePendingPurchases();
            googleWallet.setListener(new com.android.billingclient.api.PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {

                    // A response code of 0 is BillingResponseCode.OK and a purchase state of 1 is
                    // PurchaseState.PURCHASED, so pending purchases in an OK result are skipped
                    // without error.
                    if (billingResult.getResponseCode() == 0 && purchases != null) {

                        for (Purchase purchase : purchases) {


                             if (purchase.getPurchaseState() == 1)
                            {
                                acknowledgePurchase(purchase);
                            }
                        }
                    }
                    else if (billingResult.getResponseCode() == 7) {
                        Toast.makeText(MainActivity.this, "You Already Subscribed.", Toast.LENGTH_LONG).show();



                        AppGlobals.googleSubscribed = true;
                        AppGlobals.subscriptionStatus = "Active";
                        analytics.setUserProperty("mt_subscribed", "subscribed_google");
                        Intent page = new Intent(MainActivity.this, SplashActivity.class);
                        page.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(page);


                    } else {


                        // A code of 1, USER_CANCELED, and all other codes take identical steps:
                        // the Google flags are cleared and a SubFailure event goes to both
                        // analytics services.
                        if (billingResult.getResponseCode() == 1) {
                            AppGlobals.googleSubscribed = false;
                            AppGlobals.subscriptionStatus = "";
                            Tracker.sendEvent(new Tracker.Event("SubFailure").setName("Google"));
                            Tracker.sendEvent("SubFailure", "Google");
                            Bundle bundle = new Bundle();
                            bundle.putString("medium", "Google");
                            bundle.putString("item_name", "SubFailure");
                            analytics.logEvent("SubFailure", bundle);
                        } else {
                            AppGlobals.googleSubscribed = false;
                            AppGlobals.subscriptionStatus = "";
                            Tracker.sendEvent(new Tracker.Event("SubFailure").setName("Google"));
                            Tracker.sendEvent("SubFailure", "Google");
                            Bundle bundle = new Bundle();
                            bundle.putString("medium", "Google");
                            bundle.putString("item_name", "SubFailure");
                            analytics.logEvent("SubFailure", bundle);
                        }

                        // A reminder alarm is scheduled after any purchase result other than OK or
                        // already owned.
                        alarmReceiver.scheduleAlarm(MainActivity.this, getString(R.string.alarmTitle), getString(R.string.alarmBody));


                        Toast.makeText(MainActivity.this, "Unable to Subscribe Google Play Billing", Toast.LENGTH_LONG).show();


                    }
                }

            });
            billingClient = googleWallet.build();

            // The connection is asynchronous. Until onBillingSetupFinished runs, the globals keep
            // their previous values and HomeFragment has not been loaded by this activity.
            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        // The billing client is ready. You can query purchases here.

                        try {
                            // Only a setup code of 0 reaches this query. The query returns locally
                            // cached subscriptions, and a failed query code, a null list or an
                            // empty list all send control to the server check.
                            Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("subs");

                            List<Purchase> purchaseList = queryPurchases.getPurchasesList();


                            if (queryPurchases.getResponseCode() != 0 || purchaseList == null || purchaseList.size() == 0) {


                                analytics.setUserProperty("mt_subscribed", "unsubscribed");
                                AppGlobals.googleSubscribed = false;
                                AppGlobals.subscribedSku = "";
                                AppGlobals.subscriptionStatus = "";

                                checkSubscription("");


                            } else {


                                // Only the first purchase is used. recvdToken gets the order ID
                                // and orderID gets the purchase token, and they are stored in
                                // AppGlobals.orderId and AppGlobals.purchaseToken.
                                String recvdToken = purchaseList.get(0).getOrderId();
                                String orderID = purchaseList.get(0).getPurchaseToken();
                                Date date = new Date(purchaseList.get(0).getPurchaseTime());

                                // The purchase time in milliseconds becomes a date string, with a
                                // 24-hour hour followed by an AM/PM marker.
                                SimpleDateFormat dateFormat = new SimpleDateFormat(("dd-MMM-yyyy HH:mm a"));
                                String monthName = dateFormat.format(date);

                                String productId = purchaseList.get(0).getSkus().get(0);

                                String SubType = "";
                                // Four known SKUs map to plan names. Any other SKU leaves SubType
                                // empty, which gives a header text of "Google  subscription on: "
                                // followed by the date.
                                if (purchaseList.get(0).getSkus().get(0).equals("tubenight_monthly49")) {
                                    SubType = "Monthly";
                                } else if (purchaseList.get(0).getSkus().get(0).equals("movietube_yearly_249")) {
                                    SubType = "Yearly";
                                } else if (purchaseList.get(0).getSkus().get(0).equals("movietube_quarterly99")) {
                                    SubType = "Quarterly";
                                } else if (purchaseList.get(0).getSkus().get(0).equals("movietube_six_month_199")) {
                                    SubType = "SixMonth";
                                }


                                AppGlobals.subsStart = AppConfig.googleStartDate = monthName;
                                // Both pricePoint and sku receive the plan name here, not a price
                                // or the raw SKU; the raw SKU is kept in subscribedSku.
                                AppGlobals.pricePoint = SubType;
                                AppGlobals.sku = SubType;

                                AppGlobals.purchaseDate = monthName;
                                AppGlobals.orderId = recvdToken;
                                AppGlobals.purchaseToken = orderID;
                                AppGlobals.subscriptionText = "Google " + SubType + " subscription on: " + monthName;


                                // A Google subscriber's header shows the stored user name, hides
                                // the email line and the sign-in row, and shows the subscription
                                // text.
                                usernameText.setText(AppGlobals.userName);
                                emailText.setText("");
                                emailText.setVisibility(View.GONE);
                                subscriptionStatus.setText( AppGlobals.subscriptionText);
                                signInLayout.setVisibility(View.GONE);




                                AppGlobals.subscriptionType = SubType;
                                AppGlobals.planType = AppConfig.subscriptionPlan = AppConfig.packageName = SubType;

                                analytics.setUserProperty("mt_subscribed", "subscribed_google");
                                AppGlobals.googleSubscribed = AppConfig.isGooglePurchase = true;
                                AppGlobals.subscriptionStatus = "Active";

                                AppGlobals.subscribedSku = purchaseList.get(0).getSkus().get(0);

                                // Uses commit(). If this throws, the catch below falls back to the
                                // server check, which loads HomeFragment again.
                                HomeFragment homeFragment = new HomeFragment();
                                androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container_body, homeFragment);
                                ft.commit();

                                if (openSubscription) {
                                    openSubscription = false;
                                    Intent page = new Intent(MainActivity.this, coupon_for_user.class);
                                    startActivity(page);
                                }
                            }
                        } catch (Exception ex) {

                            checkSubscription("");
                            Log.w("ERROR", "Purchase History_ ");
                        }

                    }
                }

                // A lost connection falls back to the server check and clears the Google flags;
                // nothing here reconnects the client.
                @Override
                public void onBillingServiceDisconnected() {
                    checkSubscription("");
                    AppGlobals.googleSubscribed = false;
                    AppGlobals.subscriptionStatus = "";
                }
            });
            AppGlobals.billingClient = billingClient;
        } else {
            // This reconnection path repeats the logic of the first one, so any change to the
            // purchase handling has to be made in both.
            billingClient = AppGlobals.billingClient;

            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        // The billing client is ready. You can query purchases here.

                        try {
                            Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("subs");

                            List<Purchase> purchaseList = queryPurchases.getPurchasesList();


                            if (queryPurchases.getResponseCode() != 0 || purchaseList == null || purchaseList.size() == 0) {
                                analytics.setUserProperty("mt_subscribed", "unsubscribed");
                                AppGlobals.googleSubscribed = false;
                                AppGlobals.subscribedSku = "";
                                AppGlobals.subscriptionStatus = "";
                                checkSubscription("");

                            } else {


                                String recvdToken = purchaseList.get(0).getOrderId();
                                String orderID = purchaseList.get(0).getPurchaseToken();
                                Date date = new Date(purchaseList.get(0).getPurchaseTime());

                                SimpleDateFormat dateFormat = new SimpleDateFormat(("dd-MMM-yyyy HH:mm a"));
                                String monthName = dateFormat.format(date);

                                String productId = purchaseList.get(0).getSkus().get(0);

                                String SubType = "";
                                if (purchaseList.get(0).getSkus().get(0).equals("tubenight_monthly49")) {
                                    SubType = "Monthly";
                                } else if (purchaseList.get(0).getSkus().get(0).equals("movietube_yearly_249")) {
                                    SubType = "Yearly";
                                } else if (purchaseList.get(0).getSkus().get(0).equals("movietube_quarterly99")) {
                                    SubType = "Quarterly";
                                } else if (purchaseList.get(0).getSkus().get(0).equals("movietube_six_month_199")) {
                                    SubType = "SixMonth";
                                }

                                AppGlobals.subsStart = AppConfig.googleStartDate = monthName;
                                AppGlobals.pricePoint = SubType;
                                AppGlobals.sku = SubType;

                                AppGlobals.purchaseDate = monthName;
                                AppGlobals.orderId = recvdToken;
                                AppGlobals.purchaseToken = orderID;
                                AppGlobals.subscriptionText = "Google " + SubType + " subscription on: " + monthName;

                                usernameText.setText(AppGlobals.userName);
                                emailText.setText("");
                                emailText.setVisibility(View.GONE);
                                subscriptionStatus.setText( AppGlobals.subscriptionText);
                                signInLayout.setVisibility(View.GONE);




                                AppGlobals.subscriptionType = SubType;
                                AppGlobals.planType = AppConfig.subscriptionPlan = AppConfig.packageName = SubType;

                                analytics.setUserProperty("mt_subscribed", "subscribed_google");
                                AppGlobals.googleSubscribed = AppConfig.isGooglePurchase = true;
                                AppGlobals.subscriptionStatus = "Active";

                                AppGlobals.subscribedSku = purchaseList.get(0).getSkus().get(0);

                                HomeFragment homeFragment = new HomeFragment();
                                androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container_body, homeFragment);
                                ft.commit();

                                if (openSubscription) {
                                    openSubscription = false;
                                    Intent page = new Intent(MainActivity.this, coupon_for_user.class);
                                    startActivity(page);
                                }
                            }
                        } catch (Exception ex) {
                            checkSubscription("");
                            Log.w("ERROR", "Purchase History_ ");
                        }


                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    checkSubscription("");
                    AppGlobals.googleSubscribed = false;
                    AppGlobals.subscriptionStatus = "";
                }
            });
        }


        // The flag defaults to false, so the agreement dialog appears on every launch until the
        // user accepts it.
        Boolean isFirstRun = settings.getBoolean("isFirstTimeUser", false);


        if (!isFirstRun) {



            LayoutInflater mInflater = LayoutInflater.from(this);
            final View textEntryView = mInflater.inflate(R.layout.age_alert, null);
            androidx.appcompat.app.AlertDialog.Builder builderage = new androidx.appcompat.app.AlertDialog.Builder(this);

            builderage.setView(textEntryView);

            builderage.setCancelable(false);
            final androidx.appcompat.app.AlertDialog ageverificationdialog = builderage.create();


            // The transparent background is set before show(), so the custom layout's own shape is
            // all that is visible.
            ageverificationdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            ageverificationdialog.show();


            TextView txt = ageverificationdialog.findViewById(R.id.tc);
            // The underline flag is ORed into the existing paint flags, so the other text styles
            // are kept.
            txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


            txt.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Intent page = new Intent(MainActivity.this, CoomnWebView.class);
                    page.putExtra("url", "http://docs.example/movietube/legal%20docs/Terms%20%26%20Privacy%20Policy.html");
                    page.putExtra("name", "Movie Tube");
                    startActivity(page);

                }
            });

            Button txtagree = (Button) ageverificationdialog.findViewById(R.id.txtagree);
            CheckBox chkIAgree = (CheckBox) ageverificationdialog.findViewById(R.id.chkIAgree);
            // This editor is created up front and used only if the user accepts, inside the click
            // handler.
            SharedPreferences.Editor editorage = getSharedPreferences("MyPrefsFileINAPP ", MODE_PRIVATE).edit();

            txtagree.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Accepting dismisses this dialog and opens the same three-choice sign-in
                    // dialog that showLoginDialog builds. An unticked box only shows "Required" on
                    // the checkbox, and the dialog stays open.
                    if (chkIAgree.isChecked()) {
                    ageverificationdialog.dismiss();
                        LayoutInflater mInflater = LayoutInflater.from(MainActivity.this);
                        final View textEntryView = mInflater.inflate(R.layout.loginalert, null);
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                        builder.setView(textEntryView);

                        builder.setCancelable(false);
                        final androidx.appcompat.app.AlertDialog dialog = builder.create();


                        dialog.show();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        Button btnSigngoogle = dialog.findViewById(R.id.btngoogleLogin);
                        Button btnSignEmail = dialog.findViewById(R.id.btnEmailLogin);

                        btnSigngoogle.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                                                new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().build());

                                        startActivityForResult(
                                                com.firebase.ui.auth.AuthUI.getInstance()
                                                        .createSignInIntentBuilder()
                                                        .setAvailableProviders(providers)
                                                        .setLogo(R.drawable.app_icon)
                                                        .setIsSmartLockEnabled(false)
                                                        .setTheme(R.style.MyMaterialTheme)
                                                        .build(),

                                                loginRequestCode);

                                        dialog.dismiss();
                                    }
                                });

                        btnSignEmail.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                                                new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().build());

                                        startActivityForResult(
                                                com.firebase.ui.auth.AuthUI.getInstance()
                                                        .createSignInIntentBuilder()
                                                        .setAvailableProviders(providers)
                                                        .setLogo(R.drawable.app_icon)
                                                        .setIsSmartLockEnabled(false)
                                                        .setTheme(R.style.MyMaterialTheme)
                                                        .build(),

                                                loginRequestCode);

                                        dialog.dismiss();
                                    }
                                });
                        TextView guestEntry = dialog.findViewById(R.id.guestlogin);
                        guestEntry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(MainActivity.this, "Continue As '"+"Guest User"+"'", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                        // The first-run flag is saved only after the box is ticked, so leaving the
                        // app before then brings the dialog back on the next launch.
                        editorage.putBoolean("isFirstTimeUser", true);
                        editorage.apply();
                    } else {
                        chkIAgree.setError("Required");

                    }
                }
            });
        }


        SharedPreferences topicPref = getSharedPreferences("MyPrefsFileINAPP ", MODE_PRIVATE);
        String topic = topicPref.getString("topic", null);
        // A missing "topic" entry means no subscription has succeeded yet; subscribeToTopic writes
        // the entry when it does.
        if (topic == null) {
            subscribeToTopic();

        }

    }

    /**
     * Keeps the menu in the static optionsMenu for the badge code, and forwards clicks on custom
     * action views to onOptionsItemSelected, which such views do not trigger by themselves.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);


        optionsMenu = menu;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            View actionView = MenuItemCompat.getActionView(item);
            if (actionView != null) {
                actionView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(item);
                    }
                });
            }
        }

        return true;
    }

    /**
     * Returning true keeps the menu shown without any changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return true;
    }

    /**
     * Each handled item swaps a fragment into container_body; unknown ids go to the superclass,
     * and action_search is consumed without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Fragment fragment =null;
        int id = item.getItemId();

        if (id == R.id.action_search) {
            return true;
        }else if (id == R.id.action_search2) {

            // The current notification count is copied to "prev_notifyCounter", so the two become
            // equal, and the badge is hidden.
            SharedPreferences notifyPrefs = getSharedPreferences("notifyCounter", MODE_PRIVATE);
            int numFCMmsg = notifyPrefs.getInt("current_notifyCounter",0);
            SharedPreferences.Editor editor = notifyPrefs.edit();
            editor.putInt("prev_notifyCounter",numFCMmsg);
            editor.commit();
            hideNotificationCount();

            fragment =new NotificationFragment();
        }else if (id == R.id.action_search3) {

            // A "Refresh" value of "1" is written before HomeFragment is recreated.
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
            editor.putString("Refresh", "1");
            editor.commit();

            fragment =new HomeFragment();

        }else {
            return super.onOptionsItemSelected(item);
        }

        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_body, fragment);
        ft.commitAllowingStateLoss();
        return true;
    }

    /**
     * The logout item is refreshed on every resume, so a sign-in or sign-out done elsewhere is
     * reflected when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLogoutVisibility();
    }

    /**
     * AppGlobals.instanceSaved is set before the superclass saves state, so it is already true
     * during the save.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        AppGlobals.instanceSaved = true;
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("viewfragment", currentView);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only purchased, not yet acknowledged purchases are processed; already acknowledged ones
     * cause no flags, events or server log. The callback marks the user subscribed, reports the
     * price and then calls logSubscriptionPurchase.
     */
    void acknowledgePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged())
            {
                com.android.billingclient.api.AcknowledgePurchaseParams.Builder params = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
                com.android.billingclient.api.AcknowledgePurchaseParams request = params.build();



                billingClient.acknowledgePurchase(request, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

                        AppGlobals.googleSubscribed = true;
                        AppGlobals.subscriptionStatus = "Active";
                        String price = "";

                        String sku = (String) purchase.getSkus().get(0);
                        String orderid = purchase.getOrderId();
                        // Known SKUs map to price strings, for example movietube_quarterly99
                        // becomes "99"; any other SKU is passed on as the price string itself.
                        if(sku.equals("movietube_quarterly99"))
                        {
                            price = "99";
                        }
                        else if(sku.equals("tubenightweekly"))
                        {
                            price = "29";
                        }
                        else if(sku.equals("movietube_six_month_199"))
                        {
                            price = "199";
                        }

                        else if(sku.equals("movietube_yearly_249"))
                        {
                            price = "249";
                        }
                        else
                        {
                            price = sku;
                        }

                        Tracker.sendEvent(new Tracker.Event(19).setName("Google").setOrderId(orderid).setPrice(Integer.parseInt(price)));

                        Bundle bundle = new Bundle();
                        bundle.putString("price", price );
                        bundle.putString("medium", "Google");
                        bundle.putString("item_name", "SubSuccessful");
                        // The event name includes the price, for example
                        // "SubSuccessful_199Google", and a second event with a fixed name collects
                        // every price point.
                        analytics.logEvent("SubSuccessful_"+price+"Google", bundle);
                        analytics.logEvent("SubSuccess_AllPricePoint", bundle);


                        analytics.setUserProperty("mt_subscribed", "subscribed_google");

                        logSubscriptionPurchase(orderid,sku,price);

                    }
                });
            }
        }
    }

    /**
     * Shows the drawer's logout item only while a Firebase user is signed in; navigationView has
     * to be bound first, which onCreate does before onResume.
     */
    void updateLogoutVisibility() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser curUser = auth.getCurrentUser();
        Menu navigationMenu = navigationView.getMenu();
        if (curUser == null) {
            navigationMenu.findItem(R.id.logout).setVisible(false);
        } else {
            navigationMenu.findItem(R.id.logout).setVisible(true);
        }
    }

    /**
     * GONE, rather than INVISIBLE, frees the toolbar row's space for the content below it.
     */
    void setToolbarHidden(Boolean hidden)
    {
        if(hidden)
        {
            toolbarContainer.setVisibility(View.GONE);
        }
        else
        {
            toolbarContainer.setVisibility(View.VISIBLE);
        }
    }


}
