/*
 * Runs a JavaFX window for choosing image and archive files to import. Selecting a drive or folder
 * in the left tree lists that folder in the center grid. Before the listing appears, scaled
 * thumbnails are written on a two-thread pool into a per-folder cache under the user directory,
 * while a progress bar is shown. Files dragged from the grid onto the right pane are kept in
 * selectedFiles, shown with a small thumbnail and a cancel button, and enable the next button. The
 * next button either stores the selection as records of the given template and adds them to the
 * selected main tab, or hands the selection to a directory selection dialog when the template id
 * is 0.
 */
package app.importer;

import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.renlato.LookupTables;
import com.renlato.Main;
import com.renlato.MainController;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.AppUtils;
import com.renlato.util.FileTreeItem;
import com.renlato.util.ImageAndArchiveFilter;
import com.renlato.util.ImageFilter;
import com.renlato.util.ImageUtil;

import dao.SFileManager;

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
import java.util.Iterator;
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

public class ImportController implements Initializable {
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
	 * Folder and archive icons are loaded once per controller from the classpath and shared by
	 * every cell that shows a directory or an archive.
	 */
	Image folderIcon = new Image(ResourceHolder.class
			.getResourceAsStream("/com/renlato/img/Folder_pic_128px.png"));
	Image compressedIcon = new Image(ResourceHolder.class
			.getResourceAsStream("/com/renlato/img/compressed_72px.png"));
	/**
	 * Target thumbnail box in pixels. thumbWidth also fixes the width of drop-pane entries and of
	 * the folder and archive icons.
	 */
	private int thumbWidth = 60;
	private int thumbHeight = 80;
	private boolean createMode = false;// 导入模式，如果是非创建模式，则导入完成之后直接加入到分类文件夹中去.
	private Integer templateId;
	private String templateName;
	private ArrayList<String> rootPaths = new ArrayList<>();
	/**
	 * Shared by thumbnail generation in loadFolder and showFolderContents. shutdownAndClear shuts
	 * it down, and loadFolder creates a new pool when a later folder is opened.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Holds the files dropped on the right pane, in drop order and without duplicates. The grid
	 * dims cells whose file is in it, and the next button passes it to storage or to the dialog.
	 */
	private final ObservableList<File> selectedFiles = FXCollections
			.observableArrayList();

	/**
	 * Created once in initialize and reused for every folder; its children are cleared and rebuilt
	 * on each selection.
	 */
	private GridFileSelector fileGrid;
	/**
	 * Holder shown in the center scroll pane: index 0 holds fileGrid, and the holder is also
	 * handed to the grid as its overlay pane.
	 */
	private AnchorPane gridPane;

	public void setMainApp(Main mainApp) {
		this.mainApp = mainApp;
	}

	/**
	 * 设置导入目标模板的ID和名字
	 * 
	 * @param templateId
	 * @param templateName
	 */
	public void setTemplate(Integer templateId, String templateName) {
		// templateId is unboxed for the comparison below, so it must not be null; a value of 0
		// selects create mode.
		this.templateId = templateId;
		this.templateName = templateName;
		this.createMode = templateId == 0;
		if (!this.createMode)
			this.nextButtonId.setText("保     存");
		// 默认如果没有选择文件的话
		this.nextButtonId.setDisable(true);
	}

	/**
	 * shutdown lets thumbnail tasks already queued finish but accepts no new ones. Pass true only
	 * when the selection should be discarded as well.
	 */
	public void shutdownAndClear(boolean clear) {
		executor.shutdown();
		if (clear)
			selectedFiles.clear();
	}

	@Override
	public void initialize(URL arg0, ResourceBundle arg1) {
		// Roots must be collected before the tree is built from them. The tree listener only
		// touches fileGrid when the selection changes, so creating the grid afterwards is fine.
		loadRootDirectories();
		setupFolderTree();
		// Center width is the screen width minus 600 and height is the screen height minus 250,
		// e.g. 1320 by 830 on a 1920 by 1080 screen.
		centerContain.setPrefSize(
				LookupTables.screenBounds.getWidth() - 400 - 200,LookupTables.screenBounds.getHeight() - 200 - 50);
		centerContain.setId("ScrollPane-custom");
		fileGrid = createFileGrid();
		gridPane = createGridPane();
		setupRightPane();
	}

	/**
	 * Bottom bar spans the screen width minus 400, e.g. 1520 on a 1920-wide screen.
	 */
	public void resizeBottomContain() {
		bottomContain.setPrefSize(LookupTables.screenBounds.getWidth() - 400, 50);
	}

	private void setupRightPane() {
		this.rightContain.setStyle("-fx-background-color:white;"); // pane background
		// color.
		this.rightContain.setPrefSize(
				150,
				LookupTables.screenBounds.getHeight() - 200 - 50);
		FlowPane dropPane = new FlowPane();
		dropPane.setVgap(8);
		dropPane.setHgap(4);
		dropPane.setPadding(new Insets(10, 3, 10, 3));
		dropPane.setAlignment(Pos.CENTER_LEFT);
		dropPane.setPrefWrapLength(150); // preferred width allows for two columns
		dropPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

		rightContain.setContent(dropPane);
		// Same cache root that loadFolder writes to, so dropped files reuse the thumbnails already
		// made for their folder.
		final String thumbsDir = LookupTables.userDir + File.separator
				+ "res" + File.separator 
				+ "thumbs";

		// Accepts only drags that carry files and did not start on this pane, so the pane's own
		// content cannot be dropped back onto it.
		rightContain.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				/*
				 * data is dragged over the target
				 */
				/*
				 * accept it only if it is not dragged from the same node and if
				 * it has files
				 */
				if (event.getGestureSource() != rightContain
						&& event.getDragboard().hasFiles()) {
					/* allow for copy or move */
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}

				event.consume();
			}
		});

		rightContain.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				/*
				 * data dropped
				 */
				/* read the files on the dragboard and add the new ones */
				Dragboard db = event.getDragboard();
				List<File> files = db.getFiles();
				// A file already selected is skipped, so dropping the same file twice adds only
				// one entry.
				for (final File f : files) {
					if (selectedFiles.contains(f))
						continue;
					else
						selectedFiles.add(f);
					String fileDir = thumbsDir + File.separator
							+ Math.abs(f.getParentFile().hashCode());
					String fpath = fileDir + File.separator + f.getName();

					Image thumb = new Image("file:" + fpath);
					String ext = Files.getFileExtension(f.getName());
					// Archives have no cached thumbnail, so the bundled archive icon replaces the
					// cache lookup.
					if (AppUtils.isArchiveExtension(ext)) {
						thumb = new Image(this.getClass().getResourceAsStream(
								"/com/renlato/img/compressed_72px.png"));

					}

					final double width = thumb.getWidth();
					final double height = thumb.getHeight();

					// create a hbox for the dropped file
					final HBox box = new HBox();
					box.setSpacing(5);
					box.setPrefSize(thumbWidth, 35);
					box.setMinSize(thumbWidth, 35);
					box.setMaxSize(thumbWidth, 35);

					box.setAlignment(Pos.CENTER_LEFT);

					// put image view and cancel button inside the box
					ImageView img = new ImageView(thumb);
					// The image is shown at half the size of the loaded thumbnail, e.g. a 60 by 80
					// thumbnail appears as 30 by 40.
					img.setFitWidth(width / 2);
					img.setFitHeight(height / 2);

					IconButton btn = new IconButton(
							"/com/renlato/img/Cancel_File_24.png");
					btn.setOnAction(new EventHandler<ActionEvent>() {
						public void handle(ActionEvent event) {
							// Undoing a drop removes the file from the selection and its entry
							// from the pane. It then finds the grid cell whose "info" property is
							// the same file, clears its dimmed style and removes it from the
							// grid's selected nodes.
							selectedFiles.remove(f);
							dropPane.getChildren().remove(box);
							// restore the matching node in the grid
							for (Iterator ite = fileGrid.getChildren()
									.iterator(); ite.hasNext();) {
								Node node = (Node) ite.next();

								File nf = (File) node.getProperties().get("info");
								if (f.equals(nf)) {
									node.setStyle(null);
									fileGrid.getSelectedNodes().remove(node);
									break;
								}
							}
							// disable the button
							if (dropPane.getChildren().size() == 0)
								nextButtonId.setDisable(true);

						}
					});

					box.getChildren().addAll(img, btn);
					dropPane.getChildren().add(box);

				}

				// The updated selection is handed to the grid once, after the whole batch has been
				// added.
				fileGrid.setDisabledFiles(selectedFiles);
				if (selectedFiles.size() > 0) {
					nextButtonId.setDisable(false);
				}
				/*
				 * let the source know whether the files were successfully
				 * transferred and used
				 */
				event.setDropCompleted(true);
				/* consume event */
				event.consume();
			}

		});

	}

	public GridFileSelector createFileGrid() {
		GridFileSelector gridPane = new GridFileSelector();		
		// The grid is 150 narrower than the center pane, e.g. 1170 wide on a 1920-wide screen.
		gridPane.setPrefSize(
				LookupTables.screenBounds.getWidth() - 400 - 200-150,LookupTables.screenBounds.getHeight() - 200 - 50);
		
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(15, 15, 15, 15));
		gridPane.setStyle("-fx-background-color:white;");
		
		gridPane.setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Starts no drag while the grid's static dragging flag is set or when no file is
				// selected.
				if (GridFileSelector.dragging)
					return;

				LinkedList<File> files = gridPane.getSelectedFiles();
				if (files.size() == 0)
					return;

				/* allow any transfer mode */
				Dragboard db = gridPane.startDragAndDrop(TransferMode.ANY);

				/* put the files on dragboard */
				ClipboardContent content = new ClipboardContent();

				// All selected grid files travel together on the dragboard as one file list.
				content.putFiles(files);
				db.setContent(content);

				event.consume();
			}

		});

		gridPane.setOnDragDone(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				/*
				 * the drag and drop gesture ended
				 */
				/* mark the dragged nodes */

				LinkedList<Node> selectedNodes = gridPane.getSelectedNodes();
				// Dims every selected node to 0.4 opacity when the gesture ends, without checking
				// whether the drop completed. showFolderContents applies the same style to files
				// already in selectedFiles.
				for (Node node : selectedNodes) {
					node.setStyle("-fx-opacity:0.4;");
				}
				event.consume();
			}
		});

		return gridPane;
	}
	public AnchorPane createGridPane(){
		AnchorPane p = new AnchorPane();
		// Same size as the grid: screen width minus 750 and screen height minus 250.
		p.setPrefSize(
				LookupTables.screenBounds.getWidth() - 400 - 200-150,LookupTables.screenBounds.getHeight() - 200 - 50);
		return p;
	}

	public void loadRootDirectories() {
		Iterable<Path> rootfiles = FileSystems.getDefault()
				.getRootDirectories();
		// Builds the path of the D: root for comparison. Any readable root whose path equals it,
		// ignoring case, is left out of rootPaths, and unreadable roots are skipped too.
		String dPath = Paths.get("D:", "/").toFile().getPath();
		for (int i = 0; i < Iterables.size(rootfiles); i++) {
			Path p = Iterables.get(rootfiles, i);
			File f = p.toFile();
			if (!f.canRead()) {
				continue;
			}
			if (f.getPath().compareToIgnoreCase(dPath) != 0) {
				rootPaths.add(p.toString());
			} 
		}
	}
	
	public void setupFolderTree() {
		// The top tree item is named after the COMPUTERNAME environment variable and gets one
		// FileTreeItem child per collected root.
		TreeItem<File> rootNode = new TreeItem<File>(
				new File(System.getenv("COMPUTERNAME")));
		for (String f : rootPaths) {
			File file = new File(f);
			FileTreeItem item = new FileTreeItem(file);
			rootNode.getChildren().add(item);
		}

		leftContain.setRoot(rootNode);
		leftContain.setPrefWidth(200);
		leftContain.setPrefHeight(
				LookupTables.screenBounds.getHeight() - 200 - 50);
		leftContain.setCellFactory(p -> new FileTreeCell());

		leftContain.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<TreeItem<File>>() {
					@Override
					public void changed(
							ObservableValue<? extends TreeItem<File>> observable,
							TreeItem<File> oldValue, TreeItem<File> newValue) {

						// Any selection change, including clearing the selection, empties the grid
						// first; a null selection leaves it empty.
						if(!fileGrid.getChildren().isEmpty()){
							fileGrid.getChildren().clear();
						}
						if(observable.getValue() ==null)
							return;
						loadFolder(observable.getValue());
					}
				});

	}
	
	private void loadFolder(final TreeItem<File> folder) {
		final File value = folder.getValue();
		// A folder that cannot be listed (listFiles returns null) is ignored, which leaves the
		// grid empty.
		if (value.listFiles() == null)
			return;
		// Replaces a pool stopped by shutdownAndClear so that a newly opened folder can still
		// generate thumbnails.
		if (executor.isShutdown())
			executor = Executors.newFixedThreadPool(2);
		// 获取该文件夹对应的文件夹路径,以文件夹路径的hashCode为目录名
		final String thumbsDir = LookupTables.userDir + File.separator
				+ "res" + File.separator 
				+ "thumbs";
		// The cache directory for this folder is named after the absolute value of its File
		// hashCode and is created on first use.
		final String fileDir = thumbsDir + File.separator
				+ Math.abs(value.hashCode());

		File f = new File(fileDir);
		if (!f.exists())
			f.mkdirs();

		// 对图片文件进行缩小之后存入到缩略图文件夹中去
		File[] listFiles = value.listFiles(new ImageFilter());
		// The bar replaces the center content until every missing thumbnail has been handled.
		final ProgressBar bar = new ProgressBar(0);
		bar.setPrefWidth(650);
		AnchorPane mask = new AnchorPane();
		mask.getChildren().add(bar);
		AnchorPane.setTopAnchor(bar, 1.0);
		this.centerContain.setContent(mask);
		// count is the number of thumbnail tasks scheduled and progress is the number finished,
		// including failed ones.
		final AtomicInteger progress = new AtomicInteger(0);
		final AtomicInteger count = new AtomicInteger(0);

		for (final File file : listFiles) {
			final String fname = fileDir + File.separator + file.getName();
			File f1 = new File(fname);
			// Only images without a cached thumbnail get a task; images already cached need no
			// work here.
			if (!f1.exists()) {
				// 后台生成
				count.incrementAndGet();
				final Task<Integer> task = new Task<Integer>() {

					@Override
					protected void updateValue(Integer newValue) {
						// Task hands the result of call() to this method on the FX thread. When
						// every scheduled thumbnail is done and this folder is still selected, the
						// grid is built; otherwise the bar shows progress/count, e.g. 3 of 4 done
						// gives 0.75. If another folder was selected in the meantime, the last
						// task only moves the bar.
						if (progress.get() == count.get() && leftContain.getSelectionModel().getSelectedItem() == folder) {
							centerContain.setContent(null);
							showFolderContents(folder);
						} else {
							bar.setProgress((double)progress.get() / count.get());
						}
					}

					@Override
					protected Integer call() throws Exception {
						BufferedImage src = null;
						BufferedImage out = null;
						try{
							final File tf = file;

							final String ext = Files.getFileExtension(tf
									.getName());

							// The image is loaded through AWT and converted to a BufferedImage so
							// that it can be scaled.
							java.awt.Image image = Toolkit.getDefaultToolkit().getImage(
									tf.getPath());
							src = ImageUtil.toBufferedImage(image);

							// The two values from computeRatio, truncated to int, are the width
							// and height given to the scale filter.
							double[] ratios = AppUtils.computeRatio(
									src.getWidth(), src.getHeight(), thumbWidth,
									thumbHeight);
							ScaleFilter sf = new ScaleFilter((int) (ratios[0]),
									(int) (ratios[1]));
							out = sf.filter(src, null);

							// Writes in the format named by the source extension. ImageIO.write
							// writes nothing and returns false when no writer exists for that
							// name.
							ImageIO.write(out, ext, new File(fname));

						}catch(Exception e){
							
						}finally{
							if (out != null)
								out.flush();
							if (src != null)
								src.flush();
							// Counting in finally means a failed image still advances progress, so
							// progress can reach count and the grid can appear.
							progress.incrementAndGet();
						}
						return progress.get();
					}
				};
				executor.execute(task);
			} 
		}

		// When no thumbnail was missing, count is 0 and the grid is shown at once. The same
		// happens if every task finished while the loop was still running.
		if (progress.get() == count.get()) {
			centerContain.setContent(null);
			showFolderContents(folder);
		}

	}

	private void showFolderContents(final TreeItem<File> folder) {
		// Cleared again so that a listing built from loadFolder never appends to an earlier one.
		fileGrid.getChildren().clear();
		// 对于每个文件作个缩略图
		File[] files = folder.getValue().listFiles(new ImageAndArchiveFilter());
		// j cycles through 0, 1 and 2, and i rises after every third entry, so the fifth entry
		// gets j = 1, i = 1.
		int i = 0;
		int j = 0;
		for (final File fi : files) {
			final HBox cell = new HBox();
			cell.setFillHeight(false);
			cell.setPrefWidth(200);
			cell.setSpacing(10);
			cell.setPadding(new Insets(5, 8, 5, 8));
			if (fi.isFile()) {
				String ext = Files.getFileExtension(fi.getName());
				if (AppUtils.isImageExtension(ext)) {
					//生成缩略图并加到左边,以文件名为缩略图名称
					Task<ImageView> task = new Task<ImageView>() {
						@Override
						protected ImageView call() throws Exception {
							// Uses the cached thumbnail when it exists. Otherwise it scales the
							// image, saves it to the cache and converts it for display, as
							// loadFolder does. Exceptions are not caught here, so a failing image
							// leaves its cell with no picture or labels.
							ImageView img = null;
							BufferedImage src = null;
							BufferedImage out = null;
							try {
								String thumbsDir = LookupTables.userDir + File.separator
										+ "res" + File.separator 
										+ "thumbs";
								String fileDir = thumbsDir + File.separator
										+ Math.abs(folder.getValue().hashCode());

								File f = new File(fileDir);

								if (!f.exists())
									f.mkdirs();

								final String fname = fileDir + File.separator + fi.getName();
								File tf = new File(fname);

								final String ext = Files.getFileExtension(fi.getName());
								Image img1;
								if (tf.exists()) {
									img1 = new Image("file:" + fname);
									img = new ImageView(img1);

								} else {

									java.awt.Image image = Toolkit.getDefaultToolkit()
											.getImage(fi.getPath());
									src = ImageUtil.toBufferedImage(image);

									// 按照缩略图的大小计算
									double[] ratios = AppUtils.computeRatio(
											src.getWidth(), src.getHeight(),
											thumbWidth, thumbHeight);
									ScaleFilter sf = new ScaleFilter(
											(int) (ratios[0]), (int) (ratios[1]));
									out = sf.filter(src, null);
									// 写入到本地文件
									ImageIO.write(out, ext, tf);

									// 将bufferedimage转换成fximage，方便设置给imageview

									img1 = SwingFXUtils.toFXImage(out,
											new WritableImage(out.getWidth(),
													out.getHeight()));
									img = new ImageView(img1);
								}
								// The fit size equals the image's own size, so the thumbnail is
								// shown unscaled.
								img.setFitHeight(img1.getHeight());
								img.setFitWidth(img1.getWidth());
								img.setPickOnBounds(true);
							} finally {
								if (out != null)
									out.flush();
								if (src != null)
									src.flush();
							}

							return img;
						}

						@Override
						protected void updateValue(ImageView newValue) {
							super.updateValue(newValue);
							// Runs on the FX thread with the finished view. The image goes first,
							// followed by a column holding the name of every Dir cached for the
							// file's absolute path.
							cell.getChildren().add(0, newValue);
							VBox vBox = new VBox();
							vBox.setFillWidth(false);
							vBox.setPrefWidth(130);
							vBox.setSpacing(2);	
							
							ArrayList<Dir> ds = SFileManager.dirByPathCache.get(fi.getAbsolutePath());
							
							if(ds!=null){
								for(Dir d : ds){
									Label dl = new Label(d.getName());
									vBox.getChildren().add(dl);
								}
							}
							
							cell.getChildren().add(vBox);
							// "info" holds the File; the drop pane's cancel button uses it to find
							// this cell again.
							cell.getProperties().put("info", fi);
							// 如果在selectedFiles中找到该文件，则做标记
							if (selectedFiles.contains(fi)) {
								cell.setStyle("-fx-opacity:0.4;");
							}
						}

					};
					executor.execute(task);
				} else {
					// create default compressed icon
					ImageView img1 = new ImageView(compressedIcon);
					// The icon is scaled to thumbWidth wide with its aspect ratio kept, e.g. a 100
					// by 120 icon becomes 60 by 72.
					img1.setFitHeight(thumbWidth
							* compressedIcon.getHeight() / compressedIcon
									.getWidth());
					img1.setFitWidth(thumbWidth);
					img1.setCache(true);
					cell.getChildren().add(0, img1);
					Label lbl = new Label(fi.getName());
					cell.getChildren().add(1, lbl);
					cell.getProperties().put("info", fi);
				}
			} else if (fi.isDirectory()) {
				ImageView img1 = new ImageView(folderIcon);
				// Same aspect-preserving scaling as the archive icon, fitted to thumbWidth.
				img1.setFitHeight(thumbWidth
						* folderIcon.getHeight() / folderIcon.getWidth());
				img1.setFitWidth(thumbWidth);
				img1.setCache(true);
				cell.getChildren().add(0, img1);
				Label lbl = new Label(fi.getName());
				cell.getChildren().add(1, lbl);
				cell.getProperties().put("info", fi);
			} 

			fileGrid.add(cell, j, i);
			if (j < 2)
				j++;
			else {
				j = 0;
				i++;
			}

		}
		// 将fileGrid中加到centerContain中去
		if(this.gridPane.getChildren().size()>0){
			// The previous grid at index 0 is removed before fileGrid is put back, so the holder
			// never contains it twice.
			this.gridPane.getChildren().remove(0);
		}
		
		
		this.gridPane.getChildren().add(0,fileGrid);
		this.fileGrid.setOverlayPane(this.gridPane);
		this.centerContain.setContent(this.gridPane);
	}

	Stage stage;

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	/**
	 * Cancels the window: the pool stops taking tasks, the selection is discarded, and the stage
	 * passed to setStage is closed.
	 */
	@FXML
	public void closePane() {
		shutdownAndClear(true);
		stage.close();

	}

	@FXML
	public void nextButton() {
		// Keeps the selection, since both branches below still read it.
		shutdownAndClear(false);
		if (!createMode) {
			// add the files to the selected template
			List<SFile> sfiles = new ArrayList<SFile>();
			ArrayList<Object[]> entries = new ArrayList<Object[]>();

			// Each file becomes a record with default hit, grade, type and remark. Each parent
			// folder not yet in importedFolders is queued once as a watch entry marked "non" and
			// added to the set, so three files from one new folder give one entry.
			for (File f : this.selectedFiles) {
				SFile sf = new SFile();
				sf.setFpath(f.getAbsolutePath());
				// 如果文件夹尚未监控
				if (!LookupTables.importedFolders.contains(f.getParent())) {
					entries.add(new Object[]{f.getParent(),"non"});
					LookupTables.importedFolders.add(f.getParent());
				}
				sf.setVid(this.templateId);
				sf.setVname(this.templateName);
				sf.setVtype(0);
				sf.setHit(0);
				sf.setRemark("");
				sf.setGrade(0);
				sfiles.add(sf);
				
			}
			
			// Watch entries are inserted before the file records.
			SFileManager.getInstance().insertWatchFiles(entries,false);
			SFileManager.getInstance().insertSFiles(sfiles);
			// 将新文件加入到当前选中的标签页中
			MainController controller = MainController.getInstance();
			// Finds the selected tab of the main window; its user data map supplies the "pane" the
			// new cells go into and the "dir" passed with each one.
			if (controller != null) {
				TabPane cc = controller.getCenterContain();
				Tab selectedTab = null;
				for (Tab t : cc.getTabs()) {
					if (t.isSelected()) {
						selectedTab = t;
						break;
					}
				}
				HashMap<String, Object> params = (HashMap<String, Object>) selectedTab
						.getUserData();
				FlowFileSelector pane = (FlowFileSelector) params.get("pane");
				Dir dir = (Dir) params.get("dir");

				for (SFile sf : sfiles) {
					controller.addPicCell(pane, sf, dir);
				}
			}
			this.stage.close();
		} else { // 否则转入到DirSelectDialog中去
			// Create mode keeps this stage open and passes the still-populated selection to the
			// dialog, which this stage owns.
			DirSelectDialog dir = new DirSelectDialog(stage, "选择模板",
					selectedFiles, true, 0);
			dir.setController(MainController.getInstance());
			dir.show();

		}
	}

	public static void main(String[] args) throws IOException,
			InterruptedException {
		// Prints 12/14 as a double, about 0.857. The cast is applied before the division, so
		// integer division to 0 is avoided.
		int a = 12;
		int b = 14;
		System.out.println((double)a/b);
	}

}
