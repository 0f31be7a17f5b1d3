/*
 * One split comparison: the operand text on each side, the operator found, and a flag cleared when
 * none is found.
 */
package cn.obbelix.qdk.util.compute;

/**
 * 逻辑运算表达式
 * 
 */

public class BooleanExpressionDTO {
	
	public boolean isSynatxValide = true;//语法是否正确，缺省为正确
	public String left;//左边的运算值
	public String right;//右边的运算值
	public String operator;//运算关键字
	
	public BooleanExpressionDTO() {
	}

}
