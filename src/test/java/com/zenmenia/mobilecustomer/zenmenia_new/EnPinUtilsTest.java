/*
 * Checks EnPinUtils' set-PIN payload by undoing it by hand. A fresh EC key pair is made, and the
 * public key goes in Base64 encoded. The private key then unwraps the symmetric key with the SC
 * provider's ECIES cipher, and that key must both decrypt the PIN and reproduce the checksum.
 */
package com.zenmenia.mobilecustomer.zenmenia_new;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Security;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Test;

public class EnPinUtilsTest {
    /** EnPinUtils puts its JCE provider first JVM-wide, where the JVM's own trust store then fails to load. */
    @After
    public void removePinProvider() {
        Security.removeProvider("SC");
    }

    @Test
    public void payloadDecryptsBackToThePinWithTheMatchingPrivateKey() throws Exception {
        KeyPair keys = EnPinUtils.generateECKeys();
        String publicKey = Base64.encodeBase64String(keys.getPublic().getEncoded());

        SetPinEncryptedDTO payload = EnPinUtils.createSetPinEncryptedPayload(publicKey, "246810");

        Cipher ecies = Cipher.getInstance("ECIES", "SC");
        ecies.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] aesKey = ecies.doFinal(Base64.decodeBase64(payload.getEncryptedSymmetricKey()));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        // Decryption uses a 16-byte zero IV, so the PIN only comes back if the payload was
        // encrypted with that same IV.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
        assertEquals("246810", new String(aes.doFinal(Base64.decodeBase64(payload.getPin())), StandardCharsets.UTF_8));

        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(aesKey, "HmacSHA256"));
        // The checksum is the hex HMAC-SHA256 of the plain PIN, keyed with the same AES key, which
        // gives 64 hex characters.
        assertEquals(new String(Hex.encodeHex(hmac.doFinal("246810".getBytes(StandardCharsets.UTF_8)))), payload.getChecksum());
    }
}
