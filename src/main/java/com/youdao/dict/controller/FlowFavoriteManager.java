package com.youdao.dict.controller;

import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.mdict.widgets.SwReplyView;

import org.json.JSONObject;

import java.util.List;

/**
 * The favorite star of a feed item's reply bar: shows whether the item is a favorite and turns a
 * click into an add or a delete.
 */
public class FlowFavoriteManager implements BaseFavoriteController.FavoriteCallBack {

    private final SwReplyView mReplyView;
    private final FlowFavoriteController mController = new FlowFavoriteController();

    public FlowFavoriteManager(SwReplyView replyView) {
        mReplyView = replyView;
    }

    public void checkFavorite(String pid, String url) {
        mController.checkIsFavorite(this, pid, url);
    }

    /** isFavorite is the state before the click. */
    public void clickFavorite(boolean isFavorite, String pid, String url) {
        if (isFavorite) {
            mController.deleteFavorite(this, pid, url);
        } else {
            mController.addFavorite(this, pid, url);
        }
    }

    @Override
    public void isFavoriteCallBack(boolean isFavorite, Exception e) {
        mReplyView.setIsFavorite(isFavorite);
    }

    @Override
    public void addFavoriteCallBack(boolean successful, Exception e) {
        if (successful) {
            mReplyView.setIsFavorite(true);
        }
        Toast.makeText(mReplyView.getContext(), successful ? R.string.add_favorite_success
                : R.string.add_favorite_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deleteFavoriteCallBack(boolean successful, Exception e) {
        if (successful) {
            mReplyView.setIsFavorite(false);
        }
        Toast.makeText(mReplyView.getContext(), successful ? R.string.delete_favorite_success
                : R.string.delete_favorite_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getFavoriteList(List<JSONObject> jsons, String lastId, Exception e) {
    }
}
