/*
 * Class with one View field and a constructor that takes an activity, a layout id and a view.
 */
package com.netease.pdf;

import android.app.Activity;
import android.view.View;

public class SafeAnimatorInflater {
	private View mView;

	public SafeAnimatorInflater (Activity activity, int layout, View view) {
	}
}
