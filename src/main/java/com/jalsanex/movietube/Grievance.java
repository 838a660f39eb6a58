/*
 * Shows a fixed grievance web page in a JavaScript-enabled WebView under a custom action bar,
 * where both the back and search icons close the screen. A Loading dialog stays up from the start
 * of loading until a page finishes. Load errors appear as toasts, and links open inside the same
 * WebView instead of an external browser.
 */
package com.jalsanex.movietube;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

    public class Grievance extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the screen opens with the slide-in animations.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setContentView(R.layout.activity_grievance);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The inflated layout replaces the one set by id, and its back icon is the one wired
        // below.
        LinearLayout layout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        ImageView imgview = (ImageView) layout.findViewById(R.id.back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(layout);
        ImageView imgview2 = (ImageView) toolbar.findViewById(R.id.search);
        ImageView imgview3 = (ImageView) toolbar.findViewById(R.id.search2);
        imgview3.setVisibility(View.GONE);
        imgview2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        imgview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        WebView customWebView = (WebView) findViewById
                (R.id.customWebView);
        customWebView.getSettings().setJavaScriptEnabled(true);
        customWebView.loadUrl("https://webservice.vendor.example/phaseiiservice/GrievanceMovieTube.aspx");
        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Loading...");
        progressBar.show();
        customWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismissed on the first finished page, and later pages find it already hidden.
                if (progressBar != null && progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(Grievance.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        super.onDestroy();
    }
}
