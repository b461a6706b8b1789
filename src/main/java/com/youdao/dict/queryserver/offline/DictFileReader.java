/*
 * Decodes fields of a binary dictionary file, either from a byte array at a position or from a
 * DataInput stream. Byte-array numbers are read most significant byte first, while getUnsignedInt
 * and getUnsignedLong on a DataInput read the least significant byte first. Strings are framed by
 * a separator byte, a one-byte length or a four-byte length, and are decoded as ENCODING. Index1
 * and Index2 hold the two index levels, and each Index1 points at a block of Index2 entries.
 */
package com.youdao.dict.queryserver.offline;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DictFileReader {

    private static final byte SEPERATOR_BYTE = 0x9;

    private static String ENCODING = "utf-8";

    /**
     * Consumes bytes up to and including the separator and returns the ones before it. A separator
     * as the first byte gives an empty array, and a stream that ends first throws EOFException
     * from readByte.
     */
    public static byte[] readByteArrayBySeperator(DataInput in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte b = in.readByte();
        while (b != SEPERATOR_BYTE) {
            baos.write(b);
            b = in.readByte();
        }
        return baos.toByteArray();
    }

    /**
     * Scans from pos to the separator, and pos1 stops one past it, so pos1 - 1 - len equals pos.
     * Example: pos 3 with two bytes and then the separator gives len 2, pos1 6 and a copy start of
     * 3. Without a separator the scan runs past the end of the array.
     */
    public static byte[] readByteArrayBySeperator(byte[] in, int pos) throws Exception {
        int len = 0;
        int pos1 = pos;
        byte b = in[pos1++];
        while (b != SEPERATOR_BYTE) {
            len++;
            b = in[pos1++];
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(in, pos1 - 1 - len, len);
        return baos.toByteArray();
    }

    public static String readString(byte[] in, int pos, int len) throws UnsupportedEncodingException {
        String result = new String(in, pos, len, ENCODING);
        return result;
    }

    /**
     * Reads four bytes, most significant first. b0 is widened to long before the shift, so a high
     * byte of 0x80 or more stays positive; for example, 80 00 00 01 gives 2147483649.
     */
    public static long readUnsignedInt(byte[] in, int pos) {
        int pos1 = pos;
        byte b0 = in[pos1++];
        byte b1 = in[pos1++];
        byte b2 = in[pos1++];
        byte b3 = in[pos1++];
        long ret = ((long) (b0 & 0xFF) << 24) |
            ((b1 & 0xFF) << 16) |
            ((b2 & 0xFF) << 8) |
            (b3 & 0xFF);
        return ret;
    }

    /**
     * Reads len bytes (at most 4), most significant first, with the shift starting at 8 * (len -
     * 1). Example with len 2 and bytes C1 05: loc is 8, the first byte is masked to 0x01 and gives
     * 0x100, then 0x05 is added, so the result is 261. A len over 4 returns -1 and a len of 0
     * returns 0.
     */
    public static long readUnsignedNum(byte[] in, int pos, int len) {
        long ret = 0;

        if (len > 4) {
            return -1;
        }

        int loc = 24 - (4 - len) * 8;
        int pos1 = pos;
        for (int i = 0; i < len; i++) {
            int n = in[pos1++];
            // the top two bits of the first byte are not part of the number
            if (i == 0) {
                n &= 0x3F;
            }
            ret |= (long) ((n & 0xFF)<<loc);
            loc -= 8;
        }
        return ret;
    }

    /**
     * The length is a single unsigned byte, so the string is 0 to 255 bytes long and buffer must
     * hold that many.
     */
    public static String readString(DataInput in, byte[] buffer) throws IOException {
        int len = in.readUnsignedByte();
        return readAscii(in, len, buffer);
    }

    /**
     *
     * 写文本到文件
     *
     * @param filename
     * @param content
     */
    public static void writeFile(String filename, String content) {
        // An IOException is caught and dropped, and closeQuietly in finally releases the writer
        // whichever way the try ends.
        FileWriter writer = null;
        try {
            File file = new File(filename);
            writer = new FileWriter(file);
            writer.write(content);
            writer.flush();
            writer.close();
        } catch (IOException e) {
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * readFully blocks until count bytes arrive or throws EOFException; the bytes are then decoded
     * as ENCODING, so they are not limited to ASCII.
     */
    public static String readAscii(DataInput in, int count, byte[] buffer)
        throws IOException {
        in.readFully(buffer, 0, count);
        String s1 = new String(buffer, 0, count, ENCODING);
        return s1;
    }

    public static String readLongString(DataInput in) throws Exception {
        try {
            int count = (int) getUnsignedInt(in);
            byte[] b = new byte[count];
            return readAscii(in, count, b);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Little-endian: buf[0] is the lowest byte, so 04 03 02 01 gives 0x01020304.
     */
    public static long getUnsignedInt(DataInput in) throws IOException {
        byte[] buf = new byte[4];
        in.readFully(buf, 0, 4);
        byte b3 = buf[3];
        byte b2 = buf[2];
        byte b1 = buf[1];
        byte b0 = buf[0];
        long ret = ((long) (b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16)
            | ((b1 & 0xFF) << 8) | (b0 & 0xFF);

        return ret;
    }

    /**
     * Reinterprets the int's bits as unsigned; for example, -1 gives 4294967295.
     */
    public static long getUnsignedInt(int SInt) {
        return SInt & 0xFFFFFFFFL;
    }

    /**
     * Little-endian over eight bytes. A last byte of 0x80 or more gives a negative long, because
     * Java's long is signed.
     */
    public static long getUnsignedLong(DataInput in) throws IOException {
        byte[] buf = new byte[8];
        in.readFully(buf, 0, 8);
        byte b7 = buf[7];
        byte b6 = buf[6];
        byte b5 = buf[5];
        byte b4 = buf[4];
        byte b3 = buf[3];
        byte b2 = buf[2];
        byte b1 = buf[1];
        byte b0 = buf[0];
        long ret = ((long) (b7 & 0xFF) << 56) | ((long) (b6 & 0xFF) << 48)
            | ((long) (b5 & 0xFF) << 40) | ((long) (b4 & 0xFF) << 32)
            | ((long) (b3 & 0xFF) << 24) | (long) ((b2 & 0xFF) << 16)
            | (long) ((b1 & 0xFF) << 8) | (long) (b0 & 0xFF);
        return ret;
    }

    public static class BasicInfo {
        /**
         * 索引项大小
         */
        public int size;
        /**
         * 索引项数目
         */
        public long num;
        public long type;
        public long content;
        public long id;
        String title;
        String more;
    }

    public static class Index1 {
        /**
         * 当前一级索引指向的二级索引块在索引段的偏移量
         */
        public int idxOffset;

        /**
         * 当前一级索引指向的二级索引块的索引数
         */
        public int idxNum;

        /**
         * 当前一级索引指向的二级索引块的长度
         */
        public int idxLength;

        /**
         * 该一级索引块对应的二级索引块的词头
         */
        public String word;

        /**
         * 一级索引块对应的二级索引的第一个索引项在数据段的偏移量
         */
        public int dataOffset;

        /**
         * 一级索引块对应的二级索引中所有索引项指向的单词释义的总长度
         */
        public int dataLength;
    }

    public static class Index2 {
        /**
         * 二级索引项词头
         */
        public String word;
        /**
         * 二级索引项词头对应释义在数据段的偏移量
         */
        public int offset;
    }

}
