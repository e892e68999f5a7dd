/*
 * Deferred call to scrollItemIntoView, posted by bindItemView so it runs after the current bind
 * pass returns.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

final class ScrollToItemTask implements Runnable {
    final InviteFriendAdapter adapter;
    final int position;

    ScrollToItemTask(InviteFriendAdapter adapt, int pos) {
        adapter = adapt;
        position = pos;
    }

    @Override
    public final void run() {
        adapter.scrollItemIntoView(position);
    }
}
