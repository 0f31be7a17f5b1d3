package cn.obbelix.qdk.action;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.DateUtil;
import cn.obbelix.qdk.util.IntUtil;
import cn.obbelix.qdk.util.SystemUtil;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 产品版本类, 它能根据加密狗中的序列号给出具体的产品版本，如单机版、标准版、企业版、网络版及试用版，
 * 并根据产品版本、已注册的应用及试用期限判断应用权限.
 */
public class Version {
	/** 加密狗检查是否通过 */
	static boolean checkingDog = false;
	private static final ILogger logger = LoggerFactory.getLogger("qdk");

	// 最后一次修改的日期
	public static final String LastUpdateDate = "2013-11-29";
	
	/** 产品版本 */
	private static String versionType = "";
	/** 已注册允许使用的应用程序列表 */
	private static ArrayList registeredApplications = new ArrayList();

	private static String[] checkCodesPrimary = { "567f", "7890", "234d", "5def", "6768", "1111", "b454", "a123", "7895", "4564" };
	private static String[] checkCodesSecondary = { "5000", "0908", "f234", "d456", "987f", "f780", "2222", "4444", "e567", "9098" };
	private static String[] checkCodesTertiary = { "4556", "456f", "234f", "c333", "e453", "8f56", "6666", "3334", "f67b", "8887" };
	/** 读取加密狗用试验密码2 */
	private static String[] probeCodes = { "3334", "5556", "3215", "768F", "45e3", "e5e3", "e213", "e567", "5671", "4456" };
	/** 读取加密狗用试验密码1 */
	private static String[] probeCodesAlt = { "2ef1", "fffc", "fb57", "f678", "234e", "6789", "77bb", "6578", "1234", "1234" };
	private static String[] unitCodes = { "32ef", "987f", "34e2", "a5fb", "cd46", "d567", "ecd4", "6789", "e567", "678e" };
	/** 产品模式(debug or run)，由系统配置而来 */
	private static String runMode = "run";
	/** 文件加密狗模式被找到 */
	private static boolean fileDogFound = false;
	/** 已找到无需加密的应用程序之一 */
	private static boolean specialAppFound = false;
	/** 已经找到加密狗，不必再重复找 */
	private static boolean dogExistsCached = false;
	private static String dbMode = "D";
	private static int dbType = 1;
	
	/**
	 * 是否需要开启缓存加速操作？<br />
	 * 标准版和试用版不用缓存，其他版本用
	 */
	public static boolean needCachForAccelerate() {
		// Only the standard and count-limited trial editions skip the cache; an unset edition
		// (empty versionType) still uses it.
		if (isVer_Standard() || isVer_Trial()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 是否为单机版且当前日期在2015-12-31之前.<br>
	 * 返回真，则不检查加密狗
	 */
	static boolean isStandAloneBeforeCutoff() {
		// The cutoff test runs on every call, so the result changes once the date passes, even
		// while the server keeps running.
		if (isVer_StandAlone() && DateUtil.isDateBefore_yyyymmdd8("20151231")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否为KJ版？
	 */
	public static boolean isVerForKJ() {
		if (ActionServlet.isVerForKJ()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 取得框架版本信息
	 */
	static String describeVersion() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("cn_acmesoft_qdk ").append(VersionType()).append(" version ").append(VersionName());
		strbuf.append("(").append(Version.LastUpdateDate).append(" RunMode:").append(runMode).append(" DbType:").append(Version.getDbType()).append(")");
		strbuf.append(";Copyright 2005,2008 Acmesoft.example. All Rights Reserved.");
		return strbuf.toString();
	}

	/**
	 * Set the current version based up on the number passed in as a serial number.<br />
	 * 0000 - enterprise version<br />
	 * 0*** - trial version for limited times<br />
	 * 1*** - stand-alone version<br />
	 * E*** - standard version<br />
	 * F*** - network version<br />
	 * D*** - trial version for limited months<br />
	 * others - enterprise version<br />
	 */
	private static boolean setVersionFromSerial(String serialNo) {
		// if serial no is not defined, then return false
		if (serialNo == null)
			return false;

		// check whether the serial no is empty
		serialNo = serialNo.trim();
		if (serialNo.equals(""))
			return false;

		// "0000" is checked before the leading '0' test, so it selects enterprise rather than the
		// count-limited trial.
		if (serialNo.equals("0000")) { // enterprise version
			setEnterpriseFromSerial(SystemUtil.RandomCheckCode_long()); // simulate the check code
			System.out.println("enterprise dog 1 (serial no: " + serialNo + ") ");// for debug
		} else if (serialNo.trim().charAt(0) == '0') { // trial version for limited times
			String virtualCheckCode = SystemUtil.RandomCheckCode_long();
			if (SystemUtil.isCheckCode_long(virtualCheckCode)) { // set the version type
				versionType = "trial";
			}
			System.out.println("trial times limited dog 1 (serial no: " + serialNo + ") ");// for debug
		} else if (serialNo.trim().charAt(0) == '1') { // stand alone version
			String virtualCheckCode = SystemUtil.RandomCheckCode_long();
			if (SystemUtil.isCheckCode_long(virtualCheckCode)) { // set the version type
				versionType = "stand-alone";
			}
			System.out.println("stand_alone dog 1 (serial no: " + serialNo + ") ");// for debug
		} else if (serialNo.trim().charAt(0) == 'E') { // standard version
			String virtualCheckCode = SystemUtil.RandomCheckCode_long();
			if (SystemUtil.isCheckCode_long(virtualCheckCode)) { // set the version type
				versionType = "standard";
			}
			System.out.println("standard dog 1 (serial no: " + serialNo + ") ");// for debug
		} else if (serialNo.trim().charAt(0) == 'F') { // network version
			String virtualCheckCode = SystemUtil.RandomCheckCode_long();
			if (SystemUtil.isCheckCode_long(virtualCheckCode)) { // set the version type
				versionType = "network";
			}
			System.out.println("network dog 1 (serial no: " + serialNo + ") ");// for debug
		} else if (serialNo.trim().charAt(0) == 'D') { // trial version for limited months
			String virtualCheckCode = SystemUtil.RandomCheckCode_long();
			if (SystemUtil.isCheckCode_long(virtualCheckCode)) { // set the version type
				versionType = "trialm";
			}
			System.out.println("trial months limited dog 1 (serial no: " + serialNo + ") ");// for debug
		} else { 
			setEnterpriseFromSerial(SystemUtil.RandomCheckCode_long()); // others are marked as enterprise versions
			System.out.println("enterprise dog 1 (serial no: " + serialNo + ") ");// for debug
		}
		return true;
	}

	/**
	 * Decides whether a time-limited trial dog is still within its allowed month.
	 */
	private static boolean isTrialMonthValid(String allowDays) {
		// The limit is parsed from the cell's text by IntUtil.toInt with 4 as its second argument.
		int allowDayInt = IntUtil.toInt(allowDays, 4);
		// months (of 30 days) passed since 1970
		long passDays = Calendar.getInstance().getTime().getTime() / 1000 / 2592000;
		if (passDays <= allowDayInt)
			return true;
		else
			return false;
	}
	
	/**
	 * Registers the first special application whose war file ends the given path; such
	 * applications need no dongle.
	 */
	static boolean checkSpecialApps(String path) {
		String[] specialAppFiles = GlobalConstant.SpecialAppList;
		for (int i = 0; i < specialAppFiles.length; i++) {
			// Matches only a path ending in a backslash followed by the name and ".war", so a path
			// that uses forward slashes does not match.
			if (path != null && path.endsWith("\\"+specialAppFiles[i]+".war")) {
				// 注册
				registerApplication(SystemUtil.RandomCheckCode_long(), specialAppFiles[i]);
				specialAppFound = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Registers the products of a file-based dog at the path; the result is remembered and later
	 * lets verifyDog pass without hardware.
	 */
	static boolean checkFileDog(String path) {
		FileTest api = new FileTest();
		boolean ok = api.FindFirstUnit(path);
		if (ok) {
			ok = api.hasRightDog();
			if (ok) {
				// 注册
				registerApplication(SystemUtil.RandomCheckCode_long(), api.getProducts());
				System.out.println("#" + "FileDog 1 - " + api.getProducts());// for debug
			}
		}
		fileDogFound = ok;
		return ok;
	}
	
	/**
	 * find first unit to see if exists dog
	 */
	public static boolean existsDog() {
		// Once a dog has been found, later calls skip the hardware query.
		if (dogExistsCached) {
			return true;
		}
		boolean findDogUnitRet = false;
		try {
			SentinelLicense api = new SentinelLicense();
			api.formatPacket();
			// initialize sentinel Rnbo Spro package
			api.initializeSpro();
			api.setDefaultContactServer();
			findDogUnitRet = api.findFirstUnit(checkCodesSecondary[4]);
			// If the default contact server finds no unit, the session is reset and retried
			// against the local server only.
			if (!findDogUnitRet) {
				api.sentinel.RNBOsproCleanup();
				api.releaseLicense();
				api.formatPacket();
				api.initializeSpro();
				api.setContactServer("RNBO_SPN_LOCAL");
				findDogUnitRet = api.findFirstUnit(checkCodesSecondary[4]);
			}
			api.releaseLicense();
			api.sentinel.RNBOsproCleanup();
			// Only a successful find is cached; a failed or thrown search is tried again on the
			// next call.
			dogExistsCached = findDogUnitRet;
		} catch (Exception e) {
			System.out.println("(V) 找加密狗出现异常！" + e.toString());
		}
		return findDogUnitRet;
	}

	/**
	 * 验证加密狗
	 */
	static String verifyDog() {
		String errmsg = "";
		// A stand-alone edition before the cutoff date skips the dongle completely.
		if (isStandAloneBeforeCutoff()) {
			checkingDog = true;
			return errmsg;
		} else {
			// A special application or file dog already found counts as a pass even when no
			// hardware unit is present.
			checkingDog = specialAppFound || fileDogFound;
		}

		// 将加密狗中的应用加到注册列表
		try {
			SentinelLicense api = new SentinelLicense();
			api.formatPacket();
			// initialize sentinel Rnbo Spro package
			api.initializeSpro();
			api.setDefaultContactServer();
			boolean findDogUnitRet = api.findFirstUnit(checkCodesSecondary[4]);
			if (!findDogUnitRet) {
				api.sentinel.RNBOsproCleanup();
				api.releaseLicense();
				api.formatPacket();
				api.initializeSpro();
				api.setContactServer("RNBO_SPN_LOCAL");
				findDogUnitRet = api.findFirstUnit(checkCodesSecondary[4]);
			}

			if (findDogUnitRet) {
				int indexUnit = 1; // current dog unit's index
							
				StringBuffer dogIDSB = new StringBuffer();
				String dogID = "";
				// The dog ID is built from cells 8 to 13, each read as one piece of text.
				for (int ii = 8; ii <= 13; ii++)
					dogIDSB.append(api.readCell(SentinelLicense.intToHexString(ii, 2), "768F", "a123"));
				dogID = dogIDSB.toString();

				String thUnitCode = unitCodes[1];
	
				// now get the serial no.
				String serialNo = api.readCell("0E", thUnitCode, probeCodes[8]);
				// Cell 0F holds the remaining count for a count-limited trial, or the month limit
				// for a time-limited one.
				String serialNoNum = api.readCell("0F", unitCodes[1], checkCodesTertiary[2]);
				// 0 开头为限次数试用版；D 开头为限时间试用版；E 开头为标准版，F 开头为网络版，1 开头为单机版，其他为企业版.
				setVersionFromSerial(serialNo);
	
				if (Version.isVer_Trial() || Version.isVer_Standard()) { // 限次数试用版或标准版
					// cell 0F - remaining trial count
					String cellNo = "0F", password = probeCodes[3];
					boolean findNextUnitRet = api.decrementCell(cellNo, password);
					if (!findNextUnitRet) {
						errmsg = "产品试用 " + indexUnit + " (serial no: " + serialNo + ") 试用次数已结束！";						
						System.out.println(errmsg);

						checkingDog = false;
						errmsg = "产品试用 " + indexUnit + " (serial no: " + serialNo + ") 试用次数已结束，请换上正式加密狗，重启服务器！";
						// release accessing to the license
						api.releaseLicense();
						// clean up sentinel Rnbo Spro package
						api.sentinel.RNBOsproCleanup();
						return errmsg;
					}
					else if (!isVer_Standard()){
						System.out.println("trial dog " + indexUnit + " (serial no: " + serialNo + "), 还可试用 " + serialNoNum + " 次");
					}
				}
				
				// 限时间试用版
				if (isVer_TrialM()) { 
					if (!isTrialMonthValid(serialNoNum)){
						errmsg = "产品试用 " + indexUnit + " (serial no: " + serialNo + ") 试用时间已结束！";						
						System.out.println(errmsg);
						
						checkingDog = false;
						errmsg = "产品试用 " + indexUnit + " (serial no: " + serialNo + ") 试用时间已结束，请换上正式加密狗，重启服务器！";
						// release accessing to the license
						api.releaseLicense();
						// clean up sentinel Rnbo Spro package
						api.sentinel.RNBOsproCleanup();
						return errmsg;
					}
				}
				
				StringBuffer buf = new StringBuffer();
				// read cells from the dog
				String applications = "";
				
				// NeeInside dog check
				// cell 0x10 ~ 0x3f - product list
				if (dogID.endsWith("6EC0") && dogID.substring(12, 18).equals("65742E")) {
					//NeeInside dog
					// find the product and nin module
		            for (int i = 16; i <= 63; i++) {
		                buf.append(api.readCell(SentinelLicense.intToHexString(i, 2), probeCodes[3], probeCodes[7]));
		            }
		            String productList = buf.toString();
		            int maxProduct = productList.length();
		            
		            // 第几位为1表示拥有第几个产品
		            for (int p = 0; p < maxProduct; p++) {
		            	if ("1".equals(productList.substring(p, p+1))){
		            		applications += "NA"+ SentinelLicense.intToHexString(p+1, 2);
		            		// Only the first 27 positions have a name in ninAppList; higher
		            		// positions register just the "NA" code.
		            		if (p < 27) {
		            			String appName = GlobalConstant.ninAppList[p];
		            			applications += appName;
		            		}
		            	}
		            }
				} else {
		            // cell 10 ~ 3f - used in some applications
		            for (int i = 16; i <= 63; i++) {
						// cell number
						String cellNo2 = SentinelLicense.intToHexString(i, 2);
						String probeCode = probeCodes[3], checkCode = checkCodesPrimary[7];
						buf.append(api.readCell(cellNo2, probeCode, checkCode));
						// The whole buffer is decoded on every pass, so only the result after the
						// last cell (0x3f) counts.
						applications = SentinelLicense.hexStringToBytes(buf.toString());
					}
				}

				System.out.println("#" + indexUnit + "#" + applications + "##");
				// register the dog
				registerApplication(SystemUtil.RandomCheckCode_long(), applications);

				// 注册无需加密狗便具有的权限
				String sApps = "";
				// The special application names are joined into one entry, so a product name that
				// spans two joined names also matches.
				for (int i=0; i<GlobalConstant.SpecialAppList.length; i++) {
					sApps += GlobalConstant.SpecialAppList[i];
				}
				registerApplication(SystemUtil.RandomCheckCode_long(), sApps);
				
				// find the next network unit
				while (true) {
					boolean findNextUnitRet = false;

					// Each further unit on the same license server is read in turn; a nonzero
					// return code ends the scan and marks the check as passed.
					int retCode = api.sentinel.RNBOsproFindNextUnit(SentinelLicense.licenseBuffer);
					if (retCode != 0) {
						System.out.println("\n FindNextUnit failed! "
								+ "Return code is " + retCode + ".");
						findNextUnitRet = false;
					} else {
						findNextUnitRet = true;
					}

					if (!findNextUnitRet) { // Found all the dog
						checkingDog = true;
						errmsg = "";
						// The run mode is taken from the application variable "ProductMode" only
						// after every unit has been read.
						runMode = (String) ApplicationUtil.getVar(null, "ProductMode");
						break;
					}
					indexUnit++;// current dog unit's index
	
					// now get the serial no.
					String cellNo1 = "0E", password1 = unitCodes[1];
					String probeCode1 = probeCodes[5];
					serialNo = api.readCell(cellNo1, password1, probeCode1);
	
					// now get the serial no.
					cellNo1 = "0F"; password1 = unitCodes[1];
					probeCode1 = probeCodes[5];
					serialNoNum = api.readCell(cellNo1, password1, probeCode1);
					
					// Each unit overwrites versionType, so the last unit found decides the edition
					// for the rest of the process.
					setVersionFromSerial(serialNo);				
	
					// A count-limited trial or standard dog uses up one start each time it is
					// verified; when the decrement fails the count is spent and verification stops
					// with an error.
					if (Version.isVer_Trial() || Version.isVer_Standard()) { // 限次数试用版或标准版
						// cell 0F - remaining trial count
						cellNo1 = "0F"; 
						password1 = probeCodes[3];
						findNextUnitRet = api.decrementCell(cellNo1, password1);
						if (!findNextUnitRet) {
							// The message says unit 1 even though this is a later unit.
							errmsg = "产品试用 1 (serial no: " + serialNo
									+ ") 试用次数已结束！";
							System.out.println(errmsg);
	
							checkingDog = false;
							errmsg = "产品试用 1 (serial no: " + serialNo
									+ ") 试用次数已结束，请换上正式加密狗，重启服务器！";
	
							// release accessing to the license
							api.releaseLicense();
	
							// clean up sentinel Rnbo Spro package
							api.sentinel.RNBOsproCleanup();
	
							return errmsg;
						} else if (!isVer_Standard())
							System.out.println("trial dog 1 (serial no: "
									+ serialNo + "), 还可试用 " + serialNoNum + " 次");
					}
					
					if (isVer_TrialM()){ // 限时限月份的加密狗
						if (!isTrialMonthValid(serialNoNum)){
							errmsg = "产品试用 1 (serial no: " + serialNo + ") 试用时间已结束！";						
							System.out.println(errmsg);
							
							checkingDog = false;
							errmsg = "产品试用 1 (serial no: " + serialNo + ") 试用时间已结束，请换上正式加密狗，重启服务器！";
							// release accessing to the license
							api.releaseLicense();
							// clean up sentinel Rnbo Spro package
							api.sentinel.RNBOsproCleanup();
							return errmsg;
						}
					}

					// read cells from the dog
					buf = new StringBuffer();
					// cell 0x10 ~ 0x3f - used in some applications
					for (int i = 16; i <= 63; i++) {
						// cell number
						String cellNo2 = SentinelLicense.intToHexString(i, 2);
						String password2 = unitCodes[1];
						String probeCode2 = probeCodes[4];
						buf.append(api.readCell(cellNo2, password2, probeCode2));
					}
					applications = SentinelLicense.hexStringToBytes(buf.toString());
					registerApplication(SystemUtil.RandomCheckCode_long(), applications);
					System.out.println("#" + indexUnit + "#" + applications + "##");// for debug
				}
				
			} else {
				// No unit was found; this is an error only when neither a special application nor
				// a file dog was registered earlier.
				if (!checkingDog) {
					errmsg = ("(V) 找不到正确的加密狗！！");
				}
			}

			// release accessing to the license
			api.releaseLicense();

			// clean up the sentinel Rnbo Spro package
			api.sentinel.RNBOsproCleanup();

		} catch (Exception e) {
			e.printStackTrace();
			errmsg = "(V) 找加密狗出现异常！" + e.toString();
		}
		
		// Both the trial-expired paths and the exception path reach the caller as a non-empty
		// message.
		if (errmsg != null && errmsg.trim().length() > 0) {
			System.out.println(errmsg);
		}

		return errmsg;
	}
	
	public static void printDebugMessage(String logicName){
		// Debug output is written for the standard edition in any run mode, and for other editions
		// only in debug mode.
		if (Version.isVer_Standard() || runMode.equals("debug")) {
			logger.debug(logicName);
		}
	}
	
	public static void printErrorMessage(String msg){
		logger.error(msg);
	}

	/**
	 * 是否为试用版？
	 */
	static boolean isTrialEdition() {
		if (Version.isVer_Trial()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * set the version to enterprise if the check code is valid.
	 */
	private static boolean setEnterpriseFromSerial(String serialNo) {
		if (SystemUtil.isCheckCode_long(serialNo)) {
			versionType = "enterprise";
			return true;
		}
		return false;
	}

	/**
	 * determine the type of the current version such as standard, network, or
	 * trial.
	 */
	public static String VersionType() {
		return versionType;
	}

	/**
	 * 版本号
	 */
	public static double VersionName() {
		return 3.93;
	}

	/**
	 * register the applications read from the dog.
	 */
	private static boolean registerApplication(String checkingCode, String products) {
		if (!SystemUtil.isCheckCode_long(checkingCode))
			return false;

		if (products == null)
			return false;
		else
			registeredApplications.add(products.toLowerCase());
		return true;
	}

	/**
	 * 是否有相应的应用权限？<br/>
	 * 若已注册的应用名称包含了传入参数即返回真
	 */
	public static boolean hasApplication(String product) {
		if (isVer_Standard()) {
			return true;
		}
		// stand-alone version before the cutoff date
		if (isStandAloneBeforeCutoff()) {
			return true;
		}
			
		if (product != null && product.trim().length() > 0) {
			for (int i = 0; i < registeredApplications.size(); i++) {
				String apps = (String) registeredApplications.get(i);
				if (apps != null && apps.indexOf(product.toLowerCase()) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否为单机版？
	 */
	public static boolean isVer_StandAlone() {
		return versionType.equals("stand-alone");
	}
	
	/**
	 * 是否为标准版？
	 */
	public static boolean isVer_Standard() {
		return versionType.equals("standard");
	}

	/**
	 * 是否为企业版？
	 */
	public static boolean isVer_Enterprise() {
		return versionType.equals("enterprise");
	}

	/**
	 * 是否为网络版？
	 */
	public static boolean isVer_Network() {
		return versionType.equals("network");
	}

	/**
	 * 是否为限制次数试用版？
	 */
	public static boolean isVer_Trial() {
		return versionType.equals("trial");
	}
	
	/**
	 * 是否为限制时间试用版？
	 */
	public static boolean isVer_TrialM() {
		return versionType.equals("trialm");
	}

	/**
	 * 设置数据库类型
	 */
	protected static void setDbType(int dbType) {
		Version.dbType = dbType;
	}

	/**
	 * 取数据库类型
	 */
	public static int getDbType() {
		return Version.dbType;
	}

	/**
	 * 取数据库模式
	 */
	public static String getDbMode() {
		return Version.dbMode;
	}

	/**
	 * 设置产品模式，debug or run
	 */
	protected static void setProductMode(String productMode) {
		Version.runMode = productMode;
	}
}
