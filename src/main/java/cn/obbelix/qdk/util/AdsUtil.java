/*
 * Reads the text file at codeUrl one line at a time through ReadTxtFileUtil and returns every
 * line, in file order, as an untyped list. The file is closed once the last line has been read.
 */
package cn.obbelix.qdk.util;

import java.util.ArrayList;

public class AdsUtil {
    public static ArrayList getAdUrls(String codeUrl) {
        String line;
        ArrayList adindexs = new ArrayList();
        ReadTxtFileUtil readTxtFile = new ReadTxtFileUtil();
        StringBuffer adcodes = new StringBuffer();
        readTxtFile.openFile(codeUrl);
        while ((line = readTxtFile.readOneLine()) != null) {
            adcodes.append("$.ajax({url: \"" + line + "\", type: \"GET\", success: function(data){$(\"#ninads\").append(data);$(\"#ninads\").show();} });");
            adindexs.add(line);
        }
        readTxtFile.closeFile();
        return adindexs;
    }

    public static void main(String[] arg) {
    }
}
