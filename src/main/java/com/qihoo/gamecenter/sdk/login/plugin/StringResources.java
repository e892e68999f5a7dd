package com.qihoo.gamecenter.sdk.login.plugin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

/**
 * The login screens' texts: each key's text is the string resource of the same name. Usable from
 * static initialisers: the texts come from the process's own application.
 */
public final class StringResources {
	public enum StringKey {
		checkphone_dlg_title,
		checkphone_resetpwd_dlg_title,
		find_pwd_email,
		find_pwd_input_btn_txt,
		find_pwd_input_edit_hint,
		find_pwd_input_edit_txt,
		find_pwd_input_tip1_1,
		find_pwd_input_tip1_2,
		find_pwd_input_tip1_3,
		find_pwd_input_tip2,
		find_pwd_tip_1,
		find_pwd_tip_2,
		find_pwd_url,
		findpwd_dlg_title,
		io_exception,
		kefu_email,
		login_errcode_tip_fmt,
		login_onekey_first_title,
		login_onekey_first_title_nogame,
		login_onekey_other_account,
		login_onekey_second_title,
		login_ongoing,
		logininput_dlg_title,
		mail_choice_title,
		network_not_connected,
		no_mail_client_tip,
		no_web_brower_tip,
		onkeylogin_dlg_title,
		pay_click_security_code_tip,
		pay_iknow_btn,
		pay_login_account_invalid,
		pay_login_expiry,
		pay_login_fail,
		pay_login_forget_pwd,
		pay_login_name_can_not_be_empty,
		pay_login_name_or_pwd_error,
		pay_login_too_times,
		pay_login_txt,
		pay_login_user_name_hint_tip,
		pay_login_user_name_tip,
		pay_login_user_pwd_hint_tip,
		pay_login_user_pwd_tip,
		pay_qr_register_txt,
		pay_security_code_error,
		pay_security_code_hint_tip,
		pay_security_code_tip,
		pay_username_or_password_null,
		phone_check_failed,
		phonenumused_dlg_title,
		reg_account_process,
		reg_mail_too_long,
		reg_name_empty,
		reg_name_too_long,
		reg_name_too_short,
		reg_name_with_special,
		reg_network_error,
		reg_phone_account,
		reg_phone_pwd,
		reg_phone_set_pwd_tip,
		reg_phone_success,
		reg_phone_tips2,
		reg_phone_used_dlg_tip,
		reg_pwd_hint,
		reg_pwd_poor,
		reg_pwd_too_long,
		reg_pwd_too_short,
		reg_quick_register,
		reg_resetpwd_start_game,
		reg_set_pwd_fail,
		reg_set_pwd_process,
		reg_setpwd_start_game,
		reg_start_game,
		reg_user_experience_join,
		reg_wait_sms_btn_txt,
		reg_wait_sms_edit_code_txt,
		reg_wait_sms_refetch_btn_txt,
		reg_wait_sms_tip,
		reset_pwd_btn_txt,
		reset_pwd_newpwd_hint,
		reset_pwd_newpwd_txt,
		reset_pwd_refetch_btn_txt,
		reset_pwd_sms_code_getted_txt,
		reset_pwd_sms_code_input_hint,
		reset_pwd_sms_send,
		resetpwd_dlg_title,
		security_code_tip,
		serverret_account_disabled,
		serverret_account_empty,
		serverret_account_format_wronge,
		serverret_account_has_phonenum,
		serverret_account_invalid,
		serverret_account_length,
		serverret_account_not_exist,
		serverret_autch_wronge_toomuch_times,
		serverret_login_failed,
		serverret_phone_length,
		serverret_phonenum_bind_other_account,
		serverret_phonenum_empty,
		serverret_phonenum_invilad,
		serverret_pwd_set_toomuch_times,
		serverret_resetpwd_toomuch_times,
		serverret_smscode_empty,
		serverret_smscode_wrong,
		serverret_smscode_wrong_toomuch_times,
		soft_license_tip,
		switch_account,
		user360,
		reg_phone_input_hint,
		reg_get_sms_code,
		reg_onekey_register,
		reg_phone_register_tip,
		prompt_nosim,
		prompt_nophonenum,
		soft_license_text,
		user_experience_text,
		login_auto_failed,
	}

	private StringResources() {
	}

	public static String getString(StringKey key) {
		Context context = UiUtils.appContext();
		if (context == null) {
			return key.name();
		}
		int id = context.getResources().getIdentifier(key.name(), "string", context.getPackageName());
		return id == 0 ? key.name() : context.getString(id);
	}

	public static String get(StringKey key) {
		return getString(key);
	}
}
