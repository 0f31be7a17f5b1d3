/*
 * A mutable name-value pair with public fields and matching accessors; neither field is checked,
 * so both may be null.
 */
package cn.obbelix.qdk.util;

/**
 * 名称与值的一对
 */
public class StringObjectPairDTO {
	public String name;
	public Object value;

	public StringObjectPairDTO() {
	}

	public StringObjectPairDTO(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
