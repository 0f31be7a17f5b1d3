/*
 * Collects the outcome of one action run: debug and error message lists, named temporary results,
 * a forward or redirect target, a success flag, and text to write straight into the response. The
 * constructor creates every holder, so the add and append methods work at once; setters may swap
 * them out. All direct output goes into one buffer. The XML and JSON appends also record its
 * format, and the encrypt flag decides whether getDirectResponseTextSignature signs plain text or
 * ciphertext.
 */
package cn.obbelix.qdk.action.result;

import cn.obbelix.qdk.constant.HTMLconstant;
import cn.obbelix.qdk.util.RSAEncryptUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

/**
 * @function 最基本的DTO,记录以下信息: 1)输出的信息 2)执行过程中的相关信息以便交给jsp等前台使用 3)forwardDTO的信息，
 *           比如forward到哪里，或者redirect到哪里等 4)是否执行无错误
 * 
 */
public class ActionServletResultDTO {
	private MessageListDTO debugTraceMessage; // debug时候跟踪步骤
	private TempResultListDTO tempResultListDTO; // 该service中产生的多个DTO的输出
	private boolean executeNormal = true; // 执行是否出错
	private ForwardDTO forwardDTO; // 转向的DTO
	private MessageListDTO errorMessage;
	private StringBuffer directResponseText;// 直接写入到网页中的文本
	/**
	 * Set by every append method and never cleared in this class, so it stays true even when only
	 * an empty string was appended.
	 */
	private boolean hasDirectResponseText = false;
	private boolean directResponseContentImg = false;// 是否内容是image

	/**
	 * Holds a data source name and an SQL string; it is set and read only through the
	 * Showdbimg_execute_dto accessors.
	 */
	private ShowDbImg_ExecuteUnitDTO showdbimgExecuteDto;

	/**
	 * Cleared by the first appendDirectResponseJSON call. The XML path never clears the JSON flag.
	 */
	private boolean directResponseXML = false;// 是否内容是xml
	private boolean directResponseJSON = false;// 是否内容是json

	/**
	 * Read only by getDirectResponseTextSignature; getDirectResponseTextEncrypt encrypts whatever
	 * this flag holds.
	 */
	private boolean encrypt = false;// 是否加密
	/**
	 * Not read anywhere in this class; it is only stored for callers.
	 */
	private boolean signature = false;// 是否签名

	/**
	 * After construction no holder is null, unless a setter later passes null.
	 */
	public ActionServletResultDTO() {
		forwardDTO = new ForwardDTO();
		tempResultListDTO = new TempResultListDTO();
		debugTraceMessage = new MessageListDTO();
		errorMessage = new MessageListDTO();
		directResponseText = new StringBuffer();
	}

	public void addDebugeMessage(String message) {
		debugTraceMessage.addMessage(message);
	}

	public void addErrorMessage(String message) {
		errorMessage.addMessage(message);
	}

	public void addTempvar(String varName, Object value) {
		tempResultListDTO.addVar(varName, value);
	}

	/**
	 * @param debugTraceMessage
	 *            The debugTraceMessage to set.
	 */
	public void setDebugTraceMessage(MessageListDTO debugTraceMessage) {
		this.debugTraceMessage = debugTraceMessage;
	}

	/**
	 * @return Returns the debugTraceMessage.
	 */
	public MessageListDTO getDebugTraceMessage() {
		return debugTraceMessage;
	}

	/**
	 * @param tempResultListDTO
	 *            The tempResultListDTO to set.
	 */
	public void setTempResultListDTO(TempResultListDTO tempResultListDTO) {
		this.tempResultListDTO = tempResultListDTO;
	}

	/**
	 * @return Returns the tempResultListDTO.
	 */
	public TempResultListDTO getTempResultListDTO() {
		return tempResultListDTO;
	}

	/**
	 * @param executeNormal
	 *            The executeNormal to set.
	 */
	public void setExecuteNormal(boolean executeNormal) {
		this.executeNormal = executeNormal;
	}

	/**
	 * @return Returns the executeNormal.
	 */
	public boolean isExecuteNormal() {
		return executeNormal;
	}

	/**
	 * @param forwardDTO
	 *            The forwardDTO to set.
	 */
	public void setForwardDTO(ForwardDTO forwardDTO) {
		this.forwardDTO = forwardDTO;
	}

	/**
	 * @return Returns the forwardDTO.
	 */
	public ForwardDTO getForwardDTO() {
		return forwardDTO;
	}

	/**
	 * @param errorMessage
	 *            The errorMessage to set.
	 */
	public void setErrorMessage(MessageListDTO errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return Returns the errorMessage.
	 */
	public MessageListDTO getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 直接文本输出的
	 */
	public StringBuffer getDirectResponseText() {
		return directResponseText;
	}

	/**
	 * Encrypts the whole buffer with the private key. Any exception is printed and the empty
	 * starting value is returned instead of ciphertext.
	 */
	public String getDirectResponseTextEncrypt() {
		String result = "";
		try {
			String s = directResponseText.toString();
			result = RSAEncryptUtil.encryptByPrivate(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns only the signature, not the text. When encrypt is true the ciphertext is signed, so
	 * a verifier must check it against the encrypted form. Any exception yields the empty starting
	 * value.
	 */
	public String getDirectResponseTextSignature() {
		String result = "";
		try {
			String s = directResponseText.toString();
			if (this.encrypt) {
				s = RSAEncryptUtil.encryptByPrivate(s);
			}
			result = RSAEncryptUtil.sign(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Plain text gets no header and no format flag.
	 */
	public void appendDirectResponseText(String sText) {
		directResponseText.append(sText);
		hasDirectResponseText = true;
	}

	public boolean isDirectResponseText() {
		return hasDirectResponseText;
	}

	public void setDirectResponseCotentImg(boolean directResponseCotentImg) {
		this.directResponseContentImg = directResponseCotentImg;
	}

	public boolean isDirectResponseCotentImg() {
		return this.directResponseContentImg;
	}

	public void setShowdbimg_execute_dto(
			ShowDbImg_ExecuteUnitDTO showdbimg_execute_dto) {
		this.showdbimgExecuteDto = showdbimg_execute_dto;
	}

	public ShowDbImg_ExecuteUnitDTO getShowdbimg_execute_dto() {
		return this.showdbimgExecuteDto;
	}

	/**
	 * The header is written only on the first XML append. For example, appending "<a/>" and then
	 * "<b/>" gives the header followed by "<a/><b/>". Text appended earlier stays ahead of the
	 * header.
	 */
	public void appendDirectResponseXML(String sText) {
		if (!directResponseXML) {
			this.directResponseText.append(HTMLconstant.XML_file_head);
			hasDirectResponseText = true;
			directResponseXML = true;
		}
		directResponseText.append(sText);
	}

	/**
	 * Text is appended before the flags are checked. The first call sets the JSON flag and clears
	 * the XML flag; later calls only append. No header is written.
	 */
	public void appendDirectResponseJSON(String sText) {
		directResponseText.append(sText);		
		if(!isDirectResponseJSON()){
			hasDirectResponseText = true;
			directResponseJSON = true;
			directResponseXML = false;
		}
	}

	public boolean isDirectResponseXML() {
		return this.directResponseXML;
	}

	public void setDirectResponseJSON(boolean directResponseJSON) {
		this.directResponseJSON = directResponseJSON;
	}

	public boolean isDirectResponseJSON() {
		return directResponseJSON;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public boolean isSignature() {
		return signature;
	}

	public void setSignature(boolean signature) {
		this.signature = signature;
	}
	
	
}
