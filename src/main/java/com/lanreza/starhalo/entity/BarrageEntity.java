package com.lanreza.starhalo.entity;

/**
 * A live comment shown over a video at offset_time.
 */
public class BarrageEntity {
    private String msg;
    private int offset_time;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getOffset_time() {
        return offset_time;
    }

    public void setOffset_time(int offset_time) {
        this.offset_time = offset_time;
    }
}
