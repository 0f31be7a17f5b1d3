package cn.obbelix.qdk.util.compute;

/**
 * 算式接口定义
 * 
 */

public interface ExpressionInterface {
	
	/**
	 * 语法检查
	 * @return 检查结果
	 */
	abstract public ComputeResultDTO syntaxCheck(String transExpression);
	/**
	 * 前期动作，给解释器提前默认好计算算式
	 * @param transExpression
	 */
    abstract public ComputeResultDTO preAction(String transExpression);
	/**
	 *返回该算式的计算结果，如果在计算的过程中出现任何异常，
	 *返回的结果对象将会把能够抓取的int，double或者String类型的值动态返回
	 *如果结果类型不是int, double或者string,返回一个空"",如果运算没问题，返回计算结果
	 */
	abstract public ComputeResultDTO getValue();
	/*
	 * 主要的计算方法
	 */
	abstract public ComputeResultDTO compute(String transExpression);
}
