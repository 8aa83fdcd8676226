/*
 * Response envelopes that Gson fills from JSON: one holds single data, the other a list.
 */
package com.jalveno.iez2.http

/**
 * 接口返回：code 为 "200" 时 data 有效，否则 message 说明原因
 */
class ResultData<T>(val code: String, val message: String?, val data: T)

class ResultListData<T>(val code: String, val message: String?, val data: List<T>)
