/*
 * WebView client for the sensor report view that sends mailto and .pdf links to other apps and
 * keeps urlText showing an address. Other links load in the same view, each loaded resource
 * briefly shows its URL, and page start and finish reset the text to the view's current URL.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrenia.mobility.levmobility.SensorReportDialog;

public class HelpNavigationClient extends WebViewClient {
    public final SensorReportDialog fragment;
    public final String logTag;

    public HelpNavigationClient(SensorReportDialog fragment, String logTag) {
        this.fragment = fragment;
        this.logTag = logTag;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String newurl) {
        // The deprecated String overload; it receives only the URL, which is matched as plain
        // text.
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "shouldOverrideUrlLoading");
        String oldurl = fragment.chartWebView.getUrl();

        // Links are handed to whichever app handles ACTION_VIEW, started from the application's
        // current activity; returning true stops the WebView from loading them itself.
        if (newurl.startsWith("mailto:")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
            fragment.app.currentActivity.startActivity(browserIntent);
            return true;
        }
        // The match is case-sensitive, so "report.PDF" falls through and loads inside the WebView.
        if (newurl.endsWith(".pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
            fragment.app.currentActivity.startActivity(browserIntent);
            return true;
        }

        // The URL is loaded by hand and true is returned, so the WebView does not load it a second
        // time; urlText shows the address read before this load.
        view.loadUrl(newurl);
        fragment.urlText.setText(oldurl);

        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "onLoadResource");
        // Fires for every sub-resource, so the text can flicker through image and script URLs
        // until onPageFinished resets it.
        fragment.urlText.setText(String.format("%s", url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "onPageStarted");
        super.onPageStarted(view,  url, favicon);
        fragment.urlText.setText(fragment.chartWebView.getUrl());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "onPageFinished");
        super.onPageFinished(view,  url);
        fragment.urlText.setText(fragment.chartWebView.getUrl());
    }
}
