/*
 * Holds, as strings, the fields a merchant sends in a version 9.0 request. Setters for amount,
 * currency, date-time, merchant id, order number and the two URLs first run the matching field
 * validator and, on failure, throw a new MerchantException built from the original and code 101,
 * leaving the field as it was. Customized data and card type carry their own inline checks, and
 * the remaining setters store values as given. toString joins nine fields in a fixed order, each
 * followed by a semicolon.
 */
package com.elvomex.mpay.general.merchant.message.v9;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.merchant.message.field.Amount;
import com.elvomex.mpay.general.merchant.message.field.Currency;
import com.elvomex.mpay.general.merchant.message.field.Date;
import com.elvomex.mpay.general.merchant.message.field.MerchantId;
import com.elvomex.mpay.general.merchant.message.field.OrderNum;
import com.elvomex.mpay.general.merchant.message.field.ReturnUrl;

public class ClientToServerMessage {
	
	/**
	 * Public, static and not final; each instance copies the value current when it is created, so
	 * later changes affect only new instances.
	 */
	public static String gversion = "9.0";
	
	protected String merchantip;
	protected String version = gversion;
	protected String merchantid;
	protected String merchant_tid;
	protected String ordernum;
	protected String datetime;
	protected String paytype;
	protected String amt;
	protected String currency;
	protected String customizeddata;
	protected String cardtype;
	
	
	protected String returnurl;		
	protected String failurl;

	protected String locale;
	
	protected String cardnum;
	protected String cardexpirydate; 
	protected String cvv;
	protected String holder_name;
	
	protected String notifyurl ;
	
	protected String stan;
	protected String holder_id;
	protected String holder_mobile;
	protected String holder_bankid;
	protected String extrafield1;
	protected String extrafield2;
	protected String extrafield3;
	protected String extrafield4;
	protected String extrafield5;

	
	public String getAmt() {
		return amt;
	}
	
	public void setAmt(String amt) throws MerchantException{
		try{
			Amount.isValid(amt);
		}catch(MerchantException me){
			// The assignment below runs only when validation passes, so a rejected value never
			// replaces the old one.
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
		}catch(Exception me){
			throw new MerchantException(me, 101);
		}
		this.currency = currency;
	}
	public String getCustomizeddata() {
		return customizeddata;
	}
	public void setCustomizeddata(String customizeddata) throws MerchantException {
		// Null is stored as "", so toString writes an empty slot rather than the word null once
		// this setter has run.
		if(customizeddata ==null){
			customizeddata="";
		}else if(customizeddata.length()>500){
			throw new MerchantException("Customized data length too long. should be less than or equal to 500. Input: "+customizeddata, 101);
		}
		this.customizeddata = customizeddata;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) throws MerchantException {
		try{
			// The text must parse as yyyyMMddHHmmss, a 14-digit year-to-second stamp.
			Date.isValid(datetime,Date.date8time6format);
		}catch(Exception me){
			throw new MerchantException(me, 101);
		}
		this.datetime = datetime;
	}
	public String getMerchantid() {
		return merchantid;
	}
	public void setMerchantid(String merchantid) throws MerchantException {
		try{
			MerchantId.isValid(merchantid);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.merchantid = merchantid;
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
	public String getReturnurl() {
		return returnurl;
	}
	public void setReturnurl(String returnurl) throws MerchantException{
		try{
			ReturnUrl.isValid(returnurl);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.returnurl = returnurl;
	}
	
	
	@Override
	public String toString(){
		// Order is merchantip, merchantid, merchant_tid, ordernum, datetime, amt, currency,
		// cardtype, customizeddata; each value is followed by ";", the last included, and an unset
		// field appends the word null.
		StringBuffer signText = new StringBuffer();
		
		signText.append(merchantip);
		signText.append(";");
		
		signText.append(merchantid);
		signText.append(";");
		
		signText.append(merchant_tid);
		signText.append(";");
		
		signText.append(ordernum);
		signText.append(";");
		
		signText.append(datetime);
		signText.append(";");
		
		signText.append(amt);
		signText.append(";");
		
		signText.append(currency);
		signText.append(";");
		
		signText.append(cardtype);
		signText.append(";");
		
		signText.append(customizeddata);
		signText.append(";");		
		
		return signText.toString();
	}

	public String getMerchantip() {
		return merchantip;
	}
	
	public String getMerchant_tid() {
		return merchant_tid;
	}
	public void setMerchant_tid(String merchant_tid) {
		this.merchant_tid = merchant_tid;
	}
	
	public String getVersion() {
		return version;
	}

	public String getFailurl() {
		return failurl;
	}
	
	public void setFailurl(String failurl) throws MerchantException {
		try{
			ReturnUrl.isValid(failurl);
		}catch(MerchantException me){
			throw new MerchantException(me, 101);
		}
		this.failurl = failurl;
	}
	
	public String getCardtype() {
		return cardtype;
	}
	
	
	public void setCardtype(String cardtype) throws MerchantException{
		if(cardtype==null){
			// This and the range error use the message-only constructor, so no 101 code is passed.
			throw new MerchantException("cardtype can not be null. Input: "+cardtype);
		}
		// Non-numeric text makes parseInt throw NumberFormatException, which leaves the method as
		// is rather than as MerchantException.
		int cardinfo = Integer.parseInt(cardtype);
		// Both ends are inclusive: "0" and "50" pass, "-1" and "51" throw.
		if(cardinfo<0 || cardinfo>50){
			throw new MerchantException("Invalid cardtype range. Should be 0 - 50. Input: "+cardtype);
		}
		this.cardtype = cardtype;
	}
	public String getLocale() {
		return locale;
	}
	
	/**
	 * Null becomes "", so the stored locale is never null after this call.
	 */
	public void setLocale(String locale) throws MerchantException {
		if(locale==null) {
			this.locale = "";
		}else {
			this.locale = locale;
		}
	}

	public final String getPaytype() {
		return paytype;
	}

	/**
	 * This and the following final setters store the value without any check and cannot be
	 * overridden by subclasses.
	 */
	public final void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public final String getCardnum() {
		return cardnum;
	}

	public final void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public final String getCardexpirydate() {
		return cardexpirydate;
	}

	public final void setCardexpirydate(String cardexpirydate) {
		this.cardexpirydate = cardexpirydate;
	}

	public final String getCvv() {
		return cvv;
	}

	public final void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public final String getHolder_name() {
		return holder_name;
	}

	public final void setHolder_name(String holder_name) {
		this.holder_name = holder_name;
	}

	public final String getNotifyurl() {
		return notifyurl;
	}

	public final void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}
	
	public String getStan() {
		return stan;
	}
	/**
	 * Declares MerchantException but performs no validation before storing.
	 */
	public void setStan(String stan) throws MerchantException {
		this.stan = stan;
	}

	public final String getHolder_id() {
		return holder_id;
	}

	public final void setHolder_id(String holder_id) {
		this.holder_id = holder_id;
	}

	public final String getHolder_mobile() {
		return holder_mobile;
	}

	public final void setHolder_mobile(String holder_mobile) {
		this.holder_mobile = holder_mobile;
	}

	public final String getHolder_bankid() {
		return holder_bankid;
	}

	public final void setHolder_bankid(String holder_bankid) {
		this.holder_bankid = holder_bankid;
	}

	public final String getExtrafield1() {
		return extrafield1;
	}

	public final void setExtrafield1(String extrafield1) {
		this.extrafield1 = extrafield1;
	}

	public final String getExtrafield2() {
		return extrafield2;
	}

	public final void setExtrafield2(String extrafield2) {
		this.extrafield2 = extrafield2;
	}

	public final String getExtrafield3() {
		return extrafield3;
	}

	public final void setExtrafield3(String extrafield3) {
		this.extrafield3 = extrafield3;
	}

	public final String getExtrafield4() {
		return extrafield4;
	}

	public final void setExtrafield4(String extrafield4) {
		this.extrafield4 = extrafield4;
	}

	public final String getExtrafield5() {
		return extrafield5;
	}

	public final void setExtrafield5(String extrafield5) {
		this.extrafield5 = extrafield5;
	}

}
