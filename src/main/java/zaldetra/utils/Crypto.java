/*
 * Turns text into Base64 AES ciphertext and back with one key that every instance derives the same
 * way, so text encrypted by one instance decrypts with any other.
 */
package zaldetra.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the licence key material stored in prefe.json (AES, Base64 text).
 */
public class Crypto {
    private final SecretKeySpec key;

    public Crypto() {
        try {
            // The key is the first 16 bytes of a SHA-256 digest of a fixed text, which makes it a
            // 128-bit AES key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("zaldetra.AppLicense".getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String cifraString(String text) throws Exception {
        // The plain "AES" transformation leaves mode and padding to the provider's default; both
        // methods use the same one, so a round trip works.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String descifraString(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Input that is not valid Base64 or was not produced with this key fails with an
        // exception.
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
