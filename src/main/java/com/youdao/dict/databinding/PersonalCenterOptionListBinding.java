/*
 * Binds one layout that lists five profile options, filling each option's label and wiring one
 * shared click listener to all five. The two setters store a variable, set its dirty bit and
 * request a rebind. executeBindings later reads and clears those bits under the instance lock and
 * updates only the views the set bits touch. A label starts with the "my" string when the shown
 * user's id matches the id from the User singleton, and with the user's gender possessive pronoun
 * otherwise. The static inflate and bind methods create instances from the layout or from an
 * already inflated view.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.model.Gender;
import com.youdao.dict.model.PersonalCenterUser;

public class PersonalCenterOptionListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that have no binding expression to slots 6 to 10 of the array built by
     * mapBindings, so they can be reached as fields without being rebound.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout columnContainer;
    public final TextView comment;
    public final View commentLine;
    public final TextView contribution;
    public final TextView feedLabel;
    public final TextView feedStatus;
    /**
     * The caller's listener; the views never get it directly, only through the reused
     * OnClickListenerImpl wrapper below.
     */
    private View.OnClickListener mOnClickListener;
    private OnClickListenerImpl mOnClickListenerImpl;
    private PersonalCenterUser mUser;
    /**
     * Bit 0x1 marks the click listener dirty, 0x2 marks the user dirty and 0x4 marks everything
     * dirty; executeBindings adds bits from 0x8 to 0x1000 for the label branch it picks.
     */
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    public final TextView myPost;
    public final View myPostLine;
    public final TextView publish;
    public final TextView wenda;

    static {
        sViewsWithIds.put(R.id.column_container, 6);
        sViewsWithIds.put(R.id.comment_line, 7);
        sViewsWithIds.put(R.id.my_post_line, 8);
        sViewsWithIds.put(R.id.feed_label, 9);
        sViewsWithIds.put(R.id.feed_status, 10);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Uses the same variable id that setVariable maps to this setter, so generic setVariable
        // calls and direct calls behave the same.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    public View.OnClickListener getOnClickListener() {
        return this.mOnClickListener;
    }

    public void setUser(PersonalCenterUser personalCenterUser) {
        this.mUser = personalCenterUser;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    public PersonalCenterUser getUser() {
        return this.mUser;
    }

    /**
     * Each bound view's slot matches the index from its layout tag: slots 0 to 5 hold the root and
     * the five option labels, and slots 6 to 10 come from sViewsWithIds.
     */
    public PersonalCenterOptionListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;

        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.columnContainer = (LinearLayout) bindings[6];
        this.comment = (TextView) bindings[4];
        // Clears the binding tag mapBindings used to find this view, which it no longer needs.
        this.comment.setTag(null);
        this.commentLine = (View) bindings[7];
        this.contribution = (TextView) bindings[1];
        this.contribution.setTag(null);
        this.feedLabel = (TextView) bindings[9];
        this.feedStatus = (TextView) bindings[10];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.myPost = (TextView) bindings[5];
        this.myPost.setTag(null);
        this.myPostLine = (View) bindings[8];
        this.publish = (TextView) bindings[2];
        this.publish.setTag(null);
        this.wenda = (TextView) bindings[3];
        this.wenda.setTag(null);
        setRootTag(root);
        // Replaces the -1 set above with the all-dirty bit, so the first executeBindings fills
        // every label and listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough, because both the listener mask 0x5 and the user mask 0x6 include
            // 0x4.
            this.mDirtyFlags = 0x4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 15:
                setOnClickListener((View.OnClickListener) variable);
                break;
            case 21:
                setUser((PersonalCenterUser) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No variable here is observed for field changes, so no field change ever triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits in one locked step; a setter that runs later sets fresh bits
        // and requests another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean isCurrentUser = false;
        String userGender = null;
        String genderPronoun = null;
        String wendaText = null;
        String publishText = null;
        String myPostText = null;
        String commentText = null;
        String contributionText = null;
        View.OnClickListener onClickListener = this.mOnClickListener;
        String currentUserid = null;
        String userUserid = null;
        PersonalCenterUser user = this.mUser;
        View.OnClickListener onClickListenerImpl = null;

        // With the listener dirty but null, onClickListenerImpl stays null, and the views' click
        // listeners are cleared further down.
        if ((dirtyFlags & 0x5) != 0 && onClickListener != null) {
            if (this.mOnClickListenerImpl == null) {
                this.mOnClickListenerImpl = new OnClickListenerImpl();
            }
            onClickListenerImpl = this.mOnClickListenerImpl.setValue(onClickListener);
        }
        if ((dirtyFlags & 0x6) != 0) {
            User commonUser = User.getInstance();
            if (commonUser != null) {
                currentUserid = commonUser.getUserid();
            }
            if (user != null) {
                userUserid = user.getUserid();
            }
            // TextUtils.equals treats two nulls as equal, so with no user set and no id from the
            // User singleton the labels take the "my" branch.
            isCurrentUser = TextUtils.equals(userUserid, currentUserid);
            if ((dirtyFlags & 0x6) != 0) {
                if (isCurrentUser) {
                    // Records which branch was chosen, for example user dirty (0x2) and not the
                    // current user gives 0x2 | 0xAA8, which then passes the 0xaa8 gender check.
                    dirtyFlags |= 0x10 | 0x40 | 0x100 | 0x400 | 0x1000;
                } else {
                    dirtyFlags |= 0x8 | 0x20 | 0x80 | 0x200 | 0x800;
                }
            }
        }
        // 0xaa8 combines the five not-current-user bits 0x8, 0x20, 0x80, 0x200 and 0x800, so the
        // gender is read only when the pronoun branch was taken.
        if ((dirtyFlags & 0xaa8) != 0) {
            if (user != null) {
                userGender = user.getGender();
            }
            Gender gender = Gender.parse(userGender);
            // If parse returns null, genderPronoun stays null and that null is used as the prefix
            // below.
            if (gender != null) {
                genderPronoun = gender.getAdjectivalPossessivePronoun();
            }
        }
        if ((dirtyFlags & 0x6) != 0) {
            // Own profile shows "my", others show the gender's possessive pronoun
            String wendaPrefix = isCurrentUser ? this.wenda.getResources().getString(R.string.my) : genderPronoun;
            String myPostPrefix = isCurrentUser ? this.myPost.getResources().getString(R.string.my) : genderPronoun;
            String publishPrefix = isCurrentUser ? this.publish.getResources().getString(R.string.my) : genderPronoun;
            String contributionPrefix = isCurrentUser ? this.contribution.getResources().getString(R.string.my) : genderPronoun;
            String commentPrefix = isCurrentUser ? this.comment.getResources().getString(R.string.my) : genderPronoun;

            // Each label is the prefix followed by the option's own string resource, for example
            // the "my" string followed by the comment string on one's own profile.
            wendaText = wendaPrefix + this.wenda.getResources().getString(R.string.wenda);
            myPostText = myPostPrefix + this.myPost.getResources().getString(R.string.post_article);
            publishText = publishPrefix + this.publish.getResources().getString(R.string.column);
            contributionText = contributionPrefix + this.contribution.getResources().getString(R.string.contribution);
            commentText = commentPrefix + this.comment.getResources().getString(R.string.comment);
        }
        // All five options share one wrapper, so one setOnClickListener call on this binding
        // rewires every option.
        if ((dirtyFlags & 0x5) != 0) {
            this.comment.setOnClickListener(onClickListenerImpl);
            this.contribution.setOnClickListener(onClickListenerImpl);
            this.myPost.setOnClickListener(onClickListenerImpl);
            this.publish.setOnClickListener(onClickListenerImpl);
            this.wenda.setOnClickListener(onClickListenerImpl);
        }
        // Written only when the user or everything is dirty; a listener-only change leaves the
        // text alone.
        if ((dirtyFlags & 0x6) != 0) {
            TextViewBindingAdapter.setText(this.comment, commentText);
            TextViewBindingAdapter.setText(this.contribution, contributionText);
            TextViewBindingAdapter.setText(this.myPost, myPostText);
            TextViewBindingAdapter.setText(this.publish, publishText);
            TextViewBindingAdapter.setText(this.wenda, wendaText);
        }
    }


    public static PersonalCenterOptionListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PersonalCenterOptionListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PersonalCenterOptionListBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind checks the root's layout tag before building the
        // binding.
        return bind(inflater.inflate(R.layout.personal_center_option_list, null, false), bindingComponent);
    }

    public static PersonalCenterOptionListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return ((PersonalCenterOptionListBinding) DataBindingUtil.inflate(inflater, R.layout.personal_center_option_list, root, attachToRoot, bindingComponent));
    }

    public static PersonalCenterOptionListBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PersonalCenterOptionListBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag marks a root inflated from this layout, so a view from any other layout is
        // rejected here instead of failing in mapBindings.
        if (!"layout/personal_center_option_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PersonalCenterOptionListBinding(bindingComponent, view);
    }


    /**
     * A reused wrapper, so changing the listener updates one field instead of creating a new
     * object on each rebind.
     */
    public static class OnClickListenerImpl implements View.OnClickListener{
        private View.OnClickListener value;

        public OnClickListenerImpl setValue(View.OnClickListener value) {
            this.value = value;
            // Returning null for a null value lets executeBindings pass null straight to the views
            // and clear their listeners.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards to the current value; setValue has returned null instead of this wrapper
            // whenever the value is null.
            this.value.onClick(arg0);
        }
    }
}
