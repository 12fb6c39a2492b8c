/*
 * Plain holder for one announcement: title, date, time and memo text plus three message code
 * strings, each kept exactly as set with no parsing or checks, and null until set.
 */
package com.calrator.selancs.mobileepsapplication;

public class AnounceItem {

    private String Title;
    /**
     * Date and Time are separate strings, so nothing here checks that they form a real moment or
     * agree with each other.
     */
    private String Date;
    private String Time;
    private String Memo;
    /**
     * The three code fields are independent of each other; setting one never changes the others.
     */
    private String messageApplicationCode;
    private String messageAttachCode;
    private String messageConnectionCode;

    public String getTitle(){
        return this.Title;
    }

    public void setTitle(String mTitle){
        this.Title = mTitle;
    }

    public String getDate(){
        return this.Date;
    }

    public void setDate(String mDate){
        this.Date = mDate;
    }

    public String getTime(){
        return this.Time;
    }

    public void setTime(String mTime){
        this.Time = mTime;
    }

    public String getMemo(){
        return this.Memo;
    }

    public void setMemo(String mMemo){
        this.Memo = mMemo;
    }

    public String getMessageApplicationCode() {
        return messageApplicationCode;
    }

    public void setMessageApplicationCode(String messageApplicationCode) {
        this.messageApplicationCode = messageApplicationCode;
    }

    public String getMessageAttachCode() {
        return messageAttachCode;
    }

    public void setMessageAttachCode(String messageAttachCode) {
        this.messageAttachCode = messageAttachCode;
    }

    public String getMessageConnectionCode() {
        return messageConnectionCode;
    }

    public void setMessageConnectionCode(String messageConnectionCode) {
        this.messageConnectionCode = messageConnectionCode;
    }
}
