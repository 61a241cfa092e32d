/*
 * Stand-in for the LinkedIn API client's VisibilityType: who may see a share.
 */
package com.google.code.linkedinapi.schema;

public enum VisibilityType {
    ANYONE
}
