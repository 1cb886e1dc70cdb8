/*
 * Accepts directory entries that are not hidden and are either directories or end in one of the
 * listed video, audio, image or archive extensions. Each isX method lower-cases the name and tests
 * its suffix, and accept ORs all of them together.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 媒体文件格式过滤器
 */
public class MediaFileFilter implements FilenameFilter {

	public boolean isAvi(String name) {
		// Lower-casing first makes the match case-insensitive: "Clip.AVI" becomes "clip.avi" and
		// passes.
		if (name.toLowerCase().endsWith(".avi")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	
	public boolean isMkv(String name) {
		if (name.toLowerCase().endsWith(".mkv")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public boolean isMp4(String name) {
		if (name.toLowerCase().endsWith(".mp4")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public boolean isWma(String name) {
		if (name.toLowerCase().endsWith(".wma")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	
	public boolean isMov(String name) {
		if (name.toLowerCase().endsWith(".mov")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRm(String name) {
		// ".rm" is tested as a whole suffix, so "a.rmvb" fails here and is matched by isRmvb
		// instead.
		if (name.toLowerCase().endsWith(".rm")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isMpg(String name) {
		// Both the .mpg and .mpg2 suffixes are accepted.
		if (name.toLowerCase().endsWith(".mpg")
				|| name.toLowerCase().endsWith(".mpg2")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFlv(String name) {
		if (name.toLowerCase().endsWith(".flv")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	
	
	public boolean isRmvb(String name) {
		if (name.toLowerCase().endsWith(".rmvb")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	
	
	
	public boolean isGif(String name) {
		if (name.toLowerCase().endsWith(".gif")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isJpg(String name) {
		if (name.toLowerCase().endsWith(".jpg")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isJpeg(String name) {
		if (name.toLowerCase().endsWith(".jpeg")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPng(String name) {
		if (name.toLowerCase().endsWith(".png")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public boolean isArchive(String name) {
		if (name.toLowerCase().endsWith(".rar")
				|| name.toLowerCase().endsWith(".zip")) {
			return true;
		} else {
			return false;
		}
	}

	
	

	@Override
	public boolean accept(File dir, String name) {
         // The File is rebuilt from dir and name only to check its hidden and directory state. A
         // hidden entry is rejected before any extension test.
         File  file=new File(dir+File.separator+name);
		if(file.isHidden()){
			return false;
		}else{
			// Directories pass whatever their name, so a folder named "photos" is kept.
			return isAvi(name) || isMp4(name) || isMkv(name) || isWma(name) || isMov(name) || isRm(name) || isMpg(name)
					      || isFlv(name) || isRmvb(name) || isJpeg(name) || isGif(name) || isJpg(name) || isPng(name)
					      || isArchive(name) || (file.isDirectory());
		}
		
	}

}
