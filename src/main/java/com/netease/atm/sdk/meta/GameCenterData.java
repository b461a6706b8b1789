/*
 * Parses one game-center response into its game list, banner list, currency name and score tip.
 * fromJson also writes the static Score.HAS_CURRENCY_SYSTEM and, when that flag is set,
 * Score.CURRENCY_NAME, so each parse changes shared state read elsewhere.
 */
package com.netease.atm.sdk.meta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterData {
    public List<Game> gameList;
    public List<Banner> bannerList;
    public String currencyName;
    public Score score;

    public static GameCenterData fromJson(JSONObject jsonObject) throws JSONException {
        GameCenterData gameCenterData = new GameCenterData();
        JSONArray array = jsonObject.optJSONArray(GameTag.ADLIST);
        // Null when adList is missing, because Game.fromArray returns null for a null array.
        gameCenterData.gameList = Game.fromArray(array);
        if (jsonObject.has(GameTag.BANNERLIST)) {
            // getJSONArray throws if bannerList is present but is not an array.
            array = jsonObject.getJSONArray(GameTag.BANNERLIST);
            gameCenterData.bannerList = Banner.fromArray(array);
        }else {
            gameCenterData.bannerList = new ArrayList<Banner>();
        }

        JSONObject sspObject = jsonObject.optJSONObject("ssp");
        // Reassigned on every call: a response without ssp, or with hasCurrencySystem other than
        // 1, turns the flag off.
        Score.HAS_CURRENCY_SYSTEM = sspObject != null && sspObject.optInt("hasCurrencySystem",0) == 1;
        if (sspObject != null && Score.HAS_CURRENCY_SYSTEM ) {
            gameCenterData.currencyName = sspObject.optString("currencyName");
            Score.CURRENCY_NAME = gameCenterData.currencyName;
        }

        JSONObject scoreObject = jsonObject.optJSONObject("scoreTip");
        // score stays null unless scoreTip is present and the currency flag is set.
        if (scoreObject != null && Score.HAS_CURRENCY_SYSTEM) {
            gameCenterData.score = new Score();
            gameCenterData.score.createScoreFromJson(scoreObject);
        }

        return gameCenterData;
    }
}
