/*
 * Accepts exactly one of the uppercase letters D, W, M or Y; anything else, null included, throws
 * code 127.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

import java.util.Vector;

public class Recuretimeunit {
	public static void isValid(String input) throws MerchantException {
		Vector<String> v = new Vector<String>();
		v.add("D");
		v.add("W");
		v.add("M");
		v.add("Y");
		if (!v.contains(input))
			throw new MerchantException("Input: " + input,
					127);
	}
}
