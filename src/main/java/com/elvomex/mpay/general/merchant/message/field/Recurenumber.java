/*
 * Requires text Integer.parseInt accepts with a value of at least 1; anything else, including null
 * or int overflow, throws code 128.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

public class Recurenumber {
	public static void isValid(String number) throws MerchantException {
		try {
			int a = Integer.parseInt(number);
			if (a <= 0) {
				throw new MerchantException("Input: " + number,
						128);
			}
		} catch (Exception e) {
			throw new MerchantException(e.getMessage() + ". Input: " + number,
					128);
		}
	}

}
