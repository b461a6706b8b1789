/*
 * Shows the user's saved favorites in a pull-to-refresh list that loads more pages on demand, and
 * lets a long press delete one entry. onInit wires the refresh layout, adapter and list, then
 * starts a refresh. Startup, swipe, reload click and load-more all go through loadList, which
 * records the request kind in isRefreshMode and asks the controller for a page. The controller
 * replies through getFavoriteList, which reads that flag to choose between replacing and appending
 * rows and stores the paging cursor in lastId. A confirmed delete stores its id in deleteId so
 * deleteFavoriteCallBack can remove that row.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.adapter.FlowListAdapter;
import com.youdao.dict.controller.BaseFavoriteController;
import com.youdao.dict.controller.FlowFavoriteController;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.FavoriteLoadMoreListView;
import com.youdao.dict.widget.NoNetworkTouchView;
import com.youdao.dict.widget.pulltorefresh.SWLoadMoreListView;
import com.youdao.dict.widget.pulltorefresh.SwipeNoHorizontalRefreshLayout;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.infoline.interfaces.InfolineCard;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteActivity extends DictToolBarActivity implements SWLoadMoreListView.OnLoadMoreListViewListener, BaseFavoriteController.FavoriteCallBack,
        SwipeRefreshLayout.OnRefreshListener, NoNetworkTouchView.ReloadCallback {

    @ViewId(R.id.no_network_view)
    private NoNetworkTouchView noNetworkView;

    @ViewId(R.id.refresh_layout)
    private SwipeNoHorizontalRefreshLayout refreshLayout;

    @ViewId(R.id.flow_listview)
    private FavoriteLoadMoreListView swLoadMoreListView;
    private FlowListAdapter flowListAdapter;
    private FlowFavoriteController flowFavoriteController;
    /**
     * Last row view the adapter reported a touch on; onLongPress reads it to find which card was
     * pressed.
     */
    private View touchView;

    /**
     * Kind of the latest request, set by loadList and read when getFavoriteList receives the
     * reply.
     */
    private boolean isRefreshMode;
    /**
     * Id of the item last confirmed for deletion; zero means none, and deleteFavoriteCallBack does
     * nothing while it is zero.
     */
    private long deleteId = 0;
    /**
     * Cursor returned with the last non-empty page and passed back on load-more; a refresh always
     * requests with an empty cursor instead.
     */
    private String lastId = "";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context,FavoriteActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_favorite;
    }

    @Override
    protected void onInit() {
        // The adapter must exist before initListView attaches it, and the controller must exist
        // before the final loadList call uses it.
        refreshLayout.setOnRefreshListener(this);
        flowListAdapter = new FlowListAdapter(this);
        initListView();
        flowFavoriteController = new FlowFavoriteController();
        noNetworkView.setReloadCallback(this);
        loadList(true);
    }

    private void initListView(){
        final GestureDetector gestureDetector = new GestureDetector(this,new MGestureDetectorListener());
        flowListAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view is recorded before the event reaches the detector so a long press sees
                // the right card; returning false leaves the event to the row's normal handling.
                touchView = v;
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        swLoadMoreListView.setOnLoadMoreListViewListener(this);
        swLoadMoreListView.hideFooter();
        swLoadMoreListView.setAdapter(flowListAdapter);
    }

    private class MGestureDetectorListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * Acts only when the pressed view is an InfolineCard; confirming sends the card's id as a
         * string plus its url to the controller, and the outcome returns in
         * deleteFavoriteCallBack.
         */
        @Override
        public void onLongPress(final MotionEvent e) {
            if (touchView != null && touchView instanceof InfolineCard){
                final InfolineElement infolineElement = ((InfolineCard) touchView).getData();
                AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
                builder.setMessage(R.string.delete_favorite_sure);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteId = infolineElement.id;
                        flowFavoriteController.deleteFavorite(FavoriteActivity.this,String.valueOf(deleteId),infolineElement.url);
                        dialog.dismiss();
                    }
                });

                AlertDialog delDialog = builder.create();
                delDialog.show();
            }
        }
    }

    /**
     * A refresh shows the spinner and requests from an empty cursor; a load-more requests from
     * lastId and is skipped when lastId is null.
     */
    private void loadList(boolean isRefreshMode){
        if (isRefreshMode){
            this.isRefreshMode = true;
            refreshLayout.setRefreshing(true);
            flowFavoriteController.getFavoriteList(this,"");
        } else {
            this.isRefreshMode = false;
            if (this.lastId != null){
                flowFavoriteController.getFavoriteList(this,lastId);
            }
        }
    }

    @Override
    public void onListViewLoadMore() {
        loadList(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public void isFavoriteCallBack(boolean isFavorite, Exception e) {

    }

    @Override
    public void addFavoriteCallBack(boolean successful, Exception e) {

    }

    /**
     * Removes only the stored deleteId row, and only when the controller reports success with no
     * exception.
     */
    @Override
    public void deleteFavoriteCallBack(boolean successful, Exception e) {
        if (successful && e == null && deleteId != 0){
            ArrayList<Long> ids = new ArrayList<Long>();
            ids.add(deleteId);
            flowListAdapter.clearItems(true,ids);
        }
    }

    /**
     * Every reply stops the spinner. A successful refresh with items replaces the list; an empty
     * one shows the "no favorites" text in noNetworkView. A successful load-more with items
     * appends and passes false to notifyFinishLoad, while an empty page passes true. A failed
     * refresh shows the reload prompt; a failed load-more shows a toast.
     */
    @Override
    public void getFavoriteList(List<JSONObject> jsons,String lastId, Exception e) {
        refreshLayout.setRefreshing(false);
        if (e == null){
            if (isRefreshMode){
                if (jsons != null && !jsons.isEmpty()){
                    noNetworkView.hide();
                    //清理所有非离线数据
                    flowListAdapter.clearAllItems(false);
                    flowListAdapter.addItems(jsons);
                    // The cursor advances only on a non-empty page, so an empty reply keeps the
                    // old one.
                    this.lastId = lastId;
                } else {
                    noNetworkView.bringToFront();
                    noNetworkView.setText(R.string.favorite_none);
                    noNetworkView.show();
                }
            } else {
                if (jsons != null && !jsons.isEmpty()){
                    swLoadMoreListView.notifyFinishLoad(false);
                    flowListAdapter.addItems(jsons);
                    this.lastId = lastId;
                } else {
                    swLoadMoreListView.notifyFinishLoad(true);
                }
            }
        } else {
            if (isRefreshMode){
                noNetworkView.setText(R.string.network_failed_reload);
                noNetworkView.bringToFront();
                noNetworkView.show();
            } else {
                DictToast.show(this,R.string.network_error);
            }
        }
        // Refreshes and failures also end loading with false, so the only reply that leaves true
        // as the last call is a successful empty load-more.
        if (isRefreshMode || e != null){
            swLoadMoreListView.notifyFinishLoad(false);
        }
    }

    /**
     * Swipe and reload both restart from the first page through the same path as startup.
     */
    @Override
    public void onRefresh() {
        loadList(true);
    }

    @Override
    public void onReloadClick() {
        loadList(true);
    }
}
