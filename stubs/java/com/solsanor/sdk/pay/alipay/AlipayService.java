// Stand-in for the mPay Alipay / AlipayHK channel, com.solsanor.sdk.pay.alipay.AlipayService (the
// wallet SDK is not served). A billing service: it reaches no wallet and answers unpaid on the main
// thread; only a test's ChannelResult.payNextPayment() makes one payment answer paid.
package com.solsanor.sdk.pay.alipay;

import com.solsanor.sdk.pay.ChannelResult;

public class AlipayService extends ChannelResult.Channel {
}
