/*
 * WebView client for the help fragment that hands mailto and .pdf links to another app and loads
 * the rest in place. It keeps urlText in step with the address, and the logTag argument is not
 * kept.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrenia.mobility.levmobility.LevActivityFrag_Help;

public class HelpUrlWebClient extends WebViewClient {
    public final LevActivityFrag_Help helpActivity;

    public HelpUrlWebClient(LevActivityFrag_Help helpActivity, String logTag) {
        this.helpActivity = helpActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String newurl) {
        // Read before loadUrl, so it holds the page being left.
        String oldurl = helpActivity.webView.getUrl();

        // Started from the application's current activity; returning true means the WebView never
        // loads these links.
        if (newurl.startsWith("mailto:")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
            helpActivity.app.currentActivity.startActivity(browserIntent);
            return true;
        }
        // A case-sensitive suffix test, so ".PDF" links stay in the WebView.
        if (newurl.endsWith(".pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
            helpActivity.app.currentActivity.startActivity(browserIntent);
            return true;
        }

        view.loadUrl(newurl);
        // Shows the address captured before loadUrl; onPageStarted replaces it once the new page
        // begins.
        helpActivity.urlText.setText(oldurl);

        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Every sub-resource URL passes through here, so the text changes many times during a page
        // load.
        helpActivity.urlText.setText(String.format("%s", url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String oldurl = helpActivity.webView.getUrl();
        helpActivity.urlText.setText(oldurl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String oldurl = helpActivity.webView.getUrl();
        helpActivity.urlText.setText(oldurl);
    }
}
