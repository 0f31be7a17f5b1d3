// STAND-IN for com.sun.image.codec.jpeg.JPEGCodec, which is gone from the JDK (removed in
// Java 7). This stand-in keeps only what cn.obbelix.qdk.db.ActionServlet_showDbImg calls and
// hands the encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	private JPEGCodec() {
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
