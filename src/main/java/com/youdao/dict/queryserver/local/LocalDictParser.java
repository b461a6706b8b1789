package com.youdao.dict.queryserver.local;

import com.youdao.dict.DictSetting;
import com.youdao.dict.env.Env;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the built-in dictionary that ships in the assets, DictSetting.LOCAL_DICT_DEFAULT_DIR +
 * "/localdict.txt": one entry a line, the word, a tab, and the raw interpretation. Lines starting
 * with '#' are comments. The file is read once, on the first look-up.
 */
public class LocalDictParser {

    static final String DICT_FILE = "localdict.txt";

    /** Keyed by the lower-case word, so look-ups ignore case; entries keep their own case. */
    private static TreeMap<String, ArrayList<SYDDictResult>> sEntries;

    private static synchronized TreeMap<String, ArrayList<SYDDictResult>> entries() throws IOException {
        if (sEntries == null) {
            TreeMap<String, ArrayList<SYDDictResult>> entries = new TreeMap<String, ArrayList<SYDDictResult>>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(Env.context().getAssets()
                    .open(DictSetting.LOCAL_DICT_DEFAULT_DIR + "/" + DICT_FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    if (line.startsWith("#") || tab <= 0) {
                        continue;
                    }
                    String word = line.substring(0, tab);
                    String key = word.toLowerCase(Locale.US);
                    ArrayList<SYDDictResult> list = entries.get(key);
                    if (list == null) {
                        list = new ArrayList<SYDDictResult>(1);
                        entries.put(key, list);
                    }
                    list.add(new SYDDictResult(word, line.substring(tab + 1)));
                }
            } finally {
                reader.close();
            }
            sEntries = entries;
        }
        return sEntries;
    }

    /**
     * Up to count entries whose word starts with input, case ignored, in dictionary order; null
     * when the dictionary cannot be read.
     */
    public static ArrayList<SYDDictResult> lookUpDict(String input, int count) {
        if (input == null) {
            return null;
        }
        try {
            String prefix = input.trim().toLowerCase(Locale.US);
            ArrayList<SYDDictResult> result = new ArrayList<SYDDictResult>();
            for (Map.Entry<String, ArrayList<SYDDictResult>> entry : entries().tailMap(prefix).entrySet()) {
                if (!entry.getKey().startsWith(prefix)) {
                    break;
                }
                for (SYDDictResult item : entry.getValue()) {
                    if (result.size() >= count) {
                        return result;
                    }
                    result.add(item);
                }
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }
}
