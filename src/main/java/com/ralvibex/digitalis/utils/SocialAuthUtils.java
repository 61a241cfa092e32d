package com.ralvibex.digitalis.utils;

/**
 * The app's registration values with Facebook and LinkedIn. Placeholders: no real keys.
 */
public class SocialAuthUtils {

    public static final String FACEBOOK_APP_ID = "000000000000000";

    public static final String LINKEDIN_CONSUMER_KEY = "linkedin-consumer-key";

    public static final String LINKEDIN_CONSUMER_SECRET = "linkedin-consumer-secret";
}
