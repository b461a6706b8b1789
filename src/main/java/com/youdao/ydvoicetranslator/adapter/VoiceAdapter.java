/*
 * Shows a chat-style list of voice translations: each VoiceModel becomes a left or right bubble,
 * depending on its item type. Tapping a translation plays its voice through MediaManager and
 * animates that row's wave icon. mPreAnimationView remembers which icon is animating, so the next
 * play can reset it or toggle playback off. A long press opens one shared popup, and its buttons
 * report to OnPopupSelectionListener with the position that was long-pressed. When playback
 * finishes, the row's texts are checked against the easter-egg keys.
 */
package com.youdao.ydvoicetranslator.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.constant.Consts;
import com.youdao.ydvoicetranslator.model.VoiceModel;
import com.youdao.ydvoicetranslator.voice.MediaManager;
import com.youdao.ydvoicetranslator.voice.VoiceManager;

import java.util.List;

public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.BaseViewHolder> {

    /**
     * One-shot flag. The next onBindViewHolder clears it and auto-plays whichever row it is
     * binding at that moment.
     */
    private boolean mCurrentDataPlayAnimation = false;
    private static final String TAG = VoiceAdapter.class.getSimpleName();
    /**
     * One drawable per side, shared by every holder of that side. If no setter has supplied one, a
     * holder constructor loads it on first use. A setter only affects holders created after the
     * call.
     */
    private Drawable mFromAvatarBgDrawable;
    private Drawable mToAvatarBgDrawable;
    /**
     * Created on the first long press and reused after that. Its buttons all share clickListener.
     */
    private PopupWindow mPopupWindow;

    /**
     * Set by each long press before the popup shows, so the copy and delete callbacks act on the
     * row that was pressed last.
     */
    private int mCurrentLongClickPosition;
    private OnPopupSelectionListener selectionListener;
    private List<VoiceModel> mDataSets;
    /**
     * Wave icon of the last playback that was started. playVoice compares it with the tapped icon
     * to decide between stopping and starting.
     */
    private ImageView mPreAnimationView;

    /**
     * Dismisses the popup before dispatching by view id, so the popup is gone before any callback
     * runs. selectionListener must be non-null when a button is tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (v.getId() == R.id.tv_copy_all) {
                selectionListener.onCopyClick(mCurrentLongClickPosition, true);
            } else if (v.getId() == R.id.tv_copy_translation) {
                selectionListener.onCopyClick(mCurrentLongClickPosition, false);
            } else if (v.getId() == R.id.tv_clear_all) {
                selectionListener.onClearAllClick();
            } else if (v.getId() == R.id.tv_delete) {
                selectionListener.onDeleteClick(mCurrentLongClickPosition);
            }
        }
    };

    public interface OnPopupSelectionListener {
        void onCopyClick(int position, boolean copyAll);

        void onClearAllClick();

        void onDeleteClick(int position);
    }

    /**
     * Keeps the given list itself rather than a copy, so changes to it must be followed by the
     * adapter's notify calls.
     */
    public VoiceAdapter(List<VoiceModel> dataSets, OnPopupSelectionListener listener) {
        this.mDataSets = dataSets;
        this.selectionListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder maps type 0 to the left layout and type 1 to the right layout.
        return mDataSets.get(position).getAbbrModel().getItemType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        BaseViewHolder holder = null;
        if (type == 0) {
            holder = new LeftViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.view_voice_item_left, viewGroup, false));
        } else if (type == 1) {
            holder = new RightViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.view_voice_item_right, viewGroup, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        VoiceModel model = mDataSets.get(position);
        // The avatar shows the first character of the language name. The name must not be empty,
        // because substring(0, 1) throws on an empty string.
        holder.getAvatarView().setText(model.getAbbrModel().getLangName().substring(0, 1));
        holder.getSourceTV().setText(model.getSourceStr());
        holder.getTranslationTV().setText(model.getTranslationStr());
        // Listeners are set again on every bind, so each one captures the position of its latest
        // bind.
        holder.getTranslationLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(holder.getWaveTV(), position);
            }
        });
        // Both the translation bubble and the whole row open the same popup anchored to the row.
        // Returning true consumes the long press, so no click follows it.
        holder.getTranslationLayout().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyPopupWindow(holder.getItemView(), position);
                return true;
            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyPopupWindow(holder.getItemView(), position);
                return true;
            }
        });
        // The flag is cleared before playVoice so that only one bind triggers auto-play.
        if (mCurrentDataPlayAnimation) {
            mCurrentDataPlayAnimation = false;
            playVoice(holder.getWaveTV(), position);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSets.size();
    }

    public void setAvatarFromBgDrawable(Drawable fromAvatarBg) {
        mFromAvatarBgDrawable = fromAvatarBg;
    }

    public void setAvatarToBgDrawable(Drawable toAvatarBg) {
        mToAvatarBgDrawable = toAvatarBg;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        private final TextView avatarView;
        private final TextView mSourceTV;
        private final TextView mTranslationTV;
        private final View mTranslationLayout;
        private final ImageView mWaveIV;
        private final View mItemView;


        public BaseViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            avatarView = (TextView) itemView.findViewById(R.id.tv_avatar);
            mSourceTV = (TextView) itemView.findViewById(R.id.tv_source);
            mTranslationTV = (TextView) itemView.findViewById(R.id.tv_translation);
            mTranslationLayout = itemView.findViewById(R.id.rl_translation_layout);
            mWaveIV = (ImageView) itemView.findViewById(R.id.iv_wave);
        }

        public TextView getAvatarView() {
            return avatarView;
        }

        public TextView getSourceTV() {
            return mSourceTV;
        }

        public TextView getTranslationTV() {
            return mTranslationTV;
        }

        public View getItemView() {
            return mItemView;
        }

        public View getTranslationLayout() {
            return mTranslationLayout;
        }

        public ImageView getWaveTV() {
            return mWaveIV;
        }
    }


    public class LeftViewHolder extends BaseViewHolder {

        public LeftViewHolder(View itemView) {
            super(itemView);
            // The default drawable is loaded once, and the same instance is then set on every left
            // avatar.
            if (mFromAvatarBgDrawable == null) {
                mFromAvatarBgDrawable = ContextCompat.getDrawable(itemView.getContext(),
                        R.drawable.ic_voice_from);
            }
            getAvatarView().setBackgroundDrawable(mFromAvatarBgDrawable);
        }
    }

    public class RightViewHolder extends BaseViewHolder {

        public RightViewHolder(View itemView) {
            super(itemView);
            if (mToAvatarBgDrawable == null) {
                mToAvatarBgDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_voice_to);
            }
            getAvatarView().setBackgroundDrawable(mToAvatarBgDrawable);
        }
    }

    /**
     * Records the position first, because clickListener reads it when a popup button is tapped
     * later.
     */
    private void showCopyPopupWindow(View view, int position) {
        mCurrentLongClickPosition = position;
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.view_popup_copy, null);
            contentView.findViewById(R.id.tv_copy_all).setOnClickListener(this.clickListener);
            contentView.findViewById(R.id.tv_copy_translation).setOnClickListener(this.clickListener);
            contentView.findViewById(R.id.tv_clear_all).setOnClickListener(this.clickListener);
            contentView.findViewById(R.id.tv_delete).setOnClickListener(this.clickListener);
            this.mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, (int) view.getContext()
                    .getResources().getDimension(R.dimen.pop_up_height), true);
            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), android.R.color
                    .transparent));
            mPopupWindow.setOutsideTouchable(true);
        }
        // Offsets are relative to the anchor's bottom-left corner. For a row 200 px tall, row 0
        // gets y = -180, which puts the popup 20 px below the row's top, over the row itself. Row
        // 3 gets y = -265, which puts it 65 px above the row's top. Both are shifted 100 px right.
        if (mCurrentLongClickPosition < 1) {
            mPopupWindow.showAsDropDown(view, 100, -view.getHeight() + 20);
        } else {
            mPopupWindow.showAsDropDown(view, 100, -(view.getHeight() + 65));
        }
    }

    /**
     * Stops the frame animation if one is running, then puts back the static wave icon.
     */
    private void stopAnimation(ImageView imageView) {
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageView.getDrawable()).stop();
        }
        imageView.setImageResource(R.drawable.ic_voice_wave);
    }

    /**
     * Resets only the visual state of the last played row; audio playback is left as it is.
     */
    public void stopAnimation() {
        if (mPreAnimationView != null) {
            stopAnimation(mPreAnimationView);
        }
    }

    /**
     * Does nothing while the speech recognizer is listening. Otherwise it first resets the
     * previous animation. Tapping the same icon while audio plays only stops playback. Any other
     * tap makes this icon current and starts the row's translation voice.
     */
    public void playVoice(ImageView imageView, int position) {
        if (VoiceManager.getSpeechRecognizer().isListening()) {
            return;
        }
        if (mPreAnimationView != null) {
            stopAnimation(mPreAnimationView);
        }
        if (mPreAnimationView == imageView && MediaManager.getInstance().isPlaying()) {
            MediaManager.getInstance().stopPlaying();
        } else {
            mPreAnimationView = imageView;
            MediaManager.getInstance().startPlaying(mDataSets.get(position).getTranslationVoicePath(), new
                    MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The icon switches to the animated wave only once the player is
                            // prepared. The cast requires voice_wave_playing to be an
                            // AnimationDrawable.
                            imageView.setImageResource(R.drawable.voice_wave_playing);
                            ((AnimationDrawable) imageView.getDrawable()).start();
                        }
                    }, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAnimation(imageView);
                            // The list may have shrunk during playback, so the captured position
                            // is checked against the size before the egg lookup. The source text
                            // is tried first, and the translation only if the source did not
                            // match.
                            if (position < mDataSets.size()) {
                                if (!checkVoiceEgg(mDataSets.get(position).getSourceStr())) {
                                    checkVoiceEgg(mDataSets.get(position).getTranslationStr());
                                }
                            }
                        }
                    }, new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled after the icon is reset.
                            stopAnimation(imageView);
                            return true;
                        }
                    });
        }
    }

    // Plays the matching easter-egg audio if the text contains one of the egg keys.
    private boolean checkVoiceEgg(String trans) {
        // Keys and URLs are parallel arrays: key i plays URL i. The first key found wins, and both
        // sides are lowercased, so case is ignored. trans must be non-null.
        for (int i = 0; i < Consts.VOICE_EGGS_KEYS.length; i++) {
            if (trans.toLowerCase().contains(Consts.VOICE_EGGS_KEYS[i].toLowerCase())) {
                MediaManager.getInstance().startPlayingNetAudio(Consts.VOICE_EGGS_URLS[i],
                        null, null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Call this before notifying the adapter, so the next row that is bound plays its voice
     * automatically.
     */
    public void markCurrentDataPlayAnimation() {
        mCurrentDataPlayAnimation = true;
    }
}
