/*
 * String-keyed parameter bag for tasks; a later put with the same key replaces the earlier value.
 */
package tv.drarazo.SXOnLine.NewPowerLive;

import java.util.HashMap;

import tv.drarazo.SXOnLine.Http.HttpException;

/** 任务参数：名称对应的值 */
public class TaskParams {

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	/** 整数值；数字类型按 int 取，其余按文字解析 */
	public int getInt(String key) throws HttpException {
		Object value = params.get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		try {
			// Double 3.9 gives 3 and text "12" gives 12; a missing key parses "null" and fails
			// with HttpException.
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			throw new HttpException(key + "不是整数：" + value);
		}
	}
}
