/*
 * Opens a screen that hosts one FlowSubDailyFragment. Each public goToFlowSubInfoActivity overload
 * packs its own arguments into a Bundle through FlowSubDailyFragment.getBundleFromArgs, and the
 * private overload starts the activity with that Bundle as extras. onCreate builds the fragment
 * from the same extras and lets it set the activity title.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.fragment.FlowSubDailyFragment;
import com.youdao.dict.model.EntranceCatalog;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.mdict.models.InfolineElement;

public class FlowDailySubInfoLineActivity extends DictToolBarActivity {
	
	public static final String SIMPLE_CLASS_NAME = "FlowDailySubInfoLineActivity";
	
	public static void goToFlowSubInfoActivity(Context context, InfolineElement infoline, boolean isMusicCtrl) {
        Bundle bundle = FlowSubDailyFragment.getBundleFromArgs(infoline, isMusicCtrl);
        goToFlowSubInfoActivity(context, bundle);
    }
	
	public static void goToFlowSubInfoActivity(Context context, String style, String type) {
		Bundle bundle = FlowSubDailyFragment.getBundleFromArgs(style, type);
		goToFlowSubInfoActivity(context, bundle);
	}

	public static void goToFlowSubInfoActivity(Context context, String style, String title, boolean isFromPush) {
		Bundle bundle = FlowSubDailyFragment.getBundleFromArgs(style, title, isFromPush);
		goToFlowSubInfoActivity(context, bundle);
	}

	public static void goToFlowSubInfoActivity(Context context, EntranceEntity entity) {
		// Same as the next overload with no catalog, so the Bundle is built with a null catalog.
		goToFlowSubInfoActivity(context, entity, null);
	}

	public static void goToFlowSubInfoActivity(Context context, EntranceEntity entity, EntranceCatalog catalog) {
		Bundle bundle = FlowSubDailyFragment.getBundleFromArgs(entity, catalog, true, true);
		goToFlowSubInfoActivity(context, bundle);
	}
	
	private static void goToFlowSubInfoActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FlowDailySubInfoLineActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_flow_daily_subinfo;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// When the activity is recreated, the fragment manager has already restored the fragment
		// in R.id.layout, so a second copy is not added.
		FlowSubDailyFragment subinfoFragment = (FlowSubDailyFragment) getSupportFragmentManager().findFragmentById(R.id.layout);
		boolean restored = subinfoFragment != null;
		if (!restored) {
			subinfoFragment = FlowSubDailyFragment.newInstance(this.getIntent().getExtras());
		}
		// Set on both paths, because a restored fragment still needs a title callback that reaches
		// this new activity instance.
		subinfoFragment.setTitleAction(new FlowSubDailyFragment.TitleAction() {
			
			@Override
			public void refreshTitle(String title) {
				FlowDailySubInfoLineActivity.this.setTitle(title);
			}
		});
		if (!restored) {
			ft.add(R.id.layout, subinfoFragment);
			ft.commit();
		}
	}
}
