/*
 * Plain holder pairing a data source name with an SQL string; both start null and are set
 * independently.
 */
package cn.obbelix.qdk.action.result;

public class ShowDbImg_ExecuteUnitDTO {
	private String dataSourceName;
	private String sql;

	public ShowDbImg_ExecuteUnitDTO() {

	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName() {
		return this.dataSourceName;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return this.sql;
	}

}
