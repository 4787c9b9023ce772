package app.purchase;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesStringDecryptor {
    public final static byte[] keyPartA = {};
    public final static byte[] keyPartB = {};

    // each entry: 12-byte GCM nonce followed by ciphertext and tag
    public final static byte[][] encryptedStrings = {};

    public static final String[] cache = new String[encryptedStrings.length];

    public static synchronized String decrypt(int index) {
        String result = cache[index];
        if (result != null) {
            return result;
        }
        try {
            // the AES key is the XOR of the two key parts
            byte[] key = new byte[32];
            for (int i = 0; i < 32; i++) key[i] = (byte) (keyPartA[i] ^ keyPartB[i]);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, Arrays.copyOf(encryptedStrings[index], 12)));
            cipher.updateAAD("scared-java-v2".getBytes("UTF-8"));
            byte[] plain = cipher.doFinal(encryptedStrings[index], 12, encryptedStrings[index].length - 12);
            Arrays.fill(key, (byte) 0);
            result = new String(plain, "UTF-8");
            cache[index] = result;
            return result;
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }
}
