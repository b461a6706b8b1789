/*
 * Binds a CKEntity to the process_ck layout and shows at most two entries: those from the tr list
 * of the first trs item of the first word. The constructor maps the inflated view tree into
 * fields, and its call to invalidateAll schedules a first pass. setCkEntity stores the entity and
 * marks it dirty; executeBindings later walks the entity chain, stopping at any null link, and
 * feeds lists to DictLiResultView rows, strings to TextViews and GONE or VISIBLE to containers.
 * mDirtyFlags is the state that setters and the binding pass share, guarded by synchronizing on
 * this. The bind and inflate factories are the entry points, and bind refuses any root whose tag
 * does not match this layout.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.dictresult.model.CKEntity;
import com.youdao.dict.dictresult.view.DictLiResultView;

import java.util.List;

public class ProcessCkBinding extends ViewDataBinding {

	/**
	 * Null because the layout pulls in no included layouts, so mapBindings has nothing to resolve
	 * beyond the views themselves.
	 */
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Views that carry no binding expressions are found by resource id instead of tag; this table
	 * places the two title TextViews at slots 12 and 13 of the bindings array.
	 */
	private static final SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new SparseIntArray();
		// The slot numbers must match the casts in the constructor, which reads bindings[12] and
		// bindings[13] as TextViews.
		sViewsWithIds.put(R.id.exam_title, 12);
		sViewsWithIds.put(R.id.exam_title1, 13);
	}

	// views
	public final DictLiResultView examOrigin;
	/**
	 * Second exam origin row, fed from the tr entry at index 1; the unsuffixed fields serve index
	 * 0.
	 */
	public final DictLiResultView examOrigin1;
	public final TextView examTitle;
	public final TextView examTitle1;
	public final TextView examTran;
	public final TextView examTran1;
	/**
	 * Root of the layout, hidden whenever no entity is set.
	 */
	private final LinearLayout mboundView0;
	private final LinearLayout mboundView1;
	private final TextView mboundView2;
	private final DictLiResultView mboundView3;
	private final RelativeLayout mboundView4;
	private final LinearLayout mboundView7;
	private final DictLiResultView mboundView8;
	private final RelativeLayout mboundView9;
	// variables
	private CKEntity mCkEntity;

	/**
	 * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x2 so the
	 * first pass runs every binding, including the text colors.
	 */
	private long mDirtyFlags = -1L;

	/**
	 * The 0 passed to super means no observable fields are watched, which is why onFieldChange has
	 * nothing to handle.
	 */
	public ProcessCkBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);

		// Fills a 14-slot array from view tags and from sViewsWithIds; the indexes used below must
		// stay in step with that mapping.
		Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes,
				sViewsWithIds);
		this.examOrigin = ((DictLiResultView) bindings[5]);
		// Clearing the tag after lookup leaves the view's tag free for other uses; the title views
		// found by id are never tagged, so they skip this step.
		this.examOrigin.setTag(null);
		this.examOrigin1 = ((DictLiResultView) bindings[10]);
		this.examOrigin1.setTag(null);
		this.examTitle = ((TextView) bindings[12]);
		this.examTitle1 = ((TextView) bindings[13]);
		this.examTran = ((TextView) bindings[6]);
		this.examTran.setTag(null);
		this.examTran1 = ((TextView) bindings[11]);
		this.examTran1.setTag(null);
		this.mboundView0 = ((LinearLayout) bindings[0]);
		this.mboundView0.setTag(null);
		this.mboundView1 = ((LinearLayout) bindings[1]);
		this.mboundView1.setTag(null);
		this.mboundView2 = ((TextView) bindings[2]);
		this.mboundView2.setTag(null);
		this.mboundView3 = ((DictLiResultView) bindings[3]);
		this.mboundView3.setTag(null);
		this.mboundView4 = ((RelativeLayout) bindings[4]);
		this.mboundView4.setTag(null);
		this.mboundView7 = ((LinearLayout) bindings[7]);
		this.mboundView7.setTag(null);
		this.mboundView8 = ((DictLiResultView) bindings[8]);
		this.mboundView8.setTag(null);
		this.mboundView9 = ((RelativeLayout) bindings[9]);
		this.mboundView9.setTag(null);
		// Stores this binding on the root so DataBindingUtil can find it again from the view.
		setRootTag(root);
		invalidateAll();
	}

	public static ProcessCkBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static ProcessCkBinding bind(View view,
			DataBindingComponent bindingComponent) {
		// The root tag names the layout and its variant; a view inflated from another layout fails
		// here instead of throwing a ClassCastException later on a mismatched slot.
		if (!"layout/process_ck_0".equals(view.getTag())) {
			throw new RuntimeException(
					"view tag isn't correct on view:" + view.getTag());
		}
		return new ProcessCkBinding(bindingComponent, view);
	}

	public static ProcessCkBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	public static ProcessCkBinding inflate(LayoutInflater inflater,
			DataBindingComponent bindingComponent) {
		// Inflates with no parent, so the root gets no layout params from a container; callers
		// that need them should use the overload that takes a ViewGroup.
		return bind(inflater.inflate(R.layout.process_ck, null, false),
				bindingComponent);
	}

	public static ProcessCkBinding inflate(LayoutInflater inflater,
			ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot,
				DataBindingUtil.getDefaultComponent());
	}

	public static ProcessCkBinding inflate(LayoutInflater inflater,
			ViewGroup root, boolean attachToRoot,
			DataBindingComponent bindingComponent) {
		// Goes through DataBindingUtil, which checks the tag and builds the binding itself, so
		// this path skips the explicit tag check in bind.
		return (ProcessCkBinding) DataBindingUtil.inflate(inflater,
				R.layout.process_ck, root, attachToRoot, bindingComponent);
	}

	public CKEntity getCkEntity() {
		return mCkEntity;
	}

	@Override
	protected void executeBindings() {
		// The flags are copied and cleared under the lock, so a setCkEntity call made while this
		// pass runs sets a fresh bit and schedules another pass instead of being lost.
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// Every value defaults to null or 0 so that a break anywhere in the chain leaves all later
		// values empty, and the views are cleared or hidden rather than keeping old data.
		List<CKEntity.WordEntity.TrsEntity> myiCkEntityWord0Trs = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity myiCkEntityWord0Trs0Tr0ExamI0 = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity myiCkEntityWord0Trs0Tr0ExamI0N = null;
		int myiCkEntityWord0Trs0Tr1JavaLangObjectNullViewGONEViewVISIBLE = 0;
		int myiCkEntityWord0Trs0Tr1ExamI0JavaLangObjectNullViewGONEViewVISIBLE = 0;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity.LEntity myiCkEntityWord0Trs0Tr0ExamI0NL = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity myiCkEntityWord0Trs0Tr0ExamI0F = null;
		CKEntity.WordEntity.TrsEntity.TrEntity myiCkEntityWord0Trs0Tr0 = null;
		List<Object> myiCkEntityWord0Trs0Tr0LI = null;
		List<Object> myiCkEntityWord0Trs0Tr1ExamI0FLI = null;
		List<CKEntity.WordEntity.TrsEntity.TrEntity> myiCkEntityWord0Trs0Tr = null;
		List<Object> myiCkEntityWord0Trs0Tr0ExamI0FLI = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity.LEntity myiCkEntityWord0Trs0Tr0ExamI0FL = null;
		CKEntity.WordEntity.TrsEntity.TrEntity myiCkEntityWord0Trs0Tr1 = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity myiCkEntityWord0Trs0Tr1ExamI0N = null;
		List<CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity> myiCkEntityWord0Trs0Tr0ExamI = null;
		String myiCkEntityWord0Trs0Tr1ExamI0NLI = null;
		CKEntity.WordEntity.TrsEntity myiCkEntityWord0Trs0 = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.LEntity myiCkEntityWord0Trs0Tr0L = null;
		List<Object> myiCkEntityWord0Trs0Tr1LI = null;
		String myiCkEntityWord0Trs0Tr0ExamI0NLI = null;
		// The entity is read once into a local so the whole pass works from one object even if the
		// field is replaced midway.
		CKEntity myiCkEntity = mCkEntity;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity.LEntity myiCkEntityWord0Trs0Tr1ExamI0FL = null;
		int myiCkEntityWord0Trs0Tr0ExamI0JavaLangObjectNullViewGONEViewVISIBLE = 0;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity.LEntity myiCkEntityWord0Trs0Tr1ExamI0NL = null;
		List<CKEntity.WordEntity> myiCkEntityWord = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity myiCkEntityWord0Trs0Tr1ExamI0F = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.LEntity myiCkEntityWord0Trs0Tr1L = null;
		int myiCkEntityWord0Trs0Tr0JavaLangObjectNullViewGONEViewVISIBLE = 0;
		int myiCkEntityWord0Trs0TrSize = 0;
		boolean myiCkEntityWord0Trs0TrSizeInt1 = false;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity myiCkEntityWord0Trs0Tr1ExamI0 = null;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity myiCkEntityWord0Trs0Tr0Exam = null;
		int myiCkEntityWord0Trs0TrSizeInt1ViewGONEViewVISIBLE = 0;
		CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity myiCkEntityWord0Trs0Tr1Exam = null;
		int myiCkEntityJavaLangObjectNullViewGONEViewVISIBLE = 0;
		CKEntity.WordEntity myiCkEntityWord0 = null;
		List<CKEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity> myiCkEntityWord0Trs0Tr1ExamI = null;

		// Bit 0x1 means a new entity was set and 0x2 means full invalidation; either one requires
		// recomputing every value that depends on the entity.
		if ((dirtyFlags & 0x3L) != 0) {
			if (myiCkEntity != null) {
				// read iCkEntity.word
				myiCkEntityWord = myiCkEntity.getWord();
			}

			boolean myiCkEntityJavaLangObjectNull = (myiCkEntity) == (null);
			if ((dirtyFlags & 0x3L) != 0) {
				if (myiCkEntityJavaLangObjectNull) {
					dirtyFlags |= 0x2000L;
				} else {
					dirtyFlags |= 0x1000L;
				}
			}

			if ((myiCkEntityWord) != (null)) {
				// read iCkEntityWord.get(0)
				myiCkEntityWord0 = getFromList(myiCkEntityWord, 0);
			}

			// A null entity hides the whole root; every later lookup stays null, so the views
			// below are also cleared.
			myiCkEntityJavaLangObjectNullViewGONEViewVISIBLE = ((myiCkEntityJavaLangObjectNull) ? (android.view.View.GONE)
					: (android.view.View.VISIBLE));
			if ((myiCkEntityWord0) != (null)) {
				// read iCkEntityWord0.trs
				myiCkEntityWord0Trs = myiCkEntityWord0.getTrs();
			}

			if ((myiCkEntityWord0Trs) != (null)) {
				// read iCkEntityWord0Trs.get(0)
				myiCkEntityWord0Trs0 = getFromList(myiCkEntityWord0Trs, 0);
			}

			if ((myiCkEntityWord0Trs0) != (null)) {
				// read iCkEntityWord0Trs0.tr
				myiCkEntityWord0Trs0Tr = myiCkEntityWord0Trs0.getTr();
			}

			// Both index 0 and index 1 are read from one list, so the second entry is only shown
			// when the list holds at least two items.
			if ((myiCkEntityWord0Trs0Tr) != (null)) {
				// read iCkEntityWord0Trs0Tr.get(0)
				myiCkEntityWord0Trs0Tr0 = getFromList(myiCkEntityWord0Trs0Tr,
						0);
				// read iCkEntityWord0Trs0Tr.get(1)
				myiCkEntityWord0Trs0Tr1 = getFromList(myiCkEntityWord0Trs0Tr,
						1);
				// read iCkEntityWord0Trs0Tr.size()
				myiCkEntityWord0Trs0TrSize = myiCkEntityWord0Trs0Tr.size();
			}

			if ((myiCkEntityWord0Trs0Tr0) != (null)) {
				// read iCkEntityWord0Trs0Tr0.l
				myiCkEntityWord0Trs0Tr0L = myiCkEntityWord0Trs0Tr0.getL();
				// read iCkEntityWord0Trs0Tr0.exam
				myiCkEntityWord0Trs0Tr0Exam = myiCkEntityWord0Trs0Tr0
						.getExam();
			}

			boolean myiCkEntityWord0Trs0Tr0JavaLangObjectNull = (myiCkEntityWord0Trs0Tr0) == (null);
			boolean myiCkEntityWord0Trs0Tr1JavaLangObjectNull = (myiCkEntityWord0Trs0Tr1) == (null);
			// Example: a tr list of one item gives size 1, so the test is true and mboundView2
			// becomes GONE; two items give VISIBLE. A null list keeps size 0 and also hides it.
			myiCkEntityWord0Trs0TrSizeInt1 = (myiCkEntityWord0Trs0TrSize) <= (1);
			// These bits are set only in the local copy of the flags, and each records which side
			// of a null or size test was taken.
			if ((dirtyFlags & 0x3L) != 0) {
				if (myiCkEntityWord0Trs0Tr0JavaLangObjectNull) {
					dirtyFlags |= 0x200L;
				} else {
					dirtyFlags |= 0x100L;
				}
			}

			if ((dirtyFlags & 0x3L) != 0) {
				if (myiCkEntityWord0Trs0Tr1JavaLangObjectNull) {
					dirtyFlags |= 0x8L;
				} else {
					dirtyFlags |= 0x4L;
				}
			}

			if ((dirtyFlags & 0x3L) != 0) {
				if (myiCkEntityWord0Trs0TrSizeInt1) {
					dirtyFlags |= 0x800L;
				} else {
					dirtyFlags |= 0x400L;
				}
			}

			if ((myiCkEntityWord0Trs0Tr1) != (null)) {
				// read iCkEntityWord0Trs0Tr1.l
				myiCkEntityWord0Trs0Tr1L = myiCkEntityWord0Trs0Tr1.getL();
				// read iCkEntityWord0Trs0Tr1.exam
				myiCkEntityWord0Trs0Tr1Exam = myiCkEntityWord0Trs0Tr1
						.getExam();
			}

			if ((myiCkEntityWord0Trs0Tr0L) != (null)) {
				// read iCkEntityWord0Trs0Tr0L.i
				myiCkEntityWord0Trs0Tr0LI = myiCkEntityWord0Trs0Tr0L.getI();
			}

			if ((myiCkEntityWord0Trs0Tr0Exam) != (null)) {
				// read iCkEntityWord0Trs0Tr0Exam.i
				myiCkEntityWord0Trs0Tr0ExamI = myiCkEntityWord0Trs0Tr0Exam
						.getI();
			}

			// Each container is hidden when its own tr entry is missing. For example, with one tr
			// entry mboundView1 is visible while mboundView7 is GONE.
			myiCkEntityWord0Trs0Tr0JavaLangObjectNullViewGONEViewVISIBLE = ((myiCkEntityWord0Trs0Tr0JavaLangObjectNull) ? (android.view.View.GONE)
					: (android.view.View.VISIBLE));
			myiCkEntityWord0Trs0Tr1JavaLangObjectNullViewGONEViewVISIBLE = ((myiCkEntityWord0Trs0Tr1JavaLangObjectNull) ? (android.view.View.GONE)
					: (android.view.View.VISIBLE));
			myiCkEntityWord0Trs0TrSizeInt1ViewGONEViewVISIBLE = ((myiCkEntityWord0Trs0TrSizeInt1) ? (android.view.View.GONE)
					: (android.view.View.VISIBLE));
			if ((myiCkEntityWord0Trs0Tr1L) != (null)) {
				// read iCkEntityWord0Trs0Tr1L.i
				myiCkEntityWord0Trs0Tr1LI = myiCkEntityWord0Trs0Tr1L
						.getI();
			}

			if ((myiCkEntityWord0Trs0Tr1Exam) != (null)) {
				// read iCkEntityWord0Trs0Tr1Exam.i
				myiCkEntityWord0Trs0Tr1ExamI = myiCkEntityWord0Trs0Tr1Exam
						.getI();
			}

			// Only the first item of each exam list is used; any later exam items are ignored by
			// this layout.
			if ((myiCkEntityWord0Trs0Tr0ExamI) != (null)) {
				// read iCkEntityWord0Trs0Tr0ExamI.get(0)
				myiCkEntityWord0Trs0Tr0ExamI0 = getFromList(
						myiCkEntityWord0Trs0Tr0ExamI, 0);
			}

			if ((myiCkEntityWord0Trs0Tr1ExamI) != (null)) {
				// read iCkEntityWord0Trs0Tr1ExamI.get(0)
				myiCkEntityWord0Trs0Tr1ExamI0 = getFromList(
						myiCkEntityWord0Trs0Tr1ExamI, 0);
			}

			if ((myiCkEntityWord0Trs0Tr0ExamI0) != (null)) {
				// read iCkEntityWord0Trs0Tr0ExamI0.n
				myiCkEntityWord0Trs0Tr0ExamI0N = myiCkEntityWord0Trs0Tr0ExamI0
						.getN();
				// read iCkEntityWord0Trs0Tr0ExamI0.f
				myiCkEntityWord0Trs0Tr0ExamI0F = myiCkEntityWord0Trs0Tr0ExamI0
						.getF();
			}

			boolean myiCkEntityWord0Trs0Tr0ExamI0JavaLangObjectNull = (myiCkEntityWord0Trs0Tr0ExamI0) == (null);
			boolean myiCkEntityWord0Trs0Tr1ExamI0JavaLangObjectNull = (myiCkEntityWord0Trs0Tr1ExamI0) == (null);
			if ((dirtyFlags & 0x3L) != 0) {
				if (myiCkEntityWord0Trs0Tr0ExamI0JavaLangObjectNull) {
					dirtyFlags |= 0x80L;
				} else {
					dirtyFlags |= 0x40L;
				}
			}

			if ((dirtyFlags & 0x3L) != 0) {
				if (myiCkEntityWord0Trs0Tr1ExamI0JavaLangObjectNull) {
					dirtyFlags |= 0x20L;
				} else {
					dirtyFlags |= 0x10L;
				}
			}

			if ((myiCkEntityWord0Trs0Tr1ExamI0) != (null)) {
				// read iCkEntityWord0Trs0Tr1ExamI0.n
				myiCkEntityWord0Trs0Tr1ExamI0N = myiCkEntityWord0Trs0Tr1ExamI0
						.getN();
				// read iCkEntityWord0Trs0Tr1ExamI0.f
				myiCkEntityWord0Trs0Tr1ExamI0F = myiCkEntityWord0Trs0Tr1ExamI0
						.getF();
			}

			if ((myiCkEntityWord0Trs0Tr0ExamI0N) != (null)) {
				// read iCkEntityWord0Trs0Tr0ExamI0N.l
				myiCkEntityWord0Trs0Tr0ExamI0NL = myiCkEntityWord0Trs0Tr0ExamI0N
						.getL();
			}

			if ((myiCkEntityWord0Trs0Tr0ExamI0F) != (null)) {
				// read iCkEntityWord0Trs0Tr0ExamI0F.l
				myiCkEntityWord0Trs0Tr0ExamI0FL = myiCkEntityWord0Trs0Tr0ExamI0F
						.getL();
			}

			// The exam blocks mboundView4 and mboundView9 are hidden when the first exam item of
			// their tr entry is null, even if that tr entry itself is shown.
			myiCkEntityWord0Trs0Tr0ExamI0JavaLangObjectNullViewGONEViewVISIBLE = ((myiCkEntityWord0Trs0Tr0ExamI0JavaLangObjectNull) ? (android.view.View.GONE)
					: (android.view.View.VISIBLE));
			myiCkEntityWord0Trs0Tr1ExamI0JavaLangObjectNullViewGONEViewVISIBLE = ((myiCkEntityWord0Trs0Tr1ExamI0JavaLangObjectNull) ? (android.view.View.GONE)
					: (android.view.View.VISIBLE));
			if ((myiCkEntityWord0Trs0Tr1ExamI0N) != (null)) {
				// read iCkEntityWord0Trs0Tr1ExamI0N.l
				myiCkEntityWord0Trs0Tr1ExamI0NL = myiCkEntityWord0Trs0Tr1ExamI0N
						.getL();
			}

			if ((myiCkEntityWord0Trs0Tr1ExamI0F) != (null)) {
				// read iCkEntityWord0Trs0Tr1ExamI0F.l
				myiCkEntityWord0Trs0Tr1ExamI0FL = myiCkEntityWord0Trs0Tr1ExamI0F
						.getL();
			}

			// Strings from the n branch become the translation text, and lists from the f branch
			// become the exam origin rows.
			if ((myiCkEntityWord0Trs0Tr0ExamI0NL) != (null)) {
				// read iCkEntityWord0Trs0Tr0ExamI0NL.i
				myiCkEntityWord0Trs0Tr0ExamI0NLI = myiCkEntityWord0Trs0Tr0ExamI0NL
						.getI();
			}

			if ((myiCkEntityWord0Trs0Tr0ExamI0FL) != (null)) {
				// read iCkEntityWord0Trs0Tr0ExamI0FL.i
				myiCkEntityWord0Trs0Tr0ExamI0FLI = myiCkEntityWord0Trs0Tr0ExamI0FL
						.getI();
			}

			if ((myiCkEntityWord0Trs0Tr1ExamI0NL) != (null)) {
				// read iCkEntityWord0Trs0Tr1ExamI0NL.i
				myiCkEntityWord0Trs0Tr1ExamI0NLI = myiCkEntityWord0Trs0Tr1ExamI0NL
						.getI();
			}

			if ((myiCkEntityWord0Trs0Tr1ExamI0FL) != (null)) {
				// read iCkEntityWord0Trs0Tr1ExamI0FL.i
				myiCkEntityWord0Trs0Tr1ExamI0FLI = myiCkEntityWord0Trs0Tr1ExamI0FL
						.getI();
			}
		}
		// Every view is written on each pass, including with null values, so switching to a
		// sparser entity clears what the previous entity filled in.
		if ((dirtyFlags & 0x3L) != 0) {
			this.examOrigin
					.setResultList(myiCkEntityWord0Trs0Tr0ExamI0FLI);
			this.examOrigin1
					.setResultList(myiCkEntityWord0Trs0Tr1ExamI0FLI);
			TextViewBindingAdapter.setText(this.examTran,
					myiCkEntityWord0Trs0Tr0ExamI0NLI);
			TextViewBindingAdapter.setText(this.examTran1,
					myiCkEntityWord0Trs0Tr1ExamI0NLI);
			this.mboundView0
					.setVisibility(myiCkEntityJavaLangObjectNullViewGONEViewVISIBLE);
			this.mboundView1
					.setVisibility(myiCkEntityWord0Trs0Tr0JavaLangObjectNullViewGONEViewVISIBLE);
			this.mboundView2
					.setVisibility(myiCkEntityWord0Trs0TrSizeInt1ViewGONEViewVISIBLE);
			// These two rows take the list from getL().getI() of tr entries 0 and 1 directly, not
			// from their exam items.
			mboundView3.setResultList(myiCkEntityWord0Trs0Tr0LI);
			this.mboundView4
					.setVisibility(myiCkEntityWord0Trs0Tr0ExamI0JavaLangObjectNullViewGONEViewVISIBLE);
			this.mboundView7
					.setVisibility(myiCkEntityWord0Trs0Tr1JavaLangObjectNullViewGONEViewVISIBLE);
			mboundView8.setResultList(myiCkEntityWord0Trs0Tr1LI);
			this.mboundView9
					.setVisibility(myiCkEntityWord0Trs0Tr1ExamI0JavaLangObjectNullViewGONEViewVISIBLE);

		}
		// text colors are only applied on a full invalidation
		if ((dirtyFlags & 0x2L) != 0) {
			// Both rows are set to black from resources; a change of entity alone does not reapply
			// the colors.
			this.mboundView3.setTextColor(getColorFromResource(mboundView3,
					R.color.black));
			this.mboundView8.setTextColor(getColorFromResource(mboundView8,
					R.color.black));
		}
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assigns rather than ORs because 0x2 already triggers every binding, including the
			// 0x3 group, so no other pending bit adds anything.
			mDirtyFlags = 0x2L;
		}
		// Schedules executeBindings instead of running it, so several invalidations before the
		// next frame cost a single pass.
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any bit still set means executeBindings has not yet consumed a change.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean result = false;

		// 5 is the binding id of the ckEntity variable
		switch (variableId) {
		// Any other variable id falls through and returns false, which tells the caller that this
		// layout has no such variable.
		case 5: {
			setCkEntity((com.youdao.dict.dictresult.model.CKEntity) variable);
			result = true;
			break;
		}
		}
		return result;
	}

	/**
	 * Null is accepted and leads the next pass to hide the root layout. Changes made inside the
	 * same entity object are not observed, so the entity must be set again for them to show.
	 */
	public void setCkEntity(com.youdao.dict.dictresult.model.CKEntity ckEntity) {
		this.mCkEntity = ckEntity;
		synchronized (this) {
			// Only bit 0x1 is raised, so the next pass rebinds the 0x3 group but leaves the text
			// colors as they are.
			mDirtyFlags |= 0x1L;
		}
		// Notifies observers of this binding that property 5 changed before the rebind is
		// scheduled.
		notifyPropertyChanged(5);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object,
			int fieldId) {
		// No observable fields are registered, so there is no change to react to and a rebind is
		// never requested from here.
		return false;
	}

}
