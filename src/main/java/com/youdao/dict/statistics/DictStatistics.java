/*
 * Holds the app-wide usage counters as one eagerly created instance, built on the item table and
 * storage code of DictStatisticsDefine. Callers bump counters with increase, save and reload them
 * through the application context, and use overOneDay to tell when the current window has run a
 * day; reset zeroes the counters and restarts that window. The counters render as a query-style
 * string or as an HTML table.
 */
package com.youdao.dict.statistics;

import android.text.format.Time;

import com.youdao.dict.DictApplication;
import com.youdao.dict.queryserver.offline.OfflineDictManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 词典统计
 */
public class DictStatistics extends DictStatisticsDefine {

	/**
	 * 词典统计实例
	 */
	private static DictStatistics instance = new DictStatistics();

	/**
	 * 词典统计的默认构造函数
	 */
	private DictStatistics() {
		// The superclass constructor has already filled statItems; an index outside 0 to
		// LAST_TOKEN-1 makes increase throw ArrayIndexOutOfBoundsException.
		statistics = new int[DictStatisticsDefine.LAST_TOKEN];
		clean();
		// The window starts now; a later read() replaces this with the stored start time, or with
		// the time of that read when none was saved.
		beginTime = System.currentTimeMillis();

	}

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static DictStatistics getInstance() {
		return instance;
	}

	/**
	 * 清除所有数据
	 */
	public void clean() {
		for (int i = 0; i < statistics.length; i++) {
			statistics[i] = 0;
		}
	}
	
	/**
	 * 重置
	 */
	public void reset() {
		clean();
		beginTime = System.currentTimeMillis();
	}

	/**
	 * 数据增加1
	 * 
	 * @param item
	 * @return 自身实例
	 */
	public DictStatistics increase(int item) {
		// Returns this so calls chain, e.g. increase(a).increase(b).
		statistics[item] += 1;
		return this;
	}
	
	/**
	 * 数据增加
	 * @param item
	 * @param value
	 *            增加的数据
	 */
	public void increase(int item, int value) {
		// Sums use int arithmetic and wrap negative past Integer.MAX_VALUE.
		statistics[item] += value;
	}
	
	/**
	 * 当前时间与开始时间相差是否超过一天
	 * 
	 * @return true 相差超过一天
	 * 			false 相差不足一天
	 */
	public boolean overOneDay() {
		// Whole seconds must exceed 86400: 86,400,999 ms truncates to 86400 s and gives false;
		// 86,401,000 ms gives true.
		return ((System.currentTimeMillis() - beginTime) / 1000 > 24 * 60 * 60);
	}
	
	/**
	 * 从存储中读取数据
	 */
	public void read() {
		read(DictApplication.getInstance().getBaseContext());
	}
	
	/**
	 * 保存数据到存储中
	 */
	public void save() {
		save(DictApplication.getInstance().getBaseContext());
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		appendStatisticsToBuffer(buffer);
		return buffer.toString();
	}
	
	/**
	 * 统计页面显示
	 * 
	 * @return 页面字符串
	 */
	public String getHtmlReport() {
		Time current = new Time();
		current.setToNow();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html>");
		buffer.append("<body>");
		buffer.append("<table>");

		// Only indices with a statItems entry get a row, in HashMap iteration order, which is not
		// insertion order.
		Set<Map.Entry<Integer, String>> entries = statItems.entrySet();
		Iterator<Map.Entry<Integer, String>> it = entries.iterator();
		while (it != null && it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			if (entry != null) {
				renderHtmlStatisticItem(buffer, entry.getValue(), entry.getKey());
			}
		}
		
		// The two offline dictionary counts are read live, not from the counter array.
		renderHtmlStatisticValue(buffer, "DictLibNum", String.valueOf(OfflineDictManager.getInstance().getDictCount()));
		renderHtmlStatisticValue(buffer, "DictLibActive",
			String.valueOf(OfflineDictManager.getInstance().getActiveDictCount()));

		buffer.append("</table>");
		buffer.append("</body>");
		buffer.append("</html>");
		return buffer.toString();
	}

	private void renderHtmlStatisticItem(StringBuffer writer, String item,
			int token) {
		writer.append("<tr><td>");
		writer.append("<b>");
		writer.append(item);
		writer.append("</b>");
		writer.append("</td><td>");
		writer.append(statistics[token]);
		writer.append("</td></tr>");
	}

	private void renderHtmlStatisticValue(StringBuffer writer, String item, String value) {
		writer.append("<tr><td>");
		writer.append("<b>");
		writer.append(item);
		writer.append("</b>");
		writer.append("</td><td>");
		writer.append(value);
		writer.append("</td></tr>");
	}
}
