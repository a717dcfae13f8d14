/*
 * Contract for encrypting a stream's buffered bytes with a string key.
 */
package hk.syratro.hktaxidriver.util.CryptoHelper;

import java.io.ByteArrayOutputStream;

public interface Encryptable {
    byte[] encrypt(String key, ByteArrayOutputStream out);
}
