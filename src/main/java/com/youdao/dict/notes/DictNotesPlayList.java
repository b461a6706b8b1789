/*
 * Builds a play order over the rows of a database cursor and steps through it forward or backward.
 * The constructor sizes its arrays from the cursor's row count. reGenerateRandomList fills the
 * order, either in row order or, in random mode, shuffled, so setRandomMode must be called before
 * it. moveNext and movePre check or clamp the slot through adjustCurrentPos, and getCurrentPos
 * maps that slot to a cursor row.
 */
package com.youdao.dict.notes;

import android.database.Cursor;

import java.util.Random;

public class DictNotesPlayList {

    /**
     * Returned when no slot is in range, and also the starting position for a null or empty
     * cursor.
     */
    public static final int PLAY_END_INDEX = -1;

    private Cursor mCursor = null;

    /**
     * Maps each play slot to a cursor row; mMark records which rows a shuffle has already placed.
     */
    private int    mPlayList[]  = null;
    private boolean mMark[]  = null;
    private int    mSize        = 0;

    private boolean isRandomMode = false;
    private boolean isRepeatMode = false;

    private boolean isForward = true;
    
    private int mCurrentPos;


    public DictNotesPlayList(Cursor cursor) {
        mCursor = cursor;
        mCurrentPos = PLAY_END_INDEX;
        initial();
    }

    public int getSize() {
        return mSize;
    }

    public void setRandomMode(boolean isRandomMode) {
        this.isRandomMode = isRandomMode;
    }

    public void setRepeatMode(boolean isRepeatMode) {
        this.isRepeatMode = isRepeatMode;
    }

    public void reGenerateRandomList() {
        resetMark();
        generateRandomList();
        mCurrentPos = 0;
    }

    public int moveNext() {
        isForward = true;
        if (!adjustCurrentPos()) {
            return PLAY_END_INDEX;
        }
        // Post-increment returns the slot before advancing, so a later getCurrentPos reads the
        // following slot.
        return mCurrentPos++;
    }

    public int movePre() {
        isForward = false;
        if (!adjustCurrentPos()) {
            return PLAY_END_INDEX;
        }
        return mCurrentPos--;
    }

    public int getCurrentPos() {
        if (mCurrentPos >= 0 && mCurrentPos < mSize) {
            return mPlayList[mCurrentPos];
        }
        return PLAY_END_INDEX;
    }

    /**
     * In random mode pos is taken as a cursor row and replaced by its slot in the shuffled order;
     * if not found, or not random, pos itself stays as the slot.
     */
    public void setDefaultPos(int pos) {
        mCurrentPos = pos;
        if (isRandomMode) {   //随机模式下,在乱序列表中查找该条目所在的位置
            for (int i = 0; i < mSize; i++) {
                if (mPlayList[i] == pos) {
                    mCurrentPos = i;
                    return;
                }
            }
        }
    }

    public boolean isFirst() {
        return isRepeatMode ? false : mCurrentPos <= 0;
    }

    public boolean isLast() {
        return isRepeatMode ? false : mCurrentPos >= mSize - 1;
    }

    private boolean adjustCurrentPos() {

        boolean bRet = false;
        if (isRepeatMode) {
            if (mCurrentPos <= 0 && !isForward) {
                mCurrentPos = mSize;
            } else if (mCurrentPos >= mSize - 1 && isForward) {
                mCurrentPos = PLAY_END_INDEX;
            }
            bRet = true;
        } else {
            // Without repeat, an out-of-range slot is clamped only when moving back toward the
            // list: size 3, slot 3, moving backward becomes 2; moving further out returns false.
            if (mCurrentPos >= 0 && mCurrentPos < mSize) {
                bRet = true;
            } else if (mCurrentPos < 0 && isForward) {
                bRet = true;
                mCurrentPos = 0;
            } else if (mCurrentPos >= mSize && !isForward) {
                bRet = true;
                mCurrentPos = mSize - 1;
            }
        }
        return bRet;
    }

    private void initial() {
        // For a null or empty cursor the arrays stay null and the size stays zero.
        if (mCursor != null && mCursor.getCount() > 0) {
            mSize = mCursor.getCount();
            mPlayList = new int[mSize];
            mMark = new boolean[mSize];
            mCurrentPos = 0;
        }
    }

    private void resetMark() {
        if (mMark != null) {
            for (int i = 0; i < mMark.length; i++) {
                mMark[i] = false;
            }
        }
    }

    private void generateRandomList() {
        Random rand = new Random();
        for (int i = 0; i < mSize; i++) {
            int num = i;
            if (isRandomMode) {
                // Redraws until an unplaced row comes up, so each row appears exactly once.
                do {
                    num = rand.nextInt(mSize);
                } while (mMark[num]);

                mMark[num] = true;
            }
            mPlayList[i] = num;
        }
    }
}
