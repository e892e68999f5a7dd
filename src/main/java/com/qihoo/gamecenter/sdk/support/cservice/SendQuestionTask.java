/*
 * Posts one question in the background and handles the response on the UI thread, with the loading
 * dialog shown from onPreExecute. Only when both error codes are 0 and is_ok is 1 does it reload
 * later replies and clear the saved draft; SendReloadCallback then dismisses the dialog and clears
 * the input. Every other outcome dismisses the dialog here and saves the text as the draft.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class SendQuestionTask extends AsyncTask {
	final MessageFlow flow;
	final int lastReplyId;
	final String text;
	
	SendQuestionTask(MessageFlow flow, int lastReplyId, String text) {
		this.flow = flow;
		this.lastReplyId = lastReplyId;
		this.text = text;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
        // execute must be given a String array whose first element is the text.
        String[] texts = (String[])params;
        return flow.postQuestion(texts[0], flow.currentReply.id);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String resultString = (String)result;
        Logger.log("SupportModule.", MessageFlow.TAG, "json: ", resultString);

        try {
            JSONObject json = new JSONObject(resultString);
            // A missing outer error_code counts as -1, which is a failure.
            int errno = json.optInt("error_code", -1);

            if (errno == 0) {
                JSONObject content = json.getJSONObject("content");

                errno = content.getInt("error_code");
                String errorMsg = content.optString("error");

                if (errno == 0) {
                    if (content.getInt("is_ok") == 1) {
                        // Reloads the replies after lastReplyId and returns early, which skips the
                        // draft save below.
                        this.flow.loadReplies(this.flow.currentReply.id, false, lastReplyId, new SendReloadCallback(this));
                        FeedbackCache.removeCache(this.flow.activity, this.flow.currentReply.id);

                        return;
                    }

                    this.flow.showToast(StringResolver
                            .resolve(StringResolver.StringKey.cservice_msg_send_failure));
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        this.flow.showToast(StringResolver
                                .resolve(StringResolver.StringKey.cservice_msg_send_failure));
                    } else {
                        this.flow.showToast(content.getString("error"));
                    }
                    // Only an error reported by the server starts the five-second SendCooldown.
                    this.flow.sendButton.postDelayed(new SendCooldown(this.flow), 0L);

                }
            } else {
                this.flow.showToast(StringResolver
                        .resolve(StringResolver.StringKey.cservice_msg_send_failure));
            }
        } catch (JSONException e) {
            // Unparsable responses, including the "" returned after a failed upload, fall through
            // to the draft save.
            Logger.log("SupportModule.", MessageFlow.TAG, "json parse exception!\n json: ", resultString, e.toString());
        }

        // keep the unsent text as a draft for this conversation
        LoadingDialog.INSTANCE.dismiss();
        // Stores the sent text, not the current input, under the conversation id.
        FeedbackCache.putCache(this.flow.activity, this.flow.currentReply.id, this.text);
    }

    @Override
    protected final void onPreExecute() {
        this.flow.showLoading(StringResolver
                .resolve(StringResolver.StringKey.cservice_msg_sending));
    }
}
