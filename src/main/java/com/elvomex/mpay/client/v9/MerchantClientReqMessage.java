/*
 * Builds the merchant's outbound payment request, filling the inherited message fields through
 * setters. Each constructor records the host's IPv4 addresses as an underscore-terminated list in
 * merchantip. The constructor overloads differ only in how many optional fields they set: locale,
 * notify URL, card data, then holder details. toString flattens every field into the ';'-separated
 * text that Merchant encrypts and signs. isValid rejects that text once it reaches 256 characters.
 * getIPs collects addresses from localHostInterfaceAddresses, which keeps only addresses with four
 * dot-separated parts.
 */
package com.elvomex.mpay.client.v9;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.merchant.message.v9.ClientToServerMessage;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
* Merchant request message; the merchant host's IPv4 addresses are collected into merchantip.
*/
public class MerchantClientReqMessage  extends ClientToServerMessage
{
  public MerchantClientReqMessage ()
  {
    super();       
  }
  
  
  /**
   * The locale is left null here. If gathering addresses throws, this overload appends the
   * loopback address instead of failing, unlike the other constructors.
   */
  public MerchantClientReqMessage (String mid, String mtid, String rordernum, String datetime, String amount, String currency, String returnUrl, String failUrl,
  																	String cardtype, String customizeddata) throws MerchantException
  {
    super();
  	setMerchantid(mid);
  	setMerchant_tid(mtid);
  	setOrdernum(rordernum);	
  	setDatetime(datetime);
  	setAmt(amount);
  	setCurrency(currency);
  	setReturnurl(returnUrl);
  	setFailurl(failUrl);
    setCardtype(cardtype);
    setLocale(null);
    setCustomizeddata(customizeddata);
    
  	try{
  	  String[] ip_elements = this.getIPs();
  	  merchantip = "";
  	  for(int i=0; i<ip_elements.length; i++){
  	  	merchantip += ip_elements[i]+"_";
  	  }
  	}catch(Exception e){
  		merchantip += "127.0.0.1_";
  	}  	
  }
  
  
  /**
   * Same as the previous overload, except that the locale is set from the caller and an address
   * lookup failure throws MerchantException with code 196.
   */
  public MerchantClientReqMessage (String mid, String mtid, String rordernum, String datetime, String amount, String currency, String returnUrl, String failUrl,
                                                                        String cardtype, String locale, String customizeddata) throws MerchantException
  {
    super();
    setMerchantid(mid);
    setMerchant_tid(mtid);
    setOrdernum(rordernum); 
    setDatetime(datetime);
    setAmt(amount);
    setCurrency(currency);
    setReturnurl(returnUrl);
    setFailurl(failUrl);
    setCardtype(cardtype);
    setLocale(locale);
    setCustomizeddata(customizeddata);
   
    try{
      String[] ip_elements = this.getIPs();
      merchantip = "";
      for(int i=0; i<ip_elements.length; i++){
        merchantip += ip_elements[i]+"_";
      }
    }catch(Exception e){
        throw new MerchantException(e,196);
    }
  }
  
  /**
   * Adds a notify URL to the fields set by the locale overload.
   */
  public MerchantClientReqMessage (String mid, String mtid, String rordernum, String datetime, String amount, String currency, String returnUrl, String failUrl,
                                                                        String cardtype, String locale, String customizeddata, String notifyurl) throws MerchantException
  {
    super();
    setMerchantid(mid);
    setMerchant_tid(mtid);
    setOrdernum(rordernum); 
    setDatetime(datetime);
    setAmt(amount);
    setCurrency(currency);
    setReturnurl(returnUrl);
    setFailurl(failUrl);
    setCardtype(cardtype);
    setLocale(locale);
    setCustomizeddata(customizeddata);
    setNotifyurl(notifyurl);
    
    try{
      String[] ip_elements = this.getIPs();
      merchantip = "";
      for(int i=0; i<ip_elements.length; i++){
        merchantip += ip_elements[i]+"_";
      }
    }catch(Exception e){
        throw new MerchantException(e,196);
    }
  }
  
  /**
   * Adds payment type, card number, expiry date, CVV and holder name.
   */
  public MerchantClientReqMessage (String mid, String mtid, String rordernum, String datetime, String amount, String currency, String returnUrl, String failUrl,
                                                                        String cardtype, String locale, String customizeddata, String notifyurl, String paytype, String cardnum, String cardexpirydate, String cvv,
                                                                        String holdername) throws MerchantException
  {
    super();
    setMerchantid(mid);
    setMerchant_tid(mtid);
    setOrdernum(rordernum); 
    setDatetime(datetime);
    setAmt(amount);
    setCurrency(currency);
    setReturnurl(returnUrl);
    setFailurl(failUrl);
    setCardtype(cardtype);
    setLocale(locale);
    setCustomizeddata(customizeddata);
    setNotifyurl(notifyurl);
    setPaytype(paytype);
    setCardnum(cardnum);
    setCardexpirydate(cardexpirydate);
    setCvv(cvv);
    setHolder_name(holdername);
    
    try{
      String[] ip_elements = this.getIPs();
      merchantip = "";
      for(int i=0; i<ip_elements.length; i++){
        merchantip += ip_elements[i]+"_";
      }
    }catch(Exception e){
        throw new MerchantException(e,196);
    }
  }
  
  /**
   * Extends the card overload with the holder's id, mobile number and bank id.
   */
  public MerchantClientReqMessage (String mid, String mtid, String rordernum, String datetime, String amount, String currency, String returnUrl, String failUrl,
                                                                        String cardtype, String locale, String customizeddata, String notifyurl, String paytype, String cardnum, String cardexpirydate, String cvv,
                                                                        String holdername, String holderid, String holdermobile, String holderbankid) throws MerchantException
  {
    super();
    setMerchantid(mid);
    setMerchant_tid(mtid);
    setOrdernum(rordernum); 
    setDatetime(datetime);
    setAmt(amount);
    setCurrency(currency);
    setReturnurl(returnUrl);
    setFailurl(failUrl);
    setCardtype(cardtype);
    setLocale(locale);
    setCustomizeddata(customizeddata);
    setNotifyurl(notifyurl);
    setPaytype(paytype);
    setCardnum(cardnum);
    setCardexpirydate(cardexpirydate);
    setCvv(cvv);
    setHolder_name(holdername);
    setHolder_id(holderid);
    setHolder_mobile(holdermobile);
    setHolder_bankid(holderbankid); 
    
    try{
      String[] ip_elements = this.getIPs();
      merchantip = "";
      for(int i=0; i<ip_elements.length; i++){
        merchantip += ip_elements[i]+"_";
      }
    }catch(Exception e){
        throw new MerchantException(e,196);
    }
  }
  
  
   
  
  /**
   * The check runs on the full serialized text, not only on the customized data, e.g. 255
   * characters pass and 256 throw code 101.
   */
  public boolean isValid() throws MerchantException
  {
  	String v = this.toString();
  	if( v != null && v.length() >= 256) 
  	  throw new MerchantException("Message length is too large. Customized data should be shorter: "+this.customizeddata, 101);
   return true;
  }
  
  
  /**
   * Merchant.encrypt and Merchant.sign both consume this text, so changing the field order or the
   * separators changes the encrypted and signed payload. Unset fields appear as "null" through
   * string concatenation.
   */
  public String toString()
  {   
  	return  merchantip
  	+";"+merchantid
  	+";"+merchant_tid
  	+";"+ordernum
  	+";"+datetime
  	+";"+amt
  	+";"+currency
  	+";"+cardtype
  	+";"+customizeddata
    +";"+locale
  	+";"+notifyurl
  	+";"+paytype
  	+";"+cardnum
  	+";"+cardexpirydate
  	+";"+cvv
  	+";"+holder_name
  	+";"+holder_id
  	+";"+holder_mobile
  	+";"+holder_bankid
  	+";"+extrafield1
  	+";"+extrafield2
  	+";"+extrafield3
  	+";"+extrafield4
  	+";"+extrafield5
  	+";"+"EOL;";  	  	 
  }
  
  /**
   * Get the IP addresses of this host 
   *
   * @return String array with IP addresses 
   */
  private String[] getIPs()
  {
    // Stays null only if an exception is thrown before the array is allocated, because the catch
    // below swallows it.
    String[] ipbuf = null;
    try {
      List ips = localHostInterfaceAddresses();
      ipbuf = new String[ips.size()];
      for (int i = 0; i < ips.size(); ++i)
  	   ipbuf[i] = ((InetAddress) ips.get(i)).toString();
    }catch (Exception e) { }
      return ipbuf;
  }
  /*
   * Get a list of the IPv4 interface addresses of the type XXX.XXX.XXX.XXX
   * of this host. Loop over all the interfaces and exclude all IPv6 addresses.
   */
  
  private List localHostInterfaceAddresses()
  {
    LinkedList addresses = new LinkedList();
    try {
      Enumeration nets = NetworkInterface.getNetworkInterfaces();
      // check to see if we can find any NICs
      if (nets == null)
        return addresses;
      while (nets.hasMoreElements()) {
        NetworkInterface nif = (NetworkInterface) nets.nextElement();
        // check to see if we can get addresses for interface
        Enumeration inets;
        // Interfaces with no address enumeration are skipped instead of stopping the scan.
        if ((inets = nif.getInetAddresses()) == null)
          continue;
        while (inets.hasMoreElements()) {
          // get the individual addresses
          InetAddress inet;
          inet = (InetAddress) inets.nextElement();
          StringTokenizer st = new StringTokenizer(inet.getHostAddress(), ".");
          if (st.countTokens() == 4)
            addresses.add(inet);
        }
        } 
    } catch (Exception e) { }
    // Any exception during the scan is swallowed, so the caller receives whatever addresses were
    // collected before it, possibly none.
    return addresses;
  }

  
}
