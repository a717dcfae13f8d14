/*
 * Shared base for the PKI helpers: it registers the Bouncy Castle provider when the class loads,
 * checks a certificate against a CA, and converts certificates to and from MIME Base64 strings or
 * files. Subclasses supply only the byte-array encrypt, decrypt, genSig and verifySig methods. The
 * String overloads here call those methods, encoding outputs to MIME Base64 and decoding inputs
 * from it, with text converted in the platform default charset. isCertvalid and
 * getValidatecertdetails share a per-instance error code, so the details must be read after the
 * check and on the same instance.
 */
package com.elvomex.mpay.general.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

public abstract class BasePKI implements PKI {

    /**
     * Starts at 0 (CERT_VALID) before any check; each isCertvalid call resets it to -1 and only a
     * failing step replaces it.
     */
    private int validate_cert_errcode;

    public static final int INVALID_CA = 1;
    public static final int CERT_EXPIRED = 2;
    public static final int CERT_VALID = 0;
    public static final int INVALID_DOMAIN_NAME = 3;

    static {
        // Registers the provider under the name "BC" once per class load, which the subclasses'
        // getInstance(..., "BC") lookups rely on.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }


    //get certificate from keyStore
    public Certificate getCert(KeyStore ks, String certAlias) throws Exception {
        return ks.getCertificate(certAlias);
    }

    public CertPath createCertPath(Certificate[] chain) throws Exception {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            CertPath certPath = certFactory.generateCertPath(Arrays.asList(chain));
            return certPath;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Checks run in a fixed order: first the CA's public key must verify pkcertificate's
     * signature, then both certificates must be within their validity periods at the current time.
     * A bad signature gives false with INVALID_CA, and an expired or not-yet-valid certificate
     * gives false with CERT_EXPIRED. Any other failure, such as a key of the wrong type, is
     * rethrown instead of returning false. Example: a correctly signed leaf whose CA expired
     * yesterday returns false with CERT_EXPIRED.
     */
    public boolean isCertvalid(X509Certificate pkcertificate, X509Certificate cacertificate) throws Exception {
        validate_cert_errcode = -1;
        try {
            pkcertificate.verify(cacertificate.getPublicKey());
        } catch (SignatureException sigex) {
            validate_cert_errcode = INVALID_CA;
            return false;
        } catch (Exception e) {
            throw e;
        }

        try {
            pkcertificate.checkValidity();
            cacertificate.checkValidity();
        } catch (CertificateExpiredException certex) {
            validate_cert_errcode = CERT_EXPIRED;
            return false;
        } catch (CertificateNotYetValidException cex) {
            validate_cert_errcode = CERT_EXPIRED;
            return false;
        } catch (Exception e) {
            throw e;
        }
        return true;

    }


    /**
     * Maps the code from the last isCertvalid call to a message; any code outside the four
     * constants, including the -1 each call starts with, gets the default text.
     */
    public String getValidatecertdetails() {
        switch (validate_cert_errcode) {
            case (CERT_VALID):
                return "Certicate is valid";
            case (INVALID_CA):
                return "Invalid CA";
            case (CERT_EXPIRED):
                return "Certificate expired";
            case (INVALID_DOMAIN_NAME):
                return "Certificate domain name";
            default:
                return "Unknown reason";
        }
    }

    public abstract byte[] encrypt(byte[] data, X509Certificate x509cert, int plen) throws Exception;

    /**
     * The MIME encoder breaks lines every 76 characters, so long results contain CRLFs.
     */
    public String encrypt(String data, X509Certificate x509cert, int plen) throws Exception {
        byte[] encryptedBytes = encrypt(data.getBytes(), x509cert, plen);
        return java.util.Base64.getMimeEncoder().encodeToString(encryptedBytes);
    }

    public abstract byte[] decrypt(byte[] encryptedData, KeyStore ks, String pkCertAlias, int rembitlen) throws Exception;

    /**
     * The MIME decoder skips line breaks, and the plaintext bytes are read back in the default
     * charset, so both ends need the same default charset for non-ASCII text.
     */
    public String decrypt(String encryptedData, KeyStore ks, String pkCertAlias, int rembitlen) throws Exception {
        byte[] decryptedByteArray = decrypt(java.util.Base64.getMimeDecoder().decode(encryptedData), ks, pkCertAlias, rembitlen);
        return new String(decryptedByteArray);
    }

    /**
     * Same Base64 wrapping as the certificate overloads, around the String-key byte methods that
     * subclasses implement.
     */
    public String encrypt(String data, String key) throws Exception {
        byte[] encryptedBytes = encrypt(data.getBytes(), key);
        return java.util.Base64.getMimeEncoder().encodeToString(encryptedBytes);
    }

    public String decrypt(String encryptedData, String key) throws Exception {
        byte[] decryptedByteArray = decrypt(java.util.Base64.getMimeDecoder().decode(encryptedData), key);
        return new String(decryptedByteArray);
    }

    public abstract byte[] genSig(byte[] actualData, KeyStore ks, String pkeyAlias, int plen) throws Exception; //plen not used here

    /**
     * Returns the signature as MIME Base64, the form the String overloads of verifySig decode.
     */
    public String genSig(String actualData, KeyStore ks, String pkeyAlias, int plen) throws Exception {
        byte[] sigbytes = genSig(actualData.getBytes(), ks, pkeyAlias, plen);
        return java.util.Base64.getMimeEncoder().encodeToString(sigbytes);
    }

    public abstract boolean verifySig(byte[] generatedhash, byte[] receivedhash, X509Certificate x509cert, int plen) throws Exception;

    /**
     * generatedhash is passed on unchanged as the signed data, while receivedhash is the Base64
     * signature.
     */
    public boolean verifySig(byte[] generatedhash, String receivedhash, X509Certificate x509cert, int plen) throws Exception {
        byte[] sig = java.util.Base64.getMimeDecoder().decode(receivedhash);
        return verifySig(generatedhash, sig, x509cert, plen);
    }

    public boolean verifySig(String generatedhash, String baseencodedreceivedhash, X509Certificate x509cert, int plen) throws Exception {
        byte[] sig = java.util.Base64.getMimeDecoder().decode(baseencodedreceivedhash);
        return verifySig(generatedhash.getBytes(), sig, x509cert, plen);
    }
 

    /**
     * Returns null for an empty keystore or when the last entry holds only a certificate, and the
     * cast throws if that key is not private.
     */
    public PrivateKey getPrivatekey(KeyStore ks, String pkAlias) throws Exception {
        // pkAlias is used as the key password; the key of the last alias is returned
        Key key = null;
        Enumeration eum = ks.aliases();
        String modifiedAlias = "";
        while (eum.hasMoreElements()) {
            modifiedAlias = "" + eum.nextElement();
            key = ks.getKey(modifiedAlias, pkAlias.toCharArray());
        }
        return (PrivateKey) key;
    }


    
    /**
     * DER encoding as MIME Base64; getCertFromstr reverses it.
     */
    public String getCertTostr(X509Certificate cert) throws Exception {
        String certstr = "";
        byte[] b = null;
        try {
            b = cert.getEncoded();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(b);
            baos.close();
            b = baos.toByteArray();
            certstr = java.util.Base64.getMimeEncoder().encodeToString(b);
        } catch (CertificateEncodingException certenex) {
            throw certenex;
        } catch (IOException ioex) {
            throw ioex;
        }
        return certstr;
    }

    public X509Certificate getCertFromstr(String certstr) throws Exception {
        X509Certificate cert = null;
        try {
            byte[] bc = java.util.Base64.getMimeDecoder().decode(certstr);
            ByteArrayInputStream bais = new ByteArrayInputStream(bc);
            CertificateFactory certfact = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certfact.generateCertificate(bais);
            bais.close();
        } catch (CertificateException certex) {
            throw certex;
        } catch (IOException ioex) {
            throw ioex;
        }
        return cert;
    }

    /**
     * Reads the first certificate in the file; the X.509 factory accepts DER or Base64 with
     * BEGIN/END lines.
     */
    public X509Certificate getCertFromfile(String certfile) throws Exception {
        X509Certificate cert = null;
        try {
            InputStream is = new FileInputStream(certfile);
            CertificateFactory certfact = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certfact.generateCertificate(is);
            is.close();
        } catch (CertificateException certex) {
            throw certex;
        } catch (IOException ioex) {
            throw ioex;
        }
        return cert;
    }

    public String base64Encode(String data) throws Exception {
        return java.util.Base64.getMimeEncoder().encodeToString(data.getBytes());
    }

    public String base64Decode(String data) throws Exception {
        return new String(java.util.Base64.getMimeDecoder().decode(data));
    }
}
