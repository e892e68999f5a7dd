/*
 * Holds two strings; the code here sets only second, to a package name.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

public final class StringPair {
    String first;
    public String second;
}
