/*
 * Reports an audio statistics event for a player queue item, using its infoline element for id,
 * style, URLs, media, keywords, channel and paid string; items with no such element are not
 * reported.
 */
package com.youdao.dict.statistics;

import com.youdao.dict.player.model.QueueItem;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;

public class MusicStats {

    public static void doStats(QueueItem queueItem, String action, String type) {

        InfolineElement item = QueueItem.getInfoLineItem(queueItem);
        if (item != null) {

            Stats.doAudioStatistics(action, null, type, String.valueOf(item.id),
                    item.style,
                    item.audioUrl,
                    item.url,
                    item.media,
                    item.getKeywordsStatsString(),
                    item.channelId,
                    InfolineUtil.getPaidStatsString(item)
            );
        }
    }
}
