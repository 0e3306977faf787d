package com.elravo.sdk.common.event;

/**
 * 事件标记接口
 */
public interface EventMarker {

}
