/*
 * Shows the regional pronunciations of one headword as pins on a map, using the GlobalPhoneticInfo
 * passed in the intent. At start addPartMarkers adds a thinned set of pins, with the top-voted
 * entry drawn pressed and its info window open. onCameraChange adds the remaining pins when zoomed
 * in past 4.5 and rebuilds the thinned set when zoomed out below 4.1. The language and vote popups
 * clear the map and redraw only matching entries, then focus the top-voted one. Each pin's snippet
 * "itemIndex,countryIndex,iconIndex" is how marker clicks and info windows find their data and
 * icons, and voting from a window sets the result returned on back.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.PhoneticBaseActivity;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.GlobalPhoneticCountryItem;
import com.youdao.dict.model.GlobalPhoneticInfo;
import com.youdao.dict.model.GlobalPhoneticItem;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as its own listener for view clicks, marker clicks, map clicks, map load, camera changes
 * and the custom info window, so all map callbacks share the fields below.
 */
public class GlobalMapModeActivity extends PhoneticBaseActivity implements OnClickListener,
        AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMapLoadedListener,AMap.OnCameraChangeListener {

    /**
     * Key of the fifth language-popup row; filterMarkersByLanguage treats it as matching every
     * item from its start index onward.
     */
    private static final String OTHER_KEY = "other";
    /**
     * Prefix to which a voice id is appended; the result is played by the pronouncer and passed to
     * the share listener.
     */
    private static final String PHONETIC_INFO_URL = DictSetting.INDEX_MAIN_URL + "mvoice?method=getVoice&id=";

    /**
     * Type tags that tell createPopupWindow whether to build language rows or vote-range rows.
     */
    private static final int LANGUAGE_FILTER_TYPE = 0;
    private static final int VOTE_FILTER_TYPE = 1;
    private LinearLayout allLanguageLayout = null;
    private LinearLayout allVoteLayout = null;

    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;

    /**
     * Both popups are built once in initValues and toggled by onClick.
     */
    private PopupWindow languageFilterWindow = null;
    private PopupWindow voteFilterWindow = null;

    private GlobalPhoneticInfo globalPhoneticInfo = null;

    /**
     * Country names from resources; an entry's position i in this list selects icons
     * GLOBAL_PHONETIC_COUNTRY_ICONS[2*i] (normal) and [2*i+1] (pressed).
     */
    private List<String> countryList = null;

    /**
     * The currently highlighted pin; onMarkerClick resets its icon, and executeZoom and onMapClick
     * show or hide its info window.
     */
    private Marker marker;

    /**
     * Position of the top-voted entry found by addPartMarkers; onMapLoaded frames the camera on
     * it. Both start at 0, so the first entry is the initial candidate.
     */
    private int maxVoteItemIndex = 0;
    private int maxVoteCountryIndex = 0;

    /**
     * Set once a vote is cast from an info window; onBackPressed then returns RESULT_OK.
     */
    private boolean isNeedRefresh = false;

    /**
     * Vote extremes collected by addPartMarkers and split into ranges by getVoteSection. Both
     * start at 0, so minVoteNum stays 0 unless some entry has negative votes.
     */
    private int maxVoteNum = 0;
    private int minVoteNum = 0;

    /**
     * True once showLeftMarkers has added the remaining pins; restoreMap clears it so zooming in
     * again adds them anew.
     */
    private boolean isLeftAdded = false;

    /**
     * Reset on every onResume, so the time reported on back counts from the latest resume.
     */
    private long startTime = 0l;

    /**
     * When true, restoreMap does nothing. Filters and restoreMap set it; showLeftMarkers clears
     * it, so a zoom-out rebuilds the default set only after the remaining pins were added.
     */
    private boolean isRestoreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DictActivityManager.getInstance().onCreate(this);
        InjectBottomAd.setContentView(R.layout.dict_global_map_activity, this);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setCustomView(R.layout.dict_global_phonetic_bar);
            ImageView modelView = (ImageView) actionBar.getCustomView().findViewById(R.id.im_swich_mode);
            modelView.setImageResource(R.drawable.icon_list_mode_selector);
            modelView.setOnClickListener(this);
            actionBar.getCustomView().findViewById(R.id.lv_back).setOnClickListener(this);
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom bar view is shown.
            getSupportActionBar().setDisplayOptions(16);

            View customView = actionBar.getCustomView();
            Toolbar parent = (Toolbar) customView.getParent();
            // Removes the toolbar's default insets so the custom bar spans the full width.
            parent.setContentInsetsAbsolute(0,0);
            parent.setBackgroundColor(getResources().getColor(R.color.title_black));
        }

        // Order matters: findViews creates the map view, readIntent supplies globalPhoneticInfo,
        // and initValues needs both to add pins and build the popups.
        findViews(savedInstanceState);
        setListeners();
        readIntent();
        initValues();
    }

    private void findViews(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        allLanguageLayout = (LinearLayout) findViewById(R.id.lv_all_language);
        allVoteLayout = (LinearLayout) findViewById(R.id.lv_all_vote);

        // The map view must receive onCreate with the saved state before getMap is called in
        // initValues.
        mapView.onCreate(savedInstanceState);
    }

    private void readIntent() {
        // Serializable extra "phonetic_info"; addPartMarkers and showLeftMarkers skip their work
        // when it is null.
        globalPhoneticInfo = (GlobalPhoneticInfo) getIntent().getSerializableExtra("phonetic_info");
    }

    private void initValues() {
        // The order of this array decides the icon index used by addMarkerToMap.
        countryList = Arrays.asList(getResources().getStringArray(R.array.global_phonetic_countries));

        // The refreshing view stays up until onMapLoaded hides it.
        showRefreshingView();
        if (aMap == null) {
            aMap = mapView.getMap();

            mUiSettings = aMap.getUiSettings();
            // Starts at zoom 4, below the 4.5 level at which onCameraChange adds the remaining
            // pins.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(4));
            mUiSettings.setScaleControlsEnabled(false);
            mUiSettings.setZoomControlsEnabled(false);//隐藏放大缩小，这里默认显示
            mUiSettings.setScrollGesturesEnabled(true);
            mUiSettings.setZoomGesturesEnabled(true);
            mUiSettings.setTiltGesturesEnabled(false);
            mUiSettings.setRotateGesturesEnabled(false);
            mUiSettings.setLogoPosition(0);
        }

        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);

        // Must run before the popups are built, because getVoteSection reads minVoteNum and
        // maxVoteNum collected here.
        addPartMarkers();

        initLanguagePopupWindow();
        initVotePopupWindow();
    }

    private void setListeners() {
        allLanguageLayout.setOnClickListener(this);
        allVoteLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InjectBottomAd.refreshBottomAD(this);
        // The map view needs every lifecycle call forwarded to it; the same holds in onPause,
        // onSaveInstanceState and onDestroy.
        mapView.onResume();

        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        InjectBottomAd.cacheAD(this);
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        DictActivityManager.getInstance().onDestroy(this);
        InjectBottomAd.destroy(this);
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_all_language:
                // Each filter header toggles its popup: a second tap dismisses it instead of
                // showing it again.
                if (languageFilterWindow.isShowing()) {
                    languageFilterWindow.dismiss();
                } else {
                    showPopupWindow(view, languageFilterWindow, 0 | Gravity.LEFT);
                }
                break;
            case R.id.lv_all_vote:
                if (voteFilterWindow.isShowing()) {
                    voteFilterWindow.dismiss();
                } else {
                    showPopupWindow(view, voteFilterWindow, 0 | Gravity.RIGHT);
                }
                break;
            case R.id.lv_back:
                // This result is already RESULT_OK, so the refresh flag is cleared to keep
                // onBackPressed from replacing it with a result without back_query.
                isNeedRefresh = false;
                Intent intent = new Intent();
                intent.putExtra("back_query", true);
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            // The mode button leaves through onBackPressed, so the result depends only on whether
            // a vote was cast.
            case R.id.im_swich_mode:
                Stats.doEventStatistics("phonetic", "phonetic_map_switch_click", null);
                onBackPressed();
                break;
        }
    }

    /**
     * The popup is anchored at the bottom with a y offset of screen height minus the header's top
     * on screen, so its bottom edge sits on the header's top. Example: screen height 1920 and
     * header top 1700 give an offset of 220. The x offset is 10dp from the left or right edge, set
     * by gravity.
     */
    private void showPopupWindow(View view, PopupWindow popupWindow, int gravity) {
        int[] location = {-1, -1};
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | gravity, Util.dip2px(this, 10), Env.agent().screenHeight() - location[1]);
    }

    //地图加载完成
    @Override
    public void onMapLoaded() {
        // Builds bounds from the top-voted pin and a point 15 degrees further east, then fits both
        // with 600 px of padding. Example: (39.9, 116.4) pairs with (39.9, 131.4), which puts the
        // top pin toward the west side of the view.
        hideRefreshingView();
        LatLng latLng = getFocusLocation(maxVoteItemIndex, maxVoteCountryIndex);
        if (latLng != null) {
            LatLng tempLatLng = new LatLng(latLng.latitude, latLng.longitude + 15);
            LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).include(tempLatLng).build();
            aMap.moveCamera(CameraUpdateFactory
                    .newLatLngBounds(bounds, 600));
        }
    }

    /**
     * Returns null when either index is out of range, as with an empty item list, or when the
     * location is not two comma-separated parts.
     */
    private LatLng getFocusLocation(int maxVoteItemIndex, int maxVoteCountryIndex) {
        String[] location = null;
        ArrayList<GlobalPhoneticItem> phoneticItems = globalPhoneticInfo.getPhoneticItems();
        if (phoneticItems.size() > maxVoteItemIndex && phoneticItems.get(maxVoteItemIndex).getCountryPhonetics().size() > maxVoteCountryIndex) {
            GlobalPhoneticCountryItem globalPhoneticCountryItem = phoneticItems.get(maxVoteItemIndex).getCountryPhonetics().get(maxVoteCountryIndex);
            location = globalPhoneticCountryItem.getLocation().split(",");
        }
        // Location strings hold latitude first, then longitude.
        return (location == null || location.length != 2) ? null : new LatLng(Float.parseFloat(location[0]), Float.parseFloat(location[1]));
    }

    //marker点击事件
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The snippet's first two parts locate the entry; the third is its icon index, or -1 for
        // the default drawables.
        marker.hideInfoWindow();
        String[] itemPosition = marker.getSnippet().split(",");
        GlobalPhoneticCountryItem countryItem = globalPhoneticInfo.getPhoneticItems()
                .get(Integer.parseInt(itemPosition[0])).getCountryPhonetics()
                .get(Integer.parseInt(itemPosition[1]));

        int oldIndex = Integer.parseInt(this.marker.getSnippet().split(",")[2]);
        int newIndex = Integer.parseInt(marker.getSnippet().split(",")[2]);
        // The previous pin returns to its normal icon (even array slot) and the clicked one takes
        // its pressed icon (odd slot). Example: icon index 3 uses slot 6 for normal and slot 7 for
        // pressed.
        if (oldIndex > -1)
            this.marker.setIcon(BitmapDescriptorFactory.fromResource(Configs.GLOBAL_PHONETIC_COUNTRY_ICONS[oldIndex * 2]));
        else
            this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_normal));

        if (newIndex > -1)
            marker.setIcon(BitmapDescriptorFactory.fromResource(Configs.GLOBAL_PHONETIC_COUNTRY_ICONS[newIndex * 2 + 1]));
        else
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pressed));
        // Recorded before executeZoom so the delayed info window opens on the clicked pin.
        this.marker = marker;
        // Zooms only for entries flagged by isNeedShowByDistance as having a nearby pin that was
        // not added.
        executeZoom(countryItem.isNeedZoom());
        // Returns false, so the click is not reported as consumed.
        return false;
    }


    private void showLeftMarkers() {
        // Runs once per zoom-in cycle; isLeftAdded blocks repeats until restoreMap clears it.
        if (globalPhoneticInfo == null || isLeftAdded)
            return;
        isLeftAdded = true;
        // Clearing this lets a later zoom-out below 4.1 rebuild the thinned set.
        isRestoreed = false;
        for (int i = 0; i < globalPhoneticInfo.getPhoneticItems().size(); i++) {
            ArrayList<GlobalPhoneticCountryItem> countryItems = globalPhoneticInfo.getPhoneticItems().get(i).getCountryPhonetics();
            for (int j = 0; j < countryItems.size(); j++) {
                // Only entries the thinning skipped are added, so no entry gets two pins.
                if (!countryItems.get(j).isAdded()) {
                    addMarkerToMap(i, j, false);
                }
            }
        }
    }

    /**
     * One pass keeps a running top-voted entry. When a larger vote count appears, the old top
     * entry gets a normal pin if it is far enough from the new one. Any other entry gets a pin
     * only if it is far enough from the current top entry and from all pins already added. Example
     * with votes 5, 9, 3 at distant places: 5 becomes top, 9 replaces it and 5 is pinned, then 3
     * is pinned. The final top entry (9) is added last, pressed.
     */
    private void addPartMarkers() {
        if (globalPhoneticInfo != null) {
            for (int i = 0; i < globalPhoneticInfo.getPhoneticItems().size(); i++) {
                ArrayList<GlobalPhoneticCountryItem> countryItems = globalPhoneticInfo.getPhoneticItems().get(i).getCountryPhonetics();
                for (int j = 0; j < countryItems.size(); j++) {

                    if (countryItems.get(j).getVotes() < minVoteNum) {
                        minVoteNum = countryItems.get(j).getVotes();
                    }

                    if (countryItems.get(j).getVotes() > maxVoteNum) {

                        // Arguments are (new candidate, old top); a near miss flags the new
                        // candidate for zoom, and the old top's position is the one checked
                        // against added pins.
                        if (isNeedShowByDistance(countryItems.get(j),
                                globalPhoneticInfo.getPhoneticItems().get(maxVoteItemIndex).getCountryPhonetics().get(maxVoteCountryIndex))) {
                            addMarkerToMap(maxVoteItemIndex, maxVoteCountryIndex, false);
                        }

                        maxVoteNum = countryItems.get(j).getVotes();
                        maxVoteItemIndex = i;
                        maxVoteCountryIndex = j;
                    } else {
                        // Ties and lower counts land here, so among equal counts the earliest
                        // entry stays on top.
                        GlobalPhoneticCountryItem maxVoteItem = globalPhoneticInfo.getPhoneticItems().get(maxVoteItemIndex).getCountryPhonetics().get(maxVoteCountryIndex);
                        GlobalPhoneticCountryItem curentVoteItem = countryItems.get(j);

                        if (isNeedShowByDistance(maxVoteItem, curentVoteItem)) {
                            addMarkerToMap(i, j, false);
                        }
                    }
                }
            }
            // The top entry is added pressed after the loop, so the distance checks above never
            // compare against its pin.
            marker = addMarkerToMap(maxVoteItemIndex,maxVoteCountryIndex,true);
            marker.showInfoWindow();
        }
    }

    /**
     * 两个点的经度和纬度都相差不小于2度才会有个点在地图显示
     * @param maxVoteItem
     * @param curentVoteItem
     * @return
     */
    private boolean isNeedShowByDistance(GlobalPhoneticCountryItem maxVoteItem,GlobalPhoneticCountryItem curentVoteItem){

        // Both locations are "lat,lng" strings compared in degrees. A pin is refused if it is
        // within 2 degrees of the first argument on either axis, or within 3 degrees on either
        // axis of any added entry.
        String[] currentLocation = curentVoteItem.getLocation().split(",");
        String[] maxLocation = maxVoteItem.getLocation().split(",");

        if (Math.abs(Double.parseDouble(maxLocation[0]) - Double.parseDouble(currentLocation[0])) < 2
                || Math.abs(Double.parseDouble(maxLocation[1]) - Double.parseDouble(currentLocation[1])) < 2) {
            // Flagging the first argument means clicking its pin later zooms the map in, where the
            // hidden neighbour appears among the remaining pins.
            maxVoteItem.setNeedZoom(true);
            return false;
        }

        for (int i = 0; i < globalPhoneticInfo.getPhoneticItems().size(); i++) {
            ArrayList<GlobalPhoneticCountryItem> countryItems = globalPhoneticInfo.getPhoneticItems().get(i).getCountryPhonetics();
            for (int j = 0; j < countryItems.size(); j++) {
                String[] itemLocation = countryItems.get(j).getLocation().split(",");
                if (countryItems.get(j).isAdded()) {
                    // if两个条件之一的点的经度或者纬度只要有一个点相差小于3度就不显示
                    if (Math.abs(Double.parseDouble(itemLocation[0]) - Double.parseDouble(currentLocation[0])) < 3
                            || Math.abs(Double.parseDouble(itemLocation[1]) - Double.parseDouble(currentLocation[1])) < 3) {
                        // The added neighbour that blocked this entry is flagged so a click on it
                        // zooms in.
                        countryItems.get(j).setNeedZoom(true);
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Pins every entry from index start whose language matches, or every entry when the filter is
     * "other". No distance thinning happens, and the top-voted match is added last, pressed, and
     * focused. Example with votes 2, 7, 7: 2 is pinned when the first 7 arrives, the second 7 is
     * pinned at once, and the first 7 becomes the focused pin.
     */
    private void filterMarkersByLanguage(int start, String languagefilter) {
        int maxVoteNum = -1;
        int maxVoteItemIndex = -1;
        int maxVoteCountryIndex = -1;
        // Set so a zoom-out below 4.1 does not redraw the default set over this filtered view.
        isRestoreed = true;
        for (int i = start; i < globalPhoneticInfo.getPhoneticItems().size(); i++) {
            GlobalPhoneticItem item = globalPhoneticInfo.getPhoneticItems().get(i);
            if (languagefilter.equals(OTHER_KEY) || item.getLang().equals(languagefilter)) {

                ArrayList<GlobalPhoneticCountryItem> countryItems = item.getCountryPhonetics();
                for (int j = 0; j < countryItems.size(); j++) {
                    if (countryItems.get(j).getVotes() > maxVoteNum) {
                        if (maxVoteItemIndex > -1) {
                            addMarkerToMap(maxVoteItemIndex, maxVoteCountryIndex, false);
                        }

                        maxVoteNum = countryItems.get(j).getVotes();
                        maxVoteItemIndex = i;
                        maxVoteCountryIndex = j;
                    } else {
                        addMarkerToMap(i, j, false);
                    }
                }
            }
        }
        if (maxVoteItemIndex >= 0) {
            addLastMarkerToMap(maxVoteItemIndex, maxVoteCountryIndex);
        }
    }

    /**
     * Same running-maximum scheme as the language filter, keeping entries whose votes lie in the
     * inclusive range [startVoteLimit, endVoteLimit].
     */
    private void filterMarkersByVote(int startVoteLimit, int endVoteLimit) {
        int maxVoteNum = -1;
        int maxVoteItemIndex = -1;
        int maxVoteCountryIndex = -1;
        isRestoreed = true;
        for (int i = 0; i < globalPhoneticInfo.getPhoneticItems().size(); i++) {
            GlobalPhoneticItem item = globalPhoneticInfo.getPhoneticItems().get(i);
            ArrayList<GlobalPhoneticCountryItem> countryItems = item.getCountryPhonetics();
            for (int j = 0; j < countryItems.size(); j++) {
                int votes = countryItems.get(j).getVotes();
                if (votes >= startVoteLimit && votes <= endVoteLimit) {
                    if (votes > maxVoteNum) {
                        if (maxVoteItemIndex > -1) {
                            addMarkerToMap(maxVoteItemIndex, maxVoteCountryIndex, false);
                        }

                        maxVoteNum = votes;
                        maxVoteItemIndex = i;
                        maxVoteCountryIndex = j;
                    } else {
                        addMarkerToMap(i, j, false);
                    }
                }
            }
        }
        if (maxVoteItemIndex >= 0) {
            addLastMarkerToMap(maxVoteItemIndex, maxVoteCountryIndex);
        }
    }

    /**
     * 把这个得票最高的点加载好后就地图加载在可视范围内然后聚焦得票最高的点，使用较平缓的addCallBack
     * @param maxVoteItemIndex
     * @param maxVoteCountryIndex
     */
    private void addLastMarkerToMap(int maxVoteItemIndex, int maxVoteCountryIndex) {
        // The pressed pin becomes the highlighted marker. The camera first pans to it, and only
        // when that animation finishes does executeZoom zoom in and open its info window.
        marker = addMarkerToMap(maxVoteItemIndex, maxVoteCountryIndex, true);
        LatLng latLng = getFocusLocation(maxVoteItemIndex, maxVoteCountryIndex);
        if (latLng != null)
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    executeZoom(true);
                }

                @Override
                public void onCancel() {
                }
            });
    }

    /**
     * 延迟后按需放大地图，并显示当前点的信息窗口
     * @param isNeedZoom 是否需要放大地图
     */
    private void executeZoom(final boolean isNeedZoom) {
        // Waits 300 ms on a background thread, then runs onPostExecute on the UI thread. The
        // marker field is read at that point, so the window opens on whichever pin is highlighted
        // then.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (isNeedZoom)
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(5), new MapCancelableCallback());
                marker.showInfoWindow();
            }
        }.execute();
    }

    /**
     * 往地图上加点
     * @param itemPosition
     * @param countryPosition
     * @param isPressed
     */
    private Marker addMarkerToMap(int itemPosition, int countryPosition, boolean isPressed) {

        // Returns null without marking the entry added when its location is not two parts.
        GlobalPhoneticCountryItem item = globalPhoneticInfo.getPhoneticItems().get(itemPosition).getCountryPhonetics().get(countryPosition);
        String[] location = item.getLocation().split(",");
        if (location.length != 2) {
            return null;
        }

        int resourceId;
        int index = -1;
        // index stays -1 for countries missing from countryList, which selects the default pin
        // drawables.
        if (countryList.contains(item.getCountry())) {
            index = countryList.indexOf(item.getCountry());
        }

        if (index > -1) {
            resourceId = isPressed ? Configs.GLOBAL_PHONETIC_COUNTRY_ICONS[index * 2 + 1] : Configs.GLOBAL_PHONETIC_COUNTRY_ICONS[index * 2];
        } else {
            resourceId = isPressed ? R.drawable.map_pressed : R.drawable.map_normal;
        }

        // Marked before the marker exists, because isNeedShowByDistance and showLeftMarkers read
        // this flag to decide what is already on the map.
        item.setAdded(true);

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(Float.parseFloat(location[0]), Float.parseFloat(location[1])));
        markerOption.title(item.getCountryZH());
        // This snippet format is what onMarkerClick and render split to find the entry and its
        // icons.
        markerOption.snippet(itemPosition + "," + countryPosition + "," + index);
        markerOption.perspective(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(resourceId));

        return aMap.addMarker(markerOption);
    }


    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the window to getInfoWindow, which supplies the whole view.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on every call and filled from the marker's snippet.
        View infoWindow = getLayoutInflater().inflate(R.layout.dict_custom_info_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    public void render(Marker marker, View view) {
        String[] itemPosition = marker.getSnippet().split(",");
        GlobalPhoneticItem item = globalPhoneticInfo.getPhoneticItems().get(Integer.parseInt(itemPosition[0]));
        GlobalPhoneticCountryItem countryItem = item.getCountryPhonetics().get(Integer.parseInt(itemPosition[1]));

        final TextView titleTextView = (TextView) view.findViewById(R.id.tv_vote_title);
        final TextView titleBelowTextView = (TextView) view.findViewById(R.id.tv_vote_title_below);
        TextView languageTextView = (TextView) view.findViewById(R.id.tv_language);
        TextView voteNumTextView = (TextView) view.findViewById(R.id.tv_vote_num);
        final TextView voteView = (TextView) view.findViewById(R.id.tv_vote);
        final TextView opposeView = (TextView) view.findViewById(R.id.tv_oppose);
        TextView shareView = (TextView) view.findViewById(R.id.tv_share);

        voteNumTextView.setText(String.valueOf(countryItem.getVotes()));
        languageTextView.setText(item.getLangZH());

        String title = String.format(getResources().getString(R.string.phonetic_vote_tip),
                countryItem.getSex().equals("f") ? getResources().getString(R.string.female) : getResources().getString(R.string.male),
                countryItem.getCountryZH());
        // Language names wider than 60dp push the title onto the line below so the two do not
        // crowd one row.
        float width = languageTextView.getPaint().measureText(item.getLangZH());
        if (width > Util.dip2px(this, 60)) {
            titleTextView.setVisibility(View.GONE);
            titleBelowTextView.setVisibility(View.VISIBLE);
            titleBelowTextView.setText(title);
        } else {
            titleTextView.setText(title);
        }

        // Entries already voted for or opposed show the matching button greyed out and disabled.
        if (countryItem.isEndorse()) {
            voteView.setEnabled(false);
            voteViewDisenable(voteView);
        }
        if (countryItem.isOppose()) {
            opposeViewDisenable(opposeView);
        }

        // With isEnable false this only writes the count; isNeedRefresh stays unchanged.
        showVoteView(voteView,voteNumTextView,countryItem.getVotes(),false);

        final String voiceUrl = PHONETIC_INFO_URL + countryItem.getVoiceId();
        view.findViewById(R.id.lv_phonetic_title).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            	Stats.doEventStatistics("phonetic", "phonetic_icon_click", "map");
                Pronouncer.getInstance().asyncPronounceSentence(voiceUrl);
            }
        });

        // Vote and oppose share one listener type, told apart by type 1 and -1.
        voteView.setOnClickListener(new VoteClickListener(this, titleTextView, voteView, opposeView,
                voteNumTextView, item.getLang(), countryItem, 1, globalPhoneticInfo.getHeadword()));
        opposeView.setOnClickListener(new VoteClickListener(this, titleTextView, voteView, opposeView,
                voteNumTextView, item.getLang(), countryItem, -1, globalPhoneticInfo.getHeadword()));
        shareView.setOnClickListener(new ShareClickListener(this, countryItem.getCountryZH(), voiceUrl, globalPhoneticInfo.getHeadword()));
    }


    private void initLanguagePopupWindow() {
        // At most five rows. With five, createPopupWindow turns the last row into "other".
        int size = globalPhoneticInfo.getPhoneticItems().size();
        if (size >= 5)
            size = 5;
        languageFilterWindow = createPopupWindow(size, LANGUAGE_FILTER_TYPE, null);
    }


    private void initVotePopupWindow() {
        TreeMap<Integer, Integer> voteMap = getVoteSection();
        voteFilterWindow = createPopupWindow(voteMap.size(), VOTE_FILTER_TYPE, voteMap);
    }


    private PopupWindow createPopupWindow(int length, int type, TreeMap<Integer, Integer> voteMap) {
        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dict_global_popup_layout, null);

        if (type == LANGUAGE_FILTER_TYPE) {
            for (int i = 0; i < length; i++) {
                // With five rows, rows 0 to 3 name the first four languages and row 4 filters from
                // item index 4 onward.
                if (length == 5 && i == length - 1) {
                    View view = addView(contentView, getResources().getString(R.string.other_option));
                    view.setOnClickListener(new LanguageFilterClickListener(OTHER_KEY));
                } else {
                    View view = addView(contentView, globalPhoneticInfo.getPhoneticItems().get(i).getLangZH());
                    view.setOnClickListener(new LanguageFilterClickListener(globalPhoneticInfo.getPhoneticItems().get(i).getLang()));
                }
            }
        } else {
            if (voteMap != null) {
                Iterator<Integer> iterator = voteMap.keySet().iterator();
                while (iterator.hasNext()) {
                    int key = iterator.next();
                    int value = voteMap.get(key);
                    String content;
                    // A range whose bounds are equal is shown as a single number.
                    if (key == value) {
                        content = value + getResources().getString(R.string.vote_tip);
                    } else {
                        content = key + " ~ " + value + getResources().getString(R.string.vote_tip);
                    }
                    View view = addView(contentView, content);
                    view.setOnClickListener(new VoteFilterClickListener(key, value));
                }
            }
        }
        // Each popup is half the screen width minus 20dp.
        PopupWindow popupWindow = new PopupWindow(contentView, (Env.agent().screenWidth() - Util.dip2px(this, 40)) / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);

        // The background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    private View addView(LinearLayout contentView, String content) {
        View itemView = getLayoutInflater().inflate(R.layout.dict_global_popup_item, null);
        TextView filterNameView = (TextView) itemView.findViewById(R.id.tv_filter_name);
        filterNameView.setText(content);
        contentView.addView(itemView);
        return itemView;
    }

    /**
     * Splits [minVoteNum, maxVoteNum] into ranges of width consult+1, and the last range ends at
     * maxVoteNum. Example: 0 to 23 gives consult 4 and ranges 0-4, 5-9, 10-14, 15-19, 20-23. A
     * spread under 5 gives consult 0 and one range holding everything.
     */
    private TreeMap<Integer, Integer> getVoteSection() {
        TreeMap<Integer, Integer> voteMap = new TreeMap<Integer, Integer>();
        int consult = (maxVoteNum - minVoteNum) / 5;
        if (consult == 0) {
            voteMap.put(minVoteNum, maxVoteNum);
        } else {
            for (int i = minVoteNum; i <= maxVoteNum; i += consult + 1) {
                if (i + consult < maxVoteNum) {
                    voteMap.put(i, i + consult);
                } else {
                    voteMap.put(i, maxVoteNum);
                }
            }
        }
        return voteMap;
    }


    @Override
    public void onBackPressed() {
        // The result is set only after a vote, so a visit without voting leaves it untouched.
        if (isNeedRefresh) {
            setResult(RESULT_OK);
        }

        Stats.doPageViewStatistics("phonetic_function_time", "map", null, null,
                System.currentTimeMillis() - startTime);
        super.onBackPressed();
    }

    @Override
    public void showVoteView(TextView voteView, TextView voteNumView, int voteNum, boolean isEnable) {
        // Only a real vote (isEnable true) sets the refresh flag and greys out the button.
        if (voteView != null && isEnable) {
            isNeedRefresh = true;
            voteViewDisenable(voteView);
        }
        voteNumView.setText(String.valueOf(voteNum));
    }

    private void voteViewDisenable(TextView voteView) {
        voteView.setEnabled(false);
        voteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_endorse_disable, 0, 0, 0);
        voteView.setTextColor(getResources().getColor(R.color.lightgray));
    }

    private void opposeViewDisenable(TextView opposeView) {
        opposeView.setEnabled(false);
        opposeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_oppose_disable, 0, 0, 0);
        opposeView.setTextColor(getResources().getColor(R.color.lightgray));
    }

    @Override
    public void showOpposeView(TextView opposeView, boolean isEnable) {
        if (opposeView != null && isEnable) {
            opposeViewDisenable(opposeView);
        }
    }

    @Override
    public void excuteVoteTask(String word, String lang, GlobalPhoneticCountryItem globalPhoneticCountryItem, int type) {
        // Runs a VoteTask with the headword, language, entry and type (1 or -1).
        new VoteTask(word, lang, globalPhoneticCountryItem, type).execute();
    }

    //点击地图空白处，隐藏infoWindow
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map closes the highlighted pin's info window.
        marker.hideInfoWindow();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The gap between 4.1 and 4.5 means small zoom changes around one level do not keep adding
        // and clearing pins.
        if (cameraPosition.zoom > 4.5)
            showLeftMarkers();
        if (cameraPosition.zoom < 4.1)
            restoreMap();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    /**
     * 恢复过滤前的地图
     */
    private void restoreMap() {
        // isRestoreed blocks repeated rebuilds while the camera stays zoomed out.
        if (isRestoreed)
            return;
        isRestoreed = true;
        isLeftAdded = false;
        for (int i = 0; i < globalPhoneticInfo.getPhoneticItems().size(); i++) {
            ArrayList<GlobalPhoneticCountryItem> countryItems = globalPhoneticInfo.getPhoneticItems().get(i).getCountryPhonetics();
            for (int j = 0; j < countryItems.size(); j++) {
                // Added flags must be reset before addPartMarkers, otherwise its distance checks
                // would compare against pins that clear() just removed.
                countryItems.get(j).setAdded(false);
            }
        }
        aMap.clear();
        addPartMarkers();
    }

    private void clearMap() {
        // Used by both filters before they redraw.
        if (aMap != null)
            aMap.clear();
    }

    @Override
    public String getControllerId() {
        return "GlobalMapModeActivity";
    }

    private class LanguageFilterClickListener implements OnClickListener {

        private String language = null;

        public LanguageFilterClickListener(String language) {
            this.language = language;
        }

        @Override
        public void onClick(View v) {
            clearMap();
            languageFilterWindow.dismiss();

            if (language.equals(OTHER_KEY)) {
                // Starting at index 4 skips the four languages the popup lists by name.
                filterMarkersByLanguage(4, language);
            } else {
                filterMarkersByLanguage(0, language);
            }

            Stats.doEventStatistics("phonetic", "phonetic_map_language_filter", language);
        }
    }

    private class VoteFilterClickListener implements OnClickListener {

        private int startVoteLimit;
        private int endVoteLimit;

        public VoteFilterClickListener(int startVoteLimit, int endVoteLimit) {
            super();
            this.startVoteLimit = startVoteLimit;
            this.endVoteLimit = endVoteLimit;
        }

        @Override
        public void onClick(View arg0) {
            clearMap();
            voteFilterWindow.dismiss();
            // The range bounds come from getVoteSection through the popup row that was tapped.
            filterMarkersByVote(startVoteLimit, endVoteLimit);
            Stats.doEventStatistics("phonetic", "phonetic_map_vote_filter", startVoteLimit + "-" + endVoteLimit);
        }
    }

    /**
     * Runs after the zoom-to-5 animation in executeZoom and adds the remaining pins after a 300 ms
     * pause.
     */
    private class MapCancelableCallback implements AMap.CancelableCallback {
        @Override
        public void onFinish() {
            try {
                Thread.sleep(300);
                showLeftMarkers();
            } catch (InterruptedException e) {
                YLog.d(this,"MapCancelableCallback error with message : "+e.getMessage());
            }
        }

        @Override
        public void onCancel() {
        }
    }

}
