/*
 * Converts HTML attribute strings into numbers: colors into packed 0xRRGGBB ints, px, pt and em
 * lengths into device pixels, and percentages into fractions. Each parser returns a two-slot array
 * whose first slot is 1 on success or -1 on failure and whose second slot holds the value, so
 * callers must check the flag before using the value. The length converter reads display metrics
 * from the application instance. Color names are resolved through a static table that is filled
 * once when the class loads.
 */
package com.netease.pris.book.formats.html;

import com.youdao.dict.DictApplication;

import java.util.Hashtable;

public class HTMLUtility
{
	public static final byte em_AlignNormal = 0;

	/**
	 * The non-zero alignment values are distinct powers of two (1, 2, 4, 8, 16), so they can be
	 * combined with bitwise OR as flags; em_AlignNormal is 0 and sets no bit.
	 */
	public static final byte em_AlignLeft = 1;

	public static final byte em_AlignTop = 2;

	public static final byte em_AlignRight = 4;

	public static final byte em_AlignBottom = 8;

	public static final byte em_AlignCenter = 16;
	
	/**
	 * Keys are lower-case, and parseColor lower-cases its input before lookup, so "Red" and "RED"
	 * both resolve to 0xFF0000.
	 */
	static Hashtable<String, Integer> colorTable = new Hashtable<String, Integer>();

	/*
	 * 构造静态的颜色数据表，只包含了7种颜色
	 */
	static
	{
		
		colorTable.put("red", new Integer(0xFF0000));
		colorTable.put("green", new Integer(0x00FF00));
		colorTable.put("blue", new Integer(0x0000FF));

		colorTable.put("yellow", new Integer(0xFFFF00));
		colorTable.put("black", new Integer(0x000000));
		colorTable.put("white", new Integer(0xFFFFFF));
		colorTable.put("gray", new Integer(0x888888));
	}

	/**
	 * 解析值并将其返回为颜色，支持如下的表示 #xFF0000 #FF0000 rgb(255,0,0) Red ----
	 * 返回数组的第一位：-1表示未定义，1表示有效；第二位为颜色值
	 * 
	 * @param data String 解析的字符串
	 * @param radio int
	 * @return int[]
	 */
	public static int[] parseColor(String data, int radio)
	{
		if (data == null)
		{
			return new int[] { -1, 0 };
		}

		String strColor = data.trim();

		//支持使用标准的RGB（XXX,XXX,XXX）,字符串的形式来标明数据
		String rgb = null;
		boolean bIsRgb = strColor.startsWith("rgb(");
		if (bIsRgb)
		{
			rgb = "rgb(";
		}
		boolean bIsRGB = strColor.startsWith("RGB(");
		if (bIsRGB)
		{
			rgb = "RGB(";
		}

		if ((bIsRgb) || (bIsRGB))
		{
			// Parsing starts just after the prefix, and each component is cut at the next
			// delimiter, so "rgb(255, 128, 0)" gives 255, 128 and 0 after trimming and packs to
			// 0xFF8000.
			int lBegin = strColor.indexOf(rgb) + rgb.length();
			int lEnd = strColor.indexOf(",");

			if (lEnd == -1)
			{
				return new int[] { -1, 0 };
			}

			try
			{
				String temp = strColor.substring(lBegin, lEnd);
				int dValue = Integer.parseInt(temp.trim());

				lBegin = lEnd + ",".length();
				lEnd = strColor.indexOf(",", lBegin);

				if (lEnd == -1)
				{
					return new int[] { -1, 0 };
				}

				temp = strColor.substring(lBegin, lEnd);
				int dValue2 = Integer.parseInt(temp.trim());

				lBegin = lEnd + ",".length();
				lEnd = strColor.indexOf(")", lBegin);

				if (lEnd == -1)
				{
					return new int[] { -1, 0 };
				}

				temp = strColor.substring(lBegin, lEnd);
				int dValue3 = Integer.parseInt(temp.trim());

				// The first component fills bits 16 to 23, the second bits 8 to 15 and the third
				// the low byte.
				return new int[] { 1, (dValue << 16) | (dValue2 << 8) | dValue3 };
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return new int[] { -1, 0 };
			}
		}

		if (strColor.startsWith("#"))
		{
			try
			{
				boolean b = (strColor.startsWith("#x")) | (strColor.startsWith("#X"));

				// rl is the prefix length skipped before digits are counted: 2 for "#x" or "#X",
				// otherwise 1.
				int rl = 1;
				if (b)
				{
					rl = 2;
				}

				int i;
				for (i = rl; i < strColor.length(); i++)
				{
					char c = strColor.charAt(i);
					//对于值模式则需要满足
					if ((c >= '0') && (c <= '9') || ((b || (radio == 16)) && (c >= 'a') && (c <= 'f'))
							|| ((b || (radio == 16)) && (c >= 'A') && (c <= 'F')))
					{

					}
					else
					{
						break;
					}
				}

				// After the loop i is one past the last accepted digit; subtracting the prefix
				// length makes it the digit count, e.g. "#FF0000" gives i = 6.
				i -= rl;
				// Only 2 to 7 accepted digits are parsed; trailing characters after the digits are
				// ignored, so "#FF0000zz" still gives 0xFF0000.
				if ((i > 1) && (i < 8))
				{
					String strNum = null;
					if (b == true)
					{
						strNum = strColor.substring(0 + 2, 2 + i);
					}
					else
					{
						strNum = strColor.substring(0 + 1, 1 + i);
					}
					//是否为RGB格式，没有前导标志的情况下，含有十六进制 
					if ((b == true) || (radio == 16))
					{
						// A three-digit hex shorthand doubles each digit, so "#F0A" becomes
						// "FF00AA".
						if (strNum.length() == 3)
						{
							StringBuffer realRGB = new StringBuffer();
							realRGB.append(strNum.charAt(0));
							realRGB.append(strNum.charAt(0));
							realRGB.append(strNum.charAt(1));
							realRGB.append(strNum.charAt(1));
							realRGB.append(strNum.charAt(2));
							realRGB.append(strNum.charAt(2));
							strNum = realRGB.toString();
						}

						return new int[] { 1, Integer.parseInt(strNum, 16) };
					}
					else
					{
						return new int[] { 1, Integer.parseInt(strNum, 10) };
					}
				}
				else
				{
					return new int[] { -1, 0 };
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return new int[] { -1, 0 };
			}
		}
		//表示颜色
		else if (colorTable.containsKey(strColor.toLowerCase()))
		{
			return new int[] { 1, colorTable.get(strColor.toLowerCase()).intValue() };
		}

		return new int[] { -1, 0 };
	}


	/**
	 * 将px、pt、em单位的字符串转换为像素值，返回数组的第一位为1表示有效，-1表示无效
	 * 
	 * @param data String
	 * @return float[]
	 */
	public static float[] stringToPixel(String data)
	{
		if ((data == null) || (data.trim().length() == 0))
		{
			return new float[] { -1, 0 };
		}

		String str = data.toLowerCase();
		try
		{
			if (str.endsWith("px"))
			{
				// The number is the text before the unit, so "12PX" is lower-cased to "12px" and
				// gives 12 times the display density.
				String num = str.substring(0, str.indexOf("px"));

				float f = Float.parseFloat(num);

				f = f * (DictApplication.getInstance().getResources().getDisplayMetrics().density);

				if (f < 0)
				{
					f = 0;
				}

				return new float[] { 1, f };
			}
			else if (str.endsWith("pt"))
			{
				String num = str.substring(0, str.indexOf("pt"));

				float f = Float.parseFloat(num);

				//将pt转换为像素
				f = (f * DictApplication.getInstance().getResources().getDisplayMetrics().densityDpi / 72f);

				if (f < 0)
				{
					f = 0;
				}

				return new float[] { 1, f };
			}
			else if (str.endsWith("em"))
			{
				String num = str.substring(0, str.indexOf("em"));

				float f = Float.parseFloat(num);

				//将1em约设置为16像素
				f = (f * 16) * DictApplication.getInstance().getResources().getDisplayMetrics().density;

				if (f < 0)
				{
					f = 0;
				}

				return new float[] { 1, f };
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		// Reached when the unit is not px, pt or em, or when the number fails to parse.
		return new float[] { -1, 0 };
	}


	/**
	 * 将xx%的字符串转换为实际的数值，比如 30% --》 0.3，输入不对则第一位返回-1
	 * 
	 * @param data String
	 * @return float[]
	 */
	public static float[] percentStringToFloat(String data)
	{
		if ((data == null) || (data.trim().length() == 0))
		{
			return new float[] { -1, 0 };
		}

		int idx = data.indexOf("%");
		if (idx == -1)
		{
			return new float[] { -1, 0 };
		}
		else
		{
			// Only the text before the first '%' is parsed, so "30%" gives 0.3. A negative value
			// is not clamped here, unlike in stringToPixel.
			String num = data.substring(0, idx);

			try
			{
				float f = Float.parseFloat(num) / 100;

				return new float[] { 1, f };
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				// Non-numeric text before '%', such as "abc%", ends here with the failure flag.
				return new float[] { -1, 0 };
			}
		}
	}

}
