/*
 * Plain holder for the three text parts of an if/then/else expression: the condition, the branch
 * used when it holds and the branch used otherwise. Each part starts null and is reached through
 * either its public field or the matching getter and setter.
 */
package cn.obbelix.qdk.util.compute;

/**
 * if ,then，else表达式的语法类，使用时进行进行对象初始化和转型，用于生产演算树
 * 
 */
public class IfExpressionDTO {
	//逻辑语句，返回true或false
	public String ifExpression =null;
	//条件语句
	public String thenExpression =null;
	//否则语句
	public String elseExpression =null;

	public IfExpressionDTO() {
	}


    public void setIfExpression(String expression)
    {
    	ifExpression =expression;
    }
    public String getIfExpression()
    {
    	return ifExpression;
    }
    public void setThenExpression(String expression)
    {
    	thenExpression =expression;
    }
    public String getThenExpression()
    {
    	return thenExpression;
    }
    public void setElseExpression(String expression)
    {
    	elseExpression=expression;
    }
    public String getElseExpression()
    {
    	return elseExpression;
    }

}
