/*
 * Uploads a local image file as the user's new head shot and reports the outcome through the
 * dispatcher callback. handle starts an AsyncTask. Its doInBackground checks the path in the
 * intent's head_shot extra, builds the request URL with UrlBuilder and uploads the file. Its
 * onPostExecute maps the reply's errno to a localized tip and passes a JSON string to onFinished
 * on the main thread. An empty reply and a JSON error both become the same 400 error string.
 */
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

public final class ModifyUserHeadShotTask implements ModuleLauncher.DispatchHandler {
    /**
     * This is the constructor's context; the URL builder, phone info and upload client all use it
     * rather than the context passed to handle.
     */
    Context context;

    public ModifyUserHeadShotTask(Context context) {
        this.context = context;
    }

    @Override // com.qihoo.gamecenter.sdk.common.ModuleLauncher.DispatchHandler
    public final void handle(Context context, Intent intent, IDispatcherCallback callback) {
        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "begin ModifyUserHeadShotTask... ");
        new AsyncTask() {
            @Override // android.os.AsyncTask
            protected final Object doInBackground(Object[] params) {
                String headShotPath = intent.getStringExtra("head_shot");
                // The task goes on only when the extra is non-empty and names an existing file. A
                // null or empty path, or a missing file, returns the 5030 error without any
                // network call.
                if (!(TextUtils.isEmpty(headShotPath) ? false : new File(headShotPath).exists())) {
                    return UiUtils.buildError(5030, "");
                }
                IntentHelper.dump(intent);
                // The URL carries only these two parameters plus the phone info. The image path is
                // handed to upload separately.
                HashMap urlParams = new HashMap();
                urlParams.put("head_type", "b");
                urlParams.put("method", "UserIntf.modifyUserHeadShot");
                Logger.log("LoginModule.", "ProfileUtils", "getModifyUserHeadShotUrl params = " + urlParams);
                String url = UrlBuilder.build(urlParams, DensityUtil.getPhoneInfo(ModifyUserHeadShotTask.this.context));
                Logger.log("LoginModule.", "ProfileUtils", "getModifyUserHeadShotUrl url = " + url);
                String response = HttpClientFactory.create(ModifyUserHeadShotTask.this.context).upload(url, headShotPath);
                // An empty upload reply is returned as it is, so onPostExecute turns it into the
                // 400 error. A non-empty reply is first passed through UrlBuilder.parseResponse
                // with the same URL.
                return TextUtils.isEmpty(response) ? response : UrlBuilder.parseResponse(url, response);
            }

            @Override // android.os.AsyncTask
            protected final void onPostExecute(Object result) {
                String output;
                String response = (String) result;
                Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "ModifyUserHeadShotTask result is" + response);
                if (TextUtils.isEmpty(response)) {
                    output = UiUtils.buildError(400, "http request exception");
                } else {
                    try {
                        JSONObject reply = new JSONObject(response);
                        int errno = reply.getInt("errno");
                        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "result  is " + response);
                        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "errno  is " + errno);
                        // Maps errno to a tip: 60000 to upload_more, 0 to success, 5033 to
                        // image_file_error, 5034 to size_overflow, 5016 to authentication_fail,
                        // 5030 to no_file, 5031 to size_error and 5032 to format_error. 5035 and
                        // every other code get upload_fail. For example, errno 5031 passes the
                        // first seven tests and stops at the eighth, which picks size_error.
                        String message = errno != 60000 ? errno != 0 ? errno != 5035 ? errno != 5033 ? errno != 5034 ? errno != 5016 ? errno != 5030 ? errno != 5031 ? errno != 5032 ? StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_upload_fail) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_format_error) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_size_error) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_no_file) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_authentication_fail) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_size_overflow) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_image_file_error) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_upload_fail) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_success) : StringResources.getString(StringResources.StringKey.profile_modify_headshot_errtip_upload_more);
                        JSONObject outputJson = new JSONObject();
                        outputJson.put("errno", errno);
                        outputJson.put("errmsg", message);
                        // Only on success is outputJson returned. It carries errno, the success
                        // tip as errmsg, and avatar taken from the reply's top-level head_shot
                        // field, or an empty string when that field is absent. Any other errno
                        // goes through buildError with the code and its tip.
                        if (errno == 0) {
                            outputJson.put("avatar", reply.optString("head_shot", ""));
                            output = outputJson.toString();
                        } else {
                            output = UiUtils.buildError(errno, message);
                        }
                    } catch (JSONException e) {
                        Logger.log("LoginModule.", "Plugin.Profile.ModifyUserHeadShotTask", "ModifyUserHeadShotTask exception  is " + e.getLocalizedMessage());
                        // A reply that is not JSON, or that lacks a numeric errno, ends here with
                        // the same 400 error used for an empty reply.
                        output = UiUtils.buildError(400, "http request exception");
                    }
                }
                callback.onFinished(output);
            }
        }.execute(new Void[0]);
    }
}
