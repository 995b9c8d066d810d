package com.telbetia.phone.util.ImgCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread. A fetched file is kept in the
 * picture cache folder (the one SettingSystem clears) and the decoded bitmap in a memory cache.
 * Subclasses decide how a cached file is decoded (see processBitmap).
 */
public abstract class ImageWorkLoader {

    /** Shared by all loaders: an eighth of the heap, counted in kilobytes. */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    };

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    protected final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The URL each ImageView was last asked to show; a late result for an older URL is dropped. */
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
    private Bitmap mLoadingBitmap;
    private volatile boolean mExitTasksEarly = false;

    protected ImageWorkLoader(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the image shown while a load is in progress (and when it fails).
     */
    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    /**
     * When true, queued loads stop early and deliver nothing (used when the screen goes away).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Shows the image at url in imageView: at once from memory, otherwise the loading image until
     * the background load finishes.
     */
    public void loadImage(final String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            synchronized (mPending) {
                mPending.remove(imageView);
            }
            setLoading(imageView);
            return;
        }
        final String key = getCacheKey(url);
        Bitmap cached = MEMORY_CACHE.get(key);
        synchronized (mPending) {
            mPending.put(imageView, url);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        setLoading(imageView);
        EXECUTOR.execute(new Runnable() {
            public void run() {
                if (mExitTasksEarly || !isWanted(imageView, url)) {
                    return;
                }
                Bitmap bitmap = null;
                try {
                    File file = fetchToCache(url);
                    if (file != null && !mExitTasksEarly) {
                        bitmap = processBitmap(file);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    MEMORY_CACHE.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (mExitTasksEarly || !isWanted(imageView, url)) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else {
                            setLoading(imageView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes a downloaded image file; returns null when it can't be decoded.
     */
    protected abstract Bitmap processBitmap(File file);

    /**
     * Memory-cache key for url; subclasses add what makes their bitmaps differ (e.g. size).
     */
    protected String getCacheKey(String url) {
        return url;
    }

    private void setLoading(ImageView imageView) {
        if (mLoadingBitmap != null) {
            imageView.setImageBitmap(mLoadingBitmap);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private boolean isWanted(ImageView imageView, String url) {
        synchronized (mPending) {
            return url.equals(mPending.get(imageView));
        }
    }

    /**
     * Returns the cached file for url, downloading it first when missing. A local path is used
     * as it is.
     */
    private File fetchToCache(String url) throws Exception {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            File local = new File(url.startsWith("file://") ? url.substring(7) : url);
            return local.exists() ? local : null;
        }
        File dir = getCacheDir(mContext);
        File file = new File(dir, hashKey(url));
        if (file.exists() && file.length() > 0) {
            return file;
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (mExitTasksEarly) {
                    return null;
                }
                out.write(buf, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) {
            return tmp;
        }
        return file;
    }

    /**
     * The picture cache folder: <external storage>/hb10010/imgcache when mounted, else the app's
     * cache dir.
     */
    static File getCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "hb10010" + File.separator + "imgcache");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = null;
            }
        }
        if (dir == null) {
            dir = new File(context.getCacheDir(), "imgcache");
            dir.mkdirs();
        }
        return dir;
    }

    private static String hashKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
