/*
 * Maps an algorithm constant to a new PKI object; because each call builds a fresh instance, no
 * state such as the certificate check code is shared between callers.
 */
package com.elvomex.mpay.general.util.crypto;

public class PKIFactory {

    public final static int RSA = 0;
    public final static int DSA = 1;
    public final static int DES = 2;
    public final static int DES3 = 3;
    public final static int DES14 = 4;
    public final static int DES3ASP = 5;
    public final static int DES3ASP1 = 6;

    public static PKI create(int algtype) throws Exception {
        switch (algtype) {
            case RSA:
                return new RSAPKI();
            case DSA:
                // DSA yields null, so callers must check before use.
                return null; //not yet implemented
            case DES:
                return new DESPKI();
            case DES3:
                return new DES3PKI();
            case DES14:
                return new DESPKI14();
            case DES3ASP:
                return new DES3ASPPKI();
            case DES3ASP1:
                return new DES3ASP1PKI();
            default:
                // Any value outside 0 to 6 lands here and throws.
                throw new Exception("Invalid algorithm: "+algtype+";Only RSA and DSA are available");
        }
    }
}
