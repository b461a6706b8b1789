/*
 * Reads a packed dictionary file in which a header and a first-level index sit at the start,
 * followed by zlib-compressed index and data blocks. The constructor reads the header and
 * first-level index once, then closes the file. A lookup lowercases the word, binary-searches the
 * first-level index for its block, and inflates that block's second-level index. That index is
 * stored in DictL2IndexCache under "dictId:blockPos", and the cache gives the entry's offset
 * inside the block's inflated data. Each read that follows reopens the file, inflates the data
 * block, pulls out a length-prefixed entry and closes the file again.
 */
package com.youdao.dict.offlinedict;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class DictParser {
	private String fileName = null;
	/**
	 * Sequential stream used only while the constructor reads the header and first-level index;
	 * raFile serves the seeks that come later.
	 */
	private DataInput in = null;
	private DictFileReader.Index1[] idx1;
	private DictFileReader.BasicInfo mBasicinfo = null;
	RandomAccessFile raFile = null;

	private String DictName;

	/**
	 * The order matters: header and index are read back to back from the same stream, so
	 * readBasicInfo must run before readIndex1. DictName is stored but not read by any method
	 * here; getDictName returns the header title.
	 */
	public DictParser(String filename, String DictName) {
		fileName = filename;
		mBasicinfo = new DictFileReader.BasicInfo();
		this.DictName = DictName;
		openFile();
		readBasicInfo();
		readIndex1();
		closeFile();
	}

	public String getDictName() {
		return mBasicinfo.title;
	}

	public int getDictNum() {
		return (int) mBasicinfo.num;
	}

	public int getDictType() {
		return (int) mBasicinfo.type;
	}

	public int getDictID() {
		return (int) mBasicinfo.id;
	}

	/**
	 * type is a bit field; each flag below masks its own bits out of it.
	 */
	private int getValue(int mask) {
		return (int) (mBasicinfo.type & mask);
	}

	public boolean isHTMLDict() {
		// The low five bits hold a kind code, and only code 2 counts as HTML; for type 0x122,
		// 0x122 & 0x1F = 0x02, so this returns true.
		int value = getValue(0x1F);

		return value == 0x2 ? true : false;
	}

	public boolean isFold() {
		// Folding is the default: true when bit 0x40 is clear.
		int value = getValue(0x40);

		return value == 0x0 ? true : false;
	}

	public boolean isAppendToBasicTrans() {
		int value = getValue(0x80);

		return value == 0x0 ? false : true;
	}

	public int getLanguageID() {
		// Bits 8 to 10 hold the language; for type 0x305, 0x305 & 0x700 = 0x300, shifted right by
		// 8 gives 3.
		int value = getValue(0x700);
		value = value >> 8;
		return value;
	}

	public boolean isLoadMoreMode() {
		int value = getValue(0x20);

		return value == 0x0 ? false : true;
	}

	public void destory() {
		try {
			if (raFile != null) {
				raFile.close();
				raFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the header's num field, the same value as getDictNum, not the header's size field.
	 */
	public int getDictSize() {
		return (int) mBasicinfo.num;
	}

	/**
	 * If the file is missing, the exception is printed and in and raFile keep their old values, so
	 * the next read fails.
	 */
	private void openFile() {
		try {
			File file = new File(fileName);
			in = new DataInputStream(new FileInputStream(file));
			raFile = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each stream is closed in its own try, so a failure closing one still lets the other close.
	 */
	private void closeFile() {
		try {
			if (in != null) {
				((DataInputStream) in).close();
				in = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (raFile != null) {
				raFile.close();
				raFile = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readBasicInfo() {
		byte[] buffer = new byte[256];

		try {
			// Header layout in read order: type, id, title (via a 256-byte buffer), content, num,
			// size and a long string called more.
			mBasicinfo.type = DictFileReader.getUnsignedLong(in);
			mBasicinfo.id = DictFileReader.getUnsignedLong(in);
			mBasicinfo.title = DictFileReader.readString(in, buffer);
			mBasicinfo.content = DictFileReader.getUnsignedLong(in);
			mBasicinfo.num = DictFileReader.getUnsignedLong(in);
			mBasicinfo.size = (int) DictFileReader.getUnsignedInt(in);
			mBasicinfo.more = DictFileReader.readLongString(in);
			String output = "mBasicinfo.type = " + mBasicinfo.type
					+ "\nmBasicinfo.id = " + mBasicinfo.id
					+ "\nmBasicinfo.title = " + mBasicinfo.title
					+ "\nmBasicinfo.conten = " + mBasicinfo.content
					+ "\nmBasicinfo.num = " + mBasicinfo.num
					+ "\nmBasicinfo.size = " + mBasicinfo.size;
			Log.d("OfflineDictLoger", output);
		} catch (Exception e) {
			// Any failure in the header deletes the dictionary file from disk after closing
			// raFile.
			try {
				if (raFile != null)
					raFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			raFile = null;
			File file = new File(fileName);
			if (file.exists())
				file.delete();
			e.printStackTrace();
		}
	}

	private void readIndex1() {
		try {
			int size = 0;
			// The count is read as an unsigned int and cast, so values above Integer.MAX_VALUE
			// turn negative and fail the check. Each entry holds at least five 4-byte integers, so
			// a 100000-byte file allows at most 5000 entries.
			int num = (int) DictFileReader.getUnsignedInt(in);
			if (num < 0 || num > new File(fileName).length() / 20) {
				throw new IOException("Invalid index count: " + num);
			}

			idx1 = new DictFileReader.Index1[num];
			for (int i = 0; i < num; i++) {
				idx1[i] = new DictFileReader.Index1();
				idx1[i].word = DictFileReader.readStringBySeperator(in);
				idx1[i].idxOffset = (int) DictFileReader.getUnsignedInt(in);
				idx1[i].idxNum = (int) DictFileReader.getUnsignedInt(in);
				idx1[i].idxLength = (int) DictFileReader.getUnsignedInt(in);
				idx1[i].dataOffset = (int) DictFileReader.getUnsignedInt(in);
				idx1[i].dataLength = (int) DictFileReader.getUnsignedInt(in);

				size += idx1[i].word.length() + 20;
			}
		} catch (Exception e) {
			// With idx1 null, doBinarySearch returns -1, so every lookup on this dictionary
			// reports no match.
			idx1 = null;
			e.printStackTrace();
		}
	}

	public boolean hasTrans(String word) {
		// Empty or null words return false before any search; unlike the lookups below, this
		// method never reads the data block.
		if (TextUtils.isEmpty(word)) {
			return false;
		}
		String lookupFor = word;
		if (lookupFor != null) {
			lookupFor = lookupFor.toLowerCase();
		}

		int pos1 = doBinarySearch(lookupFor);
		if (pos1 == -1)
			return false;

		loadIndex2(pos1);

		// Same key that loadIndex2 uses to store the block's second-level index, so the cache
		// lookup finds what was just loaded.
		String index2CacheKey = getDictID() + ":" + pos1;
		int dataLocation = DictL2IndexCache.getInstance().getDataOffset(
				index2CacheKey, lookupFor);
		if (dataLocation != -1) {
			return true;
		}
		return false;
	}

	public String lookUpWords(String word) {
		// word must be non-null. Returns null when the word is not indexed, and "" when its data
		// cannot be read.
		String lookupFor = word.toLowerCase();

		int pos1 = doBinarySearch(lookupFor);
		if (pos1 == -1)
			return null;

		String returnValue = null;
		loadIndex2(pos1);

		String index2CacheKey = getDictID() + ":" + pos1;
		int dataLocation = DictL2IndexCache.getInstance().getDataOffset(
				index2CacheKey, lookupFor);
		if (dataLocation != -1) {
			returnValue = loadData(pos1, dataLocation);
		}

		return returnValue;
	}

	/**
	 * Same lookup path as lookUpWords, but returns the entry's raw bytes without decoding them.
	 */
	public byte[] lookUpWordforVoice(String word) {
		String lookupFor = word.toLowerCase();

		int pos1 = doBinarySearch(lookupFor);
		if (pos1 == -1)
			return null;

		byte[] returnValue = null;
		loadIndex2(pos1);

		String index2CacheKey = getDictID() + ":" + pos1;
		int dataLocation = DictL2IndexCache.getInstance().getDataOffset(
				index2CacheKey, lookupFor);
		if (dataLocation != -1) {
			returnValue = loadDataBytes(pos1, dataLocation);
		}

		return returnValue;
	}

	private String loadData(int pos1, int pos2) {
		String ret = "";
		// The constructor closed the file, so each data read reopens it and closes it again before
		// returning.
		openFile();

		int dataBlockOffset = idx1[pos1].dataOffset;
		int dataBlockLength = idx1[pos1].dataLength;
		// pos2 is an offset inside the inflated data block, not inside the file.
		int dataOffset = pos2;

		try {
			if (!isBlockInFile(dataBlockOffset, dataBlockLength)) {
				throw new IOException("Data block out of range");
			}
			byte[] buffer = new byte[dataBlockLength];

			raFile.seek(dataBlockOffset);
			raFile.read(buffer, 0, dataBlockLength);

			byte[] temp = unZlibunCompresse(buffer);

			ret = getTranslation(temp, dataOffset);
		} catch (IOException e) {
			e.printStackTrace();
		}

		closeFile();

		return ret;
	}

	private byte[] loadDataBytes(int pos1, int pos2) {

		openFile();

		int dataBlockOffset = idx1[pos1].dataOffset;
		int dataBlockLength = idx1[pos1].dataLength;
		int dataOffset = pos2;

		byte[] temp = null;
		try {
			if (!isBlockInFile(dataBlockOffset, dataBlockLength)) {
				throw new IOException("Data block out of range");
			}
			byte[] buffer = new byte[dataBlockLength];

			raFile.seek(dataBlockOffset);
			raFile.read(buffer, 0, dataBlockLength);

			temp = unZlibunCompresse(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		closeFile();

		// Runs after the file is closed; if reading or bounds checking failed, temp is null and
		// getVoice returns null.
		return getVoice(temp, dataOffset);
	}

	private boolean isBlockInFile(long offset, int length) throws IOException {
		// Written as length <= fileLength - offset to avoid overflow; with a 1000-byte file,
		// offset 900 and length 200 fail because 200 > 100.
		return offset >= 0 && length >= 0 && length <= raFile.length() - offset;
	}

	/**
	 * The top two bits of an entry's first byte choose the size of its length prefix: 0x00 gives 1
	 * byte, 0x40 gives 2, 0x80 gives 3 and 0xC0 gives 4. Callers always mask with 0xC0, so one of
	 * the four cases always applies.
	 */
	private int calculateLength(int len) {
		switch (len) {
		case 0:
			len = 1;
			break;
		case 0x40:
			len = 2;
			break;
		case 0x80:
			len = 3;
			break;
		case 0xC0:
			len = 4;
			break;
		}

		return len;
	}

	private String getTranslation(byte[] data, int pos) {
		String ret;

		if (data == null || pos < 0 || pos >= data.length) {
			return "";
		}

		byte a = data[pos];
		// For a first byte of 0x45, 0x45 & 0xC0 = 0x40, so the prefix is 2 bytes long and the text
		// starts at pos + 2.
		int len = calculateLength((a & 0xC0));
		if (len > data.length - pos) {
			return "";
		}
		int datalength = (int) DictFileReader.readUnsignedNum(data, pos, len);
		// Both the prefix and the text it announces must lie inside the block; if either runs past
		// the end, the result is an empty string.
		if (datalength < 0 || datalength > data.length - pos - len) {
			return "";
		}

		ret = "";

		try {
			ret = DictFileReader.readString(data, pos + len, datalength);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {

		}

		return ret;
	}

	private byte[] getVoice(byte[] data, int pos) {
		byte[] ret;

		if (data == null || pos < 0 || pos >= data.length) {
			return null;
		}

		byte a = data[pos];
		int len = calculateLength((a & 0xC0));
		if (len > data.length - pos) {
			return null;
		}
		int datalength = (int) DictFileReader.readUnsignedNum(data, pos, len);
		if (datalength < 0 || datalength > data.length - pos - len) {
			return null;
		}

		// Copies just the entry's payload, without its length prefix.
		ret = new byte[datalength];

		for (int i = 0; i < datalength; i++) {
			ret[i] = data[pos + len + i];
		}

		return ret;
	}

	private void loadIndex2(int pos) {
		String index2CacheKey = getDictID() + ":" + pos;
		// Only a block missing from the cache is read; once stored, later lookups in the same
		// block skip the file.
		if (!DictL2IndexCache.getInstance().isInCache(index2CacheKey)) {
			openFile();
			DictFileReader.Index2[] idx2 = new DictFileReader.Index2[0];

			int offset = idx1[pos].idxOffset;
			int len = idx1[pos].idxLength;
			int num = idx1[pos].idxNum;

			try {
				if (!isBlockInFile(offset, len)) {
					throw new IOException("Index block out of range");
				}
				byte[] buffer = new byte[len];

				raFile.seek(offset);
				raFile.read(buffer, 0, len);

				byte[] unZipedBuf = unZlibunCompresse(buffer);

				// Each entry needs at least one separator byte and a 4-byte offset, so the count
				// cannot exceed the inflated length divided by 5.
				if (num < 0 || num > unZipedBuf.length / 5) {
					throw new IOException("Invalid index count: " + num);
				}
				idx2 = new DictFileReader.Index2[num];

				int index = 0;
				for (int i = 0; i < num; i++) {
					if (index >= unZipedBuf.length) {
						throw new IOException("Index entry out of range");
					}
					idx2[i] = new DictFileReader.Index2();

					idx2[i].word = DictFileReader.readStringBySeperator(unZipedBuf, index);
					// Moves past the word by its char length plus one separator byte; the 4-byte
					// data offset follows.
					index = index + idx2[i].word.length() + 1;

					if (index < 0 || index > unZipedBuf.length - 4) {
						throw new IOException("Index entry out of range");
					}
					idx2[i].offset = (int) DictFileReader.readUnsignedInt(unZipedBuf, index);
					index = index + 4;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs even after an error, so the array built so far (empty, or with later slots
			// null) is cached under the key and the block is not read again.
			DictL2IndexCache.getInstance().addToCache(index2CacheKey, idx2);
			closeFile();
		}
	}

	/**
	 * Inflates gzip data in 1 KB chunks; any exception is printed and null is returned.
	 */
	public static byte[] unGZip(byte[] data) {
		byte[] b = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				int num = gzip.read(buf, 0, buf.length);
				if (num == -1) {
					break;
				}
				baos.write(buf, 0, num);
			}
			b = baos.toByteArray();
			baos.flush();
			baos.close();
			gzip.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * One Inflater is shared by every instance and by every call; each use begins with reset.
	 */
	private static Inflater decompresser = new Inflater();

	/**
	 * Inflates zlib-compressed data.
	 */

	public static byte[] unZlibunCompresse(byte[] data) {
		byte[] output = {};

		decompresser.reset();

		decompresser.setInput(data);

		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];

			// Stopping when inflate makes no progress and needs more input or a preset dictionary
			// prevents an endless loop on truncated data; the bytes inflated so far are still
			// returned.
			while (!decompresser.finished()) {
				int got = decompresser.inflate(buf);
				if (got == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					break;
				}
				o.write(buf, 0, got);
			}
			// If inflate throws, output stays the empty array set above.
			output = o.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return output;
	}

	// Finds the first-level index block whose first word is not greater than o.
	private int doBinarySearch(String o) {
		if (idx1 == null || idx1.length == 0)
			return -1;
		// right starts past the end, and the loop keeps idx1[left].word <= o < idx1[right].word.
		// With words a, m, t and o = p: mid 1 (m < p) sets left to 1, then mid 2 (t > p) sets
		// right to 2, so block 1 is returned.
		int left = 0;
		int right = idx1.length;
		while (left < right - 1) {
			int mid = (left + right) / 2;
			// compareTo is case-sensitive and callers pass lowercased words, so idx1 must be
			// sorted in String.compareTo order.
			int compare = idx1[mid].word.compareTo(o);
			if (compare == 0)
				return mid;
			if (compare < 0)
				left = mid;
			else if (compare > 0)
				right = mid;
		}

		// A word that sorts before the first block's word belongs to no block.
		if (idx1[left].word.compareTo(o) > 0)
			return -1;

		return left;
	}
}
