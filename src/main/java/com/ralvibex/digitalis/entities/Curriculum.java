package com.ralvibex.digitalis.entities;

import java.util.ArrayList;

/**
 * Data holder for a curriculum. Setters store the given reference as is, so later changes to a
 * passed list show up here.
 */
public class Curriculum {
    /**
     * Raw lists: no element type is fixed here, so callers must cast elements when reading them.
     */
    private ArrayList PDPs;
    private ArrayList StrCurriculumIds;
    /**
     * Field names Dc, PDPs and StrCurriculumIds are capitalised, unlike their getters and setters.
     * Access goes through those accessors.
     */
    private String Dc;
    private String createdby;
    /**
     * Dates are kept as plain text, and this class enforces no format on them.
     */
    private String createddate;
    private String description;
    private String id;
    private String modifiedby;
    private String modifieddate;
    private String title;
    private String userid;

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
     * @return the dc
     */
    public String getDc() {
        return Dc;
    }

    /**
     * @param dc the dc to set
     */
    public void setDc(String dc) {
        Dc = dc;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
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
     * @return the modifiedby
     */
    public String getModifiedby() {
        return modifiedby;
    }

    /**
     * @param modifiedby the modifiedby to set
     */
    public void setModifiedby(String modifiedby) {
        this.modifiedby = modifiedby;
    }

    /**
     * @return the modifieddate
     */
    public String getModifieddate() {
        return modifieddate;
    }

    /**
     * @param modifieddate the modifieddate to set
     */
    public void setModifieddate(String modifieddate) {
        this.modifieddate = modifieddate;
    }

    /**
     * @return the PDPs
     */
    public ArrayList getPDPs() {
        return PDPs;
    }

    /**
     * @param PDPs the PDPs to set
     */
    public void setPDPs(ArrayList PDPs) {
        this.PDPs = PDPs;
    }

    /**
     * @return the strCurriculumIds
     */
    public ArrayList getStrCurriculumIds() {
        return StrCurriculumIds;
    }

    /**
     * @param strCurriculumIds the strCurriculumIds to set
     */
    public void setStrCurriculumIds(ArrayList strCurriculumIds) {
        StrCurriculumIds = strCurriculumIds;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid the userid to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

}
