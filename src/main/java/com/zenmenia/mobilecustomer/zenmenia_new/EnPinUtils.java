/*
 * Encrypts a PIN for transport in hybrid form. A random 256-bit AES key encrypts the PIN with
 * AES/CBC/PKCS5 padding, and that key is itself encrypted with ECIES under a Base64-encoded X.509
 * EC public key. An HMAC-SHA256 of the PIN under the same AES key becomes a checksum.
 * createSetPinEncryptedPayload drives the other helpers and returns the three strings in a
 * SetPinEncryptedDTO. The imported provider must be installed before the ECDH key factory and the
 * ECIES cipher look it up by name, which the static block does.
 */
package com.zenmenia.mobilecustomer.zenmenia_new;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class EnPinUtils {
    static {
        // Inserting at position 1 makes this provider preferred for lookups made without a
        // provider name, such as the AES cipher and the HMAC below.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    public static SetPinEncryptedDTO createSetPinEncryptedPayload(String publicKey, String pin) throws Exception {
        // insertProviderAt does nothing and returns -1 when a provider with the same name is
        // already installed, so this repeat never adds a second copy.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        SecretKey keyAES = EnPinUtils.generateAESKey(256);
        // The IV must be 16 bytes, the AES block size, or Cipher.init rejects it.
        byte[] ivBytes = new byte[16];
        // PKCS5 padding rounds up to whole blocks: a 6-digit PIN is 6 UTF-8 bytes and becomes 16
        // ciphertext bytes, which is 24 Base64 characters.
        byte[] encryp = EnPinUtils.encrypt("AES/CBC/PKCS5PADDING", keyAES.getEncoded(), pin.getBytes(StandardCharsets.UTF_8), ivBytes);

        ECPublicKey pk = EnPinUtils.readEncodedECCPublicKey(Base64.decodeBase64(publicKey.getBytes()));
        // Only the raw AES key bytes, 32 for a 256-bit key, go through ECIES, so only the holder
        // of the matching private key can recover them.
        byte[] keyEnPin = EnPinUtils.eccEncrypt("ECIES", pk, keyAES.getEncoded());

        SetPinEncryptedDTO res = new SetPinEncryptedDTO();
        res.setPin(new String(org.apache.commons.codec.binary.Base64.encodeBase64(encryp)));
        res.setEncryptedSymmetricKey(new String(org.apache.commons.codec.binary.Base64.encodeBase64(keyEnPin)));

        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(keyAES.getEncoded(), "HmacSHA256");
        sha256_HMAC.init(secret_key);
        // The HMAC is 32 bytes, hex-encoded to 64 lowercase characters; it is keyed with the AES
        // key, so it can be checked only after that key is decrypted.
        final String checkSum = new String(org.apache.commons.codec.binary.Hex.encodeHex(sha256_HMAC.doFinal(pin.getBytes(StandardCharsets.UTF_8))));
        res.setChecksum(checkSum);
        return res;

    }

    public static SecretKey generateAESKey(int keySize) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(keySize);
        return keyGen.generateKey();
    }

    public static byte[] encrypt(String cipherTransformation, byte[] aesKey, final byte[] message, byte[] iv) throws Exception {
        final SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
        final Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(message);
    }

    /**
     * load Encoded ECDH PublicKey (DER format, X.509 SubjectPublicKeyInfo struct.)
     */
    public static ECPublicKey readEncodedECCPublicKey(byte[] encodedKey) throws Exception {
        final KeyFactory keyFactory = KeyFactory.getInstance("ECDH", BouncyCastleProvider.PROVIDER_NAME);
        final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
        // A key that is not an EC key fails at this cast with a ClassCastException.
        return (ECPublicKey) keyFactory.generatePublic(keySpec);
    }

    public static byte[] eccEncrypt(String transformation, PublicKey key, final byte[] message) throws Exception {
        final Cipher cipher = Cipher.getInstance(transformation, BouncyCastleProvider.PROVIDER_NAME);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(message);
    }


    /**
     * Appends the org.bouncycastle provider and builds an ECDH key pair on brainpoolp256r1 through
     * provider "BC"; on a missing algorithm, bad curve parameters or a missing provider, it prints
     * the trace and returns null, so callers must check for null.
     */
    public static KeyPair generateECKeys() {
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        KeyPairGenerator g = null;
        try {
            ECNamedCurveParameterSpec params = ECNamedCurveTable.getParameterSpec("brainpoolp256r1");
            g = KeyPairGenerator.getInstance("ECDH", "BC");
            g.initialize(params);
            return g.generateKeyPair();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            e.printStackTrace();
        }
        return null;
    }
}
