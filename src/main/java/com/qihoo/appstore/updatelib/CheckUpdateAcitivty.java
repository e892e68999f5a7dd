/*
 * Builds a dialog-like screen in code from the AppInfo in the intent: a title with the new version
 * name, the update log with sizes, and two buttons. The first button hands the update to the app
 * store when it is installed and otherwise calls UpdateManager.doPatchUpdate. The second calls
 * UpdateManager.doUpdate. Either button finishes the activity after its action.
 */
package com.qihoo.appstore.updatelib;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 发现新版本的对话框(检测更新或点击新版本通知时打开，extra "UpdateInfo"): 经360手机助手更新，或直接下载更新。
 */
public class CheckUpdateAcitivty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because a null info fails on the very next line.
        final AppInfo info = getIntent().getParcelableExtra(UpdateManager.KEY_UPDATE_INFO);
        setTitle(RHelper.getString(this, "appstore_dialog_title_found_new_version", info.versioName));

        String size = Formatter.formatFileSize(this, info.size);
        TextView message = new TextView(this);
        if (info.isPatchUpdate) {
            message.setText(RHelper.getString(this, "appstore_dialog_message_update", info.updateLog, size,
                    Formatter.formatFileSize(this, info.patchUpdateSize)));
        } else {
            message.setText(RHelper.getString(this, "appstore_dialog_message_update_patch", info.updateLog, size));
        }
        // Converts 16dp to pixels: at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        addButton(layout, info.isPatchUpdate ? "appstore_update_patch" : "appstore_update_speed", v -> {
            if (UpdateManager.isAppStoreInstalled(this)) {
                CheckUpdateService.startAppStoreToUpdate(this, info, true);
            } else {
                UpdateManager.doPatchUpdate(this, info);
            }
        });
        addButton(layout, "appstore_update", v -> UpdateManager.doUpdate(this, info));
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, final View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(RHelper.getString(this, text));
        // Wrapping each action makes the screen close after whichever button ran.
        button.setOnClickListener(v -> {
            action.onClick(v);
            finish();
        });
        layout.addView(button);
    }
}
