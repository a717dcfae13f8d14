/*
 * Generates random salts and SHA-256 signatures for request and response messages. A caller gets a
 * salt from genSalt and passes it as s to genHashRequest or genHashResponse. Each joins u, eight
 * salt characters and m with semicolons and returns the digest as uppercase hex. Both use one
 * formula, so either side can recompute the other's value.
 */
package com.elvomex.mpay.client;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

public class MerchantAdmin {
	
	private String hexString="0123456789ABCDEF";
	
	public String genSalt(){
		return genSalt(16);
	}
	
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
	 * s must have at least nine characters or substring throws, and only indices 1 to 8 are
	 * hashed, so salt "abcdefghij" contributes "bcdefghi".
	 */
	public String  genHashRequest(String u, String s, String m){
		String p=u + ";" + s.substring(1,9) + ";" + m;
		return hashString(p, "SHA-256");
	}

	public String genHashResponse(String u, String s, String m){
		String p=u + ";" + s.substring(1,9) + ";" + m;
		return hashString(p, "SHA-256");
	}	
	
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
	 * Each byte gives two uppercase hex digits, high nibble first, and masking before the shift
	 * keeps negative bytes in 0..15, so 0xA7 becomes "A7".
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
