/*
 * Date subclass that reads and writes the 14-digit yyyyMMddHHmmss pattern in Locale.US, and checks
 * settlement text against that same pattern.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SettleDate extends Date{

	public final static String SETTLE_DATE_FORMAT = date8time6format;

	public SettleDate(java.util.Date date) throws Exception {
		super(date);
	}
	
	public SettleDate(String date) throws Exception{
		super(date);
	}
	
	/**
	 * Failures come from Date.isValid as code 106.
	 */
	public static void isValid(String date) throws MerchantException{
		Date.isValid(date, SETTLE_DATE_FORMAT);
	}
	
	@Override
	public SimpleDateFormat getSimpleDateFormat() throws Exception {
		return new SimpleDateFormat(SETTLE_DATE_FORMAT,Locale.US);
	}

}
