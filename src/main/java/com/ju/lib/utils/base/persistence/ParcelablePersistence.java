/*
 * Saves one Parcelable to a file as raw Parcel bytes and reads it back. write wraps the object
 * with writeParcelable, so the bytes carry its class name. read reverses this with readParcelable,
 * using the given class loader to find that class. Both methods report failure instead of
 * throwing: read returns null and write returns false.
 */
package com.ju.lib.utils.base.persistence;

import android.os.Parcel;
import android.os.Parcelable;

import com.ju.lib.utils.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ParcelablePersistence {
	private static final String TAG = "ParcelablePersistence";

	public<T extends Parcelable> T read(String pPath, ClassLoader pLoader) {
		return read(new File(pPath), pLoader);
	}

	@SuppressWarnings("unchecked")
	public<T extends Parcelable> T read(File pPath, ClassLoader pLoader) {
		T ret = null;
		FileInputStream fin = null;

		try {
			fin = new FileInputStream(pPath);
			// The whole file goes into one buffer sized by available(); any failure, including a
			// missing file or a class the loader cannot find, is printed and leaves ret null.
			int iLen = fin.available();
			byte[] inPutBytes = new byte[iLen];
			fin.read(inPutBytes);

			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(inPutBytes, 0, iLen);
			// unmarshall leaves the position at the end of the data, so it must be rewound before
			// reading.
			parcel.setDataPosition(0);
			ret = (T) parcel.readParcelable(pLoader);
			parcel.recycle();
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public boolean write(String pPath, Object pBean) {
		return write(new File(pPath), pBean);
	}

	public boolean write(File pPath, Object pBean) {
		// A null bean also fails this check and returns false.
		if (!(pBean instanceof Parcelable)) {
			LogUtil.w(TAG, "write(File path, Object bean)  ,", pBean, "  is not Parcelable");
			return false;
		}

		if (!pPath.exists()) {// 判断文件是否存在，如果不存在就先创建
			// Missing parent directories are created first; a failure of createNewFile is only
			// printed, and opening the stream below then decides the result.
			pPath.getParentFile().mkdirs();// 创建目录

			try {
				pPath.createNewFile();// 创建文件
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		LogUtil.d(TAG, "write(File path, Object bean),  bean : ", pBean, ",  path : ", pPath);
		Parcelable store = (Parcelable) pBean;

		try {
			// 设置发送路径
			fos = new FileOutputStream(pPath, false);
			// Append is false, so the file is truncated and each write replaces its earlier
			// content.
			bos = new BufferedOutputStream(fos);
			// 将对象序列化为Parcel后写出
			Parcel parcel = Parcel.obtain();
			parcel.writeParcelable(store, 0);
			bos.write(parcel.marshall());
			parcel.recycle();

			bos.flush();
			bos.close();
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "write(File path, Object bean)  e : ", e.getMessage());

			return false;
		}

		return true;
	}
}
