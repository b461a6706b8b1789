/*
 * Hosts a voice translation child fragment inside this fragment's layout and forwards its events:
 * statistics pass straight through, and language-selection taps are counted and then open a
 * language list screen. The translator manager is initialised and the child is created in
 * onCreate, the listener is attached in onCreateView, and the child is placed into its container
 * in onActivityCreated. The child must therefore exist before the view is built.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.VoiceLanguageListActivity;
import com.youdao.dict.statistics.Stats;
import com.youdao.ydvoicetranslator.fragment.VoiceFragment;

import java.util.Map;

public class VoiceTranslationFragment extends Fragment {

    private View mRootView;
    private VoiceFragment mVoiceFragment;

    public static VoiceTranslationFragment newInstance() {
        VoiceTranslationFragment fragment = new VoiceTranslationFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Initialisation runs only when the fragment is attached to an activity;
            // mVoiceFragment is created in the same branch, and onCreateView dereferences it
            // without a check.
            Utils.initTranslatorManager(getActivity());
            mVoiceFragment = VoiceFragment.newInstance();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the framework attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_voice_translation, null);
        mVoiceFragment.setVoiceListener(voiceListener);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The container with id voice_translation_fragment is already in the inflated layout here,
        // because onActivityCreated runs after onCreateView.
        fragmentTransaction.replace(R.id.voice_translation_fragment, mVoiceFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Given to the child in onCreateView; onLanguageSelect records a select_lang_click event with
     * isLangTo as "true" or "false" text before launching the list.
     */
    private VoiceFragment.VoiceListener voiceListener = new VoiceFragment.VoiceListener() {
        @Override
        public void doStats(Map<String, String> params) {
            Stats.doStatistics(params);
        }

        @Override
        public void onLanguageSelect(boolean isLangTo) {
            Stats.doStatistics(new Stats.Builder().put("action", "select_lang_click").put("isLangTo", "" + isLangTo).build());
            startVoiceLanguageListActivity(getActivity(), isLangTo);
        }

    };

    /**
     * The boolean is passed as the "isLangTo" extra, so the list screen can tell which language
     * slot the tap came from.
     */
    public static void startVoiceLanguageListActivity(Activity context, boolean isLangTo) {
        Intent intent = new Intent(context, VoiceLanguageListActivity.class);
        intent.putExtra("isLangTo", isLangTo);
        context.startActivity(intent);
    }
}
