/*
 * Static helpers over RowSetDTO, which these methods treat as a table with 1-based rows and
 * columns, column metadata and paging counts. plus joins two row sets on up to four key columns.
 * union, intersect and minus combine rows by those keys or, when no key column exists in both
 * sets, by comparing every column by position; all of them locate matches through findKeyRow.
 * Other methods copy a row set's column structure, build lists of insert, update and delete
 * statements from the cached rows, pick random rows, sort by up to four columns, and render rows
 * as XML or JSON text. No state is kept between calls, and some methods return or modify an
 * argument rather than a new object.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.constant.ActionFileConstant;
import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.ComparatorForSortDTO;
import cn.obbelix.qdk.util.IntUtil;
import cn.obbelix.qdk.util.SortDTO;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 提供对RowSetDTO操作的静态方法集合，对RowSetDTO的操作有可能有多种，用户可以自己编写一个类继承RowSetDTO，然后将相关方法写在这个类中。不过其实这也是不建议的，因为这会影响程序的通用性
 */
public class RowSetDTO_Util {

	/** 对于两个RowSetDTO类，以某几个相同列为key，将这两个RowSetDTO按一定规则拼加为一个新的RowSetDTO类型的方法，RowSetDTO类新加入的列以后者的列为依据，如有重复的列，列名后加_2 
	 * @param A RowSetDTO
	 * @param B RowSetDTO
	 * @param col1 
	 * @param col2
	 * @param col3
	 * @param col4
	 * @param columnNameNotRequiredInBothRowSet 为true时，后续行从上一次匹配行之后开始在B中查找
	 * @return RowSetDTO
	 */	
	public static RowSetDTO plus(RowSetDTO A,RowSetDTO B,
			String col1,String col2,String col3,String col4,boolean columnNameNotRequiredInBothRowSet) {
		int i,j,k,pointer;
		RowSetDTO newRowSetDTO;
		String[] arow=null;
		String   acolumnName;
		int	 iTemp;
		
		// A null left side yields a freshly constructed row set, but a null right side returns A
		// itself rather than a copy, so later changes to the result also affect the caller's A.
		if (A==null) return new RowSetDTO();
		if (B==null) return A;
		
        newRowSetDTO = new RowSetDTO();        
        
        // pointer starts as the total column count and loses one for each key column found in B,
        // because B's key columns are not copied; e.g. A(ID,NAME) and B(ID,AGE,NAME) joined on
        // "id" give 2+3-1=4 columns.
        pointer = A.getColCount()+B.getColCount();
        newRowSetDTO.setQueryRowCount(A.getQueryRowCount());
        newRowSetDTO.setRowCountPerPage(A.getRowCountPerPage());
        
    	String COL1,COL2,COL3,COL4;
    	
    	// Key names are trimmed and upper-cased so that the comparisons against B's upper-cased
    	// column names below ignore case and padding; a null key becomes an empty string, which
    	// the hasCol checks treat as not set.
    	if(col1==null)
    		COL1="";
    	else
    		COL1=col1.trim().toUpperCase();
    	
    	if(col2==null)
    		COL2="";
    	else
    		COL2=col2.trim().toUpperCase();

    	if(col3==null)
    		COL3="";
    	else
    		COL3=col3.trim().toUpperCase();

    	if(col4==null)
    		COL4="";
    	else
    		COL4=col4.trim().toUpperCase();
    	
		if (!COL1.equals(""))
			if (B.hasCol(COL1)) pointer=pointer-1;
		
		if (!COL2.equals(""))
			if (B.hasCol(COL2)) pointer=pointer-1;
		
		if (!COL3.equals(""))
			if (B.hasCol(COL3)) pointer=pointer-1;
		
		if (!COL4.equals(""))
			if (B.hasCol(COL4)) pointer=pointer-1;
			
        
        newRowSetDTO.initColSize(pointer);
    	// A's columns keep positions 1..n in the result, so A's values can later be copied by
    	// index.
    	for (i=1; i<=A.columnCount; i++)
    	{
    		acolumnName = A.getColName(i);
    		
    		//说明:对于null对应的布尔值，RowSetDTO为0和1，按照规定要反过来
    		iTemp=1;
    		if (A.isColNullable(i)) iTemp=0;
    		newRowSetDTO.setColInfo(i,acolumnName, A.getColLabel(i),A.getColType(i),A.getColDisplaySize(i),iTemp);
    	}
		k=A.columnCount;
    	// B's non-key columns follow A's in their original order, with k continuing the numbering
    	// after A's last column.
    	for (i=1; i<=B.columnCount; i++)
    	{
    		acolumnName = B.getColName(i);
    		
    		if (acolumnName.trim().toUpperCase().equals(COL1) ) continue;
    		if (acolumnName.trim().toUpperCase().equals(COL2) ) continue;
    		if (acolumnName.trim().toUpperCase().equals(COL3) ) continue;
    		if (acolumnName.trim().toUpperCase().equals(COL4) ) continue;
    		
    		iTemp=1;
    		if (B.isColNullable(i)) iTemp=0;
    		
    		// A B column whose name already exists in A gets the suffix _2; in the example above
    		// B's NAME becomes NAME_2, giving ID, NAME, AGE, NAME_2.
    		if (A.hasCol(acolumnName))
    			acolumnName=acolumnName.trim()+"_2";
    		
    		k++;
    		newRowSetDTO.setColInfo(k,acolumnName,B.getColLabel(i),B.getColType(i),B.getColDisplaySize(i),iTemp);
    	}
        
    	// j is where each search in B begins; it only moves when columnNameNotRequiredInBothRowSet
    	// is true.
    	j=0;
		for (i=1; i<=A.getCachedRowCount(); i++) 
			{
			// arow is sized for the merged column count, and A's values fill its first positions
			// by index.
			arow     = new String[newRowSetDTO.columnCount];
			for (k=1; k<=A.getColCount(); k++) arow[k-1] = A.col(i,k);
			
			//以A的列对应B的列作为两张表的关系来对B数据进行查询，如果找到对应的，则将B中的列信息恢复到arow中；如果没找到，则列信息为null
    		iTemp = findKeyRow(B,j,COL1,A.col(i,COL1),COL2,A.col(i,COL2) ,COL3,A.col(i,COL3),COL4,A.col(i,COL4));			
			if (iTemp!=0)
			{
			   // Moving j past the match makes later searches skip every B row up to this one, so
			   // each B row is used at most once, and rows are only found when A and B list their
			   // keys in the same order.
			   if (columnNameNotRequiredInBothRowSet) j=iTemp+1;   
			
    		   // pointer is reused as the output column counter. It restarts after A's columns and
    		   // skips B's key columns exactly as the header loop did, so the values line up with
    		   // the names set above.
    		   pointer = A.columnCount;          	
	   		   for (k=1; k<=B.getColCount(); k++)
	   		   {
	   		   	acolumnName = B.getColName(k);
	    		if (acolumnName.trim().toUpperCase().equals(COL1) ) continue;
	    		if (acolumnName.trim().toUpperCase().equals(COL2) ) continue;
	    		if (acolumnName.trim().toUpperCase().equals(COL3) ) continue;
	    		if (acolumnName.trim().toUpperCase().equals(COL4) ) continue;
	    		
	        	pointer=pointer+1;   
	           	arow[pointer-1]=B.col(iTemp,k);
	   		   }
			}
			newRowSetDTO.addOneRow(arow);
	   }
	
	//设置其他信息到rowSetDTO
	newRowSetDTO.setCurrentPageNo(A.getCurrentPageNo());
	newRowSetDTO.setRowCountPerPage(A.getRowCountPerPage());
	
	return newRowSetDTO;
	}
	
	/** 对于两个RowSetDTO类，以某几个相同列为key，将这两个RowSetDTO按一定规则拼加为一个新的RowSetDTO类型的方法，RowSetDTO类新加入的列以后者的列为依据，如有重复的列，列名后加_2 
	 * @param A RowSetDTO
	 * @param B RowSetDTO
	 * @param col1 
	 * @param col2
	 * @param col3
	 * @param columnNameNotRequiredInBothRowSet 为true时，后续行从上一次匹配行之后开始在B中查找
	 * @return RowSetDTO
	 */	
	public static RowSetDTO plus(RowSetDTO A,RowSetDTO B,
			String col1,String col2,String col3,boolean columnNameNotRequiredInBothRowSet) {
		// Delegates with an empty fourth key, which the main method treats as no key.
		return plus(A,B,col1,col2,col3,"",columnNameNotRequiredInBothRowSet);
	}

	/** 对于两个RowSetDTO类，以某几个相同列为key，将这两个RowSetDTO按一定规则拼加为一个新的RowSetDTO类型的方法，RowSetDTO类新加入的列以后者的列为依据，如有重复的列，列名后加_2 
	 * @param A RowSetDTO
	 * @param B RowSetDTO
	 * @param col1 
	 * @param col2
	 * @param columnNameNotRequiredInBothRowSet 为true时，后续行从上一次匹配行之后开始在B中查找
	 * @return RowSetDTO
	 */	
	public static RowSetDTO plus(RowSetDTO A,RowSetDTO B,
			String col1,String col2,boolean columnNameNotRequiredInBothRowSet) {
		// Delegates with empty third and fourth keys.
		return plus(A,B,col1,col2,"","",columnNameNotRequiredInBothRowSet);
	}

	/** 对于两个RowSetDTO类，以某几个相同列为key，将这两个RowSetDTO按一定规则拼加为一个新的RowSetDTO类型的方法，RowSetDTO类新加入的列以后者的列为依据，如有重复的列，列名后加_2 
	 * @param A RowSetDTO
	 * @param B RowSetDTO
	 * @param col1 
	 * @param columnNameNotRequiredInBothRowSet 为true时，后续行从上一次匹配行之后开始在B中查找
	 * @return RowSetDTO
	 */	
	public static RowSetDTO plus(RowSetDTO A,RowSetDTO B,
			String col1,boolean columnNameNotRequiredInBothRowSet) {
		// Joins on a single key column; the other three slots are empty.
		return plus(A,B,col1,"","","",columnNameNotRequiredInBothRowSet);
	}
	
	
	
	/**
	 * Scans rows from fromRow to the last cached row and returns the first row number whose four
	 * key cells, trimmed, equal the four trimmed values. The result 0 means no match, which works
	 * as a sentinel because row numbers start at 1; a null row set also gives 0.
	 */
	public static int findKeyRow(RowSetDTO rowSetDTO,int fromRow,String col1,String value1,String col2,String value2,String col3,String value3,String col4,String value4)
	{		
		if (rowSetDTO==null) return 0;
		
		// Null search values are treated as empty strings, so they match cells that are blank
		// after trimming.
		if (value1==null) value1="";
		if (value2==null) value2="";
		if (value3==null) value3="";
		if (value4==null) value4="";
		
		for (int i=fromRow; i<=rowSetDTO.getCachedRowCount(); i++)
		{
			String a=rowSetDTO.col(i,col1);
			String b=rowSetDTO.col(i,col2);
			String c=rowSetDTO.col(i,col3);
			String d=rowSetDTO.col(i,col4);
			if  (a.trim().equals(value1.trim())&&
				 b.trim().equals(value2.trim())&&
				 c.trim().equals(value3.trim())&&
				 d.trim().equals(value4.trim())
				 )
				 return i;
		}
		
		return 0;
	}
	
	/**
	 * Passes an empty name and value for the unused fourth key slot.
	 */
	public static int findKeyRow(RowSetDTO rowSetDTO,int fromRow,String col1,String value1,String col2,String value2,String col3,String value3)
	{		
		return findKeyRow(rowSetDTO,fromRow,col1,value1,col2,value2,col3,value3,"","");
	}
	
	/**
	 * Passes empty names and values for the two unused key slots.
	 */
	public static int findKeyRow(RowSetDTO rowSetDTO,int fromRow,String col1,String value1,String col2,String value2)
	{		
		return findKeyRow(rowSetDTO,fromRow,col1,value1,col2,value2,"","","","");
	}
	
	/**
	 * Passes empty names and values for the three unused key slots.
	 */
	public static int findKeyRow(RowSetDTO rowSetDTO,int fromRow,String col1,String value1)
	{		
		return findKeyRow(rowSetDTO,fromRow,col1,value1,"","","","","","");
	}

	/**
	 * Searches from the first row using one key column.
	 */
	public static int findKeyRow(RowSetDTO rowSetDTO,String col1,String value1)
	{		
		return findKeyRow(rowSetDTO,1,col1,value1,"","","","","","");
	}
	
	/** 
	 * union两个rowsetDTO，将结果合并至A中，重复的记录将被去除。【不推荐使用，推荐使用plus方法】 
	 * @param A
	 * @param B
	 * @param col1
	 * @param col2
	 * @param col3
	 * @param col4 
	 * @param caseSensitive 
	 */
	public static RowSetDTO union(RowSetDTO A,RowSetDTO B,
			String col1,String col2,String col3,String col4,boolean caseSensitive) {
		int i,j,k,pointer;
			
		String[] arow=null;
		boolean boolCol1=false;
		boolean boolCol2=false;
		boolean boolCol3=false;
		boolean boolCol4=false;

		boolean boolNokey  =false;
		
		
		// Null inputs become empty row sets. If either side has no cached rows, the other object
		// is returned as it is, so the result may be B itself rather than A.
		if  (A==null) A=new RowSetDTO();
		if  (B==null) B=new RowSetDTO();
		if (B.getCachedRowCount()==0) return A;
		if (A.getCachedRowCount()==0) return B;

		//判断出是否有可以做关键字的字段
		if (A.hasCol(col1)&&B.hasCol(col1)) boolCol1=true;
		if (A.hasCol(col2)&&B.hasCol(col2)) boolCol2=true;
		if (A.hasCol(col3)&&B.hasCol(col3)) boolCol3=true;
		if (A.hasCol(col4)&&B.hasCol(col4)) boolCol4=true;
		
		// Key mode is used when at least one of the four names is a column of both sets; otherwise
		// rows are compared column by column.
		if (boolCol1==false&& boolCol2==false&& boolCol3==false&& boolCol4==false)
			boolNokey=true;

		//有关键字
		if (boolNokey==false)
		{
		 // Each B row is looked up in A. Because appended rows become part of A, a later B row
		 // with the same key as one already added is also skipped. Cells are filled by looking up
		 // A's column names in B, so B columns that A lacks are not carried over.
		 for (i=1; i<=B.getCachedRowCount(); i++)
		 {
			pointer = findKeyRow(A,1,col1,B.col(i,col1),col2,B.col(i,col2),col3,B.col(i,col3),col4,B.col(i,col4));
			if (pointer<=0) 
			{
				arow     = new String[A.getColCount()];
				for (k=1; k<=A.getColCount(); k++) 
					 arow[k-1] = B.col(i, A.getColName(k));
				A.addOneRow(arow);				
			}
	    }
		}
		
		 //无关键字
		 else {			
		 // Without keys, a B row is added only when no A row equals it, trimmed, in every position
		 // from 1 to A's column count. B is read by position, so the comparison only lines up when
		 // both sets list their columns in the same order.
		 for (i=1; i<=B.getCachedRowCount(); i++)
		 {	
		 	boolean matched=false;	
			
			for (j=1; j<=A.getCachedRowCount(); j++)
			{
				boolean bool3=true;
			    for (k=1; k<=A.getColCount(); k++) 
			    { 				
				   if(!B.col(i, k).trim().equals(A.col(j,k).trim())) 
				   {
				    	bool3=false;		
				   	break;			   	
				   }
			    }
				
		    if (bool3==true) 
		    {
		    	matched=true;
		    	break;
		    }
			} 		    
			
			//A中没有完全相同的行时才加入
			if (matched==false) 
			{
			  	 // Here the appended row copies B's values by position, not by name as in key
			  	 // mode.
			  	 arow     = new String[A.getColCount()];
				 for (k=1; k<=A.getColCount(); k++) 
					 arow[k-1] = B.col(i, k);
				A.addOneRow(arow);								
			}
	    }		
		}	      
    	// The total query row count is reset to the number of rows now held, since A has been
    	// modified in place.
    	A.setQueryRowCount(A.getCachedRowCount());
    	
		return A;
	}	
	
	/**
	 * 取两个RowSetDTO的交集，即仅返回它们中的相同行对应的ret.  【不推荐使用】
	 * @param A
	 * @param B
	 * @param col1 
	 * @param col2 可为""，表示只用col1比较
	 * @param col3 可为""， 表示只用col1跟col2比较
	 * @param col4
	 * @param caseSensitive 
	 * @return RowSetDTO
	 */	
	public static RowSetDTO intersect(RowSetDTO A,RowSetDTO B,
			String col1,String col2,String col3,String col4,boolean caseSensitive) {
		int i,j,k,pointer;
			
		boolean boolCol1=false;
		boolean boolCol2=false;
		boolean boolCol3=false;
		boolean boolCol4=false;

		boolean boolNokey  =false;
		
		
		// Any null or empty input yields a new, freshly constructed row set.
		if  (A==null) return new RowSetDTO();
		if  (B==null) return new RowSetDTO();
		if (B.getCachedRowCount()==0) return new RowSetDTO();
		if (A.getCachedRowCount()==0) return new RowSetDTO();

		//判断出是否有可以做关键字的字段
		if (A.hasCol(col1)&&B.hasCol(col1)) boolCol1=true;
		if (A.hasCol(col2)&&B.hasCol(col2)) boolCol2=true;
		if (A.hasCol(col3)&&B.hasCol(col3)) boolCol3=true;
		if (A.hasCol(col4)&&B.hasCol(col4)) boolCol4=true;
		
		if (boolCol1==false&& boolCol2==false&& boolCol3==false&& boolCol4==false)
			boolNokey=true;

		// The result starts with A's column structure and paging counts but no rows, and only rows
		// of A are added to it.
		RowSetDTO retRowSetDTO=NewObjectWithSameStructure(A);
		
		//有关键字
		if (boolNokey==false)
		{
		 // Each A row is kept when some B row carries the same trimmed key values; duplicate rows
		 // within A are all kept.
		 for (i=1; i<=A.getCachedRowCount(); i++)
		 {
			pointer = findKeyRow(B,1,col1,A.col(i,col1),col2,A.col(i,col2),col3,A.col(i,col3),col4,A.col(i,col4));
			if (pointer>0) 
			{
				retRowSetDTO.addOneRow(A.getArow(i));	
			}
	    }
		}
		
		 //无关键字
		 else {			
		 // An A row is added on its first fully equal B row, and the break stops it from being
		 // added again for further matches.
		 for (i=1; i<=A.getCachedRowCount(); i++)
		 {	
			for (j=1; j<=B.getCachedRowCount(); j++)
			{
				boolean bool3=true;
			    for (k=1; k<=A.getColCount(); k++) 
			    { 				
				   if(!B.col(j, k).trim().equals(A.col(i,k).trim())) 
				   {
				    	bool3=false;		
				   	break;			   	
				   }
			    }
				
		    if (bool3==true) 
		    {
				retRowSetDTO.addOneRow(A.getArow(i));	
				break;
		    }
			} 		    
	    }		
		}	      
		return retRowSetDTO;
	}	
	

	/**
	 * 取两个RowSetDTO的差集，即仅返回A中在B里找不到相同行的记录  【不推荐使用】
	 * @param A
	 * @param B
	 * @param col1 
	 * @param col2 可为""，表示只用col1比较
	 * @param col3 可为""， 表示只用col1跟col2比较
	 * @param col4
	 * @param caseSensitive 
	 * @return RowSetDTO
	 */	
	public static RowSetDTO minus(RowSetDTO A,RowSetDTO B,
			String col1,String col2,String col3,String col4,boolean caseSensitive) {
		int i,j,k;
			
		boolean boolCol1=false;
		boolean boolCol2=false;
		boolean boolCol3=false;
		boolean boolCol4=false;

		boolean boolNokey  =false;
		
		
		// Unlike intersect, a null or empty B, or an empty A, returns A itself rather than a new
		// object.
		if  (A==null) return new RowSetDTO();
		if  (B==null) return A;
		if (B.getCachedRowCount()==0) return A;
		if (A.getCachedRowCount()==0) return A;

		//判断出是否有可以做关键字的字段
		if (A.hasCol(col1)&&B.hasCol(col1)) boolCol1=true;
		if (A.hasCol(col2)&&B.hasCol(col2)) boolCol2=true;
		if (A.hasCol(col3)&&B.hasCol(col3)) boolCol3=true;
		if (A.hasCol(col4)&&B.hasCol(col4)) boolCol4=true;
		
		if (boolCol1==false&& boolCol2==false&& boolCol3==false&& boolCol4==false)
			boolNokey=true;

		RowSetDTO retRowSetDTO=NewObjectWithSameStructure(A);
		
		//有关键字
		if (boolNokey==false)
		{
		 for (i=1; i<=A.getCachedRowCount(); i++)
		 {
			// An A row is kept only when findKeyRow finds no B row with the same key values.
			int pointer = findKeyRow(B,1,col1,A.col(i,col1),col2,A.col(i,col2),col3,A.col(i,col3),col4,A.col(i,col4));
			if (pointer==0) 
			{
				retRowSetDTO.addOneRow(A.getArow(i));	
			}
	    }
		}
		
		 //无关键字
		 else {			
		 for (i=1; i<=A.getCachedRowCount(); i++)
		 {	
		 	boolean matched=false;	
			
			for (j=1; j<=B.getCachedRowCount(); j++)
			{
				boolean bool3=true;
			    for (k=1; k<=A.getColCount(); k++) 
			    { 				
				   if(!B.col(j, k).trim().equals(A.col(i,k).trim())) 
				   {
				    	bool3=false;		
				   	break;			   	
				   }
			    }
				
		    if (bool3==true) 
		    {
		    	matched=true;
		    	break;
		    }
			} 		    
			
			//B中没有完全相同的行时才保留
			if (matched==false) 
			{
				retRowSetDTO.addOneRow(A.getArow(i));	
									
			}
	    }		
		}	      
		return retRowSetDTO;
	}		
	
	/**
	 * Copies column metadata plus the query row count and rows per page, but no rows. The nullable
	 * flag is passed through from getColNullable unchanged, whereas cloneRowSetDTOstructure
	 * rebuilds it from isColNullable and copies no paging counts.
	 */
	public static RowSetDTO NewObjectWithSameStructure(RowSetDTO Aobject)
	{
		RowSetDTO newRowSetDTO = new RowSetDTO();
		
	  if   (Aobject==null) return  newRowSetDTO;
	
      newRowSetDTO.initColSize(Aobject.getColCount());
      
      for (int j = 1; j <= newRowSetDTO.getColCount(); j++)
         newRowSetDTO.setColInfo(j, Aobject.getColName(j), Aobject.getColLabel(j),Aobject.getColType(j), Aobject.getColDisplaySize(j), Aobject.getColNullable(j));
      
  	  newRowSetDTO.setQueryRowCount(Aobject.getQueryRowCount());
      newRowSetDTO.setRowCountPerPage(Aobject.getRowCountPerPage());
	  
      return newRowSetDTO;
	}
	

   /**    
	* 根据rowSetDTO的列，创建一个insert格式串的SQL串,列之间使用逗号分隔
	* 即根据当前对象，生成相应的批量插入语句
	* @param tablename
	*/	  
	public static ArrayList allInsertSQL(RowSetDTO rowSetDTO,String tablename) 
	{		
		// A null or blank table name yields an empty list; rowSetDTO must not be null.
		ArrayList SqlStringList=new ArrayList();
		
		if ((tablename==null)) return SqlStringList;
		if (tablename.trim().equals("")) return SqlStringList;
	
		String TabName=tablename.toUpperCase().trim();
		
		String i;
	    // The head is built once and shared by every row; e.g. table emp with columns id and name
	    // gives "insert into EMP(ID,NAME) values (", and each statement appends that row's
	    // comma-separated values and a closing parenthesis.
	    StringBuffer sSQLHead=new StringBuffer("insert into "+TabName+ "("); 
		
		for(int n=1;n<=rowSetDTO.getColCount(); n++)
	    {
			if (n>1) sSQLHead.append(","); 
			
			sSQLHead.append(rowSetDTO.getColName(n).toUpperCase());
	    }
		   
		sSQLHead.append(") values (");
		
        for (int p = 1;p<=rowSetDTO.getCachedRowCount();p++)
	    { 	
          StringBuffer sSQLValueList=new StringBuffer();	
          for (int n=1;n<=rowSetDTO.getColCount(); n++)
          {
       	    // Each value's text comes from colValueStrForConstructSQL, which decides how the value
       	    // appears in the SQL; no quoting is added here.
       	    i=rowSetDTO.colValueStrForConstructSQL(p,n);	
       	    
       	    if (n>1) sSQLValueList.append(",");
       	    
       	    sSQLValueList.append(i);
      	    
          }
          sSQLValueList.append(")");
          
          SqlStringList.add(sSQLHead.toString()+sSQLValueList);
          
	   }
        
        return SqlStringList;
    }

	
	/**    
	* 根据当前rowSetDTO的值，创建一个update SQL串,列之间使用逗号分隔
	* 即根据当前对象，生成相应的更新语句集合
	* @param tableName
	* @param col1keyColumn1
	* @param col2keyColumn2
	* @param col3
	*/	  
	public static ArrayList allUpdateSQL(RowSetDTO rowSetDTO,String tableName,String col1keyColumn1,
			                                                    String col2keyColumn2,
			                                                    String col3) 
	{
		// Returns one update statement per cached row. All three key names must be non-null
		// because each is trimmed; an unused key can be passed as an empty string.
		ArrayList SqlStringList=new ArrayList();
		String i;
	    StringBuffer sSQLHead=null;
	    
		if ((tableName==null)) return SqlStringList;
		if (tableName.trim().equals("")) return SqlStringList;
		
		String TabName=tableName.toUpperCase().trim();
		String sSQLHead2 = "update "+TabName+" set ";
		
     
      for (int p = 1;p<=rowSetDTO.getCachedRowCount();p++)
      { 
   	   sSQLHead  = new StringBuffer();
   	
       int j=0;
      for (int n=1;n<=rowSetDTO.getColCount(); n++)
      {
    	//跳过KEY字段
    	if ((rowSetDTO.getColName(n).trim().equalsIgnoreCase(col1keyColumn1.trim()))) continue;
      	if ((rowSetDTO.getColName(n).trim().equalsIgnoreCase(col2keyColumn2.trim()))) continue;
      	if ((rowSetDTO.getColName(n).trim().equalsIgnoreCase(col3.trim()))) continue;
      	
      	// Non-key columns become NAME=value pairs, keeping the row set's own name case; j counts
      	// the pairs already written so that commas go only between them.
      	i=rowSetDTO.colValueStrForConstructSQL(p,n);	
        if (j>0) sSQLHead.append(",");    	
        sSQLHead.append(rowSetDTO.getColName(n)+"="+i);
        j++;
  	    
     }
      
      String vCol1=rowSetDTO.colValueStrForConstructSQL(p,col1keyColumn1);
      String vCol2=rowSetDTO.colValueStrForConstructSQL(p,col2keyColumn2);     
      String vCol3=rowSetDTO.colValueStrForConstructSQL(p,col3);     
      
      // The first key always appears in the where clause, written as passed, and the others only
      // when they are columns; e.g. columns ID,NAME with key id and two empty keys give "update
      // EMP set NAME=... where id=...".
      sSQLHead.append(" where "+col1keyColumn1+"="+vCol1);
      if (rowSetDTO.hasCol(col2keyColumn2))
      	sSQLHead.append(" and "+col2keyColumn2+"="+vCol2);
      if (rowSetDTO.hasCol(col3))
      	sSQLHead.append(" and "+col3+"="+vCol3);
      
      SqlStringList.add(sSQLHead2+sSQLHead);
	  }
      return SqlStringList;
    }
	
	public static ArrayList allUpdateSQL(RowSetDTO rowSetDTO,String tableName,String[] columnNames) {

		ArrayList SqlStringList=new ArrayList();
		String i;
	    StringBuffer where=null;
	    
		if ((tableName==null)) return SqlStringList;
		if (tableName.trim().equals("")) return SqlStringList;
		
		String TabName=tableName.toUpperCase().trim();
		String sSQLHead2 = "update "+TabName+" set ";
		
     
      String allKey="";
      // allKey wraps every key name in semicolons, e.g. {"id","dept"} gives ";id;dept;", so the
      // upper-case search for ";NAME;" matches whole names only, not a column name that merely
      // contains a key.
      for (int k=0;k<columnNames.length;k++)  allKey=allKey+(k==0?";":"")+columnNames[k]+";";
      
      for (int p = 1;p<=rowSetDTO.getCachedRowCount();p++)
      { 
   	   StringBuffer cols=new StringBuffer();
   	
       int j=0;
       String upperRowColName;
      for (int n=1;n<=rowSetDTO.getColCount(); n++)
      {
    	  upperRowColName=rowSetDTO.getColName(n).trim().toUpperCase();    	  
      	//跳过KEY字段
    	  if (allKey.toUpperCase().indexOf(";"+upperRowColName+";")>=0) continue;      	
      	
    	  i=rowSetDTO.colValueStrForConstructSQL(p,n);	
    	  if (j>0) cols.append(",");    	
    	  cols.append(rowSetDTO.getColName(n)+"="+i);
    	  j++;
    	  
      }

      //where keys
      where   = new StringBuffer();
      // Only keys that are columns of the row set enter the where clause, the first prefixed with
      // where and the rest with and. If none is present, or the array is empty, the statement has
      // no where clause.
      for (int k=0;k<columnNames.length;k++) 
    	  if (rowSetDTO.hasCol(columnNames[k]))
    			  where.append(where.length()<=0?" where ":" and ").append(columnNames[k]).append("=").append(rowSetDTO.colValueStrForConstructSQL(p,columnNames[k]));

      SqlStringList.add(sSQLHead2+cols+where);

	  }
      return SqlStringList;
	}	
    
	
	/**    
	* 根据当前的rowSet的值，创建一个delete sql语句集合
	* 即根据当前对象，生成相应的删除语句集合
	* @param tableName
	* @param col1
	* @param col2keyColumn2
	* @param col3
	*/	  
   public static ArrayList allDeleteSQL(RowSetDTO rowSetDTO,String tableName,String  col1,
		                                                 String col2keyColumn2,
		                                                  String col3) {
		ArrayList SqlStringList=new ArrayList();
		
		if ((tableName==null)) return SqlStringList;
		if (tableName.trim().equals("")) return SqlStringList;
		
		String  TabName=tableName.toUpperCase().trim();
		// This form writes delete directly followed by the table name, without from. The where
		// clause always names col1 and adds the other two keys only when they are columns.
		String  sSQLHead2 = "delete "+TabName;
		
		String sCol1 ;
		String sCol2keyColumn2 ;
		String sCol3 ;
		
	    for (int p = 1;p<=rowSetDTO.getCachedRowCount();p++)
	      { 	    	
	    	// Values for all three keys are fetched for every row even when a key is not a column;
	    	// only the keys that pass hasCol are written.
	    	sCol1 			 = rowSetDTO.colValueStrForConstructSQL(p,col1);
	    	sCol2keyColumn2  = rowSetDTO.colValueStrForConstructSQL(p,col2keyColumn2);
	    	sCol3 			 = rowSetDTO.colValueStrForConstructSQL(p,col3);
	    	
	    	StringBuffer thisSql=new StringBuffer();
	        thisSql.append(" where "+col1+"="+sCol1);
	        if (rowSetDTO.hasCol(col2keyColumn2))
	        	thisSql.append(" and "+col2keyColumn2+"="+sCol2keyColumn2);
	        if (rowSetDTO.hasCol(col3))
	        	thisSql.append(" and "+col3+"="+sCol3);
	        
	        SqlStringList.add(sSQLHead2+thisSql.toString());
		  }
	      return SqlStringList;
	}
   
   public static ArrayList allDeleteSQL(RowSetDTO rowSetDTO,String tableName,String columnNames[]) {
		ArrayList SqlStringList=new ArrayList();
		
		if ((tableName==null)) return SqlStringList;
		if (tableName.trim().equals("")) return SqlStringList;
		
		String  TabName=tableName.toUpperCase().trim();
		String  sSQLHead2 = "delete from "+TabName;
		
		
	    for (int p = 1;p<=rowSetDTO.getCachedRowCount();p++)
	      { 	    	
	        StringBuffer thisSql=new StringBuffer();
	        
	        // As in the array form of allUpdateSQL, absent key names are skipped, so a row set
	        // holding none of them yields a statement with no where clause.
	        for (int k=0;k<columnNames.length;k++)
	        	if (rowSetDTO.hasCol(columnNames[k]))
	        		thisSql.append(thisSql.length()<=0?" where ":" and ").append(columnNames[k]).append("=").append(rowSetDTO.colValueStrForConstructSQL(p,columnNames[k]));
	        
	        SqlStringList.add(sSQLHead2+thisSql.toString());
		  }
	      return SqlStringList;
	}   
   
   
   /**
    * Builds a row set with the same column names, labels, types and display sizes but no rows; it
    * does not copy the query row count or rows per page.
    */
   public static RowSetDTO cloneRowSetDTOstructure(RowSetDTO aRowSetDTO)
   {
   	  RowSetDTO newRowSetDTO;
   	  
   	  if (aRowSetDTO==null) return new RowSetDTO();
   	  
      newRowSetDTO = new RowSetDTO();        
      newRowSetDTO.initColSize(aRowSetDTO.getColCount());
      
      for (int i = 1; i <= aRowSetDTO.columnCount; i++) 
      {
        //说明:对于null对应的布尔值，RowSetDTO为0和1，按照规定要反过来
        int iTemp=1;
        if (aRowSetDTO.isColNullable(i)) iTemp=0;        	
        newRowSetDTO.setColInfo(i,aRowSetDTO.getColName(i), aRowSetDTO.getColLabel(i),aRowSetDTO.getColType(i),aRowSetDTO.getColDisplaySize(i), iTemp);        
      }
      
      return newRowSetDTO;   	
   }

   
   public static RowSetDTO getRandomRows(RowSetDTO aRowSetDTO,int rowCount)
   {
	    RowSetDTO newRowSetDTO;	    
	    
	    if (aRowSetDTO==null) return new RowSetDTO();
        newRowSetDTO=cloneRowSetDTOstructure(aRowSetDTO);
        
   	// A count of zero or less returns the empty copy, and a count above the cached row count is
   	// capped at it.
   	if (rowCount<=0) return newRowSetDTO; 	
   	if (rowCount>aRowSetDTO.getCachedRowCount()) rowCount=aRowSetDTO.getCachedRowCount();

   	//得到一个随机的ID列表
	int[] array=IntUtil.getUniqueRandomList_include_0(aRowSetDTO.getCachedRowCount(),rowCount);	

	//组新的rowSetDTO
	String[] aRow = null;
	for(int i=0;i<array.length;i++)
	{
		int p = array[i] + 1; //随机下标从0开始，行号从1开始
		
		aRow = new String[aRowSetDTO.getColCount()];
			// Cells are read by column name and written by position, matching the cloned column
			// order.
			for (int k = 1; k <= aRowSetDTO.getColCount(); k++) aRow[k-1] = aRowSetDTO.col(p, aRowSetDTO
					.getColName(k));
		newRowSetDTO.addOneRow(aRow);
	}

	return newRowSetDTO;   	
   }
   
   public static RowSetDTO getRandomRows(RowSetDTO aRowSetDTO)
   {		    
	    if (aRowSetDTO==null) return new RowSetDTO();
   	    // Requests as many rows as are cached.
   	    return getRandomRows(aRowSetDTO, aRowSetDTO.getCachedRowCount()); 	
   }
   
	/** 按某列排序某个rowSetDTO */
	public static RowSetDTO sort(RowSetDTO rowSetDTO, String col1, String col2,
			String col3, String col4)
	{
		// Sorts in ascending order by default.
		return sort(rowSetDTO,col1,col2,col3,col4,false);
	}	
			
	/**
	 * 排序结果，降序返回大的在前，这里是排序后的拷贝
	 * @param descending 是否降序排列
	 * @param col4 
	 * @return 
	 */
	public static RowSetDTO sort(RowSetDTO rowSetDTO,String col1,String col2,String col3,String col4,boolean descending)
	{   
		int i;		
		if (rowSetDTO==null) return new RowSetDTO();
		
		int iAllRow = rowSetDTO.getCachedRowCount();
		
		// Zero or one row, or more rows than ActionFileConstant.RowSetDTO_sort_max_row_allow,
		// returns the same object unsorted instead of a copy.
		if (iAllRow<=1) return rowSetDTO;

		if (rowSetDTO.getCachedRowCount() > ActionFileConstant.RowSetDTO_sort_max_row_allow) //look ActionFileConstant
			return rowSetDTO;

		//检验总体设置参数的有效性
		if (!rowSetDTO.hasCol(col1)) col1=null;
		// As with col1, a name that is not a column is replaced by null before it is passed to
		// col.
		if (!rowSetDTO.hasCol(col2)) col2=null;
		if (!rowSetDTO.hasCol(col3)) col3=null;
		if (!rowSetDTO.hasCol(col4)) col4=null;
		
		SortDTO[] ll = new SortDTO[iAllRow];

        //rowSetDTO的记录放入另一个缓冲对象           
        for (i=0; i < iAllRow; i++) 
        {
            // Each SortDTO keeps the 1-based row number next to the four key values, so after
            // sorting the original rows can be fetched through get_id.
            ll[i] = new SortDTO( i+ 1, 
            		rowSetDTO.col(i+ 1, col1),rowSetDTO.col(i+ 1, col2),rowSetDTO.col(i+ 1, col3),rowSetDTO.col(i+ 1, col4));
        }
        
        // Order is decided by ComparatorForSortDTO. Descending order just reads the sorted array
        // backwards, so tied rows also come out in reverse.
        Arrays.sort(ll, new ComparatorForSortDTO()); 
        
        // The result's structure comes from cloneRowSetDTOstructure, so paging counts are not
        // carried over; the variable holds the rows in either order.
        RowSetDTO descendingRowSetDTO = cloneRowSetDTOstructure(rowSetDTO);

        if (descending)
		  for (i = ll.length - 1; i >= 0; i--)  descendingRowSetDTO.addOneRow(rowSetDTO.getArow(ll[i].get_id()));         
        else
           for (i = 0; i < ll.length; i++)  descendingRowSetDTO.addOneRow(rowSetDTO.getArow(ll[i].get_id())); 
        return descendingRowSetDTO;
    }  
    
	
	/** 将rowSetDTO转为XML
	 * 
	 * 
	 * @param rootTagName 很常用
	 * @param onlyFirstRecord 如果设为true,则当前的数据列表变成单纯的一条记录
	 * @param rowSetDto
	 * @param rootTagIsUpper 是否所有TAG的标签名都为大写，或者都为小写，这个一开始就设定好，不再改变
	 * @return string
	*/
	public static String changeRowSetDTOtoXML(RowSetDTO rowSetDto,
										   String rootTagName,
										   boolean onlyFirstRecord,boolean rootTagIsUpper) 
	{
		String opTagName;

		// A null root name gives an empty string even for a non-empty row set.
		if (rootTagName==null ) return "";
		if (rootTagIsUpper)
			opTagName = rootTagName.trim().toUpperCase();
		else
			opTagName = rootTagName.trim().toLowerCase();

		// With no rows the result is an empty root element, e.g. <emp></emp>, or an empty string
		// when the root name is blank.
		if (rowSetDto == null || rowSetDto.getCachedRowCount() == 0){
			if (opTagName.length() > 0) {
				return "<" + opTagName + "></" + opTagName + ">";
			} else {
				return "";
			}
		}

		StringBuffer re = new StringBuffer("");
		
		//rowSetDto record loop
		int records=rowSetDto.getCachedRowCount();
		// onlyFirstRecord limits the output to row 1; otherwise every cached row is written.
		int useRecord=1;
		if (!onlyFirstRecord)
			useRecord=records;
		
		// The two branches differ only in lower- or upper-casing the column tags to match the root
		// tag. A blank root name writes the column elements of all rows one after another with no
		// wrapper.
		if (!rootTagIsUpper)
		for (int j = 1; j<=useRecord; j++) 
		{
			if (opTagName.length() > 0) {
				re.append("<" + opTagName + ">");
			}
			for (int i=1; i<=rowSetDto.getColCount(); i++)
			{
				re.append("<").append(rowSetDto.getColName(i).trim()
						.toLowerCase()+">");
				// String.valueOf turns a null cell into the text null before escaping; e.g. root
				// Emp in lower case with one row where id is 1 gives <emp><id>1</id></emp>.
				re.append(CharacterSetUtil.escapeChangeForHTMLvalue(String.valueOf(rowSetDto.col(j,i ))));
				re.append("</").append(rowSetDto.getColName(i).trim()
						.toLowerCase()+">");				
			}
			if (opTagName.length() > 0) {
				re.append("</" + opTagName + ">");
			}
		}
		else
			for (int j = 1; j<=useRecord; j++) 
			{
				if (opTagName.length() > 0) {
					re.append("<" + opTagName + ">");
				}
				for (int i=1; i<=rowSetDto.getColCount(); i++)
				{
					re.append("<").append(rowSetDto.getColName(i).trim()
							.toUpperCase()+">");
					re.append(CharacterSetUtil.escapeChangeForHTMLvalue(String.valueOf(rowSetDto.col(j,i ))));
					re.append("</").append(rowSetDto.getColName(i).trim()
							.toUpperCase()+">");				
				}
				if (opTagName.length() > 0) {
					re.append("</" + opTagName + ">");
				}
			}
	
		return re.toString();
	}
	
	public static String changeRowSetDTOtoJSON(RowSetDTO A,int fromRowNo,int endRowNo)
	{
		// The range is clamped to 1 through the cached row count. A start past the end leaves the
		// loop empty and yields []; A must not be null.
		if (fromRowNo<=0) fromRowNo=1;
		if (endRowNo>A.getCachedRowCount()) endRowNo=A.getCachedRowCount();
		
		int cols=A.getColCount();
		
		// Each row becomes an object keyed by lower-case column names, with every value written as
		// an escaped string; e.g. rows 1..2 of column ID give [{"id":"1"},{"id":"2"}].
		StringBuffer B=new StringBuffer("[");
		for (int i=fromRowNo;i<=endRowNo;i++)
		{
			B.append("{");
			for (int j=1;j<=cols;j++)
			{
				String str=A.col(i,j);
				str=CharacterSetUtil.escapeChangeForHTMLjavascript(str); 
				
				B.append("\"").append(A.getColName(j).trim().toLowerCase())
				  .append("\":\"").append(str).append("\"");
				// Separators are placed by comparing against the last column and endRowNo, so no
				// trailing comma is written.
				B.append(j==cols?"":",");
			}
			B.append("}").append(i==endRowNo?"":",");
		}
		
		B.append("]");
		return B.toString();
	}	
	
	public static String changeRowSetDTOColtoJSON(RowSetDTO A,int fromRowNo,int endRowNo)
	{
		if (fromRowNo<=0) fromRowNo=1;
		if (endRowNo>A.getCachedRowCount()) endRowNo=A.getCachedRowCount();
		
		int cols=A.getColCount();
		
		// Uses a column-oriented layout: one array per column holding that column's values in the
		// range, e.g. {"id":["1","2"],"name":["a","b"]}; an empty range gives every column an
		// empty array.
		StringBuffer B=new StringBuffer("{");
		for (int j=1;j<=cols;j++)
		{
			B.append("\"").append(A.getColName(j).trim().toLowerCase())
			  .append("\":[");
			
			for (int i=fromRowNo;i<=endRowNo;i++)
			{
				B.append("\"").append(CharacterSetUtil.escapeChangeForHTMLjavascript(A.col(i,j))).append("\"");
				B.append(i==endRowNo?"":",");
			}
			
			B.append("]").append(j==cols?"":",");
		}
		
		B.append("}");
		return B.toString();
	}		
	
}
