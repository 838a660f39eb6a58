/*
 * Opens an operator billing page in a WebView for the item the user picked, reads the JSON result
 * the page shows, and then opens catMore with extras that match the purchase flow. onCreate copies
 * the purchase details out of Globals into fields, builds a transaction id and the page URL, and
 * installs a JavaScript bridge that stores the page text in the static scrapedJson. Three seconds
 * after each page finishes loading, that text is parsed into responseJson and successJson. When a
 * "Success" object is present, msisdn and opid are saved to the MyPrefsFile preferences before
 * routing. The toolbar back arrow and the system back key repeat the same save-and-route step, or
 * simply close the screen while no "Success" object has been seen.
 */
package com.jalsanex.movietube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class op_webview_mini extends AppCompatActivity {
    WebView webView;
/**
 * Copied from Globals.price in onCreate and sent as the "Price" extra only when the page returns
 * JSON without a "Success" object.
 */
public String price;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String msisdn;
    private String operatorId;
    private String validTill;

    private String downloadPageUrl;
    private String contentName;
    private String packId;
    private String packPath;
    /**
     * Copied from Globals.subscriptionFor. Its value ("Subscription", "Pack", "Category",
     * "Content" or anything else) selects which extras catMore receives. A null value makes each
     * equals call on it throw.
     */
    private String flowType;
    private String downloadContent;
    private String contentId;
    private String contentType;

    /**
     * The whole JSON object parsed from the page. It stays null until some page's scraped text
     * parses, and while it is null the delayed check opens nothing.
     */
    JSONObject responseJson;
    /**
     * The "Success" member of responseJson. It is non-null only once a loaded page returned one,
     * and it decides whether going back closes this screen or opens catMore.
     */
    JSONObject successJson;
private FirebaseAnalytics analytics;
    public String pageUrl;
    /**
     * Built once in onCreate, then sent both as the tid query parameter and as the "TransactionID"
     * extra, so both carry the same id.
     */
    private String transactionId;

    /**
     * Static, so the value copied from Globals in onCreate is shared by every instance of this
     * screen until the next onCreate overwrites it.
     */
    public static String displayType = "no";
    /**
     * Written by the bridge on the WebView's JavaScript thread and read by the delayed runnable on
     * the main thread. After trimming it holds only the text from the first "{" that follows a ">"
     * through the first "}" that precedes a "<".
     */
    public static String scrapedJson;
    /**
     * Keeps the default of 10 only until onCreate replaces it with Globals.backPosition.
     */
    public static int backPosition = 10;

    /**
     * Without a "Success" object the screen just finishes. Otherwise msisdn, opid and ValidTill
     * are read again from responseJson, and catMore opens with extras chosen by flowType, while
     * this screen stays on the back stack. Any exception, including one from a null flowType, is
     * swallowed, so the key then does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (successJson == null) {
                finish();
            } else {
                try {
                    successJson = responseJson.getJSONObject("Success");
                    msisdn = successJson.getString("msisdn");
                    operatorId = successJson.getString("opid");
                    validTill = successJson.getString("ValidTill");
                    Globals.validTill = validTill;
                    prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("msisdn", msisdn);
                    prefsEditor.putString("opid", operatorId);
                    // commit writes synchronously. If any of the three keys is missing, getString
                    // throws before this point and nothing is saved, but the navigation below
                    // still runs.
                    prefsEditor.commit();
                } catch (Exception e) {
                }

                if (flowType.equals("Subscription")) {
                    Intent i = new Intent(this, catMore.class);
                    i.putExtra("packID", packId);
                    i.putExtra("subscriptionFOR", "Subscription");
                    i.putExtra("contentName", contentName);
                    i.putExtra("packPATH", "");
                    i.putExtra("contentName", contentName);
                    i.putExtra("TransactionID", transactionId);
                    i.putExtra("DisplayType", displayType);
                    i.putExtra("BCKPosition", backPosition);
                    startActivity(i);
                } else if (flowType.equals("Pack")) {
                    Intent i = new Intent(this, catMore.class);
                    i.putExtra("packID", packId);
                    i.putExtra("subscriptionFOR", "Pack");
                    i.putExtra("contentName", contentName);
                    i.putExtra("packPATH", packPath);
                    i.putExtra("TransactionID", transactionId);
                    i.putExtra("DisplayType", displayType);
                    i.putExtra("BCKPosition", Globals.backPosition);
                    startActivity(i);
                } else if (flowType.equals("Category")) {
                    Intent i = new Intent(this, catMore.class);
                    startActivity(i);
                } else {
                    // Any flowType other than the three named values, such as "Content", takes its
                    // download extras straight from Globals rather than from the fields copied in
                    // onCreate.
                    Intent i = new Intent(this, catMore.class);
                    i.putExtra("DownloadURLContent", Globals.downloadUrlContent);
                    i.putExtra("DownloadURL", Globals.downloadUrl);
                    i.putExtra("contentID", Globals.contentId);
                    i.putExtra("contentName", Globals.contentName);
                    i.putExtra("contentType", Globals.contentType);
                    i.putExtra("TransactionID", transactionId);
                    i.putExtra("DisplayType", Globals.displayType);
                    i.putExtra("BCKPosition", Globals.backPosition);
                    startActivity(i);
                }
            }
        } catch (Exception e) {
        }
    }

    private Toolbar toolbar;
    /**
     * Order matters here. Fields are filled and the bridge and client are installed before
     * loadUrl, so the first onPageFinished already finds HTMLOUT defined and flowType set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

         toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        analytics = FirebaseAnalytics.getInstance(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // A separate copy of the action bar layout is inflated so that its back ImageView can be
        // found. It replaces the custom view set just above.
        LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        ImageView back = (ImageView) v.findViewById(R.id.back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(v);
            // The search and share icons are looked up in the toolbar itself, not in the inflated
            // action bar view.
            ImageView search = (ImageView) toolbar.findViewById(R.id.search);
            search.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(op_webview_mini.this, MainActivity.class);
                    startActivity(i);
                }
            });



           ImageView share = (ImageView) toolbar.findViewById(R.id.search2);
            share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The analytics event is logged before the chooser opens, so it counts taps
                    // even when the user cancels the chooser.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share App Link");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Share App Link Download APK");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                   // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen share target open as its own entry
                   // in recents.
                   sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    String shareBody = getResources().getString(R.string.short_dec)+ getResources().getString(R.string.MainAPP_LINK);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                }
            });

        // Works like onBackPressed, with two differences. The Pack branch sends this class's
        // backPosition field, and an exception (for example, a null flowType) opens MainActivity
        // instead of being dropped.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (successJson == null) {
                        finish();
                    } else {
                        try {
                            successJson = responseJson.getJSONObject("Success");
                            msisdn = successJson.getString("msisdn");
                            operatorId = successJson.getString("opid");
                            validTill = successJson.getString("ValidTill");
                            Globals.validTill = validTill;
                            prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("msisdn", msisdn);
                            prefsEditor.putString("opid", operatorId);
                            prefsEditor.commit();
                        } catch (Exception e) {
                        }

                        if (flowType.equals("Subscription")) {
                            Intent i = new Intent(op_webview_mini.this, catMore.class);
                            i.putExtra("packID", packId);
                            i.putExtra("subscriptionFOR", "Subscription");
                            i.putExtra("contentName", contentName);
                            i.putExtra("packPATH", "");
                            i.putExtra("contentName", contentName);
                            i.putExtra("TransactionID", transactionId);
                            i.putExtra("DisplayType", displayType);
                            i.putExtra("BCKPosition", backPosition);
                            startActivity(i);
                        } else if (flowType.equals("Pack")) {
                            Intent i = new Intent(op_webview_mini.this, catMore.class);
                            i.putExtra("packID", packId);
                            i.putExtra("subscriptionFOR", "Pack");
                            i.putExtra("contentName", contentName);
                            i.putExtra("packPATH", packPath);
                            i.putExtra("TransactionID", transactionId);
                            i.putExtra("DisplayType", displayType);
                            i.putExtra("BCKPosition", backPosition);
                            startActivity(i);
                        } else if (flowType.equals("Category")) {
                            Intent i = new Intent(op_webview_mini.this, catMore.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(op_webview_mini.this, catMore.class);
                            i.putExtra("DownloadURLContent", Globals.downloadUrlContent);
                            i.putExtra("DownloadURL", Globals.downloadUrl);
                            i.putExtra("contentID", Globals.contentId);
                            i.putExtra("contentName", Globals.contentName);
                            i.putExtra("contentType", Globals.contentType);
                            i.putExtra("TransactionID", transactionId);
                            i.putExtra("DisplayType", Globals.displayType);
                            i.putExtra("BCKPosition", Globals.backPosition);
                            startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    Intent i = new Intent(op_webview_mini.this, MainActivity.class);
                    startActivity(i);
                }
        }
        });

        // Every purchase detail comes from Globals, so the screen that starts this one must fill
        // those fields first. The try block keeps a failure here from stopping the page load.
        try {
        price = Globals.price;
        downloadPageUrl = Globals.downloadUrl;
        contentName = Globals.contentName;
        packId = Globals.packId;
        packPath = Globals.packPath;
        flowType = Globals.subscriptionFor;


        downloadContent = Globals.downloadUrlContent;
        contentId = Globals.contentId;
        contentType = Globals.contentType;
        displayType = Globals.displayType;
        backPosition = Globals.backPosition;

        } catch (Exception e) {
        }
        // The pattern yields 14 digits followed by the locale's AM/PM marker, and the whole is
        // wrapped in a leading and trailing "1". With a two-letter marker such as "PM", the id is
        // 18 characters long.
        transactionId = "1" + new SimpleDateFormat("yyyyMMddHHmmssa").format(Calendar.getInstance().getTime()) + "1";
        // Removes any dots, which some locales put into their AM/PM marker, before the id is
        // placed in the query string.
        transactionId = transactionId.replaceAll("\\.", "").trim();
        pageUrl = "http://203.0.113.10/CommonServices/SELPartnerBillAPI/pBill.aspx?p=1&keyword=clone&tid=" + transactionId;
        webView = (WebView) findViewById(R.id.webView1);
        // JavaScript must be enabled for the bridge call injected in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Receives the page HTML and keeps only the JSON object embedded in it
        class HtmlBridge {
            HtmlBridge() {
            }

            @android.webkit.JavascriptInterface
            public void processHTML(String html) {
                scrapedJson = html;
                // For "<p>{"a":1}</p>", ">{" sits at index 2 and "}<" at index 9, so substring(3,
                // 10) keeps {"a":1}. If neither marker is present, both bounds become 0 and the
                // result is empty, and parsing it later fails.
                scrapedJson = scrapedJson.substring(html.indexOf(">{") + 1, scrapedJson.indexOf("}<") + 1);
            }
        }

        // The name "HTMLOUT" must match the window.HTMLOUT reference in the injected script.
        webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            // Returning false keeps every link and redirect inside this WebView, so onPageFinished
            // also sees the final result page.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                // Sends the full document markup back through the bridge. The bridge call finishes
                // on another thread, which is why the JSON is read only after a fixed delay.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                // Scheduled after every page that finishes loading, including intermediate
                // redirects. A page whose text does not parse leaves responseJson unchanged, so
                // nothing opens for that page.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            // If scrapedJson is still null, toString throws and is caught, so
                            // responseJson keeps its previous value.
                            responseJson = new JSONObject(scrapedJson.toString());
                            // getJSONObject throws when "Success" is absent, so successJson keeps
                            // its earlier value, which is null until some page included it.
                            successJson = responseJson.getJSONObject("Success");

                        } catch (Exception e) {
                        }

                        if (responseJson != null) {
                            if (successJson == null) {
                                // No "Success" object. catMore receives the details copied in
                                // onCreate, plus the price.
                                if (flowType.equals("Content")) {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    i.putExtra("DownloadURL", downloadPageUrl);
                                    i.putExtra("contentName", contentName);
                                    i.putExtra("DownloadURLContent", downloadContent);
                                    i.putExtra("subscriptionFOR", "Content");
                                    i.putExtra("contentID", contentId);
                                    i.putExtra("contentType", contentType);
                                    i.putExtra("Price", price);
                                    startActivity(i);
                                } else if (flowType.equals("Subscription")) {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    i.putExtra("DownloadURL", downloadPageUrl);
                                    i.putExtra("contentName", contentName);
                                    i.putExtra("DownloadURLContent", downloadContent);
                                    i.putExtra("subscriptionFOR", "Subscription");
                                    i.putExtra("contentID", contentId);
                                    i.putExtra("contentType", contentType);
                                    i.putExtra("Price", price);
                                    startActivity(i);
                                } else if (flowType.equals("Category")) {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    i.putExtra("DownloadURL", downloadPageUrl);
                                    i.putExtra("contentName", contentName);
                                    i.putExtra("packID", packId);
                                    i.putExtra("subscriptionFOR", "Pack");
                                    i.putExtra("packPATH", downloadPageUrl);
                                    i.putExtra("Price", price);
                                    startActivity(i);
                                }
                            } else {
                                // The page returned "Success". The subscriber number and operator
                                // id are stored in preferences before routing, so later screens
                                // can read them.
                                try {
                                    successJson = responseJson.getJSONObject("Success");
                                    msisdn = successJson.getString("msisdn");
                                    operatorId = successJson.getString("opid");
                                    validTill = successJson.getString("ValidTill");
                                    Globals.validTill = validTill;
                                    prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                    prefsEditor = prefs.edit();
                                    prefsEditor.putString("msisdn", msisdn);
                                    prefsEditor.putString("opid", operatorId);
                                    prefsEditor.commit();
                                } catch (Exception e) {
                                }
                                if (flowType.equals("Subscription")) {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    i.putExtra("packID", packId);
                                    i.putExtra("subscriptionFOR", "Subscription");
                                    i.putExtra("contentName", contentName);
                                    i.putExtra("packPATH", "");
                                    i.putExtra("contentName", contentName);
                                    i.putExtra("TransactionID", transactionId);
                                    startActivity(i);

                                } else if (flowType.equals("Pack")) {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    i.putExtra("packID", packId);
                                    i.putExtra("subscriptionFOR", "Pack");
                                    i.putExtra("contentName", contentName);
                                    i.putExtra("packPATH", packPath);
                                    i.putExtra("TransactionID", transactionId);
                                    i.putExtra("DisplayType", displayType);
                                    i.putExtra("BCKPosition", backPosition);
                                    startActivity(i);

                                } else if (flowType.equals("Category")) {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(op_webview_mini.this, catMore.class);
                                    i.putExtra("DownloadURLContent", Globals.downloadUrlContent);
                                    i.putExtra("DownloadURL", Globals.downloadUrl);
                                    i.putExtra("contentID", Globals.contentId);
                                    i.putExtra("contentName", Globals.contentName);
                                    i.putExtra("contentType", Globals.contentType);
                                    i.putExtra("TransactionID", transactionId);
                                    i.putExtra("DisplayType", Globals.displayType);
                                    i.putExtra("BCKPosition", Globals.backPosition);
                                    startActivity(i);
                                }
                            }
                        }
                    }
                }, 3000);

            }
        });

            // Loading begins only now, after the bridge and the client above are in place.
            webView.loadUrl(pageUrl);
    }
}
