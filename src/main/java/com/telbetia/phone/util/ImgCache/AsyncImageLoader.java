package com.telbetia.phone.util.ImgCache;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 功能：异步加载图片为 Drawable
 * 特点：软引用内存缓存、后台线程下载，结果回到调用者线程
 */
public class AsyncImageLoader {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    // 软引用缓存
    private final HashMap<String, SoftReference<Drawable>> imageCache;

    public AsyncImageLoader() {
        imageCache = new HashMap<String, SoftReference<Drawable>>();
    }

    /**
     * Returns the cached drawable for imageUrl at once, or null; in that case it loads the image
     * on a thread and calls imageCallback on the caller's Looper (with null on failure).
     */
    @SuppressLint("HandlerLeak")
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        synchronized (imageCache) {
            SoftReference<Drawable> ref = imageCache.get(imageUrl);
            Drawable cached = ref == null ? null : ref.get();
            if (cached != null) {
                return copyOf(cached);
            }
        }

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                imageCallback.imageLoaded((Drawable) msg.obj, imageUrl);
            }
        };

        new Thread() {
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    }
                }
                handler.sendMessage(handler.obtainMessage(0, drawable == null ? null : copyOf(drawable)));
            }
        }.start();
        return null;
    }

    /**
     * Loads a drawable on the calling thread from an http(s) URL or a local file path; returns
     * null when there is nothing to show or loading fails.
     */
    public static Drawable loadImageFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                String path = url.startsWith("file://") ? url.substring(7) : url;
                return new File(path).exists() ? Drawable.createFromPath(path) : null;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            InputStream in = null;
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = conn.getInputStream();
                return Drawable.createFromStream(in, "src");
            } finally {
                if (in != null) {
                    in.close();
                }
                conn.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A separate drawable over the same bitmap, so two views never share one Drawable. */
    private static Drawable copyOf(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable();
    }

    /**
     * 加载完成后在调用者线程回调
     */
    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
