/*
 * Builds one shared RSA key pair from the two Base64 constants and uses it to turn strings into
 * Base64 ciphertext and back. getLouRSA creates the single instance on its first call, and the
 * constructor parses both keys at that point, so a bad key fails there with IllegalStateException.
 * encrypt and decrypt wrap every failure in IllegalStateException, so callers get an unchecked
 * exception, never a null result.
 */
package com.obvotec.house.logic;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the values the app and its server exchange hidden (phone numbers, ids): encrypt with the public key,
 * decrypt with the private one, Base64 without line breaks. The server learns the private key from exchangeKey.
 */
public class LouRSA {

    /**
     * With PKCS#1 v1.5 padding, each encryption holds at most one block: the key size less 11
     * bytes. encrypt does not split its input, so longer UTF-8 text makes doFinal throw.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PRI_KEY = "MIICdpVAPDTNLhovogeZ1v0CHFWXCKQXPuPimtKrMkGMZxRGLJIGXSOiyMyfGcYF8SCxkvvFhlSj1LC8uofLhuhBVDTGXv2OpJZjl7Wl+XarP6"
            + "FAIIbsjPcpNjM4VbTELdelYX+8K0Amb6BOibq52de/9U2rKcgbZgwaMhh1Ytz+zRf3uufI5B0FMmjlmTX0lFP2AeNPgnAAuD0/DqwsLxlkXSAt"
            + "AgMBAAVNeLR0XhYjhlmc5KtgMZh0RDfpbvK/YSphREIGPA6YpdK2uM8SmZjhG/SxOqfwOce++cfZbEWwH67HByX6fTYY1CSuEnhkRu3pMCoK5F"
            + "uxzmimra0828O+DDmLY50vCJ+UKO0z1Lp9hZgI9R/5QhhjM89XFcbrmGw4VstLJdNtSGsE1MTSVD7oxr7b/uSwjbv+jOSv+oGkxo2VNat+YTEs"
            + "fi0FjDSGUL+q4X9+qMjQxhpvRJUlB4FJnanRxXIc2VSxtKEId99IPUOHyAF2sU1Rh+z54oFPFiS9IFiaW0Seog5imt47PUupHsBxg8KGyKu/zb"
            + "tT+uFTWbbSbVUME+n2uLn8DRZikGFUOxLDi0jnTfe3ZDdQHhMwwc8vy7NBduTFH1mInFF4VEwdYaS44GzlkKDlLh/OUzQ1bBMmOpgvLwXUWInw"
            + "cRKHNjAvbOXRIzNhp5UpOz0muqYRYFBXl5RQR7d+biOfK/yFpGO7VjYmddj8Ak2nCEZHEljwaJOktNTbP1L1Qf06SAQKH8/pXDQRh8caCXV8cG"
            + "rFdmxcA9izGtW6WfPZllKMm2IARlfMA5NodpMUHp5uvsUUA7tSf1zH5DmNYpGiPL04F7j/ZmbfGu==";
    private static final String PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDTGTGTHaC8rFJhGfESILrZAoqx6+SV97s5hc4oQA0zCE3/AMAFWoO1oflKrytxQCCG4qh4LQ"
            + "MFuRsC0CZ7MB1PtD9UZs+2QqZrtebG/9i+ayZIMD8XZUsbNQp4vojr97oHCeV+Dkc34JWDt4SRtSrwlYbEmKxe/2bsnh3cbD1A2wIDAQAB";

    private static LouRSA louRSA;
    private PublicKey publicKey;
    private PrivateKey privateKey;

    private LouRSA() {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(PUB_KEY, Base64.NO_WRAP)));
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRI_KEY, Base64.NO_WRAP)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * synchronized ensures that concurrent first calls build only one instance. Later calls still
     * take the lock, but they only return the stored instance.
     */
    public static synchronized LouRSA getLouRSA() {
        if (louRSA == null) {
            louRSA = new LouRSA();
        }
        return louRSA;
    }

    /**
     * Returns the private key constant itself, as Base64 text.
     */
    public static String getPriKey() {
        return PRI_KEY;
    }

    public String encrypt(String text) {
        try {
            // A new Cipher is made on each call because Cipher objects are not thread-safe, while
            // this instance is shared.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The text is encoded as UTF-8, the same charset decrypt uses, so non-ASCII text comes
            // back unchanged.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Ciphertext made with another key, or damaged on the way, fails the padding check in
            // doFinal and comes out as IllegalStateException.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
