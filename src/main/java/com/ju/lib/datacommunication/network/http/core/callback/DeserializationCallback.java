/*
 * Supplies the parse step for AbstractCallback by reading the whole response body as a string and
 * converting it to the target class with an IDeserializer, which is JSON unless another is given.
 * A deserialization failure is rethrown as HttpException 1002, which the base class then delivers
 * to onFailure.
 */
package com.ju.lib.datacommunication.network.http.core.callback;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.deserialization.DeserializeException;
import com.ju.lib.datacommunication.network.http.core.deserialization.IDeserializer;
import com.ju.lib.datacommunication.network.http.core.deserialization.JsonDeserializer;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

public abstract class DeserializationCallback<T> extends AbstractCallback<T> {
	private static final String TAG = "HTTP2.DeserializationCallback";
	/**
	 * default deserializer
	 */
	private static final IDeserializer getDefaultDeserializer() {
		return new JsonDeserializer();
	}
	/*
	 * 目标类型
	 */
	private Class<T> mCls;
	/**
	 * 反序列化器，默认为json反序列化
	 */
	private IDeserializer mDeserializer;
	
	public DeserializationCallback(Class<T> cls) {
		this(cls, getDefaultDeserializer());
	}
	
	/**
	 * A null deserializer is not an error: it is replaced by a new JsonDeserializer and only
	 * logged.
	 */
	public DeserializationCallback(Class<T> cls, IDeserializer deserializer) {
		if(deserializer == null) {
			deserializer = getDefaultDeserializer();
			HttpLog.e(TAG, "DeserializationCallback: Deserializer is null! use default Deserializer");
		}
		mCls = cls;
		mDeserializer = deserializer;
	}

	@Override
	final T parse(HiResponse response) throws HttpException {
		String json;
		try {
			json = response.getBody().string();
			return mDeserializer.transform(json, mCls);
		} catch (DeserializeException e) {
			// Wrapping with code 1002 makes the base class report this through onFailure with
			// status 1002 and the original cause attached.
			throw new HttpException(1002, "Parse response error! ", e);
		}
	}

}
