/*
 * Encodes strings and string lists into a character stream and decodes them again, with each
 * string preceded by its length stored as raw char values. writeString and readString use one
 * length char, writeLongString and readLongString use two, and writeStrings and readStrings put a
 * count before a run of short strings. Data must be read back with the method matching the one
 * that wrote it. The NoException variants swallow IOException and return null or a partly filled
 * list.
 */
package com.youdao.dict.common.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class ModelUtils {

    public static void writeString(Writer writer, String string)
            throws IOException {
        // Null and empty strings both become a single zero length char, so they read back as "".
        if (TextUtils.isEmpty(string)) {
            writer.write(0);
        } else {
            char[] chars = string.toCharArray();
            // Writer.write(int) keeps only the low 16 bits, so this prefix holds lengths up to
            // 65535; writeLongString covers longer strings.
            writer.write(chars.length);
            writer.write(string);
        }
    }

    public static void writeLongString(Writer writer, String string)
            throws IOException {
        if (string == null || string.length() == 0) {
            writer.write(0);
            writer.write(0);
        } else {
            char[] chars = string.toCharArray();
            // The length is split across two chars, high part first, for example 70000 becomes 1
            // then 4464, and readLongString rebuilds (1 << 16) + 4464 = 70000.
            writer.write(chars.length >> 16);
            writer.write(chars.length);
            writer.write(string);
        }
    }

    public static void writeStrings(Writer writer, List<String> sArray)
            throws IOException {
        int count = sArray.size();
        writer.write(count);
        for (int i = 0; i < count; ++i) {
            writeString(writer, sArray.get(i));
        }
    }

    public static String writeStrings(List<String> sArray) throws IOException {
        Writer writer = new StringWriter();
        writeStrings(writer, sArray);
        return writer.toString();
    }

    /**
     * Returns -1 at end of stream and 0 when reading fails, and readStrings then runs its loop
     * zero times for either.
     */
    public static int readInt(Reader reader) {
        int i = 0;
        try {
            i = reader.read();
        } catch (IOException e) {
        }
        return i;
    }

    public static String readString(Reader reader) throws IOException {
        // At end of stream the reader returns -1, which is reported as IOException rather than as
        // an empty string.
        int length = reader.read();
        if (length < 0) {
            throw new IOException();
        } else if (length == 0) {
            return "";
        } else {
            char[] chars = new char[length];
            reader.read(chars);
            return new String(chars);
        }
    }

    public static String readStringNoException(Reader reader) {
        String ret = null;
        try {
            ret = readString(reader);
        } catch (IOException e) {
        }

        return ret;
    }

    public static String readLongString(Reader reader) {
        String returnValue = null;
        try {
            int length1 = reader.read();
            int length2 = reader.read();
            int length = (length1 << 16) + length2;
            // Unlike readString, an empty string or end of stream here yields null rather than "".
            if (length1 < 0 || length2 < 0 || length <= 0) {
                returnValue = null;
            } else {
                char[] chars = new char[length];
                reader.read(chars);
                returnValue = new String(chars);
            }
        } catch (IOException e) {
        }

        return returnValue;
    }

    public static void readStrings(Reader reader, List<String> sArray)
            throws IOException {
        // Strings are appended to the caller's list, so entries already in it are kept and an
        // error partway leaves the earlier strings added.
        int count = readInt(reader);
        for (int i = 0; i < count; ++i) {
            sArray.add(readString(reader));
        }
    }

    public static void readStringNoException(Reader reader, List<String> sArray) {
        try {
            readStrings(reader, sArray);
        } catch (IOException e) {
        }
    }

    public static void readStrings(String string, List<String> sArray)
            throws IOException {
        StringReader reader = new StringReader(string);
        readStrings(reader, sArray);
        reader.close();
    }

    public static void readStringNoException(String string, List<String> sArray) {
        try {
            readStrings(string, sArray);
        } catch (IOException e) {
        }
    }
}
