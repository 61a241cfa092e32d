/*
 * Stand-in for the LinkedIn API client's LinkedInAccessToken.
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInAccessToken {
}
