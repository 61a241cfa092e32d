/*
 * Stand-in for the LinkedIn API client's LinkedInRequestToken: a token with its authorization
 * URL.
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken {

    private final String token;
    private final String authorizationUrl;

    public LinkedInRequestToken(String token, String authorizationUrl) {
        this.token = token;
        this.authorizationUrl = authorizationUrl;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }
}
