/*
 * The URL is kept from the constructor and loaded once onCreate has set the layout; the close
 * button only dismisses the dialog.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralvibex.digitalis.R;

/**
 * Full-screen page viewer: loads the given URL in a WebView; the close button dismisses it.
 */
public class DataUrlDialogPopup extends Dialog {

    public Activity activity;
    String url;

    public DataUrlDialogPopup(Activity a, String url) {
        super(a, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = a;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.data_url_dialog_popup);

        // Stretches the window over the whole screen, on top of the full-screen theme.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        WebView webView = (WebView) findViewById(R.id.dataUrlWebView);
        // Links open inside this viewer rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL is loaded exactly as given.
        webView.loadUrl(url);

        Button close = (Button) findViewById(R.id.btnClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
