package tv.pelbevex.icntvplayersdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts play URLs that the SDK hands out (an authorized URL, a local play mode URL) and
 * decrypts them for playback: AES-CBC with PKCS5 padding, a fresh IV in front of the cipher text,
 * Base64 without line breaks.
 */
public class AesCodec {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecretKeySpec KEY =
            new SecretKeySpec("pelbevex-sdk-url".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String plainText) throws Exception {
        // Each call gets a fresh random IV, so the same URL encrypts to a different text every
        // time. decrypt reads the IV back from the first 16 bytes.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // The layout is the IV followed by the cipher text. A 20-byte URL pads to 32 bytes, so the
        // message is 48 bytes, or 64 Base64 characters.
        byte[] message = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public static String decrypt(String encryptedText) throws Exception {
        // Input shorter than 16 bytes after decoding fails at the IV. Altered cipher text usually
        // fails the padding check in doFinal.
        byte[] message = Base64.decode(encryptedText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(message, 0, IV_LENGTH));
        return new String(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
