package com.elvomex.mpay.client.v9;

import com.elvomex.mpay.general.merchant.message.v9.ServerToClientMessage;

/**
* Merchant response message parsed from a ';'-separated string.
*/
public class MerchantClientRspMessage  extends ServerToClientMessage
{
  public MerchantClientRspMessage(String msg) 
  {
  	super();
  	
    // At least seven fields are required, otherwise the fixed indexes below throw. String.split
    // drops trailing empty fields, which shortens the count.
    String[] msgs = msg.split(";");    
    System.out.println("mpay.client.v9.MerchantClientRspMessage.java----->msgs length=" + msgs.length + ";msg=" + msg);
    ordernum = msgs[0];
  	sysdatetime = msgs[1];
  	ref = msgs[2];
    amt = msgs[3];
    currency = msgs[4];
  	settledate = msgs[5];
    rspcode = msgs[6];
    
    // With eight fields or more than nine, field 7 holds the customized data; nine fields are
    // return_payno and fi_post_dt without it.
    if( msgs.length > 7 && msgs.length != 9){
      customizeddata = msgs[7];
      if( msgs.length > 9 ) { 
      	return_payno = msgs[8];
        fi_post_dt = msgs[9];
      }
    }else{
      customizeddata = "";
      if( msgs.length > 8 ) {
      	return_payno = msgs[7];
        fi_post_dt = msgs[8];
      }
    }
 
   
  }

  
  
  
}
