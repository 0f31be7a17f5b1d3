/*
 * Evaluates a boolean expression made of numeric comparisons joined by AND/OR and returns the
 * outcome in a ComputeResultDTO. NumericExpression.getValue computes the two sides of each
 * comparison, and the comparison becomes the digit 1 or 0. AND becomes '*' and OR becomes '+', and
 * the resulting digit string goes back to NumericExpression.getValue, whose number is true when it
 * is at least 1. The first step that fails returns its error result at once and stops the
 * evaluation.
 */
package cn.obbelix.qdk.util.compute;

import cn.obbelix.qdk.util.StringUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *布尔逻辑表达式,计算如"m>=5 AND j==1 OR s<>10"这样由AND/OR连接的比较表达式

 */
public class BooleanExpression {
	//将逻辑运算表达式转化为逻辑运算值
	//逻辑运算值的存储采用StringBuffer，遇到true用1，false用0替代
	public static ComputeResultDTO getValue(String logicExpression) {
		ComputeResultDTO tempResult = null;
		ComputeResultDTO result = new ComputeResultDTO();//最终结果

		//1.包装表达式
		tempResult = new ComputeResultDTO();
		tempResult.setStrResult(logicExpression);
		// If the wrapper reports a failure, that result goes back to the caller unchanged;
		// otherwise its stored string replaces the input.
		if (! tempResult.isComputeSuccess()) {//检查错误
			return tempResult;
		} else {
			logicExpression = tempResult.getStrResult();
		}

		//2.再次包装表达式
		tempResult = new ComputeResultDTO();
		tempResult.setStrResult(logicExpression);
		if (! tempResult.isComputeSuccess()) {//分解出错
			return tempResult;
		} else {
			logicExpression = tempResult.getStrResult();
		}

		//3.将每个组成成分进行比较计算,转换成逻辑值
		ArrayList logicList = new ArrayList();

		//替换成相应的符号
		logicExpression = StringUtil.StringGlobalReplaceIgnoreCase(logicExpression,
				         " AND ","@");//变为@
		// The keywords match only with a space on each side, so "a>1AND b<2" stays one token and
		// is parsed as a single comparison.
		logicExpression = StringUtil.StringGlobalReplaceIgnoreCase(logicExpression,
				                    " OR ","#");//变为#
		// With returnDelims set to true, each '@' and '#' comes back as its own token so the loop
		// can rebuild the operator sequence; any '@' or '#' already in the input is also read as
		// AND or OR.
		StringTokenizer st = new StringTokenizer(logicExpression,"@#", true);
		while (st.hasMoreElements()) {
			logicList.add(st.nextToken());
		}
		// Collects the results as digits and operators, e.g. "3>=2 AND 1==2 OR 4<>5" builds
		// "1*0+1".
		StringBuffer tempValue = new StringBuffer("");
		for (int i = 0; i < logicList.size(); i++) {
			String logicString = (String) logicList.get(i);//"@"&"#"也占用数组中的元素
			if(logicString.compareTo("@")==0)//AND运算
			{
				tempValue.append('*');
			}else if(logicString.compareTo("#")==0)//OR运算
			{
				tempValue.append('+');
			}
			else
			{
				BooleanExpressionDTO bValue;//需要解析的比较表达式
				ComputeResultDTO bResult;//比较逻辑表达式计算的结果

				bResult = new ComputeResultDTO();
				logicExpression=logicString;
				bValue = new BooleanExpressionDTO();//缺省true
				// A blank token skips parsing and keeps the defaults of a fresh
				// BooleanExpressionDTO.
				if(logicExpression==null||logicExpression.trim().equals(""))
				{
					bValue=bValue;
				}else{

					//比较逻辑值左边的运算值
					int cursor = 0;
					// Two-character operators are tested before '>' and '<' so ">=" is not split
					// at its '>'. Each test needs an index above 0, so an operator at the very
					// start never matches and ">5" ends as a syntax error. Only the first
					// occurrence of the chosen operator splits the string.
					if (logicExpression.indexOf(">=") > 0) {
						cursor = logicExpression.indexOf(">=");
						bValue.left = logicExpression.substring(0, cursor);
						bValue.operator = ">=";
						bValue.right = logicExpression.substring(cursor + 2);
					} else if (logicExpression.indexOf("<=") > 0) {
						cursor = logicExpression.indexOf("<=");
						bValue.left = logicExpression.substring(0, cursor);
						bValue.operator = "<=";
						bValue.right = logicExpression.substring(cursor + 2);
					} else if (logicExpression.indexOf("==") > 0) {
						cursor = logicExpression.indexOf("==");
						bValue.left = logicExpression.substring(0, cursor);
						bValue.operator = "==";
						bValue.right = logicExpression.substring(cursor + 2);
					} else if (logicExpression.indexOf("!=") > 0) {
						cursor = logicExpression.indexOf("!=");
						bValue.left = logicExpression.substring(0, cursor);
						bValue.operator = "!=";
						bValue.right = logicExpression.substring(cursor + 2);
					} else if (logicExpression.indexOf("<>") > 0) {
						cursor = logicExpression.indexOf("<>");
						bValue.left = logicExpression.substring(0, cursor);
						bValue.operator = "<>";
						bValue.right = logicExpression.substring(cursor + 2);
					} else if (logicExpression.indexOf(">") > 0) {
						cursor = logicExpression.indexOf(">");
						bValue.left = logicExpression.substring(0, cursor);
						bValue.operator = ">";
						bValue.right = logicExpression.substring(cursor + 1);
					} else if (logicExpression.indexOf("<") > 0) {
						cursor = logicExpression.indexOf("<");
						bValue.left = logicExpression.substring(0, cursor);
						bValue.operator = "<";
						bValue.right = logicExpression.substring(cursor + 1);
					} else {
						bValue.isSynatxValide = false;
					}
				}


				// A token with no recognised operator ends the whole evaluation with an error that
				// names the token.
				if (! bValue.isSynatxValide) {//语法不正确
					result = new ComputeResultDTO();
					result.setErrorMessage("没有比较运算符:"+logicString);
					return result;
				}

				//比较左边的数值
				ComputeResultDTO leftValue = NumericExpression.getValue(bValue.left);
				// Each side may be a full arithmetic expression such as "(2+(0+3))"; if a side
				// fails, the evaluation aborts with that side's message behind a prefix.
				if (leftValue.isComputeSuccess()) {//左边运算正确
					tempResult = leftValue;
				} else {
					result = new ComputeResultDTO();
					result.setErrorMessage("比较算式 左边运算异常," +
								leftValue.getErrorMessage());
					return result;
				}

				//比较右边的数值
				ComputeResultDTO rightValue = NumericExpression.getValue(bValue.right);
				if (rightValue.isComputeSuccess()) {//右边运算正确
					tempResult = rightValue;
				} else {
					result = new ComputeResultDTO();
					result.setErrorMessage("比较算式 右边运算异常," +
								rightValue.getErrorMessage());
					return result;
				}

				double left =leftValue.getDoubleResult();
				double right =rightValue.getDoubleResult();
				String conpareType =bValue.operator;
				boolean isTrue = true;

				// "<>" and "!=" both mean not equal, and the final else covers '<', the only
				// operator left; the comparisons are exact on the two doubles.
				if (conpareType.compareTo(">=") == 0) {
					isTrue = left >= right;
				} else if (conpareType.compareTo("<=") == 0) {
					isTrue = left <= right;
				} else if (conpareType.compareTo("==") == 0) {
					isTrue = left == right;
				} else if ((conpareType.compareTo("<>") == 0) ||
						   (conpareType.compareTo("!=") == 0)) {
					isTrue = left != right;
				} else if ((conpareType.compareTo(">") == 0)) {
					isTrue = left > right;
				} else {
					isTrue = left < right;
				}
				bResult.setBooleanResult(isTrue);
				
				// If storing the boolean reports a failure, that result is returned as is instead
				// of a digit being appended.
				if(! bResult.isComputeSuccess())
				{//出错
					result =bResult;
					return bResult;
				}else{
					if(bResult.getBooleanResult())
					{
						tempValue.append('1');
					}else{
						tempValue.append('0');
					}
				}
			}
		}

		// 完成比较运算，进行逻辑运算
		ComputeResultDTO logicResult=NumericExpression.getValue(tempValue.toString());
		if(! logicResult.isComputeSuccess())
		{
			result =logicResult;
			return logicResult;
		}

		// Any value of 1 or more counts as true, so "1+1" (2) is true while "1*0" (0) is false.
		if(logicResult.getDoubleResult()>=1)
		{
			result.setBooleanResult(true);
		}else{
			result.setBooleanResult(false);
		}
		return result;
	}

	public static void main(String[] args) {
		BooleanExpression booleanExpression1 = null;
	// Calling the static getValue through a null variable does not dereference it; here the left
	// side is 5 and the right is 9, so ">=" yields 0 and the result is false.
	String logic="(2+(0+3))>=(4/1+(5/1))";
		   booleanExpression1.getValue(logic);
	}

}
