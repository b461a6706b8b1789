/*
 * Base class for the per-type binders of timeline cards. It holds the context, the raw content
 * entry and an optional tag, and decodes the entry's JSON content into the entity type E. The
 * class used for decoding is looked up in TimelineDataController by the entry's type string.
 * Subclasses implement onBindViewHolder to fill a holder of type H with the decoded entity.
 */
package com.youdao.dict.controller;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.youdao.common.log.YLog;
import com.youdao.dict.model.timeline.TimelineShellData;

public abstract class TimelineBaseHolderManager<H extends TimelineViewController.TimelineBaseHolder, E> {
    private static final Gson gson = new Gson();
    private Context context;
    private TimelineShellData.DataEntity.ContentDataEntity contentDataEntity;
    private Object tag;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public TimelineShellData.DataEntity.ContentDataEntity getContentDataEntity() {
        return contentDataEntity;
    }

    public void setContentDataEntity(TimelineShellData.DataEntity.ContentDataEntity contentDataEntity) {
        this.contentDataEntity = contentDataEntity;
    }

    @Nullable
    public  E getRealDataEntity() {
        // Stays null when decoding fails; any exception, including one from a content entry that
        // was never set, is logged rather than thrown.
        E dataEntity = null;
        try {
            // The cast is unchecked: Gson builds an instance of whatever class is registered for
            // the entry's type.
            dataEntity = (E) gson.fromJson(contentDataEntity.content, TimelineDataController.getDataEntityType(contentDataEntity));
        } catch (Exception e) {
            YLog.e(this, e.toString());
        }
        return dataEntity;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public abstract void onBindViewHolder(H timelineHolder, E dataEntity);
}
