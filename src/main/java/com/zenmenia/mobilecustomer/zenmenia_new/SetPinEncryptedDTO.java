/*
 * Holds the three strings built by createSetPinEncryptedPayload: the Base64 AES ciphertext of the
 * PIN, the Base64 ECIES-encrypted AES key and the hex HMAC checksum, through plain getters and
 * setters with no validation.
 */
package com.zenmenia.mobilecustomer.zenmenia_new;

public class SetPinEncryptedDTO {
    private String pin;
    private String encryptedSymmetricKey;
    private String checksum;

    public String getPin() {
        return pin;
    }

    public String getEncryptedSymmetricKey() {
        return encryptedSymmetricKey;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setEncryptedSymmetricKey(String encryptedSymmetricKey) {
        this.encryptedSymmetricKey = encryptedSymmetricKey;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
