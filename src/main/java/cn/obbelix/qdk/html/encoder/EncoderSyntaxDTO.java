/*
 * Holds one encoder entry: its name, encoder type, SQL text and data source.
 */
package cn.obbelix.qdk.html.encoder;

public class EncoderSyntaxDTO {

	private String name;

	private String htmlType;

	private String sql;

	private String dataSource;

	/**
	 * Formats the entry as TYPE.NAME=DATASOURCE:SQL, for example ENCODER.CITY=main:select ...
	 */
	public String printString() {
		String s = this.htmlType + "." + this.name + "=" + this.dataSource
				+ ":" + this.sql;

		return s;
	}

	public EncoderSyntaxDTO(String name, String htmlType, String sql,
			String dataSource) {
		this.setName(name);
		this.setHtmlType(htmlType);
		this.setSql(sql);
		this.setDataSource(dataSource);
	}

	/**
	 * Names and types are stored upper-cased and trimmed, so lookups in other casing still match.
	 * A null name, type or data source throws NullPointerException.
	 */
	public void setName(String name) {
		this.name = name.toUpperCase().trim();
	}

	public String getName() {
		return this.name;
	}

	public void setHtmlType(String htmlType) {
		this.htmlType = htmlType.toUpperCase().trim();
	}

	public String getHtmlType() {
		return this.htmlType;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return this.sql;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource.trim();
	}

	public String getDataSource() {
		return this.dataSource;
	}
}
