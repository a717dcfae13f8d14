/*
 * Collects one or more error messages together with a numeric code from MerchantConstant, plus
 * optional merchant, terminal, URL and IntTo context. Each added message refreshes the error time,
 * add merges another instance's messages, and getMessage, dump and getErrmsg render the list in
 * three formats, the last prefixed by the code's catalogue text.
 */
package com.elvomex.mpay.general.merchant;

import com.elvomex.mpay.business.message.system.internal.IntTo;

import java.util.ArrayList;
import java.util.Date;

public class MerchantException extends Exception {
	private static final long serialVersionUID = 1L;
	protected Date errortime = null;
	protected ArrayList<String> message = new ArrayList<String>();
	private String mid = "";
    private String tid = "";
    private String returnurl = "";
    private IntTo intto = null;
    private String fail_url;
    private int errcode;

    /** Creates a new instance of MerchantException */
	public MerchantException() {
		init();
	}

	/**
	 * Skips init, so intto stays null here while the constructors that call init create an IntTo;
	 * the message is e.toString().
	 */
	public MerchantException(Exception e) {
		super(e);
		this.addMessage(e.toString());
	}
	public MerchantException(Exception e, int errcode) {
		super(e);
		init();
		this.errcode = errcode;
		this.addMessage(e.getMessage());
	}
	public MerchantException(Exception e, String msg, int errcode) {
		super(e);
		init();
		this.errcode = errcode;
		// No separator is inserted, and a null exception message is appended as "null".
		this.addMessage(msg+e.getMessage());
	}
	public MerchantException(String msg) {
		init();
		this.addMessage(msg);
	}
	public MerchantException(String msg, int errcode) {
		init();
		this.errcode = errcode;
		this.addMessage(msg);
	}
	
	public MerchantException(String msg,int errcode,String mid,String tid,String returnurl) {
		init();
		this.errcode = errcode;
		this.mid = mid;
		this.tid = tid;
		this.returnurl = returnurl;
		this.addMessage(msg);
	}
	
	public MerchantException(IntTo intto,String msg,int errcode) {
		init();
		this.errcode = errcode;
		// Overwrites the IntTo that init just created.
		this.intto = intto;
		this.addMessage(msg);
	}
	
	protected void init() {
		mid = "";
		tid = "";
		message = new ArrayList<String>();
        intto = new IntTo();
	}

	public void addMessage(String msg) {
		message.add(msg);
		// So getErrorTime reports when the latest message was added; it stays null if none was.
		this.errortime = new Date();
	}

	/**
	 * Copies only the messages, each restamping errortime; the other exception's code and context
	 * are not taken.
	 */
	public void add(MerchantException appex) {
		String[] ms = appex.getAllMessage();
		int i;
		for (i = 0; i < ms.length; i++) {
			this.addMessage(ms[i]);
		}
	}

	public int size() {
		return message.size();
	}

	/**
	 * For messages a and b returns "a; b"; an empty list gives an empty string.
	 */
	public String getMessage() {
		String allmsg = "";
		for (int i = 0; i < message.size(); i++) {
			allmsg = allmsg + (String) message.get(i);
			if (i != (message.size() - 1))
				allmsg = allmsg + "; ";
		}
		return allmsg;
	}

	public String[] getAllMessage() {
		String[] ret = new String[message.size()];
		ret = (String[]) message.toArray(ret);

		return ret;
	}

	public java.util.Date getErrorTime() {
		return errortime;
	}

	public String dump() {
		String[] ret = getAllMessage();
		String prt = "";
		for (int i = 0; i < ret.length; i++) {
			prt += "{" + (String) ret[i] + "}" + "\n";
		}
		return prt;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		// Code 104 with message x gives "Invalid Amount. {x}" and a newline; with code 0 only the
		// dump remains.
		String err = MerchantConstant.getMsg(this.errcode) + this.dump();
		return err;
	}

	public String getFail_url() {
		return fail_url;
	}

	public void setFail_url(String fail_url) {
		this.fail_url = fail_url;
	}

	public final String getMid() {
		return mid;
	}

	public final void setMid(String mid) {
		this.mid = mid;
	}

	public final String getTid() {
		return tid;
	}

	public final void setTid(String tid) {
		this.tid = tid;
	}

	public final String getReturnurl() {
		return returnurl;
	}

	public final void setReturnurl(String returnurl) {
		this.returnurl = returnurl;
	}

	public final IntTo getIntto() {
		return intto;
	}

	public final void setIntto(IntTo intto) {
		this.intto = intto;
	}
	
}
