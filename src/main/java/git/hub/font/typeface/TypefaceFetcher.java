/*
 * loadImage sets a typeface from the memory cache at once; otherwise it records the wanted URL for
 * the view and starts a LoadTask on the shared thread pool. Each task waits while work is paused
 * and checks that the view still wants its URL. It then reuses the memory cache or builds the
 * typeface from the file getFile returns, and onPostExecute checks again before setting it. The
 * pause flag, exit flag, waiting map and memory cache are shared between the main thread and all
 * tasks.
 */
package git.hub.font.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.TextView;

import git.hub.font.utils.Cons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads preview fonts into TextViews off the main thread. An http URL is fetched once into a disk
 * cache under the app's cache dir, a local path is read as it is; made typefaces are kept in a
 * memory cache. A view gets a typeface only if its last request was for that URL.
 */
public class TypefaceFetcher {
    private final File mCacheDir;
    /**
     * LruCache counts each entry as 1 by default, so this holds up to 64 typefaces.
     */
    private final LruCache<String, Typeface> mMemoryCache = new LruCache<String, Typeface>(64);
    // The URL each view waits for.
    private final Map<TextView, String> mWaiting = Collections
            .synchronizedMap(new WeakHashMap<TextView, String>());
    private final Object mPauseWorkLock = new Object();
    private boolean mPauseWork = false;
    /**
     * Volatile because the main thread writes it and task threads read it without the lock.
     */
    private volatile boolean mExitTasksEarly = false;

    public TypefaceFetcher(Context context) {
        mCacheDir = new File(context.getCacheDir(), "typeface");
    }

    public void loadImage(String url, TextView textView) {
        Typeface typeface = mMemoryCache.get(url);
        if (typeface != null) {
            // Dropping the entry makes any still-running task for this view fail isWaiting, so
            // that task cannot replace this typeface.
            mWaiting.remove(textView);
            textView.setTypeface(typeface);
            return;
        }
        // Overwrites any earlier URL for a reused view: after requests for A and then B, A's task
        // finds B and sets nothing.
        mWaiting.put(textView, url);
        new LoadTask(url, textView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While true, loads wait before they start (set during a fling).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While true, pending loads end without loading or setting anything.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Unpausing wakes the waiting tasks so they see the exit flag and return at once.
        setPauseWork(false);
    }

    /**
     * Cache files are written whole and renamed into place, so nothing is left to write.
     */
    public void flushCache() {
    }

    public void closeCache() {
        mMemoryCache.evictAll();
    }

    private boolean isWaiting(TextView textView, String url) {
        return textView != null && url.equals(mWaiting.get(textView));
    }

    private File getFile(String url) throws Exception {
        // Strings starting with http, which covers https, are fetched; anything else is read as a
        // local path.
        if (!url.startsWith("http")) {
            return new File(url);
        }
        String key = Cons.getCacheIdUrl(url, Cons.getCurrentUrl());
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        // %032x zero-pads the MD5 hex, so each cache file name has exactly 32 characters.
        File file = new File(mCacheDir, String.format("%032x", new BigInteger(1, digest)));
        if (!file.exists()) {
            mCacheDir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            File tmp;
            try {
                InputStream in = conn.getInputStream();
                // The temp file lives in the cache dir so the rename stays within one directory.
                tmp = File.createTempFile("download", ".tmp", mCacheDir);
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            // If the rename fails, the temp file is deleted and the returned file may not exist,
            // in which case createFromFile throws and the task yields null.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        }
        return file;
    }

    private class LoadTask extends AsyncTask<Void, Void, Typeface> {
        private final String mUrl;
        private final WeakReference<TextView> mViewReference;

        LoadTask(String url, TextView textView) {
            mUrl = url;
            mViewReference = new WeakReference<TextView>(textView);
        }

        @Override
        protected Typeface doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // The flag is rechecked after each wake; an interrupt is ignored and the wait goes
                // on.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (mExitTasksEarly || !isWaiting(mViewReference.get(), mUrl)) {
                return null;
            }
            // Checked again because another task may have cached the same URL while this one
            // waited.
            Typeface typeface = mMemoryCache.get(mUrl);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromFile(getFile(mUrl));
                    mMemoryCache.put(mUrl, typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return typeface;
        }

        @Override
        protected void onPostExecute(Typeface typeface) {
            TextView textView = mViewReference.get();
            // Checked again on the main thread because the view may have been given another URL
            // while the task ran.
            if (typeface != null && !mExitTasksEarly && isWaiting(textView, mUrl)) {
                mWaiting.remove(textView);
                textView.setTypeface(typeface);
            }
        }
    }
}
