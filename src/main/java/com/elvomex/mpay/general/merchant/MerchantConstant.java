/*
 * Defines the merchant-facing error catalogue: each integer code is paired with a message string,
 * and getMsg resolves a code to its text. MerchantException stores one of these codes and puts
 * getMsg's result in front of its collected messages in getErrmsg, so the text here starts the
 * error string a caller reports. Codes are grouped loosely rather than in numeric order, and none
 * of the 40 codes repeats.
 */
package com.elvomex.mpay.general.merchant;

public class MerchantConstant {
	/**
	 * Pairing is done in getMsg, not by the digits in the field names: 101 uses err2 and 102 uses
	 * err1.
	 */
	public static final int DATA_VALIDATION_ERR = 101;
	/**
	 * Some messages end with a period and a space, which separates them from the dump text
	 * getErrmsg appends; messages without it run straight into the first brace of that dump.
	 */
	public static final String err2 = "Data validation error. ";

	public static final int INVALID_CERTIFICATE = 102;
	public static final String err1 = "Invalid Certificate. ";

	/**
	 * Code 103 and TXN_MIN_AMT_LESS (135) both describe an amount below a minimum but are separate
	 * codes with separate texts; getMsg returns whichever one the caller raised.
	 */
	public static final int AMOUNT_TOO_SMALL = 103;
	public static final String err3 = "Amount too small. ";

	public static final int INVALID_AMOUNT = 104;
	public static final String err4 = "Invalid Amount. ";

	public static final int INVALID_CURRENCY = 105;
	/**
	 * This message has no trailing separator, so getErrmsg on code 105 with message x yields
	 * "Invalid currency{x}" followed by a newline.
	 */
	public static final String err5 = "Invalid currency";

	public static final int INVALID_DATE = 106;
	public static final String err6 = "Invalid date";

	public static final int INVALID_IP = 107;
	public static final String err7 = "Invalid merchaint incoming ip";

	public static final int INVALID_MERCHANTID = 108;
	public static final String err8 = "Invalid merchant id";

	public static final int INVALID_ORDERNUM = 109;
	public static final String err9 = "Invalid order number";

    public static final int INVALID_REF= 110;
    public static final String err10 = "Invalid reference number";

    /**
     * 110 to 112 flag an invalid reference number, return URL and response code, in that order.
     */
    public static final int INVALID_RETURNURL = 111;
    public static final String err11 = "Invalid return url";

    public static final int INVALID_RSPCODE= 112;
    public static final String err12 = "Invalid response code";

    /**
     * Codes 113 and 114 cover daily totals, by amount and by count, while 115 covers a single
     * transaction's upper limit.
     */
    public static final int DAILY_MAX_AMT_EXCEED= 113;
    public static final String err13 = "Daily maximum amount exceed";

	public static final int DAILY_MAX_CNT_EXCEED = 114;
	public static final String err14 = "Daily maximum count exceed";

    public static final int TXN_MAX_AMT_EXCEED= 115;
    public static final String err15 = "Transaction maximum amount exceed";
    
    /**
     * Codes 135 and 137 are declared here beside 115 but numbered after 134; getMsg checks them
     * near the end of its chain.
     */
    public static final int TXN_MIN_AMT_LESS= 135;
    public static final String err35 = "Transaction amount too small";
    
    public static final int TXN_DEC_PLACES_EXCEED= 137;
    public static final String err37 = "Transaction amount decimal places exceed";
    
    public static final int MERCHANT_NOT_EXIST= 116;
    public static final String err16 = "Merchant not exist";

    public static final int MERCHANT_NOT_ENABLE= 117;
    public static final String err17 = "Merchant is disabled";

    public static final int MERCHANT_TERMINAL_NOT_EXIST= 118;
    public static final String err18= "Merchant terminal is not exist";

    public static final int MERCHANT_TERMINAL_NOT_ENABLE= 119;
    public static final String err19 = "Merchant terminal is diabled";
    
    public static final int MERCHANT_NETWORK_ERR= 120;
    public static final String err20 = "Connection between merchant and mpay failed";
    /**
     * SYS_ERR jumps to 196, outside the 101 to 137 run, as do SECURITY_ERR (187) and
     * CERT_NOT_FOUND (197); its text also covers a cancelled transaction.
     */
    public static final int SYS_ERR= 196;
    public static final String err96 = "System error or Transaction Cancelled. ";
    
    /**
     * Three duplicate checks use separate codes: 121 for a repeated form, 136 for a repeated
     * payment, 134 for a repeated response on one transaction; 124 below covers a reused merchant
     * order number.
     */
    public static final int DUPLICATE_FORM_SUBMISSION= 121;
    public static final String err21 = "Duplicate Form submission";
    
    public static final int TXN_PAYMENT_DUPLICATE= 136;
    public static final String err36 = "Duplicate payment";
    
    public static final int TXN_RESPONSE_DUPLICATE= 134;
    public static final String err34 = "Duplicate response for the same transaction";
    
    public static final int NO_MERCHANT_ID_FOUND= 122;
    public static final String err22 = "No merchant id found";
    
    /**
     * The recurring group 125 to 131 is declared out of numeric order, with 128 before 127 and
     * with 123 and 124 between 130 and 131.
     */
    public static final int RECURE_INVALID_AMOUNT= 125;
    public static final String err25 = "Invalid Recuring Amount. ";
    
    public static final int RECURE_INVALID_PERIOD= 126;
    public static final String err26 = "Invalid Recuring Period. ";
    
    public static final int RECURE_INVALID_NUMBER= 128;
    public static final String err28 = "Invalid Recuring Number. ";
    
    public static final int RECURE_INVALID_TIMEUNIT= 127;
    public static final String err27 = "Invalid Recuring Time. ";
    
    public static final int MERCHANT_RECURE_NOTALLOW= 129;
    public static final String err29 = "Merchant Not Allow to perform Recuring Transaction";

    /**
     * 130 and 131 refuse recurring setups with one and with two trials respectively, separate from
     * 129, which refuses recurring outright.
     */
    public static final int MERCHANT_TRIAL1_NOTALLOW= 130;
    public static final String err30 = "Merchant Not Allow to perform Recuring Transaction with Trial";
    
    public static final int MERCHANT_PASSWORD_INCORRECT= 123;
    public static final String err23 = "password missmatch";
    
    public static final int MERCHANT_DUPLICATE_ORDER_NUM= 124;
    public static final String err24 = "Duplicate Merchant Order number";

    public static final int MERCHANT_TRIAL2_NOTALLOW= 131;
    public static final String err31 = "Merchant Not Allow to perform Recuring Transaction with 2 Trials";
    
    /**
     * 132 reports the financial institution side as temporarily unavailable, distinct from 120,
     * which is the link between merchant and mpay.
     */
    public static final int FI_TIMEOUT= 132;
    public static final String err32 = "Financial Institution is now temporary unavailable";

    public static final int INVALID_REQUEST= 133;
    public static final String err33 = "Invalid payment request";
    
    /**
     * 187 and 197 mark security and missing server certificate failures; both texts end with the
     * separator noted above.
     */
    public static final int SECURITY_ERR= 187;
    public static final String err87 = "Security error. ";

    public static final int CERT_NOT_FOUND= 197;
    public static final String err97 = "Server certificate file not found. ";
    
    
	/**
	 * Walks an if-else chain comparing errcode with each of the 40 codes and returns the paired
	 * message, for example 104 gives "Invalid Amount. "; any code not listed, including 0, the
	 * default errcode of a MerchantException built without one, gives an empty string, never null.
	 */
	public static String getMsg(int errcode) {
		if (errcode == MerchantConstant.DATA_VALIDATION_ERR)
			return MerchantConstant.err2;
		else if (errcode == MerchantConstant.INVALID_CERTIFICATE)
			return MerchantConstant.err1;
		else if (errcode == MerchantConstant.AMOUNT_TOO_SMALL)
			return MerchantConstant.err3;
		else if (errcode == MerchantConstant.INVALID_AMOUNT)
			return MerchantConstant.err4;
		else if (errcode == MerchantConstant.INVALID_CURRENCY)
			return MerchantConstant.err5;
		else if (errcode == MerchantConstant.INVALID_DATE)
			return MerchantConstant.err6;
		else if (errcode == MerchantConstant.INVALID_IP)
			return MerchantConstant.err7;
		else if (errcode == MerchantConstant.INVALID_MERCHANTID)
			return MerchantConstant.err8;
		else if (errcode == MerchantConstant.INVALID_ORDERNUM)
			return MerchantConstant.err9;
        else if (errcode == MerchantConstant.INVALID_REF)
            return MerchantConstant.err10;
        else if (errcode == MerchantConstant.INVALID_RETURNURL)
            return MerchantConstant.err11;
        else if (errcode == MerchantConstant.INVALID_RSPCODE)
            return MerchantConstant.err12;
        else if (errcode == MerchantConstant.DAILY_MAX_AMT_EXCEED)
            return MerchantConstant.err13;
        else if (errcode == MerchantConstant.DAILY_MAX_CNT_EXCEED)
            return MerchantConstant.err14;
        else if (errcode == MerchantConstant.TXN_MAX_AMT_EXCEED)
            return MerchantConstant.err15;
        else if (errcode == MerchantConstant.MERCHANT_NOT_EXIST)
            return MerchantConstant.err16;
        else if (errcode == MerchantConstant.MERCHANT_NOT_ENABLE)
            return MerchantConstant.err17;
        else if (errcode == MerchantConstant.MERCHANT_TERMINAL_NOT_EXIST)
            return MerchantConstant.err18;
        else if (errcode == MerchantConstant.MERCHANT_TERMINAL_NOT_ENABLE)
            return MerchantConstant.err19;
        else if (errcode == MerchantConstant.MERCHANT_NETWORK_ERR)
            return MerchantConstant.err20;
        else if (errcode == MerchantConstant.SYS_ERR)
            return MerchantConstant.err96;
        else if (errcode == MerchantConstant.DUPLICATE_FORM_SUBMISSION)
            return MerchantConstant.err21;
        else if (errcode == MerchantConstant.TXN_PAYMENT_DUPLICATE)
            return MerchantConstant.err36;
        else if (errcode == MerchantConstant.TXN_RESPONSE_DUPLICATE)
            return MerchantConstant.err34;
        else if (errcode == MerchantConstant.NO_MERCHANT_ID_FOUND)
            return MerchantConstant.err22;
        else if (errcode == MerchantConstant.RECURE_INVALID_AMOUNT)
            return MerchantConstant.err25;
        else if (errcode == MerchantConstant.RECURE_INVALID_NUMBER)
            return MerchantConstant.err28;
        else if (errcode == MerchantConstant.RECURE_INVALID_PERIOD)
            return MerchantConstant.err26;
        else if (errcode == MerchantConstant.RECURE_INVALID_TIMEUNIT)
            return MerchantConstant.err27;
        else if (errcode == MerchantConstant.MERCHANT_RECURE_NOTALLOW)
            return MerchantConstant.err29;
        else if (errcode == MerchantConstant.MERCHANT_TRIAL1_NOTALLOW)
            return MerchantConstant.err30;
        else if (errcode == MerchantConstant.MERCHANT_PASSWORD_INCORRECT)
            return MerchantConstant.err23;
        else if (errcode == MerchantConstant.MERCHANT_DUPLICATE_ORDER_NUM)
            return MerchantConstant.err24;
        else if (errcode == MerchantConstant.MERCHANT_TRIAL2_NOTALLOW)
            return MerchantConstant.err31;
        else if (errcode == MerchantConstant.FI_TIMEOUT)
            return MerchantConstant.err32;
        else if (errcode == MerchantConstant.INVALID_REQUEST)
            return MerchantConstant.err33;
        else if (errcode == MerchantConstant.TXN_MIN_AMT_LESS)
            return MerchantConstant.err35;
        else if (errcode == MerchantConstant.TXN_DEC_PLACES_EXCEED)
            return MerchantConstant.err37;
        else if (errcode == MerchantConstant.SECURITY_ERR)
            return MerchantConstant.err87;
        else if (errcode == MerchantConstant.CERT_NOT_FOUND)
            return MerchantConstant.err97;
        else
			return "";
	}
}
