/*
 * Stand-in for the LinkedIn API client's LinkedInAccessToken: just the token text.
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInAccessToken {

    private final String token;

    public LinkedInAccessToken(String token) {
        this.token = token;
    }
}
