// Stand-in for the mPay WeChat Pay channel, com.solsanor.sdk.pay.wechatpay.WechatPayService (the
// wallet SDK is not served). A billing service: it reaches no wallet and answers unpaid on the main
// thread; only a test's ChannelResult.payNextPayment() makes one payment answer paid.
package com.solsanor.sdk.pay.wechatpay;

import com.solsanor.sdk.pay.ChannelResult;

public class WechatPayService extends ChannelResult.Channel {
}
