/*
 * Wraps a SentinelSuperpro dongle object behind small methods that all pass one static 1028-byte
 * license buffer to the library. initializeSpro, the two contact-server setters, findFirstUnit,
 * readCell, decrementCell and the release and format methods each hand over that same buffer, so
 * whatever one call leaves in it is what the next call sees. Hex text from callers is turned into
 * numbers by hexToInt, which answers -1 for bad characters or over-long input, and cell values
 * come back as zero-padded hex from intToHexString.
 */
package cn.obbelix.qdk.action;

import rainbow.SentinelSuperpro;

//封装 Sentinel 加密狗操作的 java 代理类！
final class SentinelLicense {
  
  SentinelSuperpro sentinel;     //Sentinel 加密狗对象！  
  /**
   * Static, so all instances share one buffer, and each constructor call replaces it with a fresh
   * zeroed 1028-byte array.
   */
  static byte[] licenseBuffer;  //许可证数据缓冲区
  
  SentinelLicense() {
	try {
		sentinel = new SentinelSuperpro();
	} catch( Exception err ){		
	}	
	Object Impl = sentinel.getClass();
	licenseBuffer =  new byte[1028];
  }

 final void releaseLicense() {
    // Slot 0 is passed as the input warning level, and the array itself is passed as well, where
    // the library can write into it.
    int warningLevel[] = new int[2];
    warningLevel[0] =0;
    int status = sentinel.RNBOsproReleaseLicense(licenseBuffer,  warningLevel[0],warningLevel);
  }  

final void releaseLicenseAndFormatPacket() {
   int warningLevel[] = new int[2];
   warningLevel[0] = 0;
   int status = sentinel.RNBOsproReleaseLicense(licenseBuffer,  warningLevel[0],warningLevel);
   // Reformats the whole buffer right after the release, so later calls start from a formatted
   // packet.
   status = sentinel.RNBOsproFormatPacket(licenseBuffer,licenseBuffer.length);
}

final void formatPacket() {
   int status = sentinel.RNBOsproFormatPacket(licenseBuffer,licenseBuffer.length);
}

 final void initializeSpro() {
   //  初始化  RNBO
   int status = sentinel.RNBOsproInitialize(licenseBuffer);
 }
  
final boolean setDefaultContactServer() {
	// Unlike setContactServer, a failure here is printed with print and a leading newline rather
	// than println.
	String dfltSpn = "RNBO_SPN_DRIVER";
	int status = sentinel.RNBOsproSetContactServer(licenseBuffer, dfltSpn);
	if (status != 0) {
		System.out.print("\n SetContactServer " + dfltSpn + " failed! " +
			"Return code is " + status + ".");
		return false;
	}
	return true;
}

  /**
   * Returns true only when the library reports status 0; any other code is printed and gives
   * false.
   */
  final boolean setContactServer(String serverName) {
  int status = sentinel.RNBOsproSetContactServer(licenseBuffer, serverName);
  if (status != 0) {
  System.out.println("ContactServer " + serverName + " failed! " + "Return code is " + status + ".");
  }	
  return (status == 0);
}

  final boolean findFirstUnit(String addr) {
	if (addr.compareTo("") == 0)	return false;
	// At most 4 hex digits, so accepted addresses run from 0 to 0xFFFF; longer or non-hex text
	// becomes -1 and the method answers false.
	int unitAddr = hexToInt(addr, 4);
	if (unitAddr == -1)	return false;
	int status = sentinel.RNBOsproFindFirstUnit(licenseBuffer, unitAddr);
	if (status != 0) {
      System.out.println("FindFirstUnit failed! " + "Return code is " + status + ".");
	  return false;
	}
	return true;
}

/**
 * Reads one cell at a hex address of at most 2 digits (0 to 0xFF) and returns its value as hex of
 * at least 4 digits; for example 26 gives "001A". An empty or invalid address, or a nonzero
 * status, gives the empty string.
 */
final String readCell(String cellAddressText,
                       String accessCode12,
                       String accessCode34) {
		// One-slot array that the library fills with the cell value.
		int result[] = new int[1];
		String fullAccessCode = accessCode12 + accessCode34; 
		String twoMoreCodes = fullAccessCode + accessCode34;  
		String fourMoreCodes  = twoMoreCodes + accessCode34;
	if (cellAddressText.compareTo("") == 0)	return "";
	int cellAddress = hexToInt(cellAddressText, 2);
	if (cellAddress == -1) return "";
	int status = sentinel.RNBOsproRead(licenseBuffer, cellAddress, result);
	if (status == 0) {
		return intToHexString(result[0], 4); 	
	}
	return "";
}

final  boolean decrementCell(String cellAddressText, String decrementBy) {
if (cellAddressText == null){
System.out.println("\n Specify a cell address to proceed.");
return false;
}
	//  This method attempts to decrement the specified cell.
	int cellAddress = hexToInt(cellAddressText, 2);
	if (cellAddress == -1) {
		System.out.println("\n Cell address must be in hex with "
						+ "length not exceeding 2 digits."); 
		return false;
	}	
	// Converted like the address, but up to 4 hex digits, so from 0 to 0xFFFF.
	int decrementValue = hexToInt(decrementBy, 4);
	// The library takes the amount before the cell address, the reverse of this method's parameter
	// order.
	int status = sentinel.RNBOsproDecrement(licenseBuffer, decrementValue, cellAddress);
	if (status == 0) {
		return true;
	} else {
		return false;
	}

}

/**
 * Converts hex text of at most maxLen characters by summing each digit times 16 to the power of
 * its position from the right; "1a" with maxLen 2 gives 1*16 + 10 = 26. Longer input or any
 * non-hex character gives -1.
 */
private  static int hexToInt(String hexStrPar, int maxLen) {
		int result = 0, digit = 0;
		String hexStr = new String(hexStrPar.toUpperCase());
		if (hexStr.length() <= maxLen) {
			for (int index = 0; index < hexStr.length(); index++) {
				// Because the text was uppercased first, this range test only has to allow 0-9 and
				// A-F.
				if (hexStr.charAt(index) < '0' ||
					(hexStr.charAt(index) > '9' && hexStr.charAt(index) < 'A') ||
					hexStr.charAt(index) > 'F')	{
					return -1;  	//	Invalid character;
				} 
				if (hexStr.charAt(index) >= '0' && hexStr.charAt(index) <= '9') {
					digit = hexStr.charAt(index) - '0';  	
				} else {
					digit =  hexStr.charAt(index) - 'A' + 10;
				}
				result += digit * (int)Math.pow(16.0, hexStr.length() - 1 - index);
			}
			return result;
		} else { 
			return -1; 
		}
	}	

 /**
  * Turns each pair of hex digits into one char, high digit shifted left by 4 plus low digit; "4A"
  * gives (4<<4)+10 = 74, the char 'J'. Odd length or a non-hex character returns the text "-1".
  */
 static String hexStringToBytes(String hexString) {
		if (hexString.equals("")) {
			return "";
		}
		String hexVal = new String(hexString.toUpperCase());
		int len = hexVal.length();
		if (len % 2 != 0) {
			return "-1";	// The hex string is not in Byte format.
		}
		// Every character is checked before any output is built, so a bad digit anywhere returns
		// before anything is appended.
		for (int i = 0; i < len ; i++) {
			if (hexVal.charAt(i) < '0' ||
			   (hexVal.charAt(i) > '9' && hexVal.charAt(i) < 'A') ||
			   hexVal.charAt(i) > 'F') {
				return "-1";  	//	Invalid character;
			}
		}
		StringBuffer resultBuf = new StringBuffer();
		for (int j = 0; j < len; j += 2) {
			int low = 0;
			int high = 0;;
			if (hexVal.charAt(j) >= '0' && hexVal.charAt(j) <= '9') {
				high = (hexVal.charAt(j) - 48) << 4;
			} else {
				high = ((hexVal.charAt(j) - 'A') + 10) << 4;
			}
			if (hexVal.charAt(j + 1) >= '0' && hexVal.charAt(j + 1) <= '9') {
				low = hexVal.charAt(j + 1) - '0';
			} else {
				low = hexVal.charAt(j + 1) - 'A' + 10;
			}
			resultBuf.append((char)(high + low));
		}
		return resultBuf.toString();
	}

 /**
  * Emits digits least significant first using %16 and /16, then reverses them. The loop goes on
  * until the value is used up and at least length digits exist, so it pads with zeros but never
  * cuts. For example, 26 with length 4 gives "001A", and 0x12345 gives "12345".
  */
 static String intToHexString(int iPar, int length) {
    StringBuffer resultBuf = new StringBuffer();
    int iShadow = iPar;
    int i = 0;
    int digit =0;
		char digitC =0;
    while ((iShadow > 0) || (i < length)) {
    digit = iShadow % 16;
    if(digit <= 9) { digitC = (char)(digit + 48); }
    else { digitC = (char)((digit - 10) + 65); }
      resultBuf.append(digitC);
      iShadow /= 16;
      i++;
    }
    resultBuf.reverse();
    return resultBuf.toString();
  }
  
}
