/*
 * Holds one row of a module: a variable name, a one-character type and a value string, plus an
 * optional row data source and database type. A null or blank row data source means the module's
 * applies; ActionUnitDTO.applyDefaultsToRows fills it in. At run time getDynamicRow_datasourceName
 * resolves the source through ActionVarManagement when it names a variable.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.action.execute.ActionVarManagement;
import cn.obbelix.qdk.util.TempResultListDTO;

import javax.servlet.http.HttpServletRequest;

public class ActionUnitRowObjectDTO {

    private String varName;
    private char varType;
    private String valueString;

    // 多数据源操作时本行的指定
    // null值,或空串(表示隐含了模块的定义)
    private String rowDataSourceDefineStr = null; // null/空串才隐含

    /**
     * 1 means not set, so the module's database type replaces it only while it is still 1.
     */
    private int dbType = 1;

    public void set_row_DataSourceDefineStr(String str) {
        this.rowDataSourceDefineStr = str;
    }

    /**
     * Source ds1, var X, type S and value abc give <ds1>X=Sabc; a null source prints as <null>.
     */
    public String getRowString() { // 取本行的字符串表示
        return "<" + this.rowDataSourceDefineStr + ">" + this.varName + "=" + String.valueOf(this.varType)
                + this.valueString;
    }

    public void setVar(String var) {

        // A null or blank name falls back to TEMP.RESULT; other names are trimmed and upper-cased.
        if (var == null || var.trim().length() == 0) {
            this.varName = "TEMP.RESULT";
        } else {
            this.varName = var.trim().toUpperCase();
        }

    }

    public String getVar() {
        return this.varName;
    }

    public void setVarType(char type) {
        this.varType = type;
    }

    public char getVarType() {
        return this.varType;
    }

    public void setValueString(String aname) {
        // The value is trimmed, so a null argument throws.
        this.valueString = aname.trim();
    }

    public String getValueString() {

        return this.valueString;
    }

    /**
     * Null or blank input leaves the current value unchanged; any other input is stored trimmed.
     */
    final void setDataSourceDefineStrIfNotBlank(String s) {
        if (s == null) {
            return;
        }
        String trim = s.trim();
        if (trim.length() == 0) {
            return;
        }
        this.rowDataSourceDefineStr = trim;
    }

    public String getRow_DataSourceDefineStr() {
        return this.rowDataSourceDefineStr;
    }

    public String getDynamicRow_datasourceName(HttpServletRequest request, TempResultListDTO temp) {
        String vname = getRow_DataSourceDefineStr();
        // If the defined string names a variable that can be restored from the request or temp
        // results, that variable's value is returned; otherwise the literal definition is
        // returned.
        if (ActionVarManagement.isVarNameForRestore(vname, request, temp)) {
            return ActionVarManagement.getVarStringValue(vname, request, temp);
        }
        return getRow_DataSourceDefineStr();
    }

    public void setDbType(int type) {
        this.dbType = type;
    }

    public int getDbType() {
        return this.dbType;
    }

}
