package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;

import java.io.IOException;

import org.json.JSONException;

/**
 * Splash-Screen showed for 5 Seconds while data is downloaded in background.
 *
 */
public class SplashScreen extends Activity {

    // set timing out timing interval
    private static int SPLASH_TIME_OUT = 5000;

    // start another activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Starting data downloading
        new dataDownload().execute();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity

                Intent i = new Intent(SplashScreen.this, MainSlidingActivity.class);
                startActivity(i);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }


    // Start data download.
    public class dataDownload extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {

            DataManager dataManager = DataManager
                    .getInstance(SplashScreen.this);

            try {

                dataManager.downloadCPDTypes(SplashScreen.this);

                dataManager.downloadPDPs(SplashScreen.this);

                dataManager.downloadCurriculums(SplashScreen.this);

            } catch (IOException ex) {


            } catch (JSONException ex) {


            }

            return null;
        }

        protected void onPostExecute(String sucess) {

        }
    }
}
