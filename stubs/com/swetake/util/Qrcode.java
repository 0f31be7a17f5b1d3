// STAND-IN for com.swetake.util.Qrcode (the old swetake QR code library), which is not served
// from any repository. This stand-in keeps the members that cn.obbelix.qdk.action.QREncoder
// calls and hands the encoding to ZXing (com.google.zxing:core).
package com.swetake.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class Qrcode {
	private char qrcodeErrorCorrect = 'M';
	private int qrcodeVersion = 0;

	public Qrcode() {
	}

	/** 纠错级别 'L','M','Q','H'；其它值按 'M' 处理 */
	public void setQrcodeErrorCorrect(char c) {
		qrcodeErrorCorrect = c;
	}

	/**
	 * 编码模式 'N' 数字, 'A' 字母数字, 'B' 8 位字节。ZXing 按内容自行选择模式
	 * （扫出的内容相同），所以此值不起作用。
	 */
	public void setQrcodeEncodeMode(char c) {
	}

	/** 版本 1..40；0 为按内容自动选择 */
	public void setQrcodeVersion(int v) {
		qrcodeVersion = v;
	}

	/**
	 * 生成码点矩阵，下标为 [x][y]，true 为黑点，不含四周空白区。
	 * 字节按 ISO-8859-1 转为文本，ZXing 以 8 位字节模式写回原样的字节（不加 ECI）。
	 * 内容超出所设版本的容量时抛出 IllegalArgumentException。
	 */
	public boolean[][] calQrcode(byte[] qrcodeData) {
		String text = new String(qrcodeData, StandardCharsets.ISO_8859_1);
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		if (qrcodeVersion > 0) {
			hints.put(EncodeHintType.QR_VERSION, Integer.valueOf(qrcodeVersion));
		}
		ByteMatrix matrix;
		try {
			matrix = Encoder.encode(text, toLevel(qrcodeErrorCorrect), hints).getMatrix();
		} catch (WriterException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		boolean[][] out = new boolean[matrix.getWidth()][matrix.getHeight()];
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				out[x][y] = matrix.get(x, y) == 1;
			}
		}
		return out;
	}

	private static ErrorCorrectionLevel toLevel(char c) {
		switch (c) {
		case 'L':
			return ErrorCorrectionLevel.L;
		case 'Q':
			return ErrorCorrectionLevel.Q;
		case 'H':
			return ErrorCorrectionLevel.H;
		default:
			return ErrorCorrectionLevel.M;
		}
	}
}
