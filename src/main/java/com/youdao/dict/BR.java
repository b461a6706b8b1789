/*
 * Gives each bindable property name a fixed integer id, so code can refer to a property by number
 * rather than by string. Ids run from 0 to 24 in alphabetical order of name, and no two names
 * share an id.
 */
package com.youdao.dict;

public class BR {
  /**
   * Id 0 is reserved for _all, which sorts before every real property name; the remaining names
   * take ids 1 upward.
   */
  public static final int _all = 0;

  public static final int announcement = 1;

  public static final int arrowUp = 2;

  public static final int cfEntity = 3;

  public static final int cjEntity = 4;

  public static final int ckEntity = 5;

  public static final int fcEntity = 6;

  public static final int iEntity = 7;

  public static final int index = 8;

  public static final int info = 9;

  public static final int infoActionListener = 10;

  public static final int jcEntity = 11;

  public static final int kcEntity = 12;

  public static final int lesson = 13;

  public static final int message = 14;

  public static final int onClickListener = 15;

  public static final int size = 16;

  public static final int teacher = 17;

  public static final int tipMessage = 18;

  public static final int trEntity = 19;

  public static final int trsEntity = 20;

  public static final int user = 21;

  public static final int wordEntity = 22;

  public static final int xPos = 23;

  public static final int yPos = 24;
}
