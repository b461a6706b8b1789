/*
 * Turns dictionary query results, held as org.json objects, into short plain-text definitions, and
 * reshapes or looks up parts of those results. Most builders walk either a word → trs → tr → l → i
 * path or a word → sense → phrList path. They join the pieces with a separator or a space. Each
 * definition builder catches exceptions and returns whatever text it built before the failure, so
 * bad input gives a partial or empty string rather than an error. filterJapanDictJsonObject
 * changes the result object it is given, and getBasicDictJsonObject returns the first basic
 * dictionary entry found.
 */
package com.youdao.dict.docker;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.youdao.dict.dictresult.model.DictEntity;
import com.youdao.dict.model.revision.DictCEModel;
import com.youdao.dict.model.revision.DictECModel;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.yjson.YJson;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictResultParser {

  /**
   * Default separator for the builders that take a sep argument; it is appended after each group,
   * so results end with it.
   */
  public static final String SEPARATOR = "|";

  public static String parseBasicDefinition(JSONObject dictResult) {
    return parseBasicDefinition(dictResult, SEPARATOR);
  }

  /**
   * Maps the result to a DictEntity and reads only the first word. For each trs group it
   * concatenates every tr's l.i with no gap, then appends sep. Groups [a,b] and [c] give "ab|c|".
   * An empty word list gives "".
   */
  public static String parseBasicDefinition(JSONObject dictResult, String sep){
    StringBuilder def = new StringBuilder();
    try {
      DictEntity entity = YJson.getObj(dictResult, DictEntity.class);
      if (entity.getWord().size() > 0) {
        DictEntity.DictWordModel dictWordModel = entity.getWord().get(0);
        for (DictEntity.DictTrsModel dictTrsModel : dictWordModel.getTrs()) {
          for (DictEntity.DictTrModel dictTrModel : dictTrsModel.getTr()) {
            def.append(dictTrModel.getL().getI());
          }
          def.append(sep);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return def.toString();
  }

  /**
   * Reads the "tcb" member as a JSON string and replaces each trs entry's l.i array with its first
   * element as a string, so later parsers can read l.i with optString. Only the first tr of each
   * entry is touched. If that string is not valid JSON, the input object is returned unchanged.
   */
  public static JSONObject fixOfflineTibetTCBDefinition(JSONObject tcb) {
    JSONObject data = tcb;
    JSONObject winjson = null;
    try {
      data = new JSONObject(tcb.optString("tcb"));
      if (data.has("trs")) {
        JSONArray trs =  data.optJSONArray("trs");
        for (int i = 0; i < trs.length(); i++) {
          JSONObject item = trs.optJSONObject(i);
          JSONArray tr = item.optJSONArray("tr");
          JSONObject l = tr.optJSONObject(0) != null ? tr.optJSONObject(0).optJSONObject("l") : null;
          JSONArray list = l != null ? l.optJSONArray("i") : null;
          // Entries without a first tr, an l object or an i array are left as they are.
          if (list == null) {
            continue;
          }
          l.remove("i");
          l.put("i", list.opt(0).toString());
        }

      }

      // wrap the entry as {"tcb": {"word": [entry]}}
      if (!data.has("word")) {
        // The existing "word" check makes this wrapping happen only once, so an entry that is
        // already wrapped keeps its shape.
        JSONArray word = new JSONArray();
        word.put(data);
        winjson = new JSONObject().put("word", word);
        data = new JSONObject().put("tcb", winjson);
      }
    } catch (JSONException e) {

      e.printStackTrace();
    }
    return data;
  }

  /**
   * Accepts three nestings, tried in this order: a dictionary-keyed object, a bare word object, or
   * a bare entry with trs. Each one reads the first tr's l.i from every trs entry and joins them
   * with single spaces and no trailing space. For example, "x" and "y" give "x y".
   */
  public static String parseOfflineTibetDefinition(JSONObject od) {
    StringBuilder sb = new StringBuilder();
    try {
      if (od.has("ctc") || od.has("tcb")) {
        // Uses the first key that keys() returns, which need not be "ctc" or "tcb"; the has()
        // checks only decide that this branch is taken.
        Iterator<String> dicts = od.keys();
        if (dicts.hasNext()) {
          String dictName = dicts.next();
          JSONObject ctc = od.optJSONObject(dictName);
          JSONArray words =  ctc.optJSONArray("word");
          JSONObject word =  words.optJSONObject(0);
          JSONArray trs = word.optJSONArray("trs");
          for (int i = 0; i < trs.length(); i++) {
            JSONObject item = trs.optJSONObject(i);
            JSONArray tr = item.optJSONArray("tr");
            String oneOfTrs =  tr.optJSONObject(0).optJSONObject("l").optString("i");
            sb.append(oneOfTrs);
            if (i != trs.length() - 1) {
              sb.append(' ');
            }
          }
        }
      } else if (od.has("word")){
        JSONArray words =  od.optJSONArray("word");
        JSONObject word =  words.optJSONObject(0);
        JSONArray trs = word.optJSONArray("trs");
        for (int i = 0; i < trs.length(); i++) {
          JSONObject item = trs.optJSONObject(i);
          JSONArray tr = item.optJSONArray("tr");
          String oneOfTrs =  tr.optJSONObject(0).optJSONObject("l").optString("i");
          sb.append(oneOfTrs);
          if (i != trs.length() - 1) {
            sb.append(' ');
          }
        }

      } else if (od.has("trs")) {
        JSONArray trs = od.optJSONArray("trs");
        for (int i = 0; i < trs.length(); i++) {
          JSONObject item = trs.optJSONObject(i);
          JSONArray tr = item.optJSONArray("tr");
          String oneOfTrs =  tr.optJSONObject(0).optJSONObject("l").optString("i");
          sb.append(oneOfTrs);
          if (i != trs.length() - 1) {
            sb.append(' ');
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * Works like the dictionary-keyed branch of parseOfflineTibetDefinition, but with no key check.
   * The first key's value must contain word[0].trs.
   */
  public static String parseTibetDefinition(JSONObject od) {
    StringBuilder sb = new StringBuilder();
    try {
      Iterator<String> dicts = od.keys();
      if (dicts.hasNext()) {
        String dictName = dicts.next();
        JSONObject ctc = od.optJSONObject(dictName);
        JSONArray words =  ctc.optJSONArray("word");
        JSONObject word =  words.optJSONObject(0);
        JSONArray trs = word.optJSONArray("trs");
        for (int i = 0; i < trs.length(); i++) {
          JSONObject item = trs.optJSONObject(i);
          JSONArray tr = item.optJSONArray("tr");
          String oneOfTrs =  tr.optJSONObject(0).optJSONObject("l").optString("i");
          sb.append(oneOfTrs);
          if (i != trs.length() - 1) {
            sb.append(' ');
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * Returns "" when the string is not valid JSON.
   */
  public static String parseTibetDefinition(String ctc) {
    String res = "";
    try {
      JSONObject od = new JSONObject(ctc);
      res = parseTibetDefinition(od);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return res;
  }



  public static String parseNewEnglishDefinition(JSONObject englishResult){
    return  parseNewEnglishDefinition(englishResult, SEPARATOR);
  }

  /**
   * "ec" takes precedence when both keys are present. In the ec branch, each tr adds its pos and
   * tran directly joined, then sep, even when both are empty, so "n." plus "apple" gives
   * "n.apple|". In the ce branch, only non-empty text values are kept, each followed by sep.
   */
  public static String parseNewEnglishDefinition(JSONObject englishResult, String sep){
    StringBuilder def = new StringBuilder();
    try {
      if (englishResult.has("ec")) {
        DictECModel dictECModel = YJson.getObj(englishResult.optJSONObject("ec"), DictECModel.class);
        if (dictECModel != null) {
          List<DictECModel.Tr> list = dictECModel.getWord().getTrs();
          for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getPos()))
              def.append(list.get(i).getPos());
            if (!TextUtils.isEmpty(list.get(i).getTran())) {
              def.append(list.get(i).getTran());
            }
            def.append(sep);
          }
        }
      } else if (englishResult.has("ce")) {
        DictCEModel dictCEModel = YJson.getObj(englishResult.optJSONObject("ce"), DictCEModel.class);
        List<DictCEModel.Tr> list = dictCEModel.getWord().getTrs();
        for (int i = 0; i < list.size(); i++) {
          if (!TextUtils.isEmpty(list.get(i).getText()))
            def.append(list.get(i).getText()).append(sep);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return def.toString();
  }

  public static String newJapanDefinition(JSONObject dictResult) {
    return newJapanDefinition(dictResult, SEPARATOR);
  }

  /**
   * For each sense, a non-empty cx is wrapped as 【cx】, followed by every non-empty jmsy, each with
   * sep.
   */
  public static String newJapanDefinition(JSONObject dictResult, String sep) {
    StringBuilder def = new StringBuilder();
    try {
      JSONObject word = dictResult.optJSONObject("word");
      JSONArray sense = word.optJSONArray("sense");
      if (sense != null) {
        for (int i = 0; i < sense.length(); ++i) {
          String cx = sense.optJSONObject(i).optString("cx");
          if (!TextUtils.isEmpty(cx)) {
            cx = "【" + cx + "】";
          }
          def.append(cx);
          JSONArray phrList = sense.optJSONObject(i).optJSONArray("phrList");
          for (int j = 0; j < phrList.length(); ++j) {
            String jmsy = phrList.optJSONObject(j).optString("jmsy");
            if (!TextUtils.isEmpty(jmsy)) {
              def.append(jmsy).append(sep);
            }
          }
        }
      }

      // head.simple is added only when the sense part produced text. A string simple gets no
      // trailing sep. An array simple adds sep after each item, so "【n】cat|" plus "neko" gives
      // "【n】cat|neko".
      if (!TextUtils.isEmpty(def)) {
        Object simple = dictResult.optJSONObject("word").optJSONObject("head").opt("simple");
        if (simple instanceof String) {
          def.append(simple);
        } else if (simple instanceof JSONArray) {
          for (int i = 0; i < ((JSONArray) simple).length(); ++i) {
            def.append(((JSONArray) simple).optString(i)).append(sep);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return def.toString();
  }

  /**
   * 筛选出日语词典需要的结构，放入jtj和newcj_sents
   *
   * @param resultObject 查询结果
   * @param key 日语词典id，如newjc
   */
  public static void filterJapanDictJsonObject(JSONObject resultObject, String key) {
    try {
      JSONObject jsonObject = resultObject.optJSONObject(key);
      JSONObject wordObject = jsonObject.optJSONObject("word");
      if (wordObject != null) {
        Pair<Boolean, Boolean> res = hasJapanDefinitionAndBlngSents(wordObject);
        boolean hasJapanTranslation = res.first;
        boolean hasJapanBlngSents = res.second;
        // Checks the word's mPhonicD entries only when the word itself lacks one of the two
        // markers. Results from the word and from each entry are OR-ed, and the scan stops as soon
        // as both are found.
        if (!hasJapanTranslation || !hasJapanBlngSents) {
          JSONArray mPhonicDArray = wordObject.optJSONArray("mPhonicD");
          if (mPhonicDArray != null && mPhonicDArray.length() > 0) {
            for (int i = 0; i < mPhonicDArray.length(); i++) {
              JSONObject mPhonicD = mPhonicDArray.optJSONObject(i);
              if (mPhonicD != null) {
                res = hasJapanDefinitionAndBlngSents(mPhonicD);
                if (res.first) {
                  hasJapanTranslation = true;
                }
                if (res.second) {
                  hasJapanBlngSents = true;
                }
                if (hasJapanTranslation && hasJapanBlngSents) {
                  break;
                }
              }
            }
          }
        }
        if (!hasJapanBlngSents) {
          JSONObject referObject = wordObject.optJSONObject("refer");
          // A refer object with ckExamT also counts as having example sentences.
          if (referObject != null && referObject.has("ckExamT")) {
            hasJapanBlngSents = true;
          }
        }
        // The same jsonObject instance is stored under the new keys, so a change made through one
        // key shows through every key.
        if (hasJapanTranslation && key.equals("newjc")) {
          resultObject.put("jtj", jsonObject);
        }
        if (hasJapanBlngSents) {
          resultObject.put("newcj_sents", jsonObject);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Scans every sense's phrList items. jmsyT marks a translation and ljT marks an example
   * sentence. The scan returns early once both are seen; otherwise it returns the flags found,
   * with false for any marker that is absent.
   */
  private static Pair<Boolean, Boolean> hasJapanDefinitionAndBlngSents(JSONObject object) {
    boolean hasJapanTranslation = false;
    boolean hasJapanBlngSents = false;
    JSONArray senseArray = object.optJSONArray("sense");
    if (senseArray != null && senseArray.length() > 0) {
      for (int i = 0; i < senseArray.length(); i++) {
        JSONObject sense = senseArray.optJSONObject(i);
        JSONArray phrListArray = sense.optJSONArray("phrList");
        if (phrListArray != null) {
          for (int j = 0; j < phrListArray.length(); j++) {
            if (!hasJapanTranslation && phrListArray.optJSONObject(j).has("jmsyT")) {
              hasJapanTranslation = true;
            }
            if (!hasJapanBlngSents && phrListArray.optJSONObject(j).has("ljT")) {
              hasJapanBlngSents = true;
            }
            if (hasJapanTranslation && hasJapanBlngSents) {
              return new Pair<>(true, true);
            }
          }
        }
      }
    }
    return new Pair<>(hasJapanTranslation, hasJapanBlngSents);
  }

  /**
   * Tries the basic dictionary ids in the order getBasicDictByCurLanuage returns them and gives
   * back the first entry present in the result. Returns null when none are present.
   */
  @Nullable
  public static JSONObject getBasicDictJsonObject(JSONObject resultObject) {
    for (String basicDict : DictResourceManager.getBasicDictByCurLanuage()) {
      JSONObject object = resultObject.optJSONObject(basicDict);
      if (object != null) {
        return object;
      }
    }
    return null;
  }
}
