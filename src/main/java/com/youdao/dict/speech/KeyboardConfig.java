/*
 * Stores the chosen input keyboard (NORMAL, SPEECH or WRITING) in preferences and, when it is
 * read, falls back to NORMAL if the app's current language can't use that keyboard. The fallback
 * is worked out on each read, and the stored value is left as it was. The deprecated pair keeps
 * one value for each dictType under a suffixed key.
 */
package com.youdao.dict.speech;

import android.support.annotation.IntDef;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.PreferenceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class KeyboardConfig {
  private static final String PREF_KEYBOARD_TYPE = "keyboard_type";
  public static final int NORMAL = 1;
  public static final int SPEECH = 2;
  public static final int WRITING = 3;

  @Deprecated
  public static void saveKeyboardType(String dictType, @KeyboardTypes int dictKeyboardType) {
    // The key is "keyboard_type" plus dictType, which differs from the unsuffixed key used by the
    // newer methods, so values saved here are not seen by getKeyboardType().
    PreferenceUtil.putInt(PREF_KEYBOARD_TYPE + dictType, dictKeyboardType);
  }

  @Deprecated
  public static int getKeyboardType(String dictType) {
    return PreferenceUtil.getInt(PREF_KEYBOARD_TYPE + dictType, NORMAL);
  }

  public static void saveKeyboardType(@KeyboardTypes int dictKeyboardType) {
    PreferenceUtil.putInt(PREF_KEYBOARD_TYPE, dictKeyboardType);
  }

  @KeyboardTypes
  public static int getKeyboardType() {
    // NORMAL is returned when nothing has been saved.
    int keyboardType = PreferenceUtil.getInt(PREF_KEYBOARD_TYPE, NORMAL);
    // Example: with WRITING saved, language "jap" gives WRITING and "eng" gives NORMAL; switching
    // back to "jap" brings WRITING back, since the preference is never overwritten.
    if (keyboardType != NORMAL) {
      String diCameFromLanguage = DictApplication.getInstance().getLanguage();
      switch (keyboardType) {
        case SPEECH:
          // 藏文不支持语音识别
          if ("tib".equals(diCameFromLanguage)) {
            keyboardType = NORMAL;
          }
          break;
        case WRITING:
          // 除了日语以外，目前都不支持手写输入
          if (!"jap".equals(diCameFromLanguage)) {
            keyboardType = NORMAL;
          }
          break;
        default:
          break;
      }
    }
    return keyboardType;
  }

  /**
   * SOURCE retention means this only feeds lint checks; a stored int outside the three values is
   * returned unchanged through the default branch.
   */
  @IntDef({KeyboardConfig.NORMAL, KeyboardConfig.SPEECH, KeyboardConfig.WRITING})
  @Retention(RetentionPolicy.SOURCE)
  public @interface KeyboardTypes {
  }
}
