/*
 * One-method contract that yields a result from state the implementer already holds, taking no
 * argument.
 */
package com.ju.lib.datareportV2.converter;

/**
 * 单纯的通用转换器接口.
 */
public interface IConverter<OUT> {
    OUT convert();
}
