/*
 * Arithmetic helpers for the postfix evaluator. isOperator recognises the four arithmetic signs
 * and both parentheses, and priority ranks them. twoResult parses two operand strings as doubles
 * and applies one operator, reporting bad input through the error fields of the returned
 * ComputeResultDTO.
 */
package cn.obbelix.qdk.util.compute.evaluate;

import cn.obbelix.qdk.util.compute.ComputeResultDTO;

/**
 * 根据传进的两个参数以及运算关键字，得出运算结果，从中进行实时的运算检查
 *
 * 
 */

public class Calculate {

    public Calculate() {
    }

    /**
     * 判断字符是否是运算符
     *
     * @param value
     * @return
     */
    public static boolean isOperator(String value) {
	boolean isOperator = false;
	if (value.equals("+") || value.equals("-") ||
	    value.equals("*") || value.equals("/") || value.equals("(") ||
	    value.equals(")")) {
	    isOperator = true;
	} else {
	    isOperator = false;
	}
	return isOperator;
    }

    /**
     * 判断符号的优先级 0<1<2
     *
     * @param oper
     * @return
     */
    public static int priority(String oper) {
	// ")" and any other string fall through with rank 0.
	int priority = 0;
	// '(' shares the lowest operator rank with '+' and '-'; the caller never pops it by rank,
	// only at the matching ')'.
	if (oper.equals("+") || oper.equals("-") || (oper.equals("("))) {
	    priority = 1;
	} else if (oper.equals("*") || oper.equals("/")) {
	    priority = 2;
	}
	return priority;
    }

    /**
     * The right operand comes before the left because the evaluator pops the right one first;
     * twoResult("-", "2", "8") yields 6.0.
     */
    public static ComputeResultDTO twoResult(String operator, String right, String left) {
	//存放计算的result, 可以是数值也可以是boolean值，也可以是StrResult
	ComputeResultDTO result=new ComputeResultDTO();
	try {
	    String oper = operator,
		rr = new String(),
		r = right,
		l = left;
	    double doubleLeft = Double.parseDouble(l),
		doubleRight = Double.parseDouble(r),
		doubleTemp;

	    if (oper.equals("+")) {
		doubleTemp = doubleLeft + doubleRight;

	    } else if (oper.equals("-")) {
		doubleTemp = doubleLeft - doubleRight;
	    } else if (oper.equals("*")) {
		doubleTemp = doubleLeft * doubleRight;
	    } else if (oper.equals("/")) {
		// Division by zero is not an error for doubles: 1/0 gives Infinity and 0/0 gives NaN.
		doubleTemp = doubleLeft / doubleRight;
	    } else {//出错
		result.setErrorMessage("非法运算符或数字："+left+operator+right);
		return result;
	    }
	    // Appending to the empty string stores the Double.toString form, such as "6.0", which
	    // Double.parseDouble reads back in the next step.
	    result.setStrResult(rr + doubleTemp);
        result.setDoubleResult(doubleTemp);
	    return result;
	} catch (NumberFormatException ne) {
            result.setErrorMessage("非法运算符或数字："+left+operator+right);
	    return result;
	}
    }

}
