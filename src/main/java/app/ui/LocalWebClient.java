/*
 * WebView client for the sensor report chart. It hands mailto and .pdf links to another app and
 * loads other links in the same view, mirroring the address into urlText. It also answers any
 * request whose path begins with fragment.chartDataPath from the single local file
 * fragment.chartDataFile, so the page can fetch its chart data without a network request.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrenia.mobility.levmobility.SensorReportDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class LocalWebClient extends WebViewClient {
    public final SensorReportDialog fragment;
    public final String logTag;

    public LocalWebClient(SensorReportDialog fragment, String logTag) {
        this.fragment = fragment;
        this.logTag = logTag;
    }

    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Built for each call but not written anywhere in this method.
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "shouldOverrideUrlLoading");
        String newurl = request.getUrl().toString();
        String oldurl = fragment.chartWebView.getUrl();

        // Started from the application's current activity with no catch, so a link no app can open
        // throws ActivityNotFoundException from this callback.
        if (newurl.startsWith("mailto:")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
            fragment.app.currentActivity.startActivity(browserIntent);
            return true;
        }
        // Suffix test is case-sensitive; ".PDF" links load in the WebView.
        if (newurl.endsWith(".pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
            fragment.app.currentActivity.startActivity(browserIntent);
            return true;
        }

        // Loaded by hand with true returned, so the WebView does not start the same load itself.
        view.loadUrl(newurl);
        fragment.urlText.setText(fragment.chartWebView.getUrl());

        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "onLoadResource");
        // Runs for every sub-resource, including intercepted chart data requests, so the text
        // shows those paths briefly.
        fragment.urlText.setText(String.format("%s", url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "onPageStarted");
        super.onPageStarted(view, url, favicon);
        fragment.urlText.setText(fragment.chartWebView.getUrl());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String logTag_ = String.format("%sWebViewClient.%s: ", logTag, "onPageFinished");
        super.onPageFinished(view, url);
        fragment.urlText.setText(fragment.chartWebView.getUrl());
    }

    /**
     * WebView calls this off the UI thread, and it reads only the fragment's path and file fields.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String logTag_ = String.format("%sWebViewClient.%s ", logTag, "shouldInterceptRequest");
        Uri url = request.getUrl();
        // A null URL, a null path, or a path outside chartDataPath gets the default handling; any
        // path starting with that prefix matches, so all such requests receive the same file.
        if (url == null || url.getPath() == null || !url.getPath().startsWith(fragment.chartDataPath)) {
            return super.shouldInterceptRequest(view, request);
        }

        File file = fragment.chartDataFile;
        // A missing file also gets the default handling rather than an error response.
        if (!file.exists()) {
            return super.shouldInterceptRequest(view, request);
        }

        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }

        // Construct a response object
        HashMap<String, String> responseHeaders = new HashMap<>();
        // The wildcard Access-Control-Allow-Origin header lets page scripts from any origin read
        // this response.
        responseHeaders.put("Access-Control-Allow-Origin", "*");
        // Uses the six-argument constructor (API 21) so status and headers can be set; the content
        // is always labelled text/html in UTF-8 whatever the file holds, and the WebView reads
        // from the open stream.
        return new WebResourceResponse(
                "text/html",  // String mimeType
                "utf-8",      // String encoding
                200,
                "OK",
                responseHeaders,
                fis
        );
    }
}
