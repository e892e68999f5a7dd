/*
 * Runs after the reload that follows a send: it dismisses the loading dialog and clears the sent
 * text and attachment.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;

final class SendReloadCallback implements MessageFlow.LoadCallback {
	final SendQuestionTask owner;
	
	SendReloadCallback(SendQuestionTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onDone() {
        LoadingDialog.INSTANCE.dismiss();
        this.owner.flow.inputEdit.setText("");
        this.owner.flow.setAttachment(null);
    }
}
