/*
 * Filename filter for picture-and-archive listings: it rejects hidden entries and keeps
 * directories plus names ending, in any letter case, with .jpeg, .gif, .jpg, .png, .rar or .zip.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

public class ImageAndArchiveFilter  implements FilenameFilter {

    public boolean isGif(String s){  
        // Lower-casing first makes "A.GIF" match as well.
        if(s.toLowerCase().endsWith(".gif"))
        	return  true;
        return false;
    }  
    
    public boolean isJpg(String s){  
        if(s.toLowerCase().endsWith(".jpg"))
        	return  true;
        	return false;
    }  
    
    public boolean isJpeg(String s){  
        if(s.toLowerCase().endsWith(".jpeg"))
        	return  true;
        	return false;
    }  
    
    public boolean isPng(String s){  
        if(s.toLowerCase().endsWith(".png"))
        	return  true;
        	return false;
    }  


    public boolean isArchive(String s){
        if(s.toLowerCase().endsWith(".rar") || s.toLowerCase().endsWith(".zip"))
        	return true;
        return false;
    }
    
    public boolean accept(File dir, String name) { 
    	
    	// The entry is rebuilt from dir and name to test its hidden and directory status; the name
    	// checks run first and short-circuit before isDirectory.
    	File f=new File(dir + File.separator + name);
    	if(f.isHidden()){
    		return false;
    	}
    	
    	 //图片文件，压缩文件，文件夹
        return isJpeg(name) || isGif(name) || isJpg(name) || isPng(name)|| isArchive(name)||f.isDirectory(); 
    }
    
    /**
     * Prints a separator and the number of accepted entries in a fixed folder.
     */
    public static void printFileCount(String[] args) {  
           File f=new File("F:\\pic\\人体艺术\\2");
           File[] flist = f.listFiles(new ImageAndArchiveFilter());//验证规则。  
           System.out.println("---------------------------------");  
           System.out.println(flist.length);  
     }
}
