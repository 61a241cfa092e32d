/*
 * Stand-in for the LinkedIn API client's LinkedInRequestToken: its authorization URL.
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken {

    private final String authorizationUrl;

    public LinkedInRequestToken(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }
}
