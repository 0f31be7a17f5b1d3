/*
 * Verifies a request signature through the config server's checksign action. The base URL comes
 * from the shared config key app.configServerUrl and gets a slash added if it lacks one, then
 * AuthUtil.checkSign does the check with ConfigUtil's AK.
 */
package com.obbelix.qdk.common;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.ConfigUtil;

import java.util.Map;

public class CheckSign {
    
    public static Boolean docheck(Map param,String checkAK,String sign){
        String serverUrl = ShareConfig.getShareConfig().get("app.configServerUrl");
        String apiUrl = serverUrl+(serverUrl.endsWith("/")?"":"/")+"do?action=check&start=checksign";
        return AuthUtil.checkSign(apiUrl, param, checkAK, sign, ConfigUtil.getAK());
    }
    
    

}
