package cn.obbelix.qdk.util.compute;

/**
 * 最终结果，可以代表boolean,number,和String类型的值
 * 
 */
public class ComputeResultDTO {
	/**
	 * 是否计算正确，正确为true 错误为false 缺省为true
	 */
	private boolean computeSuccess = true;
	/**
	 * 如果计算不正确时候的异常信息
	 */
	private String errorMessage;
	
	/**
	 * 计算结果的字符值
	 */
	private String strResult;
	/**
	 * 计算结果的数字值
	 */
	private double doubleResult;
	/**
	 * 计算结果的boolean值
	 */
	private boolean booleanResult;
	
    /**
     * 设置计算是否成功
     * @param isSuccess
     */
    public void setComputeSuccess(boolean isSuccess)
    {
    	// This can reset the flag to true after setErrorMessage without clearing the message.
    	computeSuccess =isSuccess;
    }
    /**
     * 判断计算是否成功,正确返回true，否则false
     * @return
     */
    public boolean isComputeSuccess()
    {
    	return computeSuccess;
    }
    
    /**
     * 设置错误信息
     * @param message
     */
    public void setErrorMessage(String message)
    {
        // Recording a message always marks the computation as failed, so callers need only check
        // isComputeSuccess.
        errorMessage =message;
        //同时计算错误
        computeSuccess =false;
    }
    /**
     * 返回错误信息
     * @return
     */
    public String  getErrorMessage()
    {
    	return errorMessage;
    }
	
	/**
	 * 设置计算结果的字符值
	 * @param result
	 */
	public void setStrResult(String result)
	{
        strResult =result;
	}
	/**
	 * 返回计算结果的字符值
	 * @return
	 */
	public String getStrResult()
	{
		return strResult;
	}
	
	/**
	 * 设置计算结果的数字值
	 * @param result
	 */
	public void setDoubleResult(double result)
	{
        doubleResult =result;
	}
	/**
	 * 返回计算结果的数字值
	 * @return
	 */
	public double getDoubleResult()
	{
		// This value is 0 unless it was set, so it is meaningful only when isComputeSuccess is
		// true.
		return doubleResult;
	}
	
	/**
	 * 设置布尔计算结果的布尔值
	 * @param result
	 */
	public void setBooleanResult(boolean result)
	{
        booleanResult =result;
	}
	/**
	 * 返回计算结果的布尔值
	 * @return
	 */
	public boolean getBooleanResult()
	{
		return booleanResult;
	}
	
}
