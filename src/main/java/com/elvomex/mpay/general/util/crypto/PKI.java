/*
 * Defines the contract for the crypto helpers that PKIFactory returns: certificate lookup, parsing
 * and validation, encryption, decryption, signing and verification. Most operations come as a
 * byte-array form and a MIME Base64 String form.
 */
package com.elvomex.mpay.general.util.crypto;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public interface PKI {

    public Certificate getCert(KeyStore ks, String certAlias) throws Exception;

    public CertPath createCertPath(Certificate[] chain) throws Exception;

    /**
     * Records why the check failed so that getValidatecertdetails can report it on the same
     * object.
     */
    public boolean isCertvalid(X509Certificate pkcertificate, X509Certificate cacertificate) throws Exception;

    public String getValidatecertdetails() throws Exception;

    public byte[] encrypt(byte[] data, X509Certificate x509cert, int plen) throws Exception;

    public String encrypt(String data, X509Certificate x509cert, int plen) throws Exception;

    /**
     * In the shown implementations the third argument is the keystore key password, not an alias.
     */
    public byte[] decrypt(byte[] encryptedData, KeyStore mkstore, String pkpwd, int rembitlen) throws Exception;

    public String decrypt(String encryptedData, KeyStore mkstore, String pkpwd, int rembitlen) throws Exception;

    public String encrypt(String data, String key) throws Exception;

    public byte[] encrypt(byte[] data, String key) throws Exception;

    public String decrypt(String encryptedData, String key) throws Exception;

    public byte[] decrypt(byte[] encryptedData, String key) throws Exception;


    public byte[] genSig(byte[] actualData, KeyStore bostore, String pkeypwd, int plen) throws Exception;

    public String genSig(String actualData, KeyStore bostore, String pkeypwd, int plen) throws Exception;

    public boolean verifySig(byte[] generatedhash, byte[] receivedhash, X509Certificate x509cert, int plen) throws Exception;

    /**
     * Here the signature is MIME Base64 text, decoded before the byte form is called.
     */
    public boolean verifySig(byte[] generatedhash, String receivedhash, X509Certificate x509cert, int plen) throws Exception;

    public boolean verifySig(String generatedhash, String baseencodedreceivedhash, X509Certificate x509cert, int plen) throws Exception;

    public String getCertTostr(X509Certificate cert) throws Exception;

    public X509Certificate getCertFromstr(String certstr) throws Exception;

    public X509Certificate getCertFromfile(String certfile) throws Exception;

    public String base64Encode(String data) throws Exception;

    public String base64Decode(String data) throws Exception;

    /**
     * BasePKI treats pkAlias as the key password.
     */
    public PrivateKey getPrivatekey(KeyStore ks, String pkAlias) throws Exception;
}
