/*
 * Wraps a list of shuffled word indices and converts it to and from a JSON array string for
 * storage. The list constructor keeps the given list reference; the string constructor parses it
 * back.
 */
package com.youdao.wordbook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RandomIndexModel {

    private List<Integer> randomIndex;

    public RandomIndexModel(List<Integer> indexArray) {
        this.randomIndex = indexArray;
    }

    /**
     * Parsing "[3,0,2]" gives [3, 0, 2]. For an empty array or unparsable text the list stays
     * null, so getIndexArray returns null. If a later element is not an int, the exception ends
     * the loop and keeps the entries read so far.
     */
    public RandomIndexModel(String jsonArrayRandom) {
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayRandom);
            if (jsonArray != null && jsonArray.length() > 0) {
                randomIndex = new ArrayList<>(jsonArray.length());

                for (int i = 0; i < jsonArray.length(); i++) {
                    int temp = jsonArray.getInt(i);
                    randomIndex.add(temp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJSONArrayString() {
        // An empty list gives "" rather than "[]"; passing "" to the string constructor fails to
        // parse and leaves the list null.
        if (randomIndex == null || randomIndex.size() == 0)
            return "";

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < randomIndex.size(); i++) {
            try {
                jsonArray.put(i, randomIndex.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String result = jsonArray.toString();
        return result;
    }


    public List<Integer> getIndexArray() {
        return randomIndex;
    }

}
