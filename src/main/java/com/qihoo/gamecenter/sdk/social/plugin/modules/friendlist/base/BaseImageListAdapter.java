/*
 * getView first looks each row's avatar up in the shared named cache. On a miss it queues one
 * download per URL on a loader that is created on first need. When a download succeeds, a redraw
 * is posted to the main thread, and the next getView finds the picture in the cache. clearCache
 * empties both the cache and the set of URLs already asked for, so the next redraw asks again.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.AvatarLoader;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.LoaderConfig;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.loader.ImageTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of FriendItem rows with their avatars: the rows come from createItemView and are filled
 * by bindItemView with the avatar once it is loaded (null until then). Avatars load in the
 * background into the cache named by getCacheName; each arrival redraws the list. In search mode
 * no new avatar is fetched.
 */
public abstract class BaseImageListAdapter extends BaseAdapter {
    protected Context context;
    protected ListView listView;
    /**
     * Rows that are not FriendItem get no avatar. A null list counts as zero rows.
     */
    protected List items = new ArrayList();
    /**
     * The handler sits on the main looper because the loader calls back on its worker thread, and
     * the list may only be redrawn on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This holds the URLs already queued, so repeated redraws during a download do not queue a URL
     * twice. A URL that failed stays here and is not retried until clearCache.
     */
    private final Set<String> requested = new HashSet<String>();
    private AvatarLoader loader;
    private boolean searchMode;

    protected BaseImageListAdapter(Activity activity, ListView listView) {
        this.context = activity;
        this.listView = listView;
    }

    public abstract View createItemView(Context context);

    public abstract void bindItemView(int position, View row, Bitmap avatar, Object item);

    public abstract String getCacheName();

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so bindItemView receives a null avatar to replace whatever picture the
        // reused row showed before.
        View row = convertView != null ? convertView : createItemView(context);
        Object item = getItem(position);
        Bitmap avatar = null;
        String url = item instanceof FriendItem ? ((FriendItem) item).avatarUrl : null;
        if (!TextUtils.isEmpty(url)) {
            avatar = AvatarLoader.cached(getCacheName(), url);
            // The && stops before requested.add in search mode, so the URL stays unmarked and
            // still loads once search mode ends.
            if (avatar == null && !searchMode && requested.add(url)) {
                load(url);
            }
        }
        bindItemView(position, row, avatar, item);
        return row;
    }

    /**
     * The lock keeps the loader from being created twice, and from being swapped by
     * clearCache(true) while a task is queued.
     */
    private synchronized void load(final String url) {
        if (loader == null) {
            loader = new AvatarLoader(context);
            // Every adapter asks for 100 pictures, but a cache already created under this name
            // keeps its own size.
            loader.setConfig(new LoaderConfig(getCacheName(), 100));
            loader.setListener(new AvatarLoader.Listener() {
                @Override
                public void onLoaded(ImageTask task) {
                    // A failed download posts no redraw, and the row keeps its null avatar.
                    if (task.bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            loader.start();
        }
        // The URL serves as both the loader's cache key and the address it fetches.
        loader.enqueue(new ImageTask() {
            @Override
            public String getKey() {
                return url;
            }
        });
    }

    /** Drops the avatars read; with release also the loading thread (a later row starts another). */
    public synchronized void clearCache(boolean release) {
        AvatarLoader.clearCache(getCacheName());
        requested.clear();
        // Without release the loader thread keeps running. With release it is interrupted, and the
        // next row with a missing avatar creates a new loader.
        if (release && loader != null) {
            loader.quit();
            loader = null;
        }
    }

    public List getItems() {
        return items;
    }

    /**
     * The list is replaced without notifyDataSetChanged, so the caller must notify for the change
     * to show.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public List getData() {
        return getItems();
    }

    public void setData(ArrayList items) {
        setItems(items);
    }

    public void setSearchMode(boolean searchMode) {
        // Turning search mode off does not redraw the list. Missing avatars are fetched at the
        // next getView.
        this.searchMode = searchMode;
    }
}
