/*
 * Stand-in for the LinkedIn API client's OAuth service. No network: the account is the run's
 * setting (system property social.email). With it set, the request token's authorization URL is
 * the callback URL carrying an oauth_verifier, and any verifier gives an access token; without
 * it getOAuthRequestToken throws (the sign-in is refused).
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInOAuthService {

    private final String consumerKey;

    LinkedInOAuthService(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
        if (System.getProperty("social.email") == null) {
            throw new IllegalStateException("LinkedIn sign-in refused");
        }
        String token = "request-" + consumerKey;
        String separator = callbackUrl.contains("?") ? "&" : "?";
        return new LinkedInRequestToken(
                callbackUrl + separator + "oauth_token=" + token + "&oauth_verifier=verifier-" + token);
    }

    public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier) {
        return new LinkedInAccessToken();
    }
}
