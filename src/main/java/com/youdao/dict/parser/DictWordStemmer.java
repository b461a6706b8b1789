package com.youdao.dict.parser;

import android.text.TextUtils;

/*
 * this is the word stemmer (removing plural, -ed, -ing, -er, -est, and other affixes or suffixes from a word)
 * this algorithm is not always correct :)
 * requirement: in lowercase and only contain a-z
 * */
public class DictWordStemmer {
    private final static int TYPE_NONE = 0;
    private final static int TYPE_PLURAL = 1;
    private final static int TYPE_PAST_PARTICIPLE = 2;
    private final static int TYPE_CONTINUOUS_TENSE = 3;
    private final static int TYPE_COMPARATIVE_DEGREE = 4;

    private String result = null;  // the result of the process
    private boolean isDouble = false; // like winner => win -e +er

    @Override
    public String toString() {
        return result;
    }

    /**
     * For null or empty input nothing is processed and toString() returns null.
     */
    public DictWordStemmer(String word) {
        if (!TextUtils.isEmpty(word)) {
            this.result = word;
            processWord();
        }
    }

    private int getType(String word) {
        // Checks run in this order and the first match wins, so "dresses" is handled as plural and
        // "interest" as comparative because it ends in "est".
        return word.endsWith("s") ? TYPE_PLURAL : (word.endsWith("ed") ? TYPE_PAST_PARTICIPLE : (word.endsWith("ing") ? TYPE_CONTINUOUS_TENSE : ((word.endsWith("er") || word.endsWith("est")) ? TYPE_COMPARATIVE_DEGREE : TYPE_NONE)));
    }

    private void processPlural() {
        result = result.substring(0, result.length() - 1);
        if (result.endsWith("e")) {
            if (result.endsWith("ie")) { // necktie -> neckties -ie +y
                result = result.substring(0, result.length() - 2) + "y";
            } else if (result.endsWith("se") || result.endsWith("ce") || result.endsWith("she") || result.endsWith("che") || result.endsWith("oe")) {// masse -> masses| mace - > maces ; horse, doe
                if (result.endsWith("ce") || result.endsWith("oe") || result.endsWith("se")) {
                    setDouble(true);
                }
                result = result.substring(0, result.length() - 1);
            } else if (result.endsWith("ve"))  // leaves -> -ve +f
            {
                result = result.substring(0, result.length() - 2) + "f";
                setDouble(true);
            } else if (result.endsWith("zze"))  {
                result = result.substring(0, result.length() - 2);
            }
        }
    }

    // true when the char is not one of "aeiou"
    private boolean isConsonant(char alph) {
        return "aeiou".indexOf(alph) == -1;
    }

    private void processPast() {
        // Stems of fewer than two letters after removing "ed" are kept with no further change.
        result = result.substring(0, result.length() - 2);
        if (result.length() >= 2) {
            // This fires on consonant + "i": "cried" -> "cri" -> "cry".
            if (result.charAt(result.length() - 1) == 'i' && isConsonant(result.charAt(result.length() - 2))) // cried -> cry
            {
                result = result.substring(0, result.length() - 1) + "y";
            } else if (result.charAt(result.length() - 1) == result.charAt(result.length() - 2)) {
                // When the last two letters match, the repeated letter is dropped and hasDup() stays false.
                result = result.substring(0, result.length() - 1);
            } else { // hated/shared -> hat/shar
                // Other stems are kept as they are and flagged; "played" -> "play" also lands
                // here.
                setDouble(true);
            }
        }
    }

    private void processContinuous() {
        // A bare "ing" leaves an empty stem, which then falls to the last branch: "ing" -> "" ->
        // "e".
        result = result.substring(0, result.length() - 3);
        if (result.length() >= 2 && result.charAt(result.length() - 1) == result.charAt(result.length() - 2))  // betting/planning -> bet/plan
        {
            result = result.substring(0, result.length() - 1);
        } else if (result.length() >= 1 && result.charAt(result.length() - 1) == 'y') // dying -> die
        {
            result = result.substring(0, result.length() - 1) + "ie";
        } else {
            // "making" -> "mak" -> "make".
            result = result + "e";
        }
    }

    private void processComparative() {
        if (result.endsWith("er")) {
            result = result.substring(0, result.length() - 2);
        } else if (result.endsWith("est")) {
            result = result.substring(0, result.length() - 3);
        }

        // "happiest" -> "happi" -> "happy".
        if (result.length() >= 1 && result.charAt(result.length() - 1) == 'i')  // happier/happiest -> happy
        {
            result = result.substring(0, result.length() - 1) + "y";
        } else if (result.length() >= 2 && result.charAt(result.length() - 1) == result.charAt(result.length() - 2))  {// fatter -> fat + er + 1 last char
            result = result.substring(0, result.length() - 1);
        } else {
            // "greater" -> "great", flagged through hasDup().
            setDouble(true);
        }
    }

    private void processWord() {
        switch (getType(result)) {
            case TYPE_PLURAL:
                processPlural();
                break;
            case TYPE_PAST_PARTICIPLE:
                processPast();
                break;
            case TYPE_CONTINUOUS_TENSE:
                processContinuous();
                break;
            case TYPE_COMPARATIVE_DEGREE:
                processComparative();
                break;
            default:
                ;
        }
    }

    private void setDouble(boolean dup) {
        isDouble = dup;
    }

    /**
     * The flag is only ever set, never cleared; each instance stems one word.
     */
    public boolean hasDup() {
        return isDouble;
    }
}
