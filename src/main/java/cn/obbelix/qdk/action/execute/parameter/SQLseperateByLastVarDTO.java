/*
 * Splits a string at the last start tag and the first end tag after it into left text, enclosed
 * name and right text. The two flags record whether no pair was found and whether a start tag
 * lacked its end tag.
 */
package cn.obbelix.qdk.action.execute.parameter;

public class SQLseperateByLastVarDTO {

	public String left;
	public String varName;
	public String right;

	/**
	 * Set only when no complete pair exists; stays false after a successful split.
	 */
	private boolean dealFinish = false;
	/**
	 * True only when a start tag is found with no end tag after it.
	 */
	private boolean syntaxError = false;

	public static void main(String args[]) {

		SQLseperateByLastVarDTO sqlParseDTO;

		sqlParseDTO = new SQLseperateByLastVarDTO("select [:a,b,c from table d where a=b and b=c", "[:", "]");
		sqlParseDTO = new SQLseperateByLastVarDTO("select[:a],b,c from table d where a=b and b=c", "[:", "]");
		sqlParseDTO = new SQLseperateByLastVarDTO("[:select]a,b,[:c from table d where a=b and b=c", "[:", "]");
		sqlParseDTO = new SQLseperateByLastVarDTO("select a,b,[:c] from table d where a=b and b=[:c]", "[:", "]");

	}

	/**
	 * 
	 * str:要处理的字符串
	 * <p>
	 * startTag:
	 * <p>
	 * endTag:
	 */
	public SQLseperateByLastVarDTO(String str, String startTag, String endTag) {

		
		int endTag_index_lastbegin, endTag_index;

		endTag_index_lastbegin = str.lastIndexOf(startTag);
		// The end-tag search starts past the last start tag, so a found end tag always lies after
		// it.
		endTag_index = str.indexOf(endTag, endTag_index_lastbegin + startTag.length());

		// Example: the first sample has "[:" but no "]", so right gets the whole input and
		// syntaxError is set.
		if (endTag_index_lastbegin < 0 || endTag_index < 0 || endTag_index_lastbegin > endTag_index) {

			/* 没有包含 */

			this.left = "";
			this.varName = "";
			this.right = str;

			dealFinish = true;

			if (endTag_index_lastbegin > endTag_index) {
				syntaxError = true;
			}

			return;

		} else {
			
			
			// Example: the fourth sample gives left "select a,b,[:c] from table d where a=b and
			// b=", varName "c" and right "".
			this.left=str.substring(0,endTag_index_lastbegin);
			
			varName=str.substring(endTag_index_lastbegin+ startTag.length(),endTag_index);
			
			this.right=str.substring(endTag_index + endTag.length());
			return;
				
		}

	}

	public String getLeft() {
		return left;

	}

	public String getRight() {
		return right;

	}

	public boolean isDealFinish() {
		return dealFinish;
	}

	public String getVarName() {
		return varName;
	}

	public boolean isSyntaxError() {
		return syntaxError;
	}

}
