package com.qihoo.gamecenter.sdk.login.plugin.profile.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.api.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatch handler that uploads the image file named by the head_shot extra and reports the result
 * with a localized message.
 */
public final class ModifyUserHeadShotTask implements ModuleLauncher.DispatchHandler {
    Context context;

    public ModifyUserHeadShotTask(Context context) {
        this.context = context;
    }

    @Override // com.qihoo.gamecenter.sdk.common.ModuleLauncher.DispatchHandler
    public final void handle(Context context, Intent intent, IDispatcherCallback callback) {
        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "begin ModifyUserHeadShotTask... ");
        new AsyncTask() {
            @Override // android.os.AsyncTask
            protected final Object doInBackground(Object[] objArr) {
                String stringExtra = intent.getStringExtra("head_shot");
                // A missing extra and a path with no file on disk both end here with 5030 and an
                // empty message, before any network work.
                if (!(TextUtils.isEmpty(stringExtra) ? false : new File(stringExtra).exists())) {
                    return UiUtils.buildError(5030, "");
                }
                IntentHelper.dump(intent);
                HashMap hashMap = new HashMap();
                hashMap.put("head_type", "b");
                hashMap.put("method", "UserIntf.modifyUserHeadShot");
                Logger.log("LoginModule.", "ProfileUtils", "getModifyUserHeadShotUrl params = " + hashMap);
                String build = UrlBuilder.build(hashMap, DensityUtil.getPhoneInfo(ModifyUserHeadShotTask.this.context));
                Logger.log("LoginModule.", "ProfileUtils", "getModifyUserHeadShotUrl url = " + build);
                String upload = HttpClientFactory.create(ModifyUserHeadShotTask.this.context).upload(build, stringExtra);
                // An empty upload reply is returned as is, so onPostExecute turns it into the 400
                // error. Any other reply is handed to parseResponse together with the request URL.
                return TextUtils.isEmpty(upload) ? upload : UrlBuilder.parseResponse(build, upload);
            }

            @Override // android.os.AsyncTask
            protected final void onPostExecute(Object obj) {
                String buildError;
                String string = (String) obj;
                Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "ModifyUserHeadShotTask result is" + string);
                if (TextUtils.isEmpty(string)) {
                    buildError = UiUtils.buildError(400, "http request exception");
                } else {
                    try {
                        JSONObject jSONObject = new JSONObject(string);
                        int errno = jSONObject.getInt("errno");
                        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "result  is " + string);
                        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "errno  is " + errno);
                        // Maps errno to a message: 60000 upload_more, 0 success, 5033 image file
                        // error, 5034 size overflow, 5016 authentication fail, 5030 no file, 5031
                        // size error, 5032 format error. 5035 and any other code get the generic
                        // upload failure.
                        String string2 = errno != 60000 ? errno != 0 ? errno != 5035 ? errno != 5033 ? errno != 5034 ? errno != 5016 ? errno != 5030 ? errno != 5031 ? errno != 5032 ? StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_upload_fail) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_format_error) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_size_error) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_no_file) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_authentication_fail) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_size_overflow) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_image_file_error) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_upload_fail) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_success) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_upload_more);
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("errno", errno);
                        jSONObject2.put("errmsg", string2);
                        // Only success builds a reply with errno, errmsg and avatar; avatar falls
                        // back to an empty string when the server reply has no head_shot. Failures
                        // go through buildError with the mapped message.
                        if (errno == 0) {
                            jSONObject2.put("avatar", jSONObject.optString("head_shot", ""));
                            buildError = jSONObject2.toString();
                        } else {
                            buildError = UiUtils.buildError(errno, string2);
                        }
                    } catch (JSONException e) {
                        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "ModifyUserHeadShotTask exception  is " + e.getLocalizedMessage());
                        buildError = UiUtils.buildError(400, "http request exception");
                    }
                }
                callback.onFinished(buildError);
            }
        }.execute(new Void[0]);
    }
}
