/*
 * Plain mutable holder for a recharge record with id, coin amount, time, type and source, all read
 * and written through accessors.
 */
package com.youdao.bisheng.database;

public class RechargeItem {
    private int id;
    private int coin;
    private Long time;
    private int type;
    private String source;

    public RechargeItem() {
    }

    /**
     * This constructor leaves type at 0 until setType is called.
     */
    public RechargeItem(int id, int coin, Long time, String source) {
        this.id = id;
        this.coin = coin;
        this.time = time;
        this.source = source;
    }

    public int getId() {
        return id;
    }

    public int getCoin() {
        return coin;
    }

    public Long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
    public void setType(int type) {
        this.type = type;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Writes all five fields as one line for logging; a null time or source prints as "null".
     */
    @Override
    public String toString() {
        return "id : " + id + " coin : " + coin +
                " type : " + type +
                " time : " + time + " source : " + source ;
    }
}
