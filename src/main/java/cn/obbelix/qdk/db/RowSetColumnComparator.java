/*
 * Orders row arrays of a RowSetDTO by its sort columns in turn, comparing each pair of cells
 * through the row set's collator, stopping at the first column that differs and negating the
 * result when the row set sorts descending.
 */
package cn.obbelix.qdk.db;

import java.util.Comparator;

/**
 * 对于多列进行排序的定义
 */
final class RowSetColumnComparator implements Comparator{
	private RowSetDTO rowSet;
	RowSetColumnComparator(RowSetDTO rowSet ){
		this.rowSet = rowSet;
	}

	@Override
	public final int compare(Object obj1,Object obj2){
		int order = 0; //排序结果
		//按照多列依次进行比较
		int colCount = rowSet.sortCols.length;
		int colId ;
		for(int i=0;i< colCount;i++){
			colId = rowSet.getColId(rowSet.sortCols[i]) - 1; //得到列的索引位置，从第0位置开始
			// A column id of zero or less ends the comparison with 0 at once, before the
			// descending flip, so the two rows count as equal.
			if(colId < 0){ return 0; }
			//***** 对于中文，采用拼音对位
			if( (order = rowSet.collator.getCollationKey(((java.lang.String[])obj1)[colId ]).compareTo(
									 rowSet.collator.getCollationKey( ((java.lang.String[])obj2)[colId ] ) ) )==0 ){
			}else{
				break;	//如果已经碰到不同的排序关键带，则不再往下一个关键字排序
			}
		}

		//sortDescending 是否降序，如果降序order取反
		if(rowSet.sortDescending) order = 0 - order;

		return order;
	}
}
