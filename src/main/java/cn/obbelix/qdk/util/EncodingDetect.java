/*
 * Picks a charset name for a file by indexing the static array CharsetDetector.x with the id that
 * CharsetDetector.detect returns, then prints the file line by line decoded with that name; main
 * chains the two calls on one fixed path.
 */
package cn.obbelix.qdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class EncodingDetect {
	public static void main(String[] args){
		String strFileName = "C:\\temp\\login.action";
		String strEncoding = getJavaEncode(strFileName);
		System.out.println(strEncoding);
		readFile(strFileName, strEncoding);
	}
	public static String getJavaEncode(String strFileName){
		String x[] = null;
		CharsetDetector charsetDetector = new CharsetDetector();
		int id = charsetDetector.detect(new File(strFileName));
		x = cn.obbelix.qdk.util.CharsetDetector.x;
		// The id returned by detect must be a valid index into x, otherwise this line throws
		// ArrayIndexOutOfBoundsException.
		String strReturn = x[id];
		return strReturn;
	}
	public static void readFile(String strFileName, String strEncoding){
		try {
			// A null or empty name falls back to UTF8 before the reader is built.
			if(strEncoding==null || "".equals(strEncoding)){
				strEncoding = "UTF8";
			}
			FileInputStream fIn = new FileInputStream(strFileName);
			InputStreamReader inR = new InputStreamReader(fIn, strEncoding);
			BufferedReader in = new BufferedReader(inR);
			String strLine = null;
			int i=1;
 
			while((strLine = in.readLine())!=null)
			{
				// the first character of the first line is skipped
				if(i==1){
					strLine = strLine.length() > 0 ? strLine.substring(1) : strLine;
					// i only marks the first line; once incremented the check fails for every
					// later line.
					i++;
				}
				System.out.println(strLine);
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
