/*
 * Hosts either a single column feed or a pager over several columns, chosen from the extras of the
 * launching intent. The static open overloads build that intent: a one-item list is sent down the
 * single-column path with oneColumn set, and longer lists go through the "columns" extra along
 * with the user id. onCreate reads the same keys back, so the extra names written in open and read
 * in onCreate must match. The toolbar is shown only for the pager, and its title depends on
 * whether the user id matches the signed-in user.
 */
package com.youdao.dict.column;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.databinding.ActivityColumnBinding;
import com.youdao.mdict.models.InfolineStyle;

import java.util.ArrayList;
import java.util.List;

public class ColumnActivity extends DictDataBindingActivity<ActivityColumnBinding> {
    public static String SIMPLE_CLASS_NAME = "ColumnActivity";

    /**
     * Set only by the list overload of open, so it is null for single-column launches; showToolbar
     * reads it.
     */
    private String mUserId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_column;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getStringExtra("userId");
        // Fragments are added only on first creation, because after recreation the FragmentManager
        // restores the fragment it already holds.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ArrayList<String> columns = getIntent().getStringArrayListExtra("columns");
            Intent intent = getIntent();
            String from = intent.getStringExtra("from");
            String beginFrom = intent.getStringExtra("beginfrom");
            // A "columns" extra selects the pager; without it, the single "column" extra is used.
            if (columns != null) {
                ft.replace(R.id.column_container, ColumnsListFragment.newInstance(columns, from, beginFrom));
                showToolbar();
            } else {
                String column = intent.getStringExtra("column");
                boolean isFromPush = intent.getBooleanExtra("isFromPush", false);
                boolean oneColumn = intent.getBooleanExtra("oneColumn",false);
                ft.replace(R.id.column_container, ColumnFragment.createInstance(column, isFromPush, oneColumn, from, beginFrom));
                hideToolbar();
            }
            ft.commit();

            mBinding.toolbarNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // static methods

    public static void open(Context context, String column, String from, String beginFrom) {
        open(context, column, false, false, from, beginFrom);
    }


    public static void open(Context context, String column, boolean isFromPush, boolean oneColumn, String from, String beginFrom) {
        Intent intent = new Intent(context, ColumnActivity.class);
        intent.putExtra("column", column);
        intent.putExtra("isFromPush", isFromPush);
        intent.putExtra("oneColumn", oneColumn);
        intent.putExtra("from",from);
        intent.putExtra("beginfrom", beginFrom);
        // A context that is not an Activity, such as an application or service context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void open(Context context, String userId, ArrayList<String> columns, String from, String beginFrom) {
        // columns must not be null. For example, ["a"] opens column "a" with oneColumn true and
        // drops userId, while an empty list takes the else branch and opens an empty pager.
        if (columns.size() == 1) {
            open(context, columns.get(0), false, true, from, beginFrom);
        } else {
            Intent intent = new Intent(context, ColumnActivity.class);
            intent.putExtra("columns", columns);
            intent.putExtra("userId", userId);
            intent.putExtra("from",from);
            intent.putExtra("beginfrom", beginFrom);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }


    public static void open(Context context, String userId, List<InfolineStyle> columns, String from, String beginFrom) {
        // Each InfolineStyle becomes its style string, in the same order, so the ArrayList
        // overload applies its one-item rule.
        ArrayList<String> styles = new ArrayList<>(columns.size());
        for (InfolineStyle item : columns) {
            styles.add(item.getStyle());
        }
        open(context, userId, styles, from, beginFrom);
    }


    public void showToolbar() {
        // A null mUserId or a different user gives the "TA" title.
        if (mUserId != null && mUserId.equals(User.getInstance().getUserid())) {
            mBinding.toolbarTitle.setText("我的专栏");
        } else {
            mBinding.toolbarTitle.setText("TA的专栏");
        }
        mBinding.toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        // INVISIBLE hides the toolbar but keeps its layout space, which GONE would not.
        mBinding.toolbar.setVisibility(View.INVISIBLE);
    }
}
