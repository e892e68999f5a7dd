package com.qihoo.gamecenter.sdk.common;

/**
 * The activity that hosts an SDK screen; modules cast it to Activity.
 */
public interface ControlHost {
}
