/*
 * Converts one paragraph of a native text model into TextParagraph objects appended to a
 * TextChapter, and the whole conversion runs from the constructor. The cursor picks the paragraph,
 * and only a paragraph of kind 0 is handed to the inner Processor, which walks its entries in
 * order. Text entries are split into words and blanks by processTextEntry and addWord, which
 * gather into one shared buffer that fill flushes into the chapter. Image entries become
 * image-type paragraphs carrying an offsets|lengths reference, and space entries add one blank.
 */
package com.netease.pris.book.text.view;

import com.netease.pris.book.core.image.NEImageData;
import com.netease.pris.book.core.image.NEImageManager;
import com.netease.pris.book.linebreak.LineBreaker;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.natives.NEFileImage;
import com.netease.pris.book.natives.NEImage;
import com.netease.pris.book.natives.NETextModel;
import com.netease.pris.book.text.model.NEImageEntry;
import com.netease.pris.book.text.model.NETextParagraph;
import com.netease.pris.book.ui.android.image.InputStreamImageData;

/*
 * Paragraphs used for CSS rendering
 */
public final class NETextParagraphCursor {

	private final NETextModel Model;
	//Current chapter
	private final TextChapter mTextChapter;
	//The paragraph index in the current chapter
	private final int Index;
	

	
	/**
	 * Index is clamped to the last paragraph, so index 7 in a model of 5 paragraphs reads
	 * paragraph 4, and a model with no paragraphs gives -1. Because fill runs here, building a
	 * cursor appends to the chapter, and building two cursors for one index adds the content
	 * twice.
	 */
	public NETextParagraphCursor(NETextModel model, TextChapter textChapter, int index) {
		Model = model;
		mTextChapter = textChapter;
		int size = Model.getParagraphsNumber();
		Index = Math.min(index, size - 1);
		fill();
	}
	
	void fill() {
		final NETextParagraph paragraph = Model.getParagraph(Index);
		// Only kind 0 produces output; any other kind leaves the chapter unchanged.
		switch (paragraph.getKind()) {
			// text paragraph
			case 0:
				// Each call builds a new LineBreaker for the model's language and a new Processor,
				// so no break buffer or running offset carries over between paragraphs.
				new Processor(paragraph, new LineBreaker(Model.getLanguage()), Index).fill();
			default:
				break;
		}
	}
	
	private	final class Processor {
		/**
		 * Words and blanks collect here until fill or addWord turns the buffer into a
		 * TextParagraph and clears it.
		 */
		private final StringBuffer mBuffer = new StringBuffer();
		
		private static final int NO_SPACE = 0;
		private static final int SPACE = 1;
		private final NETextParagraph myParagraph;
		private final LineBreaker myLineBreaker;
		/**
		 * Break codes from the LineBreaker. The array starts at 1024 entries and is replaced by a
		 * larger one when a text entry is longer; it never shrinks.
		 */
		private byte[] ourBreaks = new byte[1024];
		/**
		 * Running total of characters from the text entries already processed, added to each word
		 * start to give its offset within the paragraph.
		 */
		private int myOffset;
		
		private Processor(NETextParagraph paragraph, LineBreaker lineBreaker, int paragraphIndex) {
			myParagraph = paragraph;
			myLineBreaker = lineBreaker;
			myOffset = 0;
		}
		
		void fill() {
			StringBuffer typeBuffer = new StringBuffer();
			NETextParagraph.EntryIterator it = myParagraph.iterator();
			while (it.hasNext()) {
				it.next();
				// typeBuffer holds every entry type seen since the last text entry, including that
				// text entry, so the check below compares whole sequences that end in 1.
				typeBuffer.append(it.getType());
				switch (it.getType()) {
					default:
						break;
					// text entry
					case 1:
						processTextEntry(it.getTextData(), it.getTextOffset(), it.getTextLength());
						
						//图片夹在文字中  图片前面的文本作为一个段落存储  之后文本另开一个段落
						//如果还是在同一个段落,那么"图片段落"的text会被覆盖
						if(typeBuffer.toString().equals("61")
								|| typeBuffer.toString().equals("33331")
								|| typeBuffer.toString().equals("331")
								|| typeBuffer.toString().equals("31")
								|| typeBuffer.toString().equals("41")){
							// When the sequence matches one of the listed patterns, the text is
							// merged into the chapter's last paragraph and its characters are
							// counted with addWordNum. If getParagraph returns null, a new
							// paragraph is added instead. Any other sequence adds a new paragraph.
							TextParagraph para = mTextChapter.getParagraph(mTextChapter.getParagraphCount()-1);
							if(para == null){
								para = new TextParagraph(mBuffer.toString());
								mTextChapter.addParagraph(para);
							}else{
								mTextChapter.addWordNum(mBuffer.length());
								para.setContent((para.getContent() == null ? "" : para.getContent())+mBuffer.toString());
							}
							
						}else{
							TextParagraph para = new TextParagraph(mBuffer.toString());
							mTextChapter.addParagraph(para);
						}
						// Clearing both buffers makes the next text entry start a fresh type
						// sequence and a fresh paragraph text.
						mBuffer.setLength(0);
						typeBuffer.setLength(0);
						break;
					// image entry
					case 2:	
						final NEImageEntry imageEntry = it.getImageEntry();
						final NEImage image = imageEntry.getImage();
						// An image adds a paragraph only when both the image and its data are
						// present; that paragraph has null content, type 10 and the href built
						// below.
						if (image != null) {
							final NEImageData data = NEImageManager.Instance().getImageData(image);
							if (data != null) {
								TextParagraph para = new TextParagraph(null);
								para.setType((byte) 10);
								para.setImageHref(generateImageHref(data));
								mTextChapter.addParagraph(para);
							}
						}
						break;
					// space entry
					case 8:
						// The blank stays in mBuffer and ends up at the front of the paragraph
						// built for the next text entry.
						mBuffer.append(" ");
						break;
				}
			}
		}
		
		/**
		 * Builds "offsets|lengths" with comma-separated values, so offsets {10, 250} and lengths
		 * {240, 80} give "10,250|240,80". Null data or data of another class gives an empty
		 * string, and the cast requires the wrapped image to be an NEFileImage.
		 */
		private String generateImageHref(NEImageData data) {
			StringBuffer result = new StringBuffer();
			if (data != null && data instanceof InputStreamImageData) {
				InputStreamImageData d = (InputStreamImageData)data;
				NEFileImage imageData = (NEFileImage) d.getImage();
				int offsets[] = imageData.getOffsets();
				for (int i = 0; i < offsets.length; i++) {
					result.append(offsets[i]);
					if (i != offsets.length - 1) {
						result.append(",");
					}
				}
				result.append("|");
				int lengths[] = imageData.getLengths();
				for (int i = 0; i < lengths.length; i++) {
					result.append(lengths[i]);
					if (i != lengths.length - 1) {
						result.append(",");
					}
				}
			}
			return result.toString();
		}
		
		/**
		 * Walks the characters with a two-state machine. A run of spaces becomes a single blank,
		 * written just before the next word or at the end of the entry, so "a   b " yields "a b ".
		 * Runs without spaces are cut into words and passed to addWord. A length of 0 returns
		 * before myOffset changes.
		 */
		private void processTextEntry(char[] data, int offset, int length) {
			if (length == 0) {
				return;
			}
			if (ourBreaks.length < length) {
				ourBreaks = new byte[length];
			}
			final byte[] breaks = ourBreaks;
			// setLineBreaks fills breaks for the first length positions, and only those positions
			// are read below.
			myLineBreaker.setLineBreaks(data, offset, length, breaks);
			char ch = 0;
			int state = NO_SPACE;
			int wordStart = 0;
			for (int pos = 0; pos < length; ++pos) {
				final char previousChar = ch;
				ch = data[offset + pos];
				if (Character.isSpace(ch)) {
					if (pos > 0) {
						switch (state) {
							case NO_SPACE:
								addWord(data, offset + wordStart, pos - wordStart, myOffset + wordStart);
								break;
						}
					}
					state = SPACE;
				} else {
					switch (state) {
						case NO_SPACE:
							if (pos > 0) {
								// Within a run, a new word starts at pos unless the break code
								// before pos is 2, the previous character is '-', or nothing has
								// been taken since wordStart. Otherwise the characters from
								// wordStart go to addWord and wordStart moves to pos.
								if (breaks[pos - 1] == 2) {
									;
								} else if (previousChar == '-') {
									;
								} else if (pos == wordStart) {
									;
								} else {
									addWord(data, offset + wordStart, pos - wordStart, myOffset + wordStart);
									wordStart = pos;
								}
							}
							break;
						case SPACE:
							mBuffer.append(" ");
							wordStart = pos;
							break;
					}
					state = NO_SPACE;
				}
			}
			// After the loop, the last word is flushed, or trailing spaces become one blank.
			switch (state) {
				case NO_SPACE:
					addWord(data, offset + wordStart, length - wordStart, myOffset + wordStart);
					break;
				case SPACE:
					mBuffer.append(" ");
					break;
			}
			// Advancing by the full entry length keeps word offsets continuous across the text
			// entries of one paragraph.
			myOffset += length;
		}
		
		/**
		 * Appends data[offset, offset+len) to mBuffer, but cuts the text at any character in the
		 * two listed numeric ranges. For example, "ab" + 0x2E1 + "c" flushes "ab" as its own
		 * paragraph, rewrites 0x2E1 to 'a', and then appends "ac".
		 */
		private final void addWord(char data[], int offset, int len, int paragraphOffset) {
			int preOffset = offset;
			final int start = offset;
			final int stop = start + len;
			for(int i = start; i < stop; ++i)
		       {
				if(data[i] >= 0x802 && data[i] <= 0x898 ||//查出生僻字
			    	  data[i] > 0x2BC && data[i] < 0x320) {//若需要特殊术语处理可在这加上
			    	  // 0x2E1 and 0x2FC are overwritten inside data itself, to 'a' and to 60;
			    	  // 0x2CB and every other matched value keep their value.
			    	  if (data[i] == 0x2CB) {
			    		  // left unchanged
			    	  }else if (data[i] == 0x2E1){
			    		  data[i] = 'a';
			    	  }else if (data[i] == 0x2FC){
			    		  data[i] = 60;
			    	  }
						// Text before the matched character is appended, and the whole buffer,
						// including words and blanks added earlier, becomes a separate paragraph.
						if (offset != i) {
							mBuffer.append(new String(data, offset, i - offset));
							TextParagraph para =  new TextParagraph(mBuffer.toString());
							mTextChapter.addParagraph(para);
							mBuffer.setLength(0);
						}
						// A character that is now in ' '..'~' stays at offset, so it is copied
						// with the following text. Any other matched character is skipped and
						// appears in no paragraph.
						if(data[i] >= ' ' && data[i] <= '~'){//英文标点不用自己绘制，直接用ttf字体绘制
							offset = i;
						}else{
							offset = i + 1;
						}
				   }
		    }
			//后面加字符
			if(offset < preOffset+len){
				mBuffer.append(new String(data, offset, len-(offset-preOffset)));
			}
		}
		
	}
	
}
