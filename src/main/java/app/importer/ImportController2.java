/*
 * JavaFX controller for an import window. Its left tree lists readable filesystem roots other than
 * C:, its centre grid shows thumbnails for the selected folder, and its right pane collects files
 * dragged onto it. Selecting a tree node runs loadThumbnails, which creates any missing thumbnail
 * images on a two-thread pool and then calls showFiles to build the grid. The shared selectedFiles
 * list is filled by drops and emptied by per-item cancel buttons; it dims grid cells and enables
 * the next button. nextButton either stores the selection as records under the current template or
 * opens a dialog for choosing templates, depending on createMode.
 */
package app.importer;

import dao.SFileManager;

import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.renlato.LookupTables;
import com.renlato.Main;
import com.renlato.MainController;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.AppUtils;
import com.renlato.util.Ffmpeg;
import com.renlato.util.FileTreeItem;
import com.renlato.util.VideoFileFilter;

import dialog.DirSelectDialog;
import dialog.FileTreeCell;
import dialog.FlowFileSelector;
import dialog.GridFileSelector;
import dialog.IconButton;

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

public class ImportController2 implements Initializable{

	private Main mainApp;
	
	@FXML
	private TreeView<File> leftContain;
	@FXML
	private ScrollPane centerContain;
	@FXML
	private ScrollPane rightContain;
	@FXML
	private HBox bottomContain;
	
	@FXML
	private Button nextButtonId;
	
	/**
	 * Loaded once per controller from the classpath and shared by every directory cell that
	 * showFiles builds.
	 */
	Image folderImage = new Image(ImportController2.class.getResourceAsStream("/com/renlato/img/Folder_pic_128px.png"));
	Image compressedImage = new Image(ImportController2.class.getResourceAsStream("/com/renlato/img/compressed_72px.png"));
	/**
	 * Fit width for folder and archive icons; their height is scaled from it to keep the icon's
	 * aspect ratio.
	 */
	private int thumbWidth = 60;
	private int thumbHeight = 80;
	/**
	 * True only when templateId equals 1; it decides which branch nextButton takes.
	 */
	private boolean createMode;
	
	private Integer templateId;
	private String templateName;
	
	/**
	 * Filled by loadRootPaths and read by setupTree, so initialize must call them in that order.
	 */
	private ArrayList<String> rootPaths = new ArrayList<>();
	/**
	 * Stopped by shutdownAndClear and recreated in loadThumbnails when found shut down, so
	 * choosing another folder after a stop still works.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Files the user has dropped on the right pane, with no duplicates. The same list is handed to
	 * the grid as its disabled files, to the template dialog, and to the record-saving loop.
	 */
	private final ObservableList<File> selectedFiles = FXCollections.observableArrayList();
	private GridFileSelector thumbGrid;
	private AnchorPane gridHolder;
	
	public void setMainApp(Main mainApp){
		this.mainApp = mainApp;
	}
	
	/**
	 * A null templateId throws NullPointerException when it is unboxed for the comparison with 1.
	 * This method needs the FXML fields injected first, because it changes the next button.
	 */
	public void setTemplate(Integer templateId, String templateName){
		this.templateId = templateId;
		this.templateName = templateName;
		this.createMode = templateId == 1;
		// Outside create mode the button label is replaced. In both modes the button stays
		// disabled until a drop adds files.
		if(!createMode)nextButtonId.setText("保     存");
		nextButtonId.setDisable(true);
	}
	
	/**
	 * shutdown lets tasks already queued finish but refuses new ones. Passing false keeps the
	 * selection so nextButton can still read it.
	 */
	public void shutdownAndClear(boolean clear){
		executor.shutdown();
		if(clear){
			selectedFiles.clear();
		}
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		loadRootPaths();
		setupTree();
		// Leaves 600 px of width for the side panes and 250 px of height for the bars. On a
		// 1920x1080 screen this gives 1320x830.
		centerContain.setPrefSize(LookupTables.screenBounds.getWidth() - 400 - 200, LookupTables.screenBounds.getHeight() - 200 - 50);
		centerContain.setId("ScrollPane-custom");
		// thumbGrid must exist before setupDropZone installs handlers that use it, and before any
		// tree selection fills it.
		thumbGrid = createThumbGrid();
		gridHolder = createCenterPane();
		setupDropZone();
	}
	
	public void resizeBottomBar(){
		bottomContain.setPrefSize(LookupTables.screenBounds.getWidth() - 400, 50);
	}
	
	private void setupDropZone(){
		rightContain.setStyle("-fx-background-color:white;");
		rightContain.setPrefSize(200, LookupTables.screenBounds.getHeight() - 200 - 50);
		final FlowPane flowPane = new FlowPane();
		flowPane.setVgap(8);
		flowPane.setHgap(5);
		flowPane.setPadding(new Insets(10, 3, 10, 3));
		flowPane.setAlignment(Pos.CENTER_LEFT);
		flowPane.setPrefWrapLength(200);
		rightContain.setContent(flowPane);
		
		// Thumbnails live under userDir/res/thumbs, in a subfolder named after the absolute hash
		// of the parent folder. This is the same rule loadThumbnails and showFiles use, so a
		// dropped file finds the image generated there.
		String thumbDir = LookupTables.userDir + File.separator +"res" + File.separator + "thumbs";
		
		rightContain.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				// Accepts the drag only when it starts outside this pane and carries files, so the
				// pane's own content is never dropped onto itself.
				if (event.getGestureSource() != rightContain && event.getDragboard().hasFiles()) {            
	                /* allow for both copying and moving, whatever user chooses */
	                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
	            }   
	            event.consume();
			}
        });
        
        rightContain.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
            	for(File file : event.getDragboard().getFiles()){
            		// contains compares with File.equals, so dropping a file that is already
            		// chosen adds no second entry or box.
            		if(!selectedFiles.contains(file)){
            			selectedFiles.add(file);
            			// generate item
            			String thumbDirPath = thumbDir + File.separator + Math.abs(file.getParentFile().hashCode());
        				String thumbFilePath = thumbDirPath + File.separator + Files.getNameWithoutExtension(file.getAbsolutePath()) + ".jpg";
        				String ext = Files.getFileExtension(file.getAbsolutePath());
        				Image thumbImg = new Image("file:" + thumbFilePath);
        				// Archive files get the bundled compressed icon instead of a generated
        				// thumbnail.
        				if(AppUtils.isArchiveExtension(ext))thumbImg = new Image(getClass().getResourceAsStream("/com/renlato/img/compressed_72px.png"));
        				double imgW = thumbImg.getWidth();
        				double imgH = thumbImg.getHeight();
        				final HBox box = new HBox();
        				box.setSpacing(5);
        				box.setPrefSize(75, 36);
        				box.setAlignment(Pos.CENTER_LEFT);
        				ImageView img = new ImageView(thumbImg);
        				img.setFitWidth(50);
        				// The width is fixed at 50 and the height is half the image's own height.
        				// For example, a 120 px tall thumbnail is shown 60 px tall.
        				img.setFitHeight(imgH/2);
        				IconButton cancelBt = new IconButton("/com/renlato/img/Cancel_File_24.png");
        				cancelBt.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent arg0) {
								// Cancelling removes the file from the list and from the pane. It
								// then finds the grid cell whose "info" property is this file,
								// clears its dimmed style and removes it from the grid's
								// selection.
								selectedFiles.remove(file);
								flowPane.getChildren().remove(box);
								List<Node> nodes = thumbGrid.getChildren();
		    	            	VBox cVBox;
		    	            	for(Node n : nodes){
			    	        		// The cast assumes every grid child is a VBox, which holds for
			    	        		// cells created by showFiles.
			    	        		cVBox = (VBox)n;
			    	        		File info = (File)cVBox.getProperties().get("info");
			    	        		if(file.equals(info)){
			    	        			cVBox.setStyle(null);
			    	        			thumbGrid.getSelectedNodes().remove(cVBox);
			    	        			break;
			    	        		}
			    	        	}
		    	            	// Disables the next button again once the last chosen file is
		    	            	// removed.
		    	            	if(flowPane.getChildren().size() == 0)nextButtonId.setDisable(true);
							}
						});
        				
        				box.getChildren().addAll(img, cancelBt);
        				flowPane.getChildren().add(box);
            		}
            	}
            	if(selectedFiles.size() > 0){
                	nextButtonId.setDisable(false);
                }
            	// The grid receives the shared list itself, so later drops and cancels change the
            	// same collection.
            	thumbGrid.setDisabledFiles(selectedFiles);
                /* let the source know whether the files were successfully 
                 * transferred and used */
                event.setDropCompleted(true);
                event.consume();
            }
        });
	}
	
	public GridFileSelector createThumbGrid() {
	    final GridFileSelector grid = new GridFileSelector();
	    grid.setPrefSize(LookupTables.screenBounds.getWidth() - 400 - 200 - 100, LookupTables.screenBounds.getHeight() - 200 - 50);
	    grid.setHgap(5);
	    grid.setVgap(10);
	    grid.setPadding(new Insets(15, 15, 15, 15));
	    grid.setStyle("-fx-background-color:white;");
	    
	    grid.setOnDragDetected(new EventHandler<MouseEvent>() {
        	@Override
            public void handle(MouseEvent event) {
        		// A static flag on GridFileSelector blocks starting a file drag while it is set.
        		if(GridFileSelector.dragging)return;
        		LinkedList<File> files = grid.getSelectedFiles();
                if (files.size() == 0) return;
                // The drag offers any transfer mode, and the drop zone accepts copy or move.
                Dragboard db = grid.startDragAndDrop(TransferMode.ANY);
                ClipboardContent content = new ClipboardContent();
                content.putFiles(files);
                db.setContent(content);
                event.consume();
            }
        });
        
        grid.setOnDragDone(new EventHandler <DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Selected cells are dimmed to 0.4 opacity, the same style showFiles uses for
                // files already chosen. This happens without checking the drag's transfer result.
                for(Node node : grid.getSelectedNodes()){
                  node.setStyle("-fx-opacity:0.4;");
                }
                event.consume();
            }
        });
	    return grid;
	}
	
	public AnchorPane createCenterPane(){
		AnchorPane pane = new AnchorPane();
		// 150 px narrower than the scroll pane that will host it.
		pane.setPrefSize(LookupTables.screenBounds.getWidth() - 400 - 200 - 150, LookupTables.screenBounds.getHeight() - 200 - 50);
		return pane;
	}
	
	public void loadRootPaths(){
		Iterable<Path> rootDirs = FileSystems.getDefault().getRootDirectories();
		// On Windows this is the C: root. Any root equal to it (ignoring case) is skipped, as is
		// any root that cannot be read.
		File cDrive = Paths.get("C:", "/").toFile();
		String rPath = cDrive.getPath();
		Path rp;File rf;
		// Iterables.size and Iterables.get each walk the iterable, so the loop costs grow with the
		// square of the number of roots.
		for(int i=0;i<Iterables.size(rootDirs);i++){
			rp = Iterables.get(rootDirs, i);
			rf = rp.toFile();
			if(rf.canRead() && rf.getPath().compareToIgnoreCase(rPath) != 0){
                rootPaths.add(rp.toString());
			}
		}
	}
	
	public void setupTree(){
		// The root node is named after the COMPUTERNAME environment variable. If that variable is
		// unset, getenv returns null and the File constructor throws NullPointerException.
		TreeItem<File> rootItem = new TreeItem<File>
		(new File(System.getenv("COMPUTERNAME")));
		File dir;
		FileTreeItem ftItem;
		for (String rootPath : rootPaths) {
			dir = new File(rootPath);
			ftItem = new FileTreeItem(dir);
			rootItem.getChildren().add(ftItem);
		}
		leftContain.setRoot(rootItem);
		leftContain.setPrefWidth(200);
		leftContain.setPrefHeight(LookupTables.screenBounds.getHeight() - 200 - 50);
		leftContain.setCellFactory(p -> new FileTreeCell());
		leftContain.getSelectionModel().selectedItemProperty().addListener(
	            new ChangeListener<TreeItem<File>>() {

	            @Override
	            public void changed(ObservableValue<? extends TreeItem<File>> observable, 
	                TreeItem<File> oldValue, TreeItem<File> newValue) {
	            	// The grid is emptied on every selection change, including a change to no
	            	// selection.
	            	thumbGrid.getChildren().clear();
	            	if(observable.getValue() == null)return;
	                loadThumbnails(observable.getValue());
	            }
	        }
		);
	}
	
	private void loadThumbnails(final TreeItem<File> item){
		final File folder = item.getValue();
		// listFiles returns null for a non-directory or on an I/O error; the grid then stays
		// empty.
		if(folder.listFiles() == null)return;
		// Recreates the pool if an earlier shutdownAndClear stopped it.
		if(executor.isShutdown())executor = Executors.newFixedThreadPool(2);
		String thumbDir = LookupTables.userDir + File.separator +"res" + File.separator + "thumbs";
		String thumbDirPath = thumbDir + File.separator + Math.abs(folder.hashCode());
		File thumbDirFile = new File(thumbDirPath);
		if(!thumbDirFile.exists())thumbDirFile.mkdirs();
		final ProgressBar progressBar = new ProgressBar(0);
		progressBar.setPrefWidth(650);
		final AnchorPane progressHolder = new AnchorPane();
		progressHolder.getChildren().add(progressBar);
		AnchorPane.setTopAnchor(progressBar, 1.0);
		// While thumbnails are generated, a progress bar replaces the centre content.
		centerContain.setContent(progressHolder);
		// background thread start;
		final AtomicInteger total = new AtomicInteger(0);
		final AtomicInteger done = new AtomicInteger(0);
		for(final File video : folder.listFiles(new VideoFileFilter())){
			final String thumbPath = thumbDirPath + File.separator + Files.getNameWithoutExtension(video.getAbsolutePath()) + ".jpg";
			// Existing thumbnails are reused, so a folder opened before generates nothing.
			if(new File(thumbPath).exists())continue;
			total.incrementAndGet();
			Task<Integer> task = new Task<Integer>() {
        		
				@Override
				protected void updateValue(Integer value){
				// updateValue runs on the FX thread after a task succeeds. The grid is built only
				// when the last task finishes and the same node is still selected. Otherwise the
				// bar shows done/total, for example 3 of 8 gives 0.375.
				if (done.get() == total.get() && leftContain.getSelectionModel().getSelectedItem() == item) {
						centerContain.setContent(null);
						showFiles(item);
					}else{
						progressBar.setProgress((double)done.get()/total.get());
					}
				}
			
		        @Override
		        protected Integer call() throws Exception{
		        	Ffmpeg.start(video.getAbsolutePath(), "8", thumbPath);
		        	done.incrementAndGet();
		        	return done.get();
		        }
		    };
		    executor.execute(task);
		}
		// When no thumbnail needs generating, total and done are both 0 and the grid is shown at
		// once.
		if (done.get() == total.get()) {
			centerContain.setContent(null);
			showFiles(item);
		}
	}
	
	/**
	 * Lays out every filter match in rows of four cells. Each cell holds a picture, then a name
	 * label, and has an "info" property pointing to its file.
	 */
	private void showFiles(final TreeItem<File> item){
		thumbGrid.getChildren().clear();
		int rowIndex = 0;
		int colIndex = 0;
		for(final File file : item.getValue().listFiles(new VideoFileFilter())){
			final VBox cell = new VBox();
			cell.setFillWidth(false);
			cell.setPrefWidth(130);
			cell.setSpacing(5);
			cell.setPadding(new Insets(5, 8, 5, 8));
			if(file.isFile()){
				String ext = Files.getFileExtension(file.getName());
				if(AppUtils.isVideoExtension(ext)){
					// Loads or generates the thumbnail on a pool thread; updateValue then fills
					// the cell on the FX thread. The cell is placed in the grid straight away and
					// fills in when its task finishes.
					Task<ImageView> task = new Task<ImageView>() {
	            		@Override
	        			protected void updateValue(ImageView imgView){
	        				super.updateValue(imgView);
	        				cell.getChildren().add(0, imgView);
	        				cell.getChildren().add(1, new Label(Files.getNameWithoutExtension(file.getName())));
	        				// Adds one tag label for each directory cached for this file's
	        				// absolute path. Files with no cache entry get no tags.
	        				List<Dir> dirs = SFileManager.dirByPathCache.get(file.getAbsolutePath());
	        				if(dirs != null){
	        					for(Dir dir : dirs){
		        					Label labelTag = new Label(dir.getName());
		        					cell.getChildren().add(labelTag);
		        				}
	        				}
	        				cell.getProperties().put("info", file);
	        				// Files already chosen in the drop zone are shown dimmed.
	        				if(selectedFiles.contains(file)){
	        					cell.setStyle("-fx-opacity:0.4;");
	        				}
	        			}
	        		
			            @Override
			            protected ImageView call() throws Exception {
			            	BufferedImage bufferedImage = null;
			        		Image image = null;
			            	try {
			            		ImageView thumbView = null;
			            		String thumbDir = LookupTables.userDir + File.separator +"res" + File.separator + "thumbs";
			            		String thumbDirPath = thumbDir + File.separator + Math.abs(item.getValue().hashCode());
			            		File thumbDirFile = new File(thumbDirPath);
			            		if(!thumbDirFile.exists())thumbDirFile.mkdirs();
			            		String thumbPath = thumbDirPath + File.separator + Files.getNameWithoutExtension(file.getAbsolutePath()) + ".jpg";
			            		// If the thumbnail file is absent, Ffmpeg writes it to thumbPath,
			            		// and the image is then read from that same path.
			            		if(new File(thumbPath).exists()){
			            			image = new Image("file:" +thumbPath);
			            			thumbView = new ImageView(image);
			            		}else{
			            			Ffmpeg.start(file.getAbsolutePath(), "8", thumbPath);
			            			image = new Image("file:" +thumbPath);
			            			thumbView = new ImageView(image);
			            		}
			            		// Shows the thumbnail at its own pixel size.
			            		thumbView.setFitHeight(image.getHeight());
			            		thumbView.setFitWidth(image.getWidth());
			            		thumbView.setPickOnBounds(true);
			            		return thumbView;
							}finally{
								if(bufferedImage != null)bufferedImage.flush();
								if(bufferedImage != null)bufferedImage.flush();
			            	}
			            }
			        };
	            	executor.execute(task);
				}else{
					// compressed
					ImageView thumbView = new ImageView(compressedImage);
					// Height is scaled to thumbWidth. For example, a square icon gives a fit of
					// 60x60.
					thumbView.setFitHeight(thumbWidth * compressedImage.getHeight() / compressedImage.getWidth());
					thumbView.setFitWidth(thumbWidth);
					thumbView.setCache(true);
					cell.getChildren().add(0, thumbView);	
					cell.getChildren().add(1, new Label(file.getName()));	
					cell.getProperties().put("info", file);
				}
			}
			else if(file.isDirectory()){
				// Subfolders are shown with the folder icon and their name, at the same scaled
				// size as archives.
				ImageView thumbView = new ImageView(folderImage);
				thumbView.setFitHeight(thumbWidth * folderImage.getHeight() / folderImage.getWidth());
				thumbView.setFitWidth(thumbWidth);
				thumbView.setCache(true);
				cell.getChildren().add(0, thumbView);	
				cell.getChildren().add(1, new Label(file.getName()));	
				cell.getProperties().put("info", file);
			}
			thumbGrid.add(cell, colIndex, rowIndex);
			// Columns run 0 to 3, so the fifth file wraps to row 1, column 0.
			if(colIndex < 3)colIndex++;
			else{
				colIndex = 0;
				rowIndex++;
			}
		}
		// The same thumbGrid instance is reused, so the previous copy is removed from index 0
		// before it is added again.
		if(gridHolder.getChildren().size() > 0)gridHolder.getChildren().remove(0);
		gridHolder.getChildren().add(0, thumbGrid);
		// The grid is given its holder as the overlay pane.
		thumbGrid.setOverlayPane(gridHolder);
		centerContain.setContent(gridHolder);
	}
	
	Stage stage;
	public void setStage(Stage stage) {
		this.stage = stage;
	}
	
	@FXML
	public void closePane(){
		// Closing drops the selection as well as stopping the pool.
		shutdownAndClear(true);
		stage.close();
	}
	
	@FXML
	public void nextButton(){
		// Stops the pool but keeps selectedFiles, because both branches below use it.
		shutdownAndClear(false);
		if(!createMode){
			// save records
			List<SFile> sfiles = new ArrayList<>();
			ArrayList<Object[]> newWatchFiles = new ArrayList<>();
			SFile sfile;
            for(File file : selectedFiles){
            	sfile = new SFile();
            	sfile.setFpath(file.getAbsolutePath());
            	
            	// Each parent folder is registered once. New ones are queued for insertWatchFiles
            	// with the marker "non" and also added to importedFolders.
            	if(!LookupTables.importedFolders.contains(file.getParent())){
            		newWatchFiles.add(new Object[]{file.getParent(), "non"});
            		LookupTables.importedFolders.add(file.getParent());
            	}
            	
            	// Every record carries the current template id and name, type 1, zero hits and
            	// grade, and an empty remark.
            	sfile.setVid(templateId);
            	sfile.setVname(templateName);
            	sfile.setVtype(1);
            	sfile.setHit(0);
            	sfile.setRemark("");
            	sfile.setGrade(0);
            	sfiles.add(sfile);
            }
            // Watch folders are stored before the file records themselves.
            SFileManager.getInstance().insertWatchFiles(newWatchFiles, false);
            SFileManager.getInstance().insertSFiles(sfiles);
            MainController controller = MainController.getInstance();
            // Without a main controller, the records are only stored and no cells are added.
            if(controller != null){
            	TabPane tabPane = controller.getCenterContain();
            	Tab selected = null;
            	// Expects a selected tab whose user data is a map with a "pane" selector and a
            	// "dir" entry; the new cells are appended there.
            	for(Tab tab : tabPane.getTabs()){
            		if (tab.isSelected()) {
            	    	selected = tab;
            	    	break;
            	    }
            	}
            	@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>)selected.getUserData();
            	FlowFileSelector pane = (FlowFileSelector)data.get("pane");
            	Dir dir = (Dir) data.get("dir");
            	for(SFile sf : sfiles){
            		controller.addVideoCell(pane, sf, dir);
            	}
            }
            stage.close();
		}else{
			// create mode: choose the templates
			DirSelectDialog dialog = new DirSelectDialog(stage, "选择模板", selectedFiles, true, 1);
			dialog.setController(MainController.getInstance());
			dialog.show();
		}
	}
	
	/**
	 * Standalone entry point that only prints the double quotient of 12 and 14, about 0.857. It
	 * uses none of the controller's state.
	 */
	public static void main(String[] args) throws IOException, InterruptedException{
		System.out.println((double)12/14);
	
	}
}
