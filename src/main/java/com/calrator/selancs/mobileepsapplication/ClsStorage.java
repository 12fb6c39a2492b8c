/*
 * Supplies a storage bucket path and a content provider authority string, both set to fixed
 * defaults in the constructor; a setter replaces a value only on the instance it is called on.
 */
package com.calrator.selancs.mobileepsapplication;

public class ClsStorage {
    private String mStoragePath;
    private String mStorageProvider;

    public ClsStorage() {
        this.mStoragePath = "gs://mobileepsapplication.appspot.com/";
        this.mStorageProvider = "com.calrator.selancs.mobileepsapplication.provider";
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public void setStoragePath(String mStoragePath) {
        this.mStoragePath = mStoragePath;
    }

    public String getStorageProvider() {
        return mStorageProvider;
    }

    public void setStorageProvider(String mStorageProvider) {
        this.mStorageProvider = mStorageProvider;
    }

}
