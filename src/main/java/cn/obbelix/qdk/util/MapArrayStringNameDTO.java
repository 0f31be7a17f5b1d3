/*
 * Adds name and index lookups to the inherited list that return null instead of failing.
 */
package cn.obbelix.qdk.util;

/**
 * 按加入顺序保存、可按名称（不分大小写）或序号取值的列表
 */
public class MapArrayStringNameDTO extends ArrayMapStringNameDTO {

	public MapArrayStringNameDTO() {
	}

	/**
	 * 按名称取值（名称去空格、不分大小写）；同名多次加入时取最后加入的，找不到返回 null
	 */
	public Object getItemValue(String keyName) {
		if (keyName == null) return null;
		// The key is compared with getKeyName as upper-cased, trimmed text, so a stored name
		// matches only in that form.
		String key = keyName.toUpperCase().trim();
		for (int i = size() - 1; i >= 0; i--) {
			if (key.equals(getKeyName(i))) {
				return get(i);
			}
		}
		return null;
	}

	/**
	 * 按序号（从 0 开始）取值，越界返回 null
	 */
	public Object getObjectValueByID(int index) {
		if (index < 0 || index >= size()) return null;
		return get(index);
	}
}
