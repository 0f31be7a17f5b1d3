/*
 * Parses multipart HTTP requests with Commons FileUpload into an UploadRequest that holds form
 * fields as parameters and accepted, non-empty files as UploadFile objects. The shared instance
 * from me() keeps defaults set by init; each shorter parseRequest overload fills in those defaults
 * for whatever it does not take and delegates to the full overload. That overload builds a new
 * DiskFileItemFactory and ServletFileUpload on every call, so settings from one call do not carry
 * into the next. Errors are logged and the request is returned with whatever was gathered before
 * the failure.
 */
package com.obbelix.qdk.file;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUpload {

	private static final ILogger log = LoggerFactory
			.getLogger(FileUpload.class);

	/**
	 * Used for part headers, which carry file names, and for decoding form-field values.
	 */
	private String encoding = "UTF-8"; // 解码

	private String saveDir = null; // 保存文件路径

	/**
	 * 10 * 1024 * 1024 = 10485760 bytes, i.e. 10 MiB for the whole request body.
	 */
	private int maxPostSize = 10 * 1024 * 1024; // 上传文件总量的最大值

	private int maxFileSize = 10 * 1024 * 1024; // 最大文件大小

	/**
	 * Items up to this size stay in memory; larger ones spill to temporary files in repository.
	 */
	private int sizeThreshold = 10 * 1024 * 1024; // 内存缓冲区大小

	/**
	 * Null lets the factory use its default temporary directory.
	 */
	private File repository = null;

	/**
	 * Null accepts every file.
	 */
	private UploadFileFilter uploadFileFilter = null;

	private ProgressListener progressListener = null;
	
	FileUpload() {
	}
	
	public static FileUpload me() {
		return FileUploadHolder.instance;
	}
	
	public void init(final String saveDir,
			final String encoding, final int maxPostSize,
			final int maxFileSize, final int sizeThreshold,
			final File repository, final UploadFileFilter uploadFileFilter,
			final ProgressListener progressListener) {
		// Every default is overwritten, so passing null clears the filter, listener or repository
		// for all later calls that rely on defaults.
		this.encoding = encoding; // 解码

		this.saveDir = saveDir; // 保存文件路径

		this.maxPostSize = maxPostSize; // 上传文件总量的最大值

		this.maxFileSize = maxFileSize; // 最大文件大小

		this.sizeThreshold = sizeThreshold; // 内存缓冲区大小

		this.repository = repository;

		this.uploadFileFilter = uploadFileFilter;

		this.progressListener = progressListener;

		StringBuilder strb = new StringBuilder("update-> ");
		strb.append("encoding: ").append(this.encoding).append(", saveDir: ")
				.append(this.saveDir).append(", maxPostSize: ")
				.append(this.maxPostSize).append(", maxFileSize: ")
				.append(this.maxFileSize).append(", threshold: ")
				.append(this.sizeThreshold).append(", repository: ")
				.append(this.repository).append(", uploadFileFilter: ")
				.append(this.uploadFileFilter).append(", progressLister: ")
				.append(this.progressListener);
		log.info(strb.toString());
	}

	// 解析request
	public UploadRequest parseRequest(HttpServletRequest request) {
		return parseRequest(request, this.saveDir, this.encoding,
				this.maxPostSize, this.maxFileSize, this.sizeThreshold,
				this.repository, this.uploadFileFilter, this.progressListener);
	}

	public UploadRequest parseRequest(HttpServletRequest request,
			String saveDir) {
		return parseRequest(request, saveDir, this.encoding, this.maxPostSize,
				this.maxFileSize, this.sizeThreshold, this.repository,
				this.uploadFileFilter, this.progressListener);
	}

	public UploadRequest parseRequest(HttpServletRequest request,
			String saveDir, int maxSize) {
		// One value caps both each file and the whole body, e.g. 2 MiB for both.
		return parseRequest(request, saveDir, this.encoding, maxSize, maxSize,
				this.sizeThreshold, this.repository, this.uploadFileFilter,
				this.progressListener);
	}

	/**
	 * Only the temporary directory differs from the defaults.
	 */
	public UploadRequest parseRequest(HttpServletRequest request, File repository) {
		return parseRequest(request, this.saveDir, this.encoding,
				this.maxPostSize, this.maxFileSize, this.sizeThreshold, repository,
				this.uploadFileFilter, this.progressListener);
	}
	
	public UploadRequest parseRequest(HttpServletRequest request,
			String saveDir, String encoding, int maxPostSize, int maxFileSize,
			int sizeThreshold, File repository,
			UploadFileFilter uploadFileFilter, ProgressListener progressListener) {
			
		DiskFileItemFactory factory = null; // 实例化factory对象
		factory = new DiskFileItemFactory();
		factory.setSizeThreshold(sizeThreshold); // 设置内存缓冲区大小，超过将产生临时文件并存储于临时目录中。
		if (repository != null) {
			factory.setRepository(repository); // 设置临时文件目录.
		}
		ServletFileUpload upload = new ServletFileUpload(factory);
		// A file over this limit, or a body over the total limit, makes parsing throw
		// FileUploadException, which is caught below and leaves the result without parameters or
		// files.
		upload.setFileSizeMax(maxFileSize); // 设置一个上传文件的最大值(每个文件)
		upload.setSizeMax(maxPostSize); // 设置上传文件总量的最大值(所有文件)
		upload.setHeaderEncoding(encoding);

		if (progressListener != null) { // 设置上传进度监听
			upload.setProgressListener(progressListener);
		}

		// Created before parsing so it can be returned even when parsing fails.
		UploadRequest mReq = new UploadRequest(request); // 封装新的HttpServletRequest
		try {
			List items = upload.parseRequest(request); // 从request取得所有的 item
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				if (item.isFormField()) { // 表单字段
					// Repeated field names are collected under one parameter by setParameter.
					mReq.setParameter(item.getFieldName(), item
							.getString(encoding));
				} else { // 文件字段
					// Skips file inputs left empty by the client: no file name or zero bytes.
					if (item == null || "".equals(item.getName())
							|| 0 == item.getSize()) {
						continue;
					}

					// The filter sees the name as sent by the client, which may include a path.
					if (uploadFileFilter != null && !uploadFileFilter.accept(item.getName())) {
						continue; // 忽略该文件
					}
					log.debug(new StringBuilder(item.getName())
							.append(", size: ").append(item.getSize())
							.append(", contentType: ").append(item.getContentType())
							.append(", inMemory: ").append(item.isInMemory()).toString());

					// 文件对象
					UploadFile uf = new UploadFile(item.getName(), item.getContentType(), item.getSize(), saveDir);
					uf.setInputStream(item.getInputStream());
					mReq.addFile(uf);
				}
			}
			log.debug("所有上传操作解析完成！");
		} catch (FileUploadException e) {
			log.error(e.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
		}
		return mReq;
	}
}
