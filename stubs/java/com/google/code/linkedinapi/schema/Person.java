/*
 * Stand-in for the LinkedIn API client's Person: a profile's id and email address.
 */
package com.google.code.linkedinapi.schema;

public class Person {

    private final String id;
    private final String emailAddress;

    public Person(String id, String emailAddress) {
        this.id = id;
        this.emailAddress = emailAddress;
    }

    public String getId() {
        return id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
