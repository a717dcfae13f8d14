/*
 * Wraps the MPAY message crypto for one merchant: the constructor loads the merchant's PKCS12
 * keystore and the server certificate once, and every later call reuses them through the shared
 * PKI helper. encrypt and sign turn a request into uppercase hex text for sending, while decrypt
 * and verifySig take hex text back from the server. Outbound data is encrypted to the server
 * certificate and signed with the merchant private key. Inbound data is decrypted with that
 * private key and checked against the server certificate. Every crypto failure is rethrown as
 * MerchantException with code 187.
 */
package com.elvomex.mpay.client.v9;

import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.util.crypto.PKI;
import com.elvomex.mpay.general.util.crypto.PKIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * Class: Merchant
 * Description: Provides Merchant interface to MPAY web services
 */


public class Merchant 
{ 
  /**
   * Loaded from the client certificate file, so that file must be a PKCS12 store holding the
   * merchant private key used by sign and decrypt.
   */
  private KeyStore keystore;
  private PKI pki;
  private X509Certificate merclientcert;
  private X509Certificate mpayservercert;
  /**
   * Kept after loading because sign and decrypt pass it again to unlock the private key.
   */
  private String keystore_password; 
  private String merchantid;
  private String merchant_tid;
  
  
  /**
   * Both files are checked to exist before anything is read. Any failure in loading or lookup is
   * rethrown as MerchantException with code 196.
   */
  public Merchant(String merchantid, String merchant_tid, String mpayServerCertFile_full_path, String merClientCertFile_full_path, String keystore_password) throws MerchantException
  {
  	try{
	  this.keystore_password = keystore_password;
  	  this.merchantid = merchantid;
  	  this.merchant_tid = merchant_tid;
  	  
  	  File mpay = new File(mpayServerCertFile_full_path);
  	  if( !mpay.exists() ){
  	  	throw new MerchantException("Server cert file can not be found. Input: " + mpayServerCertFile_full_path, 197);
  	  }
  	  File mer = new File(merClientCertFile_full_path);
  	  if( !mer.exists()){
  	  	throw new MerchantException("Client cert file can not be found. Input: " + merClientCertFile_full_path, 197);
  	  }
  	  FileInputStream in = new FileInputStream(merClientCertFile_full_path);
  	  this.keystore = KeyStore.getInstance("PKCS12");
  	  this.keystore.load(in, keystore_password.toCharArray());  	  
  	  this.pki = PKIFactory.create(2);
  	  // The alias joins a fixed prefix with the two ids, e.g. merchantid "M01" and merchant_tid
  	  // "T1" give "merchantM01T1".
  	  merclientcert = (X509Certificate)this.pki.getCert(this.keystore, "merchant"+merchantid+merchant_tid);
  	  mpayservercert = this.pki.getCertFromfile(mpayServerCertFile_full_path); 
  	  in.close();
    }catch(Exception e){
    	e.printStackTrace();
  		throw new MerchantException(e, "Merchant Object creation failed: " + e.toString(), 196);
  	}
  }
  
 
  public String encrypt(MerchantClientReqMessage merclientreq) throws MerchantException
  {
  	try{
  	  // Step 1: Encrypt the msg section using mpay server's public key, algorithm = 0
  	  String msgpart = pki.encrypt(merclientreq.toString(), this.mpayservercert, 0);
  	  // Step 2: Build the header section: version, merchant ids, hex-encoded return and fail urls
  	  String headerpart = merclientreq.getVersion() + ";" + merclientreq.getMerchantid() + ";" + merclientreq.getMerchant_tid() + ";" + byte2hex(merclientreq.getReturnurl()) + ";" + byte2hex(merclientreq.getFailurl());
  	  // Step 3: Concatenate total encrypted msg = base64(header) ,,; encrypted msg
  	  String headerOnlyPart = pki.base64Encode(headerpart);
  	  // The ",,;" marker separates the base64 header from the encrypted body, e.g. header "H" and
  	  // body "B" give "H,,;B" before hex encoding.
  	  String encrypted_msg = headerOnlyPart + ",,;" + msgpart;  
  	  // Step 4: byte to hex
  	  return byte2hex(encrypted_msg);  	 
    }catch(Exception e){
    	e.printStackTrace();
  		throw new MerchantException(e,187);
  	}
  }
  
  /**
   * Reverses the hex step of the server reply, decrypts with the merchant private key, and splits
   * the plaintext into response fields.
   */
  public MerchantClientRspMessage decrypt(String enc_rspdata_wth_sig_in_hex) throws MerchantException
  {
  	try{
  	  // Step 1: hex to byte
      String enc_rspdata_wth_sig = hex2byte(enc_rspdata_wth_sig_in_hex);  	  
  	  // Step 2: Decrypt the rspdata section 
  	  MerchantClientRspMessage rsp = new MerchantClientRspMessage(pki.decrypt(enc_rspdata_wth_sig, this.keystore, this.keystore_password, 0));
  	  return rsp;
    }catch(Exception e){
    	e.printStackTrace();
  		throw new MerchantException(e,187);
  	}
  }
  
  // sign + hex encoding
  public String sign(MerchantClientReqMessage merclientreq) throws MerchantException
  {
  	try{
  	  // Step 1: Sign the request message using private key in keystore, algorithm = 0
  	  String sig = pki.genSig(merclientreq.toString(), this.keystore, this.keystore_password, 0);
  	  
  	  // Step 2: byte to hex
  	  return byte2hex(sig);  	 
    }catch(Exception e){
    	e.printStackTrace();
  		throw new MerchantException(e,187);
  	}
  }
  
  /**
   * Checks the response's own serialized text against the hex-decoded signature using the server
   * certificate.
   */
  public boolean verifySig(MerchantClientRspMessage merclientrsp,  String sig_in_hex) throws MerchantException
  {
  	try{
  	  // Step 1: hex to byte
  	  String sig = hex2byte(sig_in_hex);  	  
  	  // Step 2: verify signature
  	  return pki.verifySig(merclientrsp.toString(), sig, this.mpayservercert, 0); 	
    }catch(Exception e){
  		throw new MerchantException(e,187);
  	}
  }
  
  
  
  /**
   * The serial is a BigInteger, so this returns its decimal digits.
   */
  public String getCertserial()
  {
  	return this.merclientcert.getSerialNumber().toString();
  }
  
  
  /**
   * Each byte yields two uppercase hex characters, high nibble first, and null or empty input
   * gives "".
   */
  private String byte2hex(byte[] b) throws Exception {
  	
    if(b==null || b.length<=0) return "";
    
   	StringBuffer sb = new StringBuffer(b.length * 2);

    for (int i = 0; i < b.length; i++) {

      // look up high nibble char

      byte v = (byte)((b[i] >> 4) & 0x0f);

      // Nibbles 10 to 15 are shifted into 'A' to 'F', e.g. byte 0xC3 gives 12, which becomes 'C',
      // and then 3, which becomes '3'.
      v = v > 0x09 ? (byte) (v + ('A' - 0x0a)) : (byte) (v + '0');

      sb.append((char)v);

      // look up low nibble char

      v = (byte)(b[i] & 0x0f);

      v = v > 0x09 ? (byte) (v + ('A' - 0x0a)) : (byte) (v + '0');

      sb.append((char)v);

    }

    return new String(sb);

  }

  
  /**
   * String.getBytes uses the platform default charset, so non-ASCII text depends on it.
   */
  public String byte2hex(String s) throws Exception {
  	
    return byte2hex(s.getBytes());

  }

  
  /**
   * Packs two hex characters into each output byte, e.g. "4A" first stores 0x40 and then ORs in 10
   * to give 0x4A.
   */
  private byte[] hex2byte(byte[] b) {

    if(b==null || b.length==0) return null;

    int sz = b.length;

    byte[] b1 = new byte[sz];

    int l = 0;

    for (int i=0;i<sz;i++) 

        {

          byte v;

          if(b[i]>='0' && b[i]<='9') 

              v = (byte)((char)b[i]-'0');

          else if(b[i]>='a' && b[i]<='f') 

              v = (byte)((char)b[i]-'a'+10);

          else if(b[i]>='A' && b[i]<='F') 

              v = (byte)((char)b[i]-'A'+10);

          else v = (byte)((char)b[i]-'0'); // no checking

          // Characters outside the hex ranges can yield values above 15, which are forced to 0.
          if (v>0x0F) v = 0;

          // even positions hold the high nibble, odd positions complete the byte
          if (i%2 != 0) b1[l++] |= v;

          else b1[l] = (byte)(v << 4);

        }

    // Only completed pairs are counted in l, so a trailing unpaired character is dropped.
    byte[] b2 = new byte[l];

    System.arraycopy(b1,0,b2,0,l);

    return b2;

  } 

  
  /**
   * Null or empty input gives ""; otherwise each decoded byte becomes one char of the result.
   */
  private String hex2byte(String s) {

    if(s==null || s.length()==0) return "";

    byte[] b=hex2byte(s.getBytes());

    StringBuffer sb=new StringBuffer(b.length);

    for (int i=0; i < b.length; i++) {

    	sb.append((char)b[i]);

    }

    return sb.toString();

  }
  
 
  
}
