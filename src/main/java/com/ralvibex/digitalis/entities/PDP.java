package com.ralvibex.digitalis.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds one PDP row plus in-memory extras: CPDs, curriculum ids and a selection flag. It is
 * Parcelable so it can be put into an Intent or Bundle.
 */
public class PDP implements Parcelable {
    private String Curriculum;
    private String Dc;
    /**
     * Typed as a list of strings, unlike CPDs, which is a raw list.
     */
    private ArrayList<String> StrCurriculumIds;
    private ArrayList CPDs;
    private String createddate;
    private String curriculumid;
    private String end_date;
    private String id;
    /**
     * Not a table column. It only survives through the parcel and is never read from the database.
     */
    private boolean isSelected;
    private String modifieddate;
    private String pdp_status;
    private String remarks;
    private String start_date;
    private String title;
    private String userid;

    public PDP() {
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * @return the CPDs
     */
    public ArrayList getCPDs() {
        return CPDs;
    }

    /**
     * @param CPDs the CPDs to set
     */
    public void setCPDs(ArrayList CPDs) {
        this.CPDs = CPDs;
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
     * @return the curriculum
     */
    public String getCurriculum() {
        return Curriculum;
    }

    /**
     * @param curriculum the curriculum to set
     */
    public void setCurriculum(String curriculum) {
        Curriculum = curriculum;
    }

    /**
     * @return the curriculumid
     */
    public String getCurriculumid() {
        return curriculumid;
    }

    /**
     * @param curriculumid the curriculumid to set
     */
    public void setCurriculumid(String curriculumid) {
        this.curriculumid = curriculumid;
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
     * @return the end_date
     */
    public String getEnd_date() {
        return end_date;
    }

    /**
     * @param end_date the end_date to set
     */
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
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
     * @return the pdp_status
     */
    public String getPdp_status() {
        return pdp_status;
    }

    /**
     * @param pdp_status the pdp_status to set
     */
    public void setPdp_status(String pdp_status) {
        this.pdp_status = pdp_status;
    }

    /**
     * @return the remarks
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * @param remarks the remarks to set
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * @return the start_date
     */
    public String getStart_date() {
        return start_date;
    }

    /**
     * @param start_date the start_date to set
     */
    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    /**
     * @return the strCurriculumIds
     */
    public ArrayList<String> getStrCurriculumIds() {
        return StrCurriculumIds;
    }

    /**
     * @param strCurriculumIds the strCurriculumIds to set
     */
    public void setStrCurriculumIds(ArrayList<String> strCurriculumIds) {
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

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte precedes each list so that null survives the round trip. The constructor
        // reads this same byte to choose between null and a new list.
        if (CPDs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(CPDs);
        }
        // Write order must match the read order in PDP(Parcel) exactly. A parcel carries no field
        // names, so swapping two writes shifts every value read after them.
        dest.writeString(Curriculum);
        dest.writeString(Dc);
        if (StrCurriculumIds == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(StrCurriculumIds);
        }
        dest.writeString(createddate);
        dest.writeString(curriculumid);
        dest.writeString(end_date);
        dest.writeString(id);
        // The boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isSelected ? 0x01 : 0x00));
        dest.writeString(modifieddate);
        dest.writeString(pdp_status);
        dest.writeString(remarks);
        dest.writeString(start_date);
        dest.writeString(title);
        dest.writeString(userid);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PDP> CREATOR = new Parcelable.Creator<PDP>() {
        @Override
        public PDP createFromParcel(Parcel in) {
            return new PDP(in);
        }

        @Override
        public PDP[] newArray(int size) {
            return new PDP[size];
        }
    };

    @SuppressWarnings("unchecked")
    protected PDP(Parcel in) {
        if (in.readByte() == 0x01) {
            // A fresh list is created only when the flag byte is 1. Otherwise CPDs stays null,
            // matching what was written.
            CPDs = new ArrayList();
            in.readList(CPDs, PDP.class.getClassLoader());
        } else {
            CPDs = null;
        }
        Curriculum = in.readString();
        Dc = in.readString();
        if (in.readByte() == 0x01) {
            StrCurriculumIds = new ArrayList<String>();
            in.readList(StrCurriculumIds, String.class.getClassLoader());
        } else {
            StrCurriculumIds = null;
        }
        createddate = in.readString();
        curriculumid = in.readString();
        end_date = in.readString();
        id = in.readString();
        // Any non-zero byte reads as true.
        isSelected = in.readByte() != 0x00;
        modifieddate = in.readString();
        pdp_status = in.readString();
        remarks = in.readString();
        start_date = in.readString();
        title = in.readString();
        userid = in.readString();
    }
}
