/*
 * Holds the fields of a server-to-client response, each kept as a string. The setters for amount,
 * currency, order number, ref, response code, settle date and system date-time run a field check
 * first. On failure they rethrow a MerchantException with code 101, and they store the value only
 * on success. customizeddata, return_payno and fi_post_dt are stored without a check, and toString
 * writes all ten fields as one semicolon-separated line.
 */
package com.elvomex.mpay.general.merchant.message.vB;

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

  public ServerToClientMessage(){}


  public String getAmt() {
    return amt;
  }

  /**
   * A failed check is rethrown with code 101 and leaves the previous amount in place; the other
   * validated setters follow the same pattern.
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

  public void setCurrency(String currency) throws MerchantException {
    try {
    	Currency.isValid(currency);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    
    this.currency = currency;
  }


  public String getCustomizeddata() {
    return customizeddata;
  }

  /**
   * Null becomes the empty string, and unlike the request class there is no 500-character limit.
   */
  public void setCustomizeddata(String customizeddata) {
    if (customizeddata == null) {
      customizeddata = "";
    }
    this.customizeddata = customizeddata;
  }


  public String getOrdernum() {
    return ordernum;
  }

  public void setOrdernum(String ordernum) throws MerchantException {
    try {
    	OrderNum.isValid(ordernum);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    this.ordernum = ordernum;
  }


  public String getRef() {
    return ref;
  }

  public void setRef(String ref) throws MerchantException {
    try {
    	Ref.isValid(ref);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    this.ref = ref;
  }


  public String getRspcode() {
    return rspcode;
  }

  public void setRspcode(String rspcode)  throws MerchantException {
    try {
    	RspCode.isValid(rspcode);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    this.rspcode = rspcode;
  }


  public String getSettledate() {
    return settledate;
  }

  public void setSettledate(String settledate) throws MerchantException {
    try {
    	SettleDate.isValid(settledate);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    this.settledate = settledate;
  }


  public String getSysdatetime() {
    return sysdatetime;
  }

  public void setSysdatetime(String sysdatetime) throws MerchantException {
    try {
    	SysDateTime.isValid(sysdatetime);
    } catch(MerchantException e) {
    	throw new MerchantException(e, 101);
    }
    this.sysdatetime = sysdatetime;
  }


  public String getReturn_payno() {
    return return_payno;
  }

  /**
   * Stored as given; nothing here throws, despite the declared MerchantException.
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
public String toString() {
    StringBuilder outputStr = new StringBuilder();
    // The order is ordernum, sysdatetime, ref, amt, currency, settledate, rspcode, customizeddata,
    // return_payno, fi_post_dt. Each field is followed by ';', so the output holds ten semicolons
    // and ends with one, and a null field prints as "null".
    outputStr.append(ordernum).append(";")
      .append(sysdatetime).append(";")
      .append(ref).append(";")
      .append(amt).append(";")
      .append(currency).append(";")
      .append(settledate).append(";")
      .append(rspcode).append(";")
      .append(customizeddata).append(";")
      .append(return_payno).append(";")
      .append(fi_post_dt).append(";");
    return outputStr.toString();
  }

  

  
}
