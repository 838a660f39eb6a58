/*
 * Lets a signed-in user redeem a coupon code or buy one of three subscription plans, and shows the
 * current subscription from the shared AppConfig state. onCreate binds the views and listeners.
 * The verify button runs validateCoupon, and its success leads straight into activateCoupon. Both
 * post the coupon code and the stored user id through ApiClient on a background thread, then
 * report back on the UI thread through the shared resultCode, serverMessage and expiryDate fields.
 * Plan taps go through selectPlan and isPlanActive to showPaymentModes, which opens either the
 * CCAvenue web checkout or a Google Play Billing flow. With no Firebase user signed in, the chosen
 * plan is parked in the pending fields, a login dialog opens, and onActivityResult registers the
 * user and resumes the purchase.
 */
package com.jalsanex.movietube;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kochava.base.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class coupon_for_user extends AppCompatActivity {
    /**
     * Cards bound from the activity layout; their clicks call showPaymentModes with the 99 quarter
     * product when quarterRadio is checked and with a 199 product otherwise.
     */
    CardView ccAvenueCard, googleCard;
    /**
     * selectPlan unchecks all three and then checks only the one it was asked for, so at most one
     * of them is checked after it runs.
     */
    RadioButton quarterRadio, sixMonthRadio, yearRadio;
    ProgressBar progressBar;
    /**
     * Holds the "Result" text of the last coupon call and is compared with "true" in both
     * onPostExecute methods. It starts as an empty string, so those comparisons work before any
     * reply has arrived.
     */
    String resultCode = "";
    /**
     * Server "Message" from the last parsed coupon reply; activateCoupon shows it in its failure
     * dialog.
     */
    String serverMessage;
    /**
     * Only assigned when a reply's Result is "true", so on other replies it keeps its earlier
     * value.
     */
    String expiryDate;
    /**
     * Becomes true after wsCheckCouponForMobile accepts the code; from then on the verify button
     * skips validation and calls activateCoupon directly.
     */
    Boolean codeValidated = false;
    Button verifyButton;
    EditText couponCodeEdit;
    /**
     * Read from couponCodeEdit on each verify tap, before either background task starts, and read
     * again inside doInBackground.
     */
    String couponCode;
    String operator;
    /**
     * Assigned in onCreate from lblSubStatusTop; validateCoupon's onPostExecute writes the
     * invalid-coupon text into it.
     */
    TextView subStatusTopLabel;
    private Toolbar toolbar;
    LinearLayout yearLayout,quarterLayout,sixMonthLayout;

    TextView scriptView,yearPriceOff, quarterPriceOff, sixMonthPriceOff;
    ImageView quarterImage,sixMonthImage,yearImage;
    TextView choosePlanText,alreadySubscribeText;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Filled from the remote config key subs_tnc at the end of onCreate and shown by the terms
     * dialog; it stays empty until then.
     */
    String termsText = "";

    /**
     * First redemption step. It sends the code and the stored UserId to wsCheckCouponForMobile,
     * and on a "true" Result it marks the code validated and immediately calls activateCoupon. The
     * task uses neither its parameters nor its return value; every result travels through the
     * activity fields.
     */
    private void validateCoupon() {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Void, String> sendPostRequest = new AsyncTask<String, Void, String>() {
            private String response;
            @Override
            protected void onPreExecute() {
                // Shows the spinner and locks the code field while the request runs; onPostExecute
                // re-enables the field on both outcomes.
                progressBar.setVisibility(View.VISIBLE);
                couponCodeEdit.setEnabled(false);
            }
            @Override
            protected String doInBackground(String... params) {
                String requestBody = "";
                try {


                    // UserId is written to MyPrefsFile by registerUser. Until that has happened
                    // the default empty string is sent as UserID.
                    SharedPreferences sh = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    String myUserId = sh.getString("UserId", "");
                    // The body is assembled by hand. JSONObject.quote wraps the coupon in quotes
                    // and escapes it, so a code typed as ab"c is sent as "ab\"c". The user id is
                    // inserted as it is, and MobileNo is always "0".
                    requestBody = "{\"UserID\":\"" + myUserId + "\",\"MobileNo\":\"0\",\"CouponCode\":" + JSONObject.quote(couponCode) + "}";

                    // An exception from the call is swallowed and leaves response null, which the
                    // parse below then cannot read.
                    this.response = ApiClient.callService(requestBody, "wsCheckCouponForMobile", "json");

                } catch (Exception e) {

                }

                // Parsing sits in its own try block. When response is null or not JSON, the
                // constructor throws, and resultCode and serverMessage keep whatever they held
                // before this call.
                try {
                    JSONObject jsonResp = new JSONObject(response);
                    // getString throws JSONException when the key is absent, which also skips
                    // reading Message and ExpiryDate.
                    resultCode = jsonResp.getString("Result");
                    serverMessage = jsonResp.getString("Message");

                    // ExpiryDate is read only on success, so a failure reply that omits it does
                    // not throw.
                    if (resultCode.equals("true")) {
                        expiryDate = jsonResp.getString("ExpiryDate");
                    }

                } catch (Exception e) {

                }
                // Nothing is returned; onPostExecute ignores its argument and reads the fields
                // instead.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread after doInBackground, so the views can be touched here.
                couponCodeEdit.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // On success the code is marked validated and activateCoupon starts right away.
                // Relabelling the button matters because later taps follow the codeValidated
                // branch in the click listener.
                if (resultCode.equals("true")) {
                    codeValidated = true;
                    subStatusTopLabel.setVisibility(View.GONE);
                    subStatusTopLabel.setText("");
                    Toast.makeText(coupon_for_user.this, "Validate your Mobile", Toast.LENGTH_LONG).show();
                    activateCoupon();
                    verifyButton.setText("Validate Code");

                } else {
                    // On failure only the fixed "Invalid Coupon" text is shown; serverMessage is
                    // not used on this path.
                    couponCodeEdit.setEnabled(true);
                    subStatusTopLabel.setVisibility(View.VISIBLE);
                    subStatusTopLabel.setText(" Invalid Coupon ");
                    Toast.makeText(coupon_for_user.this, "Invalid Coupon", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);


    }

    /**
     * Second redemption step. It sends the same body to wsCheckValidCoupon and shows the outcome
     * in a non-cancelable dialog: the expiry date and a route to MainActivity on success, the
     * server message on failure.
     */
    private void activateCoupon() {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Void, String> sendPostRequest = new AsyncTask<String, Void, String>() {
            private String response;

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                couponCodeEdit.setEnabled(false);
                // Clearing resultCode here means a failed call or an unparsable reply lands in the
                // failure branch, instead of reusing the "true" that validateCoupon left behind.
                resultCode = "";
            }


            @Override
            protected String doInBackground(String... params) {
                String requestBody = "";
                try {


                    // Same UserId lookup as in validateCoupon, with an empty string when no id has
                    // been stored.
                    SharedPreferences sh = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    String myUserId = sh.getString("UserId", "");
                    // Identical body to the validation request; only the service name passed to
                    // ApiClient differs.
                    requestBody = "{\"UserID\":\"" + myUserId + "\",\"MobileNo\":\"0\",\"CouponCode\":" + JSONObject.quote(couponCode) + "}";

                    // Any exception from the call is swallowed and leaves response null, so the
                    // parse below fails and resultCode stays empty.
                    this.response = ApiClient.callService(requestBody, "wsCheckValidCoupon", "json");

                } catch (Exception e) {

                }

                try {
                    JSONObject jsonResp = new JSONObject(response);
                    // A missing Result key throws here and keeps resultCode at the empty value set
                    // in onPreExecute, which leads to the failure dialog.
                    resultCode = jsonResp.getString("Result");
                    serverMessage = jsonResp.getString("Message");

                    if (resultCode.equals("true")) {
                        expiryDate = jsonResp.getString("ExpiryDate");                       
                    }

                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                couponCodeEdit.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // The dialog can only be closed through OK, which starts MainActivity. This
                // activity is not finished, so it stays below MainActivity on the back stack.
                if (resultCode.equals("true")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(coupon_for_user.this);
                    builder.setTitle("Valid Coupon");
                    builder.setMessage("Coupon Activated Successfull ExpiryDate is:- " + expiryDate)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    Intent i = new Intent(coupon_for_user.this, MainActivity.class);
                                    startActivity(i);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                  
                } else {
                    // serverMessage is whatever the latest successful parse stored; if no reply
                    // has ever been parsed it is null and the dialog shows no message.
                    AlertDialog.Builder builder = new AlertDialog.Builder(coupon_for_user.this);
                    builder.setTitle("Invalid Coupon");
                    builder.setMessage(serverMessage)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Cancelling only closes the dialog. codeValidated stays true,
                                    // so the next verify tap calls activateCoupon again without
                                    // revalidating.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                   
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Shows the loginalert layout as a non-cancelable dialog. Its Google and email buttons each
     * launch FirebaseUI sign-in with signInRequestCode, and onActivityResult handles the outcome.
     * The guest option only shows a toast and closes the dialog, which leaves the pending purchase
     * unused until the user picks a plan again.
     */
    private void showLoginDialog() {
        LayoutInflater factory = LayoutInflater.from(coupon_for_user.this);
        View deleteDialogView = factory.inflate(R.layout.loginalert, null);

        final androidx.appcompat.app.AlertDialog.Builder dialogAlertBuilder = new androidx.appcompat.app.AlertDialog.Builder(coupon_for_user.this);
        dialogAlertBuilder.setView(deleteDialogView);
        dialogAlertBuilder.setCancelable(false);
        final androidx.appcompat.app.AlertDialog dialog = dialogAlertBuilder.create();

        // Background and size are set after show(). Showing the dialog applies its own window
        // layout, which would override values set before it.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // findViewById on the dialog is called after show(), once its content view has been
        // installed.
        Button googleLoginButton = (Button) dialog.findViewById(R.id.btngoogleLogin);
        googleLoginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // A single-provider list, so FirebaseUI goes straight to Google sign-in without a
                // provider picker.
                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.GoogleBuilder().build());

                // Smart Lock is turned off, so no saved-credential prompt appears; the result
                // arrives in onActivityResult under signInRequestCode.
                startActivityForResult(
                        AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setLogo(R.drawable.app_icon).setIsSmartLockEnabled(false).setTheme(R.style.MyMaterialTheme).build(), signInRequestCode);

                // The dialog is closed as soon as the sign-in screen has been launched.
                dialog.dismiss();
            }

        });
        Button emailLoginButton = (Button) dialog.findViewById(R.id.btnEmailLogin);
        emailLoginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Same flow as the Google button, but offering only email sign-in.
                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.EmailBuilder().build());

                startActivityForResult(
                        AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setLogo(R.drawable.app_icon).setIsSmartLockEnabled(false).setTheme(R.style.MyMaterialTheme).build(), signInRequestCode);

                dialog.dismiss();

            }

        });

        // Declining to sign in ends the flow here; showPaymentModes is not retried.
        TextView continueAsGuestTextview = (TextView) dialog.findViewById(R.id.guestlogin);
        continueAsGuestTextview.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
               Toast.makeText(coupon_for_user.this, "Unable to Continue", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }

        });
    }

    /**
     * Registers this device and user with the backend through wsUserRegistrationUnhook and stores
     * the returned UserID. A null token keeps the existing AppConfig.googleId, which is how
     * onActivityResult calls it; registerDeviceToken passes the fresh instance id token.
     */
    private void registerUser(String token) {

        AsyncTask<String, Void, String> sendPostRequest = new AsyncTask<String, Void, String>() {
            private String response, userId;

            @Override
            protected String doInBackground(String... params) {
                try {

                    // Defaults used when no Firebase user is signed in; mobileNo stays "0" unless
                    // the account has a phone number.
                    String emailId = "";
                    String userName = "";
                    String mobileNo = "0";
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    FirebaseUser user = auth.getCurrentUser();
                    if (user != null) {
                        try {
                            // A null email or display name is concatenated into the body below as
                            // the literal text null.
                            emailId = user.getEmail();
                            userName = user.getDisplayName();
                            if (user.getPhoneNumber() != null) {
                                mobileNo = user.getPhoneNumber();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    String requestBody = "";
                    // Only a non-null token overwrites the stored id, so the GoogleID sent below
                    // is either the new token or the value set earlier.
                    if (token != null) {
                        AppConfig.googleId = token;
                    }
                    // Values are concatenated as they are, without the JSONObject.quote used for
                    // the coupon code. ProductCode is fixed at "6", and the IMEI and device id
                    // come from AppConfig.
                    requestBody = "{\"Email\":\"" + emailId + "\",\"UserName\":\"" + userName + "\",\"MobileOperator\":\"\",\"ProductCode\":\"6\",\"MobileNo\":\"" + mobileNo + "\",\"MobileCircle\":\"Maharashtra\",\"MobileHandset\":\"Samsung\"," +
                            "\"MobileIMEINo\":\"" + AppConfig.imei + "\",\"GoogleID\":\"" + AppConfig.googleId + "\",\"DeviceID\":\"" + AppConfig.deviceId + "\",\"DOBYear\":\"\"}";

                    this.response = ApiClient.callService(requestBody, "wsUserRegistrationUnhook", "json");
                    JSONObject jsonResp = new JSONObject(this.response);

                    // getString throws when UserID is missing, skipping both assignments below;
                    // the exception is then printed in the catch.
                    userId = jsonResp.getString("UserID");
                    // AppConfig.userId is set before the numeric check, so it takes even a
                    // non-numeric id, while MyPrefsFile only ever receives numeric ones.
                    AppConfig.userId = userId;

                    // Throws for a non-numeric id, so only a numeric id gets stored
                    Integer.parseInt(userId.toString());
                    SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("UserId", userId);
                    // commit blocks until the value is written, which is fine here because
                    // doInBackground runs off the UI thread.
                    editor.commit();

                } catch (Exception e) {
                    // Every failure is only printed. selectPlan and the payment cards then find no
                    // UserId and ask the user to refresh.
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String size) {

            }
        }.execute(null, null, null);

    }

    /**
     * Requires a signed-in Firebase user. If there is one, it opens a bottom sheet with two
     * payment routes, CCAvenue web checkout or Google Play Billing, and the card tapped there
     * decides the route. paymode is only stored in pendingMedium for the retry after sign-in.
     */
    void showPaymentModes(final String productCode, final String price,final String paymode) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            View sheetView = LayoutInflater.from(coupon_for_user.this).inflate(R.layout.paymentmode, null);
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                    coupon_for_user.this);
            bottomSheetDialog.setContentView(sheetView);
            // The animation style is assigned before show() so that the opening transition uses
            // it.
            bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            bottomSheetDialog.show();
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.black_trans));

            CardView cardView = (CardView) bottomSheetDialog.findViewById(R.id.cardCcAvenue);
            CardView cardView2 = (CardView) bottomSheetDialog.findViewById(R.id.cardGoogle);

            cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes the sheet first, so the checkout screen opens without the sheet
                    // behind it.
                    bottomSheetDialog.cancel();
                    // Integer.parseInt throws for a non-numeric price. Every caller in this class
                    // passes "99", "199" or "249", or a pending price that was saved from one of
                    // those calls.
                    Tracker.sendEvent(new Tracker.Event("InitiateSubscription")
                            .setName("CCavenue")
                            .setPrice(Integer.parseInt(price))
                            .setContentType(productCode));

                    Bundle params = new Bundle();
                    params.putString("price", price);
                    params.putString("medium", "CCAvenue");
                    params.putString("item_name", "InitiateSubscription");
                    // The same InitiateSubscription event is also logged to Firebase Analytics,
                    // tagged with price and medium.
                    FirebaseAnalytics.getInstance(coupon_for_user.this).logEvent("InitiateSubscription", params);
                    // productCode is passed on to WebViewActivity as the sku extra.
                    startCcavenuPayment(price, productCode);
                }
            });
            cardView2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    Tracker.sendEvent(new Tracker.Event("InitiateSubscription")
                            .setName("Google")
                            .setPrice(Integer.parseInt(price))
                            .setContentType(productCode));

                    Bundle params = new Bundle();
                    params.putString("price", price);
                    params.putString("medium", "Google");
                    params.putString("item_name", "InitiateSubscription");
                    FirebaseAnalytics.getInstance(coupon_for_user.this).logEvent("InitiateSubscription", params);

                    // A new billing connection is started on every tap. Once setup finishes, the
                    // subscription SKU is chosen from the price string, not from productCode: 29,
                    // 49, 99, 199 and 249 each map to one SKU, and any other price launches
                    // nothing.
                    AppConfig.billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {

                            // Example: selectPlan("quarter") passes "99", so the branch below
                            // queries movietube_quarterly99.
                            if (price.equals("29")) {
                                List<String> skuList = new ArrayList<>();
                                skuList.add("tubenightweekly");
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(skuList).setType("subs");
                                AppConfig.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        // One billing flow is launched per returned SkuDetails.
                                        // With a single SKU queried that is at most once, and an
                                        // empty list launches nothing.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                                            flowBuilder.setSkuDetails(skuDetails);
                                            BillingFlowParams flowParams = flowBuilder.build();
                                            AppConfig.billingClient.launchBillingFlow(coupon_for_user.this, flowParams);
                                        }
                                    }
                                });
                            } else if (price.equals("49")) {
                                List<String> skuList = new ArrayList<>();
                                skuList.add("tubenight_monthly49");
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(skuList).setType("subs");
                                AppConfig.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                                            flowBuilder.setSkuDetails(skuDetails);
                                            BillingFlowParams flowParams = flowBuilder.build();
                                            AppConfig.billingClient.launchBillingFlow(coupon_for_user.this, flowParams);
                                        }
                                    }
                                });
                            } else if (price.equals("99")) {
                                List<String> skuList = new ArrayList<>();
                                skuList.add("movietube_quarterly99");
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(skuList).setType("subs");
                                AppConfig.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                                            flowBuilder.setSkuDetails(skuDetails);
                                            BillingFlowParams flowParams = flowBuilder.build();
                                            AppConfig.billingClient.launchBillingFlow(coupon_for_user.this, flowParams);
                                        }
                                    }
                                });
                            } else if (price.equals("199")) {
                                List<String> skuList = new ArrayList<>();
                                skuList.add("movietube_six_month_199");
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(skuList).setType("subs");
                                AppConfig.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                                            flowBuilder.setSkuDetails(skuDetails);
                                            BillingFlowParams flowParams = flowBuilder.build();
                                            AppConfig.billingClient.launchBillingFlow(coupon_for_user.this, flowParams);
                                        }
                                    }
                                });
                            } else if (price.equals("249")) {
                                List<String> skuList = new ArrayList<>();
                                skuList.add("movietube_yearly_249");
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(skuList).setType("subs");
                                AppConfig.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                                            flowBuilder.setSkuDetails(skuDetails);
                                            BillingFlowParams flowParams = flowBuilder.build();
                                            AppConfig.billingClient.launchBillingFlow(coupon_for_user.this, flowParams);
                                        }
                                    }
                                });
                            }
                        }

                        // Nothing happens on disconnect; the next card tap calls startConnection
                        // again.
                        @Override
                        public void onBillingServiceDisconnected() {

                        }
                    });
                }
            });
        } else {
            Toast.makeText(coupon_for_user.this, "Login first to continue..",
                    Toast.LENGTH_LONG).show();
            // Saves the request so that onActivityResult can call showPaymentModes again with the
            // same arguments once sign-in succeeds.
            pendingProductCode = productCode;
            pendingPrice = price;
            pendingMedium = paymode;
            showLoginDialog();
        }

    }


    /**
     * Returns true when the subscription is Active and the asked plan is the current plan or a
     * lower tier, ranking quarterly below sixmonth below yearly. All comparisons ignore case.
     * Example: with current plan "Yearly", asking for "SixMonth" gives true and selectPlan blocks
     * it; with current plan "quarterly", asking for "Yearly" gives false and the purchase goes
     * ahead.
     */
    boolean isPlanActive(String currrentPlan){
        boolean activePlan = false;
        // When the status is null or anything other than Active, every plan counts as inactive and
        // may be bought.
        if(AppConfig.subscriptionStatus!=null && AppConfig.subscriptionStatus.equals("Active")){
            if(currrentPlan.toLowerCase().equals(AppConfig.subscriptionPlan.toLowerCase())) {
                activePlan = true;
            }else if(AppConfig.subscriptionPlan.toLowerCase().equals("sixmonth") && currrentPlan.toLowerCase().equals("quarterly")){
                activePlan=true;
            }else if(AppConfig.subscriptionPlan.toLowerCase().equals("yearly")  && (currrentPlan.toLowerCase().equals("quarterly") || currrentPlan.toLowerCase().equals("sixmonth"))){
                activePlan=true;
            }
        }
        return activePlan;
    }

    /**
     * Fetches the Firebase instance id token asynchronously and registers the user with it. The
     * listener is tied to this activity, so the Task API removes it when the activity stops.
     */
    public void registerDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(coupon_for_user.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                try {
                    // Stores the token in AppConfig before registerUser runs, and registerUser
                    // also sets it again.
                    AppConfig.googleId = instanceIdResult.getToken();
                    registerUser(instanceIdResult.getToken());
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Maps "quarter", "sixmonth" or "year" to the radio state and to the matching product. The
     * final else means any other id is treated as yearly: the radios are all left unchecked, but
     * the yearly purchase is still offered.
     */
    void selectPlan(String checkedId) {
        boolean quarterChecked = false;
        boolean sixMonthChecked = false;
        boolean yearChecked = false;
        if (checkedId.equals("quarter")) {
            quarterChecked = true;
        } else if (checkedId.equals("sixmonth")) {
            sixMonthChecked = true;
        } else if (checkedId.equals("year")) {
            yearChecked = true;
        }
        // Unchecking everything first leaves only the chosen radio checked.
        quarterRadio.setChecked(false);
        sixMonthRadio.setChecked(false);
        yearRadio.setChecked(false);
        if (quarterChecked) {
            quarterRadio.setChecked(true);
            yearRadio.setChecked(false);
            sixMonthRadio.setChecked(false);
        } else if (sixMonthChecked) {
            quarterRadio.setChecked(false);
            yearRadio.setChecked(false);
            sixMonthRadio.setChecked(true);
        } else if (yearChecked) {
            quarterRadio.setChecked(false);
            yearRadio.setChecked(true);
            sixMonthRadio.setChecked(false);
        }

        // A null UserId means registerUser never stored one. An id of "0" or "" still passes this
        // check, unlike the test in onCreate.
        SharedPreferences preferences = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String userId = preferences.getString("UserId", null);
        if (userId != null) {
            if (quarterChecked) {
                // The plan names differ in case here ("quarterly", "SixMonth", "Yearly"), which
                // isPlanActive allows because it lowercases both sides.
                if (!isPlanActive("quarterly")) {
                    showPaymentModes("movietube_quarterly99", "99","Google");
                } else {
                    Toast.makeText(this, "Dear user, you can only upgrade to higher pricing pack.", Toast.LENGTH_SHORT).show();
                }
            } else if (sixMonthChecked) {
                if (!isPlanActive("SixMonth")) {
                    showPaymentModes("movietube_six_month_199", "199","Google");

                } else {
                    Toast.makeText(this, "Dear user, you can only upgrade to higher pricing pack.", Toast.LENGTH_SHORT).show();

                }
            } else {
                // The message differs because yearly is the highest tier, so no higher pack exists
                // to upgrade to.
                if (!isPlanActive("Yearly")) {
                    showPaymentModes("movietube_yearly_249", "249","Google");
                } else {
                    Toast.makeText(this, "Dear user, you are already subscribed to yearly pack, you cannot opt for lower price point.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "Unable to process, Refresh app", Toast.LENGTH_SHORT).show();
        }
    }    

    /**
     * Opens the CCAvenue checkout in WebViewActivity. The order id comes from the current time
     * formatted as ddMMyyyyHHmmss, which gives 14 digits; two payments started within the same
     * second get the same id.
     */
    public void startCcavenuPayment(String price, String productCode) {
        // Throws NumberFormatException for a non-numeric price; the int is converted back to text
        // for the amount extra, so "99" becomes 99 and then "99".
        int finalAmt = Integer.parseInt(price);
        Calendar cal = Calendar.getInstance();
        String orderId;
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
        String CurrentDateandTime = dateFormat.format(cal.getTime());
        orderId = CurrentDateandTime;

        String emailId = "";
        String userName = "";
        String mobileNo = "";
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // Profile fields fall back to empty strings when no user is signed in or a getter
            // throws.
            try {
                emailId = user.getEmail();
                userName = user.getDisplayName();
                if (user.getPhoneNumber() != null) {
                    mobileNo = user.getPhoneNumber();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Each value passes through QueryUtils.nullToEmpty and is trimmed; the check below starts
        // the web view only when none of the four is empty, and otherwise does nothing.
        final String access_code = QueryUtils.nullToEmpty("YOUR_CCAVENUE_ACCESS_CODE").toString().trim(),
                merchant_id = QueryUtils.nullToEmpty("YOUR_CCAVENUE_MERCHANT_ID").toString().trim(),
                currency = QueryUtils.nullToEmpty("INR").toString().trim(),
                amount = QueryUtils.nullToEmpty(finalAmt).toString().trim();

        if (!access_code.equals("") && !merchant_id.equals("") && !currency.equals("") && !amount.equals("")) {
            Intent intent = new Intent(coupon_for_user.this, WebViewActivity.class);
            intent.putExtra("access_code", QueryUtils.nullToEmpty("YOUR_CCAVENUE_ACCESS_CODE").toString().trim());
            intent.putExtra("merchant_id", QueryUtils.nullToEmpty("YOUR_CCAVENUE_MERCHANT_ID").toString().trim());
            intent.putExtra("order_id", QueryUtils.nullToEmpty(orderId).toString().trim());
            intent.putExtra("currency", QueryUtils.nullToEmpty("INR").toString().trim());
            intent.putExtra("amount", QueryUtils.nullToEmpty(finalAmt).toString().trim());
            // Redirect and cancel both go to the same response handler under
            // AppConfig.serverBaseUrl, which then has to tell success from cancellation.
            intent.putExtra("redirect_url", QueryUtils.nullToEmpty(AppConfig.serverBaseUrl + "/CCavenu/ccavResponseHandler.aspx").toString().trim());
            intent.putExtra("cancel_url", QueryUtils.nullToEmpty(AppConfig.serverBaseUrl + "/CCavenu/ccavResponseHandler.aspx").toString().trim());
            intent.putExtra("rsa_key_url", QueryUtils.nullToEmpty(AppConfig.serverBaseUrl + "/CCavenu/GetRSA.aspx").toString().trim());
            intent.putExtra("billing_name", QueryUtils.nullToEmpty(userName).toString().trim());
            intent.putExtra("billing_address", QueryUtils.nullToEmpty( "").toString().trim());
            intent.putExtra("billing_zip", QueryUtils.nullToEmpty( "").toString().trim());
            intent.putExtra("billing_country", QueryUtils.nullToEmpty("").toString().trim());
            intent.putExtra("billing_tel", QueryUtils.nullToEmpty(mobileNo).toString().trim());
            intent.putExtra("billing_email", QueryUtils.nullToEmpty(emailId).toString().trim());
            intent.putExtra("billing_city", QueryUtils.nullToEmpty("").toString().trim());
            intent.putExtra("billing_state", QueryUtils.nullToEmpty( "").toString().trim());

            intent.putExtra("sku", productCode);
            // Writing amount again replaces the value set above with the price string as it was
            // passed in, because Intent extras keep one value per key.
            intent.putExtra("amount", price);
            intent.putExtra("orderId", orderId);

            startActivity(intent);
        }
    }

    /**
     * Parked purchase arguments, filled by showPaymentModes when no user is signed in and read
     * back in onActivityResult; they stay empty until then.
     */
    String pendingProductCode = "",pendingPrice="";
    /**
     * Request code shared by both sign-in buttons; onActivityResult only reacts to this value.
     */
    int signInRequestCode = 4567;
    String pendingMedium = "";

    /**
     * Here the parameter resultCode is the int activity result and shadows the String field of the
     * same name, so the coupon state is not touched in this method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            if (resultCode == RESULT_OK) {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                if (user != null) {
                    // registerUser runs asynchronously, so the payment sheet may open before the
                    // new UserId is saved; showPaymentModes only needs the Firebase user.
                    registerUser(null);
                    showPaymentModes(pendingProductCode,pendingPrice,pendingMedium);


                } else {
                    Toast.makeText(coupon_for_user.this,"Unable to Login", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(coupon_for_user.this,"Unable to Login", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_screen);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The custom view is first set from the layout id and then replaced by the inflated
        // actionBarLayout below. The back listener is attached to that inflated instance, which is
        // the one actually shown.
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        ImageView back = (ImageView) actionBarLayout.findViewById(R.id.back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(actionBarLayout);
        // search and search2 are looked up in the toolbar, not in the custom action bar view.
        ImageView search = (ImageView) toolbar.findViewById(R.id.search);
        ImageView search2 = (ImageView) toolbar.findViewById(R.id.search2);
        yearLayout = (LinearLayout)findViewById(R.id.layyear);
        quarterLayout = (LinearLayout)findViewById(R.id.layquarter);
        sixMonthLayout = (LinearLayout)findViewById(R.id.laysixmonth);
        choosePlanText = (TextView)findViewById(R.id.txtChoosePlan);
        ccAvenueCard = (CardView) findViewById(R.id.cardCcAvenue);
        googleCard = (CardView) findViewById(R.id.cardGoogle);
        quarterRadio = (RadioButton) findViewById(R.id.qname);
        sixMonthRadio = (RadioButton) findViewById(R.id.sixname);
        yearRadio = (RadioButton) findViewById(R.id.yearname);
        yearPriceOff = (TextView) findViewById(R.id.yearpriceoff);
        quarterPriceOff = (TextView) findViewById(R.id.qpriceoff);
        sixMonthPriceOff = (TextView) findViewById(R.id.sixpriceoff);
        // Struck-through grey list prices built as HTML through Html.fromHtml.
        quarterPriceOff.setText(Html.fromHtml("<strike><font color='#757575'>INR 199/-</font></strike>"));
        sixMonthPriceOff.setText(Html.fromHtml("<strike><font color='#757575'>INR 299/-</font></strike>"));
        yearPriceOff.setText(Html.fromHtml("<strike><font color='#757575'>INR 499/-</font></strike>"));
        alreadySubscribeText = findViewById(R.id.alreadySubscribe);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        ImageView planDetails = (ImageView) findViewById(R.id.imgPlanDetails);
        quarterImage = (ImageView) findViewById(R.id.imgQuarter);
        sixMonthImage = (ImageView) findViewById(R.id.imgSixMonth);
        yearImage = (ImageView) findViewById(R.id.imgYear);

        // A signature based on the current time gives every load a new cache key, so Glide does
        // not reuse a cached copy and fetches the image again each time onCreate runs.
        Glide.with(this)
                .load("https://media.example/images/New%20TN%20pricing%2099.jpg")
                .placeholder(R.drawable.loaderstatic)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(quarterImage);

        Glide.with(this)
                .load("https://media.example/images/New%20TN%20pricing%20199.jpg")
                .placeholder(R.drawable.loaderstatic)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(sixMonthImage);

        Glide.with(this)
                .load("https://media.example/images/New%20TN%20pricing%20249.jpg")
                .placeholder(R.drawable.loaderstatic)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(yearImage);

        Glide.with(this)
                .load("https://media.example/images/New%20TN%20pricing.jpg")
                .placeholder(R.drawable.loaderstatic)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(planDetails);

        scriptView = (TextView) findViewById(R.id.scrpt);
        couponCodeEdit = (EditText) findViewById(R.id.edt_CouponCode);
        EditText otpEdit = (EditText) findViewById(R.id.edt_OtpText);
        verifyButton = (Button) findViewById(R.id.btn_verify);
        SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // search2 is hidden on both branches; only scriptView depends on AppConfig.scriptEnabled.
        if (AppConfig.scriptEnabled == 1) {
            scriptView.setVisibility(View.GONE);
            search2.setVisibility(View.GONE);
        } else {
            search2.setVisibility(View.GONE);
            scriptView.setVisibility(View.VISIBLE);
        }
        search.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);

        // The search icon closes the screen, just as back does.
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

        // Kept as a final local so the click listener can use it, and also stored in
        // subStatusTopLabel for the coupon tasks.
        final TextView statusLabel = (TextView) findViewById(R.id.lblSubStatusTop);

        subStatusTopLabel = statusLabel;

        
        verifyButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                
                // The code is read on every tap, so the background tasks send the text present at
                // the last tap.
                couponCode = couponCodeEdit.getText().toString();
                operator = "idea";
                statusLabel.setText("");
                // After a successful validation each tap goes straight to activation.
                if (codeValidated) {
                        activateCoupon();
                } else {
                    // An active subscription with a ccavenueExpiry longer than one character
                    // blocks coupons. Otherwise an empty field gets the Required error, and a
                    // non-empty one is validated.
                    if (AppConfig.subscriptionStatus.equals("Active")) {

                        if (AppConfig.ccavenueExpiry.length() > 1) {
                            statusLabel.setVisibility(View.VISIBLE);
                            statusLabel.setText("Your " + AppConfig.packageName + " subscription is already active.");
                            Toast.makeText(coupon_for_user.this, "Your " + AppConfig.packageName + " subscription is already active.", Toast.LENGTH_LONG).show();
                        } else {
                            if (couponCodeEdit.length() < 1) {

                                couponCodeEdit.setError("Required");
                            } else {

                                validateCoupon();
                            }
                        }

                    } else {
                        if (couponCodeEdit.length() < 1) {
                            couponCodeEdit.setError("Required");
                        } else {
                            validateCoupon();
                        }
                    }
                }
            }
        });

        TextView subStatusLabel = (TextView) findViewById(R.id.lblSubStatus);
        LinearLayout subsStatusLayout = (LinearLayout) findViewById(R.id.linSubsStatus);
        subsStatusLayout.setVisibility(View.GONE);
        // Label for subscription start text
        TextView subValidityLabel = (TextView) findViewById(R.id.lblSubsStart);
        // Label for subscription expiry text
        TextView subExpiryLabel = (TextView) findViewById(R.id.lblSubEnd);
        // Label for subscription price text
        TextView subPriceLabel = (TextView) findViewById(R.id.lblSubPrice);
        // Label for subscription package text
        TextView subPackLabel = (TextView) findViewById(R.id.lblSubPack);

        Bundle extras = getIntent().getExtras();

        String userId = preferences.getString("UserId", null);

        // null, "0" or an empty id all count as unregistered and start token-based registration;
        // any other stored id is copied into AppConfig.userId.
        if(userId==null || userId.equals("0") || userId.equals("")) {
            registerDeviceToken();
        }else{

            AppConfig.userId=userId;
        }

        // With an Active subscription the status panel is shown and the heading asks for an
        // upgrade instead.
        if (AppConfig.subscriptionStatus != null && AppConfig.subscriptionStatus.equals("Active")) {
            subsStatusLayout.setVisibility(View.VISIBLE);
            choosePlanText.setText("CHOOSE YOUR PLAN TO UPGRADE PACKAGE");




            // For a Google purchase the end date and amount labels are hidden, so only the start
            // date and the package are visible.
            if (AppConfig.isGooglePurchase == true) {
                subValidityLabel.setText("Subscription Start: " + AppConfig.googleStartDate);
                subExpiryLabel.setText("Subscription Ends: " + AppConfig.packageName);
                subExpiryLabel.setVisibility(View.GONE);
                subPriceLabel.setText("Amount: " + AppConfig.packageName);
                subPriceLabel.setVisibility(View.GONE);
                subPackLabel.setText("Package : Google " + AppConfig.packageName);
            } else if (AppConfig.ccavenueExpiry.length() > 1) {
                subValidityLabel.setText("Subscription Start: " + AppConfig.ccavenueStartDate);
                subExpiryLabel.setText("Subscription Ends: " + AppConfig.ccavenueEndDate);
                subPriceLabel.setText("Amount Paid: Rs." + AppConfig.ccavenueAmount);
                subPackLabel.setText("Package: CCavenue " + AppConfig.subscriptionPlan);
            } else {
                LinearLayout googleSubLayout = (LinearLayout) findViewById(R.id.googlesublay);
            }
        }

        // Each radio and its surrounding row call selectPlan with the same id, so tapping anywhere
        // on a row behaves like tapping its radio.
        quarterRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan("quarter");
            }
        });

        sixMonthRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan("sixmonth");
            }
        });

        yearRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan("year");
            }
        });

        quarterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             selectPlan("quarter");
            }
        });

        sixMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan("sixmonth");
            }
        });

        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan("year");
            }
        });

        // Quarter checked sends the 99 product; any other state, including nothing checked, sends
        // the 199 product. The paymode argument here only matters if sign-in is needed first.
        googleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                String userId = preferences.getString("UserId", null);
                if (userId != null) {
                    if(quarterRadio.isChecked()){
                        showPaymentModes("movietube_quarterly99", "99", "Google");
                    }else {
                        showPaymentModes("tubenight_yearly199", "199", "Google");
                    }
                } else {
                    Toast.makeText(coupon_for_user.this, "Unable to process, Refresh app", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same choice as the Google card; the route actually taken still depends on which card is
        // tapped in the bottom sheet.
        ccAvenueCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                String userId = preferences.getString("UserId", null);
                if (userId != null) {
                    if(quarterRadio.isChecked()) {
                        showPaymentModes("movietube_quarterly99", "99", "ccavenue");
                    }else{
                        showPaymentModes("tubenight_yearly199", "199", "ccavenue");
                    }
                } else {
                    Toast.makeText(coupon_for_user.this, "Unable to process, Refresh app", Toast.LENGTH_SHORT).show();
                }
            }
        });



        // Shows termsText in a dialog. Text containing a closing tag such as </b> is rendered as
        // HTML, and anything else is shown as plain text.
        alreadySubscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(coupon_for_user.this);
                View alertView = inflater.inflate(R.layout.tcsubs, null);
                TextView messageView = (TextView) alertView.findViewById(R.id.textmsg);

                if(termsText.contains("</")) {
                    messageView.setText(Html.fromHtml(termsText));

                }else {
                    messageView.setText(termsText);
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(coupon_for_user.this);
                builder.setTitle("Terms & Conditions");

                builder.setView(alertView);
                builder.setPositiveButton("OK", null);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // The page-open event is logged to Firebase Analytics and Kochava on every onCreate, so a
        // rotation that recreates the activity logs it again.
        Bundle params = new Bundle();
        params.putString("item_name", "SubscriptionPageOpen");
        FirebaseAnalytics.getInstance(this).logEvent("SubscriptionPageOpen", params);
        Tracker.sendEvent("SubscriptionPageOpen", "SubscriptionPageOpen");

        // termsText is read once, at the end of onCreate, so the terms dialog shows whatever value
        // remote config held at that moment.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        if(remoteConfig!=null){
            if(remoteConfig.getString("subs_tnc")!=null){
                termsText = remoteConfig.getString("subs_tnc");
            }
        }
    }

    /**
     * Adds nothing beyond the superclass; no state is refreshed when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
