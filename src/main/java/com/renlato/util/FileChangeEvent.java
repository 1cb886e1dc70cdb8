/*
 * Immutable pair of a changed file's full path and its WatchEvent kind, built by
 * DirectoryWatcher.notifyChange for its observers.
 */
package com.renlato.util;

import java.nio.file.WatchEvent;

public class FileChangeEvent {

    private final String path;
    private final WatchEvent.Kind<?> kind;
    
    public FileChangeEvent(String path, WatchEvent.Kind<?> kind){
        this.path=path;
        this.kind=kind;
    }

    public String getPath() {
        return path;
    }

    public WatchEvent.Kind getKind() {
        return kind;
    }
}
