// Stand-in for the mPay Octopus channel, com.solsanor.sdk.pay.octopus.OctopusService (the
// wallet SDK is not served). A billing service: it reaches no wallet and answers unpaid on the main
// thread; only a test's ChannelResult.payNextPayment() makes one payment answer paid.
package com.solsanor.sdk.pay.octopus;

import com.solsanor.sdk.pay.ChannelResult;

public class OctopusService extends ChannelResult.Channel {
}
