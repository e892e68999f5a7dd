/*
 * The cache map is static, so every loader that uses the same cache name shares one LruCache, and
 * a picture read by one loader is a hit for the others. Tasks wait in an unbounded queue and
 * nothing runs until start. After quit, a later start makes a new thread, and that thread drains
 * whatever is still queued.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.loader.ImageTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads pictures (avatars, game icons) by their address on a thread of its own, one task after
 * another, and hands each task to the listener on that thread. The pictures read stay in the
 * config's named memory cache, so a second request is answered from there.
 */
public final class AvatarLoader {
    public interface Listener {
        void onLoaded(ImageTask task);
    }

    /**
     * Each lookup, creation and removal happens under synchronized(CACHES), because a HashMap get
     * followed by put is not atomic across threads.
     */
    private static final Map<String, LruCache<String, Bitmap>> CACHES = new HashMap<String, LruCache<String, Bitmap>>();
    private final LinkedBlockingQueue<ImageTask> queue = new LinkedBlockingQueue<ImageTask>();
    private Listener listener;
    /**
     * The config is read again on every load. Its maxImages counts only when a cache of that name
     * is first created: a cache made with 32 keeps that size even if a later config asks for 100.
     */
    private LoaderConfig config = LoaderConfig.DEFAULT;
    private Thread worker;

    public AvatarLoader(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConfig(LoaderConfig config) {
        this.config = config;
    }

    /**
     * The null check under the lock means a second call starts no second thread. As a daemon, the
     * thread does not keep the process alive.
     */
    public synchronized void start() {
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "AvatarLoader");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * A download already under way is not cut short, and its listener call still happens. The
     * thread then ends at its next interrupt check or take.
     */
    public synchronized void quit() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /** Drops the tasks not yet started. */
    public void clear() {
        queue.clear();
    }

    public void enqueue(ImageTask task) {
        queue.offer(task);
    }

    /** The picture at key if the named cache holds it. */
    public static Bitmap cached(String cacheName, String key) {
        synchronized (CACHES) {
            LruCache<String, Bitmap> cache = CACHES.get(cacheName);
            return cache == null ? null : cache.get(key);
        }
    }

    public static void clearCache(String cacheName) {
        synchronized (CACHES) {
            CACHES.remove(cacheName);
        }
    }

    private void work() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                ImageTask task = queue.take();
                task.bitmap = load(task.getKey());
                // The listener is read once into a local, so a concurrent setListener(null) cannot
                // clear it between the check and the call.
                Listener l = listener;
                if (l != null) {
                    // The listener is also called when bitmap is null, which happens after a
                    // failed download or for an empty key.
                    l.onLoaded(task);
                }
            }
        } catch (InterruptedException e) {
            // quit
        }
    }

    private Bitmap load(String key) {
        Bitmap bitmap = cached(config.cacheName, key);
        // An empty key gives null without opening any connection.
        if (bitmap != null || key.length() == 0) {
            return bitmap;
        }
        try {
            // The address comes from the key through HttpClient.serverUrl. Connecting and reading
            // each wait at most 15000 ms.
            HttpURLConnection connection = (HttpURLConnection) new URL(HttpClient.serverUrl(key)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.warn("SocialModule.", "AvatarLoader", "no picture at ", key, ": ", e);
            return null;
        }
        // A null decode, meaning the data was not an image, is not cached, so a later request
        // tries again.
        if (bitmap != null) {
            synchronized (CACHES) {
                LruCache<String, Bitmap> cache = CACHES.get(config.cacheName);
                if (cache == null) {
                    // LruCache counts entries here, so maxImages 100 holds 100 pictures and drops
                    // the least recently used one.
                    cache = new LruCache<String, Bitmap>(config.maxImages);
                    CACHES.put(config.cacheName, cache);
                }
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
