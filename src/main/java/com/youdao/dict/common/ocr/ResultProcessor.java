/*
 * Cleans raw OCR word fragments and picks one of them. init turns each string and confidence into
 * a Word, cleans it, records its offset in the joined raw text and keeps the valid ones;
 * getProcessedString then returns the kept word that crosses that text's halfway mark. Word can
 * also narrow its text to one token, by character index or by screen position, and gives simple
 * character statistics.
 */
package com.youdao.dict.common.ocr;

import android.graphics.Rect;
import android.text.TextUtils;

import com.youdao.dict.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ResultProcessor {
   private String[] initialStrings;
   private int[] confidences;
   private List<Word> results;
   
   /**
    * confis must be at least as long as words. If either is null, this returns early and leaves
    * results from any earlier call.
    */
   public void init(String[] words, int[] confis) {
      this.initialStrings = words;
      this.confidences = confis;
      
      if (initialStrings == null || confidences == null) {
         return;
      }
      
      results = new ArrayList<Word>();
      int posBase = 0;
      for (int i = 0; i < initialStrings.length; i++) {
         Word word = new Word(initialStrings[i], confidences[i]);
         word.init();
         // pos sums the raw lengths of all earlier strings, dropped ones included: "ab", "x y",
         // "cd" get 0, 2, 5.
         word.setPos(posBase);
         posBase += initialStrings[i].length();
         
         if (word.isValid()) {
            results.add(word);
         }
      }
   }
   
   public String getProcessedString() {
      String ret = "";
      if (results != null && !results.isEmpty()) {
         // totalLength is the last kept word's end offset; the loop sums the kept words' cleaned
         // lengths and returns the first word that pushes the sum past half. Kept "ab"@0, "cde"@2,
         // "f"@5: total 6, sums 2 then 5 > 3, so "cde". Dropped words count in the total only, so
         // the result can stay empty.
         int totalLength = results.get(results.size() - 1).pos + results.get(results.size() - 1).getWord().length();
         int tmpLen = 0;
         for(int i = 0; i < results.size(); i++) {
            tmpLen += results.get(i).getWord().length();
            if (tmpLen > totalLength / 2) {
               ret = results.get(i).getWord();
               break; 
            }
         }
         
         return ret;
      }
      return ret;
   }
   
   public static class Word {
      private String word;
      private int confidence;
      private int pos;
      private boolean isValid;
      
      public Word(String word, int confidence) {
         super();
         this.word = word;
         this.confidence = confidence;
         isValid = false;
      }
      
      public String getRawWord() {
         return word;
      }
      
      public String getWord() {
         return word.toLowerCase();
      }
      
      /**
       * Cuts characters failing Util.isAlpha from both ends, then strips CR and LF. If the end
       * scan stops at index 0 or below (no such character, or only the first one), the word keeps
       * its ends.
       */
      public void trim() {
         if (TextUtils.isEmpty(word)) {
             return;
         } else {
             int start = 0;
             int end = word.length() - 1;
             
             while (start < word.length() - 1) {
                 if (Util.isAlpha(word.charAt(start))) {
                     break;
                 }
                 start++;
             }
             
             while (end >= 0) {
                 if (Util.isAlpha(word.charAt(end))) {
                     break;
                 }
                 end--;
             }
             
             if (start >= word.length() || end <=0) {
                 //do not  handle this!!!
             } else {
                 word = word.substring(start, end + 1);
             }
             
             if (!TextUtils.isEmpty(word)) {
                 word = word.replaceAll("[\n\r]+", "");
             }
         }
     }
      
      /**
       * Keeps only the space-separated token that holds the character at midIndex (clamped to
       * the text): "the quick fox" with 6 gives "quick".
       */
      public void pickMiddle(int midIndex) {
         if (TextUtils.isEmpty(word)) {
            return;
         }
         int mid = Math.max(0, Math.min(midIndex, word.length() - 1));
         int start = word.lastIndexOf(' ', mid) + 1;
         int end = word.indexOf(' ', mid);
         // When mid falls on a space, end equals mid and start is mid + 1, so Math.max yields an
         // empty string: "a b" with 1 gives "".
         word = word.substring(start, end < 0 ? word.length() : Math.max(end, start));
      }
      
      public void setWord(String word) {
         this.word = word;
      }
      
      public int getConfidence() {
         return confidence;
      }
      
      public void setConfidence(int confidence) {
         this.confidence = confidence;
      }
      
      public int getPos() {
         return pos;
      }
      
      public void setPos(int pos) {
         this.pos = pos;
      }
      
      public boolean isValid() {
         return isValid;
      }
      
      /**
       * Any non-empty word starts valid and is rejected if cleanup leaves a '#'. Runs of
       * characters outside ASCII letters, digits, space and the listed punctuation become '#', so
       * "héllo" becomes "h#llo"; a word already holding '#' fails too.
       */
      public void init() {
        if (TextUtils.isEmpty(word)) {
            return;
        } else {
            isValid = true;
            trim();
            word = word.replaceAll("[\n\r]+", "");
            word = word.replaceAll("[^A-Za-z0-9!?.,%$@&*(){}<> :;'\"-]+", "#");

            if (word.contains("#")) {
                isValid = false;
            }
        }
     }
      
      /**
       * True only when the text holds at least one ASCII letter and one ASCII digit, as in "a1".
       */
      public boolean hasCharAndNum() {
         if (TextUtils.isEmpty(word)) {
            return false;
         } else {
            boolean charFound = false;
            boolean numFound = false;
            for(int i = 0; i < word.length(); i++) {
               char c = word.charAt(i);
               if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                  charFound = true;
               }
               if (c >= '0' && c <= '9') {
                  numFound = true;
               }
            }
            
            if (charFound && numFound) {
               return true;
            } 
            return false;
         }
      }
      
      /**
       * Ratio of ASCII capitals to all characters, spaces and punctuation included: "ABc" gives
       * 2/3, "A b" gives 1/3.
       */
      public float getUpcaseRate() {
          if (TextUtils.isEmpty(word)) {
              return 0f;
          } else {
              int upCount = 0;
              for (int i = 0; i < word.length(); i++) {
                  char c = word.charAt(i);
                  if (isUpCase(c)) {
                      upCount++;
                  }
              }
              return (float)(upCount * 1.0 / word.length());
          }
      }
      
      private boolean isUpCase(char c) {
          return c >= 'A' && c <= 'Z';
      }

        /**
         * Estimates each space-separated token's screen span by spreading the rect's width evenly
         * over the characters, then returns the token whose span contains x = windowWidth / 2, or
         * else the token whose midpoint lies nearest to it.
         */
        public String getCenterString(int windowWidth, int windowHeight,
                Rect rect) {
            int totalWidth = rect.right - rect.left;
            int center = windowWidth / 2;

            int cloesestIntersection = 100 * 1000;
            int res = 0;

            int resi1 = 0;
            int resi2 = 0;

            int i1 = rect.left;
            int i2 = rect.right;

            int curi1 = 0;
            int curi2 = 0;

            boolean isNew = true;
            boolean isCh = false;

            // Integer division truncates before the float conversion: width 100 over 7 characters
            // gives 14, not 14.29. An empty word divides by zero here and throws
            // ArithmeticException.
            float dOffset = totalWidth / this.word.length();

            for (int k = 0; k < this.word.length(); k++) {
                if (this.word.charAt(k) == ' ') {
                    if (isCh) {
                        isNew = true;
                        curi2 = k;

                        i1 = (int) (rect.left + curi1 * dOffset);
                        // i1 and i2 are the left x of the token's first and last characters; the
                        // last character's own width is not counted.
                        i2 = (int) (rect.left + (curi2 - 1) * dOffset);

                        int avg = (i2 + i1) / 2;

                        res = (int) Math.abs(center - avg + 0.5);

                        if (i1 <= center && i2 >= center) {
                            cloesestIntersection = res;
                            resi1 = curi1;
                            resi2 = curi2 - 1;
                            break;
                        } else {
                            if (res < cloesestIntersection) {
                                cloesestIntersection = res;
                                resi1 = curi1;
                                resi2 = curi2 - 1;
                            }
                        }
                    }
                    isCh = false;
                } else {
                    isCh = true;

                    if (isNew) {
                        curi1 = k;
                        isNew = false;
                    }

                    if (k == this.word.length() - 1) {
                        curi2 = k;

                        i1 = (int) (rect.left + curi1 * dOffset);
                        i2 = (int) (rect.left + curi2 * dOffset);
                        int avg = (i2 + i1) / 2;
                        res = (int) Math.abs(center - avg + 0.5);

                        if (i1 <= center && i2 >= center) {
                            cloesestIntersection = res;
                            resi1 = curi1;
                            resi2 = curi2;
                            break;
                        } else {
                            if (res < cloesestIntersection) {
                                cloesestIntersection = res;
                                resi1 = curi1;
                                resi2 = curi2;
                            }
                        }
                    }
                }
            }

            // Example: rect 0..100, word "ab cd", windowWidth 120: dOffset 20, center 60; "ab"
            // spans 0..20, "cd" spans 60..80 and covers 60, giving "cd". One-letter tokens fail
            // resi2 > resi1 and yield "".
            if (resi2 > resi1 && resi2 <= this.word.length() - 1
                    && resi1 >= 0) {
                return this.word.substring(resi1, resi2 + 1);
            } else {
                return "";
            }
        }
   }
}
