/*
 * Declares an empty LogUtils class with no members.
 */
package hk.syratro.hktaxidriver.util;

public class LogUtils {}
