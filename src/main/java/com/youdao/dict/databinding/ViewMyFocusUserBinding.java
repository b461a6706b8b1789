/*
 * Wraps the view_my_focus_user layout and exposes its card root, avatar, name and intro texts, two
 * buttons and their containers as final fields. The layout declares no variables or expressions,
 * so setVariable rejects every id and executeBindings only clears the dirty flags. Instances come
 * from the static inflate and bind methods, which check the root's layout tag before constructing.
 */
package com.youdao.dict.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.widgets.CircleImageView;

public class ViewMyFocusUserBinding extends ViewDataBinding {
	
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Maps resource ids to binding slots 1 through 7, which lets mapBindings find views that have
	 * an id but no binding tag; slot 0 is the root.
	 */
	private static final android.util.SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new android.util.SparseIntArray();
		sViewsWithIds.put(R.id.question_container, 1);
		sViewsWithIds.put(R.id.avatar, 2);
		sViewsWithIds.put(R.id.nickname, 3);
		sViewsWithIds.put(R.id.intro, 4);
		sViewsWithIds.put(R.id.follow_container, 5);
		sViewsWithIds.put(R.id.unconcerned_issues, 6);
		sViewsWithIds.put(R.id.concerned_issues, 7);
	}
	
	/**
	 * Every bit starts set, so a binding counts as pending until the first executeBindings.
	 */
	private long mDirtyFlags = -1L;
	public final CircleImageView avatar;
	public final FrameLayout cardView;
	public final Button concernedIssues;
	public final FrameLayout followContainer;
	public final TextView intro;
	public final TextView nickname;
	public final RelativeLayout questionContainer;
	public final Button unconcernedIssues;
	
	public ViewMyFocusUserBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Eight slots are needed: the root plus the seven ids registered above.
		final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
		avatar = (CircleImageView) bindings[2];
		cardView = (FrameLayout) bindings[0];
		// Only the root carries a binding tag to clear, because the other views were found by id.
		cardView.setTag(null);
		concernedIssues = (Button) bindings[7];
		followContainer = (FrameLayout) bindings[5];
		intro = (TextView) bindings[4];
		nickname = (TextView) bindings[3];
		questionContainer = (RelativeLayout) bindings[1];
		unconcernedIssues = (Button) bindings[6];
		setRootTag(root);
		invalidateAll();
	}
	
	@Override
	public void invalidateAll() {
		synchronized (this) {
			// A single bit is enough here, since there is nothing finer to track.
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean setVariable(int variableId, Object variable) {
		// There are no bindable variables, so every id is reported as unhandled.
		return false;
	}
	
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
	
	@Override
	protected void executeBindings() {
		// Clearing the flags under the lock is all a pass does, and afterwards hasPendingBindings
		// returns false.
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}
	
	public static ViewMyFocusUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
	}
	public static ViewMyFocusUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
		return android.databinding.DataBindingUtil.<ViewMyFocusUserBinding>inflate(inflater, R.layout.view_my_focus_user, root, attachToRoot, bindingComponent);
	}
	public static ViewMyFocusUserBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
	}
	public static ViewMyFocusUserBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
		// Inflates without a parent and goes through bind for the tag check.
		return bind(inflater.inflate(R.layout.view_my_focus_user, null, false), bindingComponent);
	}
	public static ViewMyFocusUserBinding bind(View view) {
		return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
	}
	public static ViewMyFocusUserBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
		// Rejects any view whose tag is not this layout's tag, so only a root inflated from this
		// layout gets wrapped.
		if (!"layout/view_my_focus_user_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ViewMyFocusUserBinding(bindingComponent, view);
	}
}
