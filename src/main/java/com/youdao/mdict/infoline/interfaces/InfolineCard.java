package com.youdao.mdict.infoline.interfaces;

import android.support.annotation.Nullable;

import com.youdao.dict.model.EntranceEntity;
import com.youdao.mdict.models.InfolineElement;

/**
 * 信息流卡片接口(统一添加,点击事件监听等)
 */
public interface InfolineCard {
    /**
     * 设置卡片中的数据
     * 只是设置内存中的数据
     * 是否需要更新ui由调用者决定
     */
    void setData(InfolineElement data, int position);

    /**
     * 获取卡片当前的数据
     * 一般用于分析卡片类型
     * 或者更新部分ui时使用
     *
     * @return InfolineElement
     */
    InfolineElement getData();

    /**
     * 获取在RecyclerView里的位置
     * 某些点击event需要设置该值
     *
     * @return int
     */
    int getPosition();

    /**
     * 设置点击事件监听
     *
     * @param onCardClickListener 外部监听接口
     */
    void setOnCardClickListener(@Nullable OnCardClickListener onCardClickListener);

    /**
     * Read state is passed apart from setData, so a card can be marked read without resetting its
     * data.
     */
    void setRead(boolean isRead);

    /**
     * Also kept apart from setData; the entity is not part of InfolineElement.
     */
    void setEntranceEntity(EntranceEntity entranceEntity);

    /**
     * OnCardClickListener
     */
    interface OnCardClickListener {
        /**
         * onClick<br/>
         * 作用：点击事件
         *
         * @param card InfolineCard
         */
        void onClick(InfolineCard card);
    }

}
