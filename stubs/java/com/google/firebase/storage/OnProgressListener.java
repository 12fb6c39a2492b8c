// A stand-in for Firebase's Cloud Storage progress listener, used because Google's servers can't be had here.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
