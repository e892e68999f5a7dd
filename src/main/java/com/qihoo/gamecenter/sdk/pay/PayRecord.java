package com.qihoo.gamecenter.sdk.pay;

/**
 * One pay record (order) of the user: status 0 paid, any other not; times in milliseconds
 * (createdTime) and as the server sent them (successTime); amount in 1/100 yuan.
 */
public class PayRecord {
	public String id;
	public int status;
	public long createdTime;
	public int successTime;
	public int amount;
	public String payType;
	public String payTypeName;
	public String productName;
	public String statusText;
	/** Whether the user has opened the row. */
	public boolean selected;
}
