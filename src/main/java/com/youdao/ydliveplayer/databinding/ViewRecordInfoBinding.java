/*
 * Binds a LessonInfo to the course-info layout: its title, subtitle and time string go into three
 * TextViews, and two views are shown or hidden by YDLiveManager.isShowDownloadGourp(). Setters and
 * invalidateAll only set bits in mDirtyFlags under the object lock and request a rebind.
 * executeBindings later takes and clears those bits and applies only the parts they mark. Bit 0x1
 * means the lesson changed, and bit 0x2 means a full refresh, which is the only case that re-reads
 * the download-group setting. Instances come from the static inflate and bind factories, which
 * require the layout's root tag.
 */
package com.youdao.ydliveplayer.databinding;

import android.view.View;

import com.youdao.ydliveplayer.R;

public class ViewRecordInfoBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the one view that is found by id rather than by binding tag to its slot in the bindings
     * array; slot 6 holds the download button.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ib_download, 6);
    }
    // views
    public final android.widget.ImageButton ibDownload;
    public final android.widget.LinearLayout llCourseInfo;
    private final android.view.View mboundView4;
    private final android.widget.LinearLayout mboundView5;
    public final android.widget.TextView tvCourseTitle;
    public final android.widget.TextView tvSubTitle;
    public final android.widget.TextView tvTime;
    // variables
    private com.youdao.ydliveplayer.model.LessonInfo mLesson;

    public ViewRecordInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a 7-slot array: slot 0 is the root LinearLayout, slots 1 to 5 are the views
        // carrying binding tags, and slot 6 is ib_download from sViewsWithIds. Each tagged view
        // has its tag cleared after it is cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.ibDownload = (android.widget.ImageButton) bindings[6];
        this.llCourseInfo = (android.widget.LinearLayout) bindings[0];
        this.llCourseInfo.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.tvCourseTitle = (android.widget.TextView) bindings[1];
        this.tvCourseTitle.setTag(null);
        this.tvSubTitle = (android.widget.TextView) bindings[2];
        this.tvSubTitle.setTag(null);
        this.tvTime = (android.widget.TextView) bindings[3];
        this.tvTime.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings reads both the download setting
        // and the lesson texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x2 already covers everything the 0x3 mask
                // refreshes, so a pending 0x1 bit adds nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        switch(variableId) {
            // Id 13 is the only variable this binding accepts. Any other id returns false, so the
            // caller knows the variable was not set here.
            case 13 :
                setLesson((com.youdao.ydliveplayer.model.LessonInfo) variable);
                return true;
        }
        return false;
    }

    public void setLesson(com.youdao.ydliveplayer.model.LessonInfo Lesson) {
        this.mLesson = Lesson;
        synchronized(this) {
            // Only the lesson bit is set, so the next pass refreshes the three texts but leaves
            // the visibility of mboundView4 and mboundView5 as it was.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    public com.youdao.ydliveplayer.model.LessonInfo getLesson() {
        return mLesson;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags in one locked step. A setter that runs during this pass
            // therefore sets fresh bits and triggers another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String lessonSubTitle = null;
        java.lang.String lessonGetTimeStr = null;
        int viewVisible = 0;
        boolean showDownloadGroup = false;
        com.youdao.ydliveplayer.model.LessonInfo lesson = mLesson;
        java.lang.String lessonTitle = null;

        if ((dirtyFlags & 0x2L) != 0) {
            showDownloadGroup = com.youdao.ydliveplayer.manager.YDLiveManager.isShowDownloadGourp();
            if((dirtyFlags & 0x2L) != 0) {
                if(showDownloadGroup) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if(showDownloadGroup) {
                    viewVisible = android.view.View.VISIBLE;
            }
            else {
                    viewVisible = android.view.View.GONE;
            }
        }
        // Runs on either bit. Example: after only setLesson, dirtyFlags is 0x1, and 0x1 & 0x3 is
        // nonzero, so the texts refresh while the 0x2 visibility block is skipped. A null lesson
        // leaves all three strings null, and those nulls are passed to the text setters.
        if ((dirtyFlags & 0x3L) != 0) {



                if (lesson != null) {
                    // read lesson.subTitle
                    lessonSubTitle = lesson.getSubTitle();
                    // read lesson.getTimeStr()
                    lessonGetTimeStr = lesson.getTimeStr();
                    // read lesson.title
                    lessonTitle = lesson.getTitle();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView4.setVisibility(viewVisible);
            this.mboundView5.setVisibility(viewVisible);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvCourseTitle, lessonTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubTitle, lessonSubTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTime, lessonGetTimeStr);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x2 before any
     * pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    public static ViewRecordInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewRecordInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot,
            android.databinding.DataBindingComponent bindingComponent) {
        return (ViewRecordInfoBinding)android.databinding.DataBindingUtil.<ViewRecordInfoBinding>inflate(inflater, R.layout.view_record_info, root, attachToRoot, bindingComponent);
    }
    public static ViewRecordInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewRecordInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and checks the root tag through bind, unlike the other inflate
        // path, which goes through DataBindingUtil with the given parent.
        return bind(inflater.inflate(R.layout.view_record_info, null, false), bindingComponent);
    }
    public static ViewRecordInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewRecordInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not the root tag of view_record_info, so a binding is only
        // built on that layout.
        if (!"layout/view_record_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewRecordInfoBinding(bindingComponent, view);
    }
}
