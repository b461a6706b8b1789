/*
 * Collects timing, size and dictionary details for one word query and reports them to Stats as
 * strings. The constructor fixes the word, le, timestamp, network state and fetch start time.
 * Callers then fill the public fetch-end, size, render and dictionary fields before calling
 * doneWithLogByWord or doneWithLogByDict, which read everything through the string getters.
 */
package com.youdao.dict.model;

import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;

public class InnerTimeStatsQueryWordBean {
	public final String word;
	public final String le;
	public final long timeStamp;
	private final int netState;
	private final long startGetDataTime;
	
	public long endGetDataTime = 0;
	public int dataSize = 0;
	public long startRenderTime = 0;
	public long endRenderTime = 0;
	
	public int num = 0;
	public ArrayList<String> dicts = new ArrayList<String>();
	public int pos = 0;

	public static int QUERY_FAILE_DATA_SIZE = -1;

	public InnerTimeStatsQueryWordBean(String _word, String _le,
			long _timeStamp, int _netState, long _startGetDataTime) {
		word = _word;
		le = _le;
		timeStamp = _timeStamp;
		netState = _netState;
		startGetDataTime = _startGetDataTime;
	}

	public long getOriginStartGetDataTime() {
		return startGetDataTime;
	}

	
	/**
	 * Elapsed fetch time as text. For example, a start of 1000 and an end of 1350 give "350".
	 * While endGetDataTime is still 0, the result is negative.
	 */
	public String getDataGetConsumeTime() {
		return String.valueOf(endGetDataTime - startGetDataTime);
	}
	
	public String getDataSize() {
		return String.valueOf(dataSize);
	}
	
	public String getDataRenderConsumeTime() {
		return String.valueOf(endRenderTime - startRenderTime);
	}
	
	public String getDictNum() {
		return String.valueOf(num);
	}
	
	/**
	 * Joins dicts with "|". For example, [a, b] gives "a|b", and an empty list gives an empty
	 * string.
	 */
	public String getDictsName() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dicts.size(); ++i) {
			if (i != 0) {
				sb.append("|");
			}
			
			sb.append(dicts.get(i));
		}
		
		return sb.toString();
	}
	
	public int getOriginPos() {
		return pos;
	}
	
	public String getPos() {
		return String.valueOf(pos);
	}
	
	public int getOriginNetState() {
		return netState;
	}
	
	public void doneWithLogByWord() {
		// Both log methods build the same id by appending timeStamp to the agent's imei. This one
		// sends the dictionary count, where the per-dictionary variant sends pos.
		Stats.doQueryByWordStatistics(Env.agent().imei() + timeStamp,
				"definition_show_all", word, le,
				getDataGetConsumeTime(), getDataRenderConsumeTime(),
				getNetState(),  getDataSize(), getDictsName(), getDictNum());
	}
	
	public void doneWithLogByDict() {
		Stats.doQueryByDictStatistics(Env.agent().imei() + timeStamp,
				"definition_show", word, le,
				getDataGetConsumeTime(), getDataRenderConsumeTime(),
				getNetState(), getDataSize(), getDictsName(), getPos());
	}
	
	/**
	 * Maps codes 1 to 4 and -1 to labels. Any other code reports "OTHER".
	 */
	public String getNetState() {
		String strNetState = "OTHER";

		switch (netState) {
		case 1:
			strNetState = "2G";
			break;
		case 2:
			strNetState = "3G";
			break;
		case 3:
			strNetState = "4G";
			break;
		case 4:
			strNetState = "WIFI";
			break;
		case -1:
			strNetState = "NO";
			break;
		}

		return strNetState;
	}
}
