/*
 * Holds one page of a query result as rows of strings on top of the column metadata inherited from
 * MetaDataDTO, and turns cells into HTML, URL, SQL literal and number forms on demand. Every cell
 * read goes through col, which maps 1-based row and column numbers (or a column name via getColId)
 * onto the rows list and answers "" when either is out of range. The paging fields record where
 * the cached rows sit in the whole result and drive page_pre, page_next and page_last. sort,
 * aggoper, aggoperPlus and find work on the cached rows only, and the last three match rows by
 * keys built from bracketed column values.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.Debug;
import cn.obbelix.qdk.util.DecimalUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

//只缓存部分约定行数
//数据使用String封装，在需按其它类型数据进行更多处理中进行格式化
//使用正向索引（行列都从1开始），与ResultSet保持一致。与String的方法使用索引位置有区别。
public class RowSetDTO extends MetaDataDTO {
    private long queryRowCount = 0; //默认为0；查询到的总记录数
    private long startRowCached = 0; //默认为0；缓存在整体中的起始位置
    private long endRowCached = 0; //默认为0；缓存在整体中的终止位置
    private long currentPageNo = 1; //默认首页：当前结果所在的第几页
    private long rowCountPerPage = 100; //默认每页100行
    /**
     * Each element is one row's String[] with column c at index c-1; list index 0 holds row 1.
     * Arrays are stored as given, so a row may be shorter or longer than getColCount.
     */
    private ArrayList rows = new ArrayList();

    //以下用于排序
    Collator collator = Collator.getInstance(Locale.PRC);
    /**
     * Set by sort just before Collections.sort runs; clone does not copy them.
     */
    String[] sortCols;
    boolean sortDescending;

    public static RowSetDTO CastToRowSetDTO(Object rowDTO) {
        RowSetDTO j = null;

        try {
            // A non-RowSetDTO argument raises ClassCastException, which is caught so the method
            // returns null; a null argument casts to null as well.
            j = (RowSetDTO) rowDTO;
        } catch (Exception e) {
            j = null;
        }

        return j;
    }

    public boolean isUsedForNewRecord() {
        // A set with no column metadata counts as the blank form for a new record, and newThen
        // chooses between its two arguments on this test.
        if (this.getColCount() <= 0) {
            return true;
        }

        return false;
    }

    public String newThen(String isNew, String isOld) {
        if (isUsedForNewRecord()) {
            return isNew;
        } else {
            return isOld;
        }
    }

    public String[] getArow(int rowNumStartWith1) {
        if (hasRow(rowNumStartWith1)) {
            return (String[]) rows.get(rowNumStartWith1 - 1);
        } else {
            return null;
        }
    }

    private void setArow(int rowNumStartWith1, String[] arow) {
        if (hasRow(rowNumStartWith1)) {
            rows.set(rowNumStartWith1 - 1, arow);
        }
    }

    public boolean updateColValue(int row, int col, String value) {
        // A null value means nothing to change and still reports success, so callers cannot tell
        // it apart from a real update.
        if (value == null) {
            return true;
        }

        if (!this.hasRow(row)) {
            return false;
        }

        if (!this.hasCol(col)) {
            return false;
        }

        String[] arow = null;
        arow = this.getArow(row);

        if (arow == null) {
            return false;
        }

        // addOneRow stores arrays as given, so a row array may be shorter than the column count
        // and this bound needs its own check.
        if (col > arow.length) {
            return false;
        }

        // The array is changed in place; setArow stores the same reference back, so a caller
        // already holding this row from getArow sees the change.
        arow[col - 1] = value;
        this.setArow(row, arow);

        return true;
    }

    public boolean updateColValue(int row, String col, String value) {
        if (value == null) {
            return true;
        }

        if (!this.hasRow(row)) {
            return false;
        }

        // getColId gives 0 or below for an unknown name, which ends the update with false.
        int ci = this.getColId(col);

        if (ci <= 0) {
            return false;
        }

        String[] arow = null;
        arow = this.getArow(row);

        if (arow == null) {
            return false;
        }

        if (ci > arow.length) {
            return false;
        }

        arow[ci - 1] = value;
        this.setArow(row, arow);

        return true;
    }

    public boolean hasRow(int rowno) {
        if ((rowno > 0) && (rowno <= rows.size())) {
            return true;
        }

        return false;
    }

    public String col(int row, int col) {
        // An out-of-range row or column gives "", but a cell stored as null comes back as null,
        // which is why the HTML helpers test for null.
        String j = "";

        if (this.hasRow(row) && this.hasCol(col)) {
            j = ((String[]) rows.get(row - 1))[col - 1];
        }

        return j;
    }

    public String col(int row, String col) {
        if ((col == null) || (col.equals(""))) {
            return "";
        }

        return col(row, getColId(col));
    }

    public String htmlcol(int row, int col) {
        String j = col(row, col);

        if (j == null) {
            j = "";
        } else {
            // Surrounding spaces are trimmed before the HTML_VALUE conversion, unlike
            // htmlcol_textarea, which keeps them.
            j = j.trim();
        }

        j = CharacterSetUtil.CharacterSetChange(
                "HTML_VALUE", j);

        return j;
    }

    public String htmlcol_blank(int row, int col) {
        String j = col(row, col);

        if (j == null) {
            j = "&nbsp;";
        } else {
            j = j.trim();
        }

        // A blank cell becomes the &nbsp; entity instead of an empty string and returns before the
        // conversion, so the entity is not rewritten.
        if (j.equals("")) {
            j = "&nbsp;";

            return j;
        }

        j = CharacterSetUtil.CharacterSetChange(
                "HTML_VALUE", j);

        return j;
    }

    //将回车置换成<BR>
    public String htmlcol_textarea(int row, int col) {
        String j = col(row, col);

        if (j == null) {
            return "&nbsp;";
        }

        // The HTML escape runs first. Each pass rescans the string from the start, and the line
        // breaks are replaced before the spaces.
        j = CharacterSetUtil.CharacterSetChange(
                "HTML_VALUE", j);

        // The loop ends because "<br>" holds no newline; a replacement containing the searched
        // text would loop forever. Example: "a b\nc" ends as "a&nbsp;b<br>c". A "\r" before a
        // newline stays in place.
        while (j.indexOf("\n") != -1) { //将回车置换成<BR>
            j = j.substring(0, j.indexOf("\n")) + "<br>" +
                j.substring(j.indexOf("\n") + 1);
        }

        // "&nbsp;" holds no space, so this loop also ends; only half-width spaces are replaced,
        // and tabs stay as they are.
        while (j.indexOf(" ") != -1) { //将半角空格置换成&nbsp;
            j = j.substring(0, j.indexOf(" ")) + "&nbsp;" +
                j.substring(j.indexOf(" ") + 1);
        }

        return j;
    }

    //将回车置换成<BR>
    public String htmlcol_textarea(int row, String col) {
        String j = col(row, col);

        if (j == null) {
            return "&nbsp;";
        }

        j = CharacterSetUtil.CharacterSetChange(
                "HTML_VALUE", j);

        while (j.indexOf("\n") != -1) { //将回车置换成<BR>
            j = j.substring(0, j.indexOf("\n")) + "<br>" +
                j.substring(j.indexOf("\n") + 1);
        }

        while (j.indexOf(" ") != -1) { //将半角空格置换成&nbsp;
            j = j.substring(0, j.indexOf(" ")) + "&nbsp;" +
                j.substring(j.indexOf(" ") + 1);
        }

        return j;
    }

    public String urlcol(int row, int col) {
        String j = col(row, col);

        // A missing row or column reaches URLvalue as "", because col gives "" in those cases.
        return StringUtil.URLvalue(j);
    }

    public String urlcol(int row, String col) {
        String j = col(row, col);

        return StringUtil.URLvalue(j);
    }

    public String htmlcol_blank(int row, String col) {
        String j = col(row, col);

        if (j == null) {
            j = "&nbsp;";

            return j;
        }

        j = j.trim();

        if (j.equals("")) {
            j = "&nbsp;";

            return j;
        }

        j = CharacterSetUtil.CharacterSetChange(
                "HTML_VALUE", j);

        return j;
    }

    public String htmlcol(int row, String col) {
        String j = col(row, col);

        if (j == null) {
            j = "";

            return j;
        }

        j = j.trim();

        j = CharacterSetUtil.CharacterSetChange(
                "HTML_VALUE", j);

        return j;
    }

    public int getCachedRowCount() {
        return rows.size();
    }

    public boolean addOneRow(String row[]) {
        // Any array is accepted, including null or one whose length differs from the column count;
        // nothing here checks it against the metadata.
        if (rows.add(row)) {
            return true;
        } else {
            Debug.println("####### add row" + row + " fail ");

            return false;
        }
    }

    public String[] getOneRow(int i) {
        if (!hasRow(i)) {
            return null;
        }

        return (String[]) rows.get(i - 1);
    }

    public long getQueryRowCount() {
        return queryRowCount;
    }

    public void setStartRowCached(long startRow) {
        startRowCached = startRow;
    }

    public long getStartRowCached() {
        return startRowCached;
    }

    public void setEndRowCached(long endRow) {
        endRowCached = endRow;
    }

    public long getEndRowCached() {
        return endRowCached;
    }

    public void setQueryRowCount(long r) {
        queryRowCount = r;
    }

    public void setCurrentPageNo(long p) {
        currentPageNo = p;
    }

    public long getCurrentPageNo() {
        return currentPageNo;
    }

    public long page() {
        return currentPageNo;
    }

    public long page_first() {
        return 1;
    }

    public int page_pre() {
        // On the first page the current page is returned instead of 0, so the previous-page target
        // stays at page 1.
        if (page() > 1) {
            return (int) (getCurrentPageNo() - 1);
        } else {
            return (int) page();
        }
    }

    public int page_next() {
        // With no rows page_last is 0, so the current page (1 by default) is returned.
        if (page() < page_last()) {
            return (int) (getCurrentPageNo() + 1);
        } else {
            return (int) page();
        }
    }

    public int page_last() {
        // Ceiling division: 250 rows at 100 per page gives 2, and the remainder of 50 raises it to
        // 3; 0 rows gives 0. rowCountPerPage must not be 0, or the division throws
        // ArithmeticException.
        int lastPage = (int) (getQueryRowCount() / getRowCountPerPage());

        if ((getQueryRowCount() % getRowCountPerPage()) != 0) {
            lastPage++;
        }

        return lastPage;
    }

    public void setRowCountPerPage(long rowCount) {
        rowCountPerPage = rowCount;
    }

    public long getRowCountPerPage() {
        return rowCountPerPage;
    }

    //通过代码找到显示名称
    public String IdColToLabel(String idcol, String idvar, String labelcol) {
        // A null idvar is compared as "", so it matches the first row whose id cell is blank.
        if (idvar == null) {
            idvar = "";
        }

        if (!hasCol(idcol) || !hasCol(labelcol)) {
            return "";
        }

        for (int r = 1; r <= getCachedRowCount(); r++) {
            // The id is read through htmlcol, so the comparison uses the trimmed, HTML-converted
            // cell, and the label of the first matching row comes back in the same converted form;
            // "" means no match or an unknown column.
            String id = htmlcol(r, idcol);

            if (id.trim().equals(idvar.trim())) {
                return htmlcol(r, labelcol);
            }
        }

        return "";
    }

    public boolean isBlankOrNull(int row, String col) {
        String j = col(row, col);

        // A missing row or column also counts as blank, because col returns "" for it.
        if ((j != null) && !(j.trim().equals(""))) {
            return false;
        }

        return true;
    }

    public boolean colValue_equals_1(int row, String coln) {
        String s = col(row, coln);

        if (s == null) {
            return false;
        }

        s = s.trim();

        // Only the exact text "1" after trimming counts, so "1.0" and "01" give false, unlike
        // boolean_col.
        if (s.equals("1")) {
            return true;
        }

        return false;
    }

    public String allInsertSQL(String tableName) {
        if ((tableName == null) || (tableName.trim().equals(""))) {
            return "";
        }

        tableName = tableName.toUpperCase();
        tableName = tableName.trim();

        // j1 collects the whole script after a banner comment line, while j2 holds the shared
        // "insert into T(COL1,...) values(" prefix, built once and appended before each row.
        StringBuffer j1 = new StringBuffer("/*--------------------------------   " +
                tableName + "   ------------------------------*/\n"); //分段
        StringBuffer j2 = new StringBuffer("insert into " + tableName + "(");

        for (int c = 1; c <= getColCount(); c++) {
            if (c > 1) {
                j2.append(",");
            }

            j2.append(getColName(c).toUpperCase());
        }

        j2.append(") values(");

        for (int r = 1; r <= getCachedRowCount(); r++) {
            j1.append(j2);

            for (int c = 1; c <= getColCount(); c++) {
                String v = col(r, c);
                v = CharacterSetUtil.escapeChangeForDatabase(v);

                // Example with columns ID (number, nullable) and NAME: row {"", "Li"} gives
                // values(null,'Li'). A blank NAME would give ''. Text keeps its spaces, numbers
                // are trimmed, and a blank number becomes 0 when the column is not nullable.
                if (!isColTypeNumber(c)) {
                    if (v.trim().equals("")) {
                        v = "''";
                    } else {
                        v = "'" + v + "'";
                    }
                } else {
                    if (v.trim().equals("")) {
                        if (isColNullable(c)) {
                            v = "null";
                        } else {
                            v = "0";
                        }
                    } else {
                        v = v.trim();
                    }
                }

                if (c > 1) {
                    j1.append(",");
                }

                j1.append(v);
            }

            j1.append(");\n");
        }

        j1.append("\n"); //分段

        return j1.toString();
    }

    public String col_dec(int row, String col) {
        String s = col(row, col);

        // Blank cells, including those of a missing row or column, return "" without reaching
        // DecimalUtil.format_00.
        if ((s == null) || s.trim().equals("")) {
            return "";
        }

        return DecimalUtil.format_00(s);
    }


    /**
     * Unlike IdColToLabel, this compares the raw trimmed cell text rather than the HTML-converted
     * form. It returns the first matching 1-based row number, or -1 for a null idvar, an unknown
     * column or no match.
     */
    public int getRowNumByIdCol(String idcol, String idvar) {
        if (idvar == null) {
            return -1;
        }

        if (!hasCol(idcol)) {
            return -1;
        }

        for (int r = 1; r <= getCachedRowCount(); r++) {
            String id = col(r, idcol);

            if (id.trim().equals(idvar.trim())) {
                return r;
            }
        }

        return -1;
    }

    //RowNumInAll(starts with 1) = (currentPageNo-1)*rowCountPerPage + rowInPage
    public long getRowNumInAll(int RowNumInPage) {
        // Example: on page 3 with 100 rows per page, row 5 of the page is row 205 of the whole
        // result.
        return (currentPageNo - 1) * rowCountPerPage + RowNumInPage;
    }

    public int int_col(int row, String col) {
        String v = col(row, col);
        int v1 = 0;

        try {
            // Integer.parseInt does not trim, so " 5" fails and yields 0, as do blank cells and
            // missing rows.
            v1 = Integer.parseInt(v);
        } catch (Exception ex) {
            v1 = 0;
        }

        return v1;
    }

    public float float_col(int row, String col) {
        String v = col(row, col);
        float v1 = 0;

        // Float.parseFloat ignores surrounding whitespace, so " 2.5 " parses; text that does not
        // parse gives 0.
        try {
            v1 = Float.parseFloat(v);
        } catch (Exception ex) {
            v1 = 0;
        }

        return v1;
    }

    public double double_col(int row, String col) {
        String v = col(row, col);
        double v1 = 0;

        try {
            v1 = Double.parseDouble(v);
        } catch (Exception ex) {
            v1 = 0;
        }

        return v1;
    }

    public boolean boolean_col(int row, String col) {
        String v = col(row, col);

        v = v.trim();

        // True for "true" in any case, for "1", or for any text that parses to the number 1, such
        // as "1.0" or "1e0"; anything else, blank included, is false.
        if (v.equalsIgnoreCase("true")) {
            return true;
        } else if (v.equals("1")) {
            return true;
        } else if (this.float_col(row, col) == 1) {
            return true;
        }

        return false;
    }

    //返回格子  注意：行列都是从1开始
    public String all_row_html_grid() {
        // Returns "" when no rows are cached, even if column metadata exists.
        if (this.getCachedRowCount() <= 0) {
            return "";
        }

        StringBuffer j = new StringBuffer();

        j.append("<table>");

        //header label
        j.append("<tr>");

        for (int i = 1; i <= this.getColCount(); i++) {
            // Header labels are written trimmed, while data cells go through htmlcol.
            j.append("<td>").append(this.getColLabel(i).trim()).append("</td>");
        }

        j.append("</tr>");

        //rows
        for (int r = 1; r <= this.getCachedRowCount(); r++) {
            j.append("<tr>");

            for (int c = 1; c <= this.getColCount(); c++) {
                j.append("<td>").append(this.htmlcol(r, c)).append("</td>");
            }

            j.append("</tr>");
        }

        j.append("</table>");

        return j.toString();
    }

    //用于显示功能函数一：与上一行相同时不重复显示
    public String htmlcol_sample_no_echo(int row, int col) {
        // Row 1 is compared with row 0, which col returns as "", so a blank first value shows as
        // &nbsp;.
        String s = col(row, col).trim();

        // Values that differ only in surrounding spaces count as repeats. Example: a column
        // holding A, A, B in rows 1 to 3 shows A, &nbsp;, B.
        if (s.equals(col(row - 1, col).trim())) {
            return "&nbsp;";
        } else {
            return this.htmlcol(row, col);
        }
    }

    //用于显示功能函数二：与上一行相同时不重复显示
    public String htmlcol_sample_no_echo(int row, String col) {
        String s = col(row, col).trim();

        // Same rule as the numeric-column form; row 1 is compared with the "" that col gives for
        // row 0.
        if (s.equals(col(row - 1, col).trim())) {
            return "&nbsp;";
        } else {
            return this.htmlcol(row, col);
        }
    }

    public int int_col(int row, String col, int i) {
        String v = col(row, col);
        int v1 = i;

        try {
            // The default i is returned whenever parsing fails, including for blank cells and for
            // missing rows or columns.
            v1 = Integer.parseInt(v);

            return v1;
        } catch (Exception ex) {
            return i;
        }
    }

    public int int_col(int row, int col, int i) {
        String v = col(row, col);
        int v1 = i;

        try {
            v1 = Integer.parseInt(v);

            return v1;
        } catch (Exception ex) {
            return i;
        }
    }

    //sql字符串中的字段值：将本类中字段值按不同类型转换成构建数据库sql的值
    public String colValueStrForConstructSQL(int row, int col) {
        if (!this.hasCol(col)) {
            return "";
        }

        String j = "";
        String v = col(row, col);
        v = CharacterSetUtil.escapeChangeForDatabase(v);

        // Follows the same literal rules as allInsertSQL: quoted text ('' when blank), trimmed
        // numbers, and null or 0 for a blank number depending on nullability.
        if (!isColTypeNumber(col)) {
            if (v.trim().equals("")) {
                j = "''";
            } else {
                j = "'" + v + "'";
            }
        } else {
            if (v.trim().equals("")) {
                if (this.isColNullable(col)) {
                    j = "null";
                } else {
                    j = "0";
                }
            } else {
                j = v.trim();
            }
        }

        return j;
    }

    public String colValueStrForConstructSQL(int row, String col) {
        if (!this.hasCol(col)) {
            return "";
        }

        String j = "";
        String v = col(row, col);
        v = CharacterSetUtil.escapeChangeForDatabase(v);

        // The column name becomes an index through getColId for the type and nullability checks.
        if (!isColTypeNumber(getColId(col))) {
            if (v.trim().equals("")) {
                j = "''";
            } else {
                j = "'" + v + "'";
            }
        } else {
            if (v.trim().equals("")) {
                if (this.isColNullable(getColId(col))) {
                    j = "null";
                } else {
                    j = "0";
                }
            } else {
                j = v.trim();
            }
        }

        return j;
    }

    @Override
    public Object clone() {
        RowSetDTO p2 = new RowSetDTO();

        int colCount = this.getColCount();
        p2.initColSize(colCount); //根据列数创建空对象实名

        // Column metadata is copied slot by slot after initColSize has sized the copy.
        for (int c = 1; c <= colCount; c++) {
            p2.setColInfo(c, this.getColName(c), this.getColLabel(c),
                          this.getColType(c), this.getColDisplaySize(c),
                          this.getColNullable(c));
        }

        p2.setCurrentPageNo(this.getCurrentPageNo());
        p2.setRowCountPerPage(this.getRowCountPerPage());

        for (int r = 1; r <= this.getCachedRowCount(); r++) {
            // Each row goes into a new array of exactly colCount entries: a shorter source row
            // leaves trailing nulls and a longer one is cut off, so writes to the clone's cells do
            // not reach this instance.
            String[] av = new String[colCount];
            System.arraycopy(this.getArow(r), 0, av, 0,
                             Math.min(this.getArow(r).length, colCount));
            p2.addOneRow(av);
        }

        // The paging positions are copied as well; the sort settings are not.
        p2.setQueryRowCount(this.getQueryRowCount());
        p2.setStartRowCached(this.getStartRowCached());
        p2.setEndRowCached(this.getEndRowCached());

        return p2;
    }

    public void deleteRow(int row) {
        // row is a zero-based list index, not the 1-based row number used elsewhere, which is why
        // aggoper passes i - 1. An index at or past the end is ignored.
        if (row < rows.size()) {
            rows.remove(row);
        }
    }

    //下面是RowSetDTO本身的排序功能：排序栏位(栏位名称或整数型排列序号),升序OR降序(默认是升序)
    public void sort(String cols[], boolean desc) {
        sortCols = cols;
        sortDescending = desc;
        // The rows list is reordered in place, so row numbers taken before the call no longer
        // point at the same data. Collections.sort is stable, so rows with equal keys keep their
        // earlier order.
        Collections.sort(rows, new RowSetColumnComparator(this));
    }

    public void sort(String cols[]) {
        sort(cols, false);
    }

    public void sort(String col) {
        sort(new String[] {
             col
        }, false);
    }

    public void sort(String col, boolean desc) {
        sort(new String[] {
             col
        }, desc);
    }

    public void sort(String col1, String col2, String col3, String col4,
                     boolean desc) {
        sort(new String[] {
             col1, col2, col3, col4
        }, desc);
    }

    public void sort(String col1, String col2, String col3, String col4) {
        sort(new String[] {
             col1, col2, col3, col4
        }, false);
    }

    //将RowSetDTO又进行了其它封装，来进行某些简单的集合运算
    //op: union、minus、intersect、……
    //根据keyCol找到记录行，对该记录行进行 并、差、交等操作 参数是this,it
    public static final int UNION = 1;
    public static final int MINUS = 2;
    public static final int INTERSECT = 3;
    public static final int PLUS = 4;

    public void aggoper(RowSetDTO it, String[] keyCol, int op) {
        // With a null or empty it, INTERSECT leaves no rows and resets queryRowCount to 0, while
        // UNION and MINUS leave this unchanged.
        if ((it == null) || (it.getCachedRowCount() == 0)) {
            if (op == INTERSECT) {
                this.rows.clear();
                this.setQueryRowCount(0);
            }

            return;
        }

        if ((this.getCachedRowCount() == 0) &&
                ((op == MINUS) || (op == INTERSECT))) {
            return;
        }

        int cachedRowNum1 = this.rows.size();

        int cachedRowNum2 = it.getCachedRowCount();

        if (cachedRowNum2 == 0) {
            return;
        }

        int keyColCount = keyCol.length;

        ArrayList keys = new ArrayList();
        Hashtable keyValIndex = new Hashtable(cachedRowNum2);

        //找到行编号
        for (int i = 1; i <= cachedRowNum2; i++) {
            //将keyColInfo组合成字符串
            String keyColVal = "";

            for (int j = 0; j < keyColCount; j++) {
                // Key example: key columns A and B holding "x " and "1" give "[x][1]". The
                // brackets keep "[ab][]" apart from "[a][b]".
                keyColVal += "[" + it.col(i, keyCol[j]).trim() + "]";
            }

            //去重，统一
            if (!keyValIndex.containsKey(keyColVal)) {
                // Only the first it row with a given key is kept. Its row number is stored as a
                // string, and keys keeps the order of first appearance for the later append.
                keyValIndex.put(keyColVal, Integer.toString(i));

                keys.add(keyColVal);
            }
        }

        //倒序处理this本身，删除行不影响尚未处理的行号
        for (int i = cachedRowNum1; i > 0; i--) {
            //将keyColInfo组合成字符串
            String keyColValB = "";

            for (int j = 0; j < keyColCount; j++) {
                keyColValB += "[" + this.col(i, keyCol[j]).trim() + "]";
            }

            // UNION drops a key found in this from the pending list so that row is not added
            // again. MINUS deletes the rows whose key exists in it. INTERSECT deletes the rows
            // whose key is absent from it.
            if (keyValIndex.containsKey(keyColValB)) { //表示有相同项
                if (op == UNION) { //去除相同，避免重复加入
                    keyValIndex.remove(keyColValB);
                    keys.remove(keyColValB);
                }

                if (op == MINUS) { //去除相同
                    this.deleteRow(i - 1);
                }
            } else {
                if (op == INTERSECT) { //去除不同
                    this.deleteRow(i - 1);
                }
            }
        }

        //this增加行
        if (op == UNION) {
            String it_cn[] = it.getColNames();
            int it_cc = it_cn.length;
            int listSize = keys.size();

            for (int i = 0; i < listSize; i++) {
                int rowNum2 = Integer.parseInt((String) keyValIndex.get(keys.get(i)));

                String[] v = new String[it_cc];

                for (int j = 0; j < it_cc; j++) {
                    // Values are read from it by its own column names and stored by position, so
                    // the columns of it must line up with this set's column order for appended
                    // rows to land in the right columns.
                    v[j] = it.col(rowNum2, it_cn[j]);
                }

                this.addOneRow(v);
            }
        }

        keyValIndex.clear();
        keys.clear();
    }

    //plus 水平拼接：对于重复列名，第二个集合的列名加后缀_2
    public void aggoperPlus(RowSetDTO it, String[] keyCol) {
        if (it == null) {
            return;
        }

        int cc1 = this.getColCount();
        int cc2 = it.getColCount();
        // This is the starting total; each key column that it also holds is subtracted below,
        // because its copy from it is not appended. Example: this has ID, NAME and it has ID,
        // NAME, AGE with key ID, so 2 + 3 - 1 = 4 columns: ID, NAME, NAME_2, AGE.
        int colcount = this.getColCount() + it.getColCount();

        if ((keyCol == null) || (keyCol.length == 0)) {
            // With no keys given, every column name of this set is used as a key.
            keyCol = this.getColNames();
        }

        //key列名转大写并去空格
        for (int i = 0; i < keyCol.length; i++) {
            // The caller's keyCol array is changed in place: entries are upper-cased and trimmed
            // here and sorted below.
            keyCol[i] = (keyCol[i] == null) ? "" : keyCol[i].toUpperCase().trim();
            if (keyCol[i].equals("") || !it.hasCol(keyCol[i])) {
                continue;
            }
            colcount--;
        }

        // Arrays.binarySearch needs a sorted array, so this sort must come before the search.
        Arrays.sort(keyCol);
        int c1 = this.getCachedRowCount();
        int c2 = it.getCachedRowCount();

        ArrayList its_v2 = new ArrayList();

        for (int c = 1; c <= cc2; c++) {
            // Non-key columns of it are collected in it's column order and become the appended
            // columns.
            if (Arrays.binarySearch(keyCol, it.getColName(c).trim()) <
                0) {
                its_v2.add(it.getColName(c).trim());
            }
        }

        // The clone keeps the old column metadata and rows, because initColSize replaces the
        // metadata and rows is cleared before the rows are rebuilt.
        RowSetDTO it_backup = (RowSetDTO) this.clone();

        this.initColSize(colcount); //根据列数创建空对象实名

        for (int i = 1; i <= cc1; i++) {
            this.setColInfo(i, it_backup.getColName(i), it_backup.getColLabel(i),
                            it_backup.getColType(i),
                            it_backup.getColDisplaySize(i),
                            it_backup.getColNullable(i));
        }

        int size = its_v2.size();

        for (int i = 0; i < size; i++) {
            int col_j = it.getColId((String) its_v2.get(i));
            // A name that this set, while being rebuilt, already answers hasCol for gets the _2
            // suffix, as NAME becomes NAME_2 in the example above.
            this.setColInfo(cc1 + i + 1,
                            (this.hasCol((String) its_v2.get(i)) ?
                             (String) its_v2.get(i) + "_2" :
                             (String) its_v2.get(i)), it.getColLabel(col_j),
                            it.getColType(col_j), it.getColDisplaySize(col_j),
                            it.getColNullable(col_j));
        }

        // Only key columns that both sets hold take part in matching rows.
        ArrayList matchKeys = new ArrayList();

        for (int j = 0; j < keyCol.length; j++) {
            if (!keyCol[j].equals("") && it.hasCol(keyCol[j]) &&
                    it_backup.hasCol(keyCol[j])) {
                matchKeys.add(keyCol[j]);
            }
        }

        //找到行编号
        Hashtable htIt = new Hashtable(c2);

        for (int i = 1; i <= c2; i++) {
            //将keyColInfo组合成字符串
            String keyColVal = "";

            for (int j = 0; j < matchKeys.size(); j++) {
                // Unlike aggoper, key values are not trimmed here, so "7" and "7 " do not match.
                keyColVal += "[" + it.col(i, (String) matchKeys.get(j)) + "]";
            }

            //去重，统一
            if (!htIt.containsKey(keyColVal)) {
                // The first it row with each key wins.
                htIt.put(keyColVal, new Integer(i));
            }
        }

        this.rows.clear();

        int this_colCount = this.getColCount();

        for (int r = 1; r <= c1; r++) {
            String[] rowi = new String[this_colCount];

            for (int c = 0; c < cc1; c++) {
                rowi[c] = it_backup.col(r, c + 1);
            }

            //将keyColInfo组合成字符串
            String keyColVal = "";

            for (int j = 0; j < matchKeys.size(); j++) {
                keyColVal += "[" + it_backup.col(r, (String) matchKeys.get(j)) + "]";
            }

            // A row of this with no matching key in it keeps null in every appended column. Each
            // row of this is added exactly once, so the result has c1 rows.
            if (htIt.containsKey(keyColVal)) {
                int row_it = ((Integer) htIt.get(keyColVal)).intValue();

                for (int c = cc1; c < this_colCount; c++) {
                    rowi[c] = it.col(row_it, (String) its_v2.get(c - cc1));
                }
            }

            this.addOneRow(rowi);
        }
    }

    public int find(String[] findcol, String[] findcode) {
        int j = -1;
        int c1 = this.getCachedRowCount();

        Hashtable htThis = new Hashtable();
        // Only as many pairs as the shorter array holds are used. With zero pairs every row gets
        // the key "", so row 1 is found if any row is cached.
        int keyColCount = (findcol.length > findcode.length) ?
                          findcode.length : findcol.length;
        Integer hashIndex = null;

        for (int r = 1; r <= c1; r++) {
            String findVal = "";
            String findValOne = "";

            for (int i = 0; i < keyColCount; i++) {
                findValOne = this.col(r, findcol[i]).trim();

                findVal += "[" + findValOne + "]";
            }

            if (!htThis.containsKey(findVal)) {
                // The first row with each key is kept, so find returns the lowest matching 1-based
                // row number, or -1.
                htThis.put(findVal, new Integer(r));
            }
        }

        String findVal = "";

        for (int i = 0; i < keyColCount; i++) {
            // A null search value is treated as "", which matches a blank cell.
            findVal += "[" + ((findcode[i] == null) ? "" : findcode[i].trim()) +
                    "]";
        }

        hashIndex = (Integer) htThis.get(findVal);
        if (hashIndex == null) {
            j = -1;
        } else {
            j = hashIndex.intValue();
        }

        htThis.clear();
        return j;
    }

}
