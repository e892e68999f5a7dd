/*
 * Reads the activity intent's "step" extra and splits it on underscores into a list of step
 * strings. It does this on create and again each time a new intent arrives.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ControlHost;

import java.util.ArrayList;
import java.util.List;

public abstract class StepIntentControl extends ActivityWindowControl {
    public StepIntentControl(ControlHost controlHost, Intent intent) {
        super(controlHost, intent);
    }

    private List stepList = null;
    private boolean isFirstResume = true;

    /**
     * Example: "a_b_c" becomes [a, b, c]. String.split keeps empty pieces in the middle but drops
     * trailing ones, so "a__b_" becomes [a, "", b]. A null or empty extra gives an empty list, and
     * the previous list is cleared before the new one replaces it.
     */
    private void parseSteps() {
        Intent intent = this.activity.getIntent();

        if (this.stepList != null) {
            this.stepList.clear();
        }

        String step = intent.getStringExtra("step");
        List list = new ArrayList();

        if (!TextUtils.isEmpty(step) && !TextUtils.isEmpty("_")) {
            String[] splitedSteps = step.split("_");
            if (splitedSteps.length != 0) {
                for (int i = 0; i < splitedSteps.length; i++)
                    list.add(splitedSteps[i]);
            }
        }

        this.stepList = list;
    }

    @Override
    public void onCreateControl(Bundle bundle) {
        super.onCreateControl(bundle);
        parseSteps();
    }

    @Override
    public void onNewIntentControl(Intent intent) {
        super.onNewIntentControl(intent);
        parseSteps();
    }

    @Override
    public void onResumeControl() {
        super.onResumeControl();
        this.isFirstResume = false;
    }
}
