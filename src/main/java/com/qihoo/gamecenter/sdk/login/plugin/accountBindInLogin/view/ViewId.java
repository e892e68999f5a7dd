/*
 * Names the view ids of the bind-in-login dialogs. The SMS dialog uses the ordinals as ids, so the
 * order of the constants fixes those ids.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

public enum ViewId {
    NULL_VIEW_ID,
    MAIN_LAYOUT_ID,
    VERIFY_PHONE_NUMBER_TITLE_ID,
    VERIFY_PHONE_NUMBER_MESSAGE_ID,
    VERIFY_PHONE_NUMBER_INPUT_ID,
    VERIFY_PHONE_NUMBER_ACTION_ID,
    VERIFY_SMS_CODE_TITLE_ID,
    VERIFY_SMS_CODE_MESSAGE_ID,
    VERIFY_SMS_CODE_INPUT_ID,
    VERIFY_SMS_CODE_REFRESH_ID,
    VERIFY_SMS_CODE_ACTION_ID,
    VERIFY_PHONE_SMS_TIP_ID
}
