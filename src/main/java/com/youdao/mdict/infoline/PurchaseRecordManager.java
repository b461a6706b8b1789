/*
 * Keeps the set of purchased styles in memory, backed by a purchase record database, behind a
 * lazily created singleton. Every public method first calls checkInit, which loads the stored
 * style ids on first use. Each change is then written to both the set and the database.
 */
package com.youdao.mdict.infoline;

import com.youdao.mdict.infoline.db.PurchaseRecordDatabaseHelper;
import com.youdao.mdict.infoline.model.SimplePurchaseItem;

import java.util.HashSet;
import java.util.List;

/**
 * 购买记录的管理类
 */
public class PurchaseRecordManager {

    public static final String ITEM_TYPE_STYLE = "style";

    private HashSet<String> mStylePurchase;

    private PurchaseRecordDatabaseHelper mDBHelper;
    private static PurchaseRecordManager sInstance;

    public static PurchaseRecordManager getInstance(){
        if (sInstance == null){
            synchronized (PurchaseRecordManager.class) {
                if (sInstance == null){
                    sInstance = new PurchaseRecordManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * mDBHelper is assigned only after the set has been filled, so it serves as the initialised
     * flag; the set and helper are created together inside the lock.
     */
    public void checkInit(){
        if (mDBHelper == null) {
            synchronized (PurchaseRecordManager.class) {
                if (mDBHelper == null) {
                    PurchaseRecordDatabaseHelper dbHelper = new PurchaseRecordDatabaseHelper();
                    mStylePurchase = new HashSet<>();
                    mStylePurchase.addAll(dbHelper.queryItemId(ITEM_TYPE_STYLE));
                    mDBHelper = dbHelper;
                }
            }
        }
    }

    public boolean isStylePurchased(String style){
        checkInit();
        // A null style is reported as not purchased rather than looked up.
        return style == null ? false : mStylePurchase.contains(style);
    }

    public void addStylePurchase(String style){
        checkInit();
        if (style != null){
            mStylePurchase.add(style);
            mDBHelper.insert(new SimplePurchaseItem(style,ITEM_TYPE_STYLE));
        }
    }

    /**
     * Replaces the in-memory set with the style entries in data, and ignores other item types
     * there. All items are passed to the database insert. A null list changes nothing.
     */
    public void setPurchaseItem(List<SimplePurchaseItem> data){
        checkInit();
        if (data != null){
            mStylePurchase.clear();
            for (SimplePurchaseItem item : data){
                if (ITEM_TYPE_STYLE.equals(item.getItemType())){
                    mStylePurchase.add(item.getItemId());
                }
            }

            mDBHelper.insert(data);
        }
    }

    public void deleteAll(){
        checkInit();
        mStylePurchase.clear();
        mDBHelper.deleteAll();
    }
}
