package com.ju.lib.datareportV2.storage;

/**
 * Task callback
 */
public interface ITaskCallback extends Runnable {

}
