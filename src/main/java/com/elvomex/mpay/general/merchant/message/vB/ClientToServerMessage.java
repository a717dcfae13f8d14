/*
 * Holds the fields of a client-to-server request, each kept as a string. Most setters check their
 * input with a field validator and rethrow any failure as a MerchantException with code 101. The
 * field is assigned only after the check passes, so a failed set leaves the old value. Fields stay
 * null until set, except version, which copies the static gversion when the object is built.
 */
package com.elvomex.mpay.general.merchant.message.vB;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.merchant.message.field.Amount;
import com.elvomex.mpay.general.merchant.message.field.Currency;
import com.elvomex.mpay.general.merchant.message.field.Date;
import com.elvomex.mpay.general.merchant.message.field.MerchantId;
import com.elvomex.mpay.general.merchant.message.field.OrderNum;
import com.elvomex.mpay.general.merchant.message.field.ReturnUrl;

public class ClientToServerMessage {
	/**
	 * Copied into version at construction, so changing it affects only instances created
	 * afterwards.
	 */
	public static String gversion = "11.0";
	
  protected String version = gversion;
  protected String locale;
  protected String amt;
  protected String datetime;
  protected String ordernum;
  protected String currency;
  protected String merchant_tid;
  protected String merchantid;
  protected String customizeddata;
  protected String merchantip;
  protected String returnurl;
  protected String failurl;
  protected String cardtype;
  protected String paytype;
  protected String cardnum;
  protected String cardexpirydate;
  protected String cvv;
  protected String holder_name;
  protected String notifyurl;
  
  
  
  public ClientToServerMessage(){}



  public String getAmt() {
    return amt;
  }

  /**
   * The validator's MerchantException is wrapped with code 101, and amt is assigned only when
   * validation throws nothing.
   */
  public void setAmt(String amt) throws MerchantException {
    try {
    	Amount.isValid(amt);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    this.amt = amt;
  }


  public String getCurrency() {
    return currency;
  }

  /**
   * Unlike setAmt, this catches any Exception, so runtime errors from the currency check are also
   * wrapped with code 101.
   */
  public void setCurrency(String currency) throws MerchantException {
    try {
        Currency.isValid(currency);
    } catch(Exception e) {
        throw new MerchantException(e, 101);
    }
    this.currency = currency;
  }


  public String getCustomizeddata() {
    return customizeddata;
  }

  /**
   * Null is stored as the empty string; a length of 500 is accepted, while 501 is rejected with
   * code 101.
   */
  public void setCustomizeddata(String customizeddata) throws MerchantException {
    if (customizeddata == null) {
      customizeddata = "";
    } else if (customizeddata.length() > 500) {
      throw new MerchantException("Customized data length too long. should be less than or equal to 500. Input: " + customizeddata, 101);
    }
    this.customizeddata = customizeddata;
  }


  public String getDatetime() {
    return datetime;
  }



  /**
   * The value must match the pattern yyyyMMddHHmmss, a fourteen-character year-to-second form with
   * no separators. Any Exception from the check is wrapped with code 101.
   */
  public void setDatetime(String datetime) throws MerchantException {
    try {
    	Date.isValid(datetime, "yyyyMMddHHmmss");
    } catch(Exception e) {
    	throw new MerchantException(e, 101);
    }
    this.datetime = datetime;
  }


  public String getMerchantid() {
    return merchantid;
  }

  public void setMerchantid(String merchantid) throws MerchantException {
    try {
		MerchantId.isValid(merchantid);
	} catch(MerchantException e) {
		throw new MerchantException(e, 101);
	}
	this.merchantid = merchantid;
  }


  public String getOrdernum() {
    return ordernum;
  }

  public void setOrdernum(String ordernum) throws MerchantException {
    try {
		OrderNum.isValid(ordernum);
	}  catch(MerchantException e) {
		throw new MerchantException(e, 101);
	}
    this.ordernum = ordernum;
  }
  	

  public String getReturnurl() {
    return returnurl;
  }

  public void setReturnurl(String returnurl) throws MerchantException {
    try {
    	ReturnUrl.isValid(returnurl);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    this.returnurl = returnurl;
  }


  @Override
  public String toString() {
    StringBuilder outputStr = new StringBuilder();
    // Writes nine fields in fixed order, each followed by ';', so the result ends with a semicolon
    // and a null field appears as the text "null". Version, locale, the URLs and the card number,
    // expiry, CVV and holder name are left out.
    outputStr.append(merchantip).append(";")
      .append(merchantid).append(";")
      .append(merchant_tid).append(";")
      .append(ordernum).append(";")
      .append(datetime).append(";")
      .append(amt).append(";")
      .append(currency).append(";")
      .append(cardtype).append(";")
      .append(customizeddata).append(";");
    return outputStr.toString();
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

  /**
   * Uses the same ReturnUrl check as setReturnurl.
   */
  public void setFailurl(String failurl) throws MerchantException {
	try {
		ReturnUrl.isValid(failurl);
	} catch(MerchantException e) {
		throw new MerchantException(e, 101);
	}
    this.failurl = failurl;
  }


  public String getCardtype() {
    return cardtype;
  }

  /**
   * Null is rejected, then the string must parse to an integer from 0 to 50 inclusive, so "51" or
   * "-1" throws. A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
   * not wrapped. These exceptions carry no code, unlike the 101 used by the other setters.
   */
  public void setCardtype(String cardtype) throws MerchantException {
    if (cardtype == null) {
      throw new MerchantException("cardtype can not be null. Input: " + cardtype);
    }
    int cardtypeInt = Integer.parseInt(cardtype);
    if (cardtypeInt < 0 || cardtypeInt > 50) {
      throw new MerchantException("Invalid cardtype range. Should be 0 - 50. Input: " + cardtype);
    }
    this.cardtype = cardtype;
  }
  
  public String getLocale() {
	  return this.locale;
  }
  
  /**
   * Null is stored as the empty string, so getLocale returns null only before any call.
   */
  public void setLocale(String locale) throws MerchantException {
	  if (locale == null) {
		  this.locale = "";
	  } else {
		  this.locale = locale;
	  }
  }



public final String getPaytype() {
	return paytype;
}



/**
 * This setter and the ones below store their argument as given, with no check.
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

  
  
}
