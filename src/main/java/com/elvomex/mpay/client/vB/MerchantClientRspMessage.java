/*
 * Parses a decrypted, semicolon-separated server response into the inherited fields. It reads the
 * first seven by position and the rest according to the field count.
 */
package com.elvomex.mpay.client.vB;

import com.elvomex.mpay.general.merchant.message.vB.ServerToClientMessage;

public class MerchantClientRspMessage extends ServerToClientMessage {

	//constructor
	public MerchantClientRspMessage(String rspmsg)
	{
		// split drops trailing empty fields, so an empty last value lowers the count, and fewer
		// than seven fields throws at msgs[6].
		String[] msgs = rspmsg.split(";");
		System.out.println("mpay.client.vB.MerchantClientRspMessage.java----->msgs length="+ msgs.length);
		
		this.ordernum = msgs[0];
		this.sysdatetime = msgs[1];
		this.ref = msgs[2];
		this.amt = msgs[3];
		this.currency = msgs[4];
		this.settledate = msgs[5];
		this.rspcode = msgs[6];
		// With 8 fields or more than 9 fields, index 7 is customizeddata. Otherwise customizeddata is absent
		// and set to "".
		if(msgs.length > 7 && msgs.length != 9)
		{
			this.customizeddata = msgs[7];
			if(msgs.length > 9)
			{
				this.return_payno = msgs[8];
				this.fi_post_dt = msgs[9];
			}
		}
		else
		{
			this.customizeddata = "";
			if(msgs.length > 8)
			{
				this.return_payno = msgs[7];
				this.fi_post_dt = msgs[8];
			}
		}
		
		
		
	}
}
