/*
 * Plain RSA variant with no symmetric key: data is encrypted directly with the certificate's
 * public key under PKCS#1 v1.5 padding and decrypted with the private key from getPrivatekey.
 * Signing and verifying use SHA1withRSA from Bouncy Castle, and plen only switches on debug
 * output.
 */
package com.elvomex.mpay.general.util.crypto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

public class RSAPKI extends BasePKI {

    private Logger logger = Logger.getLogger(this.getClass());

    public byte[] encrypt(byte[] data, X509Certificate x509cert, int plen) throws Exception {
        // With no provider named, the first registered provider supporting this transformation is
        // used. PKCS#1 v1.5 limits one call to the modulus size minus 11 bytes, which is 245 bytes
        // for a 2048-bit key, and longer data makes doFinal throw.
        Cipher rsaencryption = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaencryption.init(Cipher.ENCRYPT_MODE, x509cert.getPublicKey());
        //encrypt data
        return rsaencryption.doFinal(data);
    }

    public byte[] decrypt(byte[] encryptedData, KeyStore mkstore, String pkpwd, int rembitlen) throws Exception {
        Cipher rsadecryption = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // pkpwd is the key password passed to getPrivatekey.
        rsadecryption.init(Cipher.DECRYPT_MODE, getPrivatekey(mkstore, pkpwd));
        return rsadecryption.doFinal(encryptedData);
    }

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
        // Must match genSig's algorithm; "BC" is available once BasePKI's static block has run.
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
        // available() counts unread bytes, so every byte of actualData reaches the signature in
        // 1024-byte chunks.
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
