/*
 * Evaluates an arithmetic infix string in two passes. The constructor splits the string into
 * number and operator tokens. getResult converts those tokens to postfix order with an operator
 * stack, then folds the postfix list on a value stack, using Calculate for ranks and arithmetic.
 * Any exception along the way becomes a result with a generic error message.
 */
package cn.obbelix.qdk.util.compute.evaluate;

import cn.obbelix.qdk.util.Stacks;
import cn.obbelix.qdk.util.compute.ComputeResultDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * 供计算器计算用，输入算式以后，算式可以分成两组以上时， tokens记录算式分解, postfix记录转换成后置式的分解
 * 用户初始化后，调用getResult()就可以接受计算结果，无需中间动作
 * 正确返回结果，否则返回带错误信息的结果
 * 
 */
public class ExpressionForEvaluate {
    private ArrayList tokens;
    private ArrayList postfix;
    @SuppressWarnings("unchecked")
	public ExpressionForEvaluate(String newExpressionString) {
        tokens = new ArrayList();
        postfix = new ArrayList();
        // Null or blank input leaves tokens empty; getResult then fails on tokens.get(0) and
        // returns its generic error.
        if (newExpressionString == null ||
            newExpressionString.trim().length() == 0) {
            return;
        }
        // Operators are returned as tokens and numbers stay whole, so "12.5*2" gives "12.5", "*"
        // and "2". A leading minus becomes its own token, which is why NumericExpression puts a 0
        // in front of it.
        StringTokenizer st = new StringTokenizer(newExpressionString,
                "+-*/()", true);
        while (st.hasMoreElements()) {
            String temp = st.nextToken();
            tokens.add(temp);
        }
    }

    /**
     * 输入比较规范的算式分组后，进行转换
     *
     * @return
     */
    @SuppressWarnings({ "unchecked", "unused" })
	public ComputeResultDTO getResult() {
        ComputeResultDTO result=new ComputeResultDTO();//最终计算结果
        try {
            //从左到右，中缀表达式转换成后缀表达式
        	tokens = this.tokens;
            Stacks numStacks = new Stacks();//运算符栈
            String currentToken = null;
            int i = 0;//每段表达式的起点
            do {
                currentToken = (String) tokens.get(i);
                if (Calculate.isOperator(currentToken)) {//运算符
                    // The stack counts as empty when top is -1. Any operator, even ")", is pushed
                    // onto an empty stack, and stray parentheses are dropped when the stack is
                    // drained at the end.
                    if (numStacks.top == -1) {//符号栈为空
                        numStacks.push(currentToken);
                    } else if (currentToken.equals("(")) {//如果在左括号以后,压栈
                        numStacks.push(currentToken);
                    } else if (currentToken.equals(")")) {//右括号：出栈输出到左括号为止，左括号舍弃
                        // Pops operators to the output until "(" is reached; the "(" itself is
                        // discarded, and the loop stops if the stack runs out first.
                        String tempOperator = (String) numStacks.pop();
                        while (!tempOperator.equals("(")) {
                            postfix.add(tempOperator);
                            if (numStacks.top == -1) break;
                            tempOperator = (String) numStacks.pop();
                        }
                    } else {//按照优先级出栈
                        // Every stacked operator of equal or higher rank, up to the nearest '(',
                        // is popped before the current one is pushed. For "1-2*3+4" this gives
                        // "1 2 3 * - 4 +", and equal ranks keep left-to-right order.
                        while (numStacks.top != -1 && !"(".equals(numStacks.top()) &&
                               Calculate.priority(currentToken) <= Calculate.priority((String) numStacks.top())) {
                            postfix.add(numStacks.pop()); //比较高的符号出栈，加入转换表达式
                        }
                        //比较低的符号进站
                        numStacks.push(currentToken);
                    }
                } else { //数值进入后缀式ArrayList，不在运算数字栈出现
                    // Numbers go straight to the output in their original order; only operators
                    // wait on the stack.
                    postfix.add(currentToken);
                }

                i++;
            } while (i < tokens.size());
            //完成后，在将numStacks的符号全部出栈
            while (numStacks.top != -1) {
                String tempOperator = (String) numStacks.pop();
                //取过后，numStacks.top位置为-1
                if (tempOperator.equals("(") || tempOperator.equals(")")) { //为"("或")"
                    ;//舍弃不要
                } else {
                    postfix.add(tempOperator); //加入转换式
                }
            }
            //2.1转换成后缀式完成
             Stacks doubleStacks=new Stacks();
             String currentPostFix="";
             ComputeResultDTO tempResult=null;
            //2.2从左到右从后缀式arrayList中取值，进行计算
            for (Iterator it = postfix.iterator(); it.hasNext(); ) {
                 currentPostFix =(String)it.next();
                 if(Calculate.isOperator(currentPostFix))
                     {//运算符
                     // The first pop is the right operand and the second the left, matching
                     // twoResult's parameter order, so "8 2 -" evaluates to 8-2.
                     tempResult =Calculate.twoResult(currentPostFix,//运算符
                                           (String)doubleStacks.pop(),//数字Right
                                           (String)doubleStacks.pop()//数字Left
                                           );
                     if( tempResult.isComputeSuccess())
                     {//运算正确
                        doubleStacks.push( tempResult.getStrResult());
                     }else{//运算出错
                       result=tempResult;
                       return result;
                     }
                 }else{//数字
                     doubleStacks.push(currentPostFix);
                 }
            }
            // The value left on the stack is the result; the postfix in the comment above folds to
            // 3.0 plus 1.0, giving "4.0".
            String resultString=(String)doubleStacks.pop();
            result.setStrResult(resultString);
            result.setDoubleResult(Double.parseDouble(resultString));
            return result;
        } catch (Exception e) {//出现运算异常
            // Any exception that escapes, such as too few operands for an operator or a token list
            // that is empty, ends up here.
            result.setErrorMessage("未知错误 in ExpressionForEvaluate.getResult()");
            return result;
        }
    }

    public static void main(String[] args) {
    	//只需要初始化就行
            ExpressionForEvaluate expression = new ExpressionForEvaluate(
                "((1*1)+(2/1))+3/3*1*1/1");
            // The result object is discarded; creating the object and calling getResult is the
            // complete sequence of calls.
            expression.getResult();
    }
}
