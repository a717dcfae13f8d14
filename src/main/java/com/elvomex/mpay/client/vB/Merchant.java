/*
 * Holds one merchant's key material and uses it to turn request messages into hex-encoded
 * encrypted or signed strings, and to read hex-encoded responses back. The constructor loads a
 * PKCS12 keystore and the server certificate, and the other methods depend on the pki, keystore
 * and password it leaves behind. Outgoing data is encrypted to the server certificate and signed
 * with the keystore. Incoming data is decrypted with the keystore and checked against the server
 * certificate, and all of it passes through byte2hex or hex2byte on the way in or out.
 */
package com.elvomex.mpay.client.vB;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.util.crypto.PKI;
import com.elvomex.mpay.general.util.crypto.PKIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class Merchant {
	
	private PKI pki;
	/**
	 * Holds the merchant's private key and certificate, which decrypt and sign read using
	 * keystore_password.
	 */
	private KeyStore keystore;
	/**
	 * The server's certificate: encrypt encrypts to it and verifySig checks signatures against it.
	 */
	private X509Certificate mpayservercert;
	private X509Certificate merclientcert;
	private String merchantid;
	private String merchant_tid;
	private String keystore_password;
	
	public Merchant(String merchantid, String merchant_tid, String serverCertPath, 
			String clientCertPath, String keystore_password) throws MerchantException
	{
		try{
			
			this.keystore_password = keystore_password;
			this.merchantid = merchantid;
			this.merchant_tid = merchant_tid;
			File file = new File(serverCertPath);
			// Both exceptions thrown here sit inside the try, so the catch below rewraps them with
			// code 0xc4.
			if(!file.exists()){
				throw new MerchantException("Server cert file can not be found. Input: "+serverCertPath, 0xc5);
			}
			File file2 = new File(clientCertPath);
			if(!file2.exists()){
				throw new MerchantException("Client cert file can not be found. Input: "+clientCertPath, 0xc5);
			}
			// The client cert path is read as a PKCS12 keystore, not as a bare certificate.
			FileInputStream fin = new FileInputStream(clientCertPath);
			keystore = KeyStore.getInstance("PKCS12");
	        keystore.load(fin, keystore_password.toCharArray());
	        pki = PKIFactory.create(4);
	        // The certificate is found by an alias built from the ids; for example, merchantid 123
	        // and tid 01 give merchant12301.
	        this.merclientcert = (X509Certificate)pki.getCert(keystore, "merchant"+this.merchantid+this.merchant_tid);
	        this.mpayservercert = pki.getCertFromfile(serverCertPath);
	        fin.close();
			
		}catch(Exception e)
		{
			e.printStackTrace();
			throw new MerchantException(e, "Merchant Object creation failed: "+e.toString(), 0xc4);
		}
		
	}
	
	public String encrypt(MerchantClientReqMessage msg) throws MerchantException
	{
		try{
			String encmsg = pki.encrypt(msg.toString(), mpayservercert, 0);
			// The URLs are hex-encoded so that a ';' inside them cannot be taken as a header
			// separator, and this header is only base64-encoded, not encrypted.
			String encmsg_header = msg.getVersion()+";"+msg.getMerchantid()+";"+msg.getMerchant_tid()+";"+this.byte2hex(msg.getReturnurl())+";"+this.byte2hex(msg.getFailurl());
			System.out.println("encmsg_header: "+encmsg_header);
			String encmsg_header_base64 = pki.base64Encode(encmsg_header);
			// The result is hex(base64(header) + ",,;" + ciphertext), so the receiver splits on
			// ",,;" after hex-decoding.
			return this.byte2hex(encmsg_header_base64+",,;"+encmsg);
		}catch(Exception e)
		{
			e.printStackTrace();
			throw new MerchantException(e, 0xbb);
		}
	}
	
	public MerchantClientRspMessage decrypt(String encmsg_hex) throws MerchantException
	{
		try{
			String encmsg = this.hex2byte(encmsg_hex);
			return new MerchantClientRspMessage(pki.decrypt(encmsg, keystore, this.keystore_password, 0));
		}catch(Exception e)
		{
			e.printStackTrace();
			throw new MerchantException(e, 0xbb);
		}
	}
	
	public String sign(MerchantClientReqMessage msg) throws MerchantException
	{
		try{
			return this.byte2hex(pki.genSig(msg.toString(), keystore, this.keystore_password, 0));
		}catch(Exception e)
		{
			e.printStackTrace();
			throw new MerchantException(e, 0xbb);
		}
	}
	
	public boolean verifySig(MerchantClientRspMessage rspMsg, String sig_hex) throws MerchantException
    {
        try
        {
        	String sig_bytes = hex2byte(sig_hex);
            return pki.verifySig(rspMsg.toString(), sig_bytes, mpayservercert, 0);
        }
        catch(Exception e)
        {
        	throw new MerchantException(e, 0xbb);
        }
    }
	
	public String getCertserial()
	{
		// Returns the decimal form of the client certificate's serial number.
		return this.merclientcert.getSerialNumber().toString();
	}
	
	private String byte2hex(byte abyte0[])
        throws Exception
    {
       	if (abyte0 != null && abyte0.length > 0) 
       	{
       		StringBuffer stringbuffer = new StringBuffer(2 * abyte0.length);
       		for(int i = 0; i < abyte0.length; i++)
       		{
       			// The shift happens before the mask, so a negative byte still yields 0-15; byte
       			// 0xAB gives a high nibble of 10, which becomes 'A' (65), and a low nibble of 11,
       			// which becomes 'B'.
       			int ival = (byte)(abyte0[i] >> 4 & 0xf);
       			if(ival > 9)
       			{
       				ival += 65;
       				ival -= 10;
       			}
       			else
       				ival += 48;
       			stringbuffer.append((char)(byte)ival);
       			ival = (byte)(abyte0[i] & 0xf);
       			if(ival > 9)
       			{
       				ival += 65;
       				ival -= 10;
       			}
       			else
       				ival += 48;
       			stringbuffer.append((char)(byte)ival);
       		}
       		return new String(stringbuffer);
       		}
       	else 
       	{
       		return "";
       	}
    }
	
	private byte[] hex2byte(byte[] abyte0)
	{
		if(abyte0 == null || abyte0.length == 0)
			return null;
		byte abyte1[] = new byte[abyte0.length];
		int i = 0;
		for(int j = 0; j < abyte0.length; j++)
		{
			byte byte0;
			if(abyte0[j] >= 48 && abyte0[j] <= 57)
				byte0 = (byte)((char)abyte0[j] - 48);
			else
			if(abyte0[j] >= 97 && abyte0[j] <= 102)
				byte0 = (byte)(((char)abyte0[j] - 97) + 10);
			else
			if(abyte0[j] >= 65 && abyte0[j] <= 70)
				byte0 = (byte)(((char)abyte0[j] - 65) + 10);
			else
			if((byte0 = (byte)((char)abyte0[j] - 48)) > 15)
				byte0 = 0;
			// Even positions fill the high nibble, and odd ones OR in the low nibble and advance
			// i, so "3c" gives 0x30 and then 0x3C. A trailing odd digit is written but not
			// counted, so the copy below drops it.
			if(j % 2 != 0)
			{
				abyte1[i] = (byte)(abyte1[i] | byte0);
				i++;
			} else
			{
				abyte1[i] = (byte)(byte0 << 4);
			}
		}

		byte abyte2[] = new byte[i];
		System.arraycopy(abyte1, 0, abyte2, 0, i);
		return abyte2;
	}
	
	/**
	 * Decodes hex from the string's default-charset bytes and turns each decoded byte into one
	 * char; null or empty input gives "".
	 */
	private String hex2byte(String string)
	{
		if(string == null || string.isEmpty())
			return "";
		byte abyte0[] = hex2byte(string.getBytes());
		StringBuffer stringbuffer = new StringBuffer(abyte0.length);
		for(int i = 0; i < abyte0.length; i++)
			stringbuffer.append((char)abyte0[i]);

		return stringbuffer.toString();
	}
	
	public String byte2hex(String s)
            throws Exception
    {
        return byte2hex(s.getBytes());
    }

}
