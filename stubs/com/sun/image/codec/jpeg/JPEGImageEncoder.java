// STAND-IN for com.sun.image.codec.jpeg.JPEGImageEncoder, which is gone from the JDK (removed
// in Java 7). This stand-in writes the image with the javax.imageio JPEG writer, using the
// compression quality of its JPEGEncodeParam.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
	private final OutputStream dest;
	private JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream dest) {
		this.dest = dest;
	}

	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param) {
		this.param = param;
	}

	/** 编码写入输出流；输出流本身不关闭 */
	public void encode(BufferedImage bi) throws IOException {
		Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext()) {
			throw new IOException("no JPEG ImageWriter");
		}
		ImageWriter writer = (ImageWriter) writers.next();
		ImageWriteParam iwp = writer.getDefaultWriteParam();
		iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		iwp.setCompressionQuality(param.quality);
		ImageOutputStream ios = ImageIO.createImageOutputStream(dest);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(bi, null, null), iwp);
		} finally {
			// 关闭 ImageOutputStream 会把缓存写入 dest，但不关闭 dest
			ios.close();
			writer.dispose();
		}
	}
}
