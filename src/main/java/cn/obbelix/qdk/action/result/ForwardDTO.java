package cn.obbelix.qdk.action.result;

/**
 * @function 转向的东西
 * 
 */
public class ForwardDTO {
	private boolean reDirect = false; // 是否redirect
	private boolean contextRelative = true; // 是否根着context路径来跑
	private String path = ""; // 要转向到那里的路径
	private String javaScriptStr = null; // 要执行的javascript
	
	public ForwardDTO(){}
	
	/**
	 * The path goes through setPath, so the same normalisation applies as with the setter.
	 */
	public ForwardDTO(boolean reDirect,boolean contextRelative,String path){
		this.setReDirect(reDirect);
		this.setContextRelative(contextRelative);
		this.setPath(path);
	}

	/**
	 * @param reDirect
	 *            The reDirect to set.
	 */
	public void setReDirect(boolean reDirect) {
		this.reDirect = reDirect;
	}

	/**
	 * @return Returns the reDirect.
	 */
	public boolean isReDirect() {
		return reDirect;
	}

	/**
	 * @param contextRelative
	 *            The contextRelative to set.
	 */
	public void setContextRelative(boolean contextRelative) {
		this.contextRelative = contextRelative;
	}

	/**
	 * @return Returns the contextRelative.
	 */
	public boolean isContextRelative() {
		return contextRelative;
	}

	/**
	 * @param path
	 *            The path to set.
	 */
	public void setPath(String path) {
		// A null path is ignored and the previous value, "" by default, is kept.
		if(path==null) return;
		
		String tmp = path.trim();
		if (tmp.indexOf("/") != 0 && tmp.toLowerCase().indexOf("www.") != 0 && tmp.toLowerCase().indexOf("http://") != 0 && tmp.toLowerCase().indexOf("https://") != 0) {
			this.path = "/"+tmp.trim();
		} else {
			this.path = tmp.trim();
		}
	}

	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param javaScriptStr The javaScriptStr to set.
	 */
	public void setJavaScriptStr(String javaScriptStr) {
		this.javaScriptStr = javaScriptStr;
	}

	/**
	 * @return Returns the javaScriptStr.
	 */
	public String getJavaScriptStr() {
		return javaScriptStr;
	}
	
	
}
