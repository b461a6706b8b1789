/*
 * Binds the live-info layout to two values, a TagInfo teacher and a LessonInfo lesson, showing the
 * lesson's title, subtitle and time and the teacher's name, follow icon and subscription label.
 * Each setter stores its value, sets a dirty bit and schedules a rebind; executeBindings later
 * takes and clears the bits and refreshes only the views tied to what changed. Bit 0x1 is the
 * teacher, 0x2 the lesson and 0x4 a full invalidation, which the masks 0x5 and 0x6 fold into both
 * refresh branches. Values are not observed, so edits inside a held object appear only after its
 * setter or invalidateAll runs again.
 */
package com.youdao.ydliveplayer.databinding;

import android.view.View;

import com.youdao.ydliveplayer.BR;
import com.youdao.ydliveplayer.R;

public class ViewLiveInfoBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No includes; the two views that have only ids take slots 9 and 10, after the nine tagged
        // views in slots 0 to 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.youdao.ydliveplayer.R.id.iv_teacher_avatar, 9);
        sViewsWithIds.put(com.youdao.ydliveplayer.R.id.rl_follow, 10);
    }
    // views
    public final android.widget.ImageView ivFollow;
    public final com.youdao.ydchatroom.view.CircleImageView ivTeacherAvatar;
    public final android.widget.LinearLayout llCourseInfo;
    private final android.view.View mboundView4;
    private final android.widget.TextView mboundView8;
    public final android.widget.RelativeLayout rlFollow;
    public final android.widget.LinearLayout teacherGroup;
    public final android.widget.TextView tvCourseTitle;
    public final android.widget.TextView tvSubTitle;
    public final android.widget.TextView tvTeacherName;
    public final android.widget.TextView tvTime;
    // variables
    private com.youdao.ydliveplayer.model.TagInfo mTeacher;
    private com.youdao.ydliveplayer.model.LessonInfo mLesson;

    public ViewLiveInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // A field count of 0 means nothing is observed, which is why onFieldChange never reports a
        // change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.ivFollow = (android.widget.ImageView) bindings[7];
        // Tagged views carry tags only so mapBindings can find them; each tag is cleared once its
        // view is found.
        this.ivFollow.setTag(null);
        this.ivTeacherAvatar = (com.youdao.ydchatroom.view.CircleImageView) bindings[9];
        this.llCourseInfo = (android.widget.LinearLayout) bindings[0];
        this.llCourseInfo.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.rlFollow = (android.widget.RelativeLayout) bindings[10];
        this.teacherGroup = (android.widget.LinearLayout) bindings[5];
        this.teacherGroup.setTag(null);
        this.tvCourseTitle = (android.widget.TextView) bindings[1];
        this.tvCourseTitle.setTag(null);
        this.tvSubTitle = (android.widget.TextView) bindings[2];
        this.tvSubTitle.setTag(null);
        this.tvTeacherName = (android.widget.TextView) bindings[6];
        this.tvTeacherName.setTag(null);
        this.tvTime = (android.widget.TextView) bindings[3];
        this.tvTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside both masks 0x5 and 0x6, so the next pass refreshes the teacher
                // views and the lesson views alike.
                mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            // A value of the wrong type throws ClassCastException here; an id other than teacher
            // or lesson returns false and changes nothing.
            case BR.teacher :
                setTeacher((com.youdao.ydliveplayer.model.TagInfo) variable);
                return true;
            case BR.lesson :
                setLesson((com.youdao.ydliveplayer.model.LessonInfo) variable);
                return true;
        }
        return false;
    }

    public void setTeacher(com.youdao.ydliveplayer.model.TagInfo Teacher) {
        this.mTeacher = Teacher;
        synchronized(this) {
            // Marks only the teacher bit, so the next pass leaves the lesson texts untouched.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners registered on this binding that the teacher value changed.
        notifyPropertyChanged(BR.teacher);
        // Schedules executeBindings rather than updating any view here.
        super.requestRebind();
    }
    public com.youdao.ydliveplayer.model.TagInfo getTeacher() {
        return mTeacher;
    }
    public void setLesson(com.youdao.ydliveplayer.model.LessonInfo Lesson) {
        this.mLesson = Lesson;
        synchronized(this) {
            // Marks only the lesson bit; the teacher views keep their current state.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.lesson);
        super.requestRebind();
    }
    public com.youdao.ydliveplayer.model.LessonInfo getLesson() {
        return mLesson;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: with no observed fields there is nothing here to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int teacherStatusInt0ViewVISIBLEViewGONE = 0;
        int teacherJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int teacherStatus = 0;
        java.lang.String lessonSubTitle = null;
        int teacherJavaLangObjectNullViewGONEViewVISIBLE00 = 0;
        java.lang.String lessonGetTimeStr = null;
        java.lang.String lessonTitle = null;
        java.lang.String teacherTitle = null;
        com.youdao.ydliveplayer.model.LessonInfo lesson = null;
        com.youdao.ydliveplayer.model.TagInfo teacher = null;
        java.lang.String teacherStatusInt0MboundView8AndroidStringNotSubscribedMboundView8AndroidStringSubscribed = null;
        boolean teacherJavaLangObjectNull = false;
        boolean teacherStatusInt0 = false;
        synchronized(this) {
            // Bits are read and cleared together under the lock, so a setter running during this
            // pass sets a new bit that triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Current values are copied to locals after the snapshot; a null here simply feeds the
        // null branches below.
        teacher = mTeacher;
        lesson = mLesson;

        // Runs on a teacher change or a full invalidation (0x1 or 0x4 within 0x5).
        if ((dirtyFlags & 0x5L) != 0) {
            // read teacher == null
            teacherJavaLangObjectNull = (teacher) == (null);
            if((dirtyFlags & 0x5L) != 0) {
                if(teacherJavaLangObjectNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read teacher == null ? View.GONE : View.VISIBLE
                teacherJavaLangObjectNullViewGONEViewVISIBLE00 = ((teacherJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // With no teacher, status stays 0 and the name stays null, so the status-0 branches
            // below are taken: follow icon visible and the not_subscribed label, while
            // teacherGroup and mboundView4 are set to GONE.
            if (teacher != null) {
                // read teacher.getStatus()
                teacherStatus = teacher.getStatus();
                // read teacher.getTitle()
                teacherTitle = teacher.getTitle();
            }

                // read teacher == null ? View.GONE : View.VISIBLE
                teacherJavaLangObjectNullViewGONEViewVISIBLE = ((teacherJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));

                // read teacher.getStatus() == 0
                teacherStatusInt0 = (teacherStatus) == (0);
            if((dirtyFlags & 0x5L) != 0) {
                // Example: status 0 shows the follow icon and the not_subscribed text; status 1,
                // or any other nonzero value, hides the icon and shows subscribed.
                if(teacherStatusInt0) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
            }


                // read teacher.getStatus() == 0 ? View.VISIBLE : View.GONE
                teacherStatusInt0ViewVISIBLEViewGONE = ((teacherStatusInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read teacher.getStatus() == 0 ? @string/not_subscribed : @string/subscribed
                teacherStatusInt0MboundView8AndroidStringNotSubscribedMboundView8AndroidStringSubscribed = ((teacherStatusInt0) ? (mboundView8.getResources().getString(R.string.not_subscribed)) : (mboundView8.getResources().getString(R.string.subscribed)));
        }
        // Runs on a lesson change or a full invalidation (0x2 or 0x4 within 0x6).
        if ((dirtyFlags & 0x6L) != 0) {



                // With no lesson, all three strings stay null and are passed to the text views as
                // null.
                if (lesson != null) {
                    // read lesson.getSubTitle()
                    lessonSubTitle = lesson.getSubTitle();
                    // read lesson.getTimeStr()
                    lessonGetTimeStr = lesson.getTimeStr();
                    // read lesson.getTitle()
                    lessonTitle = lesson.getTitle();
                }
        }
        // Views are written only after every value is computed, and only in the branch whose bits
        // were dirty, so a lesson-only change leaves the teacher views alone.
        if ((dirtyFlags & 0x5L) != 0) {

            this.ivFollow.setVisibility(teacherStatusInt0ViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(teacherJavaLangObjectNullViewGONEViewVISIBLE00);
            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // one, so unchanged labels are not reset.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, teacherStatusInt0MboundView8AndroidStringNotSubscribedMboundView8AndroidStringSubscribed);
            this.teacherGroup.setVisibility(teacherJavaLangObjectNullViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTeacherName, teacherTitle);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvCourseTitle, lessonTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubTitle, lessonSubTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTime, lessonGetTimeStr);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): teacher
        flag 1 (0x2L): lesson
        flag 2 (0x4L): null
        flag 3 (0x8L): teacher.status==0?View.VISIBLE:View.GONE
        flag 4 (0x10L): teacher.status==0?View.VISIBLE:View.GONE
        flag 5 (0x20L): teacher==null?View.GONE:View.VISIBLE
        flag 6 (0x40L): teacher==null?View.GONE:View.VISIBLE
        flag 7 (0x80L): teacher.status==0?@string/not_subscribed:@string/subscribed
        flag 8 (0x100L): teacher.status==0?@string/not_subscribed:@string/subscribed
    flag mapping end*/
    public static ViewLiveInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // These overloads use the default component unless one is passed, and inflate
        // view_live_info before bind checks it.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewLiveInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ViewLiveInfoBinding)android.databinding.DataBindingUtil.<ViewLiveInfoBinding>inflate(inflater, com.youdao.ydliveplayer.R.layout.view_live_info, root, attachToRoot, bindingComponent);
    }
    public static ViewLiveInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewLiveInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.ydliveplayer.R.layout.view_live_info, null, false), bindingComponent);
    }
    public static ViewLiveInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewLiveInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws for any view not inflated from view_live_info, including one with no tag.
        if (!"layout/view_live_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewLiveInfoBinding(bindingComponent, view);
    }
}
