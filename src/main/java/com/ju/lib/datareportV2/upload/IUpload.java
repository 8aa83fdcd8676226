/*
 * Contract for sending one payload under an app key and returning the HTTP response.
 * Implementations are reusable objects that Factory obtains from ReusablePool by class.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datareportV2.utils.reusepool.IReusable;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

public interface IUpload<T> extends IReusable {

    HiResponse upload(String appKey, T uploadData);

    final class Factory {

        public static <T> IUpload<T> create(Class<? extends IUpload<T>> uploaderClazz) {
            // A null class returns null without reaching the pool.
            if (uploaderClazz == null) {
                return null;
            }
            return ReusablePool.obtain(uploaderClazz);
        }
    }

}
