package com.ralvibex.digitalis.calligtaphyconfig;

/**
 * Holds the app's default font, an asset path set once when the application starts.
 */
public class CalligraphyConfig {

    private static String fontPath;

    public static void initDefault(String defaultFontAssetPath) {
        fontPath = defaultFontAssetPath;
    }

    public static String getFontPath() {
        return fontPath;
    }
}
