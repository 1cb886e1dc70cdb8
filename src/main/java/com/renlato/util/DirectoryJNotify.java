/*
 * Registers JNotify watches on one background thread and reacts to file events by updating SFile
 * records, dirByPathCache and the selected tab. Watches from watchDir listen for delete, modify
 * and rename events and keep their integer IDs in watchIDs. Watches from watchFlagdir listen only
 * for creation, show a popup, and keep "id###key" strings in watchStrs so that removeFlagdir can
 * drop one by key. Both registration methods block until the worker returns the ID. shutdown
 * removes every recorded watch other than -1 before stopping the executor.
 */
package com.renlato.util;

import com.renlato.LookupTables;
import com.renlato.MainController;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import dao.SFileManager;
import dialog.FlowFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.layout.HBox;

import javax.swing.ImageIcon;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

import org.apache.log4j.Logger;

public class DirectoryJNotify {

	Logger logger=Logger.getLogger(DirectoryJNotify.class);	
    /**
     * Folder of popup images; fileCreated picks a random file name from it for the notice icon.
     */
    private String windowsDir=LookupTables.userDir+File.separator+"package"+File.separator+"windows";
    private static DirectoryJNotify instance;
    /**
     * Single worker thread, so watch registrations run one at a time in the order they are
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ArrayList<Integer> watchIDs=new ArrayList<>();
    /**
     * Entries of the form "id###key", e.g. "5###inbox" for watch 5 under key "inbox".
     */
    private ArrayList<String> watchStrs=new ArrayList<>();
    
    public static DirectoryJNotify getInstance(){
        if(instance==null){
            instance=new DirectoryJNotify();
        }
        return instance;
    }
    
    public void watchFlagdir(String path,String key){
    	// task.get() blocks the caller until the worker has registered the watch, so the string is
    	// recorded before this method returns; if the wait fails, nothing is recorded.
    	FutureTask<String> task = new FutureTask<String>(new WatchWithKeyTask(path,key,true));
    	executor.execute(task);
        try {
			watchStrs.add(task.get());
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
    }
    
    public void watchDir(String path,boolean recursive){
    	// Same blocking pattern as watchFlagdir; a failed addWatch still yields -1, which is
    	// stored here and skipped at shutdown.
    	FutureTask<Integer> task = new FutureTask<Integer>(new WatchIdTask(path, recursive));
        executor.execute(task);
        try {
			watchIDs.add(task.get());
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
    }
    
    public static void main(String[] args) {
    	DirectoryJNotify m=DirectoryJNotify.getInstance();
        m.watchDir("f:/pic", false);
        m.watchDir("f:/pic/手机照片", false);
	}
    public void shutdown(){
        // A value of -1 marks a failed registration, which has no JNotify watch to remove.
        for(Integer i:watchIDs){
            if(i==-1){
                continue;
            }
            try {
                JNotify.removeWatch(i);
            } catch (JNotifyException e) {
                e.printStackTrace();
            }
        }
        for(String i:watchStrs){
        	int id=Integer.parseInt(i.split("###")[0]);
        	if(id==-1){
        		 continue;
        	}
        	try {
				JNotify.removeWatch(id);
			} catch (JNotifyException e) {
				 e.printStackTrace();
			}
        }
        executor.shutdownNow();
    }
    
    /**
     * Removes the first flag watch whose key equals flag; the key is taken as the text between the
     * first and second "###", so a key that contains "###" is cut at that point.
     */
    public void removeFlagdir(String flag){
    	for(String i:watchStrs){
    		int id=Integer.parseInt(i.split("###")[0]);
    		String key=i.split("###")[1];
    		if(id==-1){
    			 continue;
    		}
    		if(key.equals(flag)){
    			 try {
					JNotify.removeWatch(id);
				} catch (JNotifyException e) {
	 				e.printStackTrace();
				}
    			 // Breaking right after remove stops the for-each from advancing over the changed
    			 // list, which would otherwise raise ConcurrentModificationException.
    			 watchStrs.remove(i);
    			 break;
    		}
    	}
    }
    
    /**
     * Listener handed to JNotify for every watch; it edits stored records directly but defers tab
     * edits to the JavaFX thread through Platform.runLater.
     */
    public class FileEventListener implements JNotifyListener{

        @Override
        public void fileRenamed(int wd, String rootPath, String oldName, String newName) {
            logEvent("renamed " + rootPath + " : " + oldName + " -> " + newName);
            // Every SFile stored under the old full path is repointed, e.g. renaming a.jpg to
            // b.jpg inside pics moves its records from pics/a.jpg to pics/b.jpg.
            List<SFile> olds=SFileManager.getInstance().findSFilesByPath((rootPath + File.separator + oldName));
            for(SFile sf:olds){
            	String old=sf.getFpath();
            	sf.setFpath((rootPath + File.separator + newName));
            	SFileManager.getInstance().updateSFile(sf);       
            	        	
            	// Searches the record list of the same vid for the old path; only the first match
            	// gets the new path and file name.
            	List<SFile> vidSfs=SFileManager.getInstance().findSFilesByVid(sf.getVid());
            	for(int i=0;i<vidSfs.size();i++){
            		if(vidSfs.get(i).getFpath().equals(old)){
            			vidSfs.get(i).setFpath(sf.getFpath());
            			vidSfs.get(i).setFilename(newName);
            			break;
            		}
            	}
            	
            	// The directory cache is keyed by path, so its entry moves from the old key to the
            	// new one.
            	if(SFileManager.dirByPathCache.containsKey(old)){
            		ArrayList dirs=SFileManager.dirByPathCache.get(old);
					SFileManager.dirByPathCache.remove(old);
					SFileManager.dirByPathCache.put(sf.getFpath(), dirs);
            	} 
            }
            SFileManager.getInstance().saveCache();
            Platform.runLater(()->{updateTab((rootPath + File.separator + oldName),
            		(rootPath + File.separator + newName),1);});
            
        }

        @Override
        public void fileModified(int wd, String rootPath, String name) {
            logEvent("modified " + rootPath + " : " + name);
        }

        @Override
        public void fileDeleted(int wd, String rootPath, String name) {
            logEvent("deleted " + rootPath + " : " + name);

            // Records under the deleted path are removed from the store, from the first matching
            // entry in their vid list, and from dirByPathCache; the cache is then saved once.
            List<SFile> olds=SFileManager.getInstance().findSFilesByPath((rootPath + File.separator + name));
            for(SFile sf:olds){
            	String old=sf.getFpath();
            	SFileManager.getInstance().deleteSFile(sf);
            	
            	List<SFile> vidSfs=SFileManager.getInstance().findSFilesByVid(sf.getVid());
            	for(int i=0;i<vidSfs.size();i++){
            		if(vidSfs.get(i).getFpath().equals(old)){
            			vidSfs.remove(i);
            			break;
            		}
            	}
            	
            	if(SFileManager.dirByPathCache.containsKey(old)){
					SFileManager.dirByPathCache.remove(old);
            	}
            }
            SFileManager.getInstance().saveCache();
            Platform.runLater(()->{updateTab((rootPath + File.separator + name),
            			null,0);});
            
        }
        
    	/**
    	 * Acts only on the selected tab, whose userData map holds "pane" and "dir". Flag 0 removes
    	 * the cell whose "info" File has oldPath, flag 1 replaces that cell with one for newPath,
    	 * and any other flag does nothing. If no tab is selected, nothing changes.
    	 */
    	public void updateTab(String oldPath,String newPath,int flag){
    		MainController mainController = MainController.getInstance();
    		Tab selectedTab=null;
    		for (Tab tab : mainController.getCenterContain().getTabs()) {
    			if(tab.isSelected()){
    				selectedTab=tab;
    				break;
    			}
    		}
    		if(selectedTab==null){return;}
    		FlowFileSelector pane=(FlowFileSelector)((HashMap)selectedTab.getUserData()).get("pane");
    		Dir dir=(Dir)((HashMap)selectedTab.getUserData()).get("dir");
    		switch(flag){
    			case 0 ://delete
    				for(Node cell:pane.getChildren()){
    					if(((File)(cell.getProperties().get("info"))).getAbsolutePath().equals(oldPath)){
    						pane.getChildren().remove(cell);
    						break;
    					}
    				}
    				break;
    			case 1 ://rename
    				for(int i=0;i<pane.getChildren().size();i++){
    					Node cell=pane.getChildren().get(i);
    					if(((File)(cell.getProperties().get("info"))).getAbsolutePath().equals(oldPath)){
    						 // HBox cells are rebuilt as picture cells and any other cell as a
    						 // video cell, each from a new SFile that carries only the new path.
    						 if(cell instanceof HBox){
    							pane.getChildren().remove(cell);
     							SFile sf=new SFile();
    							sf.setFpath(newPath);
    							mainController.addPicCell(pane, sf, dir);
    							break;
    						}else{
    							pane.getChildren().remove(i);
     							SFile sf=new SFile();
    							sf.setFpath(newPath);
    							mainController.addVideoCell(pane, sf, dir);
    							break;
    						} 
    					}
    				}
    				break;
    			default :
    		}
    		return;
    	}
    	
        @Override
        public void fileCreated(int wd, String rootPath, String name) {
            // Only flag-dir watches register FILE_CREATED, so this notice fires only for them,
            // naming the folder and the new file.
            PopupNotifier.getInstance().showMessage(new ImageIcon(windowsDir+File.separator+AppUtils.randomImageName()),rootPath+" 有新文件"+name+",请及时归档");
            
        }
        void logEvent(String message) {
            logger.info(message);
        }
    }
    
    /**
     * Registers a creation-only watch and returns "id###key"; the id is -1 when addWatch throws,
     * so the key is still recorded.
     */
    private class WatchWithKeyTask implements Callable{
    	
        private String path;
        private boolean recursive;
        private String key;
        
        public WatchWithKeyTask(String path,String key,boolean recursive){
            this.path=path;
            this.key=key;
            this.recursive=recursive;
        }
        
        public String watch() throws Exception{
            int mask=JNotify.FILE_CREATED;
            int watchID = -1;
            String res = watchID+"###"+key;
            try {
                watchID= JNotify.addWatch(path, mask, recursive, new FileEventListener());
                res= watchID+"###"+key;
            } catch (Exception e) {
                 e.printStackTrace();
            }
            return res;
        }

		@Override
		public Object call() throws Exception {
			return this.watch();
		}
    }
    
    /**
     * Registers a delete, modify and rename watch and returns its ID, or -1 when addWatch throws.
     */
    private class WatchIdTask implements Callable{
        private String path;
        private boolean recursive;
        
        public WatchIdTask(String path,boolean recursive){
            this.path=path;
            this.recursive=recursive;
        }
        
        public Integer watch() throws Exception{
            int mask=JNotify.FILE_DELETED 
                    | JNotify.FILE_MODIFIED 
                    | JNotify.FILE_RENAMED;
            int watchID = -1;
            try {
                watchID= JNotify.addWatch(path, mask, recursive, new FileEventListener());
            } catch (Exception e) {
                 e.printStackTrace();
            }
            return watchID;
        }

		@Override
		public Object call() throws Exception {
			return this.watch();
		}
    }
    
}
