/*
 * Stand-in for the LinkedIn API client's LinkedInOAuthServiceFactory: hands out the stand-in
 * OAuth service. No network.
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInOAuthServiceFactory {

    private static final LinkedInOAuthServiceFactory INSTANCE = new LinkedInOAuthServiceFactory();

    public static LinkedInOAuthServiceFactory getInstance() {
        return INSTANCE;
    }

    public LinkedInOAuthService createLinkedInOAuthService(String consumerKey, String consumerSecret) {
        return new LinkedInOAuthService(consumerKey);
    }
}
