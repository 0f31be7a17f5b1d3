// STAND-IN for com.sun.image.codec.jpeg.JPEGEncodeParam, which is gone from the JDK (removed
// in Java 7). This stand-in only carries the quality for JPEGImageEncoder (javax.imageio).
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	/** 压缩质量 0.0 ~ 1.0，默认 0.75 */
	float quality = 0.75f;

	JPEGEncodeParam() {
	}

	/** forceBaseline 不起作用：javax.imageio 写出的 8 位 JPEG 本来就是 baseline */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
