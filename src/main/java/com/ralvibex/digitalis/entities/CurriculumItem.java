package com.ralvibex.digitalis.entities;

import java.util.ArrayList;

/**
 * Data holder for one curriculum item. The parent link and the owning curriculum are held as id
 * strings, not object references.
 */
public class CurriculumItem {
    /**
     * Raw list: the element type is not fixed here, so callers cast elements on read.
     */
    private ArrayList CurriculumItem1;
    private String CurriculumItem2;
    private String ItemNumber;
    private String ItemTitle;
    /**
     * Nothing here checks that the parent id exists or differs from this item's own id.
     */
    private String ParentItemId;
    private String createdby;
    private String createddate;
    /**
     * Setters store values as given, and null is accepted for every field.
     */
    private String curriculumId;
    private String id;

    /**
     * @return the createdby
     */
    public String getCreatedby() {
        return createdby;
    }

    /**
     * @param createdby the createdby to set
     */
    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    /**
     * @return the createddate
     */
    public String getCreateddate() {
        return createddate;
    }

    /**
     * @param createddate the createddate to set
     */
    public void setCreateddate(String createddate) {
        this.createddate = createddate;
    }

    /**
     * @return the curriculumId
     */
    public String getCurriculumId() {
        return curriculumId;
    }

    /**
     * @param curriculumId the curriculumId to set
     */
    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    /**
     * @return the curriculumItem1
     */
    public ArrayList getCurriculumItem1() {
        return CurriculumItem1;
    }

    /**
     * @param curriculumItem1 the curriculumItem1 to set
     */
    public void setCurriculumItem1(ArrayList curriculumItem1) {
        CurriculumItem1 = curriculumItem1;
    }

    /**
     * @return the curriculumItem2
     */
    public String getCurriculumItem2() {
        return CurriculumItem2;
    }

    /**
     * @param curriculumItem2 the curriculumItem2 to set
     */
    public void setCurriculumItem2(String curriculumItem2) {
        CurriculumItem2 = curriculumItem2;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the itemNumber
     */
    public String getItemNumber() {
        return ItemNumber;
    }

    /**
     * @param itemNumber the itemNumber to set
     */
    public void setItemNumber(String itemNumber) {
        ItemNumber = itemNumber;
    }

    /**
     * @return the itemTitle
     */
    public String getItemTitle() {
        return ItemTitle;
    }

    /**
     * @param itemTitle the itemTitle to set
     */
    public void setItemTitle(String itemTitle) {
        ItemTitle = itemTitle;
    }

    /**
     * @return the parentItemId
     */
    public String getParentItemId() {
        return ParentItemId;
    }

    /**
     * @param parentItemId the parentItemId to set
     */
    public void setParentItemId(String parentItemId) {
        ParentItemId = parentItemId;
    }

}
