/*
 * Runs a JavaFX media-import window with a tree of drive roots on the left, a thumbnail grid of
 * the selected folder in the center and a drop area of chosen files on the right. Selecting a
 * folder calls generateThumbnails, which builds any missing cached thumbnails on a two-thread pool
 * and then calls showFolder to fill the grid with more background tasks. Dragging selected grid
 * cells onto the right pane adds them to selectedFiles, adds a preview row with a remove button
 * for each, and enables the next button. nextButton then either saves the files as SFile records
 * and adds them to the main window's current tab, or opens a DirSelectDialog in create mode.
 * Thumbnails are cached under userDir/res/thumbs/<absolute hash of the folder>, and that path must
 * be built the same way in every method that reads or writes it.
 */
package app.importer;

import dao.SFileManager;

import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.renlato.LookupTables;
import com.renlato.MainController;
import com.renlato.Main;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.Ffmpeg;
import com.renlato.util.FileTreeItem;
import com.renlato.util.ImageFilter;
import com.renlato.util.AppUtils;
import com.renlato.util.ImageUtil;
import com.renlato.util.MediaFileFilter;

import dialog.DirSelectDialog;
import dialog.FileTreeCell;
import dialog.FlowFileSelector;
import dialog.GridFileSelector;
import dialog.IconButton;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import com.jhlabs.image.ScaleFilter;

/**
 * The FXML fields must be injected before setTemplate or initialize runs, because both use them
 * directly.
 */
public class MediaSelectController implements Initializable {
   private Main mainApp;
    @FXML private TreeView<File> leftContain;
    @FXML private ScrollPane centerContain;
    @FXML private ScrollPane rightContain;
    @FXML private HBox bottomContain;
    @FXML private Button nextButtonId;
    /**
     * Icon for directory cells in showFolder, loaded from the classpath when the controller is
     * constructed.
     */
    Image folderIcon = new Image(ResourceHolder.class.getResourceAsStream("/com/renlato/img/Folder_pic_128px.png"));
    /**
     * Icon for grid files that are neither the listed image types nor the listed video types.
     */
    Image compressedIcon = new Image(ResourceHolder.class.getResourceAsStream("/com/renlato/img/compressed_72px.png"));
    /**
     * Target box passed to AppUtils.computeRatio when scaling images; video views are sized from
     * it as 80 by 60 (60+20, 80-20).
     */
    private int thumbWidth=60,thumbHeight=80;
    /**
     * Chooses the nextButton branch: save the records directly, or open the template dialog.
     */
    private boolean createMode=false;
    private Integer templateId;
    private String templateName;
    /**
     * Filled by loadRootDirectories and read by setupTree, so initialize must call them in that
     * order.
     */
    private ArrayList<String> rootPaths=new ArrayList<String>();
    /**
     * Shared by generateThumbnails and showFolder; shutdownAndClear shuts it down, and
     * generateThumbnails creates a new pool if it finds it shut down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Files dropped on the right pane, without duplicates; grid cells whose file is in this list
     * are drawn at 0.4 opacity.
     */
    private final ObservableList<File> selectedFiles =FXCollections.observableArrayList();
    private GridFileSelector fileGrid;
    private AnchorPane previewPane;
    Stage stage;
    
    public void setMainApp(Main mainApp) {
        this.mainApp = mainApp;
    }
    /**
     * templateId must not be null, since it is unboxed in the comparison; only ids 2 and 3 turn on
     * create mode, and any other id relabels the button. The button stays disabled until a drop
     * adds a file.
     */
    public void setTemplate(Integer templateId,String templateName){
    	this.templateId=templateId;
    	this.templateName=templateName;
    	this.createMode=templateId==2||templateId==3;
    	if(!createMode){ nextButtonId.setText("保     存"); }
    	nextButtonId.setDisable(true);
    }
    
    /**
     * shutdown stops new submissions but lets tasks already queued finish; the list is cleared
     * only when the window is cancelled, because nextButton still reads it afterwards.
     */
    public void shutdownAndClear(boolean clear){
    	executor.shutdown();
    	if(clear){ selectedFiles.clear();}
    }
    
    @Override
	public void initialize(URL location, ResourceBundle resources) {
    	loadRootDirectories();
    	setupTree();
    	
		// The center pane leaves room for the 200-wide tree, the 200-wide drop pane and other
		// chrome; on a 1920x1080 screen it comes to 1320 by 830.
		centerContain.setPrefSize(LookupTables.screenBounds.getWidth()-400-200,LookupTables.screenBounds.getHeight()-200-50);
		centerContain.setId("ScrollPane-custom");
		fileGrid=createFileGrid();
		previewPane=createPreviewPane();
		setupDropTarget();
	}

    public void resizeBottomBar(){
    	bottomContain.setPrefSize(LookupTables.screenBounds.getWidth()-400, 50);
    }
    
    /**
     * Makes the right pane the drop target and shows one removable preview row per dropped file.
     */
    private void setupDropTarget(){
    	rightContain.setStyle("-fx-background-color:white;");
    	rightContain.setPrefSize(200, LookupTables.screenBounds.getHeight()-200-50);
    	final FlowPane flowPane=new FlowPane();
    	flowPane.setVgap(8); flowPane.setHgap(4);
    	flowPane.setPadding(new Insets(10,3,10,3));
        flowPane.setAlignment(Pos.CENTER_LEFT);
        flowPane.setPrefWrapLength(200);
        flowPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        rightContain.setContent(flowPane);
        // Must match the thumbnail root built in generateThumbnails and showFolder, or the preview
        // finds no cached image.
        final String thumbRoot=LookupTables.userDir+File.separator+"res"+File.separator+"thumbs";
    	rightContain.setOnDragOver(new EventHandler<DragEvent>(){
			@Override
			public void handle(DragEvent event) {
				// Accepts only drags that carry files and start outside this pane, such as the
				// grid's drag.
				if(event.getGestureSource()!=rightContain
						&&event.getDragboard().hasFiles())
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				event.consume();
			}
    		
    	});
    	rightContain.setOnDragDropped(new EventHandler<DragEvent>(){
			@Override
			public void handle(DragEvent event) {
				for(final File file:event.getDragboard().getFiles()){
					// Skipping a file already chosen keeps the list and the preview rows
					// one-to-one.
					if(selectedFiles.contains(file)){continue;}
					selectedFiles.add(file);
					// thumbnails are cached per source folder, keyed by the folder's hash
					String thumbDir=thumbRoot+File.separator+Math.abs(file.getParentFile().hashCode());
					String thumbPath=thumbDir+File.separator+file.getName();
					final String fileExtension=Files.getFileExtension(file.getAbsolutePath());
					if(AppUtils.isVideoExtension(fileExtension)){
						// Video thumbnails are stored as the base name plus .jpg, so clip.mp4 is
						// looked up as clip.jpg.
						thumbPath=thumbDir+File.separator+Files.getNameWithoutExtension(file.getAbsolutePath())+".jpg";
					}
					Image image=new Image("file:"+thumbPath);
					// Archives show the bundled icon instead of a cached thumbnail.
					if(AppUtils.isArchiveExtension(fileExtension)){
						image=new Image (this.getClass().getResourceAsStream("/com/renlato/img/compressed_72px.png"));
					}
					// The cached image size drives the view: an image thumbnail of 60x80 is shown
					// at 30x40, while a video is shown 50 wide at half its height.
					final double width=image.getWidth();
					final double height=image.getHeight();
					final HBox box=new HBox();
					ImageView view=new ImageView(image);
					if(AppUtils.isVideoExtension(fileExtension)){
						 box.setSpacing(5);
						 box.setPrefSize(75, 36);
						 box.setAlignment(Pos.CENTER_LEFT);
						 view=new ImageView(image);
				         view.setFitWidth(50);
				         view.setFitHeight(height/2);
					}else if(AppUtils.isImageExtension(fileExtension)){
						box.setSpacing(5);
						box.setPrefSize(thumbWidth, 35);
						box.setMinSize(thumbWidth, 35);
						box.setMaxSize(thumbWidth, 35);
				        box.setAlignment(Pos.CENTER_LEFT);
						view.setFitWidth(width/2);
				        view.setFitHeight(height/2);
					}
					// The remove button undoes this drop: it drops the file from the list and the
					// pane, then finds the grid cell whose "info" property holds the file and
					// clears its dimming and selection.
					final IconButton removeButton=new IconButton("/com/renlato/img/Cancel_File_24.png");
					removeButton.setOnAction(new EventHandler<ActionEvent>(){
						@Override
						public void handle(ActionEvent event) {
							selectedFiles.remove(file);
							flowPane.getChildren().remove(box);
							for(Node n:fileGrid.getChildren()){
								if(file.equals(((HBox)n).getProperties().get("info"))){
									n.setStyle(null);
									fileGrid.getSelectedNodes().remove(n);
									break;
								}
							}
							// Disables the button again once the last preview row is removed.
							if(flowPane.getChildren().size()==0){ nextButtonId.setDisable(true);}
						}
					});
					box.getChildren().addAll(view,removeButton);
					flowPane.getChildren().add(box);
				}
				// Passes the full chosen list to the grid after each drop.
				fileGrid.setDisabledFiles(selectedFiles);
				if(selectedFiles.size()>0)
					nextButtonId.setDisable(false);
				event.setDropCompleted(true);
				event.consume();
			}
    	});
    }
    
    /**
     * Builds the center grid, 150 narrower than the center pane, whose selected cells can be
     * dragged to the drop pane.
     */
    public GridFileSelector createFileGrid(){
    	final GridFileSelector grid=new GridFileSelector();
    	grid.setPrefSize(LookupTables.screenBounds.getWidth()-400-200-150, LookupTables.screenBounds.getHeight()-200-50);
    	grid.setHgap(10); grid.setVgap(10);
    	grid.setPadding(new Insets(15,15,15,15));
        grid.setStyle("-fx-background-color:white;");
        grid.setOnDragDetected(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				// No file drag starts while the static GridFileSelector.dragging flag is set, or
				// when nothing is selected.
				if(GridFileSelector.dragging)return;
				final LinkedList<File> files=grid.getSelectedFiles();
				if(files.size()==0){ return; }
				// The dragboard carries the selected files; the drop pane accepts copy or move.
				Dragboard db=grid.startDragAndDrop(TransferMode.ANY);
				ClipboardContent content=new ClipboardContent();
			    content.putFiles(files);
			    db.setContent(content);
			    event.consume();
			}
        });
        grid.setOnDragDone(new EventHandler<DragEvent>(){
			@Override
			public void handle(DragEvent event) {
				// Once the drag ends, every selected cell is dimmed with the same style showFolder
				// gives to files already chosen.
				for(Node n:grid.getSelectedNodes()){
					n.setStyle("-fx-opacity:0.4;");
				}
				event.consume();
			}
        });
        return grid;
    }
    
    /**
     * The pane holds fileGrid as its first child, and showFolder also hands it to the grid as the
     * overlay pane.
     */
    public AnchorPane createPreviewPane(){
    	AnchorPane pane=new AnchorPane();
    	pane.setPrefSize(LookupTables.screenBounds.getWidth()-400-200-150,LookupTables.screenBounds.getHeight()-200-50);
    	return pane;
    }
    
    /**
     * Collects each readable file-system root except the C: drive; the comparison ignores case, so
     * "c:\" is excluded as well.
     */
    public void loadRootDirectories(){
    	Iterable<Path> dirs=FileSystems.getDefault().getRootDirectories();
    	String cDrive=Paths.get("C:", "/").toFile().getPath();
    	for(int i=0;i<Iterables.size(dirs);i++){
    		Path dir=Iterables.get(dirs,i);
    		File drive=dir.toFile();   		
    		if(drive.canRead()
    				&&drive.getPath().compareToIgnoreCase(cDrive)!=0){
    			rootPaths.add(dir.toString());
    		}
    	}
    }
    
    /**
     * The root item is named from the COMPUTERNAME environment variable, and each drive becomes a
     * FileTreeItem child.
     */
    public void setupTree(){
    	TreeItem<File> root=new TreeItem<File>(new File(System.getenv("COMPUTERNAME")));
    	for(String path:rootPaths){
    		File file=new File(path);
    		FileTreeItem item=new FileTreeItem(file);
        	root.getChildren().add(item);
    	}
		leftContain.setRoot(root);
		leftContain.setPrefWidth(200);
		leftContain.setPrefHeight(LookupTables.screenBounds.getHeight()-200-50);
		leftContain.setCellFactory(t->new FileTreeCell());
		leftContain.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<File>>(){
			@Override
			public void changed(ObservableValue<? extends TreeItem<File>> observable, TreeItem<File> oldValue,
					TreeItem<File> newValue) {
				// The grid is cleared on every selection change, so a cleared selection leaves an
				// empty grid.
				fileGrid.getChildren().clear();
				if(observable.getValue()==null){return;}
				generateThumbnails(observable.getValue());
			}
        });
	}
    
    /**
     * Returns without building anything when the folder cannot be listed, such as a plain file or
     * an unreadable folder.
     */
    private void generateThumbnails(TreeItem<File> folderItem){
    	final File value=folderItem.getValue();
    	if(value.listFiles()==null){ return; }
    	// The pool is shut down by closePane and nextButton, so a later selection needs a fresh
    	// one.
    	if(executor.isShutdown()){ executor=Executors.newFixedThreadPool(2); }
    	String thumbRoot=LookupTables.userDir+File.separator+"res"+File.separator+"thumbs";
    	// Each folder gets its own cache directory, named from the absolute value of its File
    	// hashCode.
    	String thumbDir=thumbRoot+File.separator+Math.abs(value.hashCode());
    	final File thumbDirFile=new File(thumbDir);
    	if(!thumbDirFile.exists()){ thumbDirFile.mkdirs(); }
    	ProgressBar progressBar=new ProgressBar(0);
    	progressBar.setPrefWidth(650);
    	AnchorPane thumbBox=new AnchorPane();
    	thumbBox.getChildren().add(progressBar);
    	AnchorPane.setTopAnchor(progressBar, 1.);
    	centerContain.setContent(thumbBox);
    	// totalCount counts only files with no cached thumbnail under the same name; doneCount is
    	// raised by each task, even when it fails.
    	final AtomicInteger totalCount=new AtomicInteger(0);
		final AtomicInteger doneCount=new AtomicInteger(0);
    	for(final File file:value.listFiles(new ImageFilter())){
    		String thumbPath=thumbDir+File.separator+file.getName();
    		final File thumbFile=new File(thumbPath);
    		if(thumbFile.exists()){continue; }
    		totalCount.incrementAndGet();
    		
    		// Each task builds one missing thumbnail and then moves the progress bar or shows the
    		// folder.
    		final Task<Integer> worker=new Task<Integer>(){
    			protected void applyResult(Integer result) {
    				// Shows the grid only when every task has finished and the folder is still
    				// selected; otherwise it sets the progress fraction, so 3 done of 12 gives
    				// 0.25.
    				if(doneCount.get()==totalCount.get()&&leftContain.getSelectionModel().getSelectedItem()==folderItem){
    					centerContain.setContent(null);
    					showFolder(folderItem);
    				}else{
    					progressBar.setProgress((double)doneCount.get()/totalCount.get());
    				}
    			}

    			protected Integer compute() throws Exception {
    				BufferedImage src=null;
    				BufferedImage des=null;
    				try{
        				String fileExtension=Files.getFileExtension(file.getName());
        				// Images of these four types are scaled into the 60x80 box and written in
        				// their own format; video frames are produced by Ffmpeg as base name plus
        				// .jpg.
        				if(fileExtension.equalsIgnoreCase("jpg")
        						||fileExtension.equalsIgnoreCase("gif")
        						||fileExtension.equalsIgnoreCase("png")
        						||fileExtension.equalsIgnoreCase("jpeg")){
            				src=ImageUtil.toBufferedImage(Toolkit.getDefaultToolkit().getImage(file.getPath()));
            				double[] ratios=AppUtils.computeRatio(src.getWidth(), src.getHeight(), thumbWidth, thumbHeight);
            				        				
            				des=new ScaleFilter((int)ratios[0],(int)ratios[1]).filter(src, null);
            				ImageIO.write(des, fileExtension, thumbFile);
        				}else if(AppUtils.isVideoExtension(fileExtension)){
        					String thumbPathVideo=thumbDir+File.separator
        							+Files.getNameWithoutExtension(file.getAbsolutePath())+".jpg";   				
    						Ffmpeg.start(file.getPath(), "8", thumbPathVideo);
        				}
    				}catch(Exception e){
    					
    				}finally{
    					if(des!=null)des.flush();
        				if(src!=null)src.flush();
        				doneCount.incrementAndGet();
    				}
					return doneCount.get();
    			}

				@Override
				protected void updateValue(Integer arg0) {
					this.applyResult(arg0);
				}
				@Override
				protected Integer call() throws Exception {
					return compute();
				}
    		};
    	
    		executor.execute(worker);
    	}
    	// When no thumbnail was missing, totalCount is 0 and the folder is shown at once without
    	// waiting for any task.
    	if(doneCount.get()==totalCount.get()){
			centerContain.setContent(null);
			showFolder(folderItem);
    	}
    }
    
    /**
     * Builds one HBox cell per media file or subfolder and places them in a grid three cells wide;
     * cells for images and videos get their picture and labels later from pool tasks.
     */
    private void showFolder(TreeItem<File> folderItem){
    	fileGrid.getChildren().clear();
    	int rownum=0,column=0;
    	for(final File file:folderItem.getValue().listFiles(new MediaFileFilter())){
    		final HBox cell=new HBox();
    		cell.setFillHeight(false); cell.setPrefWidth(200);
    		cell.setSpacing(5); cell.setPadding(new Insets(5,8,5,8));
    		if(file.isFile())
    		{
    			String fileExtension=Files.getFileExtension(file.getName());
    			if(fileExtension.equalsIgnoreCase("jpg")
    					||fileExtension.equalsIgnoreCase("gif")
    					||fileExtension.equalsIgnoreCase("png")
    					||fileExtension.equalsIgnoreCase("jpeg")){
        			// Reuses the cached thumbnail or scales the source and writes the cache, then
        			// inserts the view as the cell's first child.
        			Task<ImageView> picThumb=new Task<ImageView>(){
    					protected void applyThumbnail(ImageView result) {
    						super.updateValue(result);
    						cell.getChildren().add(0, result);
    						
    						final VBox labelBox=new VBox();
    						labelBox.setFillWidth(false); labelBox.setPrefWidth(130); labelBox.setSpacing(2);

		    			    // Labels the cell with the names of the Dirs cached for this file's
		    			    // absolute path, if any.
		    			    ArrayList<Dir> linkedDirs=SFileManager.dirByPathCache.get(file.getAbsolutePath());
		    			    if(linkedDirs!=null){
		    			    	for(Dir linkDir:linkedDirs)
		    			    		labelBox.getChildren().add(new Label(linkDir.getName()));
		    			    }
		    			    cell.getChildren().add(labelBox);
		    			    // The "info" property ties the cell to its file; the drop pane's
		    			    // remove button finds the cell by it.
		    			    cell.getProperties().put("info", file);
		    			    // Dims a file that was already chosen before this folder was shown.
		    			    if(selectedFiles.contains(file)){cell.setStyle("-fx-opacity:0.4;");}
    					}
    					protected ImageView createThumbnail() throws Exception{
    						BufferedImage src=null;
    						BufferedImage des=null;
    						try{
        						String thumbRoot=LookupTables.userDir+File.separator+"res"+File.separator+"thumbs";
        						String thumbDir=thumbRoot+File.separator+Math.abs(folderItem.getValue().hashCode());
        						File thumbDirFile=new File(thumbDir);
        						if(!thumbDirFile.exists()){ thumbDirFile.mkdirs(); }
        						String thumbPath=thumbDir+File.separator+file.getName();
        						File thumbFile=new File(thumbPath);
        			    		Image image ;
                				ImageView view;
                				String fileExtension=Files.getFileExtension(file.getName());
        		    			// A cached thumbnail is loaded from disk; otherwise the scaled
        		    			// BufferedImage is written to the cache and converted to a JavaFX
        		    			// image.
        		    			if(thumbFile.exists()){
                					image=new Image("file:"+thumbPath); 
                					view=new ImageView(image);
        		    			}else{
                    				src=ImageUtil.toBufferedImage(Toolkit.getDefaultToolkit().getImage(file.getPath()));
                    				double[] ratios=AppUtils.computeRatio(src.getWidth(), src.getHeight(), thumbWidth, thumbHeight);
                    				        				
                    				des=new ScaleFilter((int)ratios[0],(int)ratios[1]).filter(src, null);
                    				ImageIO.write(des, fileExtension, thumbFile);
                					image=SwingFXUtils.toFXImage(des, new WritableImage(des.getWidth(),des.getHeight()));
                    				view=new ImageView(image);
        		    			}
        						// The view is shown at the thumbnail's own pixel size.
        						view.setFitHeight(image.getHeight());
        						view.setFitWidth(image.getWidth());
        					    view.setPickOnBounds(true);
        					    return view;
    						}finally{
    							if(des!=null)des.flush();
    							if(src!=null)src.flush();
    						}
    					}
    					@Override
    					protected void updateValue(ImageView result) {
		    			    this.applyThumbnail(result);
    					}
    					@Override
    					protected ImageView call() throws Exception {
    						return createThumbnail();
    					}
    				};
    				executor.execute(picThumb);
        		}else if(fileExtension.equalsIgnoreCase("avi")
        				||fileExtension.equalsIgnoreCase("mp4")
        				||fileExtension.equalsIgnoreCase("wma")
        				||fileExtension.equalsIgnoreCase("rm")
        				||fileExtension.equalsIgnoreCase("mpg")
        				||fileExtension.equalsIgnoreCase("mpg2")
        				||fileExtension.equalsIgnoreCase("flv")
        				||fileExtension.equalsIgnoreCase("rmvb")
        				||fileExtension.equalsIgnoreCase("mov")){
    				// Loads the cached video frame, or runs Ffmpeg to create it first and then
    				// loads it.
    				Task<ImageView> videoThumb=new Task<ImageView>(){
						protected void applyThumbnail(ImageView result) {
							super.updateValue(result);
							cell.getChildren().add(0, result);
							final VBox labelBox=new VBox();
							labelBox.setFillWidth(false); labelBox.setPrefWidth(110); labelBox.setSpacing(2);

							// Video cells show the file's base name above the linked Dir names,
							// while image cells show only the Dir names.
							labelBox.getChildren().add(new Label(Files.getNameWithoutExtension(file.getName())));
							ArrayList<Dir> linkedDirs=SFileManager.dirByPathCache.get(file.getAbsolutePath());
							if(linkedDirs!=null){
					    		for(Dir linkDir:linkedDirs)
		    			    		labelBox.getChildren().add(new Label(linkDir.getName()));
							}
			    			cell.getChildren().add(labelBox);
		    			    cell.getProperties().put("info", file);
		    			    if(selectedFiles.contains(file)){cell.setStyle("-fx-opacity:0.4;");}
		    			    
						}
						protected ImageView createThumbnail() throws Exception{
							ImageView view;
							BufferedImage src=null;
							BufferedImage des=null;
							try{
		    					String thumbRoot=LookupTables.userDir+File.separator+"res"+File.separator+"thumbs";
		    					String thumbDir=thumbRoot+File.separator+Math.abs(folderItem.getValue().hashCode());
		    					File thumbDirFile=new File(thumbDir);
		    					if(!thumbDirFile.exists()){ thumbDirFile.mkdirs(); }   				
		    					String thumbPathVideo=thumbDir+File.separator
		    							+Files.getNameWithoutExtension(file.getAbsolutePath())+".jpg";
		    					File thumbVideoFile=new File(thumbPathVideo);
		    					if(thumbVideoFile.exists()){
		    						Image image=new Image("file:"+thumbPathVideo);
	    							view=new ImageView(image);
		    					}else{
			    					Ffmpeg.start(file.getPath(), "8", thumbPathVideo);
			    					Image image=new Image("file:"+thumbPathVideo);
			    					view=new ImageView(image);
		    					}
		    					
			    				// Every video view is fixed at 80 by 60, whatever size the frame
			    				// is.
			    				view.setFitHeight(thumbHeight-20);
			    				view.setFitWidth(thumbWidth+20);
			    				view.setPickOnBounds(true);
			    				return view;
							}finally{
								if(des!=null)des.flush();
								if(src!=null)src.flush();
							}
						}
						
						@Override
						protected void updateValue(ImageView result) {
							applyThumbnail(result);
						}
						@Override
						protected ImageView call() throws Exception {
							return createThumbnail();
						}
    				};
    				executor.execute(videoThumb);
        		}else{
					// Other files get the compressed icon, 60 wide and with its height scaled to
					// keep the icon's proportions, plus the file name.
					ImageView view=new ImageView(compressedIcon);
					view.setFitHeight(thumbWidth*compressedIcon.getHeight()/compressedIcon.getWidth());
					view.setFitWidth(thumbWidth);
					view.setCache(true);
				    
					cell.getChildren().add(0, view);
					cell.getChildren().add(1, new Label(file.getName()));
					cell.getProperties().put("info", file);
        		}
    		}else if(file.isDirectory()){
				// Subfolders get the folder icon, sized the same way as the compressed icon.
				ImageView view=new ImageView(folderIcon);
				view.setFitHeight(thumbWidth*folderIcon.getHeight()/folderIcon.getWidth());
				view.setFitWidth(thumbWidth);
				view.setCache(true);
			    
				cell.getChildren().add(0, view);
				cell.getChildren().add(1, new Label(file.getName()));
				cell.getProperties().put("info", file);
    		}
    		
			// three cells per row
			fileGrid.add(cell, column, rownum);
			// Columns run 0 to 2, so the fourth file goes to column 0 of row 1.
			if(column<2){column++;}else{column=0;rownum++;}
    	}
    	// Removes the grid added by the previous call so that fileGrid appears only once in the
    	// pane.
    	if(previewPane.getChildren().size()>0){
        	previewPane.getChildren().remove(0);
    	}

    	previewPane.getChildren().add(0,fileGrid);
    	fileGrid.setOverlayPane(previewPane);
		centerContain.setContent(previewPane);

    }
    
	public void setStage(Stage stage) {
		this.stage=stage;
	}
   
	@FXML
	public void closePane(){
		shutdownAndClear(true);
		this.stage.close();
	}
	@FXML
	public void nextButton(){
		shutdownAndClear(false);
		if(!createMode){
			List<SFile> sfiles=new ArrayList<SFile>();
			ArrayList<Object[]> watchList=new ArrayList<Object[]>();
			for(File file:selectedFiles){
				SFile sfile=new SFile();
				sfile.setFpath(file.getAbsolutePath());
				if(!LookupTables.importedFolders.contains(file.getParent())){
					watchList.add(new Object[]{file.getParent(),"non"});
					LookupTables.importedFolders.add(file.getParent());
				}
				sfile.setVid(templateId);
				sfile.setVname(templateName);
				sfile.setVtype(3);
				sfile.setHit(0);
				sfile.setRemark("");
				sfile.setGrade(0);
				sfiles.add(sfile);
			}
			// Watch folders are inserted before the file records.
			SFileManager.getInstance().insertWatchFiles(watchList, false);
			SFileManager.getInstance().insertSFiles(sfiles);

			// Without a main controller the records are still saved, but no cells are added to any
			// view.
			MainController mainController=MainController.getInstance();
			if(mainController!=null){
				final TabPane tabPane=mainController.getCenterContain();
				Tab selectedTab=null;
				for(Tab tab: tabPane.getTabs()){
					if(tab.isSelected()){selectedTab=tab; break;}
				}
				@SuppressWarnings("unchecked")
				HashMap<String,Object> tabProperties=(HashMap<String,Object>)selectedTab.getUserData();
				final FlowFileSelector flowSelector=(FlowFileSelector)tabProperties.get("pane");
				final boolean showPics=(Boolean)tabProperties.get("switch");
				Dir currentDir=(Dir)tabProperties.get("dir");
				for(SFile file:sfiles){
					String extension=Files.getFileExtension(file.getFpath());
					// When "switch" is true only images become picture cells, and when it is false
					// only videos become video cells; other file types are saved but not shown.
					if(!showPics&&AppUtils.isVideoExtension(extension)){
						mainController.addVideoCell(flowSelector, file, currentDir);
					}else if(showPics&&AppUtils.isImageExtension(extension)){
						mainController.addPicCell(flowSelector, file, currentDir);
					}
				}
			}
			this.stage.close();
		}else{
			// Create mode passes the chosen files to the template dialog and leaves this window
			// open.
			DirSelectDialog selector=new DirSelectDialog
					(this.stage,"选择模板",selectedFiles,true,3);
			selector.setController(MainController.getInstance());
			selector.show();
		}
	}
	public static void main(String args[]) throws IOException, InterruptedException{
		System.out.println((double)12/14);
	}
}
