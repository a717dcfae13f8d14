/*
 * Base holding the JCE algorithm and transformation names that subclasses set.
 */
package hk.syratro.hktaxidriver.util.CryptoHelper;

public abstract class Crypter {
    protected String algorithm;
    protected String transformation;
}
