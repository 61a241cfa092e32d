/*
 * Carries a news feed's id, title, URL, created and modified dates, default marker and status as
 * plain strings, with getter and setter pairs and no other logic. It matches Journal field for
 * field, except that the URL is held in newsFeedUrl. Code that copies between the two must
 * therefore map journalUrl to newsFeedUrl by hand. Every field is null until it is set.
 */
package com.ralvibex.digitalis.entities;

public class NewsFeed {
    private String createdDate;
    private String feedTitle;
    private String id;
    private String isDefault;
    private String modifiedDate;
    private String newsFeedUrl;
    private String status;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getNewsFeedUrl() {
        return newsFeedUrl;
    }

    public void setNewsFeedUrl(String newsFeedUrl) {
        this.newsFeedUrl = newsFeedUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
