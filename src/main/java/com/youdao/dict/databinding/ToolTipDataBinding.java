/*
 * Binds a tooltip layout (a LinearLayout root holding a title TextView and a message TextView) to
 * a TipMessage value. Setting the tip message marks bit 0x1 dirty and requests a rebind, and
 * invalidateAll marks bit 0x10. executeBindings later takes and clears those flags under the
 * object lock, then writes the title text and the HTML-parsed message into the two views, hiding
 * each one when the tip is null or its text is empty. The position and arrow values are only
 * stored and returned by getters; executeBindings never reads them. The static inflate and bind
 * methods create instances from the view_tooltip layout.
 */
package com.youdao.dict.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.LongmanUtils;

public class ToolTipDataBinding extends ViewDataBinding {
	
	/**
	 * There are no included layouts and no id-to-slot map, so mapBindings finds all three views by
	 * their binding tags alone.
	 */
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds = null;
	
	/**
	 * Every bit starts set, so a binding counts as pending from construction until the first
	 * executeBindings.
	 */
	private long mDirtyFlags = -1L;
	/**
	 * Slot 1 is the title view, and only this class can reach it.
	 */
	private final TextView mboundView1;
	public final TextView tipMessage;
	public final LinearLayout tipWindow;
	
	public ToolTipDataBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Slot 0 is the root, slot 1 the title and slot 2 the message; each tag is cleared after
		// mapping to remove the binding marker.
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		mboundView1 = (TextView) bindings[1];
		mboundView1.setTag(null);
		tipMessage = (TextView) bindings[2];
		tipMessage.setTag(null);
		tipWindow = (LinearLayout) bindings[0];
		tipWindow.setTag(null);
		setRootTag(root);
		// Schedules the first full bind, so the views reflect the initial null tip message.
		invalidateAll();
	}
	
	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 0x10 marks everything stale and falls inside the 0x11 mask in executeBindings,
			// so both views are rewritten even if no variable was ever set.
			mDirtyFlags = 0x10L;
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
		switch (variableId) {
			case 18:
				setTipMessage((com.youdao.dict.common.utils.LongmanUtils.TipMessage) variable);
				break;
			case 24:
				setYPos((Float) variable);
				break;
			case 23:
				setXPos((Float) variable);
				break;
			case 2:
				setArrowUp((Boolean) variable);
				break;
			default:
				return false;
		}
		return true;
	}
	
	private LongmanUtils.TipMessage mTipMessage;
	private float mYPos;
	private float mXPos;
	private boolean mArrowUp;
	
	public void setTipMessage(LongmanUtils.TipMessage TipMessage) {
		this.mTipMessage = TipMessage;
		// The flag update is locked because executeBindings reads and clears the same field under
		// this lock, possibly on another thread.
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(18);
		super.requestRebind();
	}
	
	public LongmanUtils.TipMessage getTipMessage() {
		return mTipMessage;
	}
	
	/**
	 * Stores the value without marking anything dirty; executeBindings never reads it.
	 */
	public void setYPos(float yPos) {
		this.mYPos = yPos;
	}
	
	public float getYPos() {
		return mYPos;
	}
	
	public void setXPos(float xPos) {
		this.mXPos = xPos;
	}
	
	public float getXPos() {
		return mXPos;
	}
	
	public void setArrowUp(boolean arrowUp) {
		this.mArrowUp = arrowUp;
	}
	
	public boolean getArrowUp() {
		return mArrowUp;
	}
	
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields are tracked, so a field change notification never triggers a
		// rebind.
		return false;
	}
	
	@Override
	protected void executeBindings() {
		// Copying and clearing under the lock means flags set while the rest of this method runs
		// count toward the next pass instead of being lost.
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		java.lang.String tipMessageTitle = null;
		int tipMessageTitleIsEmptyVisibility = 0;
		boolean tipMessageEqualNull = false;
		LongmanUtils.TipMessage tipMessage = mTipMessage;
		int titleVisibility = 0;
		android.text.Spanned tipMessageFromHtml = null;
		int tipMessageMessageIsEmptyVisibility = 0;
		java.lang.String tipMessageMessage = null;
		int messageVisibility = 0;
		
		// The 0x11 mask matches when the tip message changed (0x1) or everything was invalidated
		// (0x10).
		if ((dirtyFlags & 0x11L) != 0) {
			
			if (tipMessage != null) {
				// read tipMessage.title
				tipMessageTitle = tipMessage.title;
				// read tipMessage.message
				tipMessageMessage = tipMessage.message;
			}
			// read tipMessage == null
			tipMessageEqualNull = tipMessage == null;
			// Records which way the null test went: 0x100 and 0x1000 for a null tip, 0x80 and
			// 0x800 otherwise. The emptiness checks below therefore run only for a non-null tip.
			if ((dirtyFlags & 0x11L) != 0) {
				if (tipMessageEqualNull) {
					dirtyFlags |= 0x100L;
					dirtyFlags |= 0x1000L;
				} else {
					dirtyFlags |= 0x80L;
					dirtyFlags |= 0x800L;
				}
			}
			// read Html.fromHtml(tipMessageMessage)
			tipMessageFromHtml = android.text.Html.fromHtml(tipMessageMessage);
		}
		// Example: a message of "Hi" is not empty and yields VISIBLE, while an empty or null
		// message yields GONE.
		if ((dirtyFlags & 0x800L) != 0) {
			
			// read android.text.TextUtils.isEmpty(tipMessageMessage)
			boolean tipMessageMessageIsEmpty = android.text.TextUtils.isEmpty(tipMessageMessage);
			if ((dirtyFlags & 0x800L) != 0) {
				if (tipMessageMessageIsEmpty) {
					dirtyFlags |= 0x400L;
				} else {
					dirtyFlags |= 0x200L;
				}
			}
			// read tipMessageMessageIsEmpty ? View.GONE : View.VISIBLE
			tipMessageMessageIsEmptyVisibility = ((tipMessageMessageIsEmpty) ? android.view.View.GONE : android.view.View.VISIBLE);
		}
		// The title follows the same pattern: a title of "" gives GONE, and "Word" gives VISIBLE.
		if ((dirtyFlags & 0x80L) != 0) {
			// read android.text.TextUtils.isEmpty(tipMessageTitle)
			boolean tipMessageTitleIsEmpty = android.text.TextUtils.isEmpty(tipMessageTitle);
			if ((dirtyFlags & 0x80L) != 0) {
				if (tipMessageTitleIsEmpty) {
					dirtyFlags |= 0x40L;
				} else {
					dirtyFlags |= 0x20L;
				}
			}
			// read tipMessageTitleIsEmpty ? View.GONE : View.VISIBLE
			tipMessageTitleIsEmptyVisibility = ((tipMessageTitleIsEmpty) ? android.view.View.GONE : android.view.View.VISIBLE);
		}
		// A null tip hides both views whatever their text. Otherwise each view takes the
		// visibility computed from its own text, so a title of "" with a message of "Hi" gives a
		// hidden title and a visible message.
		if ((dirtyFlags & 0x11L) != 0) {
			// read tipMessage == null ? View.GONE : tipMessageTitleIsEmptyVisibility
			titleVisibility = ((tipMessageEqualNull) ? android.view.View.GONE : tipMessageTitleIsEmptyVisibility);
			// read tipMessage == null ? View.GONE : tipMessageMessageIsEmptyVisibility
			messageVisibility = ((tipMessageEqualNull) ? android.view.View.GONE : tipMessageMessageIsEmptyVisibility);
		}
		if ((dirtyFlags & 0x11L) != 0) {
			// The title is set as plain text, while the message view gets the Spanned parsed from
			// HTML.
			android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, tipMessageTitle);
			this.mboundView1.setVisibility(titleVisibility);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.tipMessage, tipMessageFromHtml);
			this.tipMessage.setVisibility(messageVisibility);
		}
	}
	
	public static ToolTipDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// Uses the process-wide default DataBindingComponent.
		return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
	}
	public static ToolTipDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
		return android.databinding.DataBindingUtil.<ToolTipDataBinding>inflate(inflater, R.layout.view_tooltip, root, attachToRoot, bindingComponent);
	}
	public static ToolTipDataBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
	}
	public static ToolTipDataBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
		// Inflates without a parent, then checks and wraps the view through bind.
		return bind(inflater.inflate(R.layout.view_tooltip, null, false), bindingComponent);
	}
	public static ToolTipDataBinding bind(View view) {
		return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
	}
	public static ToolTipDataBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
		// The root must carry this layout's tag string. Any other view, including a root from a
		// different layout, is rejected with a RuntimeException before construction.
		if (!"layout/view_tooltip_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ToolTipDataBinding(bindingComponent, view);
	}
}
