package com.qihoo.gamecenter.sdk.pay.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bank card: one the user bound (it has a bind id), or a new one the card check described
 * (the fields the bank requires, or why it is refused). Limits are in 1/100 yuan.
 */
public class BankCardInfo {
	private String bindId;
	private String bankCode;
	private String bankName;
	private String cardType;
	private String payType;
	private String cardNo;
	private String cardTail;
	private String phone;
	private String errorMsg;
	private String availability;
	private String[] requiredFields = new String[0];
	private long singleLimit;
	private long monthlyLimit;

	/** The card a server reply describes (bind_id, bank_code, bank_name, card_type, ...). */
	public static BankCardInfo fromJson(JSONObject json) {
		BankCardInfo card = new BankCardInfo();
		card.bindId = json.optString("bind_id");
		card.bankCode = json.optString("bank_code");
		card.bankName = json.optString("bank_name");
		card.cardType = json.optString("card_type");
		card.payType = json.optString("pay_type");
		card.cardNo = json.optString("card_no");
		card.cardTail = json.optString("card_tail");
		card.phone = json.optString("phone");
		card.errorMsg = json.optString("error_msg");
		card.availability = json.optString("availability");
		card.singleLimit = json.optLong("single_limit");
		card.monthlyLimit = json.optLong("monthly_limit");
		JSONArray fields = json.optJSONArray("required_fields");
		if (fields != null) {
			card.requiredFields = new String[fields.length()];
			for (int i = 0; i < fields.length(); i++) {
				card.requiredFields[i] = fields.optString(i);
			}
		}
		return card;
	}

	public String getBindId() {
		return bindId;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardType() {
		return cardType;
	}

	/** The channel the bank pays through (e.g. YEEPAY_QUICKPAY). */
	public String getPayType() {
		return payType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardNumber() {
		return getCardNo();
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardTail() {
		return cardTail;
	}

	public void setCardTail(String cardTail) {
		this.cardTail = cardTail;
	}

	/** The phone the bank holds for the card. */
	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return getPhone();
	}

	/** What the SMS check of a payment with this card is keyed to: the card's phone. */
	public String getVerifyKey() {
		return phone;
	}

	/** The fields the bank needs for a new card: card_no, accname, idno, card_phone, card_pwd, card_expire, cvv2. */
	public String[] getRequiredFields() {
		return requiredFields;
	}

	/** Why the card cannot be used, or "". */
	public String getErrorMsg() {
		return errorMsg;
	}

	/** What the card can pay now; "" when it cannot be used. */
	public String getAvailability() {
		return availability;
	}

	public boolean isValid() {
		return availability != null && availability.length() > 0;
	}

	public boolean isUsable() {
		return isValid();
	}

	public long getSingleLimit() {
		return singleLimit;
	}

	public long getMonthlyLimit() {
		return monthlyLimit;
	}

	@Override
	public String toString() {
		return "BankCardInfo [bindId=" + bindId + ", bankCode=" + bankCode + ", bankName=" + bankName + ", cardType="
				+ cardType + ", cardTail=" + cardTail + ", availability=" + availability + "]";
	}
}
