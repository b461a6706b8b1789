/*
 * Reads an offline dictionary file. The constructor parses the header and a first-level index of
 * block keys, then closes the file. A lookup binary-searches that index for the block whose key is
 * at or below the word. It then loads and caches the block's second-level index (word to data
 * offset) in DictL2IndexCache under the key "dictId:blockIndex". Finally it reads the block's data
 * region, XOR-decodes it if flagged, inflates it with zlib and extracts the length-prefixed entry
 * at the offset. Each read reopens the file and closes it in finally, so raFile is open only
 * during a call.
 */
package com.youdao.dict.queryserver.offline;

import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.docker.DictResultParser;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.statistics.Stats;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class DictParser {
	private String fileName = null;
	private DataInput in = null;
	private DictFileReader.BasicInfo mBasicinfo = null;
	private DictFileReader.Index1[] idx1;
	/**
	 * Shared by every instance; unZlibunCompresse resets it before each use.
	 */
	private static Inflater decompresser = new Inflater();
	/**
	 * Words dropped when building suggestions, compared by exact, case-sensitive match against the
	 * stored index word.
	 */
	private static final List<String> SPECIAL_FINGERPRINTS = Arrays.asList(
			"xiaoyu", "lanfeng", "qingshan", "mubai", "Sprocket", "李明", "朵朵",
			"牛逼", "唐七公子", "华胥引");
	/**
	 * Opened by openFile and set back to null by closeFile or destroy, so it is null between
	 * lookups.
	 */
	RandomAccessFile raFile = null;
    private String DictName;

	/**
	 * Header and first-level index are read in sequence from one stream, so their order is fixed.
	 * On any Throwable the header fields read so far are reported, the file is deleted and the
	 * error is rethrown wrapped in DictParseException.
	 */
	public DictParser(String filename, String DictName)
			throws DictParseException {
		fileName = filename;
		mBasicinfo = new DictFileReader.BasicInfo();
		this.DictName = DictName;
		try {
			openFile();
			readBasicInfo();
			readIndex1();
			closeFile();
		} catch (Throwable e) {
            System.gc();

			String sfileName = "fileName:" + fileName + ", ";
			String sDictName = "dictName:" + DictName + ", ";
			// The header may be only partly filled, since the failure can happen in the middle of
			// readBasicInfo.
			String sType ="type:" + mBasicinfo.type + ", ";
			String sId ="id:" + mBasicinfo.id + ", ";
			String sTitle ="title:" + mBasicinfo.title + ", ";
			String sContent ="content:" + mBasicinfo.content + ", ";
			String sNum ="num:" + mBasicinfo.num + ", ";
			String sSize ="size:" + mBasicinfo.size;

			Stats.doOtherStatistics("parse_offline_dict_failed",
						sfileName + sDictName
						+ sType + sId + sTitle
						+ sContent + sNum + sSize,
						null,
						e.toString());
			closeFile();
			// Once the file is removed, a later construction with the same path fails in openFile
			// with FileNotFoundException.
			File file = new File(fileName);
			try{
			    if (file.exists()) {
			      file.delete();
			    }
		    }catch (Exception ex) {
		    	e.printStackTrace();
		    }

			throw new DictParseException(e);
		}
	}

	public static class DictParseException extends Exception {
		public DictParseException(Throwable e) {
			super("exception occurred while parsing dict", e);
		}
	}

	/**
	 * Returns the header title, possibly replaced by updateDictName, not the DictName passed to
	 * the constructor.
	 */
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
	 * Six specific IDs map to fixed negative values and any other ID returns itself; for example
	 * ID 5 gives -98 and ID 20 gives 20.
	 */
	public int getDictPriority(){
		int ret;

		switch (getDictID()) {
        case 7:
            ret = -100;
            break;
        case 2:
            ret = -99;
            break;
        case 4:
            ret = -97;
            break;
        case 9:
            ret = -96;
            break;
        case 5:
            ret = -98;
            break;
        case 8:
            ret = -95;
            break;
        default:
            ret = getDictID();
            break;
        }
		
		return ret;
	}
	
	private int getValue(int mask){
		// The type is a long, so the mask is applied before narrowing to int.
		return (int) (mBasicinfo.type & mask);
	}

	public boolean isPureText() {
		// The low five bits hold a format code: 1 is plain text here, 2 HTML, 3 pronunciation and
		// 4 JSON, per the checks below.
		int value = getValue(0x1f);
		return value == 1;
	}

	public boolean isJSONString() {
		return getValue(0x1f) == 4;
	}

	public boolean isPronounce() {
		return getValue(0x1f) == 3;
	}

	public boolean isHTMLDict() {
		return getValue(0x1f) == 2;
	}

	/**
	 * Folding is the default: the item folds when bit 0x40 is clear.
	 */
	public boolean isFold() {
		int value = getValue(0x40);
		return value == 0;
	}
	
	public boolean isAppendToBasicTrans(){
		int value = getValue(0x80);
		return !(value == 0);
	}
	
	public int getLanguageID(){
		// Bits 8 to 10 give a language code from 0 to 7; for example type 0x0301 gives 0x300 >> 8
		// = 3.
		return getValue(0x700) >> 8;
	}

	/**
	 * 获取词典的显示模式
	 * true: load more模式.
	 */
	public boolean isLoadMoreMode() {
		int value = getValue(0x20);
		return value != 0;
	}

	/**
	 * 是否已经加密
	 */
	public boolean isEncrypted() {
		int value = getValue(0x1000);
		return value != 0;
	}

	/**
	 * Passed to the cache's getDataOffset so that only this dictionary's lookups compare case
	 * exactly.
	 */
	private boolean isCaseSensitive() {
		return getDictID() == 13;
	}

	private boolean isDeluxeDict() {
		return (getDictID() == 13) || (getDictID() == 14);
	}

	private boolean isTibetDict() {
		return (getDictID() == 33);
	}

	private boolean isPatchDict() {
		return (getDictID() == 15) || (getDictID() == 16);
	}

	/**
	 * Codes 1 and 3 decode index words as UTF-8; every other code uses US-ASCII.
	 */
	private String getEncodingMode() {
		switch (getLanguageID()) {
			case 0 :
				return "US-ASCII";

			case 1 :
				return "utf-8";

			case 2 :
				return "US-ASCII";

			case 3 :
				return "utf-8";

			default :
				return "US-ASCII";
		}
	}

	/**
	 * 判断查词语言与词典支持语言是否一致
	 */
	public boolean isSuitable(String word) {
		int languageID = getLanguageID();

		// first char is english word
		if (word.trim().charAt(0) < 256) {
			return ((languageID == 0) || (languageID == 2));
		} else {
			return ((languageID == 1) || (languageID == 3));
		}
	}

	/**
	 * Only raFile is closed here; the sequential stream is handled by closeFile.
	 */
	public void destroy() {
		try {
			if (raFile != null) {
				raFile.close();
				raFile = null;
			}
		} catch (Exception ex) {
			// 将异常截住, 防止crash
		}
	}

	public int getDictSize() {
		return (int) mBasicinfo.num;
	}

	/**
	 * Both handles open on the same file: the stream serves the sequential header parse, the
	 * RandomAccessFile serves seeks into blocks.
	 */
	private void openFile() throws FileNotFoundException {
		File file = new File(fileName);
		in = new DataInputStream(new FileInputStream(file));
		raFile = new RandomAccessFile(file, "r");
	}

	private void closeFile() {
		// The instanceof test also skips a null stream.
		if (in instanceof DataInputStream) {
			try {
				((DataInputStream) in).close();
			} catch (IOException ex) {
			}
			in = null;
		}
		if (raFile != null) {
			try {
				raFile.close();
				raFile = null;
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * For IDs 9, 13 and 14 the title read from the file is replaced with a fixed title.
	 */
	private void updateDictName() {
		if (mBasicinfo != null) {
			if (mBasicinfo.id == 9) {
				mBasicinfo.title = "现代汉语大词典";
			} else if (mBasicinfo.id == 13) {
				mBasicinfo.title = "豪华版英汉词库";
			} else if (mBasicinfo.id == 14) {
                mBasicinfo.title = "豪华版汉英词库";
            }
		}
	}

	/**
	 * The reads follow the file layout, so reordering them would misalign every field after.
	 */
	private void readBasicInfo() throws Exception {
		byte[] buffer = new byte[256];

		mBasicinfo.type = DictFileReader.getUnsignedLong(in);
		mBasicinfo.id = DictFileReader.getUnsignedLong(in);
		mBasicinfo.title = DictFileReader.readString(in, buffer);
		mBasicinfo.content = DictFileReader.getUnsignedLong(in);
		mBasicinfo.num = DictFileReader.getUnsignedLong(in);
		mBasicinfo.size = (int) DictFileReader.getUnsignedInt(in);
		
		mBasicinfo.more = DictFileReader.readLongString(in);

		updateDictName();
	}

	/**
	 * Per block, the layout is a separator-terminated key followed by five unsigned 32-bit values:
	 * index offset, entry count, index length, data offset and data length. The binary searches
	 * assume the keys are sorted.
	 */
	private void readIndex1() throws Exception {
		int size = 0;
		int num = (int) DictFileReader.getUnsignedInt(in);

		idx1 = new DictFileReader.Index1[num];

		String encodingMode = getEncodingMode();

		for (int i = 0; i < num; i++) {
			idx1[i] = new DictFileReader.Index1();
			byte[] ba = DictFileReader.readByteArrayBySeperator(in);
			idx1[i].word = new String(ba, encodingMode);
			idx1[i].idxOffset = (int) DictFileReader.getUnsignedInt(in);
			idx1[i].idxNum = (int) DictFileReader.getUnsignedInt(in);
			idx1[i].idxLength = (int) DictFileReader.getUnsignedInt(in);

			idx1[i].dataOffset = (int) DictFileReader.getUnsignedInt(in);
			idx1[i].dataLength = (int) DictFileReader.getUnsignedInt(in);

			size += ba.length + 20;
		}
	}

	/**
	 * 判断词典中是否包含此词条
	 */
	public boolean hasTrans(String word) {
		if (TextUtils.isEmpty(word)) {
			return false;
		}

		if(word != null){
			word = word.toLowerCase();
		}

		int idx = doBinarySearch(word);

		if (idx != -1) {
			loadIndex2(idx);
			// Must match the key format used by loadIndex2; if that load failed, the cache has no
			// entry for this key.
			String index2CacheKey = getDictID() + ":" + idx;
			int dataOffset = DictL2IndexCache.getInstance().getDataOffset(index2CacheKey, word, isCaseSensitive());
			return dataOffset != -1;
		}

		return false;
	}

    /**
     * The search lowercases internally, but the original word is passed on to the block lookup.
     */
    public String queryDefinition(final String word) {
        int idx = doBinarySearchIgnoreCase(word);
        if (idx == -1) {
            return null;
        }
        String def = getDefinitionFromIndex2(word, idx);
        // 当前块中未找到时, 再查下一块
        if (TextUtils.isEmpty(def) && idx < idx1.length - 1) {
            def = getDefinitionFromIndex2(word, idx + 1);
        }
        return def;
    }

	/**
	 * Gives null when the word is absent from the block, and "" when the data read fails.
	 */
	private String getDefinitionFromIndex2(final String word, final int idx) {
        loadIndex2(idx);

		String def = null;
		String index2CacheKey = getDictID() + ":" + idx;
		int dataOffset;

		dataOffset = DictL2IndexCache.getInstance().getDataOffset(index2CacheKey, word, isCaseSensitive());
		if (dataOffset != -1) {
			def = loadData(idx, dataOffset);
		}

		return def;
	}

	/**
	 * Starts at the cache's begin index and walks forward while entries match, stopping at
	 * howMany, loading each entry's data. It returns null when the first candidate does not match.
	 * The first non-matching entry ends the walk and clears isNeedContinue.
	 */
	private ArrayList<LocalDictSuggest> getSuggestsFromIndex2(final String word, final int idx,
            final int howMany, boolean isExactMatch) {
        ArrayList<LocalDictSuggest> arriSetLink = null;

        loadIndex2(idx);
        String index2CacheKey = getDictID() + ":" + idx;

        LocalDictSuggest sg = null;
        DictFileReader.Index2[] idx2 = null;

        int iStart = DictL2IndexCache.getInstance().getBeginIndex(index2CacheKey, word);

        // The cache check covers a failed loadIndex2, which leaves nothing cached.
        if (iStart != -1 && DictL2IndexCache.getInstance().isInCache(index2CacheKey)) {
            idx2 = DictL2IndexCache.getInstance().getIndex(index2CacheKey);
            if (iStart < idx2.length) {
                arriSetLink = new ArrayList<LocalDictSuggest>();
                if (isMatch(idx2[iStart].word.toLowerCase(), word, isExactMatch)) {
                    for (int i = iStart, iSize = idx2.length; i < iSize && arriSetLink.size() < howMany; i++) {
                        // 过滤彩蛋词
                        if (!SPECIAL_FINGERPRINTS.contains(idx2[i].word)) {
                            if (isMatch(idx2[i].word.toLowerCase(), word, isExactMatch)) {
                                sg = new LocalDictSuggest();
                                sg.word = idx2[i].word;
                                int dataOffset = idx2[i].offset;
                                String definition = loadData(idx, dataOffset);
                                // An entry whose data fails to parse is silently left out of the
                                // list.
                                try {
                                	// Only IDs 13, 14 and 33 fill in a definition; other
                                	// dictionaries leave it at its default.
                                	switch(getDictID()) {
                                	case 13:
                                	case 14:
                                		YDLocalDictEntity entity = YDLocalDictEntity.parseFromJSON(definition, word);
                                		if (entity.translations.size() > 0) {
                                			sg.definition = entity.translations.get(0);
                                		} else {
                                			sg.definition = "";
                                		}
                                		break;
                                	case 33:
                                		sg.definition = DictResultParser.parseTibetDefinition(definition);
                                		break;
                                	}
                                    YLog.d("suggests", "suggest : sg.word = " + sg.word
                                            + ",sg.definition = " + sg.definition);
                                    arriSetLink.add(sg);
                                } catch(Exception ex) {
                                }
                            } else {
                                // 后续词条已不匹配, 无需再查下一块
                                isNeedContinue = false;
                                return arriSetLink;
                            }
                        }
                    }
                } else {
                	return null;
                }
            }
        }

        return arriSetLink;
    }

	/**
	 * After decoding and inflating, each entry is a separator-terminated word followed by a 4-byte
	 * offset, so the cursor moves by word length + 1 + 4. The word "cat" moves it 8 bytes.
	 */
	private void loadIndex2(int idx) {
		String index2CacheKey = getDictID() + ":" + idx;

		// 如果已经被缓存，则直接使用缓存数据
		if (DictL2IndexCache.getInstance().isInCache(index2CacheKey)) {
			return ;
		}

		try {
			DictFileReader.Index2 idx2[];

			openFile();
			idx2 = new DictFileReader.Index2[idx1[idx].idxNum];

			int offset = idx1[idx].idxOffset;
			int len = idx1[idx].idxLength;
			int num = idx1[idx].idxNum;
			byte[] unZipedBuf;

			byte[] buffer = new byte[len];

			raFile.seek(offset);
			raFile.read(buffer, 0, len);

			// Decoding has to come before inflating, because the encoded bytes are the compressed
			// stream.
			if (isEncrypted()) {
				decode(buffer, len);
			}

			unZipedBuf = unZlibunCompresse(buffer);

			int index = 0;

			String encodingMode = getEncodingMode();
			for (int i = 0; i < num; i++) {
				idx2[i] = new DictFileReader.Index2();
				byte[] ba = DictFileReader.readByteArrayBySeperator(unZipedBuf,
					index);

				idx2[i].word = new String(ba, encodingMode);
				index += ba.length + 1;
				idx2[i].offset = (int) DictFileReader.readUnsignedInt(unZipedBuf,
					index);
				index += 4;


			}

			DictL2IndexCache.getInstance().addToCache(index2CacheKey, idx2);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeFile();
		}
	}

	/**
	 * 按开头匹配单词，得到推荐词表
	 */
	public LocalDictSuggest[] querySuggests(String word, boolean isExactMatch) {
		LocalDictSuggest[] ret = null;

		if (!isDeluxeDict() && !isPatchDict() && !isTibetDict()) {
			return null;
		}

		String oriWord = word;
		word = oriWord.toLowerCase();

		int idx1 = doBinarySearchIgnoreCase(word);
		if (idx1 == -1) {
			return LocalDictSuggest.emptyArray(oriWord);
		}

		int maxSgstSize = DictSetting.MAX_SUGGEST_NUMBER;
        // Reset before the first block; getSuggestsFromIndex2 clears it when a non-matching entry
        // ends the run, so the next block is skipped.
        isNeedContinue = true;
		ArrayList<LocalDictSuggest> preSuggests =
		    getSuggestsFromIndex2(word, idx1, maxSgstSize, isExactMatch);

		if (preSuggests == null) {
			return LocalDictSuggest.emptyArray(oriWord);
		}

        // For example, with a limit of 10 and 6 found in the first block, the next block is asked
        // for 4 more.
        if (isNeedContinue && preSuggests.size() < maxSgstSize && idx1 < this.idx1.length - 1) {
		    // 向后取maxSgstSize - preSuggests.size()个词
		    ArrayList<LocalDictSuggest> moreWords =
		        getSuggestsFromIndex2(word, idx1 + 1, maxSgstSize - preSuggests.size(), isExactMatch);
		    if (null != moreWords) {
		        preSuggests.addAll(moreWords);
		    }
		}

		ret = Util.completeSuggestList(preSuggests, oriWord);

		return ret;
	}
	
	/**
	 * Gives the entry's raw bytes, or null when the word is not found or reading fails.
	 */
	public byte[] lookUpWordforVoice(String word) {
		String wordTmp = word.toLowerCase();
		int idx = doBinarySearch(wordTmp);
		byte[] result = null;

		if (idx != -1) {
			loadIndex2(idx);
			int dataOffset;
			String index2CacheKey = getDictID() + ":" + idx;
			dataOffset = DictL2IndexCache.getInstance().getDataOffset(
				index2CacheKey, wordTmp, isCaseSensitive());
			if (dataOffset != -1) {
				result = loadDataBytes(idx, dataOffset);
			}
		}

		return result;
	}

	/**
	 * Reads and inflates the whole data region of the block, then extracts the entry at dataOffset
	 * inside the inflated buffer; any failure yields "".
	 */
	private String loadData(int idx, int dataOffset) {
		String ret = "";

		try {
			openFile();
			int offset = idx1[idx].dataOffset;
			int len = idx1[idx].dataLength;

			byte[] unZipedBuffer;
			byte[] buffer = new byte[len];

			raFile.seek(offset);
			raFile.read(buffer, 0, len);

			if (isEncrypted()) {
				decode(buffer, len);
			}

			unZipedBuffer = unZlibunCompresse(buffer);
			ret = getTranslation(unZipedBuffer, dataOffset);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeFile();
		}

		return ret;
	}

	private byte[] loadDataBytes(final int idx, final int dataOffset) {
		byte[] unZipedBuffer = null;
		try {
			openFile();

			int offset = idx1[idx].dataOffset;
			int len = idx1[idx].dataLength;

			byte[] buffer = new byte[len];

			raFile.seek(offset);
			raFile.read(buffer, 0, len);

			if (isEncrypted()) {
				decode(buffer, len);
			}

			unZipedBuffer = unZlibunCompresse(buffer);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeFile();
		}

		// unZipedBuffer stays null only if reading fails before inflation, since inflation returns
		// an empty array on error.
		return unZipedBuffer == null ? null : getVoice(unZipedBuffer, dataOffset);
	}

	/**
	 * Maps the top two bits of the header byte to the size of the length prefix: 0x00 gives 1
	 * byte, 0x40 gives 2, 0x80 gives 3 and 0xC0 gives 4. Callers always pass header & 0xC0, so
	 * other values do not occur.
	 */
	private int calculateLength(int len) {
		switch (len) {
			case 0 :
				len = 1;
				break;

			case 0x40 :
				len = 2;
				break;

			case 0x80 :
				len = 3;
				break;

			case 0xc0 :
				len = 4;
				break;
		}

		return len;
	}

	private String getTranslation(byte[] data, final int pos) {
		String s = "";

		if (pos > data.length) {
			return s;
		}

		byte header = data[pos];

		// For example, header 0x85 masks to 0x80, so the length is read from 3 bytes starting at
		// the header itself and the text begins at pos + 3.
		int len = calculateLength(header & 0xC0);
		int datalength = (int) DictFileReader.readUnsignedNum(data, pos, len);

		try {
			s = DictFileReader.readString(data, pos + len, datalength);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (StringIndexOutOfBoundsException ex) {
		}

		return s;
	}

	/**
	 * 获取发音数据
	 */
	private byte[] getVoice(byte[] data, final int pos) {
		byte[] ret;
		int pos2 = pos;
		// An offset at or past the end of the buffer gives null.
		if (pos2 >= data.length) {
			return null;
		}

		byte header = data[pos2];

		int len = calculateLength(header & 0xC0);
		int datalength = (int) DictFileReader.readUnsignedNum(data, pos2, len);

		ret = new byte[datalength];
		for (int i = 0; i < datalength; i++) {
			ret[i] = data[pos2 + len + i];
		}

		return ret;
	}

	/**
	 * 解密
	 */
	public static void decode(byte[] data, int len) {
		byte b1, b2;
		int i;

		for (i = 0; i < len; i += 1) {

			b1 = data[i];
			b2 = (byte) (i * 7 % 34967);
			b1 = (byte) (b1 ^ b2);
			data[i] = b1;

		}
	}

	/**
	 * GZIP 解压缩
	 */
	public static byte[] unGZip(byte[] data) {

		byte[] b = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[1024];
			int num = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			b = baos.toByteArray();
			baos.flush();
			baos.close();
			gzip.close();
			bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return b;
	}

	/**
	 * Zlib 解压缩(解压缩方式为解压缩器将设置为包含所要解压缩的数据)
	 */
	public static byte[] unZlibunCompresse(byte[] data) {
		byte[] output = new byte[0];

		decompresser.reset();
		decompresser.setInput(data);

		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int got = decompresser.inflate(buf);
				// Without this check, truncated or dictionary-needing input would make inflate
				// return 0 forever and the loop would never end.
				if (got == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new IOException("incomplete compressed data");
				}
				o.write(buf, 0, got);
			}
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

	/**
	 * 基于一级索引表的二分查找，取小于等于word的数据
	 */
	private int doBinarySearch(String word) {
		int idx = 0;
		int lo = 0, hi = idx1.length;
		int mid;

		while (lo < hi - 1) {
			mid = (lo + hi) / 2;

			idx = idx1[mid].word.compareTo(word);
			if (idx == 0) {
				return mid;
			}
			if (idx < 0) {
				lo = mid;
			} else if (idx > 0) {
				hi = mid;
			}

		}

		return idx1[lo].word.compareTo(word) > 0 ? -1 : lo;
	}

	/**
	 * 基于一级索引表的二分查找，取不区分大小写情况下小于等于word的数据
	 */
	private int doBinarySearchIgnoreCase(String word) {
		if(word == null ){
			return -1;
		}
		word = word.toLowerCase();

		int idx;
		int lo = 0, hi = idx1.length;
		int mid;

		while (lo < hi - 1) {
			mid = (lo + hi) / 2;

			idx = idx1[mid].word.toLowerCase().compareTo(word);
			if (idx == 0) {
				return mid;
			}
			if (idx < 0) {
				lo = mid;
			} else if (idx > 0) {
				hi = mid;
			}
		}

		return idx1[lo].word.toLowerCase().compareTo(word) > 0 ? -1 : lo;
	}

    /**
     * Callers pass a lowercased source; a non-exact match is a prefix test.
     */
    private boolean isMatch(String source, String target, boolean isExactMatch) {
        return isExactMatch ? source.equals(target) : source.startsWith(target);
    }
    /**
     * Shared between querySuggests and getSuggestsFromIndex2 within one instance; it holds state
     * across their calls.
     */
    private boolean isNeedContinue;

}
