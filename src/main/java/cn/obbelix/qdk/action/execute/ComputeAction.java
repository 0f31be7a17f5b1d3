/*
 * Evaluates conditional definitions of the form IF (condition) THEN=value with an optional
 * ELSE=value. getIfExpressionDTO splits the text, BooleanExpression decides the condition, and the
 * chosen branch is returned either as raw text or, via NumericExpression, as a double. Failures
 * come back in the error message of the returned ComputeResultDTO, but a false condition with no
 * ELSE returns null itself, so callers must check for null.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.util.compute.BooleanExpression;
import cn.obbelix.qdk.util.compute.ComputeResultDTO;
import cn.obbelix.qdk.util.compute.IfExpressionDTO;
import cn.obbelix.qdk.util.compute.NumericExpression;

public class ComputeAction {
    /**
     * The chosen branch text is returned as it is, not evaluated, including any leading space
     * after THEN= or ELSE=.
     */
    public static ComputeResultDTO getStringValueFromIf(String if_str) {
        ComputeResultDTO cdto_return = new ComputeResultDTO();
        if (if_str == null) {
            cdto_return.setErrorMessage("If 错误，定义为空!");
            return cdto_return;
        }
        IfExpressionDTO if_dto = getIfExpressionDTO(if_str);
        if (if_dto == null) {
            cdto_return.setErrorMessage("If 错误，定义格式不正确:" + if_str);
            return cdto_return;
        }
        ComputeResultDTO cdto_test = BooleanExpression.getValue(if_dto.getIfExpression());
        if (!cdto_test.isComputeSuccess()) {
            cdto_return.setErrorMessage("IF语句计算 发生错误：" + cdto_test.getErrorMessage());
            return cdto_return;
        } else if (cdto_test.getBooleanResult()) {
            cdto_return.setStrResult(if_dto.getThenExpression());
        } else if (if_dto.getElseExpression() == null) {
            return null;
        } else {
            cdto_return.setStrResult(if_dto.getElseExpression());
        }
        return cdto_return;
    }

    /**
     * Follows the same flow as getStringValueFromIf, but the chosen branch must evaluate
     * numerically. A failure names the branch and quotes the whole definition in the error
     * message.
     */
    public static ComputeResultDTO getDoubleValueFromIf(String if_str) {
        ComputeResultDTO cdto_if_if = new ComputeResultDTO();
        if (if_str == null) {
            cdto_if_if.setErrorMessage("getNextAction 错误，定义为空!");
            return cdto_if_if;
        }
        IfExpressionDTO if_dto = getIfExpressionDTO(if_str);
        if (if_dto == null) {
            cdto_if_if.setErrorMessage("getNextAction 错误，定义格式不正确:" + if_str);
            return cdto_if_if;
        }
        ComputeResultDTO cdto_test = BooleanExpression.getValue(if_dto.getIfExpression());
        if (!cdto_test.isComputeSuccess()) {
            cdto_if_if.setErrorMessage("getNextAction 发生错误：" + cdto_test.getErrorMessage());
            return cdto_if_if;
        } else if (cdto_test.getBooleanResult()) {
            ComputeResultDTO cdto = NumericExpression.getValue(if_dto.getThenExpression());
            if (!cdto.isComputeSuccess()) {
                cdto_if_if.setErrorMessage("if语句(" + if_str + ")的THEN段计算错误." + cdto.getErrorMessage());
                return cdto_if_if;
            }
            cdto_if_if.setDoubleResult(cdto.getDoubleResult());
        } else if (if_dto.getElseExpression() == null) {
            return null;
        } else {
            ComputeResultDTO cdto2 = NumericExpression.getValue(if_dto.getElseExpression());
            if (cdto2.isComputeSuccess()) {
                cdto_if_if.setDoubleResult(cdto2.getDoubleResult());
            } else {
                cdto_if_if.setErrorMessage("if语句(" + if_str + ")的else段计算错误." + cdto2.getErrorMessage());
                return cdto_if_if;
            }
        }
        return cdto_if_if;
    }

    /**
     * Keywords are found in an upper-cased copy, but the substrings come from the original trimmed
     * text, so case is kept. The first '(' must come after position 0 and before the first ')',
     * and both must come before " THEN="; a missing THEN gives index -1 and fails these checks.
     * For example, "if (1<=(2)) then=2+4+5+6+7+8 else=1+2+3+3+4+5" has THEN at 11 and ELSE at 28,
     * giving condition " (1<=(2))", THEN text 2+4+5+6+7+8 and ELSE text 1+2+3+3+4+5.
     */
    public static IfExpressionDTO getIfExpressionDTO(String if_str) {
        String up_str;
        if (if_str == null || if_str.trim().equals("") || (up_str = if_str.trim().toUpperCase()).indexOf("IF") != 0) {
            return null;
        }
        int then_index = up_str.indexOf(" THEN=");
        int L_Mark_index = up_str.indexOf("(");
        int R_Mark_index = up_str.indexOf(")");
        if (L_Mark_index >= then_index || R_Mark_index >= then_index || L_Mark_index >= R_Mark_index || L_Mark_index <= 0) {
            return null;
        }
        IfExpressionDTO dto = new IfExpressionDTO();
        String str = if_str.trim();
        dto.setIfExpression(str.substring("IF".length(), then_index));
        int else_index = up_str.indexOf(" ELSE=");
        // An " ELSE=" that comes before " THEN=" is treated as absent, and the THEN text then runs
        // to the end.
        if (else_index > then_index) {
            dto.setThenExpression(str.substring(" THEN=".length() + then_index, else_index));
            dto.setElseExpression(str.substring(" ELSE=".length() + else_index));
        } else {
            dto.setThenExpression(str.substring(" THEN=".length() + then_index));
            dto.setElseExpression(null);
        }
        return dto;
    }

    /**
     * Sample definitions: the first has a condition 1<=2 with numeric branches, and the second
     * compares 1>=2 with text branches, so its ELSE text " 3hhhhh   hhhhhhhhh" is chosen when the
     * comparison is false.
     */
    public static void main(String[] args) {
        String sss1 = "if (1<=(2)) then=2+4+5+6+7+8 else=1+2+3+3+4+5";
        ComputeResultDTO cdto1 = getDoubleValueFromIf("if (1<=(2)) then=2+4+5+6+7+8 else=1+2+3+3+4+5");
        String sss2 = "if (1>=(2)) then= 2455f   ffff else= 3hhhhh   hhhhhhhhh";
        ComputeResultDTO cdto2 = getStringValueFromIf("if (1>=(2)) then= 2455f   ffff else= 3hhhhh   hhhhhhhhh");
        IfExpressionDTO dto3 = getIfExpressionDTO(sss1);
    }
}
