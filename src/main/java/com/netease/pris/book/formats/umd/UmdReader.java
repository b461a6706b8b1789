/*
 * Parses a UMD e-book file into a Umd model. The constructor opens the file and checks its start
 * and end signatures. read() then scans the file once for '#' function blocks and their '$' data
 * blocks, and hands each block to a parser chosen by its id. Header blocks fill in book metadata.
 * Block 131 supplies the chapter start offsets that block 132's parser needs to build
 * table-of-contents and spine entries, so it must be parsed first. After that, getChapter
 * decompresses the text data blocks covered by one spine entry and splits them into paragraphs,
 * and getImage decodes image data on demand.
 */
package com.netease.pris.book.formats.umd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;
import com.netease.util.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UmdReader {

	private static final String TAG = "UmdReader";

	/**
	 * Two-byte sequence that both paragraph splitting and spine splitting treat as the line break
	 * in decompressed text.
	 */
	private static final byte[] LF = { 0x29, 0x20 };
	
	/**
	 * Size of one decompressed text data block: a content offset falls in block offset / DATA_LEN
	 * at position offset % DATA_LEN.
	 */
	private static final int DATA_LEN = 32*1024;
	/**
	 * Chapters longer than this are split into several spine entries.
	 */
	private static final int MAX_SIZE = 10*1024;

	private BufferedRandomAccessFile mFile;

	private Umd mUmd;
	private List<UmdBlockFunc> mBlocks;
	/**
	 * Read cursor shared by validBeginOfUmd and readUmdBlocks. On success the signature check
	 * leaves it at 4, so block scanning starts just past the signature.
	 */
	private int mPos;
	
	/**
	 * Content offsets of chapter starts taken from block 131. It is empty until that block is
	 * parsed and is set to null once parseChapter finishes.
	 */
	private int []  mChapterOffsets;
	
	/**
	 * Content offset where each spine entry starts, indexed by spine id. getChapter reads the
	 * range between consecutive entries.
	 */
	private ArrayList<Integer> mSpineOffsetList;
	
	private String mFilePath;

	/**
	 * Never throws. A null file or any failure is only logged, and a null file leaves mFile null,
	 * so a later read() fails inside its own catch and returns null. Signature mismatches are
	 * logged, but parsing can still go ahead.
	 */
	public UmdReader(File file) {
		mUmd = new Umd();
		mBlocks = new ArrayList<UmdBlockFunc>();
		mPos = 0;
		mChapterOffsets = new int[0];
		mSpineOffsetList = new ArrayList<Integer>();
		mFilePath = "";

		try {
			if (file == null){
				Log.e(TAG,"Umd file is NULL!");
				return;
			}
			mFilePath = file.getPath();
			mFile = new BufferedRandomAccessFile(file, "r");
			
			// The end signature is checked only when the start signature matched.
			if (!validBeginOfUmd())
				Log.e(TAG,"Umd file does not start correctly: FileName="+mFilePath);
			else if (!validEndOfUmd())
				Log.e(TAG,"Umd file does not end correctly: FileName="+mFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"FileName="+file.getPath());
			Log.e(TAG,"Exception : "+e.getMessage());
		}
	}

	/**
	 * Returns the filled model, or null if any exception escapes scanning or parsing. A file with
	 * no blocks still returns the model.
	 */
	public Umd read() {
		try {
			readUmdBlocks();
			if (mBlocks.isEmpty())
				Log.e(TAG, "An empty UMD file: "+mFilePath);
			
			// Blocks are parsed in the order they were first found in the file. If block 132 comes
			// before block 131, mChapterOffsets is still empty and no spine entries are created.
			for (UmdBlockFunc block : mBlocks) {
				parseUmdBlockFunc(block);
			}

			return mUmd;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"FileName="+mFilePath);
			Log.e(TAG,"Exception : "+e.getMessage());
			return null;
		}
	}

	/**
	 * A function block is laid out as '#', an id byte, two skipped bytes, a length byte that
	 * includes these five header bytes, then the content. For example, a length byte of 9 gives 4
	 * content bytes starting five bytes after the '#'.
	 */
	private void readUmdBlocks() throws IOException {
		while (mPos < mFile.length()) {
			// '#' marks a function block
			if (read(mPos) == 35) {
				int blockId = UmdUtil.bytesToInt(read(++mPos));
				mPos += 2;

				int blockLen = read(++mPos) - 5;

				byte[] content = read(++mPos, blockLen);
				UmdBlockFunc block = null;
				// these blocks share the data of the chapter title block
				if(10 == blockId || 241 == blockId){
					block = getBlockFuncById(132);
				}
				if (block == null)
					block = new UmdBlockFunc(blockId, content);
				mPos += blockLen;
				// '$' marks a data block belonging to the current function block
				while (mPos < mFile.length() && read(mPos) == 36) {
					byte [] data = read(++mPos, 4);
					mPos += 3;
					int column = UmdUtil.bytesToInt(data);
					data = read(++mPos, 4);
					mPos += 3;
					int row = UmdUtil.bytesToInt(data);
					int len = row - 9;
					// Rejects payloads with a negative length or ones that would run past the end
					// of the file.
					if (len < 0 || (long) mPos + 1 + len > mFile.length())
						throw new IOException("Invalid data block length: " + row);

					UmdBlockData subblock = new UmdBlockData(column, ++mPos, len);
					block.addData(subblock);
					mPos += len;
					seek(mPos);
				}
				// Keeps the reused block 132 object from being listed twice.
				if(!mBlocks.contains(block)){
					mBlocks.add(block);
				}
			} else {
				// Bytes outside any block are skipped one at a time.
				mPos++;
			}
		}
	}

	private byte read(int index) throws IOException {
		
		byte res = mFile.read(index);
		
		return res;
	}

	private int read(byte[] b) throws IOException {
		return mFile.read(b);
	}

	/**
	 * Rejects ranges outside the file. It moves the file pointer, so callers must not rely on its
	 * position afterwards.
	 */
	private byte[] read(int offset, int len) throws IOException {
		if (offset < 0 || len < 0 || (long) offset + len > mFile.length())
			throw new IOException("Invalid range: offset=" + offset + ", length=" + len);
		seek(offset);

		byte[] res = new byte[len];
		read(res);
		return res;
	}

	private void seek(int pos) throws IOException {
		mFile.seek(pos);
	}

	/**
	 * Returns the first block with this id, or null.
	 */
	private UmdBlockFunc getBlockFuncById(int id) {
		if(mBlocks!=null){
			for (int i=0;i<mBlocks.size();i++) {
				if (mBlocks.get(i).getBlockId() == id)
					return mBlocks.get(i);
			}
		}

		return null;
	}

	private void parseUmdBlockFunc(UmdBlockFunc block) throws IOException {
		// Ids not listed here are ignored, including 10 and 241 when they form blocks of their
		// own.
		switch (block.getBlockId()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
			parseHeader(block);
			break;
		case 14: // images
			parseImage(block);
			break;
		case 130: // cover
			parseCover(block);
			break;
		case 131: // chapter offsets
			parseChapterOffset(block);
			break;
		case 132: // chapter titles
			parseChapter(block);
			break;
		default:
			break;
		}

	}

	private void parseHeader(UmdBlockFunc block) {
		byte[] content = block.getContent();
		int blockId = block.getBlockId();
		// Id 1 keeps only the first content byte as the book type, which getChapter checks for 1
		// (text) or 2 (comic). Ids 11 and 12 are read as integers. All other header ids are
		// decoded as text, and only 2, 3 and 8 are stored.
		if(1 == blockId){
			// book type
			mUmd.setType(block.getContent()[0]);
		} else if(11 == blockId){
			// content length
			mUmd.setContentSize(UmdUtil.bytesToInt(content));
		} else if(12 == blockId){
			// file length
			mUmd.setmTotalSize(UmdUtil.bytesToInt(content));
		} else{
			String value = UmdUtil.unicode(content);
			switch(blockId){
				case 2: // title
					mUmd.getBook().setTitle(value);
					break;
				case 8: // publisher
					mUmd.getBook().setPublisher(value);
					break;
				case 3: // author
					mUmd.getBook().addAuthor(value);
					break;
				default:
			}
		}
	}

	/**
	 * parse chapters start offset 
	 * @param block
	 * @throws IOException
	 */
	private void parseChapterOffset(UmdBlockFunc block) throws IOException {
		
		// Only the first data block holds the offsets.
		UmdBlockData data = block.getData(0);

		byte[] content = read(data.getOffset(), data.getLength());

		mChapterOffsets = UmdUtil.bytesToInts(content);
	}

	/**
	 * read chapters' name
	 * @param block
	 * @throws IOException
	 */
	private void parseChapter(UmdBlockFunc block) throws IOException {

		UmdBlockData data = block.getData(0);

		byte[] content = read(data.getOffset(), data.getLength());
	
		int total = 0;

		int order = 0;
		int contentHref = 0;

		// Titles are records of one length byte followed by that many bytes of text. For example,
		// the bytes 4,a,b,c,d give one 4-byte title and move total to 5.
		while (total < content.length) {
			int length = UmdUtil.bytesToInt(content[total]);

			byte[] name = new byte[length];

			total++;

			System.arraycopy(content, total, name, 0, length);
			String nameStr = UmdUtil.unicode(name);

			//ContentHRef的值对于文本类型为章节在spine中的index
			//图片类型不使用该字段，值为章节在spine中的id
			addToc(order,contentHref,nameStr);

			// contentHref becomes the spine size after this chapter's entries, so the next title
			// points at its own first spine entry. For example, if chapter 0 is split into 3
			// entries, chapter 1 gets href 3.
			parseSpine(order);
			contentHref = mSpineOffsetList.size();

			total += length;
			order++;
		}

		mChapterOffsets = null;
		return;
	}
	
	/**
	 * Adds the chapter start to the spine and splits chapters longer than
	 * MAX_SIZE into several spine entries at line breaks.
	 */
	private void parseSpine(int chap) {
		
		// Titles beyond the known offsets add no spine entries.
		if(chap >= mChapterOffsets.length)
			return;

		int offset = mChapterOffsets[chap];
		
		addSpine(offset);
		
		int chap_len = 0;

		// The last chapter runs to the content size, and the others run to the next chapter's
		// start.
		if (chap == (mChapterOffsets.length - 1)) {
			chap_len = mUmd.getContentSize() - offset;
		} else {
			chap_len = mChapterOffsets[chap+1] - offset;
		}
		if (chap_len > MAX_SIZE) {
		
			UmdBlockFunc block = getBlockFuncById(132);
			int startoffset = 0;
			int windowSize = 0;
			// Text data indexes are shifted by one because index 0 of block 132 holds the titles.
			int blockIndex = offset / DATA_LEN;
			try {
				int i = blockIndex + 1;
				boolean fetchData = true;
				boolean firstLoop = true;
				byte[] decrypt_flag_set = null;
				
				do {
					if(fetchData){
						// Stops quietly when the data blocks run out. Entries added so far are
						// kept.
						if (i >= block.sizeOfDatas())
							return;

						UmdBlockData data = block.getData(i);
						byte[] content = read(data.getOffset(),data.getLength());
						decrypt_flag_set = UmdUtil.unzip(content);
	
						if(firstLoop){
							startoffset = offset % DATA_LEN;
							windowSize = DATA_LEN - startoffset;
							firstLoop = false;
						}else{
							startoffset = 0;
							windowSize = DATA_LEN;
						}
					}
					
					// While more than MAX_SIZE bytes remain in the decompressed block, the next
					// entry starts just after the first line break at least MAX_SIZE bytes in. For
					// example, at offset 40960 the start is 8192 and the window is 24576; the
					// search begins at 18432, and a break at 18500 gives 70 + 10240 = 10310, so
					// the new entry starts at 51270. If no break is found, the cut falls exactly
					// at MAX_SIZE.
					if(windowSize > MAX_SIZE){
						fetchData = false;

						int blockOffset = getSegmentOffset(decrypt_flag_set,startoffset+MAX_SIZE);
						blockOffset += MAX_SIZE;

						startoffset += blockOffset;
						offset +=   blockOffset;
						windowSize -= blockOffset;
						chap_len -= blockOffset;

						addSpine(offset);
					} else {
						// The rest of this block is used up, and the next one is fetched on the
						// next pass.
						chap_len -= windowSize;
						offset += windowSize;
						i++;
						fetchData = true;
					}
				} while (chap_len > MAX_SIZE);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,"FileName="+mFilePath);
				Log.e(TAG, "getChapter IOException:" + e.getMessage());
				
			} 
		}
	}
	
	/**
	 * Add toc for UmdToC
	 * @param order
	 * @param contentHRef
	 * @param chapterName
	 */
	private void addToc(int order, int contentHRef, String chapterName){
		
		// The chapter order serves as both the navigation id and the chapter id.
		NavPoint point = new NavPoint(order,0);
		point.ChapterId = String.valueOf(order);
		point.Text = chapterName;
		point.ContentHRef = String.valueOf(contentHRef);
		mUmd.getBook().addToc(point);
	}
	
	/**
	 * Add spine for UmdSpine
	 * @param offset
	 */
	private void addSpine(int offset){
		// The spine id equals this entry's index in mSpineOffsetList and is also stored as
		// ContentHRef, which getChapter parses back into that index.
		mSpineOffsetList.add(offset);
		int spineId = mSpineOffsetList.size()-1;
		NavPoint point = new NavPoint(spineId,0);
		point.ChapterId = String.valueOf(spineId);
		point.ContentHRef = String.valueOf(spineId);
		mUmd.getBook().addSpine(point);
	}
	
	
	/**
	 * Finds the first line break (LF[0] LF[1]) at or after pos
	 * @param buffer
	 * @param pos
	 * @return distance from pos to just behind the line break, or 0 if none is found
	 */
	private int getSegmentOffset(byte[] buffer,int pos){
		
		int blockOffset = 0;
		int offset = 0;
		
		// Returns 0 when pos is at or past the last byte pair.
		for(int j=pos;j+1<buffer.length;j++){
			
			if ((buffer[j] == LF[0]) && (buffer[j + 1] == LF[1])) {
				blockOffset = offset + 2;
				break;
			}
			offset++;
		}
		
		return blockOffset;
	}
	

	private void parseImage(UmdBlockFunc block) {
		
		Book book = mUmd.getBook();	
		int size = block.sizeOfDatas();
		
		// For image books, replaces any existing spine with one entry per image data block. Each
		// entry's id is the data index that getImage expects. If there are no data blocks, the
		// spine is left unchanged.
		if(book.getSpine()!=null && size > 0){
			book.getSpine().clear();
		}
		
		for(int i=0;i<size;i++){
			
			NavPoint point = new NavPoint(i,0);
			point.Order = i;
			point.ChapterId = String.valueOf(i);
			point.ContentHRef = String.valueOf(i);
			book.addSpine(point);
		}
	}

	public TextChapter getChapter(NavPoint navpoint) {					
		
		// A missing or non-numeric ContentHRef becomes spine index 0.
		int chapter = parseInt(navpoint.ContentHRef);
		
		TextChapter txtChap = new TextChapter();
		txtChap.setChapterIndex(chapter);
		txtChap.setChapterId(String.valueOf(chapter));
		
		// text book
		if(mUmd.getType() == 1)		{
			UmdBlockFunc block = getBlockFuncById(132);
			if (block == null) {
				Log.e(TAG, "getChapter:UmdBlockFunc.ID_CHAP_TITLE is Null!");
				txtChap = null;
			} else {
				int offset = mSpineOffsetList.get(chapter);
				int chap_len = 0;
				
				if (chapter+1 >= mSpineOffsetList.size()) {
					chap_len = mUmd.getContentSize() - offset;
				} else {
					chap_len = mSpineOffsetList.get(chapter + 1) - offset;
				}
				
				if (offset < 0 || chap_len < 0) {
					Log.e(TAG, "getChapter: invalid chapter range, FileName=" + mFilePath);
					return null;
				}
				// The bytes available from offset to the end of the text data, assuming each block
				// decompresses to DATA_LEN. For example, with 4 data entries and offset 40960 this
				// is (4-1-1)*32768 - 8192 = 57344.
				long available = ((long) block.sizeOfDatas() - 1 - offset / DATA_LEN) * DATA_LEN - offset % DATA_LEN;
				if (chap_len > available) {
					chap_len = (int) Math.max(0, available);
				}
				
				byte[] content = new byte[chap_len];
				try {
					int blockIndex = offset / DATA_LEN;
					
					for (int i = blockIndex + 1; i < block.sizeOfDatas(); i++) {
						
						int length = 0;
						UmdBlockData data = block.getData(i);
						
						byte[] con = UmdUtil.unzip(read(data.getOffset(),data.getLength()));
						
						if (i == blockIndex + 1) {
							offset = offset % DATA_LEN;
							length = con.length - offset;
						} else {
							offset = 0;
							length = con.length;
						}
						
						if (length > chap_len) {
							length = chap_len;
						}
						if (length < 0) {
							length = 0;
						}

						// Each copy lands right after the bytes already copied. If a block
						// decompresses to fewer bytes than expected, the tail of content stays
						// zero.
						System.arraycopy(con, offset, content,content.length - chap_len, length);
						chap_len -= length;

						if (chap_len <= 0)
							break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG,"FileName="+mFilePath);
					Log.e(TAG, "getChapter IOException:" + e.getMessage());
					return null;
				}
				
				parseParagraph(txtChap, content);
			}
		// comic book
		}else if (mUmd.getType() == 2){
			// A comic chapter is a single image paragraph whose href is the spine index, which
			// matches the image index set by parseImage. Book types other than 1 and 2 give an
			// empty chapter.
			TextParagraph para = new TextParagraph(null);
			para.setType((byte) 10);
			para.setImageHref(String.valueOf(chapter));
			txtChap.addParagraph(para);
		}
		return txtChap;
	}
	
	/**
	 * Returns 0 for null or non-numeric input.
	 */
	public static int parseInt(String value){
		
		int res = 0;
		try{
			res = Integer.parseInt(value);
		}catch(NumberFormatException e){
		}
		
		return res;
	}

	private void parseParagraph(TextChapter txtChap, byte[] content) {

		int startOffset = 0;
		int currentOffset = 0;

		// Steps two bytes at a time, so a line break is only recognised at even offsets from the
		// chapter start. Text between breaks becomes a paragraph without the break bytes, and two
		// adjacent breaks give an empty paragraph.
		while (currentOffset < content.length) {

			if((currentOffset + 1 < content.length)&&(content[currentOffset] == LF[0])&&(content[currentOffset+1] == LF[1])){
			
				byte[] p_con = new byte[currentOffset - startOffset];
				System.arraycopy(content, startOffset, p_con, 0, currentOffset - startOffset);

				TextParagraph para = new TextParagraph(UmdUtil.unicode(p_con));
			
				txtChap.addParagraph(para);
				
				startOffset =currentOffset+2;
			}
			currentOffset+=2;
		}
		// Text after the last break, including a lone trailing byte, becomes the final paragraph.
		if (startOffset < content.length) {
			byte[] p_con = new byte[content.length - startOffset];
			System.arraycopy(content, startOffset, p_con, 0, content.length - startOffset);
			txtChap.addParagraph(new TextParagraph(UmdUtil.unicode(p_con)));
		}
	}
	
	public Bitmap getImage(String imgId_str,float mMaxWidth,float mMaxHeight,BitmapFactory.Options opts) {
		
		UmdBlockFunc block = getBlockFuncById(14);
		if (block == null) {
			Log.e(TAG, "getImage:UmdBlockFunc.ID_IAMGE is Null!");
			return null;
		}
		
		// Unlike parseInt, a non-numeric id throws NumberFormatException here. An id past the
		// image count returns null.
		int imgID = Integer.parseInt(imgId_str);
		Bitmap bitmap = null;
		
		if(imgID < block.sizeOfDatas()){
			
			UmdBlockData data = block.getData(imgID);
			bitmap = getBitmap(data, mMaxWidth, mMaxHeight,opts);
		}
		
		return bitmap;
	}
	
	public Bitmap getImage(String imgId_str) {
		
		UmdBlockFunc block = getBlockFuncById(14);
		if (block == null) {
			Log.e(TAG, "getImage:UmdBlockFunc.ID_IAMGE is Null!");
			return null;
		}
		
		int imgID = Integer.parseInt(imgId_str);
		Bitmap bitmap = null;
		
		if(imgID < block.sizeOfDatas()){
			
			UmdBlockData data = block.getData(imgID);
			bitmap = getBitmap(data);
		}
		
		return bitmap;
	}
	
	private void parseCover(UmdBlockFunc block) throws IOException {

		UmdBlockData data = block.getData(0);

		BitmapFactory.Options opts = new BitmapFactory.Options();

		// The limits of -1 make the sample size negative, and BitmapFactory treats values up to 1
		// as 1, so the cover is decoded at full size.
		Bitmap bitmap = getBitmap(data, -1, -1,opts);
		mUmd.getBook().setCoverBitmap(bitmap);
	}

	private Bitmap getBitmap(UmdBlockData data, float mMaxWidth,float mMaxHeight, BitmapFactory.Options opts) {

		byte[] content = null;
		Bitmap mBitmap = null;
		int i=0;

		// Makes up to three attempts. A null decode or an OutOfMemoryError (after a gc and a 100
		// ms pause) retries, while any other exception ends the attempts.
		for (i = 0; i < 3; i++) {
			try {
				content = read(data.getOffset(), data.getLength());
				// A caller that sets inJustDecodeBounds gets only the measured size in opts and a
				// null bitmap.
				if(opts.inJustDecodeBounds){
					mBitmap = BitmapFactory.decodeByteArray(content, 0, content.length,opts);
				}else{
					
					opts.inJustDecodeBounds = true;
					mBitmap = BitmapFactory.decodeByteArray(content, 0, content.length,opts);

					opts.inSampleSize = 1;
					float ws = opts.outWidth;
					float hs = opts.outHeight;

					if ((hs > mMaxHeight) || ws > mMaxWidth) {
						// The sample size is the shorter side divided by its limit. For example, a
						// 2000x1000 image with 500x500 limits gets round(1000/500) = 2. The value
						// stays set on the caller's opts.
						if (ws > hs) {
							opts.inSampleSize = Math.round(hs / mMaxHeight);
						} else {
							opts.inSampleSize = Math.round(ws / mMaxWidth);
						}
					}

					opts.inJustDecodeBounds = false;
					
					mBitmap = BitmapFactory.decodeByteArray(content, 0,content.length, opts);
				}
				// retry when decoding failed
				if (mBitmap == null)
					continue;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "loadBitmap load bitmap error = " + e.getMessage());
				if (mBitmap != null) {
				    mBitmap.recycle();
				    mBitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				continue;
			} catch (Exception e) {
				Log.e(TAG, "loadBitmap load bitmap error = " + e.getMessage());
				if (mBitmap != null) {
				    mBitmap.recycle();
				    mBitmap = null;
				}
			}

			break;
		}

		return mBitmap;
	}
	
	private Bitmap getBitmap(UmdBlockData data) {

		byte[] content = null;
		Bitmap mBitmap = null;
		int i=0;

		// The same retry rules as the scaled version, but the image is decoded at its own size.
		for (i = 0; i < 3; i++) {
			try {
                content = read(data.getOffset(), data.getLength());
                mBitmap = BitmapFactory.decodeByteArray(content, 0, content.length,null);
                // retry when decoding failed
                if (mBitmap == null)
                    continue;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "get bitmap error = " + e.getMessage());
				if (mBitmap != null) {
				    mBitmap.recycle();
				    mBitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				continue;
			} catch (Exception e) {
				Log.e(TAG, "get bitmap error = " + e.getMessage());
				if (mBitmap != null) {
				    mBitmap.recycle();
				    mBitmap = null;
				}
			}

			break;
		}

		return mBitmap;
	}
	

	/**
	 * Compares the first four bytes with Umd.BEGIN.
	 */
	private boolean validBeginOfUmd() throws IOException {
		mPos = 0;
		while (mPos < 4) {
			if(read(mPos)!= Umd.BEGIN[mPos]){
				return false;
			}
			mPos++;
		}
		return true;
	}

	private boolean validEndOfUmd() throws IOException {

		// The last nine bytes must be Umd.END followed by the file length as encoded by
		// UmdUtil.intToBytes. The length is truncated to an int.
		byte[] endBytes = new byte[4 + 5];
		System.arraycopy(Umd.END, 0, endBytes, 0, Umd.END.length);
		int len = (int) mFile.length();

		byte[] bs = UmdUtil.intToBytes(len);
		System.arraycopy(bs, 0, endBytes, Umd.END.length, 4);

		for (int i = len - endBytes.length,j=0; i < len; i++,j++) {
			if (read(i) != endBytes[j])
				return false;
		}

		return true;
	}
}
