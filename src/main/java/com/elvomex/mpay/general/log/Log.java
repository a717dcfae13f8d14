/*
 * Routes application log text through one shared log4j logger: getInstance lazily builds the
 * singleton, whose constructor binds the logger named by log4j_appender_details, and the write
 * methods send semicolon-joined text or an exception through it at a fixed level. The private
 * helpers print their own failures to standard error instead of throwing.
 */
package com.elvomex.mpay.general.log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log {

	private static Log log = null;
	public static final SimpleDateFormat dfd8 = new SimpleDateFormat("yyyyMMdd", Locale.US);
	public static final SimpleDateFormat dft6 = new SimpleDateFormat("HHmmss", Locale.US);
	public static String log4j_appender_details = "mpay.debug.log";
	public static String log4j_appender_audit = "mpay.audit.log";
	private Logger logger_details;
	private Level loglevel;

	public Log() throws Exception {

		setLoglevel(10);
	}

	/**
	 * Builds the instance on first call; if that throws, the trace is printed and the JVM exits
	 * with status 1.
	 */
	public static Log getInstance() {
		try {
			if (log == null) {
				log = new Log();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		return log;
	}

	/**
	 * Ignores its argument; it only binds logger_details, which every write method needs, so the
	 * constructor calls it.
	 */
	public synchronized void setLoglevel(int loglevel) {
		logger_details = Logger.getLogger(log4j_appender_details);
		return;
	}

	/**
	 * DEBUG gives 4, INFO 3, ERROR 2, OFF 1; any other value, null included, gives -1.
	 */
	public int getLoglevel() {
		if (loglevel == Level.DEBUG)
			return 4;
		else if (loglevel == Level.INFO)
			return 3;
		else if (loglevel == Level.ERROR)
			return 2;
		else if (loglevel == Level.OFF)
			return 1;
		else
			return -1;
	}

	private void write_debug_log(Level loglevel, String calledfrom_txt, String debug_txt) {
		try {
			if (calledfrom_txt == null)
				calledfrom_txt = "";
			if (debug_txt == null)
				debug_txt = "";
			// Nulls become empty, so ("Pay", null) logs "Pay;".
			String logtext = calledfrom_txt + ";" + debug_txt;
			logger_details.log(loglevel, logtext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void write_debug_log(Level loglevel, String calledfrom_txt, Exception e) {
		try {
			if (calledfrom_txt == null)
				calledfrom_txt = "";
			if (e != null)
				logger_details.log(loglevel, calledfrom_txt, e);
			else
				logger_details.log(loglevel, calledfrom_txt);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void write_log(String calledfrom_txt, String debug_txt) {
		write_debug_log(loglevel != null ? loglevel : Level.DEBUG, calledfrom_txt, debug_txt);
	}

	public void write_log(String calledfrom_txt, Exception e) {
		write_debug_log(loglevel != null ? loglevel : Level.DEBUG, calledfrom_txt, e);
	}

	public void write_debug_detail_log(String action, String debug_txt) {
		write_debug_log(Level.DEBUG, action, debug_txt);
	}
	public void write_debug_info_log(String action, String debug_txt) {
		write_debug_log(Level.INFO, action, debug_txt);
	}
	/**
	 * Logs at ERROR level despite the generic name.
	 */
	public void write_debug_log(String action, String debug_txt) {
		write_debug_log(Level.ERROR, action, debug_txt);
	}

	public void write_debug_detail_log(String action, Exception e) {
		write_debug_log(Level.DEBUG, action, e);
	}
	public void write_debug_info_log(String action, Exception e) {
		write_debug_log(Level.INFO, action, e);
	}
	public void write_debug_error_log(String action, Exception e) {
		write_debug_log(Level.ERROR, action, e);
	}

	public void write_audit_trail(String debug_txt, String action) {
		// Text precedes action with no null substitution, and nothing here catches logger
		// failures.
		String trailtxt = debug_txt + ";" + action;
		logger_details.log(Level.DEBUG, trailtxt);
	}

}
