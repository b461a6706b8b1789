package com.youdao.dict.web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictHtmlProcessor {
	public static final String SCRIPT_TAG = "script";
	public static final String CHAR_SET = "utf-8";
	private static final String PATTERN = "(<[^>]*?>)(?=[^<]*?[a-zA-Z\\u4e00-\\u9fa5:])([^<]*?)(<[^>]*?>)"; 
	private static final String[] propertys = {"n", "vt", "vi"};
	private String initialHtml = null;
	private StringBuffer buffer = null;
	private String queryWord = null;
	
	/**
	 * Construct method 
	 * @param initialHTML
	 * @param queryWord
	 */
	public DictHtmlProcessor(String initialHTML, String queryWord) {
		this.initialHtml = initialHTML;
		this.queryWord = queryWord;
		buffer = new StringBuffer();
	}
	
	/**
	 * Return the processed html string 
	 * @return
	 */
	public String getProcessedString() {
		parseWithRegular();
		return buffer.toString();
	}
	
	/**
	 * Parse the intial html with regular expression
	 */
	private void parseWithRegular() {
		Pattern p = Pattern.compile(PATTERN);   
        Matcher m = p.matcher(initialHtml);
        while(m.find()){	
        	m.appendReplacement(buffer, m.group(1));
        	processText(m.group(1), m.group(2));
        	buffer.append(m.group(3));
        }
        m.appendTail(buffer);
	}
	
	/**
	 * Process the text
	 * @param currentTag
	 * @param txt
	 */
	private void processText(String currentTag, String txt) {
		if(currentTag.contains(SCRIPT_TAG)) {  //jump the script content
			buffer.append(txt);
		} else if(hasChineseCharacter(txt) ||	// jump the Chinese contents
			isURL(txt) ||		// jump the url content
			txt.contains("&nbsp")) { //jump the space content
			buffer.append(txt);
		} else {
			splitIntoWords(buffer, txt);
		}
	}
	
	/**
	 * Tell whether the text has Chinese character
	 * @param txt
	 * @return
	 */
	private boolean hasChineseCharacter(String txt) {
		String regEx = "[\\u4e00-\\u9fa5]";  			
		Pattern p = Pattern.compile(regEx);   
        Matcher m = p.matcher(txt);    
        return m.find();
	}
	
	/**
	 * Tell whether the text is space
	 * @param txt
	 * @return
	 */
	private boolean isSpace(String txt) {
		String regEx = "[^\\s]";  			
		Pattern p = Pattern.compile(regEx);   
        Matcher m = p.matcher(txt);    
        return !m.find();
	}
	
	/**
	 * Tell whether the text consists only of English letters
	 * @param txt
	 * @return
	 */
	private boolean isEnglishWord(String txt) {
		String regEx = "[^a-zA-Z]";  			
		Pattern p = Pattern.compile(regEx);   
        Matcher m = p.matcher(txt);    
        return !m.find();
	}
	
	/**
	 * Tell whether the url has the format of URL.
	 * @param txt
	 * @return
	 */
	private boolean isURL(String txt) {
		String regEx = "^(http://)?[a-zA-Z0-9-]+(\\.[a-zA-z0-9-]+)+/?$";  			
		Pattern p = Pattern.compile(regEx);   
        Matcher m = p.matcher(txt);    
        return m.find();
	}
	/**
	 * Split the sentence into words and process each word
	 * @param sentence
	 */
	private void splitIntoWords(StringBuffer buffer, String sentence) {
		boolean isWord = false;
		boolean isSpace = false;
		int startPos = -1;
		String word;
		for(int i = 0; i < sentence.length(); i++) {
			if(isChar(sentence.charAt(i)) && !isWord) {
				isWord = true;
				if(isSpace) {
					String space = sentence.substring(startPos, i);
					buffer.append(space);
				}
				isSpace = false;
				startPos = i;
			} else if(!isChar(sentence.charAt(i)) && !isSpace) {
				isSpace = true;
				if(isWord) {
					word = sentence.substring(startPos, i);
					processWord(buffer, word);
				}
				isWord = false;
				startPos = i;
			}
		}
		if(startPos <= sentence.length() - 1) {
			word = sentence.substring(startPos);
			if(isEnglishWord(word)) {
				processWord(buffer, word);
			} else {
				buffer.append(word);
			}
		}
	}
	/**
	 * Process the word
	 * @param buffer
	 * @param word
	 */
	private void processWord(StringBuffer buffer, String word) {		
		if(queryWord != null) {
			if(word.equals(queryWord)) {
				buffer.append(word);
				return;
			}
		}
		for(int j = 0; j < propertys.length; j++) {
			if(word.equals(propertys[j])){
				buffer.append(word);
				return;
			}
		}
		buffer.append("<a class=link_display_none href=\"back:").append(word).append("\">").append(word).append("</a>");
		return;
	}
	/**
	 * Tell whether this character is a letter
	 * @param ch
	 * @return
	 */
	private boolean isChar(char ch) {	
		return Character.isLetter(ch);
	}
}
