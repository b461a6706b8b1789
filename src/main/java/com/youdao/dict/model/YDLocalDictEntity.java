/*
 * Holds one dictionary entry from a local source and converts it between a slash-delimited raw
 * record, stored JSON, and two JSON output shapes. Entries come in through parseFromRaw, which
 * splits the raw interpretation string and hands the translation part to parseSubTask, through
 * parseFromJSON, which reads a stored result and infers the phonetic type from its speech strings,
 * or through create. Going out, getJSON wraps the stored json or falls back to converToJSON, and
 * getJsonVersion3 builds the same keys from typed models serialized with YJson. The phoneticType
 * code is the shared state: getTTStype, getUKtype and getUStype turn it into the "&type=" numbers
 * appended to speech strings, and parseFromJSON reads those numbers back.
 */
package com.youdao.dict.model;

import android.text.TextUtils;

import com.youdao.dict.common.utils.ModelUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.revision.DictCEModel;
import com.youdao.dict.model.revision.DictECModel;
import com.youdao.dict.model.revision.DictPhoneticModel;
import com.youdao.dict.model.revision.DictSimpleModel;
import com.youdao.dict.queryserver.local.SYDDictResult;
import com.youdao.yjson.YJson;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry whose public fields are filled by the static factories and read by the converters;
 * translations, synonyms and wordForms start as empty lists, so isEmpty and the size checks in the
 * converters can run on a freshly built entity.
 */
public class YDLocalDictEntity implements Serializable {
	
	public final static String PTYPE_TTS = "0";
	
	public final static String PTYPE_UK = "1";
	
	public final static String PTYPE_US = "2";
	
	public final static String PTYPE_UK_US = "3";
	
	public final static String PTYPE_US_A = "2A";
	
	public final static String PTYPE_US_B = "2B";
	
	public final static String PTYPE_UK_US_A = "3A";
	
	public final static String PTYPE_UK_US_B = "3B";
	
	/**
	 * Together with endReg this is the text before and after the quoted translation in the ec tr
	 * wrapper that getTrans builds, so beginReg + text + endReg equals that wrapper.
	 */
	static final String beginReg = "{\"tr\":[{\"l\":{\"i\":[\"";
	
	static final String endReg = "\"]}}]}";
	
	/**
	 * 单词
	 */
	public String word = null;
	
	/**
	 * 音标
	 */
	public String phonetic = null;
	
	/**
	 * 英式音标
	 */
	public String phoneticUK = null;
	
	/**
	 * 美式音标
	 */
	public String phoneticUS = null;
	
	/**
	 * 音标类型
	 * 0 - TTS;
	 * 1 - 英式音标;
	 * 2 - 美式音标;
	 * 3 - 英式、美式音标;
	 * 2A - 美式音标A;
	 * 2B - 美式音标B;
	 * 3A - 英、美式音标A;
	 * 3B - 英、美式音标B;
	 */
	public String phoneticType = null;
	
	/**
	 * 是否点击发音
	 */
	public Boolean pronoucer = true;
	
	/**
	 * 解释
	 */
	public JSONObject json = null;
	
	/**
	 * One string per sense; parseSubTask and parseFromJSON replace the whole list, and an empty
	 * list makes converToJSON and getJSON write blank phonetic fields in the simple block.
	 */
	public ArrayList<String> translations = new ArrayList<>();
	
	public ArrayList<String> synonyms = new ArrayList<>(1);
	
	/**
	 * Set only by parseSubTask from a trailing bracketed number; otherwise it keeps the int
	 * default of 0.
	 */
	public int studyType;

	/**
	 * Each element's type indexes WORD_FORM, so it must lie in 0 to 7 for the converters to look
	 * up its label.
	 */
	public ArrayList<WordForm> wordForms = new ArrayList<>();
	
	/**
	 * Word-form labels indexed by WordForm.type; parseSubTask takes the index from the number
	 * before the colon in each "type:value" pair, so "0:x" is labelled with the first entry.
	 */
	public static final String[] WORD_FORM = {"比较级", "名词", "第三人称单数", "现在分词", "复数", "过去式", "最高级", "过去分词"};
	
	public static class WordForm {

		public int type;

		public String wordForm;

		WordForm(int type, String wordForm) {
			this.type = type;
			this.wordForm = wordForm;
		}
	}

	/**
	 * word的是否中文
	 */
	public static String getType(String word){
		// Decides direction from the first character only: below 0x100 gives "ec", so "apple" ('a'
		// is 0x61) is ec, while a word starting with a CJK character such as 0x4E2D is ce. The
		// word must have at least one character.
		String type = "ce";
		if(word.charAt(0) < 0x100){
			type = "ec";
		}
		return type;
	}
	
	/**
	 * Entry with only the word set; isEmpty returns true for it because phonetic is null and both
	 * lists are empty.
	 */
	public static YDLocalDictEntity getEmptyEntity(String word){
		YDLocalDictEntity entity = new YDLocalDictEntity();
		entity.word = word;
		
		return entity;
	}
	
	/**
	 * 查单词
	 */
	public static JSONObject converToJSON(YDLocalDictEntity entity){
		// Builds {dictType: {word: [json1], source}, simple: {word: [json2]}} for a non-empty word
		// and returns null for a null entity, an empty word, or any JSONException while building.
		JSONObject json = null;
        if (entity != null && !TextUtils.isEmpty(entity.word)) {
    		String dictType = getType(entity.word);
    		json = new JSONObject();
    		try {
    			//ec/ce
    			JSONObject ec = new JSONObject();
    			//word
    			JSONArray jarr;
    			JSONObject json1 = new JSONObject();
				// Quotes in the word are escaped before the text is parsed, so a"b becomes a\"b
				// and stays a valid JSON string.
				String returnPhrase = String.format("{\"l\": {\"i\": \"%s\"}}", entity.word.replaceAll("\"", "\\\\\""));
				json1.put("return-phrase", new JSONObject(returnPhrase));
    			// Speech keys carry the word plus the helper's number: type "3A" gives ukspeech
    			// "w&type=1" and usspeech "w&type=2", "2B" gives usspeech "w&type=3", "0" gives
    			// speech "w&type=0", and a null type adds none of them.
    			if(getUKtype(entity.phoneticType) == 1){
    				json1.put("ukspeech", entity.word+"&type="+getUKtype(entity.phoneticType));
    			}
    			if(getUStype(entity.phoneticType) == 2 || getUStype(entity.phoneticType) == 3){
    				json1.put("usspeech", entity.word+"&type="+getUStype(entity.phoneticType));
    			}
    			if(getTTStype(entity.phoneticType) == 0){
    				json1.put("speech", entity.word+"&type="+getTTStype(entity.phoneticType));
    			}
    			// org.json's put with a null value removes the key, so a missing UK or US phonetic
    			// leaves the key out instead of writing null.
    			json1.put("ukphone", entity.phoneticUK);
    			json1.put("usphone", entity.phoneticUS);

    			//tr
    			jarr = new JSONArray();
    			boolean isNoDef=false;
    			// An empty or null translations list marks the entry as having no definition,
    			// which later blanks every phonetic field in the simple block.
    			if(entity.translations!=null && entity.translations.size()>0){
	        			for (int j = 0 ; j < entity.translations.size(); j++) {
	        				String trString = getTrans(entity.translations.get(j), dictType);
	        				jarr.put(new JSONObject(trString));
	                    }
    			}else{
    				isNoDef=true;
    			}
    			json1.put("trs", jarr);
    			
    			//wfs
    			if (entity.wordForms.size() > 0) {
	                // Each word form becomes {"wf": {"name": label, "value": form}}, with the
	                // label looked up in WORD_FORM by the form's type.
	                JSONArray wfsArray = new JSONArray();
	                for (WordForm aWordForm : entity.wordForms) {
	                	JSONObject wfs = new JSONObject();
						JSONObject wf = new JSONObject();
	                    wf.put("name", WORD_FORM[aWordForm.type]);
	                    wf.put("value", aWordForm.wordForm);
	                    
	                    wfs.put("wf", wf);
	                    wfsArray.put(wfs);
	                }
	                json1.put("wfs", wfsArray);
	            }
    			
    			// jarr is reused here for the one-element word array after its translation
    			// contents were stored under "trs".
    			jarr = new JSONArray();
    	        jarr.put(json1);
    	        
    	        JSONObject sourceJson = new JSONObject();
    	        sourceJson.put("name", "有道词典");
    	        sourceJson.put("url", "http://dict.youdao.com");
    	        
    			ec.put("word", jarr);
    			ec.put("source", sourceJson);

				/**
				 * simple
				 */
				JSONObject json2 = new JSONObject();
	            json2.put("return-phrase", entity.word);
	            // With no definition the simple block still has the phonetic keys, set to empty
	            // strings, even though json1 above may hold real phonetics.
	            if(isNoDef){
	                json2.put("ukspeech", "");
	                json2.put("usspeech", "");
	                json2.put("ukphone", "");
	                json2.put("usphone", "");
	                json2.put("phone", "");
	            }else{
	            	if(getUKtype(entity.phoneticType) == 1){
	    				json2.put("ukspeech", entity.word+"&type="+getUKtype(entity.phoneticType));
	    			}
	    			if(getUStype(entity.phoneticType) == 2 || getUStype(entity.phoneticType) == 3){
	    				json2.put("usspeech", entity.word+"&type="+getUStype(entity.phoneticType));
	    			}
	    			if(getTTStype(entity.phoneticType) == 0){
	    				json2.put("speech", entity.word+"&type="+getTTStype(entity.phoneticType));
	    			}
	    			json2.put("ukphone", entity.phoneticUK);
	    			json2.put("usphone", entity.phoneticUS);
	    			json2.put("phone", entity.phonetic);
	            }
	            // The org.json parser accepts = as well as : between a key and its value, so this
	            // text parses to {"word": [json2]}.
	            String simpleJSON = String.format("{\"word\"=[%s]}", json2.toString());
	            
	            json.put(dictType, ec);
	            json.put("simple", new JSONObject(simpleJSON));
    	    } catch (JSONException e) {
    	        // Any parse failure, including a translation whose text breaks the JSON built by
    	        // getTrans, discards the partial result.
    	        e.printStackTrace();
    	        json = null;
    	    }
    	}
    	return json;
	}
	/**
	 * Wraps one translation as the JSON text of a tr object. For ec the text goes in as a single
	 * quoted string; for ce it is cut into alternating runs so that runs of characters passing
	 * Util.isAlpha become link objects and the runs between them stay plain strings.
	 */
	private static String getTrans(String trString, String dictType) {
		String trs = null;
		if (dictType.equals("ec")) {
			trs = String.format("{\"tr\":[{\"l\":{\"i\":[\"%s\"]}}]}", trString);
		}else if(dictType.equals("ce")){
			StringBuilder sb_Letter = new StringBuilder();
			StringBuilder sb_notLetter = new StringBuilder();
			JSONArray jarr = new JSONArray();
			// Switching run kind flushes the other builder, so "apple; fruit" yields [link(apple),
			// "; ", link(fruit)] in original order.
			for (int i = 0; i < trString.length(); i++) {
				char c = trString.charAt(i);
				boolean isLetter = Util.isAlpha(c);
				if (isLetter) {
					sb_Letter.append(trString.charAt(i));
					//非字母字符串
					if (!TextUtils.isEmpty(sb_notLetter)) {
						jarr.put(sb_notLetter.toString());
						sb_notLetter.setLength(0);
					}
				}else{
					sb_notLetter.append(trString.charAt(i));
					//放入字母字符串
					if (!TextUtils.isEmpty(sb_Letter)) {
						jarr.put(getLinkedWord(sb_Letter.toString()));
						sb_Letter.setLength(0);
					}
				}
			}
			// Each switch of run kind empties the other builder, so at most one of the two is
			// non-empty here and the order of these two flushes cannot reorder the output.
			if (!TextUtils.isEmpty(sb_notLetter)) {
				jarr.put(sb_notLetter.toString());
			}
			if (!TextUtils.isEmpty(sb_Letter)) {
				jarr.put(getLinkedWord(sb_Letter.toString()));
			}
			trs = String.format("{\"tr\":[{\"l\":{\"i\":%s}}]}", jarr.toString());
		}
		return trs;
	}
	
	private static Object getLinkedWord(String word) {
		JSONObject json = null;
		String wordStr = String.format("{\"@action\":\"link\",\"@href\":\"app:ds:%s\",\"#text\":\"%s\"}", word, word);
		try {
			json = new JSONObject(wordStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return json;
	}

	/**
	 * tt/uk/us = 0/1/2
	 */
	public static int getTTStype(String ptype) {
		// Returns 0 only for type "0"; -100 covers null and every other code, and the callers
		// compare against 0 so -100 means no speech key.
		int rIntPS=-100;
		if (ptype != null && ptype.equals(PTYPE_TTS)) {
				rIntPS=0;
		}
		return rIntPS;
	}
	/**
	 * Returns 1 for every code that includes a UK phonetic ("1", "3", "3A", "3B") and -100
	 * otherwise.
	 */
	public static int getUKtype(String ptype) {
		int rIntPS=-100;
		if (ptype != null && (ptype.equals(PTYPE_UK)||ptype.equals(PTYPE_UK_US)||ptype.equals(PTYPE_UK_US_A)||ptype.equals(PTYPE_UK_US_B))) {
			rIntPS=1;
		}
		return rIntPS;
	}
	/**
	 * Returns 2 for US variant A or plain US ("2", "3", "2A", "3A"), 3 for variant B ("2B", "3B"),
	 * and -100 for null, "0" and "1".
	 */
	public static int getUStype(String ptype) {
		int rIntPS=-100;
		if (ptype != null) {
			if (ptype.equals(PTYPE_US)||ptype.equals(PTYPE_UK_US)||ptype.equals(PTYPE_US_A)||ptype.equals(PTYPE_UK_US_A)) {
				rIntPS=2;
			} else if (ptype.equals(PTYPE_US_B)||ptype.equals(PTYPE_UK_US_B)) {
				rIntPS=3;
			}
		}
		return rIntPS;
	}
	
	/**
	 * Fills translations and synonyms from their string forms through
	 * ModelUtils.readStringNoException; phoneticType stays null, so converters emit no speech keys
	 * for such an entry.
	 */
	public static YDLocalDictEntity create(String word, String phonetic, String translations, String synonyms) {
		YDLocalDictEntity entity = new YDLocalDictEntity();
		entity.word = word;
		entity.phonetic = phonetic;
		ModelUtils.readStringNoException(translations, entity.translations);
		ModelUtils.readStringNoException(synonyms, entity.synonyms);
		return entity;
	}
	
	/**
	 * Reads phonetics and translations from root.word and keeps the whole root as json, then
	 * reconstructs phoneticType from the speech strings converToJSON writes.
	 */
	public static YDLocalDictEntity parseFromJSON(String jsonText, String word) {
		YDLocalDictEntity entity = new YDLocalDictEntity();
		entity.word = word;
		
		try {
			
			JSONObject root = new JSONObject(jsonText);
			
			JSONObject jsonObject = root.optJSONObject("word");
			
			entity.phonetic = jsonObject.optString("phone");
			entity.phoneticUK = jsonObject.optString("ukphone");
			entity.phoneticUS = jsonObject.optString("usphone");
			entity.translations = getTransArray(root);
			
			entity.phoneticType = null;
			
			String usspeech = jsonObject.optString("usspeech");
			String ukspeech = jsonObject.optString("ukspeech");
			String speech = jsonObject.optString("speech");
			
			// Inference, traced: ukspeech "w&type=1" with usspeech "w&type=3" gives "3B"; ukspeech
			// alone gives "1"; usspeech "w&type=2" alone gives "2A"; only a speech string gives
			// "0".
			if(!TextUtils.isEmpty(ukspeech) && ukspeech.contains("&type=1")) {
				if(!TextUtils.isEmpty(usspeech)) {
					if(usspeech.contains("&type=2")) {
						entity.phoneticType = PTYPE_UK_US_A;
					}else if(usspeech.contains("&type=3")) {
						entity.phoneticType = PTYPE_UK_US_B;
					}else {
						entity.phoneticType = PTYPE_UK;
					}
				}else {
					entity.phoneticType = PTYPE_UK;
				}
			}else if(!TextUtils.isEmpty(usspeech)){
				if(usspeech.contains("&type=2")) {
					entity.phoneticType = PTYPE_US_A;
				}else if(usspeech.contains("&type=3")) {
					entity.phoneticType = PTYPE_US_B;
				}else {
					// A US speech string without a recognised type number is treated as TTS.
					entity.phoneticType = PTYPE_TTS;
				}
			}else if(!TextUtils.isEmpty(speech)){
				entity.phoneticType = PTYPE_TTS;
			}
			
			entity.json = root;
		} catch (Exception e) {
			// An exception, such as a missing word object, returns the entity with only the fields
			// set before it; json is assigned last, so it stays null and getJSON falls back to
			// converToJSON.
			return entity;
		}
		
		return entity;
	}
	
	/**
	 * With stored json, wraps it under its ec or ce key and adds a simple block copied from its
	 * word object; without json, delegates to converToJSON. Returns null if the stored json lacks
	 * a word object or any other step throws.
	 */
	public JSONObject getJSON() {
		JSONObject rootJson = null;
		
		if (this.json != null) {
			
			rootJson = new JSONObject();
			
			try {
				// Any exception here, such as a missing "word" object, makes the method
				// return null instead of falling back.
				JSONObject jsonObject = this.json.getJSONObject("word");
		        
				JSONObject json2 = new JSONObject();
				json2.put("return-phrase", this.word);
				
				// Mirrors converToJSON: no translations means blank phonetic and speech values in
				// the simple block, even though the stored json may carry them.
				if (this.translations == null || this.translations.size() == 0) {
					json2.put("ukspeech", "");
					json2.put("usspeech", "");
					json2.put("speech", "");
					json2.put("ukphone", "");
					json2.put("usphone", "");
					json2.put("phone", "");
				} else {
					json2.put("ukspeech", jsonObject.optString("ukspeech"));
					json2.put("usspeech", jsonObject.optString("usspeech"));
					json2.put("speech", jsonObject.optString("speech"));
					json2.put("ukphone", jsonObject.optString("ukphone"));
					json2.put("usphone", jsonObject.optString("usphone"));
					json2.put("phone", jsonObject.optString("phone"));
				}
				String simpleJSON = String.format("{\"word\"=[%s]}", json2.toString());
				
				// 判断是中英词典还是英中词典
				String type = getType(this.word);
				rootJson.put(type, this.json);
				rootJson.put("simple", new JSONObject(simpleJSON));
			} catch (Exception e) {
				rootJson = null;
			}
		}else {
			rootJson = converToJSON(this);
		}
		
		return rootJson;
	}
	
	/**
	 * Joins translations with single spaces and no trailing space, e.g. ["n. a", "v. b"] gives "n.
	 * a v. b"; a null list gives "".
	 */
	public String getTranslations() {
        StringBuilder sb = new StringBuilder();
        if (this.translations != null) {
            for (int i = 0; i < this.translations.size(); i++) {
                String trans = this.translations.get(i);
                if(i == this.translations.size() - 1) {
                    sb.append(trans);
                }else {
                    sb.append(trans).append(" ");
                }
            }
            return sb.toString();
        }
        
        return "";
    }

    /**
     * Returns null when ModelUtils.writeStrings throws an IOException.
     */
    public String getSynonyms() {
        String synonymsStr = null;
        try {
            synonymsStr = ModelUtils.writeStrings(this.synonyms);
        } catch (IOException e) {
            // do nothing
        }
        return synonymsStr;
    }
    
    /**
     * True only when phonetic is null and both lists are empty; phoneticUK, phoneticUS and
     * wordForms are not checked.
     */
    public boolean isEmpty() {
        if (this.phonetic == null && this.translations.size() == 0 && this.synonyms.size() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Each translation is followed by a newline, including the last; unparsable JSON text gives
     * "".
     */
    public static String getTrans(String jsonText) {
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject root = new JSONObject(jsonText);
            ArrayList<String> trs = getTransArray(root);
            for (String trString : trs) {
                sb.append(trString).append("\n");
            }
        } catch (JSONException e) {
            // do nothing
        }
        return sb.toString();
    }

    /**
     * Collects one string per element of root.word.trs. Any exception, such as a missing word or
     * trs, stops the loop and returns what was collected so far, possibly an empty list.
     */
    public static ArrayList<String> getTransArray(JSONObject root) {
        ArrayList<String> trs = new ArrayList<String>();
        try {
            JSONObject wordJsonObject = root.optJSONObject("word");
            JSONArray jsonArray = wordJsonObject.optJSONArray("trs");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject eachObject = jsonArray.optJSONObject(i);
                // An element with "#text" is taken as-is, ignoring any pos and tran fields it may
                // also have.
                if(eachObject.has("#text")) {
                    trs.add(eachObject.optString("#text"));
                }else {
                    // A non-empty pos gets a leading space and no separator before tran, so pos
                    // "n." and tran "x" give " n.x"; without pos the result is just tran.
                    String posText = eachObject.optString("pos");
                    if (TextUtils.isEmpty(posText)) {
                        posText = "";
                    } else {
                        posText = " " + posText;
                    }
                    String translation = posText + eachObject.optString("tran");
                    trs.add(translation);
                }
            }
        } catch (Exception e) {
           // do nothing
        }
        return trs;
    }

	/**
	 * Parses a raw record into an entity, returning null for a null result, a null interpretation,
	 * too few slash-separated parts, or no translations after parsing.
	 */
	public static YDLocalDictEntity parseFromRaw(SYDDictResult result) {
		if(result == null)
			return null;

		YDLocalDictEntity entity = new YDLocalDictEntity();

		String word = result.getStrWord();

		entity.word = word;

		String interp = result.getStrInterp();
		if(interp == null)
			return null;

		// Slashes also occur inside the translation part, so the parts after the fixed header are
		// joined again with "/" below.
		String[] phrases = interp.split("/");

		String lastPhase = "";

		// For words with Chinese characters the header is two parts, phrases[0] and phrases[1],
		// and at least three parts are required.
		if(Util.hasChineseCharacter(word)) {
			// phrases[1] is the phonetic, everything from phrases[2] on is the translation part

			if(phrases.length < 3)
				return null;

			String phonetic = phrases[1];

			// Rejoining restores the text, e.g. parts ["p", "q", "r"] from index 2 become "p/q/r"
			// with no trailing slash.
			for(int i = 2; i < phrases.length; i++) {
				if(i == phrases.length - 1)
					lastPhase += phrases[i];
				else
					lastPhase += phrases[i] + "/";
			}

			parseSubTask(entity, lastPhase);

			if(entity.translations.size() == 0)
				return null;
			
			entity.phonetic = phonetic;

		}else {
			// Non-Chinese records need four parts: a type field of exactly three characters, UK
			// phonetic, US phonetic, and the translation text.
			if(phrases.length < 4 || TextUtils.isEmpty(phrases[0])) {
				return null;
			}

			if(phrases[0].length() != 3) {
				return null;
			}

			// phrases[0] holds the phonetic type, phrases[1] and phrases[2] the UK and US phonetics

			String phoneT = phrases[0].substring(1, 2);
			String phoneUK = phrases[1];
			String phoneUS = phrases[2];

			for(int i = 3; i < phrases.length; i++) {
				if(i == phrases.length - 1)
					lastPhase += phrases[i];
				else
					lastPhase += phrases[i] + "/";
			}

			parseSubTask(entity, lastPhase);

			if(entity.translations.size() == 0)
				return null;

			// phoneticType is the single middle character of the type field, e.g. "x1x" gives "1",
			// and the general phonetic is set to the US one.
			entity.phoneticType = phoneT;
			entity.phonetic = phoneUS;
			entity.phoneticUK = phoneUK;
			entity.phoneticUS = phoneUS;
		}

		return entity;
	}

	/**
	 * Splits the translation text into an optional trailing [n] study type, translations before
	 * the "$#@" marker and word forms after it. It assumes a non-empty string.
	 */
	private static void parseSubTask(YDLocalDictEntity entity, String lastPhase) {
		String lastPhaseString;
		String[] lastPhases;
		// A trailing bracket such as "...[2]" sets studyType to 2 and is cut off; empty brackets
		// "[]" are removed without changing studyType.
		if (lastPhase.charAt(lastPhase.length() - 1) == ']') {
			int startIndexOfStudyType = lastPhase.lastIndexOf('[');
			String studyTypeStr = lastPhase.substring(startIndexOfStudyType + 1, lastPhase.length() - 1);
			lastPhaseString = lastPhase.substring(0, startIndexOfStudyType);
			if (studyTypeStr.length() > 0)
				entity.studyType = Integer.parseInt(studyTypeStr);
		} else {
			lastPhaseString = lastPhase;
		}
		
		// split takes a regex, so the marker is escaped; text after a second marker is ignored.
		lastPhases = lastPhaseString.split("\\$#@");
		String wordForm = null;
		if (lastPhases.length > 1)
			wordForm = lastPhases[1];

		if (!TextUtils.isEmpty(wordForm)) {
			// This pattern matches a literal backslash followed by n, two characters, not a
			// newline character.
			String[] wordForms = wordForm.split("\\\\n");
			for (String each : wordForms) {
				String[] wf = each.split(":");
				// Only "type:value" pairs with exactly one colon are kept; a value that itself
				// contains a colon is dropped.
				if (wf.length == 2) {
					WordForm wordform = new WordForm(Integer.parseInt(wf[0]),
							wf[1]);
					entity.wordForms.add(wordform);
				}
			}
		}

		if (lastPhases.length > 0) {
			// The first piece, before the first literal \n, is dropped, so "\nn. a\nv. b" yields
			// ["n. a", "v. b"]; text with no \n yields an empty list, which makes parseFromRaw
			// return null.
			String[] trans = lastPhases[0].split("\\\\n");
			ArrayList<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(trans).subList(1, trans.length));
			entity.translations = list;
		}
	}
	
	
	
	/**
	 * Returns null when the word is empty, translations are empty, or building fails.
	 */
	public JSONObject getJsonVersion3 () {
		return convertToJsonVersion3(this);
	}

	/**
	 * Builds the same ec or ce and simple keys as converToJSON, but from DictSimpleModel,
	 * DictECModel and DictCEModel objects serialized with YJson and reparsed into JSONObjects.
	 */
	private static JSONObject convertToJsonVersion3(YDLocalDictEntity entity) {
		JSONObject json = null;
        if (entity == null || TextUtils.isEmpty(entity.word) || entity.translations == null
                || entity.translations.size() == 0) {
            return json;
        }

        try {
			String dictType = getType(entity.word);
			json = new JSONObject();

			/**
			 * simple
			 */
			DictSimpleModel dictSimpleModel = new DictSimpleModel();
			dictSimpleModel.setQuery(entity.word);

			DictSimpleModel.Word word = new DictSimpleModel.Word();
			word.setReturnPhrase(entity.word);
			setPhonetic(word, entity);

			List<DictSimpleModel.Word> words = new ArrayList<>();
			words.add(word);
			dictSimpleModel.setWord(words);
			JSONObject simpleJson = new JSONObject(YJson.getString(dictSimpleModel, DictSimpleModel.class));
			json.put("simple", simpleJson);

			// Stored json from parseFromJSON is reused as-is under the ec or ce key; the models
			// below are built only when there is none.
			if (entity.json != null) {
				json.put(dictType, entity.json);
			} else {
				// ec
				if (dictType.equals("ec")) {
					DictECModel dictECModel = new DictECModel();
					// source
					DictECModel.Source source = new DictECModel.Source();
					dictECModel.setSource(source);

					source.setName("有道词典");
					source.setUrl("http://dict.youdao.com");

					// word
					DictECModel.Word word2 = new DictECModel.Word();
					dictECModel.setWord(word2);

					word2.setReturnPhrase(entity.word);

					setPhonetic(word2, entity);

					// tr
					if (entity.translations != null) {
						List<DictECModel.Tr> trList = new ArrayList<>();
						String[] trans;
						for (String e : entity.translations) {
							DictECModel.Tr tr = new DictECModel.Tr();
							// "n. apple" splits into ["n", "apple"], giving pos "n." and tran
							// "apple"; text without ". " gives one piece used as tran; a
							// translation that splits into three or more pieces is dropped.
							trans = e.split("\\. ");
							if (trans.length == 0)
								trans = e.split("\\.");
							if (trans.length == 1) {
								tr.setTran(trans[0].trim());
								trList.add(tr);
							} else if (trans.length == 2) {
								tr.setPos(trans[0].trim() + ".");
								tr.setTran(trans[1].trim());
								trList.add(tr);
							}
						}
						
						word2.setTrs(trList);
					}
					
					// wfs
					if (entity.wordForms != null) {
						// Each form becomes a Wf wrapping a Wf_ with the WORD_FORM label and
						// value, matching the {"wf": {...}} nesting of converToJSON.
						List<DictECModel.Wf> wfs = new ArrayList<>();
						for (WordForm wordForm : entity.wordForms) {
							DictECModel.Wf_ wf_ = new DictECModel.Wf_();
							wf_.setName(WORD_FORM[wordForm.type]);
							wf_.setValue(wordForm.wordForm);
							DictECModel.Wf list = new DictECModel.Wf();
							list.setWf(wf_);
							wfs.add(list);
						}
						
						word2.setWfs(wfs);
					}
					
					JSONObject ecJson = new JSONObject(YJson.getString(dictECModel, DictECModel.class));

					json.put(dictType, ecJson);
				} else if (dictType.equals("ce")) { // ce
					DictCEModel dictCEModel = new DictCEModel();
					// source
					DictCEModel.Source source = new DictCEModel.Source();
					dictCEModel.setSource(source);

					source.setName("有道词典");
					source.setUrl("http://dict.youdao.com");

					// word
					DictCEModel.Word word2 = new DictCEModel.Word();
					dictCEModel.setWord(word2);

					word2.setReturnPhrase(entity.word);

					setPhonetic(word2, entity);
					
					// trs
					if (entity.translations != null) {
						List<DictCEModel.Tr> trList = new ArrayList<>();
						for (String e : entity.translations) {
							DictCEModel.Tr tr = new DictCEModel.Tr();
							tr.setText(e);
							// Translations that Util.isEnglishWord accepts get a voice string with
							// type 2, the US number used by getUStype.
							if (Util.isEnglishWord(e)) {
								tr.setVoice(e + "&type=2");
							}
							
							trList.add(tr);
						}
						
						word2.setTrs(trList);
					}
					
					JSONObject ceJson = new JSONObject(YJson.getString(dictCEModel, DictCEModel.class));

					json.put(dictType, ceJson);
				}
			}
    	    } catch (Exception e) {
    	        json = null;
    	    }
    	return json;
	}

	/**
	 * Fills phone fields and speech strings on any DictPhoneticModel, using the same rules as
	 * converToJSON; a speech setter is called only when its helper returns a match, so for a null
	 * phoneticType only the phone fields are set.
	 */
	private static void setPhonetic(DictPhoneticModel phoneticModel, YDLocalDictEntity entity) {
		{
			phoneticModel.setPhone(entity.phonetic);
			
			if(getTTStype(entity.phoneticType) == 0){
				phoneticModel.setSpeech(entity.word+"&type="+getTTStype(entity.phoneticType));
			}
			phoneticModel.setUkphone(entity.phoneticUK);
			if(getUKtype(entity.phoneticType) == 1){
				phoneticModel.setUkspeech(entity.word+"&type="+getUKtype(entity.phoneticType));
			} 
			phoneticModel.setUsphone(entity.phoneticUS);
			if(getUStype(entity.phoneticType) == 2 || getUStype(entity.phoneticType) == 3){
				phoneticModel.setUsspeech(entity.word+"&type="+getUStype(entity.phoneticType));
			}
		}
	}
}
