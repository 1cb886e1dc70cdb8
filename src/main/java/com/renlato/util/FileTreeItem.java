/*
 * TreeItem over a File that lists child directories through DirectoryFilter only when first asked.
 * It caches both the child list and the leaf flag, so later changes on disk are not seen.
 */
package com.renlato.util;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

public class FileTreeItem extends TreeItem<File> {
        private boolean firstTimeChildren = true;
        private boolean isLeaf;
        private boolean firstTimeLeaf=true;

        public FileTreeItem(File file) {
            super(file);
        }

        @Override
        public ObservableList<TreeItem<File>> getChildren() {
            if (firstTimeChildren) {
            	// The flag is cleared before loading, so a getChildren call made during setAll
            	// returns the list instead of loading again.
            	firstTimeChildren = false;
                super.getChildren().setAll(loadChildren(this));
            }
            return super.getChildren();
        }

        @Override
        public boolean isLeaf(){
        	if(firstTimeLeaf){
        		firstTimeLeaf=false;
        		// Computed once: only a regular file is a leaf, so a directory stays expandable
        		// even when it has no subfolders.
        		isLeaf=getValue().isFile();
        	}
        	
        	return isLeaf;
        }

    	private ObservableList<TreeItem<File>> loadChildren( TreeItem<File> item) {
    		File f = item.getValue();
    		if (f != null && f.isDirectory()) {
    			File[] files = f.listFiles(new DirectoryFilter());
    			if (files != null) {
    				ObservableList<TreeItem<File>> children = FXCollections.observableArrayList();

    				for (File childFile : files) {
    					//将所有的子节点加入
    					children.add(new FileTreeItem(childFile));
    				}

    				return children;
    			}
    		}

    		return FXCollections.emptyObservableList();
    	}

}
