/*
 * Lists example sentences from one of three sentence models, chosen by runtime type, and lets the
 * user play a sentence's audio from the icon on its row. updateData stops any playback and stores
 * the model. updateViews then copies the sentences into the matching list and attaches the adapter
 * that reads that list. Playback state is shared by mCurrentVoicePosition, which holds the playing
 * adapter position or -1, and a single PlayListener, which holds the icon of that row and a
 * playing flag set by Pronouncer callbacks. On every bind, handlePhoneticView redraws the row's
 * icon from this state, so a rebound row animates only if its position is the one playing.
 */
package com.youdao.dict.fragment.revision;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youdao.common.DeviceUtils;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.databinding.FragmentDictSentsBinding;
import com.youdao.dict.databinding.LayoutDictSentsItemBinding;
import com.youdao.dict.dictresult.utils.DictResultUrlHandler;
import com.youdao.dict.docker.type.SentsDictDocker;
import com.youdao.dict.model.revision.DictSentsAuthModel;
import com.youdao.dict.model.revision.DictSentsBlngModel;
import com.youdao.dict.model.revision.DictSentsMediaModel;

import java.util.ArrayList;
import java.util.List;

public class DictSentsFragment extends BaseDictFragment<FragmentDictSentsBinding, Object> {

    /**
     * The query saved under this key is passed to every row binder in the three adapters.
     */
    private static final String BUNDLE_KEY_QUERY = "bundle_key_query";

    /**
     * Holds whatever updateData last received. Only the three sentence model types are displayed.
     */
    private Object mData;
    private String mQuery;

    private SentsBlngAdapter mBlngAdapter;
    private SentsAuthAdapter mAuthAdapter;
    private SentsMediaAdapter mMediaAdapter;

    /**
     * Each list is shared by reference with its adapter, so updateViews refills it in place and
     * then notifies that adapter.
     */
    private List<DictSentsBlngModel.SentencePair> mBlngData = new ArrayList<>();
    private List<DictSentsAuthModel.Sent> mAuthData = new ArrayList<>();
    private List<DictSentsMediaModel.Sent> mMediaData = new ArrayList<>();

    private PlayListener mPlayListener = new PlayListener();
    /**
     * Adapter position whose audio was last started, or -1 when none; stopVoice sets it back to
     * -1.
     */
    private int mCurrentVoicePosition = -1;

    public static DictSentsFragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_QUERY, query);
        DictSentsFragment fragment = new DictSentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dict_sents;
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Arguments come from newInstance. The adapters are built once here and reused across
        // later updateData calls.
        mQuery = getArguments().getString(BUNDLE_KEY_QUERY);
        mBlngAdapter = new SentsBlngAdapter(mBlngData);
        mAuthAdapter = new SentsAuthAdapter(mAuthData);
        mMediaAdapter = new SentsMediaAdapter(mMediaData);

        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Shows data that arrived before the view existed.
        updateViews();
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void updateData(Object object) {
        // Stopping first resets the old row's icon while mCurrentVoicePosition still points at
        // that row.
        stopVoice();
        mData = object;
        updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopVoice();
        SentsDictDocker.clearCachedSpanned();
    }

    private void updateViews() {
        if (!mViewCreated || mData == null) {
            return;
        }

        // All three lists are cleared, so an adapter that is no longer attached keeps no old
        // sentences.
        mBlngData.clear();
        mAuthData.clear();
        mMediaData.clear();

        // The model's runtime type picks the list and adapter, and setAdapter replaces whichever
        // adapter was shown before.
        if (mData instanceof DictSentsBlngModel) {
            mBlngData.addAll(((DictSentsBlngModel) mData).getSentencePair());
            mBinding.recyclerView.setAdapter(mBlngAdapter);
            mBlngAdapter.notifyDataSetChanged();
        } else if (mData instanceof DictSentsAuthModel) {
            mAuthData.addAll(((DictSentsAuthModel) mData).getSent());
            mBinding.recyclerView.setAdapter(mAuthAdapter);
            mAuthAdapter.notifyDataSetChanged();
        } else if (mData instanceof DictSentsMediaModel) {
            mMediaData.addAll(((DictSentsMediaModel) mData).getSent());
            mBinding.recyclerView.setAdapter(mMediaAdapter);
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every bind. The click handler keeps the holder rather than a position, so playVoice
     * reads the holder's adapter position at the moment of the tap.
     */
    private void handlePhoneticView(final ViewHolder holder, final String url, final String dictId) {
        final int position = holder.getAdapterPosition();
        // For example, if row 3 is scrolled away and back while it plays, both checks hold and its
        // animation is restored.
        showPhoneticView(mCurrentVoicePosition == position && mPlayListener.isPlaying(), holder);

        holder.binding.ivPhonetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(holder, url, dictId);
            }
        });
    }

    private void showPhoneticView(boolean show, ViewHolder holder) {
        if (show) {
            // Completion callbacks now reset this row's icon. setImageView also clears the playing
            // flag, so it is set again here because this row is still playing.
            mPlayListener.setImageView(holder.binding.ivPhonetic);
            mPlayListener.playing = true;
            // The animation is started here because onPrepared already fired for this playback and
            // drew on the old view, not on this rebound one.
            holder.binding.ivPhonetic.setImageResource(R.drawable.anim_playing);
            if (holder.binding.ivPhonetic.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) holder.binding.ivPhonetic.getDrawable()).start();
            }
        } else {
            holder.binding.ivPhonetic.setImageResource(R.drawable.ic_volume_up_off);
        }
    }

    /**
     * Tapping the playing row only stops it; tapping another row stops the current audio and
     * starts that row's. For example, with row 2 playing, tapping row 2 gives shouldStop true and
     * playback just stops, while tapping row 5 resets row 2 and starts row 5.
     */
    private void playVoice(ViewHolder holder, String url, String dictId) {
        int position = holder.getAdapterPosition();
        // Computed before stopVoice, because stopVoice sets mCurrentVoicePosition to -1.
        boolean shouldStop = mCurrentVoicePosition == position && mPlayListener.isPlaying();
        stopVoice();
        if (!shouldStop) {
            mCurrentVoicePosition = position;
            // The listener is pointed at this row's icon before playback starts, so onPrepared can
            // animate it. playing stays false until then.
            mPlayListener.setImageView(holder.binding.ivPhonetic);
            Pronouncer.getInstance().setVoicePlayListener(mPlayListener);
            DictResultUrlHandler.handlePronouceSentence(url, dictId);
        }
    }

    private void stopVoice() {
        Pronouncer.getInstance().stopPlayAudio();
        // The reset must come before the -1 assignment, since resetPhoneticView finds the row
        // through mCurrentVoicePosition.
        resetPhoneticView();
        mCurrentVoicePosition = -1;
    }

    private void resetPhoneticView() {
        // Without a view there is no row to redraw. A position of -1 or an off-screen row gives a
        // null holder, which is skipped.
        if (mViewCreated) {
            ViewHolder holder = (ViewHolder) mBinding.recyclerView
                    .findViewHolderForAdapterPosition(mCurrentVoicePosition);
            if (holder != null) {
                showPhoneticView(false, holder);
            }
        }
    }

    /**
     * Numbers rows from 1 and rounds the card corners: the top shape for the first row, the bottom
     * shape for the last, plain white for the rest. With a single row, position 0 takes the top
     * shape yet still gets the last-row bottom padding.
     */
    private void setSentsItem(ViewHolder holder, int position, int size) {
        holder.binding.tvNum.setText(position + 1 + ".");
        holder.binding.tvNum.setVisibility(View.VISIBLE);

        if (position == 0) {
            holder.binding.getRoot().setBackgroundResource(R.drawable.shape_bg_white_round_corner_top);
        } else if (position == size - 1) {
            holder.binding.getRoot().setBackgroundResource(R.drawable.shape_bg_white_round_corner_bottom);
        } else {
            holder.binding.getRoot().setBackgroundColor(Color.WHITE);
        }

        // Only the last row has its bottom padding set, to 16dp.
        if (position == size - 1) {
            View item = holder.binding.layoutSentsItem;
            item.setPadding(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(),
                    DeviceUtils.dp2px(item.getContext(), 16.0F));
        }
    }

    /**
     * The three adapters share the item layout and ViewHolder. They differ only in model type,
     * binder and the tag sent with the audio URL.
     */
    private class SentsBlngAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<DictSentsBlngModel.SentencePair> mData;

        public SentsBlngAdapter(List<DictSentsBlngModel.SentencePair> data) {
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutDictSentsItemBinding itemBinding = SentsDictDocker.createSentsItemBinding(
                    parent.getContext(), parent);
            return new ViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The binder returns a speech path, which is appended to
            // DictSetting.DICT_PRONOUNCE_URL to form the audio URL.
            String speech = SentsDictDocker.bindBlngSentsItem(holder.binding, mQuery, mData.get(position), false);
            handlePhoneticView(holder, DictSetting.DICT_PRONOUNCE_URL + speech, "blng_sents");
            int size = getItemCount();
            setSentsItem(holder, position, size);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    private class SentsAuthAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<DictSentsAuthModel.Sent> mData;

        public SentsAuthAdapter(List<DictSentsAuthModel.Sent> data) {
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutDictSentsItemBinding itemBinding = SentsDictDocker.createSentsItemBinding(
                    parent.getContext(), parent);
            return new ViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SentsDictDocker.bindAuthSentsItem(holder.binding, mQuery, mData.get(position), false);
            handlePhoneticView(holder, DictSetting.DICT_PRONOUNCE_URL + mData.get(position).getSpeech(), "auth_sents");
            int size = getItemCount();
            setSentsItem(holder, position, size);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    private class SentsMediaAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<DictSentsMediaModel.Sent> mData;

        public SentsMediaAdapter(List<DictSentsMediaModel.Sent> data) {
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutDictSentsItemBinding itemBinding = SentsDictDocker.createSentsItemBinding(
                    parent.getContext(), parent);
            return new ViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String streamUrl = SentsDictDocker.bindMediaSentsItem(holder.binding, mQuery, mData.get(position), false);
            // Media rows with an empty stream URL skip handlePhoneticView, so no playback is wired
            // to their icon.
            if (!TextUtils.isEmpty(streamUrl)) {
                handlePhoneticView(holder, streamUrl, "media_sents");
            }
            int size = getItemCount();
            setSentsItem(holder, position, size);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

    }

    /**
     * One listener serves every row. It follows only the icon last given to setImageView, and its
     * playing flag is what isPlaying reports.
     */
    private class PlayListener implements Pronouncer.VoicePlayListener {

        private boolean playing;
        private ImageView imageView;

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
            playing = false;
        }

        public boolean isPlaying() {
            return playing;
        }

        /**
         * playing becomes true only when the drawable really is an AnimationDrawable.
         */
        @Override
        public void onPrepared() {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.anim_playing);
                if (imageView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) imageView.getDrawable()).start();
                    playing = true;
                }
            }
        }

        /**
         * The icon reference is cleared after the reset, so a later callback cannot redraw a view
         * that has since been recycled. resetPhoneticView then redraws the row at
         * mCurrentVoicePosition if that row is on screen.
         */
        @Override
        public void onComplete() {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_volume_up_off);
                imageView = null;
                playing = false;
            }
            resetPhoneticView();
        }

        @Override
        public void onError() {
            // Handled the same way as completion.
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_volume_up_off);
                imageView = null;
                playing = false;
            }
            resetPhoneticView();
        }
    }

    /**
     * Holds the item binding so the binders and icon code reach the row's views directly.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        LayoutDictSentsItemBinding binding;

        ViewHolder(LayoutDictSentsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
