/*
 * Runs a payment in a WebView and reports its result to the backend. onCreate reads the order
 * details from the intent and starts CcavenueRequestTask. That task fetches an RSA key in the
 * background, encrypts the billing fields, and posts the order form to the payment gateway. When
 * the gateway's response handler page finishes loading, its HTML is passed to HtmlInterface, which
 * picks the outcome by keyword. Failure and cancellation paths log to Firebase, show the alarm and
 * close. Success logs the purchase and calls recordSubscription, which reports to the backend and
 * reopens SplashActivity.
 */
package com.jalsanex.movietube;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsanex.movietube.alarm.AlarmReciver;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;
    Intent intent;
    /**
     * amount, productSku and orderId come from the "amount", "sku" and "orderId" extras. They are
     * used for analytics and the backend record. The gateway form reads "order_id" separately.
     */
    String amount;
    String productSku;
    String orderId;
    /**
     * Set only when the RSA key request succeeds.
     */
    String encData;
    AlarmReciver alarmReceiver = new AlarmReciver();

    /**
     * Sends the completed purchase to the backend on the thread-pool executor. The user ID is read
     * from the "UserId" preference, and the referrer value is sent as GATEWAYNAME. onPostExecute
     * treats any reply containing "true" as success. A failed call leaves result empty, so the
     * failure toast is shown.
     */
    void recordSubscription() {
            new AsyncTask<String, Void, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        String userId = prefs.getString("UserId", "");
                        String ItsMine = prefs.getString("IsReferrer", "");
                        String jsonRequest = "{\"appDevId\":\"" + AppConfig.appDevId + "\",\"userId\":\"" + userId + "\",\"STATUS\":\"Success\",\"SUBS_ID\":\"" + "OneTimeSubscription" + "\",\"BANKNAME\":\"" + "CCAvenue" + "\",\"ORDERID\":\"" + WebViewActivity.this.orderId + "\",\"TXNAMOUNT\":\"" + WebViewActivity.this.amount + "\",\"TXNDATE\":\"" + "" + "\",\"TXNID\":\"" + "" + "\",\"RESPCODE\":\"" + "" + "\",\"PAYMENTMODE\":\"" + "" + "\",\"BANKTXNID\":\"" + "" + "\",\"CURRENCY\":\"" + "" + "\",\"GATEWAYNAME\":\"" + ItsMine + "\",\"RESPMSG\":\"Success\",\"ProductSKU\":\"" + WebViewActivity.this.productSku + "\"}";
                        result = ApiClient.callService(jsonRequest, "wsAddPaytmSubscriptionTransaction", "json");
                    } catch (Exception ex) {

                    }
                    return result;
                }

                protected void onPostExecute(final String s) {
                    if (result.contains("true")) {
                        Toast.makeText(WebViewActivity.this, "Transaction Successful !! \nNote: If movies is not unlocked, kindly close app from task manager and reopen.", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(WebViewActivity.this, SplashActivity.class);
                        // With SINGLE_TOP, an existing SplashActivity on top is reused rather than
                        // stacked. Its onResume re-runs the start-up checks.
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    } else {
                        Toast.makeText(WebViewActivity.this, "Unable to Process Subscription", Toast.LENGTH_LONG).show();
                    }
                    // The activity closes whether or not the backend accepted the record.
                    finish();
                }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Shows the reminder alarm before closing, so every failure path that calls this also
        // triggers it.
        alarmReceiver.showAlarm(this, getString(R.string.alarmTitle), getString(R.string.alarmBody));
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        intent = getIntent();

        amount =intent.getStringExtra("amount");
        productSku = intent.getStringExtra("sku");
        orderId = intent.getStringExtra("orderId");
        // The task must run after the extras are read, because both its phases read from this
        // intent.
        new CcavenueRequestTask().execute();
    }

            /**
             * doInBackground posts the access code and order ID to the "rsa_key_url" extra to get
             * the gateway's public key. It then encrypts the billing details with that key.
             * onPostExecute builds the form and loads it into the WebView.
             */
            private class CcavenueRequestTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... params) {

                    HttpHelper httpHelper = new HttpHelper();
                    List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                    requestParams.add(new BasicNameValuePair("access_code", intent.getStringExtra("access_code")));
                    requestParams.add(new BasicNameValuePair("order_id", intent.getStringExtra("order_id")));
                    String getRSAKeyResponse = httpHelper.post(intent.getStringExtra("rsa_key_url"), 2, requestParams);

                    // An empty response, or one containing "ERROR", skips encryption and leaves
                    // encData unset.
                    if (!QueryUtils.nullToEmpty(getRSAKeyResponse).equals("") && QueryUtils.nullToEmpty(getRSAKeyResponse).toString().indexOf("ERROR") == -1) {
                        StringBuffer vEncVal = new StringBuffer("");
                        vEncVal.append(QueryUtils.appendParam("amount", intent.getStringExtra("amount")));
                        vEncVal.append(QueryUtils.appendParam("currency", intent.getStringExtra("currency")));
                        vEncVal.append(QueryUtils.appendParam("billing_name", intent.getStringExtra("billing_name")));
                        vEncVal.append(QueryUtils.appendParam("billing_address", intent.getStringExtra("billing_address")));
                        vEncVal.append(QueryUtils.appendParam("billing_zip", intent.getStringExtra("billing_zip")));
                        vEncVal.append(QueryUtils.appendParam("billing_country", intent.getStringExtra("billing_country")));
                        vEncVal.append(QueryUtils.appendParam("billing_tel", intent.getStringExtra("billing_tel")));
                        vEncVal.append(QueryUtils.appendParam("billing_email", intent.getStringExtra("billing_email")));
                        vEncVal.append(QueryUtils.appendParam("billing_city", intent.getStringExtra("billing_city")));
                        vEncVal.append(QueryUtils.appendParam("billing_state", intent.getStringExtra("billing_state")));
                        vEncVal.append(QueryUtils.appendParam("sub_account_id", "movietube"));
                        // One trailing character is trimmed from the joined parameter list before
                        // encrypting.
                        encData = RsaUtil.encrypt(vEncVal.substring(0, vEncVal.length() - 1), getRSAKeyResponse);
                    }

                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(WebViewActivity.this);
                    progressDialog.setMessage("Please wait...");
                    // A non-cancelable dialog blocks input until the key and encryption step
                    // finishes.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    final WebView webView = (WebView) findViewById(R.id.webview);

                    webView.getSettings().setJavaScriptEnabled(true);
                    // Exposes HtmlInterface to page scripts as window.HTMLOUT. The injected script
                    // in onPageFinished depends on this name.
                    webView.addJavascriptInterface(new HtmlInterface(), "HTMLOUT");

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(webView,url);
                            // Only the response handler on AppConfig.webBaseUrl triggers result
                            // extraction. Other gateway pages load normally.
                            if (url.indexOf(AppConfig.webBaseUrl+"/CCavenu/ccavResponseHandler.aspx")!=-1)
                            {

                                // Sends the page's full HTML into processHTML, wrapped in a head
                                // tag.
                                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                                // The result page is hidden once its content has been captured.
                                webView.setVisibility(WebView.INVISIBLE);
                            }
                        }
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Toast.makeText(getApplicationContext(), " " + description, Toast.LENGTH_LONG).show();
                        }
                    });


                    StringBuffer params = new StringBuffer();
                    params.append(QueryUtils.appendParam("access_code", intent.getStringExtra("access_code")));
                    params.append(QueryUtils.appendParam("merchant_id", intent.getStringExtra("merchant_id")));
                    params.append(QueryUtils.appendParam("order_id", intent.getStringExtra("order_id")));
                    params.append(QueryUtils.appendParam("redirect_url", intent.getStringExtra("redirect_url")));
                    params.append(QueryUtils.appendParam("cancel_url", intent.getStringExtra("cancel_url")));
                    // encData is URL-encoded here because the form body is sent as URL-style
                    // parameters.
                    params.append(QueryUtils.appendParam("enc_val", URLEncoder.encode(encData)));
                    String vPostParams = params.substring(0, params.length() - 1);

                    try {
                        webView.postUrl("https://secure.ccavenue.com/transaction/initTrans", EncodingUtils.getBytes(vPostParams, "UTF-8"));
                    } catch (Exception e) {
                        showToast("Exception occurred while opening page.");
                    }
                }
            }
    /**
     * Classifies the gateway's result page by searching its HTML for keywords.
     */
    class HtmlInterface {
        @JavascriptInterface
        public void processHTML(String html) {

            // The order of checks matters. A page containing both "Failure" and "Success" counts
            // as a failure. Anything matching none of the three keywords is reported as an unknown
            // status.
            if (html.indexOf("Failure") != -1) {
                Bundle params = new Bundle();
                params.putString("price",amount);
                params.putString("medium", "CCAvenue");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME,"SubFailure");
                FirebaseAnalytics.getInstance(WebViewActivity.this).logEvent("SubFailure", params);
                alarmReceiver.showAlarm(WebViewActivity.this, getString(R.string.alarmTitle), getString(R.string.alarmBody));
                Toast.makeText(getApplicationContext(), "Transaction Declined! Please try again.", Toast.LENGTH_LONG).show();
                // Each non-success branch ends by going back, which shows the alarm again and
                // finishes the activity.
                onBackPressed();
            } else if (html.indexOf("Success") != -1) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
                params.putString("price", amount);
                params.putString("medium", "CCAvenue");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME,"SubSuccessful");
                FirebaseAnalytics.getInstance(WebViewActivity.this).logEvent("SubSuccessful_"+amount, params);
                FirebaseAnalytics.getInstance(WebViewActivity.this).setUserProperty("mt_subscribed","subscribed_ccavenue");
                // Only the success branch reports to the backend. The activity closes later, in
                // recordSubscription's onPostExecute.
                recordSubscription();
            } else if (html.indexOf("Aborted") != -1) {
                Bundle params = new Bundle();
                params.putString("price", amount);
                params.putString("medium", "CCAvenue");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME,"SubFailure");
                FirebaseAnalytics.getInstance(WebViewActivity.this).logEvent("SubFailure", params);
                alarmReceiver.showAlarm(WebViewActivity.this, getString(R.string.alarmTitle), getString(R.string.alarmBody));
                Toast.makeText(getApplicationContext(), "Transaction Cancelled!  Please try again.", Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                Bundle params = new Bundle();
                params.putString("price",amount);
                params.putString("medium", "CCAvenue");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME,"SubFailure");
                FirebaseAnalytics.getInstance(WebViewActivity.this).logEvent("SubFailure", params);
                alarmReceiver.showAlarm(WebViewActivity.this, getString(R.string.alarmTitle), getString(R.string.alarmBody));
                Toast.makeText(getApplicationContext(), "UnKnown Payment Status!  Please try again.", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
    }
}
