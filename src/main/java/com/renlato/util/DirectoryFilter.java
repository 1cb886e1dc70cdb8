/*
 * Accepts only subdirectories that are neither hidden nor named with a leading dot, so ".git" is
 * rejected while a visible "pics" folder passes.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

public class DirectoryFilter  implements FilenameFilter {

	public boolean accept(File dir, String name) { 
		File f=new File(dir + File.separator + name);
		
		return f.isDirectory() && !f.isHidden() && !f.getName().matches("^(\\.).*");
    }
	
	public static void printParentHash(String[] args) {  
		File f2=new File("F:\\pic\\IMG_0279.jpg");
		File f1=new File("F:\\pic");
		System.out.println(Math.abs(f2.getParentFile().hashCode()));
	}
}
