/*
 * Rejects a null or empty response code with MerchantException code 112; any non-empty value
 * passes.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

public class RspCode {
	public static void isValid(String input) throws MerchantException{
		boolean ok = false;
		String em="";
		try{
			if(input==null||input.length()==0) ok = false;
			else ok = true;
		}
		catch(Exception e){
			em+=e.getMessage();
		}
		// Null and "" both end here; null gives ". Input: null".
		if(!ok) throw new MerchantException(em+". Input: "+input, 112);
	}
}
