package com.qihoo.gamecenter.sdk.common.strings;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

/**
 * The SDK's common texts: each key's text is the string resource of the same name
 * (res/values/strings_common.xml).
 */
public final class StringResolver {
	public enum StringKey {
		account_360_name,
		account_recharge,
		account_recharge_record,
		bind_card_label,
		bind_card_tips,
		bind_no_card_tips,
		bind_phone_comment1,
		bind_phone_tips,
		card_money_choice,
		coin,
		cservice_btn_send,
		cservice_editor_hint,
		cservice_had_reply,
		cservice_had_send,
		cservice_msg_send_failure,
		cservice_msg_sending,
		cservice_new_replied,
		debug_mode_pro,
		denomination_tip,
		exchange_from_360_coin,
		exchange_from_renminbi,
		go_back,
		io_exception,
		loading_error_tips,
		loading_tip,
		manage_bind_bank_card,
		manage_bind_phone_num,
		manage_my_right,
		max_amount,
		min_amount,
		network_not_connected,
		no_recharge_record,
		note_tips,
		order_account,
		order_num,
		order_submitted,
		order_submitted_tip,
		page_title_reg,
		pay_all_record,
		pay_fail,
		pay_fail_record,
		pay_learn_more,
		pay_mobile_card_tips,
		pay_on_going,
		pay_succeed,
		pay_success_record,
		pay_support_bank_tips,
		qib_balance_label,
		qib_query_fail,
		qib_query_success,
		qihoo_peifu_page,
		quit_btn,
		recharge_center,
		refresh,
		retry_for_recharge_order,
		suggest_name_tips,
		to_bbs_btn,
		waiting_for_recharge,
		yuan,
	}

	private StringResolver() {
	}

	public static String getString(StringKey key) {
		return getString(key.name());
	}

	/** The string resource called name; the name itself when there is none. */
	public static String getString(String name) {
		Context context = UiUtils.appContext();
		if (context == null) {
			return name;
		}
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}

	public static String resolve(StringKey key) {
		return getString(key);
	}

	public static String get(StringKey key) {
		return getString(key);
	}
}
