/*
 * Pairs a series name with an optional numeric position within that series.
 */
package com.netease.pris.book.library;

import java.math.BigDecimal;

public final class SeriesInfo
{
  public final String Name;
  public final BigDecimal Index;
  public static BigDecimal createIndex(String index)
  {
    BigDecimal ret = null;
    if (index != null)
    {
      try
      {
        // Null or unparsable text gives null, and "2.50" becomes 2.5.
        ret = new BigDecimal(index).stripTrailingZeros();
      }
      catch (NumberFormatException e)
      {
      }
    }
    return ret;
  }
  public SeriesInfo(String name, BigDecimal index)
  {
    Name = name;
    Index = index;
  }
}
