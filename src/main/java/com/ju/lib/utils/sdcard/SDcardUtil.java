package com.ju.lib.utils.sdcard;

import android.os.Environment;
import android.os.StatFs;

public class SDcardUtil {

	/**get SDcard rootDir path*/
	public static String getSDcardPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	
	/**get the total space of the SDcard*/
	public static long getSdcardTotalSpace() {

		// Capacity is block count times block size, e.g. 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000 bytes.
		StatFs statFs = new StatFs(Environment
				.getExternalStorageDirectory().getPath());

		long totalBlocks = statFs.getBlockCountLong();

		// 每个block的大小
		long blockSize = statFs.getBlockSizeLong();

		// 计算存储空间

		return totalBlocks * blockSize;
	}
	
	/**get the avilable space of the SDcard*/
	public static long getSdcardFreeSpace() {
		// Counts only the blocks available to apps, so this can be lower than the filesystem's
		// free total.
		StatFs statFs = new StatFs(Environment
				.getExternalStorageDirectory().getPath());

		// 计算总的可用存储块数
		long availableSize = statFs.getAvailableBlocksLong();

		// 获取单个存储块的大小
		long blockSize = statFs.getBlockSizeLong();

		// 计算存储空间

		return availableSize * blockSize;
	}
	
	/**check if SDcard is mounted*/
	public static boolean isSdcardMounted(){
		String stateString = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if(stateString.equals(Environment.MEDIA_MOUNTED)){//sdcard is mounted
			return true;
		}else{
			return false;
		}
	}
}
