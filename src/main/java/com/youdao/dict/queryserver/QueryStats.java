/*
 * Records query outcomes in the shared statistics singleton. A success bumps a per-token counter
 * and adds the elapsed time to a paired counter. Tokens 6 to 9 also bump a web success or web
 * failure counter.
 */
package com.youdao.dict.queryserver;

import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.statistics.DictStatistics;

public class QueryStats {

    public static void successful(DictRequest req, DictResponse res) {
        DictStatistics stats = DictStatistics.getInstance();
        if (req == null || res == null) {
            return;
        }
        // Elapsed time runs from the request stamp to the response end and is narrowed to int;
        // timeStamp 1200 and endTime 1500 give 300.
        int time = (int) (res.endTime - req.timeStamp);
        switch (req.queryToken) {
        case 1:
            stats.increase(17);
            stats.increase(18, time);
            break;
        case 3:
            stats.increase(19);
            stats.increase(46, time);
            break;
        case 6:
            stats.increase(20);
            stats.increase(21, time);
            break;
        case 7:
            stats.increase(26);
            stats.increase(27, time);
            break;
        case 8:
        // Tokens 8 and 9 share one counter pair.
        case 9:
            stats.increase(24);
            stats.increase(25, time);
            break;
        default:
            break;
        }
        // Token 6, for example, counts in its own pair and again here as a web success.
        if (isOnQueringWeb(req.queryToken)) {
            stats.increase(13);
        }

    }

    public static void failed(DictRequest req, DictResponse res) {
        DictStatistics stats = DictStatistics.getInstance();
        if (isOnQueringWeb(req.queryToken)) {
            stats.increase(14);
        }
    }

    // Tokens 6 to 9 are the web query tokens
    private static boolean isOnQueringWeb(int queryToken) {
        return queryToken >= 6 && queryToken < 10;
    }

}
