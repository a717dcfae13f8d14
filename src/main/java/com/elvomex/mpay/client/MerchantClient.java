/*
 * Computes SHA-256 signatures as 64 uppercase hex characters for several request and response
 * formats, and makes random salts. Each public hash method joins its chosen fields in a fixed
 * order and passes the text to hashString, so a verifier must build the identical string. The
 * semicolon formats use characters 1 to 8 of s, V3 uses pipes and the whole salt, and V5 uses
 * semicolons and the whole salt.
 */
package com.elvomex.mpay.client;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

public class MerchantClient {
	
	private String hexString="0123456789ABCDEF";
	
	public String genSalt(){
		return genSalt(16);
	}

	/**
	 * The default length of 16 meets the nine-character minimum that the substring-based hashes
	 * need.
	 */
	private String genSalt(int length){
		StringBuilder sb=new StringBuilder();
		for (char c='0'; c<='9'; c++)
			sb.append(c);
		for (char c='a'; c<='z'; c++)
			sb.append(c);
		
		char[] symbol=sb.toString().toCharArray();
		Random random = new SecureRandom();
		char[] salt=new char[length];
		for (int i=0; i<length; i++)
			salt[i]=symbol[random.nextInt(symbol.length)];
		return new String(salt);
	}

	/**
	 * Throws StringIndexOutOfBoundsException when s is under nine characters; u "id", s
	 * "0123456789", m "X" hash the text "id;12345678;X".
	 */
	public String  genHashRequest(String u, String s, String m){
		String p=u + ";" + s.substring(1,9) + ";" + m;
		return hashString(p, "SHA-256");
	}

	public String genHashResponse(String u, String s, String m){
		String p=u + ";" + s.substring(1,9) + ";" + m;
		return hashString(p, "SHA-256");
	}	

	//For v3 
	public String genHashRequestV3(String u, String s, String m){
		// The whole salt goes in, so any length works: u "id", s "abc", m "X" give "id|abc|X".
		String p=u + "|" + s + "|" + m;
		return hashString(p, "SHA-256");
	}

	public String genHashResponseV3(String u, String s, String m){
		String p=u + "|" + s + "|" + m;
		return hashString(p, "SHA-256");
	}
	
	/**
	 * The overloads differ only in parameter count, and here prn precedes s while the 16-parameter
	 * form puts s first. The text is r;c;a;m;salt-part;currency;lang;redirectURL, taken from s
	 * rather than the salt parameter.
	 */
	public String genHashValue(String m, String a, String r, String c, String currency, String lang, String redirectURL, String salt,
							   String domainName, String portfolioId, String memo,String encodingType, String secureId, String prn,String s){
		return hashString(r + ";" + c + ";" + a + ";" + m + ";" + s.substring(1,9) + ";" + currency + ";" + lang + ";" + redirectURL, "SHA-256");
	}
	
	/**
	 * The response text starts with currency, then c and a, an order distinct from the request
	 * side that the counterpart's verifier must match.
	 */
	public String genHashValueResponse(String m, String a, String r, String c, String currency, String merchantTransRef, String merchantTransNo, String transactionType,
						           	String transactionStatus, String transactionTime, String lang, String s){
		return hashString(currency + ";" + c + ";" + a + ";" + s.substring(1,9) + ";" + m + ";" + merchantTransRef + ";" + transactionType + ";" + transactionTime, "SHA-256");
	}	
	
	/**
	 * With prn "P1" the text runs r;c;a;m;salt-part;P1;currency;lang;redirectURL.
	 */
	public String genHashValue(String m, String a, String r, String c, String currency, String lang, String redirectURL, String salt,
		String domainName, String portfolioId, String memo,String encodingType, String signature, String secureId, String s, String prn){
		return hashString(r + ";" + c + ";" + a + ";" + m + ";" + s.substring(1,9) + ";" + prn + ";" + currency + ";" + lang + ";" + redirectURL, "SHA-256");
	}
	
	/**
	 * signature sits right after the salt part, before m.
	 */
	public String genHashValueResponse(String m, String a, String r, String c, String currency, String merchantTransRef, String merchantTransNo, String transactionType,
	            	String transactionStatus, String transactionTime, String lang, String s, String signature){
		return hashString(currency + ";" + c + ";" + a + ";" + s.substring(1,9) + ";" + signature + ";" + m + ";" + merchantTransRef + ";" + transactionType + ";" + transactionTime, "SHA-256");
	}	

	/**
	 * Besides prn, the salt argument itself is appended as the final field after redirectURL.
	 */
	public String genHashValue(String m, String a, String r, String c, String currency, String lang, String redirectURL, String salt,
		String domainName, String portfolioId, String memo, String encodingType, String secureId, String signature, String secureInfo, String s, String prn){
		// currency and lang are joined without a separator
		return hashString(r + ";" + c + ";" + a + ";" + m + ";" + s.substring(1,9) + ";" + prn + ";" + currency + lang + ";" + redirectURL + ";" + salt, "SHA-256");
	}
	
	public String genHashValueResponse(String m, String a, String r, String c, String currency, String currencySuffix, String merchantTransRef, String merchantTransNo, String transactionType,
	    String transactionStatus, String transactionTime, String lang, String s, String signature){
		// currency and currencySuffix are joined without a separator
		return hashString(currency + currencySuffix + ";" + c + ";" + a + ";" + s.substring(1,9) + ";" + signature + ";" + m + ";" + merchantTransRef + ";" + transactionType + ";" + transactionTime, "SHA-256");
	}		
	
	/**
	 * u "id", s "abc", m "X" hash "abc;id;X", while the response form gives "X;id;abc", so the two
	 * differ unless m equals s.
	 */
	public String genHashRequestV5(String u, String s, String m){
		String p=s + ";" + u + ";" + m;
		return hashString(p, "SHA-256");
	}
	
	public String genHashResponseV5(String u, String s, String m){
		String p=m + ";" + u + ";" + s;
		return hashString(p, "SHA-256");
	}	
	
	/**
	 * Any failure, such as an unknown algorithm, prints a line and returns the empty string
	 * instead of throwing; UTF-8 bytes keep non-ASCII input hashing the same on every platform.
	 */
	private String hashString(String plainText, String algorithm) {
		String hashString="";
		try{
	        MessageDigest digest = MessageDigest.getInstance(algorithm);
	        byte[] hash = digest.digest(plainText.getBytes("UTF-8"));
	        hashString = byte2hex(hash);
		}catch (Exception e){System.out.println("Exception");}
	    return hashString;	
	}
	
	/**
	 * The table field is reached through this because the local builder has the same name.
	 */
	private String byte2hex(byte[] b) { 
		StringBuilder hexString = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			hexString.append(this.hexString.charAt((b[i] & 0xf0) >> 4));
			hexString.append(this.hexString.charAt((b[i] & 0x0f) >> 0));
		}
		return hexString.toString();
	}	
	
	public static void main(String[] args) {
	}

}
