/*
 * Immutable holder of an int id and four string values. Nulls passed to the constructor are kept
 * as "", so the getters never return null.
 */
package cn.obbelix.qdk.util;

public class SortDTO {
	private int id;
	private String idvalue1 = "";
	private String idvalue2 = "";
	private String idvalue3 = "";
	private String idvalue4 = "";

	public SortDTO(int id, String idvalue1, String idvalue2, String idvalue3,
			String idvalue4) {
		this.id = id;
		if (idvalue1 != null) {
			this.idvalue1 = idvalue1;
		}
		if (idvalue2 != null) {
			this.idvalue2 = idvalue2;
		}
		if (idvalue3 != null) {
			this.idvalue3 = idvalue3;
		}
		if (idvalue4 != null) {
			this.idvalue4 = idvalue4;
		}
	}

	public int get_id() {
		return this.id;
	}

	public String getIdvalue_1() {
		return this.idvalue1;
	}

	public String getIdvalue_2() {
		return this.idvalue2;
	}

	public String getIdvalue_3() {
		return this.idvalue3;
	}

	public String getIdvalue_4() {
		return this.idvalue4;
	}
}
