package com.renlato.util;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

public class FileTreeItem extends TreeItem<File> {
        private boolean childrenLoaded = true;
        private boolean fileFlag;
        private boolean fileChecked=true;

        public FileTreeItem(File file) {
            super(file);
        }

        @Override
        public ObservableList<TreeItem<File>> getChildren() {
            if (childrenLoaded) {
            	childrenLoaded = false;
                super.getChildren().setAll(loadChildren(this));
            }
            return super.getChildren();
        }

        @Override
        public boolean isLeaf(){
        	if(fileChecked){
        		fileChecked=false;
        		fileFlag=getValue().isFile();
        	}
        	
        	return fileFlag;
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
