/*
 * Watches one directory through the NIO WatchService for create, modify and delete events and
 * passes each one to Observers as a FileChangeEvent. The constructor registers the directory,
 * start runs the blocking event loop on a single background thread, and stop closes the service.
 * Each event path is the watched directory joined with the entry name.
 */
package com.renlato.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DirectoryWatcher extends Observable {
    private WatchService watchService;
    private Path watchedPath;
    private WatchKey watchKey;
    private Executor executor=Executors.newSingleThreadExecutor();
    
    @SuppressWarnings("unchecked")
    static <T> WatchEvent<T> castEvent(WatchEvent<?> event){
        return (WatchEvent<T>)event;
    }
    
    public DirectoryWatcher(String path) throws IOException {
        watchService = FileSystems.getDefault().newWatchService();
        watchedPath = Paths.get(path);

        watchKey = watchedPath.register(watchService,
            StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_MODIFY,
            StandardWatchEventKinds.ENTRY_DELETE
            );

    }
    
    public void start(){
      // loopTask is a single FutureTask, which runs only once, so any later start call does
      // nothing more.
      executor.execute(loopTask);
    }
    
    public void stop() throws IOException{
        // Closing the service makes a blocked take() throw ClosedWatchServiceException, which ends
        // processEvents; loopTask keeps that exception.
        watchService.close();
        ((ExecutorService)executor).shutdown();
        executor=null;
    }
    
    FutureTask<Integer> loopTask=new FutureTask<Integer>(new Callable() {
        public Integer runLoop() throws InterruptedException{
            processEvents();
            return 0;
        }

        @Override
        public Object call() throws Exception {
            return runLoop();
        }
    });
    
    
    void processEvents() {
      for(;;) {
        WatchKey key;
        try {
          // wait for a process event has arrived
          key = watchService.take(); 
        } catch (InterruptedException ex) {
          return;
        }

        // process the set of queued events
        for(WatchEvent<?> event : key.pollEvents()) {
          // get event type
          WatchEvent.Kind<?> kind = event.kind();
          // handle OVERFLOW event
          if(kind == StandardWatchEventKinds.OVERFLOW) continue;
          // Events that reach this point are create, modify or delete, and their context is the
          // entry's name relative to watchedPath.
          WatchEvent<Path> e = castEvent(event);
          // get the file name for the event
          Path path = e.context();
          // dispatch readable event 
          this.notifyChange(watchedPath.toString()+ File.separator + path.getFileName().toString(), kind);
  

        }

        // IMPORTANT: The key must be reset after processed
        watchKey.reset();
      }
    }

    void notifyChange(String path, WatchEvent.Kind<?> kind){
        // Observable delivers notifications only after setChanged, so without this call observers
        // would receive nothing.
        setChanged();
        notifyObservers(new FileChangeEvent(path, kind));
    }
}
