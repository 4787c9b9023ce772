/*
 * Derives a stable login id from the device's ANDROID_ID with the standard SHA-256 digest, so the
 * raw id itself is not sent.
 */
package scared;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ClientSigner {
    /**
     * The device id the game logs in with: the SHA-256 of ANDROID_ID as lower-case hex, the same for
     * every start on this device; "" when the device has no ANDROID_ID.
     */
    public static String loginDeviceId(String androidId) {
        if (androidId == null || androidId.isEmpty()) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            // The UTF-8 bytes are hashed, so the same string always gives the same 32-byte digest,
            // written out as 64 hex characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(androidId.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so a byte of 5 becomes 05 and every id has the same
                // length.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256, so this is not expected at run time.
            throw new IllegalStateException(ex);
        }
    }
}
