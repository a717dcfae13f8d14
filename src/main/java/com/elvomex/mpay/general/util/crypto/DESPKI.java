/*
 * Provides hybrid encryption and SHA1withRSA signing through Bouncy Castle. encrypt encrypts the
 * data under a fresh random DESede key and encrypts that key with the certificate's RSA public
 * key. The two Base64 parts are joined as the text "data||key" and returned as bytes. decrypt
 * splits that text, recovers the DESede key with the private key from getPrivatekey, and then
 * decrypts the data. In verifySig the plen argument only switches on debug output.
 */
package com.elvomex.mpay.general.util.crypto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class DESPKI extends BasePKI {

    /**
     * '|' is outside the Base64 alphabet, so it cannot appear inside either part.
     */
    private final String delimiter = "||";
    private Logger logger = Logger.getLogger(this.getClass());

    public byte[] encrypt(byte[] data, X509Certificate x509cert, int plen) throws Exception {

        // Registers the provider again if it was removed after BasePKI's static block ran.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }

        // data is encrypted with a fresh DESede key, which is itself RSA-encrypted and appended after the delimiter
        KeyGenerator skShared = KeyGenerator.getInstance("DESede", "BC");
        skShared.init(128);
        Key sharedkey = skShared.generateKey();
        byte[] sharedkeycode = sharedkey.getEncoded();
        SecretKeySpec keySpec = new SecretKeySpec(sharedkeycode, "DESede");
        Cipher encryptionCipher = Cipher.getInstance("DESede", "BC");
        encryptionCipher.init(Cipher.ENCRYPT_MODE, keySpec);

        //encrypt data
        int outputbytesize = encryptionCipher.getOutputSize(data.length);
        byte[] result = new byte[outputbytesize];
        encryptionCipher.doFinal(data, 0, data.length, result, 0);
        String encryptedData = new String(Base64.encode(result));

        Cipher rsaencryption = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        rsaencryption.init(Cipher.ENCRYPT_MODE, x509cert.getPublicKey());
        byte[] encryptedsharedkey = rsaencryption.doFinal(sharedkeycode);
        // Bouncy Castle's Base64 adds no line breaks; a 2048-bit RSA key gives 256 encrypted
        // bytes, which become 344 characters after the delimiter.
        String encryptedkeystr = new String(Base64.encode(encryptedsharedkey));
        StringBuffer sb = new StringBuffer(encryptedData);
        sb.append(delimiter).append(encryptedkeystr);
        return sb.toString().getBytes();
    }

    public byte[] decrypt(byte[] encryptedData, KeyStore mkstore, String pkpwd, int klen) throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        String strdata = new String(encryptedData);
        // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "||" yields
        // exactly two parts; input with no delimiter makes the second nextToken throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(strdata, delimiter);
        byte[] encdata = Base64.decode(st.nextToken());
        byte[] encryptedsharedkey = Base64.decode(st.nextToken());
        Cipher rsadecryption = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        // pkpwd is used as the key password inside getPrivatekey.
        rsadecryption.init(Cipher.DECRYPT_MODE, getPrivatekey(mkstore, pkpwd));
        byte[] decryptedsharedkeycode = rsadecryption.doFinal(encryptedsharedkey);
        SecretKeySpec decryptionKeySpec = new SecretKeySpec(decryptedsharedkeycode, "DESede");

        Cipher decryption = Cipher.getInstance("DESede", "BC");
        // Plaintext is never longer than the ciphertext, so this buffer fits, and its unused tail
        // bytes stay zero.
        byte[] plainTextBytes = new byte[encdata.length];
        int ptLength = 0;
        decryption.init(Cipher.DECRYPT_MODE, decryptionKeySpec);
        ptLength = decryption.update(encdata, 0, encdata.length, plainTextBytes, 0);
        ptLength += decryption.doFinal(plainTextBytes, ptLength);
        String decryptedData = new String(plainTextBytes);
        // trim drops that zero tail, but also any leading or trailing whitespace or control
        // characters in the plaintext itself.
        return decryptedData.trim().getBytes();
    }

    /**
     * plen > 0 only enables the debug log and the printing of the certificate's signature
     * algorithm, while a null certificate always throws.
     */
    public boolean verifySig(byte[] generatedhash, byte[] receivedhash, X509Certificate x509cert, int plen) throws Exception {
        if (x509cert == null) {
            if (plen > 0) {
                logger.debug("x509 cert is null");
            }
            throw new Exception("Certificate is null");
        }
        if (plen > 0) {
            System.out.println(x509cert.getSigAlgName());
        }
        // The algorithm must match genSig's for a signature to verify; initVerify takes the public
        // key from the certificate.
        Signature sig = Signature.getInstance("SHA1withRSA", "BC");
        sig.initVerify(x509cert);
        sig.update(generatedhash);
        return sig.verify(receivedhash);
    }

    public byte[] genSig(byte[] actualData, KeyStore bostore, String pkeypwd, int plen) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA", "BC");
        sig.initSign(getPrivatekey(bostore, pkeypwd));
        ByteArrayInputStream bais = new ByteArrayInputStream(actualData);
        BufferedInputStream bis = new BufferedInputStream(bais);
        byte[] buff = new byte[1024];
        int nobytesread = 0;
        // For an in-memory stream, available() is the number of unread bytes, so this loop feeds
        // all the data in 1024-byte chunks, and empty data is signed as an empty message.
        while (bis.available() != 0) {
            nobytesread = bis.read(buff);
            sig.update(buff, 0, nobytesread);
        }
        bis.close();
        bais.close();
        //generate signature from data byte array
        return sig.sign();
    }

    public byte[] decrypt(byte[] encryptedData, String key) throws Exception {
        return new byte[0];
    }

    public byte[] encrypt(byte[] data, String key) throws Exception {
        return new byte[0];
    }
}
