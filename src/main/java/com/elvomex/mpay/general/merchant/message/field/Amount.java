/*
 * Rejects amount text unless Double.parseDouble reads it as a number above zero, throwing
 * MerchantException; on success it simply returns.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

public class Amount {
	public static void isValid(String amt) throws MerchantException{
		try{
			double a = Double.parseDouble(amt);
			// Written as !(a>0) so NaN fails along with zero and negatives.
			if(!(a>0)){
				throw new MerchantException("Too Small Amount Input: "+amt, 103);
			}
		}catch(Exception e){
			throw new MerchantException(e.getMessage()+". Invalid Input: "+amt, 104);
		}
	}
}
