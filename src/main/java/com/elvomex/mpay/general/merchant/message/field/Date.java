/*
 * Abstract holder for a java.util.Date whose text form comes from a SimpleDateFormat the subclass
 * supplies, plus a static check that text parses under a given pattern in Locale.US.
 */
package com.elvomex.mpay.general.merchant.message.field;

import com.elvomex.mpay.general.merchant.MerchantException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Date{
	public final static String date8format="yyyyMMdd";
	public final static String date8time6format="yyyyMMddHHmmss";
	/**
	 * Set by the subclass override while the no-arg constructor runs, so both chaining
	 * constructors can already parse with it.
	 */
	private SimpleDateFormat sf = this.getSimpleDateFormat();
	protected java.util.Date d_date;
		
	public Date() throws Exception{
		
	}
	
	public Date(java.util.Date date) throws Exception{
		this();
		d_date = date;
	}
	
	public Date(String input) throws Exception{
		this();
		d_date = sf.parse(input);
	}
	
	public static void isValid(String input, String format) throws MerchantException {
		boolean ok = false;
		String em="";
		try{
			SimpleDateFormat sf = new SimpleDateFormat(format, Locale.US);
			sf.parse(input);
			ok = true;
		}
		catch(Exception e){
			em+=e.getMessage();
			ok = false;
		}
		// Any failure, including a malformed pattern, surfaces as code 106 carrying the parser's
		// message.
		if(!ok) throw new MerchantException(em+". Input: "+input, 106);
	}
	
	@Override
	public String toString(){
		return sf.format(d_date);
	}
	
	public abstract SimpleDateFormat getSimpleDateFormat() throws Exception;

	public java.util.Date getD_date() {
		return d_date;
	}

	public void setD_date(java.util.Date date) {
		d_date = date;
	}
}
