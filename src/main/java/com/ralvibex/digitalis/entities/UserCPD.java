/*
 * Carries a CPD record's data as plain fields with getters and setters and no logic of its own.
 * Most values, including points, hours, minutes and dates, are Strings that nothing here parses or
 * checks. The flags isFlaged, isRemindMe and isUploaded are also text, while isImpact alone is a
 * boolean that defaults to false. Three list fields hold related items. strPDPId and strPDPTitle
 * carry a PDP's id and title, but nothing here checks that they match each other or a stored
 * record.
 */
package com.ralvibex.digitalis.entities;

import android.net.Uri;

import java.util.ArrayList;

public class UserCPD {
    private ArrayList<String> arrCurriculumPoints;
    /**
     * Raw ArrayList with raw accessors, so any element type can be stored and callers must cast
     * what they read.
     */
    private ArrayList arrDirectCurriculumPoints;
    /**
     * Declared as a raw ArrayList while its accessors use ArrayList<Uri>, so the getter returns it
     * through an unchecked conversion and element types are not checked at run time.
     */
    private ArrayList arrEvidence;
    /**
     * Primitive, so it reads false until setImpact is called, unlike the String flags below, which
     * start null.
     */
    private boolean isImpact;
    private String isFlaged;
    private String isRemindMe;
    private String isUploaded;
    private String strCPDId;
    /**
     * Points are kept as text, so callers parse them before summing and should expect null when
     * unset.
     */
    private String strCPDPoints;
    private String strCPDType;
    private String strCPDTypeId;
    private String strCreatedDateTime;
    private String strDate;
    private String strEvidenceText;
    private String strImpactReson;
    private String strKeyWords;
    private String strPDPId;
    private String strPDPTitle;
    private String strReflection;
    private String strStatus;
    private String strSummary;
    /**
     * Duration is split across this field and strTimeMinutes; nothing here normalizes them, so a
     * minutes value above 59 is stored as given.
     */
    private String strTimeHours;
    private String strTimeMinutes;
    private String strTitle;
    private String strURL;

    public ArrayList<String> getArrCurriculumPoints() {
        return arrCurriculumPoints;
    }

    public void setArrCurriculumPoints(ArrayList<String> arrCurriculumPoints) {
        this.arrCurriculumPoints = arrCurriculumPoints;
    }

    public ArrayList getArrDirectCurriculumPoints() {
        return arrDirectCurriculumPoints;
    }

    public void setArrDirectCurriculumPoints(
            ArrayList arrDirectCurriculumPoints) {
        this.arrDirectCurriculumPoints = arrDirectCurriculumPoints;
    }

    public ArrayList<Uri> getArrEvidence() {
        return arrEvidence;
    }

    public void setArrEvidence(ArrayList<Uri> arrEvidence) {
        this.arrEvidence = arrEvidence;
    }

    public String getIsFlaged() {
        return isFlaged;
    }

    public void setIsFlaged(String isFlaged) {
        this.isFlaged = isFlaged;
    }

    public String getIsRemindMe() {
        return isRemindMe;
    }

    public void setIsRemindMe(String isRemindMe) {
        this.isRemindMe = isRemindMe;
    }

    public String getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(String isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getStrCPDId() {
        return strCPDId;
    }

    public void setStrCPDId(String strCPDId) {
        this.strCPDId = strCPDId;
    }

    public String getStrCPDPoints() {
        return strCPDPoints;
    }

    public void setStrCPDPoints(String strCPDPoints) {
        this.strCPDPoints = strCPDPoints;
    }

    public String getStrCPDType() {
        return strCPDType;
    }

    public void setStrCPDType(String strCPDType) {
        this.strCPDType = strCPDType;
    }

    public String getStrCPDTypeId() {
        return strCPDTypeId;
    }

    public void setStrCPDTypeId(String strCPDTypeId) {
        this.strCPDTypeId = strCPDTypeId;
    }

    public String getStrCreatedDateTime() {
        return strCreatedDateTime;
    }

    public void setStrCreatedDateTime(String strCreatedDateTime) {
        this.strCreatedDateTime = strCreatedDateTime;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrEvidenceText() {
        return strEvidenceText;
    }

    public void setStrEvidenceText(String strEvidenceText) {
        this.strEvidenceText = strEvidenceText;
    }

    public String getStrImpactReson() {
        return strImpactReson;
    }

    public void setStrImpactReson(String strImpactReson) {
        this.strImpactReson = strImpactReson;
    }

    public String getStrKeyWords() {
        return strKeyWords;
    }

    public void setStrKeyWords(String strKeyWords) {
        this.strKeyWords = strKeyWords;
    }

    public String getStrPDPId() {
        return strPDPId;
    }

    public void setStrPDPId(String strPDPId) {
        this.strPDPId = strPDPId;
    }

    public String getStrPDPTitle() {
        return strPDPTitle;
    }

    public void setStrPDPTitle(String strPDPTitle) {
        this.strPDPTitle = strPDPTitle;
    }

    public String getStrReflection() {
        return strReflection;
    }

    public void setStrReflection(String strReflection) {
        this.strReflection = strReflection;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getStrSummary() {
        return strSummary;
    }

    public void setStrSummary(String strSummary) {
        this.strSummary = strSummary;
    }

    public String getStrTimeHours() {
        return strTimeHours;
    }

    public void setStrTimeHours(String strTimeHours) {
        this.strTimeHours = strTimeHours;
    }

    public String getStrTimeMinutes() {
        return strTimeMinutes;
    }

    public void setStrTimeMinutes(String strTimeMinutes) {
        this.strTimeMinutes = strTimeMinutes;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrURL() {
        return strURL;
    }

    public void setStrURL(String strURL) {
        this.strURL = strURL;
    }

    /**
     * Named isImpact/setImpact, so JavaBeans-style tools see a boolean property called impact
     * rather than isImpact.
     */
    public boolean isImpact() {
        return isImpact;
    }

    public void setImpact(boolean isImpact) {
        this.isImpact = isImpact;
    }

}
