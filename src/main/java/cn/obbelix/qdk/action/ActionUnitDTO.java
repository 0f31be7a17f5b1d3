/*
 * Holds one module of an action file: its name and type, module data source, id parameter,
 * database type, encryption and signature flags, and its rows. Names and types are stored
 * upper-cased. addOneRow expands series templates in a row string before passing it to the rows
 * list. applyDefaultsToRows pushes the module's data source and database type down to rows that
 * did not set their own, so it only affects rows already added.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.StringUtil;

/*
 * 一个模块 p,p1...pn 可以接受一个ActionUnitDTO对象
 * 每个模块都有基本属性和一组数据(数组结构)
 * 以p为例
 * p.name, p.type, p.dbDataSourceName,p.idParameter
 * p.[i].var p.[i].type p.[i].valueString
 */
public class ActionUnitDTO {
    /*
     * 本程序使用的变量、参数；例：p1,p;取自 action文件 p1=IS_QUERY_MODEL,p=return
     */
    private String actionName = "";
    /**
     * getActionType also reports QUERY when this is null or empty.
     */
    private String actionType = "QUERY";

    /**
     * Created empty in the constructor so addOneRow works at once; setRowsList replaces it
     * entirely.
     */
    private ActionUnitRowsListDTO rowsList;
    private String dbDataSourceName = null;
    private String idParameter = null;

    /**
     * 1 is the default, and applyDefaultsToRows treats a row's 1 as not set.
     */
    private int dbType = 1;
    private boolean encrypt = false;
    private boolean signature = false;

    // 把模块的数据源和 dbType 设置到未定义的行
    final void applyDefaultsToRows() {
        // Rows with a null or blank data source take the module's, unless the module's is also
        // blank; a row with dbType 1 takes the module's value, so module 3 makes row 1 into 3 and
        // leaves row 2 as 2.
        for (int i = 0; i < this.rowsList.size(); i++) {
            ActionUnitRowObjectDTO row = (ActionUnitRowObjectDTO) this.rowsList.get(i);
            if (row.getRow_DataSourceDefineStr() == null || row.getRow_DataSourceDefineStr().trim().length() == 0) {
                row.setDataSourceDefineStrIfNotBlank(this.dbDataSourceName);
            }

            if (row.getDbType() == 1 && this.dbType != 1) {
                row.setDbType(this.dbType);
            }
        }
    }

    /**
     * True only when the id parameter is non-null and non-blank.
     */
    public boolean hasIdParameterDefine() {
        if (this.idParameter == null) {
            return false;
        }
        if (this.idParameter.trim().length() == 0) {
            return false;
        }
        return true;
    }

    public ActionUnitDTO() {
        this.rowsList = new ActionUnitRowsListDTO();

    }

    /**
     * Blanks are removed and the text is split at the first "=" past index 0; "p1 = query_model"
     * gives P1 and QUERY_MODEL, "p1=" gives type QUERY, and "=x" has no split, so the name becomes
     * =X.
     */
    public void setActionNameAndType(String name) {
        String vname = StringUtil.RemoveAllBlank(name);
        int i;
        if ((i = vname.indexOf("=")) > 0) {
            this.actionName = vname.substring(0, i).toUpperCase();
            String typename = vname.substring(i + 1).toUpperCase();
            typename = typename == null || typename.length() == 0 ? "QUERY" : typename;
            this.actionType = typename;

        } else {
            this.actionName = vname.toUpperCase();
        }
    }

    // 加一行(可生成系列的一行)：{-->模板-->起始数-->结束数} 展开为模板中 ? 依次替换为各数值的串
    public String addOneRow(String rstring) {
        // Example: {-->a?-->1-->3} expands to a1a2a3; {-->r?-->01-->10} has bounds of equal
        // length, so each number is zero-padded to r01 through r10.
        ActionUnitRowsListDTO r = this.rowsList;
        String s = rstring;
        String new_rstring;
        if (s == null) {
            new_rstring = "";
        } else {// 取数值
            int first = s.indexOf("{-->");
            // After each block, whether expanded or skipped, first moves on 4 characters, so the
            // next search starts past the current marker.
            while (true) {
                String t;
                if ((t = StringUtil.getFirstBetweenStartEnd(s, first, "{-->", "}")) != null
                        && !t.trim().equals("")) {
                    first = s.indexOf("{-->", first);
                    int last = s.indexOf("}", first);
                    // 检查 或取 ? 后的数值操作
                    int j = t.indexOf("-->");
                    String tmle = t.substring(0, j);
                    String tt = t.substring(j);

                    int k = tt.indexOf("-->");
                    String n1 = StringUtil.getFirstBetweenStartEnd(tt, 0, "-->", "-->");
                    String n2 = tt.substring(tt.lastIndexOf("-->") + 3);
                    n1 = StringUtil.RemoveAllBlank(n1);
                    n2 = StringUtil.RemoveAllBlank(n2);

                    // A block with an empty template is left in place and skipped.
                    if (tmle == null || tmle.trim().equals("")) {
                        first = first + 4;
                        continue;
                    }
                    // Bounds that are not both integers leave the block unexpanded; when n1 is
                    // greater than n2, the loop adds nothing and the block is replaced by "".
                    if (StringUtil.isInt(n1) && StringUtil.isInt(n2)) {
                        StringBuffer tl = new StringBuffer("");
                        for (int n = Integer.parseInt(n1); n <= Integer.parseInt(n2); n++) {
                            if (n1.length() != n2.length()) {
                                tl.append(StringUtil.StringGlobalReplace(tmle, "?", Integer.toString(n)));
                            } else {
                                String nns = Integer.toString(n);
                                while (nns.length() < n2.length()) {
                                    nns = "0" + nns;
                                }
                                tl.append(StringUtil.StringGlobalReplace(tmle, "?", nns));
                            }
                        }
                        // Replaces the block from its opening {--> through its closing } with the
                        // expanded text.
                        s = s.substring(0, first) + tl.toString() + s.substring(last + 1);
                        first = first + 4;
                    } else {
                        first = first + 4;
                    }
                } else {
                    break;
                }
            }
            new_rstring = s;
        }
        // The expanded string, or "" for null input, goes to the rows list, and its result is
        // returned unchanged.
        return r.addOneRow(new_rstring);
    }

    public void deleteLastRow() {
        this.rowsList.deleteLastRow();
    }

    /**
     * END and [END] mark the closing node, compared case-insensitively.
     */
    public boolean isEndActionNode() {
        if (this.actionName.compareToIgnoreCase("END") == 0) {
            return true;
        }
        if (this.actionName.compareToIgnoreCase("[END]") == 0) {
            return true;
        }
        return false;
    }

    public void setActionName(String aname) {
        this.actionName = aname.toUpperCase().trim();
    }

    public String getActionName() {
        return this.actionName;
    }

    public void setActionType(String aName) {
        this.actionType = aName.toUpperCase().trim();
    }

    public String getActionType() {
        if (this.actionType == null) {
            return "QUERY";
        } else if (this.actionType.length() == 0) {
            return "QUERY";
        } else {
            return this.actionType;
        }
    }

    public void setRowsList(ActionUnitRowsListDTO arr) {
        this.rowsList = arr;
    }

    public ActionUnitRowsListDTO getRowsList() {
        return this.rowsList;
    }

    public void setDb_DataSourceName(String dbname) {
        this.dbDataSourceName = dbname;
    }

    /**
     * Returns only the module's own definition, null when none was set, with no fallback.
     */
    public String getDb_DataSourceName_actionUnit_define() {
        return this.dbDataSourceName;
    }

    public void setIdParameter(String idPara) {
        this.idParameter = idPara;
    }

    public String getIdParameter() {
        return this.idParameter;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public int getDbType() {
        return this.dbType;
    }

    public void setEncrypt(boolean b) {
        this.encrypt = b;
    }

    public boolean isEncrypt() {
        return this.encrypt;
    }

    public void setSignature(boolean b) {
        this.signature = b;
    }

    public boolean isSignature() {
        return this.signature;
    }

    public static void main(String[] args) {

    }

}
