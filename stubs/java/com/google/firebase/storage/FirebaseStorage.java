// A stand-in for Firebase's Cloud Storage entry point, used because Google's servers can't be had here.
// Objects are files in a folder made for this process, one subfolder per bucket.
package com.google.firebase.storage;

import com.google.firebase.StandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private final String mBucket;

    private FirebaseStorage(String bucket) {
        mBucket = bucket;
    }

    /** No default bucket is set up here, so this one only reaches objects through getReferenceFromUrl. */
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(null);
    }

    /** The bucket of a gs://bucket URL. */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(StorageReference.fromUrl(url).mBucket);
    }

    public StorageReference getReference() {
        if (mBucket == null) {
            throw new IllegalStateException("No bucket: use getInstance(url) or getReferenceFromUrl");
        }
        return new StorageReference(mBucket, "");
    }

    public StorageReference getReferenceFromUrl(String url) {
        return StorageReference.fromUrl(url);
    }

    /** The folder holding this process's objects. */
    static File folder() {
        return StandIn.store(Folder.class, Folder::new).mDir;
    }

    private static final class Folder {
        final File mDir;

        Folder() {
            try {
                mDir = Files.createTempDirectory("storage-standin").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
