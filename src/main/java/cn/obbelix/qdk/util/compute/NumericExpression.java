/*
 * Prepares an arithmetic string for ExpressionForEvaluate by removing blanks and rewriting unary
 * signs into binary forms, then returns that evaluator's result, or the wrapper's error if
 * wrapping the prepared string fails.
 */
package cn.obbelix.qdk.util.compute;

import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.compute.evaluate.ExpressionForEvaluate;

/**
 * 计算一般的加减乘除数组
 */
public class NumericExpression {
    public static ComputeResultDTO getValue(String doubleExpression) {
    	//最终结果
    	ComputeResultDTO result = new ComputeResultDTO();
    	
    	String plainExpression = doubleExpression;
        //清除所有空格
    	plainExpression = StringUtil.RemoveAllBlank(plainExpression);
     //转化(-转换成(0-,以减号开头的整个公式加上0
    	plainExpression = StringUtil.StringGlobalReplace(plainExpression, "(-", "(0-");
    	plainExpression = StringUtil.StringGlobalReplace(plainExpression, "(+", "(0+");
    	// Order matters: "+-" is collapsed before "--", so "1+--2" becomes "1--2" and then "1+2".
    	plainExpression = StringUtil.StringGlobalReplace(plainExpression, "+-", "-");
    	plainExpression = StringUtil.StringGlobalReplace(plainExpression, "--", "+");
    	// A negative factor becomes a multiplication by (0-1), so "3/3*1*1/-1" turns into
    	// "3/3*1*1*(0-1)/1".
    	plainExpression = StringUtil.StringGlobalReplace(plainExpression, "*-", "*(0-1)*");
    	plainExpression = StringUtil.StringGlobalReplace(plainExpression, "/-", "*(0-1)/");
      // A leading minus gets a 0 prefix, so "-5" becomes "0-5", because the evaluator has no unary
      // minus.
      if(plainExpression.startsWith("-"))
    	{
        plainExpression="0"+plainExpression;
    	}
    	//转化完成
      //计算
      result.setStrResult(plainExpression);
        // If wrapping the prepared string reports a failure, that result is returned without
        // evaluating.
        if(! result.isComputeSuccess())
        {
        	return result;
        }else{
        	plainExpression =result.getStrResult();
	   ExpressionForEvaluate tempExpression=new ExpressionForEvaluate(plainExpression);
	   result=tempExpression.getResult();
	   return result;
        }
    }

    public static void main(String[] args) {

	String expressin="-((1*1)+(2/1))+3/3*1*1/-1";
        NumericExpression.getValue(expressin);

    }

}
