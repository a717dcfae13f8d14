/*
 * Builds a payment request whose semicolon-joined text is what Merchant encrypts and signs. The
 * four constructors differ only in how many fields they set. Each then fills merchantip with the
 * host's IPv4 interface addresses, found through getIPs and localHostInterfaceAddresses. toString
 * fixes the field order and ends with EOL;, and isValid keeps that text under 256 characters.
 */
package com.elvomex.mpay.client.vB;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.merchant.message.vB.ClientToServerMessage;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class MerchantClientReqMessage extends ClientToServerMessage{
	
	public MerchantClientReqMessage(
			String merchantid,
			String merchant_tid, 
			String ordernum, 
			String datetime,
			String amt, 
			String currency,
			String returnurl,
			String failurl,
			String cardtype,
			String customizeddata) throws MerchantException
	{
		
		this.setMerchantid(merchantid);
		this.setMerchant_tid(merchant_tid);
		this.setOrdernum(ordernum);
		this.setDatetime(datetime);
		this.setAmt(amt);
		this.setCurrency(currency);
		this.setReturnurl(returnurl);
		this.setFailurl(failurl);
		this.setCardtype(cardtype);
		// This form takes no locale argument, so locale is set to null and appears as the text
		// null in toString.
		this.setLocale(null);
		this.setCustomizeddata(customizeddata);

		String[] ips;
		try {
			// getIPs returns null when the host lookup or the interface listing fails; ips.length
			// then throws, and the catch reports it as code 0xc4.
			ips = this.getIPs();
			merchantip = "";
			for(int i=0;i<ips.length;i++)
			{
				merchantip += ips[i]+"_";
			}
			
		} catch (Exception e) {
			throw new MerchantException(e,0xc4);
		}
	}
	
	public MerchantClientReqMessage(
			String merchantid,
			String merchant_tid, 
			String ordernum, 
			String datetime,
			String amt, 
			String currency,
			String returnurl,
			String failurl,
			String cardtype,
			String locale,
			String customizeddata) throws MerchantException
	{
		
		this.setMerchantid(merchantid);
		this.setMerchant_tid(merchant_tid);
		this.setOrdernum(ordernum);
		this.setDatetime(datetime);
		this.setAmt(amt);
		this.setCurrency(currency);
		this.setReturnurl(returnurl);
		this.setFailurl(failurl);
		this.setCardtype(cardtype);
		this.setLocale(locale);
		this.setCustomizeddata(customizeddata);
		
		String[] ips;
		try {
			ips = this.getIPs();
			merchantip = "";
			for(int i=0;i<ips.length;i++)
			{
				merchantip += ips[i]+"_";
			}
		} catch (Exception e) {
			throw new MerchantException(e,0xc4);
		}
	}
	
	public MerchantClientReqMessage(
			String merchantid,
			String merchant_tid, 
			String ordernum, 
			String datetime,
			String amt, 
			String currency,
			String returnurl,
			String failurl,
			String cardtype,
			String locale,
			String customizeddata,
			String notifyurl) throws MerchantException
	{
		
		this.setMerchantid(merchantid);
		this.setMerchant_tid(merchant_tid);
		this.setOrdernum(ordernum);
		this.setDatetime(datetime);
		this.setAmt(amt);
		this.setCurrency(currency);
		this.setReturnurl(returnurl);
		this.setFailurl(failurl);
		this.setCardtype(cardtype);
		this.setLocale(locale);
		this.setCustomizeddata(customizeddata);
		this.setNotifyurl(notifyurl);
		
		String[] ips;
		try {
			ips = this.getIPs();
			merchantip = "";
			for(int i=0;i<ips.length;i++)
			{
				merchantip += ips[i]+"_";
			}
		} catch (Exception e) {
			throw new MerchantException(e,0xc4);
		}
	}
	
	public MerchantClientReqMessage(
			String merchantid,
			String merchant_tid, 
			String ordernum, 
			String datetime,
			String amt, 
			String currency,
			String returnurl,
			String failurl,
			String cardtype,
			String locale,
			String customizeddata,
			String notifyurl,
			String paytype,
			String cardnum,
			String cardexpirydate,
			String cvv,
			String holder_name) throws MerchantException
	{
		
		this.setMerchantid(merchantid);
		this.setMerchant_tid(merchant_tid);
		this.setOrdernum(ordernum);
		this.setDatetime(datetime);
		this.setAmt(amt);
		this.setCurrency(currency);
		this.setReturnurl(returnurl);
		this.setFailurl(failurl);
		this.setCardtype(cardtype);
		this.setLocale(locale);
		this.setCustomizeddata(customizeddata);
		this.setNotifyurl(notifyurl);
		this.setPaytype(paytype);
		this.setCardnum(cardnum);
		this.setCardexpirydate(cardexpirydate);
		this.setCvv(cvv);
		this.setHolder_name(holder_name);
		String[] ips;
		try {
			ips = this.getIPs();
			merchantip = "";
			for(int i=0;i<ips.length;i++)
			{
				merchantip += ips[i]+"_";
			}
		} catch (Exception e) {
			throw new MerchantException(e,0xc4);
		}
	}
	
	/*
	 * Check whether the message is valid or not.
	 */
	public boolean isValid() throws MerchantException
	{
		//check customizeddata
		String msg = this.toString();
		// Any over-long message fails here, whichever field makes it long: 255 characters passes
		// and 256 throws with code 0x65.
		if(msg != null && msg.length() >= 256)
			throw new MerchantException("Message length is too large. Customized data should be shorter: "+ this.customizeddata, 0x65);
		
		return true;
	}
	
	public String toString()
	{
		// returnurl and failurl are not part of this text because Merchant.encrypt puts them in
		// the header instead; any field left unset appears as null.
		return merchantip+";"+merchantid+";"+merchant_tid+";"+ordernum+";"+datetime+";"+amt+";"+currency+";"+cardtype+";"+customizeddata+";"+
				locale+";"+ notifyurl+";"+paytype+";"+cardnum+";"+cardexpirydate+";"+cvv+";"+holder_name+";EOL;";
	}
	
	private String[] getIPs(){
		String[] ips = null;
		try {
			// The local host address is only printed; the returned addresses come from the
			// interface list.
			String localhostname = java.net.InetAddress.getLocalHost().getHostAddress();
			System.out.println("client.vB.MerchantClientReqMessage.java----->Localhost address: "+ localhostname);
			
			try {
				List list = localHostInterfaceAddresses();
				ips = new String[list.size()];
				for(int i=0;i<list.size();i++)
				{
					ips[i] = list.get(i).toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		return ips;
	}
	
    // Collects the IPv4 addresses of all local network interfaces
    private List localHostInterfaceAddresses() throws SocketException
    {
    	
        List interfaceaddresses = new LinkedList();


        Enumeration internetinterfaces = NetworkInterface.getNetworkInterfaces();
        // When there are no interfaces, the method returns an empty list rather than null.
        if(internetinterfaces == null)
        {
            return interfaceaddresses;
        }
        do
        {
            if(!internetinterfaces.hasMoreElements())
            {
                break;
            }
            NetworkInterface interinterface = (NetworkInterface)internetinterfaces.nextElement();
            Enumeration ipaddrs = interinterface.getInetAddresses();
            if(ipaddrs == null)
            {
                // In a do-while loop, continue jumps to the always-true condition, so this moves
                // on to the next interface.
                continue;
            }
            do
            {
                if(!ipaddrs.hasMoreElements())
                {
                    break;
                }
                InetAddress interinetaddr = (InetAddress)ipaddrs.nextElement();
                StringTokenizer tokenizer = new StringTokenizer(interinetaddr.getHostAddress(), ".");
                // Only addresses with four dot-separated parts pass; IPv6 text is written with
                // colons, so it is skipped.
                if(tokenizer.countTokens() == 4)
                {
                    interfaceaddresses.add(interinetaddr);
                }
            } while(true);
        } while(true);
        return interfaceaddresses;
    }

}
