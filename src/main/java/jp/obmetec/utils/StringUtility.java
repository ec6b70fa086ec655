/*
 * Converts between Java numbers or strings and big-endian byte arrays, and reads and writes such
 * fields at a given offset inside a larger byte buffer. The get methods copy a fixed-size slice
 * with getByteArrayData and then decode it with the matching byteArray2 method. The set methods
 * encode with the matching 2ByteArray method and copy the result in with setByteArray. No buffer
 * is grown, so each caller must size the buffer and choose offsets that fit the field.
 */
package jp.obmetec.utils;

public final class StringUtility {

    // byte変換用
    static public byte[] int2ByteArray(int _int) {
        int i;
        byte[] byte_a = new byte[4];
        int offset;

        // Starts at the top byte's shift of 24, so 0x01020304 becomes {1, 2, 3, 4}, most
        // significant byte first.
        offset = byte_a.length * 8 - 8;
        for(i = 0; i < byte_a.length; i++) {
            byte_a[i] = (byte)((_int >> offset) & 0xff);
            offset -= 8;
        }

        return byte_a;
    }

    static public int byteArray2Int(byte[] byte_a, int offset) {
        int i;
        int data;
        data = 0;
        for(i = 0; i < 4; i++) {
            // A position past the end of the array reads as zero in the low bits, so {0x12, 0x34}
            // at offset 0 gives 0x12340000. A negative offset still throws.
            if((offset + i) >= byte_a.length) {
                data = (data << 8);
            } else {
                data = (data << 8) | (byte_a[offset + i] & 0xff);
            }
        }
        return data;
    }

    static public byte[] short2ByteArray(short _int) {
        int i;
        byte[] byte_a = new byte[2];
        int offset;

        offset = byte_a.length * 8 - 8;
        for(i = 0; i < byte_a.length; i++) {
            // The short is sign-extended to int before shifting, but the 0xff mask keeps only the
            // wanted byte, so -1 gives {0xFF, 0xFF}.
            byte_a[i] = (byte)((_int >> offset) & 0xff);
            offset -= 8;
        }
        return byte_a;
    }

    static public short byteArray2Short(byte[] byte_a, int offset) {
        int i;
        short data;
        data = 0;
        for(i = 0; i < 2; i++) {
            if((offset + i) >= byte_a.length) {
                // The shift happens in int and the cast keeps the low 16 bits, so {0xFF, 0xFF}
                // decodes to -1.
                data = (short) (data << 8);
            } else {
                data = (short) ((data << 8) | (byte_a[offset + i] & 0xff));
            }
        }
        return data;
    }

    static public byte[] long2ByteArray(long _int) {
        int i;
        byte[] byte_a = new byte[8];
        int offset;

        offset = byte_a.length * 8 - 8;
        for(i = 0; i < byte_a.length; i++) {
            byte_a[i] = (byte)((_int >> offset) & 0xff);
            offset -= 8;
        }

        return byte_a;
    }

    static public long byteArray2Long(byte[] byte_a, int offset) {
        int i;
        long data;
        data = 0;
        for(i = 0; i < 8; i++) {
            if((offset + i) >= byte_a.length) {
                data = data << 8;
            } else {
                data = (data << 8) | (byte_a[offset + i] & 0xff);
            }
        }
        return data;
    }

    static public String byteArray2String(byte[] byte_a) {
        String string;
        // Decodes with the platform default charset, not UTF-8. trim then strips leading and
        // trailing characters at or below a space, such as zero padding.
        string = new String(byte_a);
        return string.trim();
    }

    static public String byteArray2String(byte[] byte_a, int offset, int len) {
        String string;
        string = new String(byte_a, offset, len);
        return string.trim();
    }

    // データ変換用
    static public byte[] string2ByteArray(String string) {
        byte[] result;
        result = null;
        try {
            // A null string throws inside the try, so after the stack trace the method returns
            // null, as it does for any other failure.
            result = string.getBytes("UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    static public byte[] string2ByteArray(String string, String type) {
        byte[] result;
        result = null;
        try {
            result = string.getBytes(type);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    static public void getByteArrayData(byte[] dest_byte_a, byte[] src_byte_a, int offset) {
        int i;

        // Copies exactly dest.length bytes. It throws ArrayIndexOutOfBoundsException if src is too
        // short, instead of padding.
        for(i = 0; i < dest_byte_a.length; i++) {
            dest_byte_a[i] = (byte)(src_byte_a[offset + i] & 0xff);
        }
    }

    static public void getIntArrayData(int[] dest_int_a, byte[] src_byte_a, int offset) {
        int i;

        for(i = 0; i < dest_int_a.length; i++) {
            // Element i is read from offset + 4 * i, one packed big-endian int after another.
            dest_int_a[i] = getIntData(src_byte_a, (i * 4) + offset);
        }
    }

    static public String getStringData(byte[] byte_a, int offset, int len) {
        byte[] save;

        save = new byte[len];
        getByteArrayData(save, byte_a, offset);

        return byteArray2String(save);
    }

    static public int getIntData(byte[] byte_a, int offset) {
        byte[] save;

        save = new byte[4];
        // Because exactly 4 bytes are copied first, the zero padding in byteArray2Int never
        // applies here, and a short buffer throws.
        getByteArrayData(save, byte_a, offset);

        return byteArray2Int(save, 0);
    }

    static public long getLongData(byte[] byte_a, int offset) {
        byte[] save;

        save = new byte[8];
        getByteArrayData(save, byte_a, offset);

        return byteArray2Long(save, 0);
    }

    static public void setByteArray(byte[] dest_byte_a, byte[] src_byte_a, int offset) {
        int i;

        for(i = 0; i < src_byte_a.length; i++) {
            // Writes src.length bytes starting at offset with no length prefix or terminator. A
            // reader must know the length, as getStringData does.
            dest_byte_a[offset + i] = (byte)(src_byte_a[i] & 0xff);
        }
    }

    static public void setIntData(byte[] byte_a, int data, int offset) {
        setByteArray(byte_a, int2ByteArray(data), offset);
    }

    static public void setShortData(byte[] byte_a, short data, int offset) {
        setByteArray(byte_a, short2ByteArray(data), offset);
    }

    static public void setStringData(byte[] byte_a, String data, int offset) {
        // Writes the UTF-8 bytes, while byteArray2String decodes with the default charset.
        setByteArray(byte_a, string2ByteArray(data), offset);
    }

    static public void setLongData(byte[] byte_a, long data, int offset) {
        setByteArray(byte_a, long2ByteArray(data), offset);
    }

}
