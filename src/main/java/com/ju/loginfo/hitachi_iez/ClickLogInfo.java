/*
 * Models a click report event that also exposes the clicked View through IViewNode. A Builder
 * gathers the clicked object, its group, the current and referring page, category and sid, either
 * from setters or from a Map or IConverter via extraObjMethod. elementView adds the View, its id
 * and an extra view map. build runs the private constructor, which holds the View only weakly;
 * convert adds the event-type action, a page flag of "1" and each non-null field to the parent's
 * map. The fixed getters give event code 202002, action 2 and the shared app key, versions and log
 * stamp.
 */
package com.ju.loginfo.hitachi_iez;

import android.view.View;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.view.IViewNode;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 点击 logInfo
 */
public class ClickLogInfo extends AbsLogInfo implements IViewNode  {

	/**
	 * Mutable, chainable collector: every setter returns the same Builder, and nothing is checked
	 * before build, which accepts any mix of null fields.
	 */
	public static class Builder implements IBuilder<ClickLogInfo> {
		/**
		 * 事件参数
		 */
		private String eventparams;

		/**
		 * 按键结果,如无,则为空
		 */
		private String eventresult;

		/**
		 * 点击控件id
		 */
		private String objectid;

		/**
		 * 点击控件名称
		 */
		private String objectname;

		/**
		 * 点击控件类型
		 */
		private String objecttype;

		/**
		 * 对象所在上一级的id
		 */
		private String groupid;

		/**
		 * 对象所在上一级的名称
		 */
		private String groupname;

		/**
		 * 上一种页面id
		 */
		private String pagereferrer;

		/**
		 * 上一种页面名称
		 */
		private String pagereferrertitle;

		/**
		 * 当前页面id
		 */
		private String curpageid;

		/**
		 * 当前页面名称
		 */
		private String curpagename;

		/**
		 * 当前页面类型
		 */
		private String pagetype;

		/**
		 * 商品类目编码
		 */
		private String categorycode;

		/**
		 * sid
		 */
		private String sid;

		/**
		 * 扩展字段集合
		 */
		private Map<String,String> extendedMap;

		/**
		 * 预留字段
		 */
		private String addition;

		/**
		 * These three are set together only through elementView and are not read by
		 * extraObjMethod; they stay null if elementView is never called.
		 */
		private View elementView;
		private String elementId;
		private Map<String, String> extendViewMap;

		public Builder eventparams (String eventparams) {
			this.eventparams = eventparams;
			return this;
		}

		public Builder eventresult (String eventresult) {
			this.eventresult = eventresult;
			return this;
		}

		public Builder objectid (String objectid) {
			this.objectid = objectid;
			return this;
		}

		public Builder objectname (String objectname) {
			this.objectname = objectname;
			return this;
		}

		public Builder objecttype (String objecttype) {
			this.objecttype = objecttype;
			return this;
		}

		public Builder groupid (String groupid) {
			this.groupid = groupid;
			return this;
		}

		public Builder groupname (String groupname) {
			this.groupname = groupname;
			return this;
		}

		public Builder pagereferrer (String pagereferrer) {
			this.pagereferrer = pagereferrer;
			return this;
		}

		public Builder pagereferrertitle (String pagereferrertitle) {
			this.pagereferrertitle = pagereferrertitle;
			return this;
		}

		public Builder curpageid (String curpageid) {
			this.curpageid = curpageid;
			return this;
		}

		public Builder curpagename (String curpagename) {
			this.curpagename = curpagename;
			return this;
		}

		public Builder pagetype (String pagetype) {
			this.pagetype = pagetype;
			return this;
		}

		public Builder categorycode (String categorycode) {
			this.categorycode = categorycode;
			return this;
		}

		public Builder sid (String sid) {
			this.sid = sid;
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
		 * All three values are replaced at once, so passing null for one clears any earlier value
		 * of it.
		 */
		public Builder elementView (View elementView, String elementId, Map<String, String> extendViewMap) {
			this.elementView = elementView;
			this.elementId = elementId;
			this.extendViewMap = extendViewMap;
			return this;
		}



		/**
		 * 从 IConverter 或 Map 中读取字段值
		 */
		public Builder extraObjMethod(Object obj) {
			// Null, a non-Map object, or an IConverter whose convert does not yield a Map returns
			// this builder unchanged; otherwise the fourteen event keys and addition are read,
			// while extendedMap and the View values are not.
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

			Class<?> theClass = ClickLogInfo.class;

			// Each lookup gets the key and the field's current value; a non-null result replaces
			// the field through its setter, so a map can override values set earlier by setters.
			String eventparams = extractStringValueFromMap(theClass.getSimpleName(), map,"eventparams", this.eventparams);
			if (eventparams != null) {
				eventparams(eventparams);
			}

			String eventresult = extractStringValueFromMap(theClass.getSimpleName(), map,"eventresult", this.eventresult);
			if (eventresult != null) {
				eventresult(eventresult);
			}

			String objectid = extractStringValueFromMap(theClass.getSimpleName(), map,"objectid", this.objectid);
			if (objectid != null) {
				objectid(objectid);
			}

			String objectname = extractStringValueFromMap(theClass.getSimpleName(), map,"objectname", this.objectname);
			if (objectname != null) {
				objectname(objectname);
			}

			String objecttype = extractStringValueFromMap(theClass.getSimpleName(), map,"objecttype", this.objecttype);
			if (objecttype != null) {
				objecttype(objecttype);
			}

			String groupid = extractStringValueFromMap(theClass.getSimpleName(), map,"groupid", this.groupid);
			if (groupid != null) {
				groupid(groupid);
			}

			String groupname = extractStringValueFromMap(theClass.getSimpleName(), map,"groupname", this.groupname);
			if (groupname != null) {
				groupname(groupname);
			}

			String pagereferrer = extractStringValueFromMap(theClass.getSimpleName(), map,"pagereferrer", this.pagereferrer);
			if (pagereferrer != null) {
				pagereferrer(pagereferrer);
			}

			String pagereferrertitle = extractStringValueFromMap(theClass.getSimpleName(), map,"pagereferrertitle", this.pagereferrertitle);
			if (pagereferrertitle != null) {
				pagereferrertitle(pagereferrertitle);
			}

			String curpageid = extractStringValueFromMap(theClass.getSimpleName(), map,"curpageid", this.curpageid);
			if (curpageid != null) {
				curpageid(curpageid);
			}

			String curpagename = extractStringValueFromMap(theClass.getSimpleName(), map,"curpagename", this.curpagename);
			if (curpagename != null) {
				curpagename(curpagename);
			}

			String pagetype = extractStringValueFromMap(theClass.getSimpleName(), map,"pagetype", this.pagetype);
			if (pagetype != null) {
				pagetype(pagetype);
			}

			String categorycode = extractStringValueFromMap(theClass.getSimpleName(), map,"categorycode", this.categorycode);
			if (categorycode != null) {
				categorycode(categorycode);
			}

			String sid = extractStringValueFromMap(theClass.getSimpleName(), map,"sid", this.sid);
			if (sid != null) {
				sid(sid);
			}

			String addition = extractStringValueFromMap(getClass().getSimpleName(), map, "addition", this.addition);
			if (addition != null) {
				addition(addition);
			}

			return this;
		}

		@Override
		public ClickLogInfo build () {
			return new ClickLogInfo(this);
		}
	}



	/**
	 * Every builder field is copied once. The View is wrapped in a WeakReference so this log info
	 * does not keep it from being garbage collected, and an unset View yields a reference to null.
	 */
	private ClickLogInfo (Builder builder) {
		this.eventparams = builder.eventparams;
		this.eventresult = builder.eventresult;
		this.objectid = builder.objectid;
		this.objectname = builder.objectname;
		this.objecttype = builder.objecttype;
		this.groupid = builder.groupid;
		this.groupname = builder.groupname;
		this.pagereferrer = builder.pagereferrer;
		this.pagereferrertitle = builder.pagereferrertitle;
		this.curpageid = builder.curpageid;
		this.curpagename = builder.curpagename;
		this.pagetype = builder.pagetype;
		this.categorycode = builder.categorycode;
		this.sid = builder.sid;
		this.elementView = new WeakReference<>(builder.elementView);
		this.elementId = builder.elementId;
		this.extendViewMap = builder.extendViewMap;
		this.extendedMap = builder.extendedMap;
		this.addition = builder.addition;
	}


	@Override
	public final Map<String, String> convert() {
		// The parent's map is extended in place, so any key written below replaces a parent entry
		// with the same name.
		Map<String, String> map = super.convert();
		map.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
		// withViewNodeInfo is true here, so this is always "1", unlike the exit, launch and
		// upgrade events.
		map.put("iscontainspage", withViewNodeInfo()?"1":"0");
		// Each field is added only when non-null, so unset click details leave their keys absent
		// instead of mapping them to null.
		if (this.eventparams != null) {
			map.put("eventparams", this.eventparams);
		}
		if (this.eventresult != null) {
			map.put("eventresult", this.eventresult);
		}
		if (this.objectid != null) {
			map.put("objectid", this.objectid);
		}
		if (this.objectname != null) {
			map.put("objectname", this.objectname);
		}
		if (this.objecttype != null) {
			map.put("objecttype", this.objecttype);
		}
		if (this.groupid != null) {
			map.put("groupid", this.groupid);
		}
		if (this.groupname != null) {
			map.put("groupname", this.groupname);
		}
		if (this.pagereferrer != null) {
			map.put("pagereferrer", this.pagereferrer);
		}
		if (this.pagereferrertitle != null) {
			map.put("pagereferrertitle", this.pagereferrertitle);
		}
		if (this.curpageid != null) {
			map.put("curpageid", this.curpageid);
		}
		if (this.curpagename != null) {
			map.put("curpagename", this.curpagename);
		}
		if (this.pagetype != null) {
			map.put("pagetype", this.pagetype);
		}
		if (this.categorycode != null) {
			map.put("categorycode", this.categorycode);
		}
		if (this.sid != null) {
			map.put("sid", this.sid);
		}
		return map;
	}

	/**
	 * 事件参数
	 */
	private String eventparams;

	/**
	 * 按键结果,如无,则为空
	 */
	private String eventresult;

	/**
	 * 点击控件id
	 */
	private String objectid;

	/**
	 * 点击控件名称
	 */
	private String objectname;

	/**
	 * 点击控件类型
	 */
	private String objecttype;

	/**
	 * 对象所在上一级的id
	 */
	private String groupid;

	/**
	 * 对象所在上一级的名称
	 */
	private String groupname;

	/**
	 * 上一种页面id
	 */
	private String pagereferrer;

	/**
	 * 上一种页面名称
	 */
	private String pagereferrertitle;

	/**
	 * 当前页面id
	 */
	private String curpageid;

	/**
	 * 当前页面名称
	 */
	private String curpagename;

	/**
	 * 当前页面类型
	 */
	private String pagetype;

	/**
	 * 商品类目编码
	 */
	private String categorycode;

	/**
	 * sid
	 */
	private String sid;

	/**
	 * Final and assigned only in the constructor; the View is held weakly, while elementId and
	 * extendViewMap are plain references shared with the builder.
	 */
	private final WeakReference<View> elementView;
	private final String elementId;
	private final Map<String, String> extendViewMap;
	@Override
	public View getView() {
		// Returns null if no View was given to the builder or the View has since been garbage
		// collected, so callers must handle null.
		return this.elementView.get();
	}

	@Override
	public String getViewId() {
		// Returned as given; null when elementView was never called.
		return this.elementId;
	}

	@Override
	public Map<String, String> getExtendViewMap() {
		// The same map object passed to elementView, not a copy; changes made through either
		// reference are visible in both.
		return this.extendViewMap;
	}




	/**
	 * 事件唯一识别码
	 */
	@Override
	public final String getEventCode () {
		return "202002";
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
		// Click events use action 2, whereas the exit, launch and upgrade events use 4.
		return 2;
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
		// Makes convert write iscontainspage as "1".
		return true;
	}

}
