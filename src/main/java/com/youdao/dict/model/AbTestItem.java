/*
 * Holds the A/B test configuration and turns it into feature decisions; the Gson SerializedName
 * annotation shows it is filled from JSON. Most decision methods read the current bucket from
 * Env.agent().abtest(), parse it as an integer and check whether one of the configured lists
 * contains it. A value that fails to parse becomes -1. A missing section gives a fixed default:
 * the Baike fragment for the second tab, false for call-to-action, true for the new clipboard
 * search and false for entrances.
 */
package com.youdao.dict.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.annotations.SerializedName;
import com.youdao.baike.fragment.BaikeFragment;
import com.youdao.common.log.YLog;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.dict.env.Env;
import com.youdao.dict.fragment.VoiceTranslationFragment;

import java.io.Serializable;
import java.util.List;

/**
 * AB测试本地记录
 */

public class AbTestItem {
    /**
     * Null when the configuration has no such section, in which case all three getInfoline*Line
     * getters return null.
     */
    private InfolineNumberRule infolineNumberRule;
    private EntranceCatalog entranceCatalog;
    public CallToActionTest callToActionTest;
    public  ClipboardSearch clipboardSearch;
    public SecondTab secondTab;
    private FranceColumnAd franceColumnAd;

    /**
     * Shared fallback for getSecondTab and SecondTab.getFragment when no list matches; returns a
     * new instance on each call.
     */
    public static Fragment makeDefaultFragment() {
        return new BaikeFragment();
    }

    //字段对应的类型
    private static class InfolineNumberRule {
        public Integer visit;
        public Integer like;
        public Integer comment;
    }

    /**
     * Example: if abtest is "3" and secondTab.baike contains 3, this returns a BaikeFragment; with
     * no secondTab it returns the default without reading abtest at all.
     */
    public Fragment getSecondTab(){
        if (secondTab != null) {
            int value = -1;
            try {
                value = Integer.valueOf(Env.agent().abtest());
            } catch (IllegalArgumentException e) {
                // A null or non-numeric string throws NumberFormatException, a subclass of
                // IllegalArgumentException, so value stays -1 and goes on to the -1 catch-all
                // lookup.
                YLog.d(this, "the abtest value is not an integer.");
            }
            return secondTab.getFragment(value);
        } else {
            return makeDefaultFragment();
        }
    }

    /**
     * Each list holds bucket numbers, and findFragment checks baike, then voice, then comm, so a
     * bucket listed in more than one goes to the first match.
     */
    public static class SecondTab implements Serializable {
        List<Integer> baike;
        List<Integer> voice;
        List<Integer> comm;
        List<Integer> xuetang;

        /**
         * Returns null when no checked list contains the value, which getFragment uses as the
         * signal to fall back.
         */
        private Fragment findFragment(int value) {
            Fragment fragment = null;
            if (baike != null && baike.contains(value)) {
                fragment = new BaikeFragment();
            } else if (voice != null && voice.contains(value)) {
                fragment = new VoiceTranslationFragment();
            } else if (comm != null && comm.contains(value)) {
                fragment = new CommunityFragment();

                // The community fragment takes the page to load from its arguments under the "url"
                // key.
                Bundle bundle = new Bundle();
                bundle.putString("url", CommunityContext.LocalUrl.MAIN.get());
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        /**
         * Tries the exact bucket, then -1 as a configured catch-all, then the static default.
         * Example: bucket 5 appears in no list but voice contains -1, so this returns a
         * VoiceTranslationFragment.
         */
        public Fragment getFragment(int value) {
            Fragment fragment = findFragment(value);
            if (fragment == null) {
                fragment = findFragment(-1);
                if (fragment == null) {
                    fragment = makeDefaultFragment();
                }
            }
            return fragment;
        }
    }

    /**
     * With no callToActionTest section this is false; otherwise it is true only when withAction
     * contains the parsed bucket, or -1 if parsing failed.
     */
    public boolean isAbTestWithAction(){
        boolean isWithAction = false ;
        if (callToActionTest == null) {
            return false;
        } else {
            int value = -1;
            try {
                value = Integer.valueOf(Env.agent().abtest());
            } catch (IllegalArgumentException e) {
                YLog.d(this, "the abtest value is not an integer.");
            }
            isWithAction = callToActionTest.isWithAction(value) ;
        }
        return isWithAction ;
    }

    public boolean isAbTestNewClipSearch() {
        boolean isNewClip = false;
        // no clipboard search config means the new clipboard search is used
        if (clipboardSearch == null) {
            return true;
        }
        // Any exception here keeps value at -1, so the new search is chosen for an unparseable
        // bucket only if newList contains -1.
        int value = -1;
        try{
            value = Integer.valueOf(Env.agent().abtest());
        }catch (Exception e){
            YLog.d(this, "the abtest value is not an integer.");
        }
        isNewClip = clipboardSearch.newList != null && clipboardSearch.newList.contains(value);
        return isNewClip;
    }

    private class ClipboardSearch implements Serializable {
        /**
         * "new" is a Java keyword, so the JSON key is mapped onto newList.
         */
        @SerializedName("new")
        public List<Integer> newList;
        public List<Integer> old;
    }

    /**
     * 控制是否展示X书，X社区等功能入口展示
     */
    public boolean isEntranceShow() {
        // Unlike the other checks, there is no -1 fallback: a null value, a parse failure or a
        // missing list all give false.
        String abValue = Env.agent().abtest();
        if (abValue != null) {
            try {
                int value = Integer.parseInt(abValue);
                if (entranceCatalog != null && entranceCatalog.abtest != null) {
                    return entranceCatalog.abtest.contains(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private class EntranceCatalog {
        List<Integer> abtest;
    }

    public static class CallToActionTest implements Serializable {
        List<Integer> withAction;
        List<Integer> withNoAction;

        public boolean isWithAction(int value) {
            return withAction != null && withAction.contains(value);
        }
    }

    /**
     * Null both when the section is missing and when the section lacks this field.
     */
    public Integer getInfolineCommentLine() {
        return infolineNumberRule != null ? infolineNumberRule.comment : null;
    }

    public Integer getInfolineLikeLine() {
        return infolineNumberRule != null ? infolineNumberRule.like : null;
    }

    public Integer getInfolineVisitLine() {
        return infolineNumberRule != null ? infolineNumberRule.visit : null;
    }

    public FranceColumnAd getFranceColumnAd() {
        return franceColumnAd;
    }

    /**
     * Handed out as-is by getFranceColumnAd, which may return null.
     */
    public static class FranceColumnAd {
        public String image;
        public String title;
        public String style;
    }
}
