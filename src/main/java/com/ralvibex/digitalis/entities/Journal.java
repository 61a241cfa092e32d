/*
 * Carries the fields of a journal entry as plain strings: an id, a feed title, a journal URL,
 * created and modified dates, a default marker and a status. Every field, including isDefault and
 * status, is a String that nothing here parses or checks, so callers compare and convert the text
 * themselves. Fields start null and change only through their setters. NewsFeed has the same
 * shape, with a news feed URL in place of the journal URL.
 */
package com.ralvibex.digitalis.entities;

public class Journal {
    private String createdDate;
    private String feedTitle;
    private String id;
    private String isDefault;
    private String journalUrl;
    private String modifiedDate;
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

    public String getJournalUrl() {
        return journalUrl;
    }

    public void setJournalUrl(String journalUrl) {
        this.journalUrl = journalUrl;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
