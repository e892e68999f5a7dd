/*
 * Contract each tab page meets so CustomTabView can attach it and toggle it.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.view.View;

public interface TabPage {
    void activate();

    void deactivate();

    View getContentView();
}
