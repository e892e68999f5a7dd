/*
 * Builds the prompt's views in code: a full-screen frame with a white rounded box, 280dp wide,
 * centred in it. Inside the box the title, text and button are stacked vertically. The button is
 * the only way this code closes the prompt, and it sends the result before finishing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

/**
 * Function code 531 (FUNC_CODE_PROMPT_DLG): a prompt with "dlg_title", "dlg_text" and one button
 * "dlg_okbtn_txt" (dlg_type "ok") over the screen below, transparent unless "login_bg_transparent"
 * is false. The button closes it with {"errno":0, "errmsg":"ok"}.
 */
public final class PromptDialogLayer implements ModuleLauncher.ActivityModule {
    @Override
    public void run(ControlHost host, Intent intent) {
        // The host must be an Activity and, for the button's callback, also a CallbackActivity.
        final Activity activity = (Activity) host;
        FrameLayout root = new FrameLayout(activity);
        // 0x99000000 is black at about 60% opacity; the default true leaves the screen below fully
        // visible.
        root.setBackgroundColor(intent.getBooleanExtra("login_bg_transparent", true) ? Color.TRANSPARENT : 0x99000000);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = SocialUtils.dpToPx(activity, 16);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(SocialUtils.dpToPx(activity, 1), Color.parseColor("#CCCCCC"));
        // The corner radius is half the 16dp padding, i.e. 8dp; at density 2, pad is 32px and the
        // radius 16px.
        frame.setCornerRadius(pad / 2f);
        box.setBackgroundDrawable(frame);
        box.setPadding(pad, pad, pad, pad);
        // -2 is WRAP_CONTENT: the box is as tall as its content.
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(SocialUtils.dpToPx(activity, 280), -2);
        boxParams.gravity = Gravity.CENTER;
        root.addView(box, boxParams);

        TextView title = new TextView(activity);
        // A missing extra gives null, which the TextView shows as empty.
        title.setText(intent.getStringExtra("dlg_title"));
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(1, TextSizes.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(title);
        TextView text = new TextView(activity);
        text.setText(intent.getStringExtra("dlg_text"));
        text.setTextColor(Color.parseColor("#666666"));
        text.setTextSize(1, TextSizes.body);
        // Padding above and below keeps the text 16dp from the title and from the button.
        text.setPadding(0, pad, 0, pad);
        box.addView(text);
        Button ok = new Button(activity);
        ok.setText(intent.getStringExtra("dlg_okbtn_txt"));
        ok.setTextColor(Color.WHITE);
        ViewStyler.applyStateBackground(ok, 0xC0000003, 0xC0000004, 0xC0000013);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallbackActivity) activity).execCallback(SocialUtils.buildErrorJson(0, "ok"));
                activity.finish();
            }
        });
        // -1 is MATCH_PARENT: the button spans the box's width at 38dp high.
        box.addView(ok, new LinearLayout.LayoutParams(-1, SocialUtils.dpToPx(activity, 38)));
        // Replaces the activity's whole content with this prompt.
        activity.setContentView(root);
    }
}
