/*
 * Renders a RowSetDTO as an HTML table inside a post form, with optional radio or checkbox
 * selectors, per-column links and styles, extra link columns and a page navigator. Callers
 * configure the instance through the setters, then call html(), which reads every setting in one
 * pass. Column names for hiding, styles and links are matched against the row set's column names.
 * The header cells counted during rendering set the width of the navigator cell.
 */
package cn.obbelix.qdk.html;

import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.html.maker.RowSetPageNavigator;
import cn.obbelix.qdk.util.MapArrayStringNameDTO;
import cn.obbelix.qdk.util.StringObjectPairDTO;
import cn.obbelix.qdk.util.StringUtil;

import java.util.ArrayList;

public class HTMLtableFromRowSet {

	/**
	 * Source of column names, labels, cell HTML and cached rows; html() returns an empty string
	 * when it is null.
	 */
	private RowSetDTO rowSet = null;

	private boolean skipFlag = false;

	private boolean showCheckBox = true;

	private boolean showNavigator = true;

	/**
	 * 复选框类型
	 */
	private String checkBoxType = "radio"; // radio checkbox

	/**
	 * 复选框位置
	 */
	private int checkBoxPosition = 2; // 复选框在列的位置, 0=前面, 1=非固定列后面,

	/**
	 * Column whose cell HTML becomes each selector's value; when empty, every selector gets an
	 * empty value.
	 */
	private String checkBoxValueCol = "";

	private String navigatorStyleClassName = "";

	private String colTitleStyleClassName = "";

	private String defaultColStyleClassName = "";

	private MapArrayStringNameDTO colStyleClassNames = new MapArrayStringNameDTO();

	/**
	 * Upper-cased names, each followed by ';', after a leading ';', so a lookup for ";NAME;"
	 * cannot match part of a longer name.
	 */
	private String hiddenColList = ";";

	/**
	 * Column whose per-row value replaces "[@@]" in column links and link-column content; empty
	 * disables the replacement.
	 */
	private String idCol = "";

	/**
	 * Holds StringObjectPairDTO entries whose name is a header title and whose value is the cell
	 * content for each row.
	 */
	private ArrayList hrefCols = new ArrayList();

	private MapArrayStringNameDTO colTitleHrefs = new MapArrayStringNameDTO();

	private MapArrayStringNameDTO colHrefs = new MapArrayStringNameDTO();

	private String navigatorHref = "";

	public HTMLtableFromRowSet(RowSetDTO rowSet) {
		this.rowSet = rowSet;
	}

	public void setShowCheckBox(boolean boolValue) {
		this.showCheckBox = boolValue;
	}

	public void setShowNavigator(boolean boolValue) {
		this.showNavigator = boolValue;
	}

	/**
	 * A null argument leaves the current href unchanged.
	 */
	public void setNavigatorHref(String navigatorHref) {
		if (navigatorHref == null) {
			return;
		}

		this.navigatorHref = navigatorHref;
	}

	public void setNavigatorStyleClassName(String navigatorStyleClassName) {
		this.navigatorStyleClassName = navigatorStyleClassName;
	}

	public void setIDcol(String colName) {
		if (colName == null) {
			return;
		}

		this.idCol = colName;
	}

	public void setColTitleHref(String colName, String colHref) {
		if (colName == null) {
			return;
		}

		if (colHref == null) {
			return;
		}

		colTitleHrefs.addItem(colName, colHref);
	}

	public void setColHref(String colName, String colHref) {
		if (colName == null) {
			return;
		}

		if (colHref == null) {
			return;
		}

		colHrefs.addItem(colName, colHref);
	}

	/**
	 * Only a null style is rejected; an empty style later falls back to the default cell class.
	 */
	public void setColStyleClassName(String colName, String styleClassName) {
		if (styleClassName == null) {
			return;
		}

		colStyleClassNames.addItem(colName, styleClassName);
	}

	/**
	 * Example: adding " id " to the initial ";" gives ";ID;", which isHiddenCol then matches for
	 * "Id" or "ID".
	 */
	public void addHiddenColList(String colName) {
		if (colName == null) {
			return;
		}

		this.hiddenColList = this.hiddenColList
				+ colName.trim().toUpperCase() + ";";
	}

	/**
	 * A null name counts as hidden, so columns without a name are never rendered.
	 */
	private boolean isHiddenCol(String colName) {
		if (colName == null) {
			return true;
		}

		if (this.hiddenColList.indexOf(";" + colName.trim().toUpperCase() + ";") >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null or empty content is ignored, so each stored pair always has content to render.
	 */
	public void appendHrefCol(String titleString, String contentString) {
		if (contentString == null) {
			return;
		}

		if (contentString.equals("")) {
			return;
		}

		StringObjectPairDTO pair = new StringObjectPairDTO();
		pair.setName(titleString);
		pair.setValue(contentString);

		hrefCols.add(pair);
	}

	/**
	 * Any other value is ignored and the previous type is kept.
	 */
	public void setCheckBoxType(String type) {
		if (type == null) {
			return;
		}

		if (!type.equalsIgnoreCase("checkbox")
				&& !type.equalsIgnoreCase("radio")) {
			return;
		}

		this.checkBoxType = type;
	}

	public void setCheckBoxValueCol(String colName) {
		if (colName == null) {
			return;
		}

		this.checkBoxValueCol = colName;
	}

	/**
	 * 生成HTML中的TABLE
	 * 
	 * @return String
	 */
	public String html() {
		// Counts the header cells only; it becomes the colspan of the navigator cell.
		int htmlColumnCount = 0;

		if (rowSet == null) {
			return "";
		}

		String s = "";

		StringBuffer outputHTML = new StringBuffer();

		String header_checkbox = "&nbsp;";

		// The select-all box is only added in checkbox mode; its script sets every input of type
		// checkbox named SYS_GRID_CHECKBOX to the header box's state.
		if (checkBoxType.equalsIgnoreCase("checkBox")) {
			header_checkbox = "<INPUT TYPE=\"checkbox\" NAME=\"SYS_GRID_CHECKBOX_HEAD\" onClick=\"if(this.checked){"
					+ "try{var inputbox = document.getElementsByTagName('input');"
					+ "for(var i=0;i<inputbox.length;i++)"
					+ "{var chkbox = inputbox[i];"
					+ "if((chkbox.type == 'checkbox')&&(chkbox.name == 'SYS_GRID_CHECKBOX')){chkbox.checked = true;}}"
					+ "}catch(e){}}else{try{var inputbox = document.getElementsByTagName('input');"
					+ "for(var i=0;i<inputbox.length;i++)"
					+ "{var chkbox = inputbox[i];"
					+ "if((chkbox.type == 'checkbox')&&(chkbox.name == 'SYS_GRID_CHECKBOX')){chkbox.checked = false;}}"
					+ "}catch(e){}}\">";
		}

		outputHTML.append("<form method='post'>");

		outputHTML.append("<table >");

		// generate col header=============================

		outputHTML.append("<tr valign='top' >");

		if (this.showCheckBox && this.checkBoxPosition == 0) {
			outputHTML.append("<td  class='" + this.colTitleStyleClassName
					+ "'>" + header_checkbox + "</td>");
			htmlColumnCount += 1;
		}

		if (this.showCheckBox && this.checkBoxPosition == 1) {
			outputHTML.append("<td  class='" + this.colTitleStyleClassName
					+ "'>" + header_checkbox + "</td>");
			htmlColumnCount += 1;
		}

		String colname, colLabel;

		// Row set columns are numbered from 1, and hidden columns are skipped here and in every
		// data row, so headers and cells stay aligned.
		for (int i = 1; i <= this.rowSet.getColCount(); i++) {
			colname = this.rowSet.getColName(i);

			if (isHiddenCol(colname)) {
				continue;
			}

			s = "&nbsp;";

			colLabel = this.rowSet.getColLabel(i);
			// A null or blank label is shown as a non-breaking space so the cell keeps its layout.
			if ((colLabel != null) && (colLabel.trim().length() != 0)) {
				s = colLabel;
			}

			outputHTML.append("<td  class='" + this.colTitleStyleClassName
					+ "'>");

			outputHTML.append(s);

			outputHTML.append("</td>");
			htmlColumnCount += 1;
		}

		if (this.showCheckBox && this.checkBoxPosition == 2) {
			outputHTML.append("<td  class='" + this.colTitleStyleClassName
					+ "'>" + header_checkbox + "</td>");
			htmlColumnCount += 1;
		}

		for (int i = 0; i < hrefCols.size(); i++) {
			StringObjectPairDTO pair = (StringObjectPairDTO) hrefCols.get(i);
			// A null entry ends the loop, dropping the entries after it; the same rule holds in
			// each data row.
			if (pair == null) {
				break;
			}

			String title = pair.getName();

			outputHTML.append("<td  class='" + this.colTitleStyleClassName
					+ "'>" + title + "</td>");
			htmlColumnCount += 1;
		}

		outputHTML.append("</tr>");

		// generate col content======================================

		String st;

		String cCs;

		String colStyle;

		// Only rows already cached in the row set are rendered, numbered from 1.
		for (int i = 1; i <= this.rowSet.getCachedRowCount(); i++) {
			if (this.checkBoxValueCol.equals("")) {
				cCs = "";
			} else {
				cCs = this.rowSet.htmlcol(i, checkBoxValueCol);
			}

			outputHTML.append("<tr valign='top' >");

			if (this.showCheckBox && this.checkBoxPosition == 0) {
				outputHTML
						.append("<td  class='"
								+ this.defaultColStyleClassName
								+ "'><input type='"
								+ this.checkBoxType
								+ "' name='SYS_GRID_CHECKBOX' "
								+ "value=\"" + cCs + "\"" + "></td>");
			}

			if (this.showCheckBox && this.checkBoxPosition == 1) {
				outputHTML.append("<td  class='"
						+ this.defaultColStyleClassName + "'>"
						+ "<input type='" + this.checkBoxType
						+ "' name='SYS_GRID_CHECKBOX' " + "value=\"" + cCs
						+ "\"" + "></td>");
			}

			for (int col = 1; col <= this.rowSet.getColCount(); col++) {
				colname = this.rowSet.getColName(col);

				if (isHiddenCol(colname)) {
					continue;
				}

				s = "&nbsp;";

				// As in the header, a null or blank cell value becomes a non-breaking space.
				st = this.rowSet.htmlcol(i, col);
				if ((st != null) && (st.trim().length() != 0)) {
					s = st;
				}

				// style

				colStyle = (String) this.colStyleClassNames.getItemValue(colname);
				// A missing or empty per-column style falls back to the default cell class.
				if ((colStyle == null) || colStyle.equals("")) {
					colStyle = this.defaultColStyleClassName;
				}

				outputHTML.append("<td class='" + colStyle + "'>");

				String thisColIDstring = this.rowSet.htmlcol(i, this.idCol);

				// colHref
				String colHref = (String) this.colHrefs.getItemValue(colname);
				if (colHref == null) {
					// no link for this column: plain cell text
					outputHTML.append(s);
				} else {
					// Example: the link "view?id=[@@]" with 42 in the id column becomes
					// "view?id=42"; without an id column the link is written unchanged.
					if (this.idCol != null && !this.idCol.equals("")) {
						colHref = StringUtil.StringGlobalReplace(colHref,
								"[@@]", thisColIDstring);
					}

					outputHTML.append("<A HREF=\"" + colHref + "\">" + s
							+ "</A>");
				}

				outputHTML.append("</td>");

			}

			if (this.showCheckBox && this.checkBoxPosition == 2) {
				outputHTML.append("<td class='" + this.defaultColStyleClassName
						+ "'><input type='" + this.checkBoxType
						+ "' name='SYS_GRID_CHECKBOX' " + "value=\"" + cCs
						+ "\"" + "></td>");
			}

			for (int j = 0; j < hrefCols.size(); j++) {
				StringObjectPairDTO pair = (StringObjectPairDTO) hrefCols.get(j);
				if (pair == null) {
					break;
				}

				String href = (String) pair.getValue();

				// The link-column content is written raw into the cell, with "[@@]" replaced per
				// row like the column links, and it uses the title style class.
				if (this.idCol != null && !this.idCol.equals("")) {
					href = StringUtil.StringGlobalReplace(href, "[@@]",
							this.rowSet.htmlcol(i, this.idCol));
				}

				outputHTML.append("<td  class='" + this.colTitleStyleClassName
						+ "'>" + href + "</td>");
			}

			outputHTML.append("</tr>");
		}

		// generate bottom =========================================

		if (this.showNavigator) {
			String infoNavigator = "";

			RowSetPageNavigator rspager = new RowSetPageNavigator(rowSet,
					this.navigatorHref, this.navigatorStyleClassName);

			infoNavigator = rspager.getInfoFirstPreviousNextLastListNavigatorHref();

			outputHTML.append("<td colspan='" + htmlColumnCount
					+ "' align='right'>" + infoNavigator + "</td>");
		}

		outputHTML.append("</table>");
		outputHTML.append("</form>");

		return outputHTML.toString();
	}

	public void setColTitleStyleClassName(String styleClassName) {
		colTitleStyleClassName = styleClassName;
	}

	public void setDefaultColStyleClassName(String styleClassName) {
		defaultColStyleClassName = styleClassName;
	}
}
