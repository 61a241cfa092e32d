/*
 * Sets the default font path for Calligraphy text styling when the application process starts.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Application;

import com.ralvibex.digitalis.calligtaphyconfig.CalligraphyConfig;

public class Digitalis extends Application {

    @Override
    public void onCreate() {
        CalligraphyConfig.initDefault("fonts/Helvetica_CE_Regular_0.ttf");
    }

}
