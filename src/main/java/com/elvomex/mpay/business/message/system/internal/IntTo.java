/*
 * Converts an incoming merchant request into the internal transaction record for a payment and
 * carries that record as a serializable bean. mert2int, reached from the one-argument constructor
 * or called directly, copies the request fields and parses the request's timestamp and amount. It
 * then stamps system times and a fixed initial response code. Next it uses the merchant id and
 * terminal id to fetch the terminal configuration, chooses an acquirer id by card type, and looks
 * up a return currency keyed on that acquirer and the request currency. The remaining fields, such
 * as the trace number, state and issuer results, are written only through their setters, while
 * padLeft and padLeftZero are standalone fixed-width formatting helpers.
 */
package com.elvomex.mpay.business.message.system.internal;

import com.elvomex.mpay.business.message.system.valuelisthandler.MerchantTerminalListHandler;
import com.elvomex.mpay.general.log.Log;
import com.elvomex.mpay.integration.db.dao.MerchantDAO;
import com.elvomex.mpay.integration.db.to.MerchantTerminalTo;
import com.elvomex.mpay.integration.merchant.to.FmMerchantTo;
import com.elvomex.mpay.integration.merchant.to.ToMerchantTo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IntTo implements Serializable {

	/**
	 * Changing this value makes instances serialized under the current value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -6346495697284410223L;
	protected String return_payno;
	protected String mmerchantid;
	protected String mmerchantip;
	protected String mordernum;
	protected String mref;
	protected String mreturnurl;
	protected String mrspcode;
	protected String mstoreid;
	protected Date mdatetime;
	protected String mcertserial;
	protected String mversion;
	protected String mcurrency;
	/**
	 * Selects the acquirer id in mert2int; it stays 0 when the request has no card type, and 0
	 * matches no case there.
	 */
	protected int mcardtype;
	protected int morderseq;
	/**
	 * Holds the amount with whatever decimals the request text had; the two-decimal pattern in
	 * mert2int governs only formatting, not parsing.
	 */
	protected double mamt;
	protected String fpayno;
	protected double fpay_amount;
	protected String fcurrency;
	protected String freserved01;
	protected String freserved02;
	protected String fmerchantid;
	protected String fmerchant_orderno;
	protected Date fmerchant_dt;
	protected Date fsettledate;
	protected String fssn;
	protected String frespcode;
	protected Date msettledate;
	protected Date msysdatetime;
	protected String mmerchant_name;
	protected String mcustomizeddata;
	protected String mmerchant_tid;
	protected double freturn_amt;
	protected Date freturn_datetime;
	protected double mdepositamt;
	protected String extrafield1;
	protected String extrafield2;
	protected String extrafield3;
	private double merchant_fee;
	protected String eci;
	protected String paytype;
	protected String cardnum;
	protected String cardexpirydate;
	protected String cvv;
	protected String holder_name;
	protected String holder_id;
	protected String holder_mobile;
	protected String holder_bankid;
	private String holder_ip;
	protected String batchno;
	protected String txntype;
	protected String addrespcode;
	protected String appcode;
	protected String lang;
	protected String locale;
	protected String rrno;
	protected String status;
	/**
	 * A separate field from txntype above, so getTxnType and getTxntype read different values.
	 */
	protected String TxnType;
	protected String acquirerid;
	protected String mfail_returnurl;
	protected String token;
	protected String customerid;
	protected boolean customer_choose;
	private String ptmode;
	protected String secure_mode;
	
	private String stan;
	private int state;
	private int fitype;
	private String intmerchantid;
	
	private Date settdate;

	private String recureamount;
	private String recurenumber;
	private String recureperiod;
	private String recuretimeunit;

	private String trial1amount;
	private String trial1period;
	private String trial1timeunit;
	private String trial2amount;
	private String trial2period;
	private String trial2timeunit;
	protected String mnotifyurl;
	protected boolean show_confirm_page;
	private String session_id;
	/**
	 * Starts as an empty string rather than null, unlike the other String fields.
	 */
	protected String paycardtype = "";
	protected String extrafield4;
	protected String extrafield5;
	protected String internalfield1;
	protected String internalfield2;
	protected String internalfield3;
	protected String recurstartdate;
	protected String recurenddate;
	protected String recurinterval;
	protected String recurunit;
	/**
	 * Obtained once per instance from the shared getInstance; in this class it is used only for
	 * the debug line in mert2int.
	 */
	private Log log = Log.getInstance();
	
	/**
	 * Neither constant is read in this class; mert2int writes its own pattern literal, so editing
	 * datetimeformat does not change how request timestamps are parsed.
	 */
	public static final String dateformat = "yyyyMMdd";
	public static final String datetimeformat = "yyyyMMddHHmmss";

	/**
	 * Leaves every field at its default (null Strings and Dates, zero numbers, false booleans),
	 * except paycardtype, which is "", and log.
	 */
	public IntTo() {
	}
	/**
	 * Either returns a fully populated record or propagates the first failure from mert2int.
	 * Examples are a ParseException for the timestamp or amount, a NumberFormatException for a
	 * non-numeric card type, or whatever the lookups throw.
	 */
	public IntTo(FmMerchantTo fmto)
			throws Exception {
		this();
		this.mert2int(fmto);
	}

	
	/**
	 * Order matters: mmerchantid must be set before the merchant-name lookup, mmerchant_tid and
	 * mcardtype before the terminal lookup and switch, and acquirerid before the currency lookup,
	 * whose key is built from it. Fields this method does not assign keep earlier values when it
	 * is called on a reused instance.
	 */
	public void mert2int(FmMerchantTo fmto) throws Exception {
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing, and parsing may ignore trailing text. A null datetime throws
		// NullPointerException before the amount is read.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		// Built with the default locale's symbols. Parsing stops at the first unusable character,
		// so where the decimal separator is '.', "12.5x" yields 12.5 and "12.345" yields 12.345
		// unrounded; only text with no number at its start raises ParseException.
		DecimalFormat dec = new DecimalFormat(
				"###0.00");

		this.mversion = fmto.getVersion();
		this.mcertserial = fmto.getCertserial();
		this.mmerchantid = fmto.getMerchantid();
		this.mmerchant_tid = fmto.getMerchant_tid();
		this.mordernum = fmto.getOrdernum();
		// The order sequence restarts at 0 on every conversion.
		this.morderseq = 0;
		this.mdatetime = df.parse(fmto.getDatetime());

		try {
			this.mamt = dec.parse(fmto.getAmt()).doubleValue();
		} catch (ParseException e) {
			// an unparsable amount rejects the request
			throw e;
		}
		
		this.extrafield1 = fmto.getExtrafield1();
		this.extrafield2 = fmto.getExtrafield2();
		this.extrafield3 = fmto.getExtrafield3();
		this.extrafield4 = fmto.getExtrafield4();
		this.extrafield5 = fmto.getExtrafield5();
		this.internalfield1 = fmto.getInternalfield1();
		this.internalfield2 = fmto.getInternalfield2();
		this.internalfield3 = fmto.getInternalfield3();
		this.mdepositamt = fmto.getDepositamt();
		this.mcurrency = fmto.getCurrency();
		this.mreturnurl = fmto.getReturnurl();
		this.mnotifyurl = fmto.getNotifyurl();
		this.mfail_returnurl = fmto.getFailurl();
		this.mcustomizeddata = fmto.getCustomizeddata();
		this.mmerchantip = fmto.getMerchantip();
		// The merchant name is looked up by id through MerchantDAO, not taken from the request, so
		// mmerchantid must already be assigned.
		this.mmerchant_name = MerchantDAO.getMerchantName(this.mmerchantid);
		// msysdatetime and settdate come from two separate new Date() calls, so they can differ by
		// a few milliseconds.
		this.msysdatetime = new Date();
		// The same initial response code is set for every converted request; setFrespcode can
		// replace it later.
		this.frespcode = "1A1";
		this.settdate = new Date();
		
		// A null or empty card type leaves mcardtype unchanged, which is 0 on a new instance. Any
		// other text goes to Integer.parseInt, so " 3" or "3a" throws NumberFormatException and
		// aborts the conversion.
		String cardType = fmto.getCardtype();
		if(null != cardType && cardType.length() != 0)
			mcardtype = Integer.parseInt(cardType);
		
		MerchantTerminalListHandler mth = MerchantTerminalListHandler.getInstance();
		// Every numbered case below dereferences this terminal row, so a null result throws
		// NullPointerException there, while an unmatched card type never touches it.
		MerchantTerminalTo db = mth.getTerminal(this.mmerchantid, this.mmerchant_tid);
		
		// Logged before the switch so the value the switch will use is visible.
		log.write_debug_info_log("", "business.message.system.internal.IntTo.java----->mert2int.mcardtype=" + mcardtype);
		
		// pick the terminal's acquirer id for the card type
		switch (mcardtype) {
		// Matching is on the parsed integer alone, and the case numbers have gaps, so a new card
		// type needs its own case with its terminal getter.
		case 1:
			this.acquirerid = db.getPaypalacqid();
			break;
		case 2:
			this.acquirerid = db.getMasteracqid();
			break;
		case 3:
			this.acquirerid = db.getAcqid();
			break;
		case 4:
			this.acquirerid = db.getPpsacqid();
			break;
		case 5:
			this.acquirerid = db.getAlipayacqid();
			break;
		case 7:
			this.acquirerid = db.getJetcovmacqid();
			break;
		case 8:
			this.acquirerid = db.getPrcacqid();
			break;
		case 9:
			this.acquirerid = db.getVmacqid();
			break;
		case 10:
			this.acquirerid = db.getMasterpcacqid();
			break;
		// Card types 10 and 11 read the same terminal getter, so both resolve to one acquirer id.
		case 11:
			this.acquirerid = db.getMasterpcacqid();
			break;
		case 12:
			this.acquirerid = db.getTenpayacqid(); 
			break;	
		case 13:
			this.acquirerid = db.getCupiacqid(); 
			break;
		case 14:
			this.acquirerid = db.getN9billacqid();
			break;
		case 15:
			this.acquirerid = db.getVm2acqid();
			break;
		case 16:
			this.acquirerid = db.getVm3acqid();
			break;
		case 17:
			this.acquirerid = db.getBocrmbacqid();
			break;
		case 18:
			this.acquirerid = db.getLakalaacqid();
			break;
		case 19:
			this.acquirerid = db.getOctopusacqid();
			break;
		case 20:
			this.acquirerid = db.getPnracqid();
			break;
		case 21:
			this.acquirerid = db.getN9billmacqid();
			break;
		case 22:
			this.acquirerid = db.getTenpaymacqid();
			break;
		case 23:
			this.acquirerid = db.getAlipaymacqid();
			break;	
		case 24:
			this.acquirerid = db.getVm2macqid();
			break;
		case 25:
			this.acquirerid = db.getVm3macqid();
			break;
		case 26:
			this.acquirerid = db.getLakalamacqid();
			break;
		case 27:
			this.acquirerid = db.getOctopusmacqid();
			break;
		case 30:
			this.acquirerid = db.getPnrmacqid();
			break;
		case 31:
			this.acquirerid = db.getApplecupmacqid();
			break;
		case 32:
			this.acquirerid = db.getJetcomacqid();
			break;
		case 33:
			this.acquirerid = db.getAlipaypacqid();
			break;
		case 34:
			this.acquirerid = db.getAlipaynacqid();
			break;
		case 35:
			this.acquirerid = db.getAlipayhkacqid();
			break;
		case 36:
			this.acquirerid = db.getAlipayhkmacqid();
			break;
		case 37:
			this.acquirerid = db.getMpgsacqid();
			break;
		case 38:
			this.acquirerid = db.getMpgsmacqid();
			break;
		case 41:
			this.acquirerid = db.getWechatacqid();
			break;
		case 42:
			this.acquirerid = db.getWechatmacqid();
			break;
		case 46:
			this.acquirerid = db.getCybsacqid();
			break;
		case 48: //Google Pay
			this.acquirerid = db.getGooglemacqid();
			break;
		case 49: //Apple Pay
			this.acquirerid = db.getApplemacqid();
			break;	
		case 999:
			this.acquirerid = db.getVisaacqid();
			break;
		// Falling through keeps acquirerid as it was. If it was never set, string concatenation
		// turns the currency key into "null;" followed by the currency, e.g. "null;X" for currency
		// X; with acquirer "A" it is "A;X".
		default:
			break;
		}
		
		// return currency configured for this acquirer and currency
		this.fcurrency = mth.getFicurrency(this.mmerchantid, this.mmerchant_tid, this.acquirerid + ";" + this.mcurrency);

		// Recurring and trial values are copied as raw strings with no parsing or checks;
		// recurstartdate, recurenddate, recurinterval and recurunit are not set here.
		this.recureamount = fmto.getRecureamount();
		this.recureperiod = fmto.getRecureperiod();
		this.recuretimeunit = fmto.getRecuretimeunit();
		this.recurenumber = fmto.getRecurenumber();

		this.trial1amount = fmto.getTrial1amount();
		this.trial1period = fmto.getTrial1period();
		this.trial1timeunit = fmto.getTrial1timeunit();
		this.trial2amount = fmto.getTrial2amount();
		this.trial2period = fmto.getTrial2period();
		this.trial2timeunit = fmto.getTrial2timeunit();
		// Copied as text only; it plays no part in the date and number parsing above, which use
		// the US and default locales respectively.
		this.locale = fmto.getLocale();
		
		// Card and holder details are copied as given, with no format or length checks in this
		// method.
		this.paytype = fmto.getPaytype();
		this.cardnum = fmto.getCardnum();
		this.cardexpirydate = fmto.getCardexpirydate();
		this.cvv = fmto.getCvv();
		this.holder_name = fmto.getHolder_name();
		this.holder_id = fmto.getHolder_id();
		this.holder_mobile = fmto.getHolder_mobile();
		this.holder_bankid = fmto.getHolder_bankid();
		
		
	}

	/**
	 * Returns sinput trimmed and fitted to exactly len characters: longer values keep their
	 * leftmost len characters, and shorter ones get pad characters prepended. For example
	 * padLeft(" 42 ", 5, '0') trims to "42" and adds three zeros to give "00042", while
	 * padLeft("123456", 4, '0') returns "1234". A null sinput throws NullPointerException, and a
	 * negative len makes substring throw.
	 */
	public String padLeft(String sinput, int len, char pad) throws Exception {
		String tmp = sinput.trim();
		int length = tmp.length();
		if (length > len)
			return tmp.substring(0, len);
		StringBuffer sb = new StringBuffer(len);
		// The count uses the trimmed length, so surrounding whitespace never uses up width.
		int i = len - tmp.length();
		for (int j = 0; j < i; j++) {
			sb.append(pad);
		}
		sb.append(tmp);
		return sb.toString();
	}

	/**
	 * padLeftZero("7", 3) returns "007", and padLeftZero("12345", 3) returns "123", cutting the
	 * rightmost digits rather than rejecting the value.
	 */
	public String padLeftZero(String numberic, int len) throws Exception {
		return padLeft(numberic, len, '0');
	}

	public ToMerchantTo int2mert() { // not implemented; always returns null
		ToMerchantTo to = null;
		return to;
	}

	/**
	 * fmerchant_orderno and fmerchantid are not filled by mert2int; they stay null until their
	 * setters are called.
	 */
	public String getFmerchant_orderno() {
		return fmerchant_orderno;
	}

	public void setFmerchant_orderno(String fmerchant_orderno) {
		this.fmerchant_orderno = fmerchant_orderno;
	}

	public String getFmerchantid() {
		return fmerchantid;
	}

	public void setFmerchantid(String fmerchantid) {
		this.fmerchantid = fmerchantid;
	}

	/**
	 * Distinct from mmerchantid and written only through this setter.
	 */
	public String getIntmerchantid() {
		return intmerchantid;
	}

	public void setIntmerchantid(String intmerchantid) {
		this.intmerchantid = intmerchantid;
	}

	public String getMcurrency() {
		return mcurrency;
	}

	public void setMcurrency(String mcurrency) {
		this.mcurrency = mcurrency;
	}

	public String getMcustomizeddata() {
		return mcustomizeddata;
	}

	public void setMcustomizeddata(String mcustomizeddata) {
		this.mcustomizeddata = mcustomizeddata;
	}

	public String getReturn_payno() {
		return return_payno;
	}

	public void setReturn_payno(String return_payno) {
		this.return_payno = return_payno;
	}

	public String getMmerchantid() {
		return mmerchantid;
	}

	public void setMmerchantid(String mmerchantid) {
		this.mmerchantid = mmerchantid;
	}

	public String getMmerchantip() {
		return mmerchantip;
	}

	public void setMmerchantip(String mmerchantip) {
		this.mmerchantip = mmerchantip;
	}

	public String getMordernum() {
		return mordernum;
	}

	public void setMordernum(String mordernum) {
		this.mordernum = mordernum;
	}

	public String getMref() {
		return mref;
	}

	public void setMref(String mref) {
		this.mref = mref;
	}

	public String getMreturnurl() {
		return mreturnurl;
	}

	public void setMreturnurl(String mreturnurl) {
		this.mreturnurl = mreturnurl;
	}

	public String getMrspcode() {
		return mrspcode;
	}

	public void setMrspcode(String mrspcode) {
		this.mrspcode = mrspcode;
	}

	/**
	 * stan, like state, fitype and holder_ip, gets no value from mert2int and is set only here.
	 */
	public String getStan() {
		return stan;
	}

	public void setStan(String stan) {
		this.stan = stan;
	}

	public String getHolder_ip() {
		return holder_ip;
	}

	public void setHolder_ip(String holder_ip) {
		this.holder_ip = holder_ip;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFpayno() {
		return fpayno;
	}

	public void setFpayno(String fpayno) {
		this.fpayno = fpayno;
	}

	public String getFreserved01() {
		return freserved01;
	}

	public void setFreserved01(String freserved01) {
		this.freserved01 = freserved01;
	}

	public String getFreserved02() {
		return freserved02;
	}

	public void setFreserved02(String freserved02) {
		this.freserved02 = freserved02;
	}

	/**
	 * Holds the fixed initial code from mert2int until replaced here.
	 */
	public String getFrespcode() {
		return frespcode;
	}

	public void setFrespcode(String frespcode) {
		this.frespcode = frespcode;
	}

	public String getFssn() {
		return fssn;
	}

	public void setFssn(String fssn) {
		this.fssn = fssn;
	}

	public String getMmerchant_tid() {
		return mmerchant_tid;
	}

	public void setMmerchant_tid(String mmerchant_tid) {
		this.mmerchant_tid = mmerchant_tid;
	}

	public String getPtmode() {
		return ptmode;
	}

	public void setPtmode(String ptmode) {
		this.ptmode = ptmode;
	}

	/**
	 * Independent of mamt; nothing in this class copies or converts between the two amounts.
	 */
	public double getFpay_amount() {
		return fpay_amount;
	}

	public void setFpay_amount(double fpay_amount) {
		this.fpay_amount = fpay_amount;
	}

	public double getMamt() {
		return mamt;
	}

	public void setMamt(double mamt) {
		this.mamt = mamt;
	}

	public double getMerchant_fee() {
		return merchant_fee;
	}

	public void setMerchant_fee(double merchant_fee) {
		this.merchant_fee = merchant_fee;
	}

	/**
	 * mert2int sets this from the lookup keyed on acquirer id and request currency; the setter
	 * replaces it without repeating that lookup.
	 */
	public String getFcurrency() {
		return fcurrency;
	}

	public void setFcurrency(String fcurrency) {
		this.fcurrency = fcurrency;
	}

	public Date getFmerchant_dt() {
		return fmerchant_dt;
	}

	public void setFmerchant_dt(Date fmerchant_dt) {
		this.fmerchant_dt = fmerchant_dt;
	}

	public Date getFreturn_datetime() {
		return freturn_datetime;
	}

	public void setFreturn_datetime(Date freturn_datetime) {
		this.freturn_datetime = freturn_datetime;
	}

	public Date getFsettledate() {
		return fsettledate;
	}

	public void setFsettledate(Date fsettledate) {
		this.fsettledate = fsettledate;
	}

	public Date getMdatetime() {
		return mdatetime;
	}

	public void setMdatetime(Date mdatetime) {
		this.mdatetime = mdatetime;
	}

	public Date getMsettledate() {
		return msettledate;
	}

	public void setMsettledate(Date msettledate) {
		this.msettledate = msettledate;
	}

	public Date getMsysdatetime() {
		return msysdatetime;
	}

	public void setMsysdatetime(Date msysdatetime) {
		this.msysdatetime = msysdatetime;
	}

	/**
	 * Stamped with the conversion time by mert2int, unlike fsettledate and msettledate, which stay
	 * null until set.
	 */
	public Date getSettdate() {
		return settdate;
	}

	public void setSettdate(Date settdate) {
		this.settdate = settdate;
	}

	public String getMmerchant_name() {
		return mmerchant_name;
	}

	public void setMmerchant_name(String mmerchant_name) {
		this.mmerchant_name = mmerchant_name;
	}

	public String getMversion() {
		return mversion;
	}

	public void setMversion(String mversion) {
		this.mversion = mversion;
	}

	public String getMcertserial() {
		return mcertserial;
	}

	public void setMcertserial(String mcertserial) {
		this.mcertserial = mcertserial;
	}

	public double getFreturn_amt() {
		return freturn_amt;
	}

	public void setFreturn_amt(double freturn_amt) {
		this.freturn_amt = freturn_amt;
	}

	/**
	 * Changing the card type after mert2int does not update acquirerid or fcurrency, which were
	 * derived once during conversion.
	 */
	public int getMcardtype() {
		return mcardtype;
	}

	public void setMcardtype(int mcardtype) {
		this.mcardtype = mcardtype;
	}

	public int getFitype() {
		return fitype;
	}

	public void setFitype(int fitype) {
		this.fitype = fitype;
	}

	/**
	 * Reads txntype; getTxnType further down reads the separate TxnType field.
	 */
	public String getTxntype() {
		return txntype;
	}

	public void setTxntype(String txntype) {
		this.txntype = txntype;
	}

	public String getAddrespcode() {
		return addrespcode;
	}

	public void setAddrespcode(String addrespcode) {
		this.addrespcode = addrespcode;
	}

	public String getAppcode() {
		return appcode;
	}

	public void setAppcode(String appcode) {
		this.appcode = appcode;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getRrno() {
		return rrno;
	}

	public void setRrno(String rrno) {
		this.rrno = rrno;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Reads TxnType, not txntype; the two accessors differ only in letter case and return
	 * independent values.
	 */
	public String getTxnType() {
		return TxnType;
	}

	public void setTxnType(String TxnType) {
		this.TxnType = TxnType;
	}

	public String getMfail_returnurl() {
		return mfail_returnurl;
	}

	public void setMfail_returnurl(String mfail_returnurl) {
		this.mfail_returnurl = mfail_returnurl;
	}

	/**
	 * Setting acquirerid here does not refresh fcurrency, which mert2int derived from the earlier
	 * value.
	 */
	public String getAcquirerid() {
		return acquirerid;
	}

	public void setAcquirerid(String acquirerid) {
		this.acquirerid = acquirerid;
	}

	/**
	 * The recure and trial accessors return the request strings unparsed, so any amount or period
	 * must be converted by the reader.
	 */
	public String getRecureamount() {
		return recureamount;
	}

	public void setRecureamount(String recureamount) {
		this.recureamount = recureamount;
	}

	public String getRecurenumber() {
		return recurenumber;
	}

	public void setRecurenumber(String recurenumber) {
		this.recurenumber = recurenumber;
	}

	public String getRecureperiod() {
		return recureperiod;
	}

	public void setRecureperiod(String recureperiod) {
		this.recureperiod = recureperiod;
	}

	public String getRecuretimeunit() {
		return recuretimeunit;
	}

	public void setRecuretimeunit(String recuretimeunit) {
		this.recuretimeunit = recuretimeunit;
	}

	public String getTrial1amount() {
		return trial1amount;
	}

	public void setTrial1amount(String trial1amount) {
		this.trial1amount = trial1amount;
	}

	public String getTrial1period() {
		return trial1period;
	}

	public void setTrial1period(String trial1period) {
		this.trial1period = trial1period;
	}

	public String getTrial1timeunit() {
		return trial1timeunit;
	}

	public void setTrial1timeunit(String trial1timeunit) {
		this.trial1timeunit = trial1timeunit;
	}

	public String getTrial2amount() {
		return trial2amount;
	}

	public void setTrial2amount(String trial2amount) {
		this.trial2amount = trial2amount;
	}

	public String getTrial2period() {
		return trial2period;
	}

	public void setTrial2period(String trial2period) {
		this.trial2period = trial2period;
	}

	public String getTrial2timeunit() {
		return trial2timeunit;
	}

	public void setTrial2timeunit(String trial2timeunit) {
		this.trial2timeunit = trial2timeunit;
	}


	/**
	 * From here to the end the accessors are final, so subclasses cannot override them, unlike the
	 * accessors above.
	 */
	public final boolean isShow_confirm_page() {
		return show_confirm_page;
	}

	public final void setShow_confirm_page(boolean show_confirm_page) {
		this.show_confirm_page = show_confirm_page;
	}

	public final String getEci() {
		return eci;
	}

	public final void setEci(String eci) {
		this.eci = eci;
	}

	public final String getBatchno() {
		return batchno;
	}

	public final void setBatchno(String batchno) {
		this.batchno = batchno;
	}

	/**
	 * Returns "" rather than null until a value is set, because of the field initializer.
	 */
	public final String getPaycardtype() {
		return paycardtype;
	}

	public final void setPaycardtype(String paycardtype) {
		this.paycardtype = paycardtype;
	}

	public final String getPaytype() {
		return paytype;
	}

	public final void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public final String getCardnum() {
		return cardnum;
	}

	public final void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public final String getCardexpirydate() {
		return cardexpirydate;
	}

	public final void setCardexpirydate(String cardexpirydate) {
		this.cardexpirydate = cardexpirydate;
	}

	public final String getCvv() {
		return cvv;
	}

	public final void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public final String getHolder_name() {
		return holder_name;
	}

	public final void setHolder_name(String holder_name) {
		this.holder_name = holder_name;
	}

	public final String getHolder_id() {
		return holder_id;
	}

	public final void setHolder_id(String holder_id) {
		this.holder_id = holder_id;
	}

	public final String getHolder_mobile() {
		return holder_mobile;
	}

	public final void setHolder_mobile(String holder_mobile) {
		this.holder_mobile = holder_mobile;
	}

	public final String getHolder_bankid() {
		return holder_bankid;
	}

	public final void setHolder_bankid(String holder_bankid) {
		this.holder_bankid = holder_bankid;
	}
	public final String getMnotifyurl() {
		return mnotifyurl;
	}
	public final void setMnotifyurl(String mnotifyurl) {
		this.mnotifyurl = mnotifyurl;
	}
	public final String getSession_id() {
		return session_id;
	}
	public final void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	/**
	 * mert2int resets this to 0 on each conversion.
	 */
	public final int getMorderseq() {
		return morderseq;
	}
	public final void setMorderseq(int morderseq) {
		this.morderseq = morderseq;
	}
	public final double getMdepositamt() {
		return mdepositamt;
	}
	public final void setMdepositamt(double mdepositamt) {
		this.mdepositamt = mdepositamt;
	}
	public final String getExtrafield1() {
		return extrafield1;
	}
	public final void setExtrafield1(String extrafield1) {
		this.extrafield1 = extrafield1;
	}
	public final String getExtrafield2() {
		return extrafield2;
	}
	public final void setExtrafield2(String extrafield2) {
		this.extrafield2 = extrafield2;
	}
	public final String getExtrafield3() {
		return extrafield3;
	}
	public final void setExtrafield3(String extrafield3) {
		this.extrafield3 = extrafield3;
	}
	public final String getExtrafield4() {
		return extrafield4;
	}
	public final void setExtrafield4(String extrafield4) {
		this.extrafield4 = extrafield4;
	}
	public final String getExtrafield5() {
		return extrafield5;
	}
	public final void setExtrafield5(String extrafield5) {
		this.extrafield5 = extrafield5;
	}
	public final String getInternalfield1() {
		return internalfield1;
	}
	public final void setInternalfield1(String internalfield1) {
		this.internalfield1 = internalfield1;
	}
	public final String getInternalfield2() {
		return internalfield2;
	}
	public final void setInternalfield2(String internalfield2) {
		this.internalfield2 = internalfield2;
	}
	public final String getInternalfield3() {
		return internalfield3;
	}
	public final void setInternalfield3(String internalfield3) {
		this.internalfield3 = internalfield3;
	}
	public final String getToken() {
		return token;
	}
	public final void setToken(String token) {
		this.token = token;
	}
	public final String getCustomerid() {
		return customerid;
	}
	public final void setCustomerid(String customerid) {
		this.customerid = customerid;
	}
	/**
	 * recurunit, recurinterval, recurstartdate and recurenddate are separate from the recure
	 * fields and are written only through these setters.
	 */
	public final String getRecurunit() {
		return recurunit;
	}
	public final void setRecurunit(String recurunit) {
		this.recurunit = recurunit;
	}
	public final String getRecurinterval() {
		return recurinterval;
	}
	public final void setRecurinterval(String recurinterval) {
		this.recurinterval = recurinterval;
	}
	public final String getRecurstartdate() {
		return recurstartdate;
	}
	public final void setRecurstartdate(String recurstartdate) {
		this.recurstartdate = recurstartdate;
	}
	public final String getRecurenddate() {
		return recurenddate;
	}
	public final void setRecurenddate(String recurenddate) {
		this.recurenddate = recurenddate;
	}
}
