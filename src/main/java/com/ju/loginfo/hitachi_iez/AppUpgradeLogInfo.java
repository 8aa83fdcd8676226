/*
 * Models the app-upgrade report event, carrying the result, step, target version and operation
 * type of an upgrade. Values reach a Builder through chained setters or through extraObjMethod,
 * which reads them from a Map or from an IConverter's Map. build passes the Builder to the private
 * constructor, which copies each field. convert then adds the event-type action, a page flag and
 * every non-null upgrade field to the parent's map, while the fixed getters give event code 200003
 * and the shared app key, versions and log stamp.
 */
package com.ju.loginfo.hitachi_iez;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;

import java.util.Map;

/**
 * 应用升级 logInfo
 */
public class AppUpgradeLogInfo extends AbsLogInfo {

	public static class Builder implements IBuilder<AppUpgradeLogInfo> {
		/**
		 * 事件结果
		 */
		private String eventresult;

		/**
		 * 步骤名称
		 */
		private String eventstep;

		/**
		 * 目标版本
		 */
		private String nextversion;

		/**
		 * 操作类型
		 */
		private String opertype;

		/**
		 * 扩展字段集合
		 */
		private Map<String,String> extendedMap;

		/**
		 * 预留字段
		 */
		private String addition;


		public Builder eventresult (String eventresult) {
			this.eventresult = eventresult;
			return this;
		}

		public Builder eventstep (String eventstep) {
			this.eventstep = eventstep;
			return this;
		}

		public Builder nextversion (String nextversion) {
			this.nextversion = nextversion;
			return this;
		}

		public Builder opertype (String opertype) {
			this.opertype = opertype;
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
			// The input must be a Map or an IConverter producing one; any other object, or null,
			// returns this builder with nothing changed.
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

			Class<?> theClass = AppUpgradeLogInfo.class;

			// The current field is handed to the lookup along with the key, and a non-null result
			// is applied through the matching setter, so the same builder can be filled in several
			// passes.
			String eventresult = extractStringValueFromMap(theClass.getSimpleName(), map,"eventresult", this.eventresult);
			if (eventresult != null) {
				eventresult(eventresult);
			}

			String eventstep = extractStringValueFromMap(theClass.getSimpleName(), map,"eventstep", this.eventstep);
			if (eventstep != null) {
				eventstep(eventstep);
			}

			String nextversion = extractStringValueFromMap(theClass.getSimpleName(), map,"nextversion", this.nextversion);
			if (nextversion != null) {
				nextversion(nextversion);
			}

			String opertype = extractStringValueFromMap(theClass.getSimpleName(), map,"opertype", this.opertype);
			if (opertype != null) {
				opertype(opertype);
			}

			String addition = extractStringValueFromMap(getClass().getSimpleName(), map, "addition", this.addition);
			if (addition != null) {
				addition(addition);
			}

			return this;
		}

		@Override
		public AppUpgradeLogInfo build () {
			return new AppUpgradeLogInfo(this);
		}
	}



	/**
	 * Field references are copied as they are, so the extendedMap given to the builder is the same
	 * map object held here.
	 */
	private AppUpgradeLogInfo (Builder builder) {
		this.eventresult = builder.eventresult;
		this.eventstep = builder.eventstep;
		this.nextversion = builder.nextversion;
		this.opertype = builder.opertype;
		this.extendedMap = builder.extendedMap;
		this.addition = builder.addition;
	}


	@Override
	public final Map<String, String> convert() {
		Map<String, String> map = super.convert();
		map.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
		map.put("iscontainspage", withViewNodeInfo()?"1":"0");
		// Keys whose field is null are omitted; a report with no upgrade details still carries the
		// parent's fields, eventtypeaction and iscontainspage.
		if (this.eventresult != null) {
			map.put("eventresult", this.eventresult);
		}
		if (this.eventstep != null) {
			map.put("eventstep", this.eventstep);
		}
		if (this.nextversion != null) {
			map.put("nextversion", this.nextversion);
		}
		if (this.opertype != null) {
			map.put("opertype", this.opertype);
		}
		return map;
	}

	/**
	 * 事件结果
	 */
	private String eventresult;

	/**
	 * 步骤名称
	 */
	private String eventstep;

	/**
	 * 目标版本
	 */
	private String nextversion;

	/**
	 * 操作类型
	 */
	private String opertype;


	/**
	 * 事件唯一识别码
	 */
	@Override
	public final String getEventCode () {
		return "200003";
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
		// Upgrade, launch and exit events all use action 4; convert writes it as eventtypeaction.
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
