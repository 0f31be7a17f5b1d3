/*
 * Carries one SQL statement together with how it should run: a commit flag, a paging window or
 * random row sampling, and a database type. There are three constructors: plain execution with a
 * default page size of 20, paging by page number, and a fixed row count for random sampling.
 * toSQLexecuteContentDTO converts it to SQLexecuteContentDTO, choosing the random-rows or the
 * paged constructor.
 */
package cn.obbelix.qdk.db;

// 用于传递sql查询、执行等任务的sql指令等数据
public class PSQLExecuteContentDTO
{
	// 需要执行的sql语句
	private String sqlStatement = "";
	
	// 是否提交执行此sql语句
	private boolean commitAfterExecute = true;
	
	/**
	 * Page numbers are 1-based; the start and end row arithmetic below relies on that.
	 */
	private long currentPageNo = 1;
	
	private long rowCountPerPage;
	
	// 是否取得随机的少量行
	private boolean randomRows = false;
	// 随机的基数
	private int randomBaseInt = 0;
	
	private SQLParse sqlParse = null;
	
	/**
	 * Copied into the converted DTO by toSQLexecuteContentDTO.
	 */
	private int dbType = 1;
	
    private boolean paged=false;
    /**
     * -1 until a caller stores a row count.
     */
    private long sqlRowCount=-1;
    private boolean cached=false;
	
	public PSQLExecuteContentDTO(SQLParse parse, String sql, boolean commitAfterExecute)
	{
		this.sqlParse = parse;
		this.sqlStatement = sql;
		this.commitAfterExecute = commitAfterExecute;
		this.rowCountPerPage = 20;
	}
	
	public PSQLExecuteContentDTO(SQLParse parse, String sql, long currentPageNo, long rowCountPerPage)
	{
		this.sqlParse = parse;
		this.sqlStatement = sql;
		this.commitAfterExecute = true;
		this.currentPageNo = currentPageNo;
		// A page size of 0 means 100000 rows; negative sizes are kept as given.
		if (rowCountPerPage == 0)
			this.rowCountPerPage = 100000;
		else	
			this.rowCountPerPage = rowCountPerPage;
	}
	
	public long getStartRowForReturn()
	{
		// Page 3 with 20 rows per page starts at row (3-1)*20+1 = 41.
		return ((currentPageNo - 1) * rowCountPerPage) + 1;
	}
	public long getEndRowForReturn()
	{
		// 一次最多返回10万行
		long temp=currentPageNo * rowCountPerPage;
		// The end row is page*size, 60 in the example above; for page 1 with 200000 rows the span
		// 199999 exceeds 100000, so the end becomes 1+100000 = 100001.
		if (temp - this.getStartRowForReturn() > 100000){return this.getStartRowForReturn()+100000;}
		return temp;
	}
	public PSQLExecuteContentDTO(SQLParse parse, String sql, int constRowCount, boolean randomRows, int random_base_int)
	{
		this.sqlParse = parse;
		this.sqlStatement = sql;
		this.commitAfterExecute = true;
		this.randomRows = randomRows;
		this.randomBaseInt = random_base_int;
		// As in the paging constructor, 0 rows maps to 100000.
		if (constRowCount == 0)
			this.rowCountPerPage = 100000;
		else	
			this.rowCountPerPage = constRowCount;
	}
	
	public void setSqlStatement(String sql)
	{
		this.sqlStatement = sql;
	}
	
	public String getSqlStatement()
	{
		return this.sqlStatement;
	}
	
	public void setCommitAfterExecute(boolean commitAfterExecute)
	{
		this.commitAfterExecute = commitAfterExecute;
	}
	
	public boolean isCommitAfterExecute()
	{
		return this.commitAfterExecute;
	}
	
	public void setCurrentPageNo(int currentPageNo)
	{
		this.currentPageNo = currentPageNo;
	}
	
	public long getCurrentPageNo()
	{
		return this.currentPageNo;
	}
	
	/**
	 * Unlike the constructors, this setter stores 0 as 0 and does not map it to 100000.
	 */
	public void setRowCountPerPage(long rowCountPerPage)
	{
		this.rowCountPerPage = rowCountPerPage;
	}
	
	public long getRowCountPerPage()
	{
		return this.rowCountPerPage;
	}
	
	public boolean isGetRandomRows()
	{
		return this.randomRows;
	}
	public int getrandomBaseInt()
	{
		return this.randomBaseInt;
	}
	
    public void setCached(boolean cached)
    {
        this.cached=cached;
    }
    public boolean isCached()
    {
        return this.cached;
    }
	
	public void setSqlParse(SQLParse sqlParse)
	{
		this.sqlParse = sqlParse;
	}
	
	public SQLParse getSqlParse()
	{
		return this.sqlParse;
	}
	
	public SQLexecuteContentDTO toSQLexecuteContentDTO()
	{
		SQLexecuteContentDTO sqlExecuteContentDTO_temp = null;
		// The random branch casts the row count to int, so counts beyond int range wrap.
		if (this.isGetRandomRows())
		{
			sqlExecuteContentDTO_temp
					= 
				new SQLexecuteContentDTO(this.getSqlStatement(),(int)this.getRowCountPerPage(),this.randomRows,this.getrandomBaseInt());	
		} else
		{
		sqlExecuteContentDTO_temp
		= 	new SQLexecuteContentDTO(this.getSqlStatement(), this.getCurrentPageNo(), this.getRowCountPerPage());	
		}
		// Only dbType is copied over; the commit flag, parse object, paged, cached and row count
		// values are not passed on here.
		sqlExecuteContentDTO_temp.setDbType(this.dbType);
		return sqlExecuteContentDTO_temp;
		
	}
	
	public void setDbType(int dbType)
	{
		this.dbType = dbType;
	}
	
	public int getDbType()
	{
		return this.dbType;
	}
	
    public void setPaged(boolean paged){
        this.paged=paged;
    }
    public boolean isPaged(){
        return this.paged;
    }
    public void setSqlRowCount(long sqlRowCount){
        this.sqlRowCount=sqlRowCount;
    }
    public long getSqlRowCount(){
        return this.sqlRowCount;
    }    
    
    
}; // end PSQLExcuteContentDTO
