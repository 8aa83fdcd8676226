/*
 * Models the app-launch report event, carrying duration, event parameters and the idfa and oaid
 * identifiers. A Builder gathers the values from setters or from a Map or IConverter through
 * extraObjMethod, and build hands it to the private constructor. convert adds each non-null value,
 * plus the event-type action and page flag, to the parent's map, and the fixed getters supply
 * event code 200001, the app key, versions and log stamp.
 */
package com.ju.loginfo.hitachi_iez;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;

import java.util.Map;

/**
 * 应用启动 logInfo
 */
public class AppLaunchLogInfo extends AbsLogInfo {

	public static class Builder implements IBuilder<AppLaunchLogInfo> {
		/**
		 * 时长
		 */
		private String duration;

		/**
		 * 事件参数
		 */
		private String eventparams;

		/**
		 * idfa
		 */
		private String idfa;

		/**
		 * oaid
		 */
		private String oaid;

		/**
		 * 扩展字段集合
		 */
		private Map<String,String> extendedMap;

		/**
		 * 预留字段
		 */
		private String addition;


		public Builder duration (String duration) {
			this.duration = duration;
			return this;
		}

		public Builder eventparams (String eventparams) {
			this.eventparams = eventparams;
			return this;
		}

		public Builder idfa (String idfa) {
			this.idfa = idfa;
			return this;
		}

		public Builder oaid (String oaid) {
			this.oaid = oaid;
			return this;
		}

		public Builder extendedMap (Map<String,String> extendedMap) {
			this.extendedMap = extendedMap;
			return this;
		}

		public Builder addition (String addition) {
			this.addition = addition;
			return this;
		}


		/**
		 * 从 IConverter 或 Map 中读取字段值
		 */
		public Builder extraObjMethod(Object obj) {
			// Null input, a non-Map input, or an IConverter whose convert result is not a Map
			// returns the builder untouched; extendedMap is never filled from here.
			if (obj == null) {
				return this;
			}

			Map map = null;
			if (obj instanceof IConverter) {
				Object result = ((IConverter) obj).convert();
				if (result instanceof Map) {
					map = (Map) result;
				} else {
					return this;
				}
			} else if (obj instanceof Map){
				map = (Map) obj;
			} else {
				return this;
			}

			Class<?> theClass = AppLaunchLogInfo.class;

			// Each key is looked up with the field's current value supplied, and only a non-null
			// result is applied through the setter, so the method can be called again to layer
			// more values.
			String duration = extractStringValueFromMap(theClass.getSimpleName(), map,"duration", this.duration);
			if (duration != null) {
				duration(duration);
			}

			String eventparams = extractStringValueFromMap(theClass.getSimpleName(), map,"eventparams", this.eventparams);
			if (eventparams != null) {
				eventparams(eventparams);
			}

			String idfa = extractStringValueFromMap(theClass.getSimpleName(), map,"idfa", this.idfa);
			if (idfa != null) {
				idfa(idfa);
			}

			String oaid = extractStringValueFromMap(theClass.getSimpleName(), map,"oaid", this.oaid);
			if (oaid != null) {
				oaid(oaid);
			}

			String addition = extractStringValueFromMap(getClass().getSimpleName(), map, "addition", this.addition);
			if (addition != null) {
				addition(addition);
			}

			return this;
		}

		@Override
		public AppLaunchLogInfo build () {
			return new AppLaunchLogInfo(this);
		}
	}



	/**
	 * Only Builder.build reaches this private constructor; one Builder can build several
	 * instances, each taking the builder's field references as they are at that moment.
	 */
	private AppLaunchLogInfo (Builder builder) {
		this.duration = builder.duration;
		this.eventparams = builder.eventparams;
		this.idfa = builder.idfa;
		this.oaid = builder.oaid;
		this.extendedMap = builder.extendedMap;
		this.addition = builder.addition;
	}


	@Override
	public final Map<String, String> convert() {
		Map<String, String> map = super.convert();
		map.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
		// withViewNodeInfo returns false here, so the flag is always "0".
		map.put("iscontainspage", withViewNodeInfo()?"1":"0");
		// Null fields are skipped, so the map holds only keys that were set; none of duration,
		// eventparams, idfa or oaid is required.
		if (this.duration != null) {
			map.put("duration", this.duration);
		}
		if (this.eventparams != null) {
			map.put("eventparams", this.eventparams);
		}
		if (this.idfa != null) {
			map.put("idfa", this.idfa);
		}
		if (this.oaid != null) {
			map.put("oaid", this.oaid);
		}
		return map;
	}

	/**
	 * 时长
	 */
	private String duration;

	/**
	 * 事件参数
	 */
	private String eventparams;

	/**
	 * idfa
	 */
	private String idfa;

	/**
	 * oaid
	 */
	private String oaid;


	/**
	 * 事件唯一识别码
	 */
	@Override
	public final String getEventCode () {
		return "200001";
	}

	
	/**
	 * 应用编码,用于唯一标识一个应用
	 */
	@Override
	public final String getAppKey () {
		return LogReporter.getInstance().getFinalAppKey("YOUR_APP_KEY");
	}

	
	/**
	 * 业务版本号
	 */
	@Override
	public final String getVersion () {
		return "1.0";
	}

	
	/**
	 * 具体应用的版本号
	 */
	@Override
	public final String getAppDevVersion () {
		return "1.0.3";
	}


	/**
	 * 事件类型相关行为
	 */
	@Override
	public final int getEventTypeAction() {
		return 4;
	}


	/**
	 * 日志大类标志位
	 */
	@Override
	public final int getLogStamp() {
		return 1033;
	}


	/**
	 * 是否需要View相关属性内容
	 */
	@Override
	public final boolean withViewNodeInfo() {
		return false;
	}
}
