/*
 * Carries a name with its cpdPoints and noOfItems values, all stored as strings; nothing here
 * parses the two numeric-looking values, so callers convert them and handle null before doing
 * arithmetic.
 */
package com.ralvibex.digitalis.entities;

public class PDFCurriculumCoverage {
    private String name;
    private String cpdPoints;
    private String noOfItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCpdPoints() {
        return cpdPoints;
    }

    public void setCpdPoints(String cpdPoints) {
        this.cpdPoints = cpdPoints;
    }

    public String getNoOfItems() {
        return noOfItems;
    }

    public void setNoOfItems(String noOfItems) {
        this.noOfItems = noOfItems;
    }

}
