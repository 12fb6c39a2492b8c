/*
 * Holds eleven member string fields with a getter and setter for each and no other logic. Its
 * field names match the keys Member writes under Member/member, except that it has no memPassport
 * field, so no Firebase read shown here fills it.
 */
package com.calrator.selancs.mobileepsapplication;

public class MemberItem {

    /**
     * Each field starts as null and stays null until its setter is called.
     */
    private String memCode;
    private String memName;
    private String memBirthDay;
    private String memBirthMonth;
    private String memBirthYear;
    private String memPhone;

    /**
     * From this field on, the values are ones Member.updateMember never changes: division is the
     * last editable field, and the join date, join time, memFcm and memGubun are written once at
     * save.
     */
    private String memDivision;
    private String memJoinDate;
    private String memJoinTime;
    private String memFcm;
    private String memGubun;



    public String getMemCode() {
        return memCode;
    }

    public void setMemCode(String memCode) {
        this.memCode = memCode;
    }

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) { this.memName = memName; }

    public String getMemBirthDay() {
        return memBirthDay;
    }

    public void setMemBirthDay(String memBirthDay) {
        this.memBirthDay = memBirthDay;
    }

    public String getMemBirthMonth() {
        return memBirthMonth;
    }

    public void setMemBirthMonth(String memBirthMonth) {
        this.memBirthMonth = memBirthMonth;
    }

    public String getMemBirthYear() {
        return memBirthYear;
    }

    public void setMemBirthYear(String memBirthYear) {
        this.memBirthYear = memBirthYear;
    }

    public String getMemPhone() { return memPhone; }

    public void setMemPhone(String memPhone) {
        this.memPhone = memPhone;
    }



    public String getMemDivision() {
        return memDivision;
    }

    public void setMemDivision(String memDivision) {
        this.memDivision = memDivision;
    }

    public String getMemJoinDate() {
        return memJoinDate;
    }

    public void setMemJoinDate(String memJoinDate) {
        this.memJoinDate = memJoinDate;
    }

    public String getMemJoinTime() {
        return memJoinTime;
    }

    public void setMemJoinTime(String memJoinTime) {
        this.memJoinTime = memJoinTime;
    }

    public String getMemFcm() {
        return memFcm;
    }

    public void setMemFcm(String memFcm) {
        this.memFcm = memFcm;
    }

    public String getMemGubun() {
        return memGubun;
    }

    public void setMemGubun(String memGubun) {
        this.memGubun = memGubun;
    }
}
