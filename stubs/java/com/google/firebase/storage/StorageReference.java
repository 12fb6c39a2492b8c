// A stand-in for Firebase's Cloud Storage reference, used because Google's servers can't be had here.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    final String mBucket;
    final String mPath;

    StorageReference(String bucket, String path) {
        mBucket = bucket;
        mPath = path;
    }

    static StorageReference fromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// URL: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(rest, "")
                : new StorageReference(rest.substring(0, slash), "").child(rest.substring(slash + 1));
    }

    public StorageReference child(String path) {
        StringBuilder joined = new StringBuilder(mPath);
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(s);
            }
        }
        return new StorageReference(mBucket, joined.toString());
    }

    /** Copies the bytes behind uri into this object, on the main looper. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(file(), uri);
    }

    /** A file Uri of the stored object; fails when nothing was stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return StandIn.failed(new FileNotFoundException("No object at gs://" + mBucket + "/" + mPath));
        }
        return StandIn.done(Uri.fromFile(file));
    }

    private File file() {
        return new File(new File(FirebaseStorage.folder(), mBucket), mPath);
    }
}
