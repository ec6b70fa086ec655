/*
 * Provides AES encryption and decryption of byte arrays with an optional four-byte CRC trailer,
 * plus Base64 conversion, the CRC routine and lowercase hex MD5 digests, all through the one
 * instance from getInstance. Encryptor and Decryptor derive a 32-byte key with makeKey and build a
 * new CBC cipher with the same IV field on every call. Integrity checking is kept apart from
 * decryption: Decryptor only strips the trailer, and reCalcCRC compares it. The CRC lookup table
 * is built lazily on the first CRC call and kept in the instance.
 */
package jp.obmetec.crypto;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.obmetec.utils.StringUtility;

public class SCryption {

    private final static boolean DEBUG_CONSOLE = false;
    /**
     * Created eagerly, so the cipher fields and the CRC table below are shared by every caller.
     */
    private static SCryption instance = new SCryption();

    /**
     * Reassigned on each Encryptor or Decryptor call, so each holds only the cipher of the latest
     * call.
     */
    private Cipher mEncryptor;
    private Cipher mDecryptor;
    private final byte[] ivBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * One entry per byte value, filled once by MakeCRCTable; crc_table_computed records that it is
     * done.
     */
    private long [] crc_table = new long[256];
    private boolean crc_table_computed = false;

    public static SCryption getInstance()
    {
        return instance;
    }


    /**
     * Always yields a 256-bit AES key by copying the input into 32 zero-filled bytes and
     * truncating longer input. A 16-byte input gives those bytes followed by 16 zeros. A null
     * input throws at b.length, which the callers catch.
     */
    private Key makeKey( byte[] b ) throws Exception {
        byte[] keyBytes = new byte[32];
        Arrays.fill( keyBytes, (byte) 0 );
        int len = b.length;
        if( len > keyBytes.length ) {
            len = keyBytes.length;
        }
        System.arraycopy( b, 0, keyBytes, 0, len );
        return new SecretKeySpec( keyBytes, "AES" );
    }

    public String byteArray2String(byte[] array)
    {
        String byte_String = null;
        try
        {
            // Base64.DEFAULT wraps lines and ends with a newline, so the text can hold line
            // breaks; string2ByteArray decodes with the same flag.
            byte_String = new String(Base64.encode(array, Base64.DEFAULT), "UTF-8");
        }
        catch (Exception e)
        {
            OutStackTrace(e);
        }

        return byte_String;
    }
    
    public byte[] string2ByteArray( String str )
    {
        byte[] array = null;
        try
        {
            array = Base64.decode(str, Base64.DEFAULT);
        }
        catch(Exception e)
        {
            OutStackTrace(e);
        }
        return array;
    }


    public String EncryptorString(byte[] enc_byte, byte[] key, boolean is_crc)
    {
        byte[] encrypted;
        encrypted = Encryptor( enc_byte, key, is_crc );
        return byteArray2String(encrypted);
    }

    public byte[] Encryptor( byte[] enc_byte, byte[] key, boolean is_crc )
    {
        byte[] encrypted = null;

        try
        {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec( ivBytes );
            Key sKey = makeKey( key );
            // PKCS7 padding makes the output a multiple of 16 bytes, with one extra block when the
            // input already is one; 20 bytes in gives 32 out.
            mEncryptor = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
            mEncryptor.init(Cipher.ENCRYPT_MODE, sKey, ivSpec);    // 暗号化
            encrypted = mEncryptor.doFinal(enc_byte);

            if( is_crc )
            {
                byte[] crc_dat;
                // The CRC covers the ciphertext, not the plaintext; 32 bytes of ciphertext become
                // 36, and setIntData gets offset 32 for the four added bytes.
                int crc = CalcCRC( encrypted, encrypted.length );
                crc_dat = new byte[4 + encrypted.length];
                System.arraycopy(encrypted, 0, crc_dat, 0, encrypted.length);
                StringUtility.setIntData(crc_dat,crc,encrypted.length);

                encrypted = crc_dat;
            }
        }
        catch( Exception e )
        {
            OutStackTrace(e);
            // Any failure, such as a null key or input, returns null instead of throwing.
            encrypted = null;
        }
        return encrypted;
    }

    public byte[] Decryptor( String enc_str, byte[] key, boolean is_crc )
    {
        byte[] enc_byte = string2ByteArray( enc_str );
        return Decryptor( enc_byte, key, is_crc );
    }


    public byte[] Decryptor( byte[] enc_byte, byte[] key, boolean is_crc )
    {
        byte[] decrypted = null;
        try
        {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec( ivBytes );
            Key sKey = makeKey( key );
            mDecryptor = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
            mDecryptor.init(Cipher.DECRYPT_MODE, sKey, ivSpec);    // 復号化
            // With is_crc the last four bytes are skipped unchecked, since checking them is
            // reCalcCRC's job. Input under four bytes gives a negative length; the exception is
            // caught and null returned.
            int dec_leng = ( (is_crc)?enc_byte.length-4:enc_byte.length );
            decrypted = mDecryptor.doFinal( enc_byte,0,dec_leng );
        }
        catch( Exception e )
        {
            OutStackTrace(e);
        }
        return decrypted;
    }

    /**
     * len is the ciphertext length without the trailer. Returns false when the array cannot hold
     * len plus four bytes, or when the stored value differs from a fresh CalcCRC over the first
     * len bytes.
     */
    public boolean reCalcCRC( byte[] enc_data, int len )
    {
        // check CRC
        if( enc_data.length >= len + 4 )
        {
            int crc = StringUtility.getIntData(enc_data,len);
            int re_crc = CalcCRC(enc_data,len);

            if( crc == re_crc )
            {
                return true;
            }
        }
        return false;
    }


    //==================================================================================================
    //  CRC
    //==================================================================================================
    /* テーブルの作成 */
    private void MakeCRCTable() {
        long c;
        int n, k;

        for (n = 0; n < 256; n++) {
            c = n;
            for (k = 0; k < 8; k++) {
                if ((1 & c)!=0) {
                    c = 0xedb88320L ^ (c >> 1);
                    /* ↓下位4バイトのみ使用 */
                    c &= 0xffffffffL;
                } else {
                    c >>= 1;
                }
            }
            crc_table[n] = c;
        }

        crc_table_computed = true;
    }

    /* CRC の計算 */
    private long UpdataCRC(long crc, byte[] buf, int len)
    {
        long c = crc;
        int n;

        if ( !crc_table_computed )
        {
            MakeCRCTable();
        }
        for (n = 0; n < len; n++)
        {
            // Masking with 0xFF drops the sign extension of the Java byte, so the index stays
            // within 0 to 255.
            c = crc_table[(int)((c ^ buf[n]) & 0xFF)] ^ (c >> 8);
        }
        return c;
    }


    /**
     * CRC計算
     */
    public int CalcCRC( byte[] buf, int len ) {
        // Starts from all ones and inverts the result, then narrows to int, so values above
        // 0x7FFFFFFF come out negative; reCalcCRC compares ints on both sides.
        return (int) (UpdataCRC( 0xffffffffL, buf, len ) ^ 0xffffffffL );
    }


    //==================================================================================================
    // MD5ハッシュの作成
    //==================================================================================================
    public String EncryptorWithMD5(byte[] bytes) throws NoSuchAlgorithmException {
        if (bytes == null || bytes.length == 0)
            throw new IllegalArgumentException("bytes to encrypt cannot be null or zero length");

        //文字列からMD5ハッシュの作成
        String algorithm = "MD5";
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] hash = digest.digest(bytes);

        return (hashByte2MD5(hash));
    }

    private String hashByte2MD5(byte[] hash)
    {
        //バイナリを16進数に変換
        StringBuffer hexString = new StringBuffer();
        for (int i=0; i<hash.length; i++){
            // Pads values below 0x10, so each byte gives two hex characters: 0x0A becomes "0a",
            // and a 16-byte MD5 hash gives 32 characters.
            if((hash[i] & 0xff) < 0x10) {
                hexString.append("0"+Integer.toHexString(hash[i] & 0xFF));
            }else {
                hexString.append(Integer.toHexString(hash[i] & 0xFF));
            }
        }
        return hexString.toString();
    }

    private void OutStackTrace(Exception e )
    {
    }

}
