package com.youdao.dict.controller;

import org.json.JSONObject;

import java.util.List;

/**
 * Favorites of feed items (pid = the item's info id, url = its page). The answers come through
 * FavoriteCallBack on the main thread; a failed request gives the exception.
 */
public abstract class BaseFavoriteController {

    public interface FavoriteCallBack {
        void isFavoriteCallBack(boolean isFavorite, Exception e);

        void addFavoriteCallBack(boolean successful, Exception e);

        void deleteFavoriteCallBack(boolean successful, Exception e);

        /** lastId is where the next page starts. */
        void getFavoriteList(List<JSONObject> jsons, String lastId, Exception e);
    }

    public abstract void checkIsFavorite(FavoriteCallBack callBack, String pid, String url);

    public abstract void addFavorite(FavoriteCallBack callBack, String pid, String url);

    public abstract void deleteFavorite(FavoriteCallBack callBack, String pid, String url);

    /** "" asks for the first page. */
    public abstract void getFavoriteList(FavoriteCallBack callBack, String lastId);
}
