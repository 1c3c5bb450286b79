package com.torrenia.mobility.levmobility;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

import app.ui.HelpUrlWebClient;
import app.ui.HelpWebClient;
import app.ui.LocaleActivity;

/**
 * The help screen: a web view on the page named by the extra HelpURL, under the title and subtitle
 * of the extras HelpTitle and HelpSubTitle. A bare file name (such as help_story_01.png) is one of
 * the app's help images. urlText shows the address the web view is on.
 */
public class LevActivityFrag_Help extends LocaleActivity {
    public static final String TAG = "LevActivityFrag_Help";
    public Lev_ThisApplication app;
    public WebView webView;
    public TextView urlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Lev_ThisApplication) getApplicationContext();
        setContentView(R.layout.activity_help);
        String url = getIntent().getStringExtra("HelpURL");
        String title = getIntent().getStringExtra("HelpTitle");
        String subTitle = getIntent().getStringExtra("HelpSubTitle");
        ((TextView) findViewById(R.id.txtHelpTitle)).setText(title != null ? title : "");
        ((TextView) findViewById(R.id.txtHelpSubTitle)).setText(subTitle != null ? subTitle : "");
        setTitle(title != null ? title : getString(R.string.help_title));
        urlText = (TextView) findViewById(R.id.txtHelpUrl);
        webView = (WebView) findViewById(R.id.wvHelp);
        String logTag = TAG.concat(".onCreate: ");
        webView.setWebViewClient(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new HelpWebClient(this, logTag) : new HelpUrlWebClient(this, logTag));
        if (url == null || url.length() == 0) url = getString(R.string.help_url);
        if (!url.contains(":")) url = "file:///android_res/drawable/".concat(url);
        urlText.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
