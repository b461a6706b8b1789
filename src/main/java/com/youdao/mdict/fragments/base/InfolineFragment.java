/*
 * Base for infoline fragments that can be saved to a note service or shared. It keeps one lazily
 * created note-share client, which is destroyed and dropped on every resume and on destroy. The
 * next getYNoteShareClient call then makes a new one.
 */
package com.youdao.mdict.fragments.base;

import com.youdao.note.share.YNoteShareClient;

public abstract class InfolineFragment extends CustomActionBarFragment {

    /**
     * One client per fragment instance.
     */
    private YNoteShareClient mShareClient = null;

    /**
     * Returns null while no activity is attached, because the client needs one to be created.
     */
    protected YNoteShareClient getYNoteShareClient() {
        if (mShareClient == null) {
            if (getActivity() != null) {
                mShareClient = YNoteShareClient.create(getActivity(),
                        YNoteShareClient.DICT_USER_CODE);
            }
        }
        return mShareClient;
    }

    public abstract void saveToYNote();

    public abstract void shareSelf();

    @Override
    public void onResume() {
        // Any client from before this resume is destroyed here, so one client never lasts across a
        // pause and resume.
        super.onResume();
        if (mShareClient != null) {
            mShareClient.destroy();
            mShareClient = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mShareClient != null) {
            mShareClient.destroy();
            mShareClient = null;
        }
        super.onDestroy();
    }

}
