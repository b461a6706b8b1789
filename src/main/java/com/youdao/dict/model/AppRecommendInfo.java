/*
 * Serializable holder that pairs an array of int positions with an array of ClubInfo entries.
 */
package com.youdao.dict.model;

import java.io.Serializable;

public class AppRecommendInfo implements Serializable {
    private static final long serialVersionUID = -6160253798798746709L;
  
  public int[] positions;
  public ClubInfo[] infos;

}
