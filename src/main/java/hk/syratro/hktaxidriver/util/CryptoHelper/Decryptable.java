/*
 * Contract for decrypting a stream's buffered bytes with a string key.
 */
package hk.syratro.hktaxidriver.util.CryptoHelper;

import java.io.ByteArrayOutputStream;

interface Decryptable {
     byte[] decrypt(String key, ByteArrayOutputStream out);
}
