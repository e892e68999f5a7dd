package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * Where an AvatarLoader keeps the pictures it read: a named memory cache of so many pictures.
 */
public final class LoaderConfig {
    public static final LoaderConfig DEFAULT = new LoaderConfig("default", 32);

    final String cacheName;
    final int maxImages;

    public LoaderConfig(String cacheName, int maxImages) {
        this.cacheName = cacheName;
        this.maxImages = maxImages;
    }
}
