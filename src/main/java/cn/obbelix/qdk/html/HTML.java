/*
 * Static helpers that emit fragments of HTML form markup. They cover selected and checked
 * attribute snippets chosen by comparing trimmed strings, hidden inputs, a checkbox kept in step
 * with a hidden input by inline script, and option lists built from a RowSetDTO. Two private
 * escapers prepare values: jsStringValue for script string literals and attributeValue for
 * attribute text. The LightRowSetDTO option overloads simply forward to Encoder.
 */
package cn.obbelix.qdk.html;

import cn.obbelix.qdk.db.LightRowSetDTO;
import cn.obbelix.qdk.db.RowSetDTO;

/**
 * HTML工具类
 */
public class HTML {
	/**
	 * Each constant starts and ends with a space so it can be concatenated directly between other
	 * attributes of a tag.
	 */
	public static final String UpperCaseStyle = " style=\"{text-transform: uppercase;}\" ";
	public static final String LowerCaseStyle = " style=\"{text-transform: lowercase;}\" ";

	/**
	 * Both arguments must be non-null, since each is trimmed. "A " against "A" returns " selected
	 * "; a mismatch returns a single space so the surrounding markup stays well spaced.
	 */
	public static final String selected(String sourValue, String matchValue){
		if(sourValue.trim().equals(matchValue.trim())){
			return " selected ";
		}else{
			return " ";
		}
	}

	/**
	 * 忽略大小写性质的匹配是否生成selected
	 */
	public static final String selectedIgnoreCase(String sourValue, String matchValue){
		// Same as selected but case-insensitive: "a" against " A" returns " selected ".
		if(sourValue.trim().equalsIgnoreCase(matchValue.trim())){
			return " selected ";
		}else{
			return " ";
		}
	}

	/**
	 * Same comparison as selected, producing the checked attribute for checkboxes and radio
	 * buttons.
	 */
	public static final String checked(String sourValue, String matchValue){
		if(sourValue.trim().equals(matchValue.trim())){
			return " checked ";
		}else{
			return " ";
		}
	}

	/**
	 * Case-insensitive counterpart of checked: "Y" against "y" returns " checked ".
	 */
	public static final String checkedIgnoreCase(String sourValue, String matchValue){
		if(sourValue.trim().equalsIgnoreCase(matchValue.trim())){
			return " checked ";
		}else{
			return " ";
		}
	}

	/**
	 * The result starts at the checkbox's name attribute and ends inside the hidden input tag. The
	 * caller therefore writes the opening of the checkbox tag before it and the closing of the
	 * hidden tag after it. The checkbox is named fieldName_checkbox, so only the hidden field
	 * submits under fieldName. The onclick handler copies checkedValue or unCheckedValue into that
	 * hidden field through formName.fieldName.
	 */
	public static final String checkBoxHiddenInput(String fieldName, String fildValue, String checkedValue, String unCheckedValue, String formName){
		StringBuffer buffer = new StringBuffer();

		buffer.append(" name='" + fieldName.trim() + "_checkbox' ");
		if(fildValue.trim().equals(checkedValue.trim())){
			buffer.append(" checked ");
		}
		// Values are JavaScript-escaped first and then HTML-escaped, since the script sits inside
		// an attribute. For example a'b becomes a\'b and then a\&#39;b; the browser turns that
		// back into a\'b, and the script reads a'b. Reversing the order would break this.
		buffer.append("onclick=\"if (this.checked) " + formName.trim() + "." + fieldName + ".value='" + attributeValue(jsStringValue(checkedValue)) + "'; else " + formName.trim() + "." + fieldName + ".value='" + attributeValue(jsStringValue(unCheckedValue)) + "';\"/>");
		// The hidden input starts out holding the current field value, so an unclicked checkbox
		// leaves the stored value unchanged.
		buffer.append("<input name=\"" + fieldName.trim() + "\" type=\"hidden\" value=\"" + attributeValue(fildValue) + "\"");
		return buffer.toString();
	}

	public static final String hiddenField(String fieldName, String fieldValue){
		// The value is attribute-escaped, so a"b is written as a&quot;b inside the double-quoted
		// value.
		return "<input name='" + fieldName.trim() + "' type='hidden' value=\"" + attributeValue(fieldValue) + "\"/>";
	}

	private static String attributeValue(String value){
		// String.valueOf turns null into the text "null". Escaping works one character at a time,
		// so an existing entity is not left intact: &amp; becomes &amp;amp;, and <a&b> becomes
		// &lt;a&amp;b&gt;.
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String jsStringValue(String value){
		// Escapes the backslash first within each character's case, together with both quote
		// kinds, newline and carriage return. This lets the result sit inside a quoted script
		// literal: a line break becomes \n and a\b becomes a\\b. Null becomes "null".
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '\\': out.append("\\\\"); break;
				case '\'': out.append("\\'"); break;
				case '"': out.append("\\\""); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * select option
	 */
	public static String OptionsHtml(RowSetDTO rowSetDTO, String selectedValue, boolean blankOption){
		// Set when any option gets marked selected. It decides below whether the 请选择 placeholder
		// is appended.
		boolean is2AddSelectChoice = false;
		if(rowSetDTO == null) return "";

		StringBuffer buffer = new StringBuffer();
		// Reads rows 1 through getCachedRowCount, using column 1 as the value and column 2 as the
		// text.
		for(int i = 1; i <= rowSetDTO.getCachedRowCount(); i++){
			String value = rowSetDTO.htmlcol(i, 1);// 数据的第一列
			String text = rowSetDTO.htmlcol(i, 2);// 数据的第二列
			String option = "";
			// With no selectedValue and no blank option, row 1 is preselected. With blankOption
			// true, a null selectedValue selects no row, so the placeholder is appended.
			if(selectedValue == null && i == 1 && blankOption == false){// 如果是非空,并第一个option没有选择值,那么默认第一个
				option = " selected ";
				is2AddSelectChoice = true;
			}else if(selectedValue != null && value.trim().equals(selectedValue.trim())){
				// 与选择的值相同,那么设置此项为选择值
				option = " selected ";
				is2AddSelectChoice = true;
			}
			// Unlike the Encoder variants, the value attribute is double-quoted here.
			buffer.append("<option value=\"" + value + "\"" + option + ">" + text + "</option>");
		}

		// For selectedValue "9" over values 1,2 with blankOption true, no row matches, so the
		// output ends with the selected 请选择 option.
		if(is2AddSelectChoice == false && blankOption == true){
			buffer.append("<option value='' selected>" + "请选择" + "</option>");
		}

		return buffer.toString();
	}

	/**
	 * select option
	 */
	public static String OptionsHtml(RowSetDTO rowSetDTO, String selectedValue){
		// Delegates with blankOption false, so a null selectedValue preselects the first row.
		return OptionsHtml(rowSetDTO, selectedValue, false);
	}

	/**
	 * select option
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO){
		// Forwards to Encoder.optionsHtml, where row 1 is always selected.
		return Encoder.optionsHtml(lightRowSetDTO);
	}

	/**
	 * select option
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO, boolean blankOption){
		// Forwards to Encoder, which appends the 请选择 option when blankOption is true.
		return Encoder.optionsHtml(lightRowSetDTO, blankOption);
	}

	/**
	 * select option
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO, String selectedValue){
		// Forwards to Encoder, which marks rows whose trimmed value matches.
		return Encoder.optionsHtml(lightRowSetDTO, selectedValue);
	}

	/**
	 * select option
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO, String selectedValue, boolean blankOption){
		// Forwards to Encoder, where the blank option is selected only when no row matched.
		return Encoder.optionsHtml(lightRowSetDTO, selectedValue, blankOption);
	}
}
