/*
 * Stand-in for the LinkedIn API client. No network: the current user's profile is a Person
 * with the run's setting (system properties social.id and social.email); postShare just
 * returns.
 */
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.VisibilityType;

import java.util.Set;

public class LinkedInApiClient {

    public Person getProfileForCurrentUser() {
        return new Person(System.getProperty("social.id"), System.getProperty("social.email"));
    }

    public Person getProfileForCurrentUser(Set<ProfileField> profileFields) {
        return getProfileForCurrentUser();
    }

    public void postShare(String commentText, String title, String url, String imageUrl,
                          VisibilityType visibility, boolean postToTwitter) {
    }
}
