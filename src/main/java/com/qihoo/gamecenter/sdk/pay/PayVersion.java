/*
 * Pay module version constants; Matrix stamps VERSION_CODE into intents.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * 支付模块版本信息
 */
public class PayVersion {
    public static final String VERSION_NAME = "1.0.4";// 支付模块版本名称
    public static final int VERSION_CODE = 244; // 支付模块版本号
}
