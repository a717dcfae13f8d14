/*
 * Rejects text that is not a double above zero; parse failures and non-positive values both end as
 * code 125.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

public class Recureamount {
	public static void isValid(String amt) throws MerchantException{
		try{
			double a = Double.parseDouble(amt);
			if(!(a>0)){
				throw new MerchantException("Input: "+amt, 125);
			}
		}catch(Exception e){
			throw new MerchantException(e.getMessage()+". Input: "+amt, 125);
		}
	}
}
