/*
 * Shows a web page inside MainSlidingActivity, taking the URL and title from the fragment
 * arguments and putting the title in the action bar. A WebView loads the page with JavaScript on,
 * and back and forward buttons move through its history. When a page finishes, MyWebViewClient
 * hides the progress bar and enables the buttons that have history. It also stores the page title,
 * URL and a screenshot file URI in static fields and writes a JPEG snapshot of the view to a
 * "Digitalis" folder under the public Pictures directory. The static fields are shared by every
 * instance and hold whatever page finished last.
 */
package com.ralvibex.digitalis.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvibex.digitalis.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DataURLFragment extends Fragment {


    String urlString, title;

    /**
     * urlString and title are kept in the arguments, which Android hands back when it recreates
     * the fragment through the no-argument constructor.
     */
    public DataURLFragment(String urlString, String title) {
        Bundle args = new Bundle();
        args.putString("url", urlString);
        args.putString("title", title);
        setArguments(args);
    }

    /**
     * With this constructor, arguments holding "url" and "title" must be set before onCreateView,
     * which reads them through getArguments().
     */
    public DataURLFragment() {
    }

    Button backward, forward;
    ProgressBar progressBar;
    public static String webTitle;
    public static String webUrl;
    public static Uri webUri;
    private static final String IMAGE_DIRECTORY_NAME = "Digitalis";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        urlString = getArguments().getString("url");
        title = getArguments().getString("title");
        View rootView = inflater.inflate(R.layout.data_detail_view, null);
        LinearLayout header = (LinearLayout) rootView.findViewById(R.id.header);

        // Hides the header row and sets the action bar title in white through Html.fromHtml; the
        // host activity must be a MainSlidingActivity or the cast throws ClassCastException.
        header.setVisibility(View.GONE);
        ((MainSlidingActivity) this.getActivity()).getActionBar()
                .setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));
        final WebView webView = (WebView) rootView.findViewById(R.id.web_content);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        webView.loadUrl(urlString);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        backward = (Button) rootView.findViewById(R.id.previousButton);
        forward = (Button) rootView.findViewById(R.id.forwardButton);
        backward.setText("<");
        forward.setText(">");
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();

            }
        });
        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Buttons are only ever enabled here, never disabled, so once a direction has had
            // history its button stays enabled for this view.
            if (view.canGoBack()) {
                backward.setEnabled(true);
            }
            if (view.canGoForward()) {
                forward.setEnabled(true);
            }
            // Overwritten on every finished page, including redirects and in-page loads, so
            // readers see the most recent page only.
            webTitle = view.getTitle();
            webUrl = url;
            // If the drawing cache cannot be captured, snapshot stays null. The compress call
            // below then throws, the stream is closed, and the generic catch logs it.
            Bitmap snapshot = null;
            try {
                view.setDrawingCacheEnabled(true);
                snapshot = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);
            } catch (Exception e) {
            }

            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    IMAGE_DIRECTORY_NAME);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, the
                // FileOutputStream below throws FileNotFoundException, which is caught and
                // printed.
                mediaStorageDir.mkdirs();
            }

            // A fixed file name, so each finished page overwrites the previous screenshot; webUri
            // points at this file even when writing it fails.
            File file = new File(mediaStorageDir, "WebScreenshot.jpg");
            webUri = Uri.fromFile(file);
            try (FileOutputStream fout = new FileOutputStream(file)) {
                // Quality 100 is the maximum JPEG setting, so the file is as large as JPEG allows
                // for this bitmap.
                snapshot.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

}
