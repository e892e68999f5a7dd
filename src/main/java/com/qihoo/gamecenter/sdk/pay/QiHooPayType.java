/*
 * Describes one payment channel as a mutable record of public fields, filled by one of three
 * constructors. Identity rests on bankCode alone: equals and hashCode look only at that field. Two
 * instances with the same code but different limits, names or templates therefore count as equal
 * and collide in hash sets and maps. toString prints most fields and lists the options and banks
 * arrays element by element.
 */
package com.qihoo.gamecenter.sdk.pay;

import java.util.Arrays;

/**
 * 支付方式
 */
public final class QiHooPayType {
	
	/**
	 * Chains to the full constructor with empty strings, zero numbers and a null options array, so
	 * banks also ends up null.
	 */
	public QiHooPayType() {
		this("", "", 0, 0, 0, "", "", 0, "", null, 0, 0);
	}

	/**
	 * The options array is kept by reference, banks is forced to null, and note and updateTime
	 * keep their default values.
	 */
	public QiHooPayType(String bankCode, String payTypeName, int moneyType,
			int minMoney, int maxMoney, String tip, String actionText,
			float rate, String tpl, String[] options, int sortIndex, int displayOrder) {
		super();
		this.bankCode = bankCode;
		this.payTypeName = payTypeName;
		this.moneyType = moneyType;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
		this.tip = tip;
		this.actionText = actionText;
		this.rate = rate;
		this.tpl = tpl;
		this.options = options;
		this.banks = null;
		this.sortIndex = sortIndex;
		this.displayOrder = displayOrder;
	}
	
	/**
	 * Only these three fields are set. Every numeric field stays zero, and every other string and
	 * array field stays null.
	 */
	public QiHooPayType(String bankCode, String payTypeName, String note) {
		super();
		this.bankCode = bankCode;
		this.payTypeName = payTypeName;
		this.note = note;
	}

	/**
	 * 银行代码（唯一标识一种支付方式）
	 */
	public String bankCode;
	/**
	 * 银行名称
	 */
	public String payTypeName;
	/**
	 * 可支付的最小金额
	 */
	public int minMoney;
	/**
	 * 可支付的最大金额
	 */
	public int maxMoney;
	/**
	 * 货币类型
	 */
	public int moneyType;
	/**
	 * 支付渠道的tips
	 */
	public String tip;
	/**
	 * 底部按钮的说明
	 */
	public String actionText;
	/**
	 * 用于计算汇率
	 */
	public float rate;
	/**
	 * 备注信息
	 */
	public String note;
	/**
	 * 客户端选用的ui模板
	 */
	public String tpl; 
	/**
	 * 选项
	 */
	public String[] options;
	/**
	 * 支持的银行列表
	 */
	public String[] banks;
	/**
	 * 支付渠道的顺序
	 */
	public int sortIndex;
	/**
	 * 最后更新时间
	 */
	public long updateTime;

	/**
	 * 渠道的显示次序
	 */
	public int displayOrder;

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		QiHooPayType other = (QiHooPayType) obj;
		// An instance with a null bankCode equals only itself, through the identity check above;
		// against any other instance this returns false.
		if (bankCode == null || !bankCode.equals(other.bankCode)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Hashing only bankCode keeps this consistent with equals; a null code hashes to 0.
		return bankCode == null ? 0 : bankCode.hashCode();
	}

	@Override
	public final String toString() {
		// Arrays.toString renders a null options or banks array as "null" rather than throwing.
		return "QiHooPayType [bankCode=" + bankCode + ", payTypeName=" + payTypeName
				+ ", moneyType=" + moneyType + ", minMoney="
				+ minMoney + ", maxMoney=" + maxMoney + ", tip=" + tip + ", actionText="
				+ actionText + ", rate=" + rate  + ", tpl=" + tpl
				+ ", options=" + Arrays.toString(options) + ", banks="
				+ Arrays.toString(banks) + "]";
	}
}
