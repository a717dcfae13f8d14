/*
 * String helpers that act only on the plain space character; tabs and newlines are untouched.
 */
package hk.syratro.hktaxidriver.util;

public class TextUtils {

    public static String removeAllWhiteSpaces(String source) {
        return source.replaceAll(" ","");
    }

    public static String addNewLineAfterSpace(String source) {
        return source.trim().replaceAll(" ", "\n");
    }
}
