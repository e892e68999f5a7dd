package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.loader;

import android.graphics.Bitmap;

/**
 * One image to load: its address is the key; the loader puts the picture in bitmap (null when it
 * could not be read).
 */
public abstract class ImageTask {
    public Bitmap bitmap;

    public abstract String getKey();
}
