/*
 * Runs a query described by an EncoderSyntaxDTO and renders the rows as browser content: either a
 * JavaScript snippet that fills an ENCODER or ENCODER2 object, or a string of HTML option
 * elements. Every public entry point funnels into the three-argument getDataFromDb, which fills in
 * the placeholder arguments, resolves the data source and may read or write a request-scoped
 * cache. Overloads without a request pass null, and overloads with one or two arguments wrap them
 * in an array. Renderers return an empty string for a blank variable name, a null DTO or a null
 * rowset.
 */
package cn.obbelix.qdk.html.encoder;

import cn.obbelix.qdk.db.LightRowSetDTO;
import cn.obbelix.qdk.db.SimpleQueryExecute;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.CacheUtil;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.SessionUtil;
import cn.obbelix.qdk.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * All members are static; the class holds no state of its own beyond what CacheUtil keeps through
 * the request.
 */
public class GetDataFromDbAndMakeHtml {
	public static LightRowSetDTO getDataFromDb(EncoderSyntaxDTO esDTO){
		// With a null request the cache lookup is skipped and SESSION./REQUEST. data-source
		// prefixes are not resolved.
		return getDataFromDb(null,esDTO,null);
	}
	public static LightRowSetDTO getDataFromDb(HttpServletRequest request,EncoderSyntaxDTO esDTO){
		return getDataFromDb(request,esDTO,null);
	}
	
	public static LightRowSetDTO getDataFromDbWithArguments(EncoderSyntaxDTO esDTO,String argument1){
		return getDataFromDbWithArguments(null,esDTO,argument1);
	}		
	public static LightRowSetDTO getDataFromDbWithArguments(HttpServletRequest request,EncoderSyntaxDTO esDTO,String argument1){
		// A one-element array fills only the [:?1] placeholder; higher-numbered placeholders are
		// left in the SQL.
		String args[]=new String[1];
		args[0]=argument1;
		return getDataFromDb(request,esDTO,args);
	}
	
	public static LightRowSetDTO getDataFromDbWith2Arguments(EncoderSyntaxDTO esDTO,String argument1,String argument2){
		return getDataFromDbWith2Arguments(null,esDTO,argument1,argument2);
	}		
	public static LightRowSetDTO getDataFromDbWith2Arguments(HttpServletRequest request,EncoderSyntaxDTO esDTO,String argument1,String argument2){
		// argument1 fills [:?1] and argument2 fills [:?2].
		String args[]=new String[2];
		args[0]=argument1;args[1]=argument2;
		return getDataFromDb(request,esDTO,args);
	}	
	
	public static String ENCODERjavascript(HttpServletRequest request,String variableName,EncoderSyntaxDTO esDTO){
		if(variableName==null || variableName.trim().equals("")) return "";
		if(esDTO==null) return "";
		LightRowSetDTO rowset=getDataFromDb(request,esDTO);
		if(rowset==null) return "";
		String returnValue="";
		String vName=variableName.trim();
		int count=rowset.rowCount();
		String one="";
		String two="";
		StringBuffer sbf=new StringBuffer();
		// rowset.htmlcol is called with 1-based row and column numbers. Each value goes between
		// single quotes as htmlcol returns it. Example: for variable "sex" and row ("1","Male")
		// the snippet gains sex.addOneRow2Col('1','Male');. An empty rowset yields only the
		// declaration line.
		sbf.append("var "+vName +"= new ENCODER();\r\n");
		for(int i=1;i<=count;i++){
			one=rowset.htmlcol(i, 1);
			two=rowset.htmlcol(i, 2);
			sbf.append(vName +".addOneRow2Col('"+one+"','"+two+"');");
		}
		returnValue=sbf.toString();
		return returnValue;
	}
	public static String ENCODERjavascript(String variableName,EncoderSyntaxDTO esDTO){
		return ENCODERjavascript(null,variableName,esDTO);
	}

	/**
	 * Same output as ENCODERjavascript, except that argument1 is substituted into [:?1] before the
	 * query runs.
	 */
	public static String ENCODERjavascriptWithArgument(HttpServletRequest request,String variableName,EncoderSyntaxDTO esDTO,String argument1){
		if(variableName==null || variableName.trim().equals("")) return "";
		if(esDTO==null) return "";
		LightRowSetDTO rowset=getDataFromDbWithArguments(request,esDTO,argument1);
		if(rowset==null) return "";
		String returnValue="";
		String vName=variableName.trim();
		int count=rowset.rowCount();
		String one="";
		String two="";
		StringBuffer sbf=new StringBuffer();
		sbf.append("var "+vName +"= new ENCODER();\r\n");
		for(int i=1;i<=count;i++){
			one=rowset.htmlcol(i, 1);
			two=rowset.htmlcol(i, 2);
			sbf.append(vName +".addOneRow2Col('"+one+"','"+two+"');");
		}
		returnValue=sbf.toString();
		return returnValue;
	}
	public static String ENCODERjavascriptWithArgument(String variableName,EncoderSyntaxDTO esDTO,String argument1){
		return ENCODERjavascriptWithArgument(null,variableName,esDTO,argument1);
	}

	/**
	 * Same output as ENCODERjavascript, with argument1 and argument2 substituted into [:?1] and
	 * [:?2].
	 */
	public static String ENCODERjavascriptWith2Argument(HttpServletRequest request,String variableName,EncoderSyntaxDTO esDTO,String argument1,String argument2){
		if(variableName==null || variableName.trim().equals("")) return "";
		if(esDTO==null) return "";
		LightRowSetDTO rowset=getDataFromDbWith2Arguments(request,esDTO,argument1,argument2);
		if(rowset==null) return "";
		String returnValue="";
		String vName=variableName.trim();
		int count=rowset.rowCount();
		String one="";
		String two="";
		StringBuffer sbf=new StringBuffer();
		sbf.append("var "+vName +"= new ENCODER();\r\n");
		for(int i=1;i<=count;i++){
			one=rowset.htmlcol(i, 1);
			two=rowset.htmlcol(i, 2);
			sbf.append(vName +".addOneRow2Col('"+one+"','"+two+"');");
		}
		returnValue=sbf.toString();
		return returnValue;
	}
	public static String ENCODERjavascriptWith2Argument(String variableName,EncoderSyntaxDTO esDTO,String argument1,String argument2){
		return ENCODERjavascriptWith2Argument(null,variableName,esDTO,argument1,argument2);
	}

	public static String ENCODER2javascript(HttpServletRequest request,String variableName,EncoderSyntaxDTO esDTO){
		return ENCODER2javascript(request,variableName,esDTO,null);
	}
	public static String ENCODER2javascript(String variableName,EncoderSyntaxDTO esDTO){
		return ENCODER2javascript(null,variableName,esDTO,null);
	}
	public static String ENCODER2javascriptWithArguments(HttpServletRequest request,String variableName,EncoderSyntaxDTO esDTO,String argument1){
		String args[]=new String[1];
		args[0]=argument1;
		return ENCODER2javascript(request,variableName,esDTO,args);
	}
	public static String ENCODER2javascriptWithArguments(String variableName,EncoderSyntaxDTO esDTO,String argument1){
		return ENCODER2javascriptWithArguments(null,variableName,esDTO,argument1);
	}
	
	public static String ENCODER2javascriptWith2Arguments(HttpServletRequest request,String variableName,EncoderSyntaxDTO esDTO,String argument1,String argument2){
		String args[]=new String[2];
		args[0]=argument1;args[1]=argument2;
		return ENCODER2javascript(request,variableName,esDTO,args);
	}
	public static String ENCODER2javascriptWith2Arguments(String variableName,EncoderSyntaxDTO esDTO,String argument1,String argument2){
		return ENCODER2javascriptWith2Arguments(null,variableName,esDTO,argument1,argument2);
	}
	
	public static String OptionsHtml(EncoderSyntaxDTO esDTO,String firstSelectedValue,boolean addEmptyOption){
		return OptionsHtml(null,esDTO,firstSelectedValue,addEmptyOption,null);
	}
	public static String OptionsHtml(HttpServletRequest request,EncoderSyntaxDTO esDTO,String firstSelectedValue,boolean addEmptyOption){
		return OptionsHtml(request,esDTO,firstSelectedValue,addEmptyOption,null);
	}
	
	/**
	 * Passes a non-null selected value, so the first-row default in the five-argument OptionsHtml
	 * never applies. Only rows whose first column trims to the same value are marked selected.
	 */
	public static String OptionsHtml(EncoderSyntaxDTO esDTO,boolean addEmptyOption){
		return OptionsHtml(esDTO,"",addEmptyOption);
	}
	public static String OptionsHtml(HttpServletRequest request,EncoderSyntaxDTO esDTO,boolean addEmptyOption){
		return OptionsHtml(request,esDTO,"",addEmptyOption);
	}
	
	public static String OptionsHtmlWithArguments(EncoderSyntaxDTO esDTO,String firstSelectedValue,boolean addEmptyOption,String argument1){
		String args[]=new String[1];
		args[0]=argument1;
		return OptionsHtml(null,esDTO,firstSelectedValue,addEmptyOption,args);
	}	
	public static String OptionsHtmlWithArguments(HttpServletRequest request,EncoderSyntaxDTO esDTO,String firstSelectedValue,boolean addEmptyOption,String argument1){
		String args[]=new String[1];
		args[0]=argument1;
		return OptionsHtml(request,esDTO,firstSelectedValue,addEmptyOption,args);
	}
	
	public static String OptionsHtmlWith2Arguments(EncoderSyntaxDTO esDTO,String firstSelectedValue,boolean addEmptyOption,String argument1,String argument2){
		String args[]=new String[2];
		args[0]=argument1;args[1]=argument2;
		return OptionsHtml(null,esDTO,firstSelectedValue,addEmptyOption,args);
	}
	public static String OptionsHtmlWith2Arguments(HttpServletRequest request,EncoderSyntaxDTO esDTO,String firstSelectedValue,boolean addEmptyOption,String argument1,String argument2){
		String args[]=new String[2];
		args[0]=argument1;args[1]=argument2;
		return OptionsHtml(request,esDTO,firstSelectedValue,addEmptyOption,args);
	}
	
	/**
	 * Reads three columns and keeps only the rows whose trimmed first column equals the trimmed
	 * filterValue. The option value comes from column 2 and the text from column 3. No placeholder
	 * arguments are passed to the query.
	 */
	public static String OptionsHtml_filterENCODER2(HttpServletRequest request,EncoderSyntaxDTO esDTO,String filterValue,String firstSelectedValue,boolean addEmptyOption){
		String returnValue="";
		if(esDTO==null) return "";
		LightRowSetDTO rowset=getDataFromDb(request,esDTO,null);
		if(rowset==null) return "";
		if(filterValue==null) filterValue="";
		int count=rowset.rowCount();
		String sel="";
		boolean selected=false;
		StringBuffer sbf=new StringBuffer();
		for(int i=1;i<=count;i++){
			String one=rowset.htmlcol(i, 1);
			String two=rowset.htmlcol(i, 2);
			String three=rowset.htmlcol(i, 3);
			if(one.trim().compareTo(filterValue.trim())!=0) continue;
			sel="";
			// i is the rowset row, not the count of rows kept by the filter. The first-row default
			// therefore applies only when row 1 itself passes the filter.
			if(firstSelectedValue==null && i==1 && !addEmptyOption){ sel=" selected ";selected=true;}
			else {
				if(firstSelectedValue!=null) {
					if(two.trim().equals(firstSelectedValue.trim())){sel=" selected ";selected=true;}
				}
			}
			sbf.append("<option value=\""+two+"\""+sel+">"+three+"</option>");
		}
		// Unlike OptionsHtml, the trailing empty option, labelled 请选择, is added only when no row
		// was selected. It is omitted entirely when a row was selected.
		if(selected==false){
			if(addEmptyOption){
				sbf.append("<option value='' selected>请选择</option>");
			}
		}	
		returnValue=sbf.toString();
		return returnValue;
	}
	public static String OptionsHtml_filterENCODER2(EncoderSyntaxDTO esDTO,String filterValue,String firstSelectedValue,boolean addEmptyOption){
		return OptionsHtml_filterENCODER2(null,esDTO,filterValue,firstSelectedValue,addEmptyOption);
	}	
	
	public static LightRowSetDTO getDataFromDb(HttpServletRequest request,EncoderSyntaxDTO esDTO,String[] args){
		LightRowSetDTO rowset=null;
		if(esDTO==null) return null;
		// Rows come back from cache only when the DTO name starts with "@" and the application
		// variable CACHEUSED trims to "1". A name starting with "@@" also turns off the defensive
		// copy on return.
		String sql=esDTO.getSql();
		boolean useCache=false,deepCopy=false;
		if(esDTO.getName().trim().startsWith("@")){ if(ApplicationUtil.getVarStringValue(request,"CACHEUSED").trim().equals("1")) {useCache=true;deepCopy=(!esDTO.getName().trim().startsWith("@@"));}}
		int count=(args==null?0:args.length);
		// Each argument replaces the [:?n] marker with matching 1-based position n. Single quotes
		// are doubled first. Example: args {"O'Neil"} turns c='[:?1]' into c='O''Neil'. A null
		// argument is passed through as null.
		for(int i=1;i<=count;i++){
			sql=StringUtil.StringGlobalReplace(sql,"[:?"+i+"]",args[i-1]==null?null:args[i-1].replace("'","''"));
		}
		// This derived string is both the cache key and the SQL text that is actually executed, so
		// two calls share a cache entry only when their final SQL text is identical.
		String cacheKey=StringUtil.RemoveGlobalMatchingStartEnd(sql,"[:?","]");
		//如果使用缓存，寻找缓存
		if(useCache && request!=null)
			rowset=(LightRowSetDTO)CacheUtil.getVar(request,cacheKey);
		if(rowset==null){	
			String dSource=esDTO.getDataSource();
			if(request!=null){ 
				// The prefix check ignores case. For "SESSION.main" the text after the first dot,
				// "main", is looked up in the session and the result becomes the data source.
				// Without a request the configured value is used literally.
				if(dSource.toUpperCase().startsWith("SESSION."))
					dSource=SessionUtil.getVarStringValue(request,dSource.substring(dSource.indexOf(".")+1));
				else if(dSource.toUpperCase().startsWith("REQUEST."))
					dSource=RequestUtil.getVarStringValue(request,dSource.substring(dSource.indexOf(".")+1));	
			}		 
			rowset=SimpleQueryExecute.getLightRowSetDTO(dSource,cacheKey);
			//如果使用缓存，放置缓存
			if(useCache && rowset!=null && rowset.rowCount()>0){
				CacheUtil.addVar(request,cacheKey,rowset);
			}
		}
		// When caching is on and the name does not start with "@@", a copy is returned, so callers
		// never receive the cached instance. This applies even when the rows were fetched just
		// now.
		if(useCache && deepCopy && rowset!=null){//如果数据来源于缓存，但是此数据的命名没有使用@@前缀--深度拷贝
			rowset=rowset.copy();
		}
		
		return rowset;
	}
	
	/**
	 * Mirrors ENCODERjavascript but builds an ENCODER2 from three columns through addOneRow3Col.
	 * The declaration line ends with "\n\r" rather than "\r\n".
	 */
	public static String ENCODER2javascript(HttpServletRequest request,String variableName,EncoderSyntaxDTO esDTO,String[] args){
		if(variableName==null || variableName.trim().equals("")) return "";
		if(esDTO==null) return "";
		LightRowSetDTO rowset=getDataFromDb(request,esDTO,args);
		if(rowset==null) return "";
		
		String returnValue="";
		String vName=variableName.trim();
		int count=rowset.rowCount();
		String one="";
		String two="";
		String three="";
		StringBuffer sbf=new StringBuffer();
		sbf.append("var "+vName +"= new ENCODER2();\n\r");
		for(int i=1;i<=count;i++){
			one=rowset.htmlcol(i, 1);
			two=rowset.htmlcol(i, 2);
			three=rowset.htmlcol(i, 3);
			sbf.append(vName +".addOneRow3Col('"+one+"','"+two+"','"+three+"');");
		}
		returnValue=sbf.toString();
		return returnValue;		
	}	
	/**
	 * Column 1 becomes the option value and column 2 its text. With a null firstSelectedValue and
	 * no empty option, row 1 is selected. Otherwise every row whose trimmed value equals the
	 * trimmed firstSelectedValue is selected, so duplicates can all be marked.
	 */
	public static String OptionsHtml(HttpServletRequest request,EncoderSyntaxDTO esDTO,String firstSelectedValue,boolean addEmptyOption,String[] args){
		String returnValue="";
		if(esDTO==null) return "";
		LightRowSetDTO rowset=getDataFromDb(request,esDTO,args);
		if(rowset==null) return "";
		
		int count=rowset.rowCount();
		String one="";
		String two="";
		String sel="";
		boolean selected=false;
		StringBuffer sbf=new StringBuffer();
		for(int i=1;i<=count;i++){
			one=rowset.htmlcol(i, 1);
			two=rowset.htmlcol(i, 2);
			sel="";
			if(firstSelectedValue==null && i==1 && !addEmptyOption){ sel=" selected ";selected=true;}
			else {
				if(firstSelectedValue!=null) {
					if(one.trim().equals(firstSelectedValue.trim())){sel=" selected ";selected=true;}
				}
			}
			sbf.append("<option value=\""+one+"\""+sel+">"+two+"</option>");
		}
		// The empty option always comes after the data rows. It is selected when nothing matched
		// and added unselected when a row matched. Example: for rows ("M","Male") and
		// ("F","Female") with firstSelectedValue "F" and addEmptyOption true, F is selected and an
		// unselected empty option follows.
		if(selected==false){
			if(addEmptyOption){
				sbf.append("<option value='' selected></option>");
			}
		}else if(addEmptyOption){
			sbf.append("<option value='' ></option>");
		}
		returnValue=sbf.toString();
		return returnValue;
	}



}
