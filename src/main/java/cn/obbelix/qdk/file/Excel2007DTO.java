package cn.obbelix.qdk.file;

import cn.obbelix.qdk.db.RowSetDTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取Office 2007 Excel电子表格模块
 * 相关属性方法：
 *                 parseExcelFile parseExcelFile分解电子表格信息，参数:电子表格文件名字
 *                 sheetOrder sheetOrder根据sheet名字获得顺序值
 *                 hasSheet 检查一精确表名是否存在，参数:sheet名字 返回是否存在 true:存在 false:不存在
 *                 getSheetName 根据位置值得到表名称，参数:位置值(从0开始) 返回sheet的名字
 *                 getRowSetDTO 根据sheet名字取得行集，参数:sheet名字 返回行集
 *                 getRowSetDTO 根据位置值取得行集，参数:位置值(从0开始) 返回行集
 *                 sheetCount sheet的数目 返回sheet数目
 *                 sheetRowCount 根据sheet名字取得sheet的行数，参数:sheet名字  返回行数
 *                 sheetRowCount 根据位置值取得sheet的行数，参数:位置值(从0开始)  返回行数
 *                 sheetRowCount 取得第一sheet的行数  返回行数
 *                 sheetColumnCount 根据sheet名字取得sheet的列数，参数:sheet名字  返回列数
 *                 sheetColumnCount 根据位置值取得sheet的列数，参数:位置值(从0开始)  返回列数
 *                 sheetColumnCount 取得第一sheet的列数  返回列数
 *                 col 取得某单元的值，根据sheet名字，行列值(从1开始)取得单元值 参数:sheet名字，行，列 返回取得的值
 *                 col 取得某单元的值，根据位置值，行列值(从1开始)取得单元值 参数:位置值(从0开始)，行，列 返回取得的值
 *                 col 取得某单元的值，根据行列值(从1开始)取得第一sheet的单元值 参数:行，列 返回取得的值
 *                 col 取得某单元的值，根据sheet名字，行名字(第一行)取得单元值 参数:sheet名字，行，列名字 返回取得的值
 *                 col 取得某单元的值，根据位置值，行名字(第一行)取得单元值 参数:位置值(从0开始)，行，列名字 返回取得的值
 *                 col 取得某单元的值，根据行名字(第一行)取得第一sheet的单元值 参数:行，列名字 返回取得的值
 *                 excelFileName 取得对应电子表格文件名字 返回电子表格文件名字
 *                 clear 清空电子表格数据 注：在完成电子表格操作后，可调用该方法
 */
public class Excel2007DTO
{
	private String excelFile;
    private ArrayList sheetNames=new ArrayList();
	private HashMap rowSets=new HashMap();

	/**
	 * 构造函数
	 */
	public Excel2007DTO() {
    }

	/**
	 * 构造函数
	 * @param fileName 2007以上版本电子表格文件名字
	 */
	public Excel2007DTO(String fileName) {
        parseExcelFile(fileName);
    }

    /**
     * 分解电子表格信息
     * @param fileName 2007以上版本电子表格文件名字
     * @return 始终返回空字符串
     */
    public String parseExcelFile(String fileName)
    {
        String ret="";
        excelFile=fileName;
        sheetNames.clear();
        rowSets.clear();
        try {
            ZipFile xlsxFile = new ZipFile(new File(fileName));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            // a workbook without text has no shared strings part
            ZipEntry sharedStrings = xlsxFile.getEntry("xl/sharedStrings.xml");
            InputStream inputStream = sharedStrings == null ? new ByteArrayInputStream("<sst/>".getBytes()) : xlsxFile.getInputStream(sharedStrings);
            Document xmlDocument = factory.newDocumentBuilder().parse(inputStream);
            // one <si> a string; rich text splits it into runs, and phonetic runs (rPh) are no part of it
            NodeList strings = xmlDocument.getElementsByTagName("si");
            String sharedString[] = new String[strings.getLength()];
            for (int i = 0; i < strings.getLength(); i++) {
                NodeList texts = ((Element) strings.item(i)).getElementsByTagName("t");
                sharedString[i] = "";
                for (int k = 0; k < texts.getLength(); k++) {
                    if (!texts.item(k).getParentNode().getNodeName().equals("rPh")) sharedString[i] += texts.item(k).getTextContent();
                }
            }
            // each sheet's part is named by its relationship, not by its sheetId
            InputStream relsStream = xlsxFile.getInputStream(xlsxFile.getEntry("xl/_rels/workbook.xml.rels"));
            NodeList rels = factory.newDocumentBuilder().parse(relsStream).getElementsByTagName("Relationship");
            HashMap sheetParts = new HashMap();
            for (int i = 0; i < rels.getLength(); i++) {
                String target = ((Element) rels.item(i)).getAttribute("Target");
                sheetParts.put(((Element) rels.item(i)).getAttribute("Id"), target.startsWith("/") ? target.substring(1) : "xl/" + target);
            }
            relsStream.close();
            InputStream inputStream1 = xlsxFile.getInputStream(xlsxFile.getEntry("xl/workbook.xml"));
            Document xmlDocument1 = factory.newDocumentBuilder().parse(inputStream1);
            NodeList sheets = xmlDocument1.getElementsByTagName("sheet");
            for (int i = 0; i < sheets.getLength(); i++) {
                Element sheet = (Element) sheets.item(i);
                String sheetName = sheet.getAttribute("name");
                String sheetPart = (String) sheetParts.get(sheet.getAttribute("r:id"));
                InputStream inputStream2 = xlsxFile.getInputStream(xlsxFile.getEntry(sheetPart));
                Document xmlDocument2 = factory.newDocumentBuilder().parse(inputStream2);
                NodeList rows = xmlDocument2.getElementsByTagName("row");
                RowSetDTO oneRowSet=new RowSetDTO();
                ArrayList cols=new ArrayList();
                ArrayList cels=new ArrayList();
                Hashtable values=new Hashtable();
                int rowNumber = 0;
                for (int j = 0,j_=rows.getLength(); j < j_; j++) {
                    Element row = (Element) rows.item(j);
                    NodeList cells = row.getElementsByTagName("c");
                    int colNumber = cells.getLength();
                    if(j==0){
                        // blank cells are left out of a row, so the columns run from A to the rightmost cell of any row, as in the .xls reader
                        NodeList sheetCells = xmlDocument2.getElementsByTagName("c");
                        int colCount = 0;
                        for (int k = 0; k < sheetCells.getLength(); k++) {
                            int colIndex = 0;
                            for (char letter : ((Element) sheetCells.item(k)).getAttribute("r").replaceAll("\\d", "").toCharArray()) colIndex = colIndex * 26 + letter - 'A' + 1;
                            colCount = Math.max(colCount, colIndex);
                        }
                        oneRowSet.initColSize(colCount);
                        for (int k = 1; k <= colCount; k++) {
                            String colName = "";
                            for (int n = k; n > 0; n = (n - 1) / 26) colName = (char) ('A' + (n - 1) % 26) + colName;
                            cols.add(colName);
                        }
                    }
                    values.clear();
                    for (int k = 0; k < colNumber; k++) {
                        Element cell = (Element) cells.item(k);
                        String cellReference = cell.getAttribute("r");
                        // an empty cell has no <v>; an inline string keeps its text in <is>
                        Element value = (Element) cell.getElementsByTagName(cell.getAttribute("t").equals("inlineStr") ? "is" : "v").item(0);
                        String celValue = value == null ? "" : value.getTextContent();
                        if (cell.getAttribute("t") != null && cell.getAttribute("t").equals("s")) {
                            celValue = sharedString[Integer.parseInt(celValue)];
                        }
                        values.put(cellReference,celValue);
                    }
                    int colMax=cols.size();
                    cels.clear();
                    for (int k = 0; k <colMax; k++) {
                        // rows with no cells are left out of the file, so the row's own number is used
                        String col=(String) values.get((String)cols.get(k) + row.getAttribute("r"));
                        if(j==0){
                            oneRowSet.setColInfo(k+1,col==null?("COL"+String.valueOf(k+1)):col,col==null?("COL"+String.valueOf(k+1)):col, Types.VARCHAR,col==null?2:col.length(),1);
                        }
                        cels.add((col==null?"":col));
                    }
                    oneRowSet.addOneRow((String[])cels.toArray(new String[0]));
                }
				sheetNames.add(sheetName.toUpperCase());
                rowSets.put(sheetName.toUpperCase(),oneRowSet);
            }
            inputStream1.close();
            inputStream.close();
            xlsxFile.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据位置值得到表名称
     * @param sheetOrder  位置值(从0开始)
     * @return sheet的名字
     */
    public String getSheetName(int sheetOrder){
        return (String)sheetNames.get(sheetOrder);
    }

    /**
     * 根据sheet名字获得顺序值
     * @param sheetName  sheet名字
     * @return sheet顺序值
     */
    public int sheetOrder(String sheetName){
        return sheetNames.indexOf(sheetName.toUpperCase());
    }

    /**
     * 检查一精确表名是否存在
     * @param sheetName  sheet名字
     * @return true:存在 false:不存在
     */
    public boolean hasSheet(String sheetName){
        if(sheetOrder(sheetName)>=0){
            return true;
        }
        return false;
    }

    /**
     * 根据sheet名字取得行集
     * @param sheetName  sheet名字
     * @return 行集
     */
    public RowSetDTO getRowSetDTO(String sheetName){
        RowSetDTO ret=(RowSetDTO)rowSets.get(sheetName.toUpperCase());
        if(ret==null){
            ret=new RowSetDTO();
        }
        return ret;
    }

    /**
     * 根据位置值取得行集
     * @param sheetOrder  位置值(从0开始)
     * @return 行集
     */
    public RowSetDTO getRowSetDTO(int sheetOrder){
        return getRowSetDTO(getSheetName(sheetOrder));
    }

    /**
     * sheet的数目
     * @return  sheet数目
     */
    public int sheetCount(){
        return sheetNames.size();
    }

    /**
     * 根据sheet名字取得sheet的行数
     * @param sheetName  sheet名字
     * @return  行数
     */
    public int sheetRowCount(String sheetName){
        RowSetDTO row = getRowSetDTO(sheetName);
        return row.getCachedRowCount();
    }

    /**
     * 根据位置值取得sheet的行数
     * @param sheetOrder  位置值(从0开始)
     * @return  行数
     */
    public int sheetRowCount(int sheetOrder){
        return sheetRowCount(getSheetName(sheetOrder));
    }

    /**
     * 取得第一sheet的行数
     * @return  行数
     */
    public int sheetRowCount(){
        return sheetRowCount(0);
    }

    /**
     * 根据sheet名字取得sheet的列数
     * @param sheetName  sheet名字
     * @return  列数
     */
    public int sheetColumnCount(String sheetName){
        RowSetDTO row = getRowSetDTO(sheetName);
        return row.getColCount();
    }

    /**
     * 根据位置值取得sheet的列数
     * @param sheetOrder  位置值(从0开始)
     * @return  列数
     */
    public int sheetColumnCount(int sheetOrder){
        return sheetColumnCount(getSheetName(sheetOrder));
    }

    /**
     * 取得第一sheet的列数
     * @return  列数
     */
    public int sheetColumnCount(){
        return sheetColumnCount(0);
    }

    /**
     * 取得某单元的值，根据sheet名字，行列值(从1开始)
     * @param sheetName  sheet名字
     * @param row  行(从1开始)
     * @param col  列(从1开始)
     * @return  取得的值
     */
    public String col(String sheetName,int row,int col){
        RowSetDTO rs = getRowSetDTO(sheetName);
        return rs.col(row,col);
    }

    /**
     * 取得某单元的值，根据位置值，行列值(从1开始)
     * @param sheetOrder  位置值(从0开始)
     * @param row  行(从1开始)
     * @param col  列(从1开始)
     * @return  取得的值
     */
    public String col(int sheetOrder,int row,int col){
        return col(getSheetName(sheetOrder),row,col);
    }

    /**
     * 取得某单元的值，根据行列值(从1开始)取得第一sheet的单元值
     * @param row  行(从1开始)
     * @param col  列(从1开始)
     * @return  取得的值
     */
    public String col(int row,int col){
        return col(0,row,col);
    }

    /**
     * 取得某单元的值，根据sheet名字，行名字(第一行)
     * @param sheetName  sheet名字
     * @param row  行(从1开始)
     * @param col  列名字
     * @return  取得的值
     */
    public String col(String sheetName,int row,String col){
        RowSetDTO rs = getRowSetDTO(sheetName);
        return rs.col(row,col);
    }

    /**
     * 取得某单元的值，根据位置值，行名字(第一行)
     * @param sheetOrder  位置值(从0开始)
     * @param row  行(从1开始)
     * @param col  列名字
     * @return  取得的值
     */
    public String col(int sheetOrder,int row,String col){
        return col (getSheetName(sheetOrder),row,col);
    }

    /**
     * 取得某单元的值，根据行名字(第一行)取得第一sheet的单元值
     * @param row  行(从1开始)
     * @param col  列名字
     * @return  取得的值
     */
    public String col(int row,String col){
        return col(0,row,col);
    }

    /**
     * 取得对应电子表格文件名字
     * @return 电子表格文件名字
     */
    public String excelFileName(){
        return excelFile;
    }

    /**
     * 清空电子表格数据
     * 注：在完成电子表格操作后，可调用该方法
     */
    public void clear(){
		sheetNames.clear();
		rowSets.clear();
    }

	public static void main(String args[])
	{
		String fileName="C:\\temp\\123.xlsx";
        Excel2007DTO excel=new Excel2007DTO();
		excel.parseExcelFile(fileName);
		int sheetCount=excel.sheetCount();
		for(int i=0;i<sheetCount;i++){
			String sheetName=excel.getSheetName(i);
            System.out.println(sheetName+"-"+excel.sheetRowCount(i)+"-"+excel.sheetColumnCount(i));
		}
        System.out.println(excel.sheetColumnCount("abc"));
		int rowCount=excel.sheetRowCount();
		int colCount=excel.sheetColumnCount();
		for(int i=1;i<=rowCount;i++){
			for(int j=1;j<=colCount;j++){
				System.out.print(excel.col(i,j).trim()+" | ");
			}
			System.out.println("");
		}
        for(int i=1;i<=rowCount;i++){
			System.out.println(excel.col(i,"学号"));
		}
    }
}
