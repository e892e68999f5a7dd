/*
 * Fetches the logged-in user's profile on a background thread and hands the reply to the
 * dispatcher callback on the main thread. handle starts an AsyncTask. Its doInBackground checks
 * for a stored token and requests the URL built from that token. Its onPostExecute turns an empty
 * or unparsable reply into an error string and then calls onFinished once.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfilePhotoHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetUserInfoTask implements ModuleLauncher.DispatchHandler {
    /**
     * This is the constructor's context; the background work reads it rather than the context
     * passed to handle.
     */
    Context context;

    public GetUserInfoTask(Context context) {
        this.context = context;
    }

    @Override // com.qihoo.gamecenter.sdk.common.ModuleLauncher.DispatchHandler
    public final void handle(Context context, Intent intent, IDispatcherCallback callback) {
        Logger.log("LoginModule.", "Plugin.Profile.GetUserInfoTask", "begin GetUserInfoTask... ");
        // The task is started with an empty Void array and takes no input of its own. It reads the
        // token through the field and the intent from the enclosing handle call.
        new AsyncTask() {
            @Override // android.os.AsyncTask
            protected final Object doInBackground(Object[] params) {
                // With no stored token no request is made. The error string from buildError
                // reaches onPostExecute like a server reply and is checked the same way.
                String token = AccountStore.getToken(GetUserInfoTask.this.context);
                if (TextUtils.isEmpty(token)) {
                    return UiUtils.buildError(4001, "sdk user is not login");
                }
                IntentHelper.dump(intent);
                return HttpAgent.request(GetUserInfoTask.this.context, ProfilePhotoHelper.getPhotoUrl(GetUserInfoTask.this.context, token, "q"));
            }

            @Override // android.os.AsyncTask
            protected final void onPostExecute(Object result) {
                // The cast holds because each path in doInBackground returns a String, from either
                // buildError or HttpAgent.request.
                String response = (String) result;
                Logger.log("LoginModule.", "Plugin.Profile.GetUserInfoTask", "GetUserInfoTask result is" + response);
                String output = response;
                if (TextUtils.isEmpty(response)) {
                    output = UiUtils.buildError(400, "http request exception");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when errno is missing or not numeric, so
                        // such a reply ends as the 400 error below.
                        int errno = jsonObject.getInt("errno");
                        Logger.log("LoginModule.", "Plugin.Profile.GetUserInfoTask", "result  is " + response);
                        Logger.log("LoginModule.", "Plugin.Profile.GetUserInfoTask", "errno  is " + errno);
                        // A reply that parses is forwarded unchanged in output whatever errno
                        // holds; the data fields are read here only for the log. getJSONObject
                        // throws when data is absent, so errno 0 without a data object also ends
                        // as the 400 error.
                        if (errno == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                String nickname = data.optString("nickname", null);
                                String headPic = data.optString("head_pic", null);
                                Logger.log("LoginModule.", "Plugin.Profile.GetUserInfoTask", "GetUserInfoTask nickname  is ", nickname);
                                Logger.log("LoginModule.", "Plugin.Profile.GetUserInfoTask", "GetUserInfoTask head_pic  is ", headPic);
                            }
                        }
                    } catch (JSONException e) {
                        output = UiUtils.buildError(400, "http request exception");
                    }
                }
                callback.onFinished(output);
            }
        }.execute(new Void[0]);
    }
}
