/*
 * Shows one of four fixed web pages in a WebView, chosen by the mode argument: about, contact,
 * terms or privacy.
 */
package com.jalsanex.movietube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class WebPageFragment extends Fragment {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_about_us, container,
				false);

		webView = (WebView) rootView.findViewById(R.id.webView1);

		// JavaScript and built-in zoom are turned on before any page loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// Load errors reach this client and trigger no action, so the view keeps whatever it is
		// showing.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}
		});

		// The fragment must be created with an arguments bundle, since a null one throws here. Any
		// mode other than the four leaves the WebView blank.
		Bundle bundle = this.getArguments();
		String whichPage = bundle.getString("mode", "");

		if (whichPage.equals("about")) {
			webView.loadUrl("http://docs.example/movietube/legal%20docs/MT%20Support%20Details.html");

		} else if (whichPage.equals("contact")) {
			webView.loadUrl("https://docs.example/tubenight/mt_faq.htm");
		} else if (whichPage.equals("terms")) {
			webView.loadUrl("http://docs.example/movietube/legal%20docs/Terms%20%26%20Privacy%20Policy.html");
		} else if (whichPage.equals("privacy")) {
			webView.loadUrl("http://docs.example/movietube/legal%20docs/PrivacyPolicy.html");
		}

		return rootView;
	}
}
