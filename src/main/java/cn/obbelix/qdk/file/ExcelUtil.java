/*
 * Moves tabular data between RowSetDTO objects and spreadsheet files. readSheetData picks a reader
 * by file extension: ".csv" goes to readCsvData, ".xlsx" goes to readExcel2007Data, and any other
 * name is parsed as an xls workbook with HSSF. Each reader fills a RowSetDTO with column info and
 * string rows, then sets its paging fields so the whole data is one page, and can delete the
 * source file afterwards. The writers go the other way: each cached row becomes a row of string
 * cells, with an optional header row of column names, in one sheet or in one sheet per entry of a
 * MapArrayStringNameDTO. Failures are caught, so writers return false and readers return an empty,
 * partial or null set instead of throwing.
 */
package cn.obbelix.qdk.file;

import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.util.Debug;
import cn.obbelix.qdk.util.MapArrayStringNameDTO;
import cn.obbelix.qdk.util.ReadTxtFileUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 读取Excel,CSV文件工具类
 */
public class ExcelUtil {


    /**
     * 把一个RowsetDTO写入Excel文件,只能用于xls格式的Excel文件
     * @param rsets RowsetDTO
     * @param fileName 要生成的文件名
     * @param sheetName sheet名称
     * @param writeHead 是否要写入表头
     * @return 如果写入成功, 则返回true
     */
    public static boolean WriteDataToExcel(RowSetDTO rsets, String fileName, String sheetName, boolean writeHead) {
        // A null rowset returns false before any workbook or file is created.
        if (rsets == null) return false;
        if (sheetName == null) sheetName = "new sheet";
        try {
            HSSFWorkbook wb = new HSSFWorkbook(); //创建Workbook 工作簿对象
            HSSFSheet sheet = wb.createSheet(sheetName); //创建Sheet 表

            // sheet 对应一个工作页
            int i = 0;
            if (writeHead == true) {
                //创建第一行,作为表头
                HSSFRow firstRow = sheet.createRow((short) 0);
                for (short j = 0; j < rsets.getColCount(); j++) {
                    HSSFCell cell = firstRow.createCell(j);
                    cell.setEncoding(HSSFCell.ENCODING_UTF_16); //设置cell编码解决中文高位字节截断
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING); //设置为字符类型
                    cell.setCellValue(rsets.getColName(j + 1));
                }
            }
            // Data rows always start at sheet row 1, so without a header row 0 stays empty; i and
            // j+1 are the row and column indexes RowSetDTO expects, both starting at 1 here.
            for (i = 1; i <= rsets.getCachedRowCount(); i++) {
                HSSFRow row = sheet.createRow(i);
                for (short j = 0; j < rsets.getColCount(); j++) {
                    HSSFCell cell = row.createCell(j);
                    cell.setEncoding(HSSFCell.ENCODING_UTF_16); //设置cell编码解决中文高位字节截断
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING); //设置为字符类型
                    cell.setCellValue(rsets.col(i, j + 1));
                }

            }
            // The file is written only after every cell is built; any exception from building or
            // writing is turned into a false result.
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(fileName);
            wb.write(fOut);
            fOut.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 把Excel文件中的一个sheet页里面的内容加载到RowSetDTO中
     * @param excelFileName Excel全路径文件名
     * @param sheetName 工作页名称
     * @param firstLineForTitle 第一行是否是表头字段
     * @param delFileAfterLoaded 加载完工作页是否要删除源文件
     * @return 加载好的RowSetDTO
     */
    public static RowSetDTO readSheetData(String excelFileName, String sheetName, boolean firstLineForTitle, boolean delFileAfterLoaded) {
        // The extension test is done on a lowercased copy, so "DATA.CSV" also goes to the CSV
        // reader; names that are neither .csv nor .xlsx, ".xls" included, fall through to the HSSF
        // reader below.
        if (excelFileName.toLowerCase().endsWith(".csv")) {
            return readCsvData(excelFileName, firstLineForTitle, delFileAfterLoaded);
        }
        if (excelFileName.toLowerCase().endsWith(".xlsx")) {
            return readExcel2007Data(excelFileName, sheetName, firstLineForTitle, delFileAfterLoaded);
        }

        RowSetDTO sets = new RowSetDTO();
        try {
            POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(excelFileName));
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            HSSFSheet sheet = null;
            // A null or blank name selects the first sheet; a name that is not present gives no
            // sheet from getSheet, the next call then throws, and the catch returns the still
            // empty set.
            if (sheetName == null || sheetName.trim().length() == 0) {
                sheet = wb.getSheetAt(0);
            } else {
                sheet = wb.getSheet(sheetName);
            }
            HSSFRow row;
            int rows;
            // getLastRowNum is the index of the last row, so both loops below use <= to reach it.
            rows = sheet.getLastRowNum();

            //  获取Excel文件字段个数的方法
            int cols = 0;   //表示总列数
            // First pass only sizes the columns: cols becomes one more than the largest
            // getLastCellNum of any present row, so rows reporting 3 and 5 give cols = 6.
            for (int i = 0; i <= rows; i++) {
                row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                int temp = row.getLastCellNum();
                if ((temp + 1) > cols) cols = temp + 1;
            }

            // Column slots must exist before setColInfo and addOneRow use them.
            sets.initColSize(cols);
            //  循环处理
            for (int i = 0; i <= rows; i++) {
                row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                short colEnd = row.getLastCellNum();
                // Column info is set only from sheet row 0; if that row is absent, the continue
                // above skips it and no column is named.
                if (i == 0) {
                    // The loop runs to colEnd inclusive, so columns 1 to colEnd+1 are described;
                    // positions with no cell, or every position when no title row is wanted, get
                    // names COL0, COL1 and so on with width 2.
                    for (short j = 0; j <= colEnd; j++) {
                        // 从位置0开始，逐个设置字段信息。
                        HSSFCell cell = row.getCell(j);
                        if (firstLineForTitle && cell != null) {
                            //如果当前是第一行,且要求要设置成字段名,则把数据值设成字段属性,如果不要求,则默认都用COL
                            sets.setColInfo(j + 1, cell.getStringCellValue(), cell.getStringCellValue(), Types.VARCHAR, cell.getStringCellValue().length(), 1);
                        } else {
                            //否则用COL+序号来自动命名属性
                            sets.setColInfo(j + 1, "COL" + String.valueOf(j), "COL" + String.valueOf(j), Types.VARCHAR, 2, 1);
                        }
                    }
                    //如果约定第一行为标题，则 把内存指针跳转到下一行
                    //因为在上面已经处理了第一行的数据，所以再柱数据的时候就不需要处理第一行。
                    if (firstLineForTitle) continue;
                }
                // Every stored row has exactly cols entries, with "" for missing cells, so rows
                // stay the same length even when sheet rows differ.
                String[] rowStrArry = new String[cols]; //表示一行数据数组
                for (short j = 0; j < cols; j++) {
                    //还是从位置0开始。
                    HSSFCell cell = row.getCell(j);
                    String strVal = "";
                    if (cell == null) {
                        strVal = "";
                    } else {
                        strVal = cellToString(cell);
                    }
                    rowStrArry[j] = strVal;   //表示把一行数据放入数组
                }
                // Row 0 is stored as data too unless it was consumed as the title row.
                sets.addOneRow(rowStrArry);
            }
            // The paging fields describe one page that holds every cached row: page 1, page size
            // and query count equal to the row count, cached range from 0 to that count.
            sets.setCurrentPageNo(1);
            sets.setRowCountPerPage(sets.getCachedRowCount());
            sets.setQueryRowCount(sets.getCachedRowCount());
            sets.setStartRowCached(0);
            sets.setEndRowCached(sets.getCachedRowCount());

            //删除临时文件
            if (delFileAfterLoaded == true) {
                if (FileUtil.delete(excelFileName) == true) {
                    System.out.println("del success");
                }
            }
        } catch (Exception ex) {
            // On failure the message is printed and the caller still gets the set, filled up to
            // the failing point.
            System.out.println("读取异常" + ex.toString());
        }
        return sets;
    }


    /**
     * 读取Excel文件,默认读取第一页
     * @param excelFileName Excel文件名
     * @param firstLineForTitle 是否用第一行来作为表头
     * @param delFile 读取完成后是否要删除源文件
     * @return 读取完成的RowseSetDTO
     */
    public static RowSetDTO readSheetData(String excelFileName, boolean firstLineForTitle, boolean delFile) {
        // Passing a null sheet name makes the full method read the first sheet; the extension
        // dispatch still applies.
        return readSheetData(excelFileName, null, firstLineForTitle, delFile);
    }

    /**
     * 把单元格的数据转换为字符创
     * @param cell HSSFCell
     * @return 单元格里面的数据
     */
    private static String cellToString(HSSFCell cell) {
        // Null and all failures give "", never null.
        if (cell == null) return "";
        String strVal;
        try {
            Double d;
            switch (cell.getCellType()) {
                case HSSFCell.CELL_TYPE_STRING:
                    strVal = cell.getRichStringCellValue().getString();
                    break;
                case HSSFCell.CELL_TYPE_NUMERIC:
                    // Date-formatted numbers are written as yyyy-MM-dd, so any time of day is
                    // dropped.
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        strVal = sdf.format(cell.getDateCellValue());
                    } else {
                        // Plain numbers use the default-locale format with up to 10 fraction
                        // digits and no grouping, so 3.0 gives "3" and 1234.5 gives "1234.5"; a
                        // locale may use its own decimal separator.
                        d = cell.getNumericCellValue();

                        // 取得当前Cell的数值
                        NumberFormat nf = NumberFormat.getInstance();    // 返回当前默认语言环境的通用数值格式。
                        nf.setMaximumFractionDigits(10);    //最大小数位数
                        nf.setGroupingUsed(false);    //此格式是否使用分组。 不使用,否则从1000开始显示为1，234。
                        strVal = nf.format(d);
                    }
                    break;
                case HSSFCell.CELL_TYPE_FORMULA:
                    // A formula is first read as its numeric value; text that matches the number
                    // pattern, such as "1.0E10", is reformatted like a plain number to
                    // "10000000000", "NaN" falls back to the string value, and any exception on
                    // the way ends in the catch below with "".
                    strVal = String.valueOf(cell.getNumericCellValue());
                    if (strVal.matches("[-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?")) {
                        // 取得当前Cell的数值
                        d = cell.getNumericCellValue();
                        NumberFormat nf = NumberFormat.getInstance();    // 返回当前默认语言环境的通用数值格式。
                        nf.setMaximumFractionDigits(10);    //最大小数位数
                        nf.setGroupingUsed(false);    //此格式是否使用分组。 不使用,否则从1000开始显示为1，234。
                        strVal = nf.format(d);
                    } else if (strVal.equals("NaN")) {
                        strVal = cell.getRichStringCellValue().toString();
                    }
                    break;
                // Booleans become "true" or "false".
                case HSSFCell.CELL_TYPE_BOOLEAN:
                    strVal = String.valueOf(cell.getBooleanCellValue());
                    break;
                default:
                    // Other types, blank and error cells among them, are read as rich strings.
                    strVal = cell.getRichStringCellValue().getString();
            }
        } catch (Exception e) {
            strVal = "";
            Debug.println("从Excel中读取单元格数据时发生异常: " + e.getMessage());
        }
        // The result is trimmed, so leading and trailing spaces of text cells are lost.
        if (strVal == null) {
            return "";
        } else {
            return (strVal.trim());
        }
    }


    /**
     * 读取CSV文件内容到RowsetDTO
     * @param fileName 文件名
     * @param firstLineForTitle 是否第一行为标题字段
     * @param delFile 是否最后删除文件
     * @return RowsetDTO
     */
    public static RowSetDTO readCsvData(String fileName, boolean firstLineForTitle, boolean delFile) {
        // A name that does not end in .csv yields null rather than an empty set, as does any
        // exception below.
        if (!fileName.toLowerCase().endsWith(".csv")) return null;
        try {
            RowSetDTO rows = new RowSetDTO();
            ReadTxtFileUtil textFile = new ReadTxtFileUtil();
            textFile.openFile(fileName);
            String strLine = "";   //表示文件里的一行数据,用,分隔字段
            // i counts lines from 1; each line is split on commas by StringUtil and every field is
            // kept as a string.
            for (int i = 1; (strLine = textFile.readOneLine()) != null; i++) {
                ArrayList<String> strArry = StringUtil.getStringListBySeperator(strLine, ",");  //表示从文件里的一行数据中获取各个字段,放进String动态数组里面。
                int tmpCols = strArry.size();
                // The column size and info are set only from the first line.
                if (i == 1) {
                    // Later lines are added with their own field count, so they may be longer or
                    // shorter than the columns set here.
                    rows.initColSize(tmpCols);
                    //根据第一行设置字段信息,如果第一行不是标题则用COL+序号命名
                    for (int j = 0; j < tmpCols; j++) {
                        String tmpStr = strArry.get(j);
                        // With a title line the field text becomes name, label and width; without
                        // one the names are COL0, COL1 and so on with width 2.
                        rows.setColInfo(j + 1, (firstLineForTitle == true) ? tmpStr : "COL" + String.valueOf(j), (firstLineForTitle == true) ? tmpStr : "COL" + String.valueOf(j), Types.VARCHAR, (firstLineForTitle == true) ? tmpStr.length() : 2, 1);
                    }
                }
                // The first line is added as data unless it served as the title.
                if (!(firstLineForTitle == true && i == 1)) rows.addOneRow(strArry.toArray(new String[strArry.size()]));
            }
            textFile.closeFile();
            // Same one-page paging setup as the xls reader.
            rows.setCurrentPageNo(1);
            rows.setRowCountPerPage(rows.getCachedRowCount());
            rows.setQueryRowCount(rows.getCachedRowCount());
            rows.setStartRowCached(0);
            rows.setEndRowCached(rows.getCachedRowCount());
            // The delete runs only when the whole file was read without an exception.
            if (delFile == true) {
                if (FileUtil.delete(fileName) == true) {
                    System.out.println("del success");
                }
            }
            return rows;
        } catch (Exception ex) {
            // On failure only the message is printed and null is returned.
            Version.printDebugMessage(ex.getMessage());
        }
        return null;
    }


    /**
     * 用于读取Excel2007文件
     * @param excelFileName Excel文件名
     * @param sheetName 工作页名称
     * @param firstLineForTitle 第一行是否为标题字段
     * @param delFile  读取完成后是否删除源文件
     * @return RowSetDTO
     */
    public static RowSetDTO readExcel2007Data(String excelFileName, String sheetName, boolean firstLineForTitle, boolean delFile) {
        RowSetDTO rows = new RowSetDTO();
        try {
            Excel2007DTO eDto = new Excel2007DTO(excelFileName);
            // Unlike the xls path, a missing or unknown sheet name quietly falls back to the first
            // sheet.
            if (sheetName == null || sheetName.trim().equals("") || !eDto.hasSheet(sheetName)) sheetName = eDto.getSheetName(0);
            rows = eDto.getRowSetDTO(sheetName);
            // When the first line is a title it is dropped with deleteRow(0) after the set is
            // built.
            if (firstLineForTitle == true) rows.deleteRow(0);
            if (delFile == true) {
                if (FileUtil.delete(excelFileName) == true) {
                    System.out.println("del success");
                }
            }
        } catch (Exception ex) {
            // On exception the caller gets either the initial empty set or the set already
            // returned by getRowSetDTO.
            System.out.println(ex.toString());
        }
        return rows;

    }


    /**
     * 读取Excel2007文件,读取第一个sheet
     * @param excelFileName 文件名
     * @param firstLineForTitle 第一行是否是标题字段
     * @param delFile 读取完成后是否要删除原文件
     * @return RowSetDTO
     */
    public static RowSetDTO readExcel2007Data(String excelFileName, boolean firstLineForTitle, boolean delFile) {
        // A null sheet name makes the full method read the first sheet.
        return readExcel2007Data(excelFileName, null, firstLineForTitle, delFile);

    }

    /**
     * 将MapArrayStringNameDTO中的多个RowsetDTO写入Excel不同的sheet页,sheet页名称为对应的键名,键名为空时使用索引
     * @param rsetList RowSetDTO数组
     * @param fileName 文件名
     * @param writeHead 是否写入标题
     * @return 返回写入成功与否
     */
    public static boolean WriteMultiRowSetDTOListToExcel(MapArrayStringNameDTO rsetList, String fileName, boolean writeHead) {
        // A null list returns false and no file is written.
        if (rsetList == null) return false;
        try {
            HSSFWorkbook wb = new HSSFWorkbook(); //创建Workbook 工作簿对象
            // Each entry becomes one sheet, in index order.
            for (int k = 0; k < rsetList.size(); k++) {
                try {
                    // Any exception while building one entry, such as a value that is not a
                    // RowSetDTO, is swallowed; the rest of that entry is skipped and later entries
                    // are still written.
                    RowSetDTO rsets = (RowSetDTO) rsetList.getObjectValueByID(k);
                    String sheetName = rsetList.getKeyName(k);
                    // An entry with no key name is named by its index, so the first becomes "0".
                    if (sheetName == null) sheetName = String.valueOf(k);
                    HSSFSheet sheet = wb.createSheet(sheetName); //创建Sheet 表

                    // sheet 对应一个工作页
                    int i = 0;
                    if (writeHead == true) {
                        //  创建第一行,作为表头
                        HSSFRow firstRow = sheet.createRow((short) 0);
                        for (short j = 0; j < rsets.getColCount(); j++) {
                            HSSFCell cell = firstRow.createCell(j);
                            cell.setEncoding(HSSFCell.ENCODING_UTF_16); //设置cell编码解决中文高位字节截断
                            cell.setCellType(HSSFCell.CELL_TYPE_STRING); //设置为字符类型
                            cell.setCellValue(rsets.getColName(j + 1));
                        }
                    }
                    // Cells are laid out as in WriteDataToExcel: header in row 0, data from row 1.
                    for (i = 1; i <= rsets.getCachedRowCount(); i++) {
                        HSSFRow row = sheet.createRow(i);
                        for (short j = 0; j < rsets.getColCount(); j++) {
                            HSSFCell cell = row.createCell(j);
                            cell.setEncoding(HSSFCell.ENCODING_UTF_16); //设置cell编码解决中文高位字节截断
                            cell.setCellType(HSSFCell.CELL_TYPE_STRING); //设置为字符类型
                            cell.setCellValue(rsets.col(i, j + 1));
                        }

                    }
                } catch (Exception ex) {
                }
            }
            // The file is written once after all sheets; only a failure here or at the workbook
            // creation returns false.
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(fileName);
            wb.write(fOut);
            fOut.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 将MapArrayStringNameDTO中的多个RowsetDTO写入Excel不同的sheet页,sheet页名称为对应的键名,键名为空时使用索引
     * @param rsetList RowSetDTO数组
     * @param writeHead 是否写入标题
     * @return 返回HSSFWorkbook
     */
    public static HSSFWorkbook WriteMultiRowSetDTOListToExcel(MapArrayStringNameDTO rsetList, boolean writeHead) {
        HSSFWorkbook wb = new HSSFWorkbook(); //创建Workbook 工作簿对象
        // A null list gives a workbook with no sheets instead of an error.
        int listSize = rsetList == null ? 0 : rsetList.size();
        for (int k = 0; k < listSize; k++) {
            try {
                RowSetDTO rsets = (RowSetDTO) rsetList.getObjectValueByID(k);
                // Column and row counts are read once per entry, before any sheet is created.
                int cols = rsets.getColCount();
                int rows = rsets.getCachedRowCount();
                String sheetName = rsetList.getKeyName(k);
                if (sheetName == null) sheetName = String.valueOf(k);
                HSSFSheet sheet = wb.createSheet(sheetName); //创建Sheet 表

                // sheet 对应一个工作页
                int i = 0;
                if (writeHead == true) {
                    //  创建第一行,作为表头
                    HSSFRow firstRow = sheet.createRow((short) 0);
                    for (short j = 0; j < cols; j++) {
                        HSSFCell cell = firstRow.createCell(j);
                        cell.setEncoding(HSSFCell.ENCODING_UTF_16); //设置cell编码解决中文高位字节截断
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING); //设置为字符类型
                        cell.setCellValue(rsets.getColName(j + 1));
                    }
                }
                for (i = 1; i <= rows; i++) {
                    HSSFRow row = sheet.createRow(i);
                    for (short j = 0; j < cols; j++) {
                        HSSFCell cell = row.createCell(j);
                        cell.setEncoding(HSSFCell.ENCODING_UTF_16); //设置cell编码解决中文高位字节截断
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING); //设置为字符类型
                        cell.setCellValue(rsets.col(i, j + 1));
                    }

                }
            } catch (Exception ex) {
            }
        }
        // The workbook is returned without being written; the caller decides where to write it.
        return wb;
    }


    /**
     * Writes the header row by default.
     */
    public static HSSFWorkbook WriteMultiRowSetDTOListToExcel(MapArrayStringNameDTO rsetList) {
        return WriteMultiRowSetDTOListToExcel(rsetList, true);
    }

    /**
     * Writes the header row by default.
     */
    public static boolean WriteMultiRowSetDTOListToExcel(MapArrayStringNameDTO rsetList, String fileName) {
        return WriteMultiRowSetDTOListToExcel(rsetList, fileName, true);
    }


    /**
     * Reads the first sheet of a fixed local xls file with no title row and prints each row's
     * values separated by spaces, or "null" for a missing row.
     */
    public static void main(String[] args) {
        RowSetDTO sets = ExcelUtil.readSheetData("C:\\temp\\teacher1t.xls", false, false);
        for (int i = 1; i <= sets.getCachedRowCount(); i++) {
            String[] arow = sets.getArow(i);
            if (arow == null) {
                System.out.println("null");
                continue;
            }
            for (int j = 0; j < arow.length; j++) {
                System.out.print(arow[j] + "    ");
            }
            System.out.println();
        }
    }
}
