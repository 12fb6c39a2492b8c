/*
 * Carries the values of one receipt into ReceiptClass.saveReceipt, which reads every getter and
 * stores each value under a key of the same name. It has the same properties as ReceiptItem plus
 * recAppNo.
 */
package com.calrator.selancs.mobileepsapplication;

public class ReceiptVar {

    /**
     * All 18 fields start as null, and a field left unset goes into the saved map as null; appCode
     * and recCode also form the storage paths, so both must be set before saving.
     */
    private String appCode, recCode, recName, recDay, recMonth, recYear, recGender, recPassNo, recSector, recGubun, recPhone, recPhotoFile, recPassFile, recDate, recTime, recNo, memCode, recAppNo;


    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * Used as both the Firestore document ID and a stored field, and ReceiptActivity queries on
     * that field.
     */
    public String getRecCode() {
        return recCode;
    }

    public void setRecCode(String recCode) {
        this.recCode = recCode;
    }

    public String getRecName() {
        return recName;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public String getRecDay() {
        return recDay;
    }

    public void setRecDay(String recDay) {
        this.recDay = recDay;
    }

    public String getRecMonth() {
        return recMonth;
    }

    public void setRecMonth(String recMonth) {
        this.recMonth = recMonth;
    }

    public String getRecYear() {
        return recYear;
    }

    public void setRecYear(String recYear) {
        this.recYear = recYear;
    }

    public String getRecGender() {
        return recGender;
    }

    public void setRecGender(String recGender) {
        this.recGender = recGender;
    }

    public String getRecPassNo() {
        return recPassNo;
    }

    public void setRecPassNo(String recPassNo) {
        this.recPassNo = recPassNo;
    }

    public String getRecSector() {
        return recSector;
    }

    public void setRecSector(String recSector) {
        this.recSector = recSector;
    }

    public String getRecGubun() {
        return recGubun;
    }

    public void setRecGubun(String recGubun) {
        this.recGubun = recGubun;
    }

    public String getRecPhone() {
        return recPhone;
    }

    public void setRecPhone(String recPhone) {
        this.recPhone = recPhone;
    }

    public String getRecPhotoFile() {
        return recPhotoFile;
    }

    public void setRecPhotoFile(String recPhotoFile) {
        this.recPhotoFile = recPhotoFile;
    }

    public String getRecPassFile() {
        return recPassFile;
    }

    public void setRecPassFile(String recPassFile) {
        this.recPassFile = recPassFile;
    }

    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    public String getRecTime() {
        return recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }

    public String getRecNo() {
        return recNo;
    }

    public void setRecNo(String recNo) {
        this.recNo = recNo;
    }

    public String getMemCode() {
        return memCode;
    }

    public void setMemCode(String memCode) {
        this.memCode = memCode;
    }

    /**
     * Saved by saveReceipt but absent from ReceiptItem, so ReceiptActivity never reads it back.
     */
    public String getRecAppNo() {
        return recAppNo;
    }

    public void setRecAppNo(String recAppNo) {
        this.recAppNo = recAppNo;
    }

}
