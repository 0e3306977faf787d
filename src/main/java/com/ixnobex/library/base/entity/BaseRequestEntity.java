package com.ixnobex.library.base.entity;

/**
 * The envelope of every api response: status 1 is success, msg explains a failure, data holds the
 * payload, next the next page and abtag the experiment tag of a feed.
 */
public class BaseRequestEntity<T> {
    private int status;
    private String msg;
    private T data;
    private int next;
    private String abtag;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getNext() {
        return next;
    }

    public String getAbtag() {
        return abtag;
    }

    @Override
    public String toString() {
        return "BaseRequestEntity{status=" + status + ", msg='" + msg + "', data=" + data + ", next=" + next + "}";
    }
}
