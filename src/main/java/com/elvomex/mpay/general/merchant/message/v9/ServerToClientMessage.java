/*
 * Holds, as strings, the fields of a server reply to a merchant. Setters for amount, currency,
 * order number, reference, response code, settlement date and system date-time call the matching
 * field validator and, on failure, throw a new MerchantException from the original and code 101
 * without storing. customizeddata, return_payno and fi_post_dt are stored without validation.
 * toString joins ten fields in a fixed order, each followed by a semicolon.
 */
package com.elvomex.mpay.general.merchant.message.v9;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.merchant.message.field.Amount;
import com.elvomex.mpay.general.merchant.message.field.Currency;
import com.elvomex.mpay.general.merchant.message.field.OrderNum;
import com.elvomex.mpay.general.merchant.message.field.Ref;
import com.elvomex.mpay.general.merchant.message.field.RspCode;
import com.elvomex.mpay.general.merchant.message.field.SettleDate;
import com.elvomex.mpay.general.merchant.message.field.SysDateTime;

public class ServerToClientMessage {
	protected String amt;
	protected String currency;
	protected String customizeddata;
	protected String ordernum;
	protected String ref;
	protected String rspcode;
	protected String settledate;
	protected String sysdatetime;
	protected String return_payno;
	protected String fi_post_dt;
	
	public String getAmt() {
		return amt;
	}
	/**
	 * Uses the same positive-double rule as the request side's amount.
	 */
	public void setAmt(String amt) throws MerchantException{
		try{
			Amount.isValid(amt);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.amt = amt;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) throws MerchantException {
		try{
			Currency.isValid(currency);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.currency = currency;
	}
	public String getCustomizeddata() {
		return customizeddata;
	}
	/**
	 * Unlike the request side, no 500-character limit applies; null still becomes "".
	 */
	public void setCustomizeddata(String customizeddata) {
		if(customizeddata==null)
			customizeddata = "";
		this.customizeddata = customizeddata;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) throws MerchantException {
		try{
			OrderNum.isValid(ordernum);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.ordernum = ordernum;
	}
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) throws MerchantException {
		try{
			Ref.isValid(ref);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.ref = ref;
	}
	public String getRspcode() {
		return rspcode;
	}
	public void setRspcode(String rspcode) throws MerchantException {
		try{
			RspCode.isValid(rspcode);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.rspcode = rspcode;
	}
	public String getSettledate() {
		return settledate;
	}
	/**
	 * Must parse under the 14-digit yyyyMMddHHmmss pattern before it is kept.
	 */
	public void setSettledate(String settledate) throws MerchantException {
		try{
			SettleDate.isValid(settledate);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.settledate = settledate;
	}
	public String getSysdatetime() {
		return sysdatetime;
	}
	/**
	 * Same year-to-second pattern as settledate, validated through SysDateTime.
	 */
	public void setSysdatetime(String sysdatetime) throws MerchantException {
		try{
			SysDateTime.isValid(sysdatetime);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.sysdatetime = sysdatetime;
	}
	
	public String getReturn_payno() {
		return return_payno;
	}
	
	/**
	 * Declares MerchantException yet stores the value unchecked.
	 */
	public void setReturn_payno(String return_payno) throws MerchantException {
		this.return_payno = return_payno;
	}
	
	public final String getFi_post_dt() {
		return fi_post_dt;
	}
	
	public final void setFi_post_dt(String fi_post_dt) {
		this.fi_post_dt = fi_post_dt;
	}
	
	
	@Override
	public String toString(){
		// Order is ordernum, sysdatetime, ref, amt, currency, settledate, rspcode, customizeddata,
		// return_payno, fi_post_dt; with values a and b in just two slots the pattern would be
		// "a;b;", every value ending in ";".
		StringBuffer signData = new StringBuffer();
		
		signData.append(ordernum);
		signData.append(";");
		
		signData.append(sysdatetime);
		signData.append(";");
		
		signData.append(ref);
		signData.append(";");
		
		signData.append(amt);
		signData.append(";");
		
		signData.append(currency);
		signData.append(";");
		
		signData.append(settledate);
		signData.append(";");
		
		signData.append(rspcode);
		signData.append(";");
		
		signData.append(customizeddata);
		signData.append(";");
		
		signData.append(return_payno);
		signData.append(";");
		
		// A null fi_post_dt appends the word null before the final separator.
		signData.append(fi_post_dt);
		signData.append(";");
		
		return signData.toString();
	}
}
