/*
 * Computes MD5 digests and renders byte arrays as uppercase hexadecimal strings; chaining the two
 * static helpers yields a 32-character hex MD5.
 */
package hk.syratro.hktaxidriver.util.CryptoHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static byte[] digest(byte[] byteArray){

        MessageDigest digest;

        try{
            digest = MessageDigest.getInstance("MD5");
        }catch(NoSuchAlgorithmException multi){
            throw new IllegalArgumentException();
        }

        return digest.digest(byteArray);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking maps negative bytes into 0..255, so byte -1 gives v=255 and prints as FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
}
