/*
 * Checks, in one test, AppActivity's string encryption, SCryption's checksum, encryption and MD5
 * helpers, and StringUtility's byte packing.
 */
package jp.obmetec.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.obmetec.game.AppActivity;
import jp.obmetec.utils.StringUtility;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    /**
     * Eleven bytes long; the JDK comparison below pads it with zeros to 32 bytes, an AES-256 key.
     */
    private static final byte[] KEY = "game-secret".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptionChecksumsAndBytePacking() throws Exception {
        // Both an ASCII string and a multi-byte UTF-8 string must round-trip.
        for (String text : new String[]{"hello", "カードで高得点"}) {
            String cipherText = AppActivity.encryptString(text, KEY);
            assertEquals(text, AppActivity.decryptString(cipherText, KEY));

            Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY, 32), "AES"), new IvParameterSpec(new byte[16]));
            byte[] expected = jdk.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The cipher text must be the Base64 of the JDK's AES/CBC/PKCS5Padding output with a
            // zero IV; the MIME decoder also accepts line breaks.
            assertArrayEquals(expected, Base64.getMimeDecoder().decode(cipherText));
        }
        String cipherText = AppActivity.encryptString("hello", KEY);
        // A wrong key, or input that is not cipher text, gives an empty string rather than an
        // exception.
        assertEquals("", AppActivity.decryptString(cipherText, "other-key".getBytes(StandardCharsets.UTF_8)));
        assertEquals("", AppActivity.decryptString("not cipher text!", KEY));

        SCryption s = SCryption.getInstance();
        byte[] data = {1, 2, (byte) 0xFE, (byte) 0x80, 127};
        CRC32 crc = new CRC32();
        crc.update(data);
        // CalcCRC equals the standard CRC-32 cast to int, so values above 0x7FFFFFFF come out
        // negative.
        assertEquals((int) crc.getValue(), s.CalcCRC(data, data.length));

        // reCalcCRC, given the length minus 4, accepts Encryptor's output made with true. One
        // flipped bit makes it fail, and once the bit is restored Decryptor returns the original
        // data.
        byte[] withCrc = s.Encryptor(data, KEY, true);
        assertTrue(s.reCalcCRC(withCrc, withCrc.length - 4));
        withCrc[0] ^= 1;
        assertFalse(s.reCalcCRC(withCrc, withCrc.length - 4));
        withCrc[0] ^= 1;
        assertArrayEquals(data, s.Decryptor(withCrc, KEY, true));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", s.EncryptorWithMD5("abc".getBytes(StandardCharsets.UTF_8)));
        try {
            // Empty input to the MD5 helper throws IllegalArgumentException.
            s.EncryptorWithMD5(new byte[0]);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, StringUtility.int2ByteArray(0x12345678));
        assertEquals(-2, StringUtility.byteArray2Int(StringUtility.int2ByteArray(-2), 0));
        assertEquals(-2, StringUtility.byteArray2Short(StringUtility.short2ByteArray((short) -2), 0));
        assertEquals(0x0123456789ABCDEFL, StringUtility.byteArray2Long(StringUtility.long2ByteArray(0x0123456789ABCDEFL), 0));
        // Packing is big-endian: 0x12345678 gives 12 34 56 78. A two-byte array reads as if the
        // missing low bytes were zero.
        assertEquals(0x12340000, StringUtility.byteArray2Int(new byte[]{0x12, 0x34}, 0));
    }
}
