/*
 * Converts dictionary data into a segmented layout: one dict.conf header plus, for each direction,
 * a chosen number of .idx/.def file pairs. convertToJ2MEDictionary reads a packed file whose
 * header and indexes are hex text, using DictionaryHeader.read and then readIndex for each
 * direction. convertToJ2MEDictionary_base instead reads tab-separated text files through
 * readWords. Both then sort each direction by word, cut it into contiguous segments with split,
 * write the header with each segment's first word, and write every segment with writeSegment into
 * the one output directory.
 */
package com.youdao.dict.common.utils;

import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class J2MEDictWriter {

    public static final String ENCODING = "utf-8";
    public static final int DEFAULT_LEVEL = 2;

    /**
     * Fixed-width header of the packed input: nine 6-character hex fields, two 1-character hex
     * fields, then the product text fields, 150 bytes in all, read in exactly the order of read().
     */
    public static class DictionaryHeader {
        private String dictName;
        // product 项,程序版本号
        private String version;
        // product 项,index 数量
        private int wordSize;
        // product 项,作者
        private String author;
        // product 项,辞典制作日期
        private String date;
        // product 项,辞典简单描述
        private String description;

        // 索引第二级起始地址
        private int e2cSecondIndexOffset;
        // 索引第二级大小（字节）
        private int e2cSecondIndexSize;

        // 索引第二级起始地址
        private int c2eSecondIndexOffset;
        // 索引第二级大小（字节）
        private int c2eSecondIndexSize;

        // 英中索引文件节起始偏移地址
        private int e2cIndexOffset;
        // 英中define文件节起始偏移地址
        private int e2cDefinitionOffset;
        // 中英索引文件节起始偏移地址
        private int c2eIndexOffset;
        // 中英define文件节起始偏移地址
        private int c2eDefinitionOffset;
        // 分块数量
        private int indexGroupSize;

        private int definitionHexSizeBytes;
        private int definitionHexOffsetBytes;
       
        /**
         * Reads exactly size bytes (readFully throws EOFException if the input ends first) and
         * decodes them as UTF-8, so size counts bytes, not characters.
         */
        public static String readAscii(DataInput in, int size) throws IOException {
            byte[] bytes = new byte[size];
            in.readFully(bytes, 0, size);
            String text = new String(bytes, ENCODING);
            return text;
        }

        /**
         * Parses a fixed-width hex number; for example, the six characters "0001F4" give 500.
         * Spaces or other non-hex characters raise NumberFormatException.
         */
        public static int readInt(DataInput in, int size) throws IOException {
            return Integer.parseInt(readAscii(in, size), 16);
        }
       
        public void read(DataInput in) throws IOException {

            e2cSecondIndexOffset = readInt(in, 6);
            e2cSecondIndexSize = readInt(in, 6);
         
            c2eSecondIndexOffset = readInt(in, 6);
            c2eSecondIndexSize = readInt(in, 6);
         
            e2cIndexOffset = readInt(in, 6);
            e2cDefinitionOffset = readInt(in, 6);
            c2eIndexOffset = readInt(in, 6);
            c2eDefinitionOffset = readInt(in, 6);
            
            indexGroupSize = readInt(in, 6);
           
            definitionHexSizeBytes = readInt(in, 1);
            definitionHexOffsetBytes = readInt(in, 1);
            
            dictName = readAscii(in, 24);
            version = readAscii(in, 12);
            wordSize = readInt(in, 6);
            author = readAscii(in, 12);
            date = readAscii(in, 8);
            description = readAscii(in, 32);
        }
    }

    /**
     * Orders by word alone with String.compareTo, which compares UTF-16 code units, so upper case
     * sorts before lower case.
     */
    private static final class WordEntry implements Comparable<WordEntry> {
        public String word;
        public String definition;

        @Override
        public int compareTo(WordEntry o) {
            return word.compareTo(o.word);
        }
    }

    /**
     * Collects every entry of one direction. The second-level index lists blocks of the
     * first-level index, and each block lists words together with the offset and length of their
     * definitions.
     */
    private static void readIndex(RandomAccessFile input, List<WordEntry> entries, int secondIndexOffset,
            int secondIndexSize, int indexOffset, int definitionOffset) throws IOException {

        input.seek(secondIndexOffset);
        byte[] secondIndex = new byte[secondIndexSize];
        input.read(secondIndex, 0, secondIndexSize);
        
        int ptr = 0;

        while (ptr < secondIndex.length) {
            // Skips forward to the comma that starts each record; the bytes before it are not
            // used.
            while (ptr < secondIndex.length && secondIndex[ptr] != ',') {
                ptr++;
            }

            ptr++;

            // Block offset (relative to indexOffset) and byte size, 6 hex characters each; the
            // single byte after them is a separator and is skipped.
            int offset = Integer.parseInt(new String(secondIndex, ptr, 6, ENCODING), 16);
            ptr += 6;
            int size = Integer.parseInt(new String(secondIndex, ptr, 6, ENCODING), 16);
            ptr += 6 + 1;

            input.seek(offset + indexOffset);
            byte[] buf = new byte[size];
            input.read(buf, 0, size);
            
            int pos = 0;
            
            while (pos < buf.length) {
                // Each word record holds 6 hex characters of definition offset relative to
                // definitionOffset, then 2 hex characters of length (at most 255 bytes), one
                // separator byte, and the word up to ';'. For "0001F4" and "1E", the definition is
                // the 30 bytes at definitionOffset + 500.
                offset = Integer.parseInt(new String(buf, pos, 6, ENCODING), 16);
                pos += 6;
                size = Integer.parseInt(new String(buf, pos, 2, ENCODING), 16);
                pos += 2 + 1;

                int wordStart = pos;
                while (pos < buf.length && buf[pos] != ';') {
                    ++pos;
                }
                String word = new String(buf, wordStart, pos - wordStart, ENCODING);
                ++pos;

                // Seeking to the definition does not disturb parsing, because the whole block is
                // already in buf.
                input.seek(definitionOffset + offset);
                byte[] definitionBytes = new byte[size];
                input.read(definitionBytes, 0, size);
            
                String definition = new String(definitionBytes, ENCODING);
                WordEntry we = new WordEntry();
                we.word = word;
                we.definition = definition;
                entries.add(we);
            }
        }
    }

    /**
     * Always writes exactly length bytes. Shorter text is padded with spaces, and longer text is
     * cut to its first length bytes, which can split a multi-byte UTF-8 character.
     */
    private static void writeString(String text, int length, DataOutput output) throws Exception {
        while (text.length() < length) {
            text += " ";
        }
        byte[] bytes = text.getBytes(ENCODING);
        assert bytes.length == length;
        output.write(bytes, 0, length);
    }

    /**
     * Length-prefixed string: one byte holding the UTF-8 length, then the bytes. writeByte keeps
     * only the low 8 bits, so the prefix is correct only up to 255 bytes.
     */
    private static void writeStringByte(String text, DataOutput output) throws Exception {
        byte[] bytes = text.getBytes(ENCODING);
        output.writeByte(bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    private static void writeIntString(int value, int length, DataOutput output) throws Exception {
        String string = Integer.toString(value);

        // The bound is recomputed as string grows. For 42 with length 6, the loop prepends two
        // spaces and writeString then appends two more, giving "  42  ". The number is written in
        // decimal, unlike the hex fields of the input.
        for (int i = 0; i < length - string.length(); ++i) {
            string = " " + string;
        }

        writeString(string, length, output);
    }

    
    /**
     * Cuts the list into count contiguous segments, each taking the remaining entries divided by
     * the segments still to fill, so any remainder falls to the last segments: 10 entries in 3
     * segments give 3, 3 and 4. With fewer entries than segments the first segments are empty, and
     * the header loops, which read each segment's first word, then throw
     * IndexOutOfBoundsException.
     */
    private static List<List<WordEntry>> split(List<WordEntry> entries, int count) {
        List<List<WordEntry>> result = new ArrayList<List<WordEntry>>();

        int start = 0;
        for (int i = 0; i < count; ++i) {
            int size = (entries.size() - start) / (count - i);
            List<WordEntry> segment = new ArrayList<WordEntry>();
            for (int j = start; j < start + size; ++j) {
                segment.add(entries.get(j));
            }
            start += size;
            result.add(segment);
            
            if(segment.size() == 0)
            {
            }
            assert segment.size() > 0;
        }
        assert start == entries.size();
        
        return result;
    }

    /**
     * Arrays.sort on objects is stable, so entries with equal words keep their read order. The
     * list is refilled in place, so the caller's reference stays valid.
     */
    private static void sort(List<WordEntry> entries) {
        WordEntry[] array = entries.toArray(new WordEntry[entries.size()]);
        Arrays.sort(array);
        entries.clear();

        for (WordEntry e : array) {
            entries.add(e);
        }
    }

    // 每个分段写出一个索引文件(.idx)和一个定义文件(.def)
    private static void writeSegment(String prefix, File path_jar, File path_fs,
            List<WordEntry> segment, int segmentId) throws Exception {

        // Both files of a segment are named prefix plus segmentId, such as e2c_0.idx and
        // e2c_0.def; since the callers pass the same directory twice, they land side by side.
        File indexFile = new File(path_jar, prefix + segmentId + ".idx");
        File definFile = new File(path_fs, prefix + segmentId + ".def");

        DataOutputStream indexOutput = new DataOutputStream(new FileOutputStream(indexFile));
        DataOutputStream definOutput = new DataOutputStream(new FileOutputStream(definFile));

        try {
            // The .idx file is a 4-byte big-endian count followed by length-prefixed words. The
            // .def file holds, in the same order, a 2-byte length and the UTF-8 definition, so the
            // n-th word pairs with the n-th definition record and no offsets are stored.
            indexOutput.writeInt(segment.size());
            
            for (int i = 0; i < segment.size(); ++i) {
                WordEntry entry = segment.get(i);

                writeStringByte(entry.word, indexOutput);

                byte[] definitionBytes = entry.definition.getBytes(ENCODING);
                // writeShort keeps 16 bits, so the length prefix is correct only for definitions
                // up to 65535 bytes.
                definOutput.writeShort(definitionBytes.length);
                definOutput.write(definitionBytes);
            }
        } finally {
            indexOutput.close();
            definOutput.close();
        }
    }

    /**
     * Converts a packed dictionary file; the input is fully read and closed before any output file
     * is opened.
     */
    public static void convertToJ2MEDictionary(String inputDictFile, String outputPath,
            int c2eFileNumber, int e2cFileNumber) throws Exception {

        File path_jar = new File(outputPath);
        File path_fs = new File(outputPath);

        path_jar.mkdirs();
        path_fs.mkdirs();

        List<WordEntry> e2cEntries = new ArrayList<WordEntry>();
        List<WordEntry> c2eEntries = new ArrayList<WordEntry>();

        RandomAccessFile inputFile = new RandomAccessFile(new File(inputDictFile), "r");
        DictionaryHeader header = new DictionaryHeader();

        try {
            header.read(inputFile);

            readIndex(inputFile, e2cEntries, header.e2cSecondIndexOffset,
                    header.e2cSecondIndexSize, header.e2cIndexOffset, header.e2cDefinitionOffset);
            readIndex(inputFile, c2eEntries, header.c2eSecondIndexOffset,
                    header.c2eSecondIndexSize, header.c2eIndexOffset, header.c2eDefinitionOffset);

            // Checked only when assertions are enabled; otherwise header.wordSize is passed
            // through to dict.conf without being checked.
            assert e2cEntries.size() + c2eEntries.size() == header.wordSize;
        } finally {
            inputFile.close();
        }

        System.out.println(e2cEntries.size());
        System.out.println(c2eEntries.size());

        sort(e2cEntries);
        sort(c2eEntries);

        List<List<WordEntry>> e2cSegments = split(e2cEntries, e2cFileNumber);
        List<List<WordEntry>> c2eSegments = split(c2eEntries, c2eFileNumber);

        assert e2cSegments.size() == e2cFileNumber;
        assert c2eSegments.size() == c2eFileNumber;

        File output = new File(outputPath);
        if (!output.exists()) {
            output.mkdirs();
        }

        DataOutputStream headerOutput = new DataOutputStream(new FileOutputStream(new File(path_fs,
                "dict.conf")));

        try {
            // dict.conf layout: name 24, version 12, three 6-byte decimal counts (total, e2c,
            // c2e), author 12, date 8 and description 32 bytes. Then come the c2e and e2c segment
            // counts as 4-byte ints, and then the first word of each c2e segment followed by each
            // e2c segment.
            writeString(header.dictName, 24, headerOutput);
            writeString(header.version, 12, headerOutput);
            writeIntString(header.wordSize, 6, headerOutput);
            writeIntString(e2cEntries.size(), 6, headerOutput);
            writeIntString(c2eEntries.size(), 6, headerOutput);
            writeString(header.author, 12, headerOutput);
            writeString(header.date, 8, headerOutput);
            writeString(header.description, 32, headerOutput);
            // Counts and boundary words are written c2e first, although the segment files below
            // are written e2c first.
            headerOutput.writeInt(c2eFileNumber);
            headerOutput.writeInt(e2cFileNumber);

            for (int i = 0; i < c2eSegments.size(); ++i) {
                // Because segments are contiguous slices of the sorted entries, these first words
                // mark where each segment starts.
                writeStringByte(c2eSegments.get(i).get(0).word, headerOutput);
            }
            
            for (int i = 0; i < e2cSegments.size(); ++i) {
                writeStringByte(e2cSegments.get(i).get(0).word, headerOutput);
            }
        } finally {
            headerOutput.close();
        }

        for (int i = 0; i < e2cFileNumber; ++i) {
            writeSegment("e2c_", path_jar, path_fs, e2cSegments.get(i), i);
        }

        for (int i = 0; i < c2eFileNumber; ++i) {
            writeSegment("c2e_", path_jar, path_fs, c2eSegments.get(i), i);
        }
    }

    /**
     * Reads up to number lines of word, tab, definition; the word is lowercased. A missing or
     * unreadable file, or a line without a tab, stops the conversion with an exception.
     */
    private static void readWords(String file, List<WordEntry> entries, int number) {
        
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            
            int countNum = 0;
            while (true) {
                String line = reader.readLine();
                // The limit is checked after reading, so at most number lines become entries; the
                // line after the limit is read and discarded.
                if(null == line || countNum >= number)
                    break;
                
                ++countNum;
                int pos = line.indexOf("\t");
                WordEntry entry = new WordEntry();
                // toLowerCase uses the default locale, and the entries are later sorted by the
                // lowered word.
                entry.word = line.substring(0, pos).toLowerCase();
                entry.definition = line.substring(pos + 1);
                entries.add(entry);
                System.out.println("[" + entry.word + "][" + entry.definition + "]");
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException("Failed to read " + file, e);
        }
        finally
        {
            if(null != reader)
            {
                try
                {
                    reader.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pipeline as convertToJ2MEDictionary, but the entries come from two tab-separated text
     * files, capped at 3,000,000 e2c and 2,000,000 c2e lines, and the header text is fixed.
     */
    public static void convertToJ2MEDictionary_base(String c2eDictFile, String e2cDictFile, 
            String outputPath,
            int c2eFileNumber, int e2cFileNumber) throws Exception {

        File path_jar = new File(outputPath);
        File path_fs = new File(outputPath);

        path_jar.mkdirs();
        path_fs.mkdirs();

        List<WordEntry> e2cEntries = new ArrayList<WordEntry>();
        List<WordEntry> c2eEntries = new ArrayList<WordEntry>();
        
        readWords(e2cDictFile, e2cEntries, 3000000);
        readWords(c2eDictFile, c2eEntries, 2000000);
        
        System.out.println(e2cEntries.size());
        System.out.println(c2eEntries.size());

        sort(e2cEntries);
        sort(c2eEntries);

        List<List<WordEntry>> e2cSegments = split(e2cEntries, e2cFileNumber);
        List<List<WordEntry>> c2eSegments = split(c2eEntries, c2eFileNumber);

        assert e2cSegments.size() == e2cFileNumber;
        assert c2eSegments.size() == c2eFileNumber;

        File output = new File(outputPath);
        if (!output.exists()) {
            output.mkdirs();
        }

        DataOutputStream headerOutput = new DataOutputStream(new FileOutputStream(new File(path_fs,
                "dict.conf")));

        try {
            writeString("youdao j2me dict", 24, headerOutput);
            writeString("1.0.2", 12, headerOutput);
            // The total word count is written as 0 here, while the per-direction counts follow as
            // usual.
            writeIntString(0, 6, headerOutput);
            writeIntString(e2cEntries.size(), 6, headerOutput);
            writeIntString(c2eEntries.size(), 6, headerOutput);
            writeString("youdao", 12, headerOutput);
            writeString("2009-12-08", 8, headerOutput);
            writeString("10000en, 10000ch", 32, headerOutput);
            headerOutput.writeInt(c2eFileNumber);
            headerOutput.writeInt(e2cFileNumber);

            for (int i = 0; i < c2eSegments.size(); ++i) {
                writeStringByte(c2eSegments.get(i).get(0).word, headerOutput);
            }
            
            for (int i = 0; i < e2cSegments.size(); ++i) {
                writeStringByte(e2cSegments.get(i).get(0).word, headerOutput);
            }
        } finally {
            headerOutput.close();
        }

        for (int i = 0; i < e2cFileNumber; ++i) {
            writeSegment("e2c_", path_jar, path_fs, e2cSegments.get(i), i);
        }

        for (int i = 0; i < c2eFileNumber; ++i) {
            writeSegment("c2e_", path_jar, path_fs, c2eSegments.get(i), i);
        }
    }
    
    /**
     * Runs the text-file conversion with 32 segments per direction on files in a fixed directory.
     */
    public static void main(String[] args) throws Exception {
        
        String filePath = "E://javaDict/concise/";
        J2MEDictWriter.convertToJ2MEDictionary_base(filePath + "concise_c2e_2k.txt" , 
                filePath + "concise_e2c_2k.txt", 
                filePath + "j2medict", 32, 32);
    }
}
