/*
 * Accepts only positive decimal int text: "3" passes, while "0", "-2" or "1.5" throw
 * MerchantException code 126.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

public class Recureperiod {
	public static void isValid(String number) throws MerchantException {
		try {
			int a = Integer.parseInt(number);
			if (a <= 0) {
				throw new MerchantException("Input: " + number,
						126);
			}
		} catch (Exception e) {
			throw new MerchantException(e.getMessage() + ". Input: " + number,
					126);
		}
	}
}
