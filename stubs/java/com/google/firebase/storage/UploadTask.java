// A stand-in for Firebase's Cloud Storage upload, used because Google's servers can't be had here.
// It is a real Task: its success and failure listeners are the ones of a TaskCompletionSource's Task,
// and it adds the progress listener the app chains after them.
package com.google.firebase.storage;

import android.app.Activity;
import android.app.AppGlobals;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs the upload on the main looper, reading the whole source into memory and writing it to a
 * local file, where the real SDK sends it to the server in the background; it has no pause or
 * cancel, so isCanceled stays false.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 256 * 1024;

    private final TaskCompletionSource<TaskSnapshot> mSource = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> mProgressListeners = new ArrayList<>();

    UploadTask(final File target, final Uri uri) {
        StandIn.onMain(() -> upload(target, uri));
    }

    // Reads the Uri through the app's ContentResolver (a FileProvider Uri works), then writes the
    // object chunk by chunk, telling the progress listeners after each one.
    private void upload(File target, Uri uri) {
        try {
            byte[] bytes;
            try (InputStream in = AppGlobals.getInitialApplication().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("Cannot read " + uri);
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[CHUNK];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                bytes = buffer.toByteArray();
            }
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot make " + parent);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                for (int done = 0; done < bytes.length; ) {
                    int n = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    TaskSnapshot progress = new TaskSnapshot(done, bytes.length);
                    for (OnProgressListener<? super TaskSnapshot> l : mProgressListeners) {
                        l.onProgress(progress);
                    }
                }
            }
            mSource.setResult(new TaskSnapshot(bytes.length, bytes.length));
        } catch (Exception e) {
            mSource.setException(e);
        }
    }

    /**
     * A listener added after the posted upload has run gets no calls, since past progress is not
     * replayed.
     */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        mProgressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        mSource.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        mSource.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        mSource.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        mSource.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        mSource.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        mSource.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return mSource.getTask().getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return mSource.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return mSource.getTask().getResult(type);
    }

    @Override
    public boolean isCanceled() {
        return mSource.getTask().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return mSource.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return mSource.getTask().isSuccessful();
    }

    /** How far an upload has got. */
    public class TaskSnapshot {
        private final long mBytesTransferred;
        private final long mTotalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            mBytesTransferred = bytesTransferred;
            mTotalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return mBytesTransferred;
        }

        public long getTotalByteCount() {
            return mTotalByteCount;
        }
    }
}
