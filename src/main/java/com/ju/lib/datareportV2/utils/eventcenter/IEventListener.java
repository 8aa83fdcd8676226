package com.ju.lib.datareportV2.utils.eventcenter;

/**
 * 所有事件监听接口的父接口
 */
public interface IEventListener {
}
