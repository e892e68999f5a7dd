package com.qihoo.gamecenter.sdk.support.cservice;

// Counts down five seconds on the send button before input and sending are enabled again.
final class SendCooldown implements Runnable {
	final MessageFlow flow;

	SendCooldown(MessageFlow flow) {
		this.flow = flow;
	}

	@Override
	public final void run() {
        // Each run shows the remaining seconds from 5s down to 1s and reschedules itself. The
        // sixth run restores the label and re-enables input.
        if (flow.countdown >= 5) {
        	flow.countdown = 0;
        	flow.sendButton.setText("发送");
        	flow.sendButton.setEnabled(true);
        	flow.inputEdit.setEnabled(true);
        } else {
            if (flow.countdown == 0) {
            	flow.sendButton.setEnabled(false);
            	flow.inputEdit.setEnabled(false);
            }

            flow.sendButton.setText((5 - flow.countdown) + "s");
            flow.countdown++;
            flow.sendButton.postDelayed(this, 1000L);
        }
	}

}
