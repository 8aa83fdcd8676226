/*
 * Registers one common log info per final app key and records which original key maps to it. init
 * rejects invalid info, empty keys and final keys already present. Later lookups resolve an
 * original key to its final key and fetch the info by final key.
 */
package com.ju.lib.datareportV2.api;

import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

class AppKeyManager implements ICommonLogInfo, IAdapterAppKey {
	private static final String TAG = "AppKeyManager";

	/**
	 * Keyed by final app key, and holds at most one info per key.
	 */
	private final Map<String, AbsCommonLogInfo> commonLogInfoMap = new HashMap<>();
	/**
	 * Original key to final key. A second init with the same original key but a new final key
	 * overwrites this entry.
	 */
	private final Map<String, String> originToFinalAppMap = new HashMap<>();

	public AppKeyManager() {
	}

	boolean init(AbsCommonLogInfo commonLogInfo) {
		if (ReportUtils.isOK(commonLogInfo)) {
			final String originalAppKey = commonLogInfo.getAppKey();
			final String finalAppKey = commonLogInfo.getFinalAppKey();
			if (NullUtils.isAnyEmpty(originalAppKey, finalAppKey)){
				LogReportUtils.e(TAG, "init() fail -> empty originalAppKey!");
				return false;
			}
			// Only the final key is checked for duplicates, not the original key.
			if (isAppKeyExists(finalAppKey)) {
				LogReportUtils.w(TAG, "init() fail -> finalAppKey =", finalAppKey, " has been initialized before!");
				return false;
			}
			// Both maps are written only after every check has passed, so a failed init leaves
			// them unchanged.
			commonLogInfoMap.put(finalAppKey, commonLogInfo);
			originToFinalAppMap.put(originalAppKey, finalAppKey);
			LogReportUtils.d(TAG,
					"init() success -> originalAppKey =", originalAppKey,
					",finalAppKey =", finalAppKey,
					",", System.getProperty("line.separator"),
					"commonLogInfo =", commonLogInfo
			);
			return true;
		}
		LogReportUtils.e(TAG, "init() fail -> error commonLogInfo =", commonLogInfo);
		return false;
	}

	public Set<String> getAppKeys() {
		// Returns the HashMap's live key view, which reflects later inits.
		return commonLogInfoMap.keySet();
	}

	boolean isAppKeyExists(String appKey) {
		if (NullUtils.isEmpty(appKey)) {
			return false;
		}
		return commonLogInfoMap.containsKey(appKey);
	}

	@Override
	public AbsCommonLogInfo getCommonLogInfo(String appKey) {
		if (NullUtils.isEmpty(appKey)) {
			return null;
		}
		return commonLogInfoMap.get(appKey);
	}

	@Override
	public String getFinalAppKey(String originAppKey) {
		// Empty input gives "" rather than passing the input through.
		if (NullUtils.isEmpty(originAppKey)) {
			return "";
		}
		final Object finalAppKey = originToFinalAppMap.get(originAppKey);
		// An unregistered key passes through unchanged, e.g. "abc" with no entry returns "abc".
		if (finalAppKey == null) {
			return originAppKey;
		}
		if (finalAppKey instanceof String) {
			return (String) finalAppKey;
		}
		if (finalAppKey instanceof AtomicLong) {
			final String finalAtomicLongAppKey = String.valueOf(((AtomicLong) finalAppKey).get());
			LogReportUtils.writeErrorLog(TAG,
					"getFinalAppKey()" , "->",
					"finalAppKey instanceof AtomicLong", "->",
					"originAppKey =", originAppKey,
					",finalAtomicLongAppKey", finalAtomicLongAppKey);
			return finalAtomicLongAppKey;
		}
		return originAppKey;
	}
}
