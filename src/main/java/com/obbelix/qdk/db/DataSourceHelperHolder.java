/*
 * Holds the single DataSourceHelper, built when this class first initializes.
 */
package com.obbelix.qdk.db;

final class DataSourceHelperHolder {
	
	static final DataSourceHelper instance = new DataSourceHelper();
	
	private DataSourceHelperHolder() {
		
	}

}
