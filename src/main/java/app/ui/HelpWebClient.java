/*
 * WebView client for the help fragment built on the API 21 request-based callback. It hands mailto
 * and .pdf links to another app, loads every other link in place, and mirrors the current address
 * into urlText as pages and resources load.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrenia.mobility.levmobility.LevActivityFrag_Help;

public class HelpWebClient extends WebViewClient {
    public final LevActivityFrag_Help helpActivity;

    public HelpWebClient(LevActivityFrag_Help helpActivity, String logTag) {
        this.helpActivity = helpActivity;
    }

    // For modern devices
    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request's Uri is turned into a string, so the tests below are plain text prefix and
        // suffix matches.
        String url = request.getUrl().toString();
        // Read but not used in the tests below.
        String curUrl = helpActivity.webView.getUrl();

        if (url.startsWith("mailto:")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no app handles the link, ActivityNotFoundException is caught and ignored; the
            // link is still consumed, so tapping it does nothing visible.
            try {
                helpActivity.app.currentActivity.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // No app can handle this link.
            }
            return true;
        }
        // Case-sensitive: "guide.PDF" is not matched and loads inside the WebView.
        if (url.endsWith(".pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                helpActivity.app.currentActivity.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // No app can handle this link.
            }
            return true;
        }

        // Loading by hand and then returning true keeps the WebView from loading the same URL
        // twice.
        view.loadUrl(url);
        // Reads the view's URL straight after loadUrl; onPageStarted and onPageFinished set the
        // text again as the load proceeds.
        helpActivity.urlText.setText(helpActivity.webView.getUrl());

        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Called for each sub-resource, so the text can show image or script URLs mid-load.
        helpActivity.urlText.setText(String.format("%s", url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String curUrl = helpActivity.webView.getUrl();
        helpActivity.urlText.setText(curUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String curUrl = helpActivity.webView.getUrl();
        helpActivity.urlText.setText(curUrl);
    }
}
