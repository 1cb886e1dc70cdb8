/*
 * Runs an import dialog in three panes: a drive tree on the left, a thumbnail grid in the centre
 * and a drop list on the right. Choosing a folder in the tree first writes any missing thumbnails
 * into a per-folder cache on a two-thread pool while a progress bar shows. It then fills a
 * three-column grid, where each image or video cell is loaded by its own task. Files dragged from
 * the grid onto the right pane collect in selectedFiles, and the next button either saves them as
 * SFile records and adds cells to the main window's current tab, or opens a DirSelectDialog when
 * createMode is set. FXML injection and initialize must run before setTemplate, and setStage must
 * run before closePane or nextButton, because those methods use the injected button and the stored
 * stage.
 */
package app.importer;

import dao.SFileManager;

import com.google.common.collect.Iterables;
import com.renlato.LookupTables;
import com.renlato.Main;
import com.renlato.MainController;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.AppUtils;
import com.renlato.util.Ffmpeg;
import com.renlato.util.FileTreeItem;
import com.renlato.util.ImageFilter;
import com.renlato.util.ImageUtil;
import com.renlato.util.MediaFileFilter;

import dialog.DirSelectDialog;
import dialog.FileTreeCell;
import dialog.FlowFileSelector;
import dialog.GridFileSelector;
import dialog.IconButton;

import com.jhlabs.image.ScaleFilter;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Path;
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

public class ImportDialogController implements Initializable {
    private Main mainApp;
    @FXML
    private TreeView<File> leftContain;
    @FXML
    private ScrollPane    centerContain;
    @FXML
    private ScrollPane    rightContain;
    @FXML
    private HBox          bottomContain;
    @FXML
    private Button        nextButtonId;

    /**
     * Both icons are loaded once per controller; folderIcon marks directory cells and
     * compressedIcon marks files in the grid that are neither images nor videos.
     */
    Image                 folderIcon        = new Image(ResourceHolder.class.getResourceAsStream("/com/renlato/img/Folder_pic_128px.png"));
    Image                 compressedIcon    = new Image(ResourceHolder.class.getResourceAsStream("/com/renlato/img/compressed_72px.png"));

    /**
     * These are the target bounds handed to AppUtils.computeRatio when a thumbnail is scaled;
     * thumbWidth also sets the width of icon cells and of image boxes in the drop pane.
     */
    private int           thumbWidth        = 60;
    private int           thumbHeight       = 80;

    /**
     * Chooses the branch in nextButton: direct save when false, DirSelectDialog when true.
     */
    private boolean       createMode        = false;

    private Integer       templateId;
    private String        templateName;

    /**
     * Filled by loadRootPaths and read by initTree, so initialize must call them in that order.
     */
    private ArrayList<String>         rootPaths         = new ArrayList<String>();
    /**
     * This pool is shared by thumbnail generation in loadThumbnails and cell loading in
     * showFolder; shutdownAndClear shuts it down, and loadThumbnails builds a new pool if it finds
     * it shut down.
     */
    private ExecutorService           executor          = Executors.newFixedThreadPool(2);

    /**
     * Holds the files dropped onto the right pane, with no duplicates thanks to the contains check
     * on drop; showFolder dims cells for these files and nextButton turns them into records.
     */
    private final ObservableList<File> selectedFiles  = FXCollections.observableArrayList();

    private GridFileSelector          gridPane; //缩略图面板
    private AnchorPane                previewPane;

    Stage               stage;

    public void setMainApp(Main mainApp) {
        this.mainApp = mainApp;
    }

    /**
     * Touches nextButtonId, so it has to run after FXML injection; the button stays disabled until
     * a drop adds at least one file.
     */
    public void setTemplate(Integer templateId, String templateName) {
        this.templateId = templateId;
        this.templateName = templateName;
        // Only template ids 2 and 3 switch on createMode; any other id relabels the button to the
        // save label below.
        createMode = (this.templateId == 2 || this.templateId == 3);
        if (!createMode) {
            nextButtonId.setText("保     存");
        }
        nextButtonId.setDisable(true);
    }

    /**
     * ExecutorService.shutdown lets tasks already queued finish but accepts no new ones;
     * nextButton passes false because it still reads selectedFiles afterwards.
     */
    public void shutdownAndClear(boolean clear) {
        executor.shutdown();
        if (clear) {
            selectedFiles.clear();
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        loadRootPaths();

        initTree();

        // The centre pane is sized from the screen: on a 1920 by 1080 screen it is 1920-400-200 =
        // 1320 wide and 1080-200-50 = 830 high.
        centerContain.setPrefSize(LookupTables.screenBounds.getWidth() - 400 - 200d, LookupTables.screenBounds.getHeight() - 200d - 50d);
        centerContain.setId("ScrollPane-custom");

        gridPane = createGrid();

        previewPane = createPreviewPane();

        initRightPane();
    }

    public void resizeBottom() {
        // On a 1920-wide screen the bottom bar is 1520 by 50.
        bottomContain.setPrefSize(LookupTables.screenBounds.getWidth() - 400d, 50d);
    }

    private void initRightPane() {
        rightContain.setStyle("-fx-background-color:white;");
        rightContain.setPrefSize(200d, LookupTables.screenBounds.getHeight() - 200d - 50d);

        final FlowPane flowPane = new FlowPane();//在此窗口显示拖放的图标
        flowPane.setVgap(8);
        flowPane.setHgap(4);
        flowPane.setPadding(new Insets(10d, 3d, 10d, 3d));
        flowPane.setAlignment(Pos.CENTER_LEFT);
        // The wrap length equals the 200-pixel pane width, so boxes wrap inside the visible area.
        flowPane.setPrefWrapLength(200d);
        flowPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        rightContain.setContent(flowPane);

        // Uses the same cache root as loadThumbnails and showFolder, so the drop pane can find
        // thumbnails made while the folder was browsed.
        final String thumbsDir = LookupTables.userDir + File.separator + "res" + File.separator + "thumbs";
        //拖放拖入，设置拖放目标事件
        rightContain.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Drags that start in the right pane itself are rejected, and only drags carrying
                // files are accepted.
                if (event.getGestureSource() != rightContain && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);//接收拖放来的文件，然后所有的操作都要在这个事件的基础上再处理
                }
                event.consume();//只要拖放进来事件就被消耗掉
            }
        });

        rightContain.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                List<File> files = event.getDragboard().getFiles();
                for (final File file : files) {
                    // A file that was already dropped is skipped, so dropping it again adds no
                    // second box.
                    if (!selectedFiles.contains(file)) {
                        selectedFiles.add(file);
                        // The cache folder is named after the absolute hash code of the file's
                        // parent directory, the same key loadThumbnails uses for the folder
                        // itself.
                        String cacheDir = thumbsDir + File.separator + Math.abs(file.getParentFile().hashCode());
                        String fpath = cacheDir + File.separator + file.getName();
                        Image img;

                        final String fex = com.google.common.io.Files.getFileExtension(file.getAbsolutePath());
                        // Video thumbnails are cached as jpg under the base name, so clip.mp4 is
                        // looked up as clip.jpg, while images keep their own file name.
                        if(AppUtils.isVideoExtension(fex)){
                            fpath = cacheDir + File.separator + com.google.common.io.Files.getNameWithoutExtension( file.getAbsolutePath()) + ".jpg";
                        } //视频文件在缓存文件中以jpg形式存贮

                        img = new Image("file:" + fpath);

                        // Archives show the packaged compressed icon instead of anything from the
                        // cache.
                        if(AppUtils.isArchiveExtension(fex)) img = new Image(getClass().getResourceAsStream("/com/renlato/img/compressed_72px.png"));

                        final double width = img.getWidth();
                        final double height = img.getHeight();

                        final HBox box = new HBox();
                        ImageView iv = new ImageView(img);

                        // Videos are shown at a fixed width of 50 and half the cached height.
                        if (AppUtils.isVideoExtension(fex)) {
                            box.setSpacing(5);
                            box.setPrefSize(75d, 36d);
                            box.setAlignment(Pos.CENTER_LEFT);
                            iv = new ImageView(img);
                            iv.setFitWidth(50d);
                            iv.setFitHeight(height / 2);
                        } else if (AppUtils.isImageExtension(fex)) {
                            box.setSpacing(5);
                            box.setPrefSize(thumbWidth, 35d);
                            box.setMinSize(thumbWidth, 35d);
                            box.setMaxSize(thumbWidth, 35d);
                            box.setAlignment(Pos.CENTER_LEFT);
                            // Images are shown at half their cached size, so a 60 by 80 thumbnail
                            // would appear as 30 by 40.
                            iv.setFitWidth(width / 2);
                            iv.setFitHeight(height / 2);
                        }
                        final IconButton cancelButton = new IconButton("/com/renlato/img/Cancel_File_24.png");
                        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                // Undoes the drop: the file leaves the list and the pane, and the
                                // grid cell whose info property holds this file loses its dimmed
                                // style and its selection.
                                selectedFiles.remove(file);
                                flowPane.getChildren().remove(box);
                                Iterator<Node> itt = gridPane.getChildren().iterator();
                                while (itt.hasNext()) {
                                    Node n = itt.next();
                                    // The cast relies on every grid child being an HBox, which
                                    // holds for the cells showFolder adds; the loop stops at the
                                    // first match.
                                    if (file.equals(((HBox) n).getProperties().get("info"))) {
                                        n.setStyle(null);
                                        gridPane.getSelectedNodes().remove(n);
                                        break;
                                    }
                                }
                                // Once the last box is removed there is nothing to save, so the
                                // next button is disabled again.
                                if(flowPane.getChildren().size() == 0) nextButtonId.setDisable(true);
                            }
                        });
                        box.getChildren().addAll(iv, cancelButton);
                        flowPane.getChildren().add(box);
                    }
                }
                // The whole updated list is passed to the grid after every drop, not just the
                // newly added files.
                gridPane.setDisabledFiles(selectedFiles);
                if (selectedFiles.size() > 0) nextButtonId.setDisable(false);
                // Reporting the drop as completed lets the grid's drag-done handler run for this
                // gesture.
                event.setDropCompleted(true);
                event.consume();
            }
        });
    }

    public GridFileSelector createGrid() {
        final GridFileSelector grid = new GridFileSelector();
        // The grid is 150 narrower than the centre pane, which gives 1170 by 830 on a 1920 by 1080
        // screen.
        grid.setPrefSize(LookupTables.screenBounds.getWidth() - 400 - 200d - 150d, LookupTables.screenBounds.getHeight() - 200d - 50d);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(15,15,15,15));
        grid.setStyle("-fx-background-color:white;");

        grid.setOnDragDetected(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // No file drag starts while the static GridFileSelector.dragging flag is set, and
                // an empty selection is ignored, so the drop pane never receives an empty list.
                if (GridFileSelector.dragging) return;

                // This local list is the grid's current selection and shadows the field of dropped
                // files.
                LinkedList<File> selectedFiles = grid.getSelectedFiles();
                if (selectedFiles.size() == 0) return;

                // Offering any transfer mode lets the right pane's COPY_OR_MOVE acceptance match.
                Dragboard db = grid.startDragAndDrop(TransferMode.ANY);
                ClipboardContent cc = new ClipboardContent();
                cc.putFiles(selectedFiles);
                db.setContent(cc);
                event.consume();
            }
        });

        grid.setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Every selected node is dimmed to the same 0.4 opacity that showFolder gives
                // files already dropped; the cancel button clears it again.
                for (Node n : grid.getSelectedNodes()) {
                    n.setStyle("-fx-opacity:0.4;");
                }
                event.consume();
            }
        });

        return grid;
    }

    public AnchorPane createPreviewPane(){
        AnchorPane pane = new AnchorPane();
        // Matches the grid size, because showFolder places the grid inside this pane as its bottom
        // child.
        pane.setPrefSize(LookupTables.screenBounds.getWidth() - 400 - 200d - 150d, LookupTables.screenBounds.getHeight() - 200d - 50d);
        return pane;
    }

    public void loadRootPaths(){
        // Each readable root except the C: drive is kept. For example, with roots C:\, D:\ and E:\
        // where E:\ cannot be read, only D:\ ends up in rootPaths.
        Iterable<Path> roots = FileSystems.getDefault().getRootDirectories();
        // Builds the path from C: and a slash and compares it case-insensitively, so both c:\ and
        // C:\ are excluded.
        String cDrive = java.nio.file.Paths.get("C:", "/").toFile().getPath();
        for (int i =0; i < Iterables.size(roots); i++) {
            Path p = Iterables.get(roots,i);
            File driver = p.toFile();
            if (driver.canRead() && driver.getPath().compareToIgnoreCase(cDrive) != 0) {
                rootPaths.add(p.toString());
            }
        }
    }

    //文件树
    public void initTree() {
        //根节点
        TreeItem<File> rootItem =  new TreeItem<File>(new File(System.getenv("COMPUTERNAME")));
        //子节点，磁盘(C:,D:等)
        for(String item : rootPaths){
            // Each kept root becomes a FileTreeItem under a root item whose File is named from the
            // COMPUTERNAME environment variable.
            final File dir = new File(item);
            FileTreeItem treeItem = new FileTreeItem(dir);
            rootItem.getChildren().add(treeItem);
        }

        leftContain.setRoot(rootItem);
        leftContain.setPrefWidth(200d);
        leftContain.setPrefHeight(LookupTables.screenBounds.getHeight() - 200d - 50d);
        // FileTreeCell renders every tree cell.
        leftContain.setCellFactory((TreeView<File> tv) -> {
            return new FileTreeCell();
        });

        //树叶面板点击加载
        leftContain.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<File>>() {
            @Override
            public void changed(ObservableValue<? extends TreeItem<File>> observable, TreeItem<File> oldValue, TreeItem<File> newValue) {
                // The grid is cleared before the null check, so losing the selection leaves the
                // grid empty.
                gridPane.getChildren().clear();

                if (observable.getValue() == null) return;

                loadThumbnails(observable.getValue());
            }
        });
    }

    /**
     * 多线程读取图片间隔更新进度条
     */
    private void loadThumbnails(final TreeItem<File> folderItem) {
        // loadThumbnails produces the cache first, then hands over to showFolder, which reads from
        // it.
        final File folder = folderItem.getValue();
        // File.listFiles returns null when the value is not a readable directory, for example the
        // computer-name root; in that case the centre pane keeps its content.
        if (folder.listFiles() == null) return;
        // A pool shut down by an earlier close or save is replaced, so browsing still works
        // afterwards.
        if (executor.isShutdown()) executor = Executors.newFixedThreadPool(2);
        //先看缓存文件夹下是否有，没有就在缓存下创建
        final String thumbsDir = LookupTables.userDir + File.separator + "res" + File.separator + "thumbs";
        // For example, a folder whose File hash code is -12345 caches into res/thumbs/12345 under
        // the user directory.
        final String folderCacheDir = thumbsDir + File.separator + Math.abs(folder.hashCode());
        File folderCacheDirFile = new File(folderCacheDir);
        if(!folderCacheDirFile.exists()) folderCacheDirFile.mkdirs();

        // The progress bar replaces the centre content until every missing thumbnail has been
        // handled.
        final ProgressBar progressBar = new ProgressBar(0);
        progressBar.setPrefWidth(650d);
        AnchorPane ap = new AnchorPane();
        ap.getChildren().add(progressBar);
        AnchorPane.setTopAnchor(progressBar, 1d);
        centerContain.setContent(ap);

        // totalCount counts files that had no cache entry when the loop saw them; doneCount counts
        // finished tasks, including failed ones, because it is incremented in finally.
        final AtomicInteger totalCount = new AtomicInteger(0);
        final AtomicInteger doneCount = new AtomicInteger(0);

        for (final File file : folder.listFiles(new ImageFilter())) {
            //读缓存文件，若没缓存则创建缓存
            String fpath = folderCacheDir + File.separator + file.getName();
            File fpathFile = new File(fpath);
            // Files that already have a cache entry under their own name start no task and do not
            // count towards totalCount.
            if(fpathFile.exists()) continue;

            totalCount.incrementAndGet();
            Task<Integer> task = new Task<Integer>() {
                @Override
                protected void updateValue(Integer value) {
                    // When the last task reports and the user has not moved to another tree item,
                    // the grid replaces the bar; otherwise only the bar advances, for example to
                    // 3/4 = 0.75 after three of four tasks.
                    if (doneCount.get() == totalCount.get() && leftContain.getSelectionModel().getSelectedItem() == folderItem) {
                        centerContain.setContent(null);
                        showFolder(folderItem);
                        return;
                    }
                    progressBar.setProgress((double)doneCount.get() / totalCount.get());
                }

                @Override
                protected Integer call() throws Exception {
                    BufferedImage srcImage = null;
                    BufferedImage finalImage = null;

                    try {
                        final String fex = com.google.common.io.Files.getFileExtension(file.getName());
                        if (fex.equalsIgnoreCase("jpg") || fex.equalsIgnoreCase("gif") || fex.equalsIgnoreCase("png") || fex.equalsIgnoreCase("jpeg")) {
                            srcImage = ImageUtil.toBufferedImage(Toolkit.getDefaultToolkit().getImage(file.getPath()));
                            double[] ws = AppUtils.computeRatio(srcImage.getWidth(), srcImage.getHeight(), thumbWidth, thumbHeight);
                            // The thumbnail is scaled to the size computeRatio derives from the
                            // source size and the 60 by 80 bounds, then written with the extension
                            // as the ImageIO format name.
                            finalImage = new ScaleFilter((int) ws[0], (int) ws[1]).filter(srcImage, null);
                            ImageIO.write(finalImage, fex, fpathFile);
                        }else if (fex.equalsIgnoreCase("avi") || fex.equalsIgnoreCase("mp4") || fex.equalsIgnoreCase("wma") || fex.equalsIgnoreCase("rm") || fex.equalsIgnoreCase("mpg")|| fex.equalsIgnoreCase("mpg2")
                                || fex.equalsIgnoreCase("flv") || fex.equalsIgnoreCase("rmvb") || fex.equalsIgnoreCase("mov")) {
                            String fpathcache = folderCacheDir + File.separator + com.google.common.io.Files.getNameWithoutExtension(file.getAbsolutePath()) + ".jpg";
                            // Ffmpeg writes the video thumbnail straight to the jpg path inside
                            // the folder's cache directory.
                            Ffmpeg.start(file.getPath(), "8", fpathcache);
                        }
                    }catch(Exception e){
                    }finally {
                        if(finalImage != null) finalImage.flush();
                        if(srcImage != null) srcImage.flush();
                        // Counting in finally means a file whose thumbnail fails, after the
                        // exception is swallowed, still moves progress towards completion.
                        doneCount.incrementAndGet();
                    }
                    return doneCount.get();
                }
            };

            executor.execute(task);
        }

        // 如果以前都创建了缓存图，直接返回真正的显示
        if(doneCount.get() == totalCount.get())
        {
            centerContain.setContent(null);
            showFolder(folderItem);
            return;
        }
    }

    private void showFolder(final TreeItem<File> folderItem) {
        gridPane.getChildren().clear();
        // Cells fill three columns left to right; the file at index 6, for example, goes to column
        // 0 of row 2.
        int c = 0, r = 0;
        for (final File file : folderItem.getValue().listFiles(new MediaFileFilter())) {//IO操作
            final HBox cell = new HBox();
            cell.setFillHeight(false);
            cell.setPrefWidth(200);
            cell.setSpacing(5);
            cell.setPadding(new Insets(5, 8, 5, 8));
            // Image and video cells are added empty at first and filled later by a pool task, so
            // the grid appears without waiting for disk reads or Ffmpeg.
            if (file.isFile()) {
                String fex = com.google.common.io.Files.getFileExtension(file.getName());
                if (fex.equalsIgnoreCase("jpg") || fex.equalsIgnoreCase("gif") || fex.equalsIgnoreCase("png") || fex.equalsIgnoreCase("jpeg")) {
                    Task<ImageView> task = new Task<ImageView>() {
                        @Override
                        protected void updateValue(ImageView value) {
                            super.updateValue(value);
                            // Inserting at index 0 puts the thumbnail to the left of the labels.
                            cell.getChildren().add(0, value);
                            //右侧标签面板
                            VBox vbox = new VBox();
                            vbox.setFillWidth(false);
                            vbox.setPrefWidth(130);
                            vbox.setSpacing(2);
                            // dirByPathCache is keyed by absolute path, and each Dir listed for
                            // this file adds its name as a label.
                            ArrayList<Dir> darr = SFileManager.dirByPathCache.get(file.getAbsolutePath());
                            if (darr != null) {
                                for (Dir d : darr) {
                                    final Label l = new Label(d.getName());
                                    vbox.getChildren().add(l);
                                }
                            }
                            cell.getChildren().add(vbox);
                            // The info property links the cell to its file; the drop pane's cancel
                            // handler finds the cell through this key.
                            cell.getProperties().put("info", file);
                            // Files already in the drop list show dimmed, as after a drag.
                            if (selectedFiles.contains(file)) {
                                cell.setStyle("-fx-opacity:0.4;");
                            }
                        }

                        @Override
                        protected ImageView call() throws Exception {
                            BufferedImage srcImage = null, finalImage = null;
                            ImageView iv = null;
                            try {
                                //路径处理，先看缓存文件夹下是否有，没有就在缓存下创建
                                final String thumbsDir = LookupTables.userDir + File.separator + "res" + File.separator + "thumbs";
                                // Rebuilds the same cache path as loadThumbnails, so thumbnails
                                // made there are read here; a missing one is generated and written
                                // on the spot.
                                final String folderCacheDir = thumbsDir + File.separator + Math.abs(folderItem.getValue().hashCode());
                                File folderCacheDirFile = new File(folderCacheDir);
                                if (!folderCacheDirFile.exists()) folderCacheDirFile.mkdirs();
                                //读缓存文件，若没缓存则创建缓存
                                final String fpath = folderCacheDir + File.separator + file.getName();
                                final String fex = com.google.common.io.Files.getFileExtension(file.getName());
                                File fpathFile = new File(fpath);

                                Image im;
                                if (fpathFile.exists()) {
                                    im = new Image("file:" + fpath);
                                    iv = new ImageView(im);
                                } else {
                                    srcImage = ImageUtil.toBufferedImage(Toolkit.getDefaultToolkit().getImage(file.getPath()));
                                    double[] ws = AppUtils.computeRatio(srcImage.getWidth(), srcImage.getHeight(), thumbWidth, thumbHeight);
                                    finalImage = new ScaleFilter((int) ws[0], (int) ws[1]).filter(srcImage, null);
                                    ImageIO.write(finalImage, fex, fpathFile);
                                    // The scaled image is converted in memory rather than read
                                    // back from the file just written.
                                    im = SwingFXUtils.toFXImage(finalImage, new WritableImage(finalImage.getWidth(), finalImage.getHeight()));
                                    iv = new ImageView(im);
                                }
                                // Setting the fit size to the image's own size shows the thumbnail
                                // at its natural size.
                                iv.setFitHeight(im.getHeight());
                                iv.setFitWidth(im.getWidth());
                                // Picking on bounds lets clicks on transparent pixels still hit
                                // the thumbnail.
                                iv.setPickOnBounds(true);
                            }finally {
                                if(finalImage != null) finalImage.flush();
                                if(srcImage != null) srcImage.flush();
                            }
                            return iv;
                        }
                    };
                    executor.execute(task);
                } else if (fex.equalsIgnoreCase("avi") || fex.equalsIgnoreCase("mp4") || fex.equalsIgnoreCase("wma") || fex.equalsIgnoreCase("rm") || fex.equalsIgnoreCase("mpg")|| fex.equalsIgnoreCase("mpg2")
                        || fex.equalsIgnoreCase("flv") || fex.equalsIgnoreCase("rmvb") || fex.equalsIgnoreCase("mov")) {
                    Task<ImageView> task = new Task<ImageView>() {
                        @Override
                        protected void updateValue(ImageView value) {
                            super.updateValue(value);
                            cell.getChildren().add(0, value);

                            VBox vbox = new VBox();
                            vbox.setFillWidth(false);
                            vbox.setPrefWidth(110);
                            vbox.setSpacing(2);
                            // Video cells show the file name without its extension as their first
                            // label.
                            final Label l = new Label(com.google.common.io.Files.getNameWithoutExtension(file.getName()));
                            vbox.getChildren().add(l);
                            ArrayList<Dir> darr = SFileManager.dirByPathCache.get(file.getAbsolutePath());
                            if (darr != null) {
                                for (Dir d : darr) {
                                    final Label lab = new Label(d.getName());
                                    vbox.getChildren().add(lab);
                                }
                            }
                            cell.getChildren().add(vbox);
                            cell.getProperties().put("info", file);
                            if (selectedFiles.contains(file)) {
                                cell.setStyle("-fx-opacity:0.4;");
                            }
                        }

                        @Override
                        protected ImageView call() throws Exception {
                            BufferedImage srcImage = null, finalImage = null;
                            ImageView iv = null;
                            try {
                                //路径处理，先看缓存文件夹下是否有，没有就在缓存下创建
                                final String thumbsDir = LookupTables.userDir + File.separator + "res" + File.separator + "thumbs";
                                final String folderCacheDir = thumbsDir + File.separator + Math.abs(folderItem.getValue().hashCode());
                                File folderCacheDirFile = new File(folderCacheDir);
                                if (!folderCacheDirFile.exists()) folderCacheDirFile.mkdirs();

                                final String fpath = folderCacheDir + File.separator + com.google.common.io.Files.getNameWithoutExtension(file.getAbsolutePath()) + ".jpg";
                                File fpathFile = new File(fpath);
                                if (fpathFile.exists()) {
                                    Image im = new Image("file:" + fpath);
                                    iv = new ImageView(im);
                                } else {
                                    // A missing video thumbnail is generated here and then loaded
                                    // from the path Ffmpeg wrote.
                                    Ffmpeg.start(file.getPath(), "8", fpath);
                                    Image im = new Image("file:" + fpath);
                                    iv = new ImageView(im);
                                }
                                // Video thumbnails use a fixed fit size of 80 wide by 60 high,
                                // derived as 60+20 and 80-20.
                                iv.setFitHeight(thumbHeight - 20);
                                iv.setFitWidth(thumbWidth + 20);
                                iv.setPickOnBounds(true);
                            }finally {
                                if(finalImage != null) finalImage.flush();
                                if(srcImage != null) srcImage.flush();
                            }
                            return iv;
                        }
                    };
                    executor.execute(task);
                } else {
                    ImageView iv = new ImageView(compressedIcon);
                    // The height keeps the icon's aspect ratio at a width of 60; an icon 72 by 72
                    // would get a height of 60*72/72 = 60.
                    iv.setFitHeight(thumbWidth * compressedIcon.getHeight() / compressedIcon.getWidth());
                    iv.setFitWidth(thumbWidth);
                    iv.setCache(true);
                    cell.getChildren().add(0, iv);
                    Label filename = new Label(file.getName());
                    cell.getChildren().add(1, filename);
                    cell.getProperties().put("info", file);
                }
            } else if (file.isDirectory()) {
                ImageView iv = new ImageView(folderIcon);
                iv.setFitHeight(thumbWidth * folderIcon.getHeight() / folderIcon.getWidth());
                iv.setFitWidth(thumbWidth);
                iv.setCache(true);
                cell.getChildren().add(0, iv);
                Label filename = new Label(file.getName());
                cell.getChildren().add(1, filename);
                cell.getProperties().put("info", file);
            }
            // Each cell is added at the current column and row before those advance.
            gridPane.add(cell, c, r);
            if (c < 2) c++;
            else {
                c = 0;
                r++;
            }
        }
        // The grid is removed before being added back, because JavaFX rejects adding a node that
        // is already a child; it goes back at index 0 so it stays the bottom child.
        if(previewPane.getChildren().size() > 0) previewPane.getChildren().remove(0);
        previewPane.getChildren().add(0, gridPane);
        gridPane.setOverlayPane(previewPane);
        centerContain.setContent(previewPane);
    }

    public void setStage(Stage stage){
        // closePane and nextButton both close this stage, so it must be set before either runs.
        this.stage = stage;
    }

    @FXML
    public void closePane() {
        // Closing discards the dropped files and stops the pool.
        shutdownAndClear(true);
        this.stage.close();
    }

    @FXML
    public void nextButton() {
        // The pool is stopped but selectedFiles is kept, because both branches below still read
        // it.
        shutdownAndClear(false);
        if (!createMode) {
            final List<SFile> sfiles = new ArrayList<>();
            ArrayList<Object[]> watchFiles = new ArrayList<Object[]>();
            for (final File file : selectedFiles) {
                SFile sfile = new SFile();
                sfile.setFpath(file.getAbsolutePath());
                // Each parent folder is registered in importedFolders and added to watchFiles only
                // the first time it is seen, so several files from one folder produce a single
                // watch entry.
                if(!LookupTables.importedFolders.contains(file.getParent())){
                    watchFiles.add(new Object[]{file.getParent(), "non"});
                    LookupTables.importedFolders.add(file.getParent());
                }
                // Every record gets the chosen template's id and name, type 2, zero hits and
                // grade, and an empty remark.
                sfile.setVid(templateId);
                sfile.setVname(templateName);
                sfile.setVtype(2);
                sfile.setHit(0);
                sfile.setRemark("");
                sfile.setGrade(0);
                sfiles.add(sfile);
            }
            // Watch folders are inserted before the file records.
            SFileManager.getInstance().insertWatchFiles(watchFiles,false);
            SFileManager.getInstance().insertSFiles(sfiles);

            MainController mainController = MainController.getInstance();

            // When no MainController instance exists, the records are still saved and the dialog
            // still closes, but no cells are added.
            if(mainController != null){
                TabPane parent = mainController.getCenterContain();
                Tab selectedTab = null;
                for(Tab tab : parent.getTabs()) {
                    if (tab.isSelected()) {
                        selectedTab = tab;
                        break;
                    }
                }
                // The selected tab's user data map supplies the target pane, the display mode
                // under the key switch, and the current Dir.
                HashMap<String, Object> tabData = (HashMap<String, Object>) selectedTab.getUserData();

                final FlowFileSelector pane = (FlowFileSelector)tabData.get("pane");
                final boolean showPics = (Boolean) tabData.get("switch");//视频模式，图片模式
                final Dir selectedDir = (Dir)tabData.get("dir");
                /**
                 * 需判断哪个面板是向里面保存数据
                 */
                for (final SFile sfile : sfiles) {
                    final String fex = com.google.common.io.Files.getFileExtension(sfile.getFpath());
                    // Only files that match the tab's mode become cells. For example, with a.jpg
                    // and b.mp4 dropped on a tab in image mode, only a.jpg gets a cell, although
                    // both are saved.
                    if(!showPics && AppUtils.isVideoExtension(fex)){
                        mainController.addVideoCell(pane,sfile, selectedDir);
                    }else if(showPics && AppUtils.isImageExtension(fex)){
                        mainController.addPicCell(pane,sfile, selectedDir);
                    }
                }
            }
            this.stage.close();
        }else{
            // In create mode the dialog stays open and the dropped files are handed to
            // DirSelectDialog instead of being saved here.
            DirSelectDialog dsd = new DirSelectDialog(this.stage,"选择模板", selectedFiles, true, 2);
            dsd.setController(MainController.getInstance());
            dsd.show();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        System.out.println((double)12 / 14);
    }
}
