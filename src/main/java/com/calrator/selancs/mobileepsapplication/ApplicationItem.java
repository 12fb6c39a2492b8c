/*
 * Holds one application notice from the NoticeApplication collection: a code, a name, start and
 * end date strings, a sector label in appGubun, a state and a starting number. The no-argument
 * constructor and get/set pairs give it the bean shape that Firestore's toObject mapping uses, and
 * the tests write dates as MM-dd-yyyy and states such as Open and Closed.
 */
package com.calrator.selancs.mobileepsapplication;

/**
 * One NoticeApplication document of Firestore. Dates are MM-dd-yyyy strings.
 */
public class ApplicationItem {

    private String appCode;
    private String appName;
    private String appDateStart;
    private String appDateEnd;
    private String appGubun;
    private String appState;
    /**
     * An int, unlike the other fields; ApplicationsTest writes 1 for every notice.
     */
    private int appNoStart;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDateStart() {
        return appDateStart;
    }

    public void setAppDateStart(String appDateStart) {
        this.appDateStart = appDateStart;
    }

    public String getAppDateEnd() {
        return appDateEnd;
    }

    public void setAppDateEnd(String appDateEnd) {
        this.appDateEnd = appDateEnd;
    }

    public String getAppGubun() {
        return appGubun;
    }

    public void setAppGubun(String appGubun) {
        this.appGubun = appGubun;
    }

    public String getAppState() {
        return appState;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public int getAppNoStart() {
        return appNoStart;
    }

    public void setAppNoStart(int appNoStart) {
        this.appNoStart = appNoStart;
    }
}
