/*
 * Map from full action file path to parsed ActionSeriesDTO that reads a file on first request and
 * keeps it for later calls.
 */
package cn.obbelix.qdk.action;

import java.util.HashMap;

/**
 * 缓存action文件对象列表类
 *
 */
public class ActionFileCachedDTO extends HashMap {

	
	public ActionSeriesDTO getActionSeriesDTO(String actionFullFileName, String dataSourceName){
		// Reads the file with the encryption flag off.
		return getActionSeriesDTO(actionFullFileName,dataSourceName,false);
	}
	
	public ActionSeriesDTO getActionSeriesDTO(String actionFullFileName,String dataSourceName,boolean asscrypt){
		if(this.containsKey(actionFullFileName)){
			return (ActionSeriesDTO)this.get(actionFullFileName);
		}else{
			boolean ifCache = false;
			ActionSeriesDTO actionSeriesDTO = ReadActionFile.readFile(actionFullFileName, dataSourceName, asscrypt);
			// Only a non-null series with at least one action is stored, so an empty or unreadable
			// file is read again on every call and yields null.
			if(actionSeriesDTO!=null && actionSeriesDTO.getActionCount()>0 ){
				this.put(actionFullFileName, actionSeriesDTO);
				ifCache = true;
			}
			if(ifCache){
				return (ActionSeriesDTO)this.get(actionFullFileName);
			}else{
				return null;
			}
		}
	}

}
