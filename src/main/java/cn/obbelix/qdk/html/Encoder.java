/*
 * Builds selection-list markup, client-side JavaScript and row sets from encoder definitions found
 * for a table alias in the current request. Each request-based method asks EncoderSyntaxFactory
 * for a definition under the bare alias, then under "@" plus the alias, then under "@@" plus the
 * alias. The JavaScript and option methods then pick a GetDataFromDbAndMakeHtml builder by the
 * definition's html type, ENCODER or ENCODER2. The LightRowSetDTO methods call a data-fetching
 * builder without checking the type. The LightRowSetDTO-based optionsHtml overloads need no
 * request: they turn column 1 of each row into an option value and column 2 into its text.
 */
package cn.obbelix.qdk.html;

import cn.obbelix.qdk.db.LightRowSetDTO;
import cn.obbelix.qdk.html.encoder.EncoderSyntaxDTO;
import cn.obbelix.qdk.html.encoder.EncoderSyntaxFactory;
import cn.obbelix.qdk.html.encoder.GetDataFromDbAndMakeHtml;

import javax.servlet.http.HttpServletRequest;

/**
 * HTML静态工具类
 */
public class Encoder {

	/**
	 * Returns the generated JavaScript, passing prefix to the builder unchanged. The result is ""
	 * when the request or alias is null, when none of the three alias forms resolves, or when the
	 * resolved html type is neither ENCODER nor ENCODER2.
	 */
	public static String makeEncoderObjectJavaScript(HttpServletRequest httpServletRequest, String tableAlias, String prefix){
		if(httpServletRequest == null || tableAlias == null) return "";

		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		// The order of these lookups sets precedence: for alias "dept" the code tries "dept", then
		// "@dept", then "@@dept", and keeps the first non-null definition. A definition stored
		// under the bare alias therefore hides any stored under the prefixed forms.
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		// The comparison is exact and case-sensitive, so only the strings ENCODER and ENCODER2
		// pick a builder; any other type falls through and rt stays "".
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.ENCODERjavascript(httpServletRequest, prefix, encoderSyntaxDTO);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.ENCODER2javascript(httpServletRequest, prefix, encoderSyntaxDTO);
		}
		return rt;
	}

	/**
	 * ENCODER中 createJavaScriptObjeCt 为中 createJavaScriptObjeCtWithArg
	 */
	public static String makeEncoderObjectJavaScriptWithArg(String argumentValue, HttpServletRequest httpServletRequest, String tableAlias, String prefix){
		if(httpServletRequest == null || tableAlias == null) return "";

		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.ENCODERjavascriptWithArgument(httpServletRequest, prefix, encoderSyntaxDTO, argumentValue);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.ENCODER2javascriptWithArguments(httpServletRequest, prefix, encoderSyntaxDTO, argumentValue);
		}
		return rt;
	}

	/**
	 * Two-value variant: argumentValue1 and argumentValue2 reach the builder in that order, after
	 * the definition, for both html types.
	 */
	public static String makeEncoderObjectJavaScriptWithArg(String argumentValue1, String argumentValue2, HttpServletRequest httpServletRequest, String tableAlias, String prefix){
		if(httpServletRequest == null || tableAlias == null) return "";

		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.ENCODERjavascriptWith2Argument(httpServletRequest, prefix, encoderSyntaxDTO, argumentValue1, argumentValue2);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.ENCODER2javascriptWith2Arguments(httpServletRequest, prefix, encoderSyntaxDTO, argumentValue1, argumentValue2);
		}
		return rt;
	}

	/**
	 * Calls the generic method directly, so the html type of the resolved definition still decides
	 * which builder runs. Calling this with an alias whose definition is ENCODER still produces
	 * ENCODER script.
	 */
	public static String makeEncoder2ObjectJavaScript(HttpServletRequest httpServletRequest, String tableAlias, String prefix){
		return makeEncoderObjectJavaScript(httpServletRequest, tableAlias, prefix);
	}

	/**
	 * Uses the alias as the prefix too. For alias "dept" the builder gets prefix "dept".
	 */
	public static String makeEncoderObjectJavaScript(HttpServletRequest httpServletRequest, String tableAlias){
		return makeEncoderObjectJavaScript(httpServletRequest, tableAlias, tableAlias);
	}

	/**
	 * ENCODER2 中 createJavaScriptObject 为 makeEncoder2ObjectJavaScript(HttpServletRequest,String encoderName)
	 *
	 */
	public static String makeEncoder2ObjectJavaScript(HttpServletRequest httpServletRequest, String tableAlias){
		return makeEncoderObjectJavaScript(httpServletRequest, tableAlias, tableAlias);
	}

	/**
	 * ENCODER中 createJavaScriptObjeCt 为中 createJavaScriptObjeCtWithArg(String parentParameter,HttpServletRequest,String encoderName)
	 */
	public static String makeEncoder2ObjectJavaScriptWithArg(String parentTableAlias, HttpServletRequest httpServletRequest, String tableAlias){
		return makeEncoderObjectJavaScriptWithArg(parentTableAlias, httpServletRequest, tableAlias, tableAlias);
	}

	/**
	 * The super-parent value is passed as the first argument and the parent value as the second,
	 * with the alias again used as prefix.
	 */
	public static String makeEncoder2ObjectJavaScriptWithArg(String superParentTableAlias, String parentTableAlias, HttpServletRequest httpServletRequest, String tableAlias){
		return makeEncoderObjectJavaScriptWithArg(superParentTableAlias, parentTableAlias, httpServletRequest, tableAlias, tableAlias);
	}

	/**
	 * Delegates with blankOption false.
	 */
	public static String optionsHtml(HttpServletRequest httpServletRequest, String tableAlias, String selectedValue){
		return optionsHtml(httpServletRequest, tableAlias, selectedValue, false);
	}

	/**
	 * Both branches call the same OptionsHtml overload. The type check only matters in that an
	 * unknown html type yields "" instead of options.
	 */
	public static String optionsHtml(HttpServletRequest httpServletRequest, String tableAlias, String selectedValue, boolean blankOption){
		if(httpServletRequest == null || tableAlias == null) return "";
		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtml(httpServletRequest, encoderSyntaxDTO, selectedValue, blankOption);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtml(httpServletRequest, encoderSyntaxDTO, selectedValue, blankOption);
		}
		return rt;
	}

	/**
	 * Same resolution as the selectedValue form, but calls the builder overload that takes no
	 * selected value.
	 */
	public static String optionsHtml(HttpServletRequest httpServletRequest, String tableAlias, boolean blankOption){
		if(httpServletRequest == null || tableAlias == null) return "";
		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtml(httpServletRequest, encoderSyntaxDTO, blankOption);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtml(httpServletRequest, encoderSyntaxDTO, blankOption);
		}
		return rt;
	}

	/**
	 * Delegates with no selected value and is2AddSelectChoice false.
	 */
	public static String optionsHtmlWithArg(String parentValue, HttpServletRequest httpServletRequest, String tableAlias){
		return optionsHtmlWithArg(parentValue, httpServletRequest, tableAlias, null, false);
	}

	/**
	 * Delegates with no selected value and is2AddSelectChoice false, keeping the super-parent,
	 * parent order.
	 */
	public static String optionsHtmlWithArg(String superParentValue, String parentValue, HttpServletRequest httpServletRequest, String tableAlias){
		return optionsHtmlWithArg(superParentValue, parentValue, httpServletRequest, tableAlias, null, false);
	}

	/**
	 * Delegates with is2AddSelectChoice false.
	 */
	public static String optionsHtmlWithArg(String parentValue, HttpServletRequest httpServletRequest, String tableAlias, String selectedValue){
		return optionsHtmlWithArg(parentValue, httpServletRequest, tableAlias, selectedValue, false);
	}

	/**
	 * Delegates with is2AddSelectChoice false.
	 */
	public static String optionsHtmlWithArg(String superParentValue, String parentValue, HttpServletRequest httpServletRequest, String tableAlias, String selectedValue){
		return optionsHtmlWithArg(superParentValue, parentValue, httpServletRequest, tableAlias, selectedValue, false);
	}

	/**
	 * Both html types call OptionsHtmlWithArguments. parentValue goes last, after selectedValue
	 * and the flag, so a change to the builder's parameter order must be matched here.
	 */
	public static String optionsHtmlWithArg(String parentValue, HttpServletRequest httpServletRequest, String tableAlias, String selectedValue, boolean is2AddSelectChoice){
		if(httpServletRequest == null || tableAlias == null) return "";

		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtmlWithArguments(httpServletRequest, encoderSyntaxDTO, selectedValue, is2AddSelectChoice, parentValue);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtmlWithArguments(httpServletRequest, encoderSyntaxDTO, selectedValue, is2AddSelectChoice, parentValue);
		}
		return rt;
	}

	/**
	 * Two-level variant: superParentValue and parentValue go to OptionsHtmlWith2Arguments in that
	 * order, at the end of the argument list.
	 */
	public static String optionsHtmlWithArg(String superParentValue, String parentValue, HttpServletRequest httpServletRequest, String tableAlias, String selectedValue, boolean is2AddSelectChoice){
		if(httpServletRequest == null || tableAlias == null) return "";

		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtmlWith2Arguments(httpServletRequest, encoderSyntaxDTO, selectedValue, is2AddSelectChoice, superParentValue, parentValue);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtmlWith2Arguments(httpServletRequest, encoderSyntaxDTO, selectedValue, is2AddSelectChoice, superParentValue, parentValue);
		}
		return rt;
	}

	/**
	 * 使用ENCODER2的定义, 使用1级过滤器过滤,过后的数据生成option值
	 */
	public static String ENCODER2optionsHtml(HttpServletRequest httpServletRequest, String tableAlias, String parentValue, String selectedValue){
		// Defaults the flag to false.
		return ENCODER2optionsHtml(httpServletRequest, tableAlias, parentValue, selectedValue, false);
	}

	/**
	 * Unlike optionsHtml, the html type changes the result here. An ENCODER definition ignores
	 * parentValue and gets the unfiltered option list. An ENCODER2 definition is filtered by
	 * parentValue through OptionsHtml_filterENCODER2.
	 */
	public static String ENCODER2optionsHtml(HttpServletRequest httpServletRequest, String tableAlias, String parentValue, String selectedValue, boolean is2AddSelectChoice){
		if(httpServletRequest == null || tableAlias == null) return "";
		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return "";

		String rt = "";
		if(encoderSyntaxDTO.getHtmlType().equals("ENCODER")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtml(httpServletRequest, encoderSyntaxDTO, selectedValue, is2AddSelectChoice);
		}else if(encoderSyntaxDTO.getHtmlType().equals("ENCODER2")){
			rt = GetDataFromDbAndMakeHtml.OptionsHtml_filterENCODER2(httpServletRequest, encoderSyntaxDTO, parentValue, selectedValue, is2AddSelectChoice);
		}
		return rt;
	}

	/**
	 * 使用ENCODER2的定义, 使用1级过滤器过滤,过后的数据生成option值
	 */
	public static String ENCODER2optionsHtml(HttpServletRequest httpServletRequest, String tableAlias, String superParentValue){
		// superParentValue is passed into the parentValue slot of the four-argument form, with
		// selectedValue null.
		return ENCODER2optionsHtml(httpServletRequest, tableAlias, superParentValue, null);
	}

	public static String optionsHtml(HttpServletRequest httpServletRequest, String tableAlias){
		// A bare null cannot bind to a boolean parameter, so this call resolves to the overload
		// taking String selectedValue.
		return optionsHtml(httpServletRequest, tableAlias, null);
	}

	/**
	 * 根据Dto中两列结果生成option数据
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO){
		if(lightRowSetDTO == null) return "";

		StringBuffer buffer = new StringBuffer();
		// A row set with fewer than two columns returns "" before any rows are read. A two-column
		// set with no rows also returns "", because the loop runs zero times.
		if(lightRowSetDTO.colCount < 2) return "";
		for(int i = 1; i <= lightRowSetDTO.size(); i++){
			String value = lightRowSetDTO.htmlcol(i, 1);
			String text = lightRowSetDTO.htmlcol(i, 2);
			if(i == 1){
				buffer.append("<option value='" + value + "' selected>" + text + "</option>");
			}else{
				buffer.append("<option value='" + value + "'>" + text + "</option>");
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds the same options as the single-argument form, with row 1 selected. When blankOption
	 * is true it then appends a selected option with an empty value and the text 请选择 at the end.
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO, boolean blankOption){
		if(lightRowSetDTO == null) return "";

		StringBuffer buffer = new StringBuffer();
		if(lightRowSetDTO.colCount < 2) return "";
		for(int i = 1; i <= lightRowSetDTO.size(); i++){
			String value = lightRowSetDTO.htmlcol(i, 1);
			String text = lightRowSetDTO.htmlcol(i, 2);
			if(i == 1){
				buffer.append("<option value='" + value + "' selected>" + text + "</option>");
			}else{
				buffer.append("<option value='" + value + "'>" + text + "</option>");
			}
		}

		if(blankOption){
			buffer.append("<option value='' selected>" + "请选择" + "</option>");
		}

		return buffer.toString();
	}

	/**
	 * Marks every row whose trimmed value equals the trimmed selectedValue. For example,
	 * selectedValue " 2" matches value "2", and duplicate values are all marked. A null value or a
	 * null selectedValue marks nothing, and no row is selected by default.
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO, String selectedValue){
		if(lightRowSetDTO == null) return "";

		StringBuffer buffer = new StringBuffer();
		if(lightRowSetDTO.colCount < 2) return "";
		for(int i = 1; i <= lightRowSetDTO.size(); i++){
			String value = lightRowSetDTO.htmlcol(i, 1);
			String text = lightRowSetDTO.htmlcol(i, 2);
			buffer.append("<option value='" + value + "'");
			if(value != null && selectedValue != null && value.trim().equals(selectedValue.trim())){
				buffer.append(" selected ");
			}
			buffer.append(">" + text + "</option>");
		}
		return buffer.toString();
	}

	/**
	 * is2AddSelectChoice records whether any row matched. With blankOption true, an empty option
	 * is appended: selected if nothing matched, unselected otherwise. For rows 1,2 with
	 * selectedValue "9", the output is both options plus <option value='' selected></option>. With
	 * blankOption false, nothing is appended.
	 */
	public static String optionsHtml(LightRowSetDTO lightRowSetDTO, String selectedValue, boolean blankOption){
		if(lightRowSetDTO == null) return "";

		boolean is2AddSelectChoice = false;
		StringBuffer buffer = new StringBuffer();
		if(lightRowSetDTO.colCount < 2) return "";
		for(int i = 1; i <= lightRowSetDTO.size(); i++){
			String value = lightRowSetDTO.htmlcol(i, 1);
			String text = lightRowSetDTO.htmlcol(i, 2);
			buffer.append("<option value='" + value + "'");
			if(value != null && selectedValue != null && value.trim().equals(selectedValue.trim())){
				buffer.append(" selected ");
				is2AddSelectChoice = true;
			}
			buffer.append(">" + text + "</option>");
		}

		if(is2AddSelectChoice == false && blankOption == true){
			buffer.append("<option value='' selected></option>");
		}else if(is2AddSelectChoice == true && blankOption == true){
			buffer.append("<option value='' ></option>");
		}

		return buffer.toString();
	}

	/**
	 * When the request or alias is null, or no alias form resolves, the method returns a fresh
	 * empty LightRowSetDTO instead of null. Any resolved definition is queried through
	 * getDataFromDb, whatever its html type.
	 */
	public static LightRowSetDTO LightRowSetDTO(HttpServletRequest httpServletRequest, String tableAlias){
		LightRowSetDTO lightRowSetDTO = new LightRowSetDTO();
		if(httpServletRequest == null || tableAlias == null) return lightRowSetDTO;
		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return lightRowSetDTO;

		lightRowSetDTO = GetDataFromDbAndMakeHtml.getDataFromDb(httpServletRequest, encoderSyntaxDTO);
		return lightRowSetDTO;
	}

	/**
	 * The single filter value paren is forwarded to getDataFromDbWithArguments after the
	 * definition.
	 */
	public static LightRowSetDTO LightRowSetDTO(String paren, HttpServletRequest httpServletRequest, String tableAlias){
		LightRowSetDTO lightRowSetDTO = new LightRowSetDTO();
		if(httpServletRequest == null || tableAlias == null) return lightRowSetDTO;
		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return lightRowSetDTO;

		lightRowSetDTO = GetDataFromDbAndMakeHtml.getDataFromDbWithArguments(httpServletRequest, encoderSyntaxDTO, paren);
		return lightRowSetDTO;
	}

	/**
	 * paren1 and paren2 are forwarded to getDataFromDbWith2Arguments in that order.
	 */
	public static LightRowSetDTO LightRowSetDTO(String paren1, String paren2, HttpServletRequest httpServletRequest, String tableAlias){
		LightRowSetDTO lightRowSetDTO = new LightRowSetDTO();
		if(httpServletRequest == null || tableAlias == null) return lightRowSetDTO;
		EncoderSyntaxDTO encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@" + tableAlias);
		if(encoderSyntaxDTO == null) encoderSyntaxDTO = EncoderSyntaxFactory.getEncoderSyntaxDTO(httpServletRequest, "@@" + tableAlias);
		if(encoderSyntaxDTO == null) return lightRowSetDTO;

		lightRowSetDTO = GetDataFromDbAndMakeHtml.getDataFromDbWith2Arguments(httpServletRequest, encoderSyntaxDTO, paren1, paren2);
		return lightRowSetDTO;
	}
}
