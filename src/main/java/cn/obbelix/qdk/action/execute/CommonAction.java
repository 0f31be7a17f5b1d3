/*
 * Interprets single rows of an action script, where each row pairs a variable name with a value
 * string. isCommonActionStatement decides whether a row uses one of the built-in keywords or value
 * prefixes. NextActionOrForwardOrCommonactionExecute carries out the name-keyed rows and the "="
 * and "?" values: jumps, forwards, row-set operations, database writes, session listeners, logging
 * and validation. actionGetVal runs prefixed value commands such as R.GET:, SIGN_AKSK| or
 * QUEUEPUTMSG| and turns their outcome into text starting with "=" or into stored variables.
 * Shared state lives in the request, its session and the TempResultListDTO, so rows that set
 * RESULT and IFSUCCESS there must run before the rows that read them.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.ActionClass;
import cn.obbelix.qdk.action.ActionClassResultDTO;
import cn.obbelix.qdk.action.ActionServlet;
import cn.obbelix.qdk.action.ActionUnitRowObjectDTO;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.action.result.ForwardDTO;
import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.db.RowSetDTO_Util;
import cn.obbelix.qdk.file.ExcelUtil;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.session.OnLineUserDTO;
import cn.obbelix.qdk.session.OnLineUserManager;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.DateUtil;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.MapArrayStringNameDTO;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.SystemUtil;
import cn.obbelix.qdk.util.TempResultListDTO;
import cn.obbelix.qdk.util.compute.ComputeResultDTO;

import com.obbelix.codec.CodecHelper;
import com.obbelix.extern.common.CommandResult;
import com.obbelix.extern.common.Decode;
import com.obbelix.extern.util.DoServiceUtil;
import com.obbelix.extern.util.EmailUtil;
import com.obbelix.extern.util.NssFileUtil;
import com.obbelix.extern.util.QueueUtil;
import com.obbelix.extern.util.SmsUtil;
import com.obbelix.extern.util.ToHtmlUtil;
import com.obbelix.qdk.common.BadWord;
import com.obbelix.qdk.common.CheckSign;
import com.obbelix.qdk.filter.AuthFilter;
import com.obbelix.qdk.i18n.R;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.CommonValidate;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.JsonUtil;
import com.obbelix.qdk.util.MapUtil;
import com.obbelix.qdk.util.MyHashMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonAction {

	/**
	 * Shared logger; the LOG.DEBUG, LOG.ERROR, LOG.INFO and LOG.WARN rows write their value string
	 * through it at the matching level.
	 */
	private static final ILogger log = LoggerFactory.getLogger(CommonAction.class);

	public CommonAction() {
	}

	/**
	 * Delegates to ActionServlet.isVerForKJ and returns its answer unchanged.
	 */
	public static boolean isVerForKJ() {
		if (ActionServlet.isVerForKJ())
			return true;
		else
			return false;
	}

	/*
	 * 判断当前变量、值是否为公共动作
	 */
	public static boolean isCommonActionStatement(ActionUnitRowObjectDTO oneActionRowObject) {
		// A row counts as common either when its upper-cased, trimmed variable name matches a
		// fixed keyword, or when its trimmed value begins with "=", "?" or a command prefix
		// compared case-insensitively. A row with a null variable name is never common.
		String strVarName, strVarNameUpper, strValue;
		if ((strVarName = oneActionRowObject.getVar()) == null) return false;

		// Names are compared in trimmed upper-case form, so " html " and "Html" both match HTML
		// here.
		strVarNameUpper = strVarName.toUpperCase().trim();
		if (strVarNameUpper.equals("HTML")) return true;
		if (strVarNameUpper.equals("XML")) return true;
		if (strVarNameUpper.equals("XML_1ROWDTO")) return true;
		if (strVarNameUpper.equals("XML_NROWDTO")) return true;
		if (strVarNameUpper.equals("XML_1ROWDTO_UPPERCASE")) return true;
		if (strVarNameUpper.equals("XML_NROWDTO_UPPERCASE")) return true;
		if (strVarNameUpper.equals("NOROWNEXT")) return true;
		if (strVarNameUpper.equals("NOROWJAVASCRIPT")) return true;
		if (strVarNameUpper.equals("LEASTONEROWNEXT")) return true;
		if (strVarNameUpper.equals("LEASTONEROWJAVASCRIPT")) return true;
		if (strVarNameUpper.equals("IFSUCCESS")) return true;

		// Flow-control keywords; NextActionOrForwardOrCommonactionExecute turns these into an
		// action name, a forward, a redirect or a JavaScript reply.
		if (strVarNameUpper.equals("NEXTACTION")) return true;
		if (strVarNameUpper.equals("NEXTACTIONCASE")) return true;
		if (strVarNameUpper.equals("NEXTACTIONIF")) return true;
		if (strVarNameUpper.equals("FORWARDURL")) return true;
		if (strVarNameUpper.equals("FORWARDIF")) return true;
		if (strVarNameUpper.equals("REDIRECTURL")) return true;
		if (strVarNameUpper.equals("REDIRECTIF")) return true;
		if (strVarNameUpper.equals("JAVASCRIPT")) return true;
		if (strVarNameUpper.equals("HTMLCHECKCODE")) return true;

		// Excel import reads an uploaded file from the temp folder; export writes named row sets
		// to a temporary .xls and forwards to the download path.
		if (strVarNameUpper.equals("READEXCEL")) return true;
		if (strVarNameUpper.equals("DOWNLOADEXCEL")) return true;

		// Row-set operations that read one or two stored RowSetDTO variables and write the result
		// back into the first one.
		if (strVarNameUpper.equals("ROWSETDTO_PLUS")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_PLUS_QUICK")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_PLUS_NOTSORT")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_UNION")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_INTERSECT")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_MINUS")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_RANDOM")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_SORT")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_SORT_DESC")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_SETCOL")) return true;
		if (strVarNameUpper.equals("ROWSETDTO_SETIDCOL")) return true;

		// Database writes driven by every row of a stored RowSetDTO.
		if (strVarNameUpper.equals("INSERTFROMDTO")) return true;
		if (strVarNameUpper.equals("UPDATEFROMDTO")) return true;
		if (strVarNameUpper.equals("DELETEFROMDTO")) return true;

		// From here the value string decides, compared in trimmed upper-case form, so "r.get:"
		// matches like "R.GET:". Apart from "=" and "?", these prefixes are carried out by
		// actionGetVal rather than by NextActionOrForwardOrCommonactionExecute.
		strValue = oneActionRowObject.getValueString();
		// A leading "=" marks a plain assignment and a leading "?" a conditional jump; both are
		// handled by NextActionOrForwardOrCommonactionExecute.
		if (strValue.trim().indexOf("=") == 0) return true;
		if (strValue.trim().indexOf("?") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("R.GET:") == 0) return true;
		// Service calls selected by prefix; actionGetVal runs them and returns or stores their
		// results.
		if (strValue.toUpperCase().trim().indexOf("DOSERVICE:") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("DOSERVICEGETDTO:") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("DECODE_QDK|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("ENCODE_QDK|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("SIGN_MD5|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("ENCODE_URL|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("DECODE_URL|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("SIGN_AKSK|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("CHECK_SIGN_AKSK|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("ENCODE_AKSK|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("DECODE_AKSK|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("SENDEMAIL|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("SENDSMS|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("FILEUPLOAD|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("FILEGETURL|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("MKDIR|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("RMDIR|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("ZIP|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("UNZIP|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("COPY|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("MOVE|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("DELETE|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("EXISTS|") == 0) return true;
		// TOHTML is matched without a trailing "|", so any value starting with those six letters
		// qualifies.
		if (strValue.toUpperCase().trim().indexOf("TOHTML") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("CHECKTASK|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUECREATE|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUEUPDATE|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUEGETINFO|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUEDEL|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUEPUTMSG|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUEGETMSG|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUECHANGEMSGINVISIBLETIME|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("QUEUEDELMSG|") == 0) return true;

		// Video processing and bad-word checks, also carried out by actionGetVal.
		if (strValue.toUpperCase().trim().indexOf("VIDEOFORMAT|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("VIDEOISREADY|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("VIDEOGETSHOWCODE|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("CHECKBADWORD|") == 0) return true;

		// Session-listener and Java-class rows are recognized by name again; sitting after the
		// value checks changes nothing, because every check here can only return true.
		if (strVarNameUpper.equals("LISTENER_ATTRIBUTE")) return true;
		if (strVarNameUpper.equals("LISTENER_ID")) return true;
		if (strVarNameUpper.equals("LISTENER_ID_REMOVE")) return true;
		if (strVarNameUpper.equals("LISTENER_ID_CHECK2IPLOGIN")) return true;
		if (strVarNameUpper.equals("LISTENER_ID_CHECKONLINE")) return true;
		if (strVarNameUpper.equals("ACTIONCLASS")) return true;

		// JSON writes its value verbatim, while DTO2JSON and DTOCOL2JSON serialize a stored row
		// set.
		if ("JSON".equals(strVarNameUpper)) return true;
		if ("DTO2JSON".equals(strVarNameUpper)) return true;
		if ("DTOCOL2JSON".equals(strVarNameUpper)) return true;

		if ("LOG.DEBUG".equals(strVarNameUpper)) return true;
		if ("LOG.ERROR".equals(strVarNameUpper)) return true;
		if ("LOG.INFO".equals(strVarNameUpper)) return true;
		if ("LOG.WARN".equals(strVarNameUpper)) return true;

		// VALIDATE runs CommonValidate on the value, and VALIDATE_OPTION copies JSON fields into
		// request variables. MARKLOGIN| and MARKLOGOUT are value prefixes that actionGetVal passes
		// to AuthFilter.
		if ("VALIDATE".equals(strVarNameUpper)) return true;
		if ("VALIDATE_OPTION".equals(strVarNameUpper)) return true;
		if (strValue.toUpperCase().trim().indexOf("MARKLOGIN|") == 0) return true;
		if (strValue.toUpperCase().trim().indexOf("MARKLOGOUT") == 0) return true;
		// Anything else is an ordinary row that this class does not treat as built-in.
		return false;
	}

	/**
	 * Executes one row and reports how to go on. It returns null when control is unchanged, "END"
	 * after a forward, redirect, JavaScript reply or error has been recorded on servletResultDTO,
	 * and otherwise the name of the next action. Branches are tested in a fixed order and the
	 * first match returns. A value starting with "=" therefore reaches the assignment branch
	 * before the READEXCEL, DOWNLOADEXCEL and ROWSETDTO_* checks further down.
	 */
	public static String NextActionOrForwardOrCommonactionExecute(
					ActionUnitRowObjectDTO oneActionRowObject,
					ActionServletResultDTO servletResultDTO,
					HttpServletRequest request,
					HttpServletResponse response) {
		String nextActionName = null;
		String strVarName, strValue;

		// DBMODE "P" switches INSERTFROMDTO, UPDATEFROMDTO and DELETEFROMDTO to the batch methods
		// of DBexecute. Any other value, including null, makes them build a list of SQL statements
		// and run it.
		String strDBMode = ApplicationUtil.getVarStringValue(request, "DBMODE");

		strVarName = oneActionRowObject.getVar();
		strValue = oneActionRowObject.getValueString();

		// HTML and JSON rows append their value as-is to the direct response text; nothing is
		// escaped or parsed here.
		if (strVarName.equalsIgnoreCase("HTML") || strVarName.equalsIgnoreCase("JSON")) {
			servletResultDTO.appendDirectResponseText(strValue);
			return null;
		}
		if (strVarName.equalsIgnoreCase("XML")) {
			servletResultDTO.appendDirectResponseXML(strValue);
			return null;
		}
		// Reads the IFSUCCESS flag that an earlier row left in the temp results, such as the
		// LISTENER_ID_CHECK* branches below. Only the trimmed string "1" jumps to the action named
		// in the value.
		if (strVarName.equalsIgnoreCase("IFSUCCESS")) {
			TempResultListDTO tmpResultListDTO;

			tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			if (((String) tmpResultListDTO.getVar("IFSUCCESS")).trim().equals("1")) {
				nextActionName = strValue.trim();
				return nextActionName;
			} else {
				return null;
			}
		}
		// Jumps when the previous RESULT is not a positive number. "0", an empty string or any
		// non-numeric text all count as no rows, while "3" continues with the next row.
		if (strVarName.equalsIgnoreCase("NOROWNEXT")) {
			TempResultListDTO tmpResultListDTO;
			String strResult;

			tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			strResult = (String) tmpResultListDTO.getVar("RESULT");
			if (StringUtil.isNumber(strResult) && Integer.parseInt(strResult) > 0)
				return null;
			else {
				nextActionName = strValue.trim();
				return nextActionName;
			}
		}
		// Same test as NOROWNEXT, but when there are no rows the trimmed value is sent as a
		// JavaScript reply and execution ends.
		if (strVarName.equalsIgnoreCase("NOROWJAVASCRIPT")) {
			TempResultListDTO tmpResultListDTO;
			String strResult;
			ForwardDTO forwardDTO;

			tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			strResult = (String) tmpResultListDTO.getVar("RESULT");
			if (StringUtil.isNumber(strResult) && Integer.parseInt(strResult) > 0)
				return null;
			else {
				forwardDTO = new ForwardDTO();
				forwardDTO.setJavaScriptStr(strValue.trim());
				servletResultDTO.setForwardDTO(forwardDTO);
				return "END";
			}
		}
		// Mirror of NOROWNEXT: it jumps only when RESULT is numeric and greater than zero, and a
		// non-numeric RESULT continues instead of jumping.
		if (strVarName.equalsIgnoreCase("LEASTONEROWNEXT")) {
			TempResultListDTO tmpResultListDTO;
			String strResult;

			tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			strResult = (String) tmpResultListDTO.getVar("RESULT");
			if (StringUtil.isNumber(strResult)) {
				if (Integer.parseInt(strResult) > 0) {
					nextActionName = strValue.trim();
					return nextActionName;
				} else
					return null;
			} else
				return null;
		}
		// JavaScript counterpart of LEASTONEROWNEXT: with RESULT "2" the trimmed value is sent as
		// a script and "END" is returned.
		if (strVarName.equalsIgnoreCase("LEASTONEROWJAVASCRIPT")) {
			TempResultListDTO tmpResultListDTO;
			String strResult;
			ForwardDTO forwardDTO;

			tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			strResult = (String) tmpResultListDTO.getVar("RESULT");
			if (StringUtil.isNumber(strResult)) {
				if (Integer.parseInt(strResult) > 0) {
					forwardDTO = new ForwardDTO();
					forwardDTO.setJavaScriptStr(strValue.trim());
					servletResultDTO.setForwardDTO(forwardDTO);
					return "END";
				} else
					return null;
			} else
				return null;
		}
		// Value form is "<expected> THEN=<action>", and the separator must follow at least one
		// character. For "3 THEN=ActB", nIF is 1, leftStr is "3" and the remainder is "ActB".
		// "ACTB" is returned only when the trimmed RESULT equals "3".
		if (strVarName.equalsIgnoreCase("NEXTACTIONCASE")) {
			TempResultListDTO tmpResultListDTO;
			String strResult;
			String leftStr, rightStr;
			int nIF;

			tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			strResult = (String) tmpResultListDTO.getVar("RESULT");
			if ((nIF = strValue.toUpperCase().indexOf(" THEN=")) <= 0)
				return null;
			leftStr = strValue.substring(0, nIF);
			// nIF points at the space before THEN=, so skipping 1 plus the length of "THEN=" lands
			// on the first character of the action name.
			rightStr = strValue.substring(nIF + 1 + "THEN=".length());
			if (leftStr.trim().equals(strResult.trim()))
				return rightStr.toUpperCase().trim();
			else
				return null;
		}
		// Unconditional jump; unlike the other jump rows, the value is returned untrimmed.
		if (strVarName.equalsIgnoreCase("NEXTACTION")) {
			nextActionName = strValue;
			return nextActionName;
		}
		// The value is evaluated by ComputeAction. A null result continues, a successful one names
		// the next action, and a failed computation records its error and the source text and
		// stops.
		if (strVarName.equalsIgnoreCase("NEXTACTIONIF")) {
			ComputeResultDTO computeResultDTO;
			if ((computeResultDTO = ComputeAction.getStringValueFromIf(strValue)) == null)
				return null;
			if (computeResultDTO.isComputeSuccess()) {
				return computeResultDTO.getStrResult();
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage("NextActionIf计算异常:" + computeResultDTO.getErrorMessage());
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		// Both rows end execution with the value as the target path; only the redirect flag
		// differs, false for FORWARDURL and true for REDIRECTURL.
		if (strVarName.equalsIgnoreCase("FORWARDURL") || strVarName.equalsIgnoreCase("REDIRECTURL")) {
			ForwardDTO forwardDTO;

			forwardDTO = new ForwardDTO();
			if (strVarName.equalsIgnoreCase("FORWARDURL"))
				forwardDTO.setReDirect(false);
			else
				forwardDTO.setReDirect(true);
			forwardDTO.setPath(strValue);
			servletResultDTO.setForwardDTO(forwardDTO);
			return "END";
		}
		// Like FORWARDURL and REDIRECTURL, but the path comes from a computed if-expression; a
		// failed computation is reported as an error instead of forwarding.
		if (strVarName.equalsIgnoreCase("FORWARDIF") || strVarName.equalsIgnoreCase("REDIRECTIF")) {
			ComputeResultDTO computeResultDTO;

			if ((computeResultDTO = ComputeAction.getStringValueFromIf(strValue)) == null)
				return null;
			if (computeResultDTO.isComputeSuccess()) {
				ForwardDTO forwardDTO;

				forwardDTO = new ForwardDTO();
				if (strVarName.equalsIgnoreCase("FORWARDIF"))
					forwardDTO.setReDirect(false);
				else
					forwardDTO.setReDirect(true);
				forwardDTO.setPath(computeResultDTO.getStrResult());
				servletResultDTO.setForwardDTO(forwardDTO);
				return "END";
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage("ForwardURLif 计算异常:" + computeResultDTO.getErrorMessage());
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		// The whole value, untrimmed, becomes a JavaScript reply and execution stops.
		if (strVarName.equalsIgnoreCase("JAVASCRIPT")) {
			ForwardDTO forwardDTO;
			forwardDTO = new ForwardDTO();
			forwardDTO.setJavaScriptStr(strValue);
			servletResultDTO.setForwardDTO(forwardDTO);
			return "END";
		}
		/* htmlcheckcode */
		if (strVarName.equalsIgnoreCase("HTMLCHECKCODE")) {
			// A matching check code continues silently. A mismatch replies with a script that
			// shows an alert and goes back one page, then stops.
			if (SystemUtil.isCheckCode(strValue.trim())) {
				return null;
			} else {
				ForwardDTO forwardDTO;
				forwardDTO = new ForwardDTO();
				forwardDTO.setJavaScriptStr("alert('校验码输入不正确！');history.back();");
				servletResultDTO.setForwardDTO(forwardDTO);
				return "END";
			}
		}
		// The text after "=" is stored under the row's variable name, but only when
		// ActionVarManagement accepts that name as a storable variable; otherwise the row is
		// skipped without notice. Because this test comes first, any later name-keyed row whose
		// value starts with "=" is also treated as an assignment.
		if (strValue.trim().indexOf("=") == 0) /* 变量移值 */ {
			if (ActionVarManagement.isVarNameForRestore(strVarName, request, servletResultDTO.getTempResultListDTO())) {
				ActionVarManagement.addVar(strVarName, strValue.trim().substring(1), request, response, servletResultDTO.getTempResultListDTO());
			}
			return null;
		}
		// Value format is "<sheet>/<flag>", and the slash must not be the first character.
		// "Sales/0" reads sheet "Sales" with its first row as data. An empty value, "Sales" alone
		// or "/0" reads the default sheet (null) with the first row as column names.
		if (strVarName.equalsIgnoreCase("READEXCEL")) {
			RowSetDTO tmpRowSetDTO;
			String ExcelFullName;
			String strExcelFileName, strExcelSheetName, strRowRange;
			boolean bFirstRowIsColName;
			String tmpDirName;
			int nIF;

			if (strValue == null || strValue.trim().equals("")) {
				strExcelSheetName = null;
				strRowRange = "1";
			} else if ((nIF = strValue.indexOf("/")) > 0) {
				strExcelSheetName = strValue.substring(0, nIF);
				strRowRange = strValue.substring(nIF + 1);
			} else {
				strExcelSheetName = null;
				strRowRange = "1";
			}
			if (strRowRange != null && strRowRange.trim().equals("0"))
				bFirstRowIsColName = false;
			else
				bFirstRowIsColName = true;
			// The file name comes from the ExcelFileNameFoDo request parameter and is resolved
			// inside the application's temp folder. A name whose canonical path falls outside that
			// folder ends the row without reading.
			strExcelFileName = request.getParameter("ExcelFileNameFoDo");
			tmpDirName = RequestUtil.getRealPath(request, "temp");
			ExcelFullName = FileUtil.makeFullName(tmpDirName, strExcelFileName);
			if (!isInsideFolder(tmpDirName, ExcelFullName)) {
				return null;
			}
			// A sheet that reads successfully is stored as REQUEST.EXCEL_DTO; a null read leaves
			// any earlier value in place.
			if ((tmpRowSetDTO = ExcelUtil.readSheetData(ExcelFullName, strExcelSheetName, bFirstRowIsColName, true)) != null) {
				ActionVarManagement.addVar("REQUEST.EXCEL_DTO", tmpRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
			}
			return null;
		}
		// The value lists row-set variable names separated by "," or ";". Each becomes a sheet in
		// a fresh temp .xls, whose absolute path is placed in a request attribute for the download
		// handler.
		if (strVarName.equalsIgnoreCase("DOWNLOADEXCEL")) {
			String strExcelVarName = strValue;
			String ExcelFullName;

			if (strExcelVarName == null) {
				return null;
			}
			strExcelVarName = strExcelVarName.trim();
			ExcelFullName = SystemUtil.tempFileNameOfAbsolute(".xls");

			writeRowSetsToExcel(strExcelVarName, ExcelFullName, request, servletResultDTO.getTempResultListDTO());
			RequestUtil.addVar(request, "CommonDownloadFileName_RequestAttribteName", ExcelFullName);
			// Reuses the FORWARDURL branch through a synthetic row, which sets the forward to
			// /commondownloadfile and returns "END".
			ActionUnitRowObjectDTO tmpActionUnit = new ActionUnitRowObjectDTO();
			tmpActionUnit.setVar("FORWARDURL");
			tmpActionUnit.setValueString("/commondownloadfile");
			if ((nextActionName = CommonAction.NextActionOrForwardOrCommonactionExecute(tmpActionUnit, servletResultDTO, request, response)) != null)
				return nextActionName;
			return null;
		}
		// Conditional jump of the form "?<op><operand> NEXT=<action>" or "?<op><operand>
		// JAVASCRIPT=<script>". If the row's name is a stored variable its current value is
		// compared, otherwise the name text itself. matchConditionThen returns the target or null.
		if (strValue.trim().indexOf("?") == 0) /* 条件变量移值 */ {
			String strConditionValue = strValue.trim().substring(1);
			String strVarNameNew = null;

			if (ActionVarManagement.isVarNameForRestore(strVarName, request, servletResultDTO.getTempResultListDTO())) {
				strVarNameNew = ActionVarManagement.getVarStringValue(strVarName, request, servletResultDTO.getTempResultListDTO());
			} else {
				strVarNameNew = strVarName;
			}
			// NEXT= is looked for first, so a value containing both keywords is treated as a jump.
			if (strConditionValue.toUpperCase().indexOf(" NEXT=") >= 0) {
				return matchConditionThen(strVarNameNew, strConditionValue, " NEXT=");
			} else if (strConditionValue.toUpperCase().indexOf(" JAVASCRIPT=") >= 0) {
				String js;
				if ((js = matchConditionThen(strVarNameNew, strConditionValue, " JAVASCRIPT=")) == null)
					return null;
				ForwardDTO forwardDTO;
				forwardDTO = new ForwardDTO();
				forwardDTO.setJavaScriptStr(js);
				servletResultDTO.setForwardDTO(forwardDTO);
				return "END";
			} else
				return null;
		}
		// Params are "<var>,<by column>[,c1[,c2[,c3]]]", separated by "," or ";", and fewer than
		// two does nothing. The sorted set replaces the original variable; ROWSETDTO_SORT_DESC
		// sorts descending through the extra true argument.
		if (strVarName.equalsIgnoreCase("ROWSETDTO_SORT") || strVarName.equalsIgnoreCase("ROWSETDTO_SORT_DESC")) /* 排序 */ {
			String strFirstVarName = "";
			String strByColName = "";
			String strSortCol1 = "";
			String strSortCol2 = "";
			String strSortCol3 = "";
			RowSetDTO firstRowSetDTO;
			ArrayList paraList;

			paraList = StringUtil.getStringListBySeperator(strValue, ",", ";");
			if (paraList.size() < 2) return null;
			strFirstVarName = (String) paraList.get(0);
			strByColName = (String) paraList.get(1);
			if (paraList.size() >= 3) strSortCol1 = (String) paraList.get(2);
			if (paraList.size() >= 4) strSortCol2 = (String) paraList.get(3);
			if (paraList.size() >= 5) strSortCol3 = (String) paraList.get(4);
			// A name that is not a storable variable, or a value that is not a RowSetDTO, leaves
			// everything unchanged and continues.
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
					return null;
				if (strVarName.equalsIgnoreCase("ROWSETDTO_SORT")) { /* 排序 */
					firstRowSetDTO = RowSetDTO_Util.sort(firstRowSetDTO, strByColName, strSortCol1, strSortCol2, strSortCol3);
				} else {
					firstRowSetDTO = RowSetDTO_Util.sort(firstRowSetDTO, strByColName, strSortCol1, strSortCol2, strSortCol3, true);
				}
				ActionVarManagement.addVar(strFirstVarName, firstRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
			}
			return null;
		}
		// Params are "<first>,<second>,<key column>[,p1[,p2[,p3]]]", and fewer than three does
		// nothing. Only ROWSETDTO_PLUS_QUICK passes true to RowSetDTO_Util.plus; ROWSETDTO_PLUS
		// and ROWSETDTO_PLUS_NOTSORT make the same call with false.
		if (strVarName.equalsIgnoreCase("ROWSETDTO_PLUS") || strVarName.equalsIgnoreCase("ROWSETDTO_PLUS_QUICK") || strVarName.equalsIgnoreCase("ROWSETDTO_PLUS_NOTSORT")) { /* 合并 */
			String strFirstVarName = "";
			String strSecondVarName = "";
			String strSameKeyColName = "";
			String strPlusCol1 = "";
			String strPlusCol2 = "";
			String strPlusCol3 = "";

			RowSetDTO firstRowSetDTO, secondRowSetDTO;
			ArrayList paraList;

			paraList = StringUtil.getStringListBySeperator(strValue, ",", ";");
			if (paraList.size() < 3) return null;
			strFirstVarName = (String) paraList.get(0);
			strSecondVarName = (String) paraList.get(1);
			strSameKeyColName = (String) paraList.get(2);
			if (paraList.size() >= 4) strPlusCol1 = (String) paraList.get(3);
			if (paraList.size() >= 5) strPlusCol2 = (String) paraList.get(4);
			if (paraList.size() >= 6) strPlusCol3 = (String) paraList.get(5);
			// Both operands must be storable variables holding RowSetDTO values; if either check
			// fails, the row continues without a change.
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
					return null;
				if (ActionVarManagement.isVarNameForRestore(strSecondVarName, request, servletResultDTO.getTempResultListDTO())) {
					if ((secondRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strSecondVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
						return null;
				} else
					return null;
			} else
				return null;
			// The row is skipped only when neither set has the key column; one set having it is
			// enough to proceed.
			if (!firstRowSetDTO.hasCol(strSameKeyColName) && !secondRowSetDTO.hasCol(strSameKeyColName)) /* 都没有的，什么工作都不做 */
				return null;
			RowSetDTO alltRowSetDTO;
			if (strVarName.equalsIgnoreCase("ROWSETDTO_PLUS_QUICK")) {
				alltRowSetDTO = RowSetDTO_Util.plus(firstRowSetDTO, secondRowSetDTO, strSameKeyColName, strPlusCol1, strPlusCol2, strPlusCol3, true);
			} else {
				alltRowSetDTO = RowSetDTO_Util.plus(firstRowSetDTO, secondRowSetDTO, strSameKeyColName, strPlusCol1, strPlusCol2, strPlusCol3, false);
			}
			// The combined set overwrites the first variable, and the second is left as it was.
			ActionVarManagement.addVar(strFirstVarName, alltRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
			return null;
		}
		//#union,intersect,minus,random*********************************************************************
		if (strVarName.equalsIgnoreCase("ROWSETDTO_UNION")) /* 合并，排重 */ {
			// Params are "<first>,<second>[,c1..c4]", with up to four comparison columns left
			// blank when absent. Union, intersection and difference share this parsing, always
			// pass true as the last argument, and overwrite the first variable.
			String strFirstVarName = "";
			String strSecondVarName = "";
			String strUnionCol1 = "";
			String strUnionCol2 = "";
			String strUnionCol3 = "";
			String strUnionCol4 = "";

			RowSetDTO firstRowSetDTO, secondRowSetDTO;
			ArrayList paraList;

			paraList = StringUtil.getStringListBySeperator(strValue, ",", ";");
			if (paraList.size() < 2) return null;
			strFirstVarName = (String) paraList.get(0);
			strSecondVarName = (String) paraList.get(1);
			if (paraList.size() >= 3) strUnionCol1 = (String) paraList.get(2);
			if (paraList.size() >= 4) strUnionCol2 = (String) paraList.get(3);
			if (paraList.size() >= 5) strUnionCol3 = (String) paraList.get(4);
			if (paraList.size() >= 6) strUnionCol4 = (String) paraList.get(5);
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
					return null;
				if (ActionVarManagement.isVarNameForRestore(strSecondVarName, request, servletResultDTO.getTempResultListDTO())) {
					if ((secondRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strSecondVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
						return null;
				} else
					return null;
			} else
				return null;
			RowSetDTO alltRowSetDTO;
			alltRowSetDTO = RowSetDTO_Util.union(firstRowSetDTO, secondRowSetDTO, strUnionCol1, strUnionCol2, strUnionCol3, strUnionCol4, true);
			ActionVarManagement.addVar(strFirstVarName, alltRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
			return null;
		}
		// Intersection of the two stored sets on up to four columns; the result replaces the first
		// variable.
		if (strVarName.equalsIgnoreCase("ROWSETDTO_INTERSECT")) /* 交集 */ {
			String strFirstVarName = "";
			String strSecondVarName = "";
			String strIntersectCol1 = "";
			String strIntersectCol2 = "";
			String strIntersectCol3 = "";
			String strIntersectCol4 = "";

			RowSetDTO firstRowSetDTO, secondRowSetDTO;
			ArrayList paraList;

			paraList = StringUtil.getStringListBySeperator(strValue, ",", ";");
			if (paraList.size() < 2) return null;
			strFirstVarName = (String) paraList.get(0);
			strSecondVarName = (String) paraList.get(1);
			if (paraList.size() >= 3) strIntersectCol1 = (String) paraList.get(2);
			if (paraList.size() >= 4) strIntersectCol2 = (String) paraList.get(3);
			if (paraList.size() >= 5) strIntersectCol3 = (String) paraList.get(4);
			if (paraList.size() >= 6) strIntersectCol4 = (String) paraList.get(5);
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
					return null;
				if (ActionVarManagement.isVarNameForRestore(strSecondVarName, request, servletResultDTO.getTempResultListDTO())) {
					if ((secondRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strSecondVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
						return null;
				} else
					return null;
			} else
				return null;
			RowSetDTO alltRowSetDTO;
			alltRowSetDTO = RowSetDTO_Util.intersect(firstRowSetDTO, secondRowSetDTO, strIntersectCol1, strIntersectCol2, strIntersectCol3, strIntersectCol4, true);
			ActionVarManagement.addVar(strFirstVarName, alltRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
			return null;
		}
		// Difference, first minus second, on up to four columns; the result replaces the first
		// variable.
		if (strVarName.equalsIgnoreCase("ROWSETDTO_MINUS")) /* 差集 */ {
			String strFirstVarName = "";
			String strSecondVarName = "";
			String strMinusCol1 = "";
			String strMinusCol2 = "";
			String strMinusCol3 = "";
			String strMinusCol4 = "";

			RowSetDTO firstRowSetDTO, secondRowSetDTO;
			ArrayList paraList;

			paraList = StringUtil.getStringListBySeperator(strValue, ",", ";");
			if (paraList.size() < 2) return null;
			strFirstVarName = (String) paraList.get(0);
			strSecondVarName = (String) paraList.get(1);
			if (paraList.size() >= 3) strMinusCol1 = (String) paraList.get(2);
			if (paraList.size() >= 4) strMinusCol2 = (String) paraList.get(3);
			if (paraList.size() >= 5) strMinusCol3 = (String) paraList.get(4);
			if (paraList.size() >= 6) strMinusCol4 = (String) paraList.get(5);
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
					return null;
				if (ActionVarManagement.isVarNameForRestore(strSecondVarName, request, servletResultDTO.getTempResultListDTO())) {
					if ((secondRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strSecondVarName, request, servletResultDTO.getTempResultListDTO()))) == null)
						return null;
				} else
					return null;
			} else
				return null;
			RowSetDTO alltRowSetDTO;
			alltRowSetDTO = RowSetDTO_Util.minus(firstRowSetDTO, secondRowSetDTO, strMinusCol1, strMinusCol2, strMinusCol3, strMinusCol4, true);
			ActionVarManagement.addVar(strFirstVarName, alltRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
			return null;
		}
		// Value is "<var>,<column>,<value>", and everything after the second separator is written
		// into that column on every cached row. Unlike the sort and set operations, a missing
		// variable, a non-RowSetDTO value or an unknown column is an error that stops execution.
		if (strVarName.equalsIgnoreCase("ROWSETDTO_SETCOL")) /* 强行所有记录的某字段写入定值*/ {
			String strFirstVarName = "";
			String strColName = "";
			String strColValue = "";
			RowSetDTO firstRowSetDTO;

			strFirstVarName = StringUtil.getStrBeforFirstSeperator(strValue, ",", ";");
			strColName = StringUtil.getStrBeforSecondSeperator(strValue, ",", ";");
			strColValue = StringUtil.getStrAfterSecondSeperator(strValue, ",", ";");
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage("RowSetDTO " + strFirstVarName + "为空，前面没有赋值操作！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				if (!firstRowSetDTO.hasCol(strColName)) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage(strFirstVarName + "不存在" + strColName + "字段！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				// Rows are numbered from 1 through getCachedRowCount; an empty set is stored back
				// unchanged.
				for (int nrow = 1; nrow <= firstRowSetDTO.getCachedRowCount(); nrow++) {
					firstRowSetDTO.updateColValue(nrow, strColName, strColValue);
				}
				ActionVarManagement.addVar(strFirstVarName, firstRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
				return null;
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage(strFirstVarName + "不是 合法的 RowSetDTO对象！");
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		// Value is "<var>,<column>". Every cached row gets a DateUtil.SequenceID() value in that
		// column, with the same error handling as ROWSETDTO_SETCOL.
		if (strVarName.equalsIgnoreCase("ROWSETDTO_SETIDCOL")) /* 强行写入唯一ID*/ {
			String strFirstVarName = "";
			String strColName = "";
			RowSetDTO firstRowSetDTO;

			strFirstVarName = StringUtil.getStrBeforFirstSeperator(strValue, ",", ";");
			strColName = StringUtil.getStrBeforSecondSeperator(strValue, ",", ";");
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage("RowSetDTO " + strFirstVarName + "为空，前面没有赋值操作！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				if (!firstRowSetDTO.hasCol(strColName)) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage(strFirstVarName + "不存在" + strColName + "字段！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				for (int nrow = 1; nrow <= firstRowSetDTO.getCachedRowCount(); nrow++) {
					// SequenceID is called once per row, so each row receives the value of its own
					// call.
					firstRowSetDTO.updateColValue(nrow, strColName, DateUtil.SequenceID());
				}
				ActionVarManagement.addVar(strFirstVarName, firstRowSetDTO, request, response, servletResultDTO.getTempResultListDTO());
				return null;
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage(strFirstVarName + "不是 合法的 RowSetDTO对象！");
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		// Value is "<var>,<n>", and the set is replaced by the rows RowSetDTO_Util.getRandomRows
		// returns for n. When n is not an integer the row count is used, so "list,abc" on a 10-row
		// set asks for 10 rows.
		if (strVarName.equalsIgnoreCase("ROWSETDTO_RANDOM")) /* 随机抽取若干行*/ {
			String strFirstVarName = "";
			String strN = "";
			int nN = 0;
			RowSetDTO firstRowSetDTO;

			strFirstVarName = StringUtil.getStrBeforFirstSeperator(strValue, ",", ";");
			strN = StringUtil.getStrBeforSecondSeperator(strValue, ",", ";");
			if (ActionVarManagement.isVarNameForRestore(strFirstVarName, request, servletResultDTO.getTempResultListDTO())) {
				if ((firstRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strFirstVarName, request, servletResultDTO.getTempResultListDTO()))) == null) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage("RowSetDTO " + strFirstVarName + "为空，前面没有赋值操作！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				if (StringUtil.isInt(strN))
					nN = Integer.parseInt(strN);
				else
					nN = firstRowSetDTO.getCachedRowCount();
				ActionVarManagement.addVar(strFirstVarName, RowSetDTO_Util.getRandomRows(firstRowSetDTO, nN), request, response, servletResultDTO.getTempResultListDTO());
				return null;
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage(strFirstVarName + "不是 合法的 RowSetDTO对象！");
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		//#xml*********************************************************************
		if (strVarName.equalsIgnoreCase("XML_1ROWDTO") || strVarName.equalsIgnoreCase("XML_NROWDTO") || strVarName.equalsIgnoreCase("XML_1ROWDTO_UPPERCASE") || strVarName.equalsIgnoreCase("XML_NROWDTO_UPPERCASE")) {
			// Value is "<var>,<node name>", and fewer than two parameters does nothing. The two
			// flags given to changeRowSetDTOtoXML select single-row (1ROWDTO) versus multi-row
			// (NROWDTO) output and upper-cased field names for the _UPPERCASE variants; the XML is
			// appended to the response.
			String strVarNameRowSetDTO = "";
			String strNodeName = "";
			RowSetDTO tmpRowSetDTO;
			String strXMLValue;
			ArrayList paraList;

			paraList = StringUtil.getStringListBySeperator(strValue, ",", ";");
			if (paraList.size() < 2) return null;
			if (paraList.size() > 0) strVarNameRowSetDTO = (String) paraList.get(0);
			if (paraList.size() >= 2) strNodeName = (String) paraList.get(1);
			if (ActionVarManagement.isVarNameForRestore(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO())) {
				if ((tmpRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO()))) == null)
					return null;
				if (strVarName.equalsIgnoreCase("XML_1ROWDTO")) { /* 1记录的XML*/
					strXMLValue = RowSetDTO_Util.changeRowSetDTOtoXML(tmpRowSetDTO, strNodeName, true, false);
					servletResultDTO.appendDirectResponseXML(strXMLValue);
					return null;
				} else if (strVarName.equalsIgnoreCase("XML_1ROWDTO_UPPERCASE")) { /* 1记录的XML,且字段名大写*/
					strXMLValue = RowSetDTO_Util.changeRowSetDTOtoXML(tmpRowSetDTO, strNodeName, true, true);
					servletResultDTO.appendDirectResponseXML(strXMLValue);
					return null;
				} else if (strVarName.equalsIgnoreCase("XML_NROWDTO")) { /* 多记录的XML*/
					strXMLValue = RowSetDTO_Util.changeRowSetDTOtoXML(tmpRowSetDTO, strNodeName, false, false);
					servletResultDTO.appendDirectResponseXML(strXMLValue);
					return null;
				} else if (strVarName.equalsIgnoreCase("XML_NROWDTO_UPPERCASE")) { /* 多记录的XML,且字段名大写*/
					strXMLValue = RowSetDTO_Util.changeRowSetDTOtoXML(tmpRowSetDTO, strNodeName, false, true);
					servletResultDTO.appendDirectResponseXML(strXMLValue);
					return null;
				}
				return null;
			} else
				return null;
		}
		// Value is "<var>[;<js var>[;<rows>]]", with ";" or "," between parts. Without a row range
		// all cached rows are written, and a JavaScript name prefixes the output as "var name = ".
		// DTO2JSON and DTOCOL2JSON differ only in the RowSetDTO_Util converter used.
		if (strVarName.equalsIgnoreCase("DTO2JSON") || strVarName.equalsIgnoreCase("DTOCOL2JSON")) {
			String strVarNameRowSetDTO = "";
			RowSetDTO tmpRowSetDTO;
			String jsonVar = "";
			String rowN = "";
			String strResult = "";
			int row1 = 1, row2 = 1;

			String[] paraListStr;
			int paraListConunt;

			paraListStr = StringUtil.splitBySeperator(strValue, ";", ",");
			paraListConunt = paraListStr.length;
			if (paraListConunt <= 0) return null;
			if (paraListConunt > 0) strVarNameRowSetDTO = paraListStr[0];
			if (paraListConunt >= 2) jsonVar = paraListStr[1];
			if (paraListConunt >= 3) rowN = paraListStr[2];
			if (ActionVarManagement.isVarNameForRestore(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO())) {
				if ((tmpRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO()))) == null)
					return null;
			} else
				return null;
			// Range examples: "" gives 1 to the row count, "2-5" gives 2 to 5, "5-2" is raised to
			// 5 to 5, and "4" gives just row 4.
			if ("".equals(rowN) || rowN == null) {
				row1 = 1;
				row2 = tmpRowSetDTO.getCachedRowCount();
			} else {
				if (rowN.indexOf("-") >= 0) {
					row1 = StringUtil.parseInt(rowN.substring(0, rowN.indexOf("-")));
					row2 = StringUtil.parseInt(rowN.substring(rowN.indexOf("-") + 1));
					if (row2 < row1) row2 = row1;
				} else {
					row1 = StringUtil.parseInt(rowN);
					row2 = StringUtil.parseInt(rowN);
				}
			}
			if (jsonVar != null && !"".equals(jsonVar))
				strResult = "var " + jsonVar + " = ";
			else
				strResult = "";
			if (strVarName.equalsIgnoreCase("DTO2JSON")) {
				strResult += RowSetDTO_Util.changeRowSetDTOtoJSON(tmpRowSetDTO, row1, row2);
				servletResultDTO.appendDirectResponseJSON(strResult);
			} else {
				strResult += RowSetDTO_Util.changeRowSetDTOColtoJSON(tmpRowSetDTO, row1, row2);
				servletResultDTO.appendDirectResponseJSON(strResult);
			}
			return null;
		}
		// Value is "<table>,<var>", and every row of the stored set is inserted into the table on
		// the row's dynamic data source. A missing or non-RowSetDTO variable stops execution with
		// an error.
		if (strVarName.equalsIgnoreCase("INSERTFROMDTO")) {
			String strVarNameTableName = "";
			String strVarNameRowSetDTO = "";
			RowSetDTO tmpRowSetDTO;

			strVarNameTableName = StringUtil.getStrBeforFirstSeperator(strValue, ",", ";");
			strVarNameRowSetDTO = StringUtil.getStrBeforSecondSeperator(strValue, ",", ";");
			if (ActionVarManagement.isVarNameForRestore(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO())) {
				if ((tmpRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO()))) == null) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage("RowSetDTO " + strVarNameRowSetDTO + "为空，前面没有赋值操作！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				// DBMODE "P" uses one batch insert; otherwise RowSetDTO_Util builds one INSERT per
				// row and DBexecute runs the list.
				if ("P".equalsIgnoreCase(strDBMode)) {
					DBexecute.batchInsertFromDTO(oneActionRowObject.getDynamicRow_datasourceName(request, servletResultDTO.getTempResultListDTO()), strVarNameTableName, tmpRowSetDTO);
				} else {
					ArrayList SQLList;
					SQLList = RowSetDTO_Util.allInsertSQL(tmpRowSetDTO, strVarNameTableName);
					DBexecute.SQLexecute(oneActionRowObject.getDynamicRow_datasourceName(request, servletResultDTO.getTempResultListDTO()), SQLList);
				}
				return null;
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage(strVarNameRowSetDTO + "不是 合法的 RowSetDTO对象！");
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		// Value is "<table>,<var>,...". The upper-cased value, split on "," and ";" into at most
		// three pieces, is handed to the update along with the table and the set, on the row's
		// dynamic data source.
		if (strVarName.equalsIgnoreCase("UPDATEFROMDTO")) {
			String strVarNameTableName = "";
			String strVarNameRowSetDTO = "";
			RowSetDTO tmpRowSetDTO;

			strVarNameTableName = StringUtil.getStrBeforFirstSeperator(strValue, ",", ";");
			strVarNameRowSetDTO = StringUtil.getStrBeforSecondSeperator(strValue, ",", ";");
			String[] strSplit1;
			strSplit1 = StringUtil.splitBySeperator(strValue.toUpperCase(), ",", ";", 3);
			if (ActionVarManagement.isVarNameForRestore(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO())) {
				if ((tmpRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO()))) == null) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage("RowSetDTO " + strVarNameRowSetDTO + "为空，前面没有赋值操作！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				if ("P".equalsIgnoreCase(strDBMode)) {
					DBexecute.batchUpdateFromDTO(oneActionRowObject.getDynamicRow_datasourceName(request, servletResultDTO.getTempResultListDTO()), strVarNameTableName, tmpRowSetDTO, strSplit1);
				} else {
					ArrayList SQLList;
					SQLList = RowSetDTO_Util.allUpdateSQL(tmpRowSetDTO, strVarNameTableName, strSplit1);
					DBexecute.SQLexecute(oneActionRowObject.getDynamicRow_datasourceName(request, servletResultDTO.getTempResultListDTO()), SQLList);
				}
				return null;
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage(strVarNameRowSetDTO + "不是 合法的 RowSetDTO对象！");
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		// Deletes per row of the stored set. Like UPDATEFROMDTO, it passes the upper-cased value
		// split into at most three pieces and chooses batch or per-row SQL from DBMODE.
		if (strVarName.equalsIgnoreCase("DELETEFROMDTO")) {
			String strVarNameTableName = "";
			String strVarNameRowSetDTO = "";
			RowSetDTO tmpRowSetDTO;
			String[] strSplit1;

			strVarNameTableName = StringUtil.getStrBeforFirstSeperator(strValue, ",", ";");
			strVarNameRowSetDTO = StringUtil.getStrBeforSecondSeperator(strValue, ",", ";");
			strSplit1 = StringUtil.splitBySeperator(strValue.toUpperCase(), ";", ",", 3);
			if (ActionVarManagement.isVarNameForRestore(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO())) {
				if ((tmpRowSetDTO = RowSetDTO.CastToRowSetDTO(ActionVarManagement.getVarObjectValue(strVarNameRowSetDTO, request, servletResultDTO.getTempResultListDTO()))) == null) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage("RowSetDTO " + strVarNameRowSetDTO + "为空，前面没有赋值操作！");
					servletResultDTO.addDebugeMessage(strValue);
					return "END";
				}
				if ("P".equalsIgnoreCase(strDBMode)) {
					DBexecute.batchDeleteFromDTO(oneActionRowObject.getDynamicRow_datasourceName(request, servletResultDTO.getTempResultListDTO()), strVarNameTableName, tmpRowSetDTO, strSplit1);
				} else {
					ArrayList SQLList;
					SQLList = RowSetDTO_Util.allDeleteSQL(tmpRowSetDTO, strVarNameTableName, strSplit1);
					DBexecute.SQLexecute(oneActionRowObject.getDynamicRow_datasourceName(request, servletResultDTO.getTempResultListDTO()), SQLList);
				}
				return null;
			} else {
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage(strVarNameRowSetDTO + "不是 合法的 RowSetDTO对象！");
				servletResultDTO.addDebugeMessage(strValue);
				return "END";
			}
		}
		// Stores the raw value in the session under a fixed attribute key; any exception is
		// swallowed and the row continues.
		if (strVarName.equalsIgnoreCase("LISTENER_ATTRIBUTE")) {
			try {
				request.getSession().setAttribute("00000009", strValue);
			} catch (Exception ex) {
			}
			return null;
		}
		// Records the client's remote address, host and user under fixed session keys and stores
		// the trimmed, upper-cased value as the user ID. The session is then registered with
		// OnLineUserManager under that ID, and exceptions are swallowed.
		if (strVarName.equalsIgnoreCase("LISTENER_ID")) {
			try {
				request.getSession().setAttribute("00000001", request.getRemoteAddr());
				request.getSession().setAttribute("00000002", request.getRemoteHost());
				request.getSession().setAttribute("00000003", request.getRemoteUser());
				request.getSession().setAttribute("00000000", strValue.trim().toUpperCase());
				OnLineUserManager.refreshUserSession(strValue.trim().toUpperCase(), request);
			} catch (Exception ex) {
			}
			return null;
		}
		// Unregisters the user ID that LISTENER_ID stored and removes it from the session; errors
		// are ignored.
		if (strVarName.equalsIgnoreCase("LISTENER_ID_REMOVE")) {
			try {
				OnLineUserManager.removeUserSession((String) request.getSession().getAttribute("00000000"), request);
				request.getSession().removeAttribute("00000000");
			} catch (Exception ex) {
			}
			return null;
		}
		// RESULT becomes "1" when OnLineUserManager knows the upper-cased ID and "0" otherwise,
		// with IFSUCCESS "1". An exception sets only IFSUCCESS "0". Later NOROWNEXT,
		// LEASTONEROWNEXT or IFSUCCESS rows read these values.
		if (strVarName.equalsIgnoreCase("LISTENER_ID_CHECKONLINE")) {
			OnLineUserDTO tmpOnLineUserDTO;
			String strKeyOnline;

			TempResultListDTO tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			try {
				strKeyOnline = strValue;
				if ((tmpOnLineUserDTO = OnLineUserManager.getOnLineUserDTO_ByUserID(strValue.trim().toUpperCase())) == null) {
					tmpResultListDTO.addVar("RESULT", "0");
				} else {
					tmpResultListDTO.addVar("RESULT", "1");
				}
				tmpResultListDTO.addVar("IFSUCCESS", "1");
			} catch (Exception ex) {
				tmpResultListDTO.addVar("IFSUCCESS", "0");
			}
			return null;
		}
		// RESULT becomes "1" only when the ID is online and hadLoginExclusionIP is true for this
		// request's remote address; an unknown ID gives "0". IFSUCCESS follows the same rules as
		// LISTENER_ID_CHECKONLINE.
		if (strVarName.equalsIgnoreCase("LISTENER_ID_CHECK2IPLOGIN")) {
			OnLineUserDTO tmpOnLineUserDTO;
			String strKeyOnline;

			TempResultListDTO tmpResultListDTO = servletResultDTO.getTempResultListDTO();
			try {
				strKeyOnline = strValue;

				if ((tmpOnLineUserDTO = OnLineUserManager.getOnLineUserDTO_ByUserID(strValue.trim().toUpperCase())) != null) {
					if (tmpOnLineUserDTO.hadLoginExclusionIP(request.getRemoteAddr())) {
						tmpResultListDTO.addVar("RESULT", "1");
					} else
						tmpResultListDTO.addVar("RESULT", "0");
				} else
					tmpResultListDTO.addVar("RESULT", "0");
				tmpResultListDTO.addVar("IFSUCCESS", "1");
			} catch (Exception ex) {
				tmpResultListDTO.addVar("IFSUCCESS", "0");
			}
			return null;
		}
		// Loads the named class, creates it with its no-argument constructor, casts it to
		// ActionClass and runs execute(request). Any failure while creating or running it,
		// including a failed cast, is reported as an error and ends the script. Stack traces are
		// printed only when Version.isVer_Standard() is true.
		if (strVarName.equalsIgnoreCase("ACTIONCLASS")) {
			Class tmpClass;
			try {
				tmpClass = Class.forName(strValue.trim());
				ActionClassResultDTO classResultDTO;
				try {
					ActionClass ClassType = (ActionClass) tmpClass.newInstance();
					classResultDTO = ClassType.execute(request);
				} catch (Exception ex) {
					if (Version.isVer_Standard()) {
						ex.printStackTrace();
						System.out.println(ex.getMessage());
					}
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage("类 " + strValue.trim() + "执行异常：" + ex.toString());
					servletResultDTO.addDebugeMessage("类 " + strValue.trim() + "执行异常：" + ex.toString());
					return "END";
				}
				// The class may ask to stop: its user message becomes the error message and its
				// system-log text the debug message.
				if (classResultDTO.isStopActionFileExecute()) {
					servletResultDTO.setExecuteNormal(false);
					servletResultDTO.addErrorMessage(classResultDTO.getStopActionFileExecuteEchoMsgForUser());
					servletResultDTO.addDebugeMessage("类" + strValue.trim() + "：" + classResultDTO.getErrorMsgForSysLog());
					return "END";
				} else {
					return null;
				}
			} catch (ClassNotFoundException ex) {
				// An unknown class name is reported with the trimmed name and stops execution.
				System.out.println(ex.getMessage());
				servletResultDTO.setExecuteNormal(false);
				servletResultDTO.addErrorMessage("程序错误，没有找到 java类 :" + strValue.trim());
				servletResultDTO.addDebugeMessage("程序错误，没有找到 java类 :" + strValue.trim());
				return "END";
			}
		}

		if (strVarName.equalsIgnoreCase("LOG.DEBUG")) {
			log.debug(strValue);
			return null;
		}
		if (strVarName.equalsIgnoreCase("LOG.ERROR")) {
			log.error(strValue);
			return null;
		}
		if (strVarName.equalsIgnoreCase("LOG.INFO")) {
			log.info(strValue);
			return null;
		}
		if (strVarName.equalsIgnoreCase("LOG.WARN")) {
			log.warn(strValue);
			return null;
		}

		// Parses the value as JSON and copies each field into a request variable of the same name,
		// with "0" as the fallback passed to MyHashMap.getString.
		if(strVarName.equalsIgnoreCase("VALIDATE_OPTION")){
			String key;
			MyHashMap tmp=JsonUtil.parse(strValue);
			Set<String> itemKeys = tmp.keySet();
			Iterator<String> it = itemKeys.iterator();
			while (it.hasNext()) {
				key = it.next();
				RequestUtil.addVar(request, key, tmp.getString(key,"0"));
			}
			return null;
		}
		// Validation rules in the value are applied by CommonValidate, and this branch returns
		// null once the call completes.
		if(strVarName.equalsIgnoreCase("VALIDATE")){
			CommonValidate.doValidate(request, strValue);
			return null;
		}

		// No branch matched, and nextActionName is still null at this point.
		return nextActionName;
	}

	/**
	 * Evaluates "<op><operand> <KEYWORD>=<target>" against strOne and returns the target text on a
	 * match, else null. For strOne "12" and ">=10 NEXT=ActA", the keyword sits at index 4 and
	 * strNext is "ActA". leftStr ">=10" gives op ">=" and operand "10"; both are numeric and 12 >=
	 * 10, so "ActA" is returned.
	 */
	private static String matchConditionThen(String strOne, String strCondition, String secondParaName) {
		int n;
		String strNext;
		String leftStr, rightStr;
		String NextActionOrForwardOrCommonactionName;
		boolean isComputeSuccess = false;

		// The keyword is searched case-insensitively and must not be at index 0, so an operator
		// and operand are required before it.
		if ((n = strCondition.toUpperCase().indexOf(secondParaName)) <= 0)
			return null;
		strNext = strCondition.substring(n + secondParaName.length());
		leftStr = strCondition.substring(0, n).trim();
		// Two-character operators are tested before "<", ">" and "="; otherwise ">=10" would parse
		// as ">" with operand "=10". Text that starts with no operator yields null.
		if (leftStr.indexOf(">=") == 0) {
			NextActionOrForwardOrCommonactionName = ">=";
			rightStr = leftStr.substring(2);
		} else if (leftStr.indexOf("<=") == 0) {
			NextActionOrForwardOrCommonactionName = "<=";
			rightStr = leftStr.substring(2);
		} else if (leftStr.indexOf("<>") == 0) {
			NextActionOrForwardOrCommonactionName = "<>";
			rightStr = leftStr.substring(2);
		} else if (leftStr.indexOf("!=") == 0) {
			NextActionOrForwardOrCommonactionName = "!=";
			rightStr = leftStr.substring(2);
		} else if (leftStr.indexOf("==") == 0) {
			NextActionOrForwardOrCommonactionName = "==";
			rightStr = leftStr.substring(2);
		} else if (leftStr.indexOf("<") == 0) {
			NextActionOrForwardOrCommonactionName = "<";
			rightStr = leftStr.substring(1);
		} else if (leftStr.indexOf(">") == 0) {
			NextActionOrForwardOrCommonactionName = ">";
			rightStr = leftStr.substring(1);
		} else if (leftStr.indexOf("=") == 0) {
			NextActionOrForwardOrCommonactionName = "=";
			rightStr = leftStr.substring(1);
		} else {
			return null;
		}
		// Special case: "==" with an empty operand matches when strOne is null or blank, so "?==
		// NEXT=Empty" jumps to Empty for an empty variable.
		if (NextActionOrForwardOrCommonactionName.equals("==") && rightStr.trim().equalsIgnoreCase("") && (strOne == null || strOne.trim().length() == 0)) {
			return strNext;
		} else if (StringUtil.isNumber(strOne) && StringUtil.isNumber(rightStr)) {
			double dOne, dRight;
			dOne = Double.parseDouble(strOne);
			dRight = Double.parseDouble(rightStr);
			if (NextActionOrForwardOrCommonactionName.compareTo(">=") == 0 && dOne >= dRight) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("<=") == 0 && dOne <= dRight) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("==") == 0 && dOne == dRight) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("!=") == 0 && dOne != dRight) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("<>") == 0 && dOne != dRight) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo(">") == 0 && dOne > dRight) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("<") == 0 && dOne < dRight) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("=") == 0 && dOne == dRight) isComputeSuccess = true;
			if (isComputeSuccess) {
				return strNext;
			}
		} else {
			// Otherwise the trimmed strings are compared with compareTo, with null treated as "",
			// so "B" satisfies ">A". "=" and "==" both test equality, and "!=" and "<>" both test
			// inequality.
			int iret;
			if (strOne == null) strOne = "";
			if (rightStr == null) rightStr = "";
			iret = strOne.trim().compareTo(rightStr.trim());
			if (NextActionOrForwardOrCommonactionName.compareTo(">=") == 0 && iret >= 0) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("<=") == 0 && iret <= 0) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("==") == 0 && iret == 0) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("!=") == 0 && iret != 0) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("<>") == 0 && iret != 0) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo(">") == 0 && iret > 0) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("<") == 0 && iret < 0) isComputeSuccess = true;
			if (NextActionOrForwardOrCommonactionName.compareTo("=") == 0 && iret == 0) isComputeSuccess = true;
			if (isComputeSuccess) {
				return strNext;
			}
		}
		return null;
	}

	/**
	 * Returns true when the canonical form of fullName lies somewhere below baseDir, found by
	 * walking up its parent chain; an empty or null base means the current directory. With base
	 * /app/temp, "/app/temp/a.xls" is inside. "/app/temp/../x.xls" canonicalizes to /app/x.xls and
	 * is not.
	 */
	private static boolean isInsideFolder(String baseDir, String fullName) {
		if (fullName == null) return false;
		try {
			File base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
			// The walk starts at the parent, so a path equal to the base folder itself is not
			// counted as inside.
			File parent = new File(fullName).getCanonicalFile().getParentFile();
			while (parent != null) {
				if (parent.equals(base)) return true;
				parent = parent.getParentFile();
			}
		} catch (IOException ex) {
			// A path that cannot be canonicalized is treated as outside.
			return false;
		}
		return false;
	}

	/**
	 * Builds a name-to-RowSetDTO map from the variable names in Excelnames and hands it to
	 * ExcelUtil to write one workbook at TempExcelFilePath, returning ExcelUtil's result. Names
	 * that are not storable variables, hold null or do not cast to RowSetDTO are skipped without
	 * notice.
	 */
	private static boolean writeRowSetsToExcel(String Excelnames, String TempExcelFilePath, HttpServletRequest request, TempResultListDTO tmpResultListDTO) {
		Object tmpObject;
		MapArrayStringNameDTO bizMap;

		bizMap = new MapArrayStringNameDTO();
		// The tokenizer drops separators, so "a;b,c" yields a, b and c.
		StringTokenizer tokens = new StringTokenizer(Excelnames, ";,", false);
		String strToken;
		while (tokens.hasMoreElements()) {
			strToken = tokens.nextToken();
			if (strToken.equals(";")) continue;
			tmpObject = null;
			if (ActionVarManagement.isVarNameForRestore(strToken, request, tmpResultListDTO))
				tmpObject = ActionVarManagement.getVarObjectValue(strToken, request, tmpResultListDTO);
			if (tmpObject == null) continue;
			try {
				bizMap.addItem(strToken, (RowSetDTO) tmpObject);
			} catch (Exception ex) {
			}
		}
		return ExcelUtil.WriteMultiRowSetDTOListToExcel(bizMap, TempExcelFilePath);
	}

	/**
	 * Runs a prefixed value command and returns text for the row. Commands that produce a value
	 * (R.GET:, ENCODE_URL|, SIGN_AKSK| and others) return "=" plus the result. Commands that only
	 * store variables or act (DOSERVICEGETDTO:, DECODE_QDK|, SIGN_MD5|, MARKLOGIN|) return "", and
	 * varName comes back unchanged when no prefix matches. Commands that yield a CommandResult
	 * have it handled in one place at the end.
	 */
	public static String actionGetVal(HttpServletRequest request, HttpServletResponse response, ActionUnitRowObjectDTO oneActionRowObject, String varName, TempResultListDTO tmpResultListDTO) {
		String varValue = "";
		// value is the text after the first "|"; with no "|", indexOf gives -1 and value is the
		// whole string.
		String value=varName.substring(varName.indexOf("|")+1);
		CommandResult commandResult=null;
		// "R.GET: key, a, b" loses all its spaces, giving key "key" and arguments ["a","b"] for
		// R.get; without a comma only the key is passed.
		if (varName.toUpperCase().indexOf("R.GET:") == 0) {
			varName = varName.substring(varName.indexOf(":") + 1);
			varName = varName.replace(" ", "");
			int n;
			if ((n = varName.indexOf(",")) > 0) {
				String tem1 = varName.substring(0, n);
				String[] arr2 = varName.substring(varName.indexOf(",") +1).split(",");
				varValue="=" + R.get(request,tem1,arr2);
			} else {
				varValue="=" + R.get(request,varName);
			}
		}else if(varName.toUpperCase().indexOf("DOSERVICE:") == 0){
			//doservice:
			varName = varName.substring(varName.indexOf(":") + 1);
			if("TEMP.RESULT".equals(oneActionRowObject.getVar())){
				DoServiceUtil.doService(varName,false);
			}else{
				varValue="=" + DoServiceUtil.doService(varName);
			}

		}else if(varName.toUpperCase().indexOf("DOSERVICEGETDTO:") == 0){
			//doservicegetdto:
			varName = varName.substring(varName.indexOf(":") + 1);
			RowSetDTO shopRowSetDTO;
			// The fetched row set is stored directly under the row's variable name, and varValue
			// stays "".
			shopRowSetDTO = DoServiceUtil.doServiceGetDTO(varName);
			ActionVarManagement.addVar(oneActionRowObject.getVar(), shopRowSetDTO, request, response, tmpResultListDTO);
		}else{
			if (varName.toUpperCase().indexOf("SIGN_MD5|") == 0) {
				// The row's variable name holds several target names; storeMd5Values pairs them
				// with the values by position.
				storeMd5Values(oneActionRowObject, request, response, tmpResultListDTO);
			}else if (varName.toUpperCase().indexOf("ENCODE_QDK|") == 0) {
				String tmpString;
				tmpString = oneActionRowObject.getValueString();
				value=tmpString.substring(varName.indexOf("|")+1);
				// A brace-wrapped payload is parsed as JSON, each field gets DB variable
				// substitution, and the map is serialized again before DES encoding. Any other
				// payload is encoded as written.
				if(StringUtil.isMatchingStartAndEnd(value,"{","}")){
					MyHashMap tempMap = new MyHashMap();
					MyHashMap map=JsonUtil.parse(value);
					Set<String> itemKeys = map.keySet();
					Iterator<String> it = itemKeys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						String str=map.getString(key);
						str=ActionVarManagement.replaceAllVarWithValue("DB", str, request, tmpResultListDTO);
						tempMap.put(key, str);
					}
					value=JsonUtil.toJsonString(tempMap);
				}
				varValue="=" + CodecHelper.encodeDES(value);
			} else if (varName.toUpperCase().indexOf("DECODE_QDK|") == 0){
				// The decoded text is stored as a map under the row's variable, and varValue stays
				// "".
				String strResult=CodecHelper.decodeDES(value);
				storeDecodedMap(oneActionRowObject.getVar(), strResult, request, response, tmpResultListDTO);
			} else if (varName.toUpperCase().indexOf("ENCODE_URL|") == 0) {
				String tmpString;
				String result="";
				tmpString = oneActionRowObject.getValueString();
				// Blanks are stripped from the payload before parsing, so spaces inside values are
				// lost as well.
				tmpString= tmpString.substring(tmpString.indexOf("|")+1);
				tmpString=StringUtil.RemoveAllBlank(tmpString);
				// JSON input becomes a query string: {"a":"1","b":"x"} gives "a=1&b=x", each value
				// URL-encoded after substitution, and the trailing "&" is cut off. Non-JSON input
				// is substituted and encoded as a single string.
				if(StringUtil.isMatchingStartAndEnd(tmpString,"{","}")){
					MyHashMap map=JsonUtil.parse(tmpString);
					Set<String> itemKeys = map.keySet();
					Iterator<String> it = itemKeys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						String str=map.getString(key);
						str=ActionVarManagement.replaceAllVarWithValue("DB", str, request, tmpResultListDTO);
						result+=key+"="+CodecHelper.encodeURL(str)+"&";
					}
					result=result.substring(0,result.length()-1);
				}else{
					tmpString=ActionVarManagement.replaceAllVarWithValue("DB", tmpString, request, tmpResultListDTO);
					result=CodecHelper.encodeURL(tmpString);
				}
				varValue="=" + result;
			} else if (varName.toUpperCase().indexOf("SIGN_AKSK|") == 0) {
				String sign="";
				String tmpString;
				tmpString = oneActionRowObject.getValueString();
				tmpString= tmpString.substring(tmpString.indexOf("|")+1);
				tmpString=StringUtil.RemoveAllBlank(tmpString);
				HashMap<String, String> map=new HashMap<>();
				Map<String, String> mapStringString = null;
				try{
					mapStringString=JsonUtil.parseMap(tmpString);
					Set<String> itemKeys = mapStringString.keySet();
					Iterator<String> it = itemKeys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						String str=mapStringString.get(key).toString();
						str=ActionVarManagement.replaceAllVarWithValue("DB", str, request, tmpResultListDTO);
						mapStringString.put(key,str);
					}
					// Signs the substituted field map with the configured AK and SK. Any parse or
					// signing failure is logged and leaves the result as "=" with an empty
					// signature.
					sign= AuthUtil.createSign(mapStringString,ConfigUtil.getAK(),ConfigUtil.getSK());
				}catch (Exception E){
					log.warn("传递无效参数,请检查参数是否符合规范");

				}
				varValue="=" + sign;
			} else if (varName.toUpperCase().indexOf("CHECK_SIGN_AKSK|") == 0) {
				// The payload JSON carries checkAK, checkSign and checkValue, each with variable
				// substitution applied, and checkValue is parsed into a field map for
				// CheckSign.docheck. The result is "=true" or "=false". A failure in the outer
				// parsing leaves "=false", while a failure parsing checkValue is only logged and
				// the check still runs.
				String tmpString;
				tmpString = oneActionRowObject.getValueString();
				tmpString= tmpString.substring(tmpString.indexOf("|")+1);
				tmpString=StringUtil.RemoveAllBlank(tmpString);
				MyHashMap tmpValue=new MyHashMap();
				Map<String, String> bizMap=new HashMap();
				String checkValue=null,AK=null,Sign=null;

				boolean b=false;
				try{
					tmpValue=JsonUtil.parse(tmpString);
					AK=tmpValue.getString("checkAK");
					AK=ActionVarManagement.replaceAllVarWithValue("DB", AK, request, tmpResultListDTO);
					Sign=	tmpValue.getString("checkSign");
					Sign=ActionVarManagement.replaceAllVarWithValue("DB", Sign, request, tmpResultListDTO);
					checkValue=tmpValue.getString("checkValue");
					try{
						bizMap=JsonUtil.parseMap(checkValue);
						Set<String> itemKeys = bizMap.keySet();
						Iterator<String> it = itemKeys.iterator();
						while (it.hasNext()) {
							String key = it.next();
							String str=bizMap.get(key).toString();
							str=ActionVarManagement.replaceAllVarWithValue("DB", str, request, tmpResultListDTO);
							bizMap.put(key,str);
						}
					}catch (Exception e){
						log.warn("传递无效参数,请检查参数是否符合规范");
					}
					b= CheckSign.docheck(bizMap,AK,Sign);
				}catch (Exception E){
					log.warn("传递无效参数,请检查参数是否符合规范");
				}
				varValue="="+String.valueOf(b);
			}else if(varName.toUpperCase().indexOf("ENCODE_AKSK|") == 0){
				// Substitutes variables into each JSON field and re-serializes the map before
				// Decode.encodeAKSK. If the payload is not JSON, the failure is logged and the raw
				// text after "|" is encoded instead.
				String aksk="";
				String tmpString;
				tmpString = oneActionRowObject.getValueString();
				aksk= tmpString.substring(varName.indexOf("|")+1);
				try{
					MyHashMap tmp=new MyHashMap();
					MyHashMap map=JsonUtil.parse(aksk);
					Set<String> itemKeys = map.keySet();
					Iterator<String> it = itemKeys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						String str=map.getString(key);
						str=ActionVarManagement.replaceAllVarWithValue("DB", str, request, tmpResultListDTO);
						tmp.put(key, str);
					}
					aksk=JsonUtil.toJsonString(tmp);
				}catch (Exception e){
					log.warn("传递无效参数,请检查参数是否符合规范");
				}
				varValue="="+Decode.encodeAKSK(aksk);
			} else if(varName.toUpperCase().indexOf("DECODE_AKSK|") == 0){
				try{
					// The payload JSON gives "data" and "dataAK" to Decode.decodeAKSK, and the
					// decoded JSON is stored as a map under the row's variable. Failures are only
					// logged.
					MyHashMap tmp=JsonUtil.parse(value);
					String strResult=Decode.decodeAKSK(tmp.getString("data"),tmp.getString("dataAK"));
					storeDecodedMap(oneActionRowObject.getVar(), strResult, request, response, tmpResultListDTO);
				}catch (Exception E){
					log.warn("传递无效参数,请检查参数是否符合规范");
				}
			} else if (varName.toUpperCase().indexOf("DECODE_URL|") == 0) {
				// Unlike ENCODE_URL|, the text after "|" is decoded here as given, with no
				// variable substitution.
				varValue="=" + CodecHelper.decodeURL(value);
			} else if(varName.toUpperCase().indexOf("FILEUPLOAD|") == 0){
				// The upload receives the row's name and whole value and stores its own results;
				// varValue stays "".
				NssFileUtil.NssFileUpload(request,response,oneActionRowObject.getVar(),oneActionRowObject.getValueString(),tmpResultListDTO);
			}  else if(varName.toUpperCase().indexOf("MKDIR|") == 0){
				// File and directory commands pass the text after "|" to NssFileUtil and share the
				// CommandResult handling at the end.
				commandResult=NssFileUtil.mkdir(value);
			}  else if(varName.toUpperCase().indexOf("RMDIR|") == 0) {
				commandResult = NssFileUtil.rmdir(value);
			}  else if(varName.toUpperCase().indexOf("ZIP|") == 0){
				// ZIP| and UNZIP| never collide, because "UNZIP|" does not begin with "ZIP|".
				commandResult=NssFileUtil.zip(value);
			}  else if(varName.toUpperCase().indexOf("UNZIP|") == 0){
				commandResult=NssFileUtil.unzip(value);
			}  else if(varName.toUpperCase().indexOf("COPY|") == 0){
				commandResult=NssFileUtil.copy(value);
			}  else if(varName.toUpperCase().indexOf("MOVE|") == 0){
				commandResult=NssFileUtil.move(value);
			}  else if(varName.toUpperCase().indexOf("DELETE|") == 0){
				commandResult=NssFileUtil.delete(value);
			}  else if(varName.toUpperCase().indexOf("EXISTS|") == 0){
				commandResult=NssFileUtil.checkExist(value);
			}  else if(varName.toUpperCase().indexOf("FILEGETURL|") == 0){
				commandResult=NssFileUtil.NssFileGetUrl(value);
			}  else if(varName.toUpperCase().indexOf("TOHTML") == 0){
				// TOHTML gets the full command text, not just the part after "|".
				commandResult=ToHtmlUtil.ToHtml(request,varName);
			}  else if(varName.toUpperCase().indexOf("SENDEMAIL") == 0){
				// SENDEMAIL and SENDSMS are matched without their "|", so the bare prefix selects
				// them.
				commandResult=EmailUtil.sendEmail(value);
			}  else if(varName.toUpperCase().indexOf("SENDSMS") == 0){
				String tmpString;
				tmpString = oneActionRowObject.getValueString();
				tmpString= tmpString.substring(tmpString.indexOf("|")+1);
				// Blanks are removed, each JSON field gets variable substitution, and the
				// resulting map is sent. A parse failure produces a 412 CommandResult with a
				// warning message instead of sending.
				tmpString=StringUtil.RemoveAllBlank(tmpString);
				MyHashMap tmpValue=new MyHashMap();
				try{
					MyHashMap map=JsonUtil.parse(tmpString);
					Set<String> itemKeys = map.keySet();
					Iterator<String> it = itemKeys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						String str=((String) map.get(key)).toString();
						str=ActionVarManagement.replaceAllVarWithValue("DB", str, request, tmpResultListDTO);
						tmpValue.put(key,str);
					}
					commandResult=SmsUtil.sendSms(tmpValue);
				}catch (Exception E){
					log.warn("传递无效参数,请检查参数是否符合规范");
					commandResult=new CommandResult(412,"传递无效参数,请检查参数是否符合规范","");
				}
			} else if(varName.toUpperCase().indexOf("QUEUECREATE|") == 0){
				// Queue commands pass the text after "|" to QueueUtil and share the CommandResult
				// handling below.
				commandResult=QueueUtil.create(value);
			}else if(varName.toUpperCase().indexOf("QUEUEUPDATE|") == 0){
				commandResult=QueueUtil.update(value);
			}else if(varName.toUpperCase().indexOf("QUEUEGETINFO|") == 0){
				commandResult=QueueUtil.getInfo(value);
			}else if(varName.toUpperCase().indexOf("QUEUEDEL|") == 0){
				commandResult=QueueUtil.delete(value);
			}else if(varName.toUpperCase().indexOf("QUEUEPUTMSG|") == 0){
				commandResult=QueueUtil.putMsg(value);
			}else if(varName.toUpperCase().indexOf("QUEUEGETMSG|") == 0){
				commandResult=QueueUtil.getMsg(value);
			}else if(varName.toUpperCase().indexOf("QUEUECHANGEMSGINVISIBLETIME|") == 0){
				commandResult=QueueUtil.changeMsgTime(value);
			}else if(varName.toUpperCase().indexOf("QUEUEDELMSG|") == 0){
				commandResult=QueueUtil.deleteMsg(value);
			}else if(varName.toUpperCase().indexOf("CHECKBADWORD|") == 0){
				// When BadWord.checkAll returns blank or null, the result is a code 200 JSON with
				// empty data. Otherwise it is a code 412 JSON with the returned text inserted
				// verbatim as data.
				String tem=BadWord.checkAll(value);
				if(Funs.isBlankOrNull(tem)){
					varValue="={\"code\":200,\"msg\":\"ok\",\"data\":[]}";
				}else{
					varValue="={\"code\":412,\"msg\":\"false\",\"data\":"+tem+"}";
				}
			}else if(varName.toUpperCase().indexOf("CHECKTASK|") == 0){
				commandResult=NssFileUtil.checkTask(value);
			} else if(varName.toUpperCase().indexOf("MARKLOGIN|") == 0){
				// Login and logout are passed to AuthFilter with the request and response, and
				// varValue stays "".
				AuthFilter.markLogin(value, request, response);
			} else if (varName.toUpperCase().indexOf("MARKLOGOUT") == 0) {
				AuthFilter.markLogout(request, response);
			}else if(varName.toUpperCase().indexOf("VIDEOFORMAT") == 0){
				// Video commands are matched without "|" but still receive the text after the
				// first "|" as value.
				commandResult=NssFileUtil.videoFormat(value);
			}else if(varName.toUpperCase().indexOf("VIDEOISREADY") == 0){
				commandResult=NssFileUtil.videoIsReady(value);
			}else if(varName.toUpperCase().indexOf("VIDEOGETSHOWCODE") == 0){
				commandResult=NssFileUtil.videoGetShowCode(value);
			}else {
				// No prefix matched, so the text is returned unchanged.
				varValue=varName;
			}
		}
//		获取code,msg,result
		if(commandResult!=null){
			// Code and message go into request variables named code and msg, overwriting earlier
			// values. The data, if any, becomes the returned "=" value, and null data yields "".
			RequestUtil.addVar(request,"code",commandResult.getCode());
			RequestUtil.addVar(request,"msg",commandResult.getMsg());
			varValue=commandResult.getData()==null?"":"="+commandResult.getData().toString();
			String varName2;
			String var=oneActionRowObject.getVar();
			// When the row's variable is storable, the whole result is also kept as a map with
			// upper-cased, trimmed keys under "<var>_COMMANDRESULT", for example
			// UPLOAD_COMMANDRESULT for a row named UPLOAD.
			if (ActionVarManagement.isVarNameForRestore(var, request, tmpResultListDTO)) {
				Map tmpMap = commandResult.toMap();
				Map map=MapUtil.toUpperTrimKeyMap(tmpMap);
				varName2 = var + "_" +"COMMANDRESULT";
				ActionVarManagement.addVar(varName2, map, request, response, tmpResultListDTO);
			}
		}
		return varValue;
	}

	/**
	 * Stores decoded JSON text as a map under varName, with keys upper-cased and trimmed. A null
	 * input is logged as a failed decode and nothing is stored, and the map is also dropped when
	 * varName is not a storable variable.
	 */
	private static void storeDecodedMap(String varName, String strResult, HttpServletRequest request, HttpServletResponse response, TempResultListDTO tmpResultListDTO) {
		Map<String, String> map;
		if(strResult==null){
			log.warn("解密失败");
			return;
		}
		map=JsonUtil.parseMap(strResult);
		map=MapUtil.toUpperTrimKeyMap(map);
		if (ActionVarManagement.isVarNameForRestore(varName, request, tmpResultListDTO)) {
			ActionVarManagement.addVar(varName, map, request, response, tmpResultListDTO);
		}
	}

	/**
	 * Pairs target names from the row's variable, split on "," or ";", with the comma-separated
	 * values after "|", by position. For variable "A,B" and value "SIGN_MD5|x,y", A receives the
	 * MD5 of x and B the MD5 of y, each after DB variable substitution.
	 */
	private static void storeMd5Values(ActionUnitRowObjectDTO oneActionRowObject, HttpServletRequest request, HttpServletResponse response, TempResultListDTO tmpResultListDTO) {
		StringTokenizer tokens = new StringTokenizer(oneActionRowObject.getVar(), ";,", false);
		String strToken;
		String valueString = oneActionRowObject.getValueString();
		String[] array = valueString.substring(valueString.indexOf("|")+1).split(",");
		String str;
		int index=0;
		int length=array.length;
		while (tokens.hasMoreElements()) {
			strToken = tokens.nextToken();
			if (strToken.equals(";")) continue;
			// Extra names are ignored once the values run out.
			if(index>=length)break;
			// The index advances even when a name is not storable, so later names keep their
			// positions.
			str=array[index++];
			str=ActionVarManagement.replaceAllVarWithValue("DB",str,request,tmpResultListDTO);
			if (ActionVarManagement.isVarNameForRestore(strToken, request, tmpResultListDTO)) {
				str=CodecHelper.getMd5(str);
				ActionVarManagement.addVar(strToken, str, request, response, tmpResultListDTO);
			}
		}

	}
}
