/*
 * Encrypts and decrypts bytes with AES/CBC/PKCS5Padding, taking input as a byte array or as a
 * ByteArrayOutputStream's buffer. The public methods only pick the cipher mode and delegate to two
 * private doCrypto overloads, which build the key and cipher afresh on every call. Checked crypto
 * failures are printed and return null.
 */
package hk.syratro.hktaxidriver.util.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ImageCrypter extends Crypter implements Encryptable, Decryptable {

    public ImageCrypter() {
        this.algorithm = "AES";
        this.transformation = "AES/CBC/PKCS5Padding";
    }

    @Override
    public byte[] decrypt(String key, ByteArrayOutputStream out) {
        return this.doCrypto(Cipher.DECRYPT_MODE, key, out);
    };

    @Override
    public byte[] encrypt(String key, ByteArrayOutputStream out) {
        return this.doCrypto(Cipher.ENCRYPT_MODE, key, out);
    };

    public byte[] decrypt(String key, byte[] bytes) {
        return this.doCrypto(Cipher.DECRYPT_MODE, key, bytes);
    };

    public byte[] encrypt(String key, byte[] out) {
        return this.doCrypto(Cipher.ENCRYPT_MODE, key, out);
    };

    /**
     * The key string must encode to exactly 16 UTF-8 bytes, giving an AES-128 key; a 16-character
     * key with any non-ASCII character is longer and throws the unchecked
     * IllegalArgumentException, which escapes the catch below.
     */
    private byte[] doCrypto(int cipherMode, String key, byte[] bytes) {
        try {
            final byte[] original_key_bytes = key.getBytes(Charset.forName("UTF-8"));
            if (original_key_bytes.length != 16) {
                throw new IllegalArgumentException("Invalid key length");
            }
            SecretKeySpec secretKey = new SecretKeySpec(original_key_bytes, algorithm);

            Cipher c = Cipher.getInstance(transformation);
            // Both modes use the same sixteen zero-byte IV, so encrypt output decrypts with the
            // same key and no stored IV.
            IvParameterSpec IV = new IvParameterSpec(new byte[16]);
            c.init(cipherMode, secretKey, IV);

            // Encrypt pads up to the next multiple of 16 and always adds at least one byte: 100
            // bytes give 112, and 32 give 48.
            byte[] updated_key = c.doFinal(bytes);
            return updated_key;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same steps as the byte-array overload, applied to the stream's buffered bytes.
     */
    private byte[] doCrypto(int cipherMode, String key, ByteArrayOutputStream out) {
        try {
            final byte[] original_key_bytes = key.getBytes(Charset.forName("UTF-8"));
            if (original_key_bytes.length != 16) {
                throw new IllegalArgumentException("Invalid key length");
            }
            SecretKeySpec secretKey = new SecretKeySpec(original_key_bytes, algorithm);

            Cipher c = Cipher.getInstance(transformation);
            IvParameterSpec IV = new IvParameterSpec(new byte[16]);
            c.init(cipherMode, secretKey, IV);

            byte[] updated_key = c.doFinal(out.toByteArray());
            return updated_key;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return null;
    }
}
