/*
 * Filename filter that rejects hidden entries first, then accepts folders and files whose
 * extension AppUtils recognizes as video or archive.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

import com.google.common.io.Files;

/**
 * 视频文件，压缩文件，文件夹
 */
public class VideoFileFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		File f = new File(dir + File.separator + name);
		if (f.isHidden()) {
			return false;
		}
		String ext = Files.getFileExtension(name);
		return AppUtils.isVideoExtension(ext) || AppUtils.isArchiveExtension(ext) || f.isDirectory();
	}
}
