/*
 * Joins non-empty key/value pairs in insertion order as key=value separated by backticks, so
 * add("a","1").add("b","2") gives "a=1`b=2"; a repeated key keeps its first position with the
 * latest value.
 */
package cn.uc.paysdk.log;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogBuilder{
	
	Map<String, String> params;
	
	public LogBuilder(){
		params = new LinkedHashMap<String, String>();
	}
	
	public LogBuilder add(String key, String value){
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
			params.put(key, value);
		}
		return this;
	}
	
	/**
	 * 完成构建工作，返回结果字符串
	 */
	public String finish() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('`');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
