package com.obbelix.qdk.file;

/**
 * Holder idiom: one FileUpload is created lazily and thread-safely when first used.
 */
final class FileUploadHolder {

	static final FileUpload instance = new FileUpload();
	
	private FileUploadHolder() {}
	
}
