/*
 * Date subclass for system timestamps using the 14-digit yyyyMMddHHmmss pattern in Locale.US for
 * parsing, formatting and validation.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SysDateTime extends Date {
	public final static String SYS_DATE_FORMAT = date8time6format;
	
	public SysDateTime(java.util.Date date) throws Exception{
		super(date);
	}
	
	public SysDateTime(String date) throws Exception{
		super(date);
	}
	
	public static void isValid(String input) throws MerchantException {
		Date.isValid(input, SYS_DATE_FORMAT);
	}

	@Override
	public SimpleDateFormat getSimpleDateFormat() throws MerchantException {
		return new SimpleDateFormat(SYS_DATE_FORMAT,Locale.US);
	}
}
