/*
 * Runs the main window of a file-cataloguing desktop app built with JavaFX. It builds a top bar
 * with search and a device number, a left tree of saved templates (Dir records grouped by vtype),
 * a tab pane in the centre and a bottom bar for details of the chosen file. Picking a tree leaf, a
 * search result row or a template link calls openDirTab, which loads the template's SFile records
 * and lays out picture or video cells in a FlowFileSelector. That selector calls back
 * onNodeHovered and onSelectionChanged, which fill the bottom bar with file details and remove,
 * move and remark actions. Database, cache, index and license work runs on the shared
 * single-thread executor, and results reach the UI through Platform.runLater or
 * PropertyChangeSupport events. Every tab carries a HashMap as user data, under the keys "dir",
 * "title", "tag", "pane" and "switch", and later handlers read these back.
 */
package com.renlato;

import com.google.common.io.Files;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.pojo.Dircell;
import com.renlato.pojo.PicJson;
import com.renlato.pojo.SFile;
import com.renlato.util.DirectoryJNotify;
import com.renlato.util.Ffmpeg;
import com.renlato.util.ImageUtil;
import com.renlato.util.lucene.LuceneWork;
import com.renlato.util.AppUtils;
import com.renlato.util.PopupNotifier;
import com.sun.javafx.application.LauncherImpl;

import app.net.PicJsonDemo;
import app.picture.PicBoardLoader;
import dao.DirDao;
import dao.SFileManager;
import dialog.DirService;
import dialog.DirSelectDialog;
import dialog.DirSettingsDialog;
import dialog.DirTreeCell;
import dialog.FlowFileSelector;
import dialog.FlowSelectionListener;
import dialog.LicenseDialog;
import dialog.SearchMenuButton;
import dialog.TagEditDialog;
import config.AppPaths;
import com.jhlabs.image.ScaleFilter;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.controlsfx.control.action.Action;
import org.controlsfx.dialog.Dialog;
import org.controlsfx.dialog.Dialogs;
import org.controlsfx.glyphfont.GlyphFont;
import org.controlsfx.glyphfont.GlyphFontRegistry;
import org.h2.util.StringUtils;

/**
 * 主界面控制器
 **/
public class MainController implements DirService.DirSaveListener, FlowSelectionListener,Initializable {
	private static Logger logger=Logger.getLogger(MainController.class);

	private Main main;
	
	@FXML
	private AnchorPane topContain;
	@FXML
	private MenuBar topmenu;
	@FXML
	private AnchorPane leftContain;
	@FXML
	private TabPane centerContain;
	@FXML
	private AnchorPane bottomContain;
	
    /**
     * Bounding box for picture thumbnails: addPicCell passes it to computeRatio and sizes each
     * picture cell at (60+100) x (80+14) = 160 x 94.
     */
    private int imageWidth = 60;  
    private int imageHeight = 80;
    /**
     * Size of video cells, used as (128+100) x (72+14) = 228 x 86 in addVideoCell.
     */
    private int cellWidth=128;
    private int cellHeight=72;
    /**
     * Set by the tab selection handler from createTab to the "dir" of the selected tab. Search
     * tabs therefore leave it pointing at a Dir with a negative id. deleteCurrentDir acts on this
     * value.
     */
    private Dir currentDir;
    /**
     * Assigned in initialize. Dialogs, loadDirFiles and onDirSaved reach the controller through
     * getInstance.
     */
    private static MainController instance;
    private Desktop desktop = Desktop.getDesktop();
    private GlyphFont iconFont=GlyphFontRegistry.font("FontAwesome");
    /**
     * 0 = pictures, 1 = videos, 2 = templates. The search menu listener in buildUi sets it and
     * search reads it.
     */
    private int searchType=0;
    /**
     * Carries the machineNum update and the license results "errorKey", "warningKey" and
     * "errorTime" from the executor thread to the listener registered in buildUi.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Shown in the top bar until checkLicense replaces it with the CPU id.
     */
    private String machineNum="无法获取";
	/**
	 * Called from the executor thread. PropertyChangeSupport skips the event when old and new
	 * values are equal and non-null, so setting the same id twice fires only once.
	 */
	public void setMachineNum(String newValue){
		String oldValue=this.machineNum;
		this.machineNum = newValue;
		changeSupport.firePropertyChange("machineNum", oldValue, newValue);
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {  
	    this.changeSupport.addPropertyChangeListener(listener);  
	}
    public TabPane getCenterContain(){
    	return this.centerContain;
    }
    public Dir getCurrentDir(){
    	return this.currentDir;
    }
    public static MainController getInstance(){
    	return instance;
    }
    private TreeView<Dir> dirTree;
	Stage primaryStage;
	//导航目录
	public ObservableList<Dir> dirs = FXCollections.observableArrayList();
    /**
     * Static and created only once, on the first buildDirTree call. Each of its children is a
     * category node for one vtype, holding that type's templates as leaves.
     */
    private static TreeItem<Dir> rootItem = null;
	//线程池
	public static ExecutorService executor= Executors.newSingleThreadExecutor();
	
	public void setStage(Stage stage) {
		primaryStage = stage;
	}
	public void setMain(Main main) {
		this.main=main;
	}
    /**
     * The second TagEditDialog argument is the template type: 0 picture, 1 video, 2 cartoon, 3
     * actor, 4 office. A null Dir asks for a new template rather than an edit.
     */
    @FXML
    private void newPicdirAction(ActionEvent event) {
    	new TagEditDialog(primaryStage,0,null).show();
    }
    @FXML
    private void newVediodirAction(ActionEvent event) {
    	new TagEditDialog(primaryStage,1,null).show();
    }
    @FXML
    private void newCartoondirAction(ActionEvent event) {
    	new TagEditDialog(primaryStage,2,null).show();
    }
    @FXML
    private void newActordirAction(ActionEvent event) {
    	new TagEditDialog(primaryStage,3,null).show();
    }
    @FXML
    private void newOfficeAction(ActionEvent event) {
    	new TagEditDialog(primaryStage,4,null).show();
    }
	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	// Registered first so that objects created while the panes are built can already reach
    	// this controller through getInstance.
    	instance=this;
    	
        //左导航
        initLeftPane();
        //中间主体内容
        centerContain.setStyle("-fx-background-color:white;");
        
        //底部栏
        initBottomBar();
    }
    /**
     * Must run after initialize, since it fills the FXML top pane. Children are placed at fixed
     * left offsets: device box at 10, separator at 200, settings at 210, separator and search box
     * at 325. The property listener is registered here, so license events fired before this call
     * have no listener.
     */
    public void buildUi(Application application){
	    //设置大小
        topContain.setPrefWidth(LookupTables.screenBounds.getWidth());
        topContain.setPrefHeight(60);
        topContain.setStyle("-fx-background-color:#d4d0c8;");
        topmenu.setPrefWidth(LookupTables.screenBounds.getWidth());
        
        Separator separator=new Separator();
        separator.setPrefWidth(LookupTables.screenBounds.getWidth());
        AnchorPane.setBottomAnchor(separator, 0.0);
        topContain.getChildren().add(separator);
    	
        //左下角 设备号
    	HBox hbox1=new HBox();
    	hbox1.setSpacing(8);
    	ImageView topicon1=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/computer_24.png")));
    	topicon1.setFitWidth(16);
    	topicon1.setFitHeight(16);
        // Events arrive on the executor thread that fired them. Every branch therefore defers its
        // UI work with Platform.runLater.
        addPropertyChangeListener(new PropertyChangeListener(){  
            @Override
            public void propertyChange(PropertyChangeEvent event) {
            	if(event.getPropertyName().equals("machineNum")){
            		Platform.runLater(new Runnable(){  
                        @Override
                        public void run(){  
                            String machineNumText="设备号: "+event.getNewValue();  
                            Text text2=new Text(machineNumText);
                            text2.setFont(Font.font(null, 12));
                            //更新内容
                            hbox1.getChildren().remove(1);
                            hbox1.getChildren().add(1, text2);
                        }  
                    });
            	}else if(event.getPropertyName().equals("errorKey")){
            		//严重错误
            		DirectoryJNotify.getInstance().shutdown();
            		// Stops the directory watcher and the worker thread before closing the window,
            		// so no queued background task keeps running after the error.
            		MainController.shutdownExecutor();
            		Platform.runLater(new Runnable(){  
                        @Override
                        public void run(){  
                        	// The main stage is closed first, so the dialog gets a fresh Stage as
                        	// its owner.
                        	primaryStage.close();
                        	Stage alertStage=new Stage();
                        	Dialogs.create().owner(alertStage).title("严重错误").masthead(null).message("您目前的软件处于非法篡改版权").showError();
                        }  
                    });
                    
            	}else if(event.getPropertyName().equals("warningKey")){
            		DirectoryJNotify.getInstance().shutdown();
            		MainController.shutdownExecutor();
            		Platform.runLater(new Runnable(){  
                        @Override
                        public void run(){  
                        	primaryStage.close();
                        	Stage alertStage=new Stage();
                        	Dialogs.create().owner(alertStage).title("严重警告").masthead(null).message("您目前的软件已经遭到破坏,无法使用").showWarning();
                        }  
                    });
                }else if(event.getPropertyName().equals("errorTime")){
                	// Unlike the other two cases, an expired period closes the window and opens
                	// LicenseDialog instead of showing a message.
                	DirectoryJNotify.getInstance().shutdown();
            		MainController.shutdownExecutor();
                	Platform.runLater(new Runnable(){  
                        @Override
                        public void run(){  
                        	primaryStage.close();
                        	Stage loginStage=new Stage();
                        	LicenseDialog dialog=new LicenseDialog(loginStage, "订购");
                        	dialog.show();
                        }  
                    });
                	
                }
            }

        });		
	    //中间标签内容
        Text text2=new Text("设备号: "+machineNum);
        text2.setFont(Font.font(null, 12));
        // Index order matters: the machineNum listener removes and replaces the child at index 1.
        hbox1.getChildren().add(0,topicon1);
    	hbox1.getChildren().add(1,text2);
        AnchorPane.setBottomAnchor(hbox1, 10.0);
        AnchorPane.setLeftAnchor(hbox1, 10.0);
        topContain.getChildren().add(hbox1);
        
        Separator separator2=new Separator();
        separator2.setOrientation(Orientation.VERTICAL);
        separator2.setPrefHeight(20);
        AnchorPane.setBottomAnchor(separator2, 10.0);
        AnchorPane.setLeftAnchor(separator2, 200.0);
        topContain.getChildren().add(separator2);
        
    	HBox settingsBox=new HBox();
    	settingsBox.setSpacing(8);
    	// A click anywhere in the icon-and-label box opens the settings dialog.
    	settingsBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
            	new DirSettingsDialog(primaryStage,"设置常用目录").show();
            }
        });
    	ImageView settingsIcon=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/listen_16.png")));
    	settingsIcon.setFitWidth(16);
    	settingsIcon.setFitHeight(16);
        Text settingsText=new Text("设置常用文件夹");
        settingsText.setFont(Font.font(null, 12));
        settingsBox.getChildren().addAll(settingsIcon, settingsText);
    	AnchorPane.setBottomAnchor(settingsBox, 10.0);
        AnchorPane.setLeftAnchor(settingsBox, 210.0);
        topContain.getChildren().add(settingsBox);
        
        Separator separator3=new Separator();
        separator3.setOrientation(Orientation.VERTICAL);
        separator3.setPrefHeight(20);
        AnchorPane.setBottomAnchor(separator3, 10.0);
        AnchorPane.setLeftAnchor(separator3, 325.0);
        topContain.getChildren().add(separator3);
        
        
        //搜索面板
    	HBox searchBox=new HBox();
    	searchBox.setSpacing(0);
        final TextField searchField = new TextField();  
        searchField.setPromptText("搜索图片 [多个关键词以;分开]");  
        searchField.setPrefColumnCount(20);
        searchField.setFont(Font.font("Verdana", FontWeight.BOLD, 12)); 
        searchField.setAlignment(Pos.CENTER_LEFT);
       
        // These labels must match the strings that onSelected compares against to set searchType.
        ObservableList<String> searchItems =FXCollections.observableArrayList (  
                "搜索模板",   
                "搜索视频",   
                "搜索图片");  
        final SearchMenuButton searchButton = new SearchMenuButton(searchItems);
        // Reports startup progress 0.4 to the preloader; buildHomeTab later reports 0.7.
        LauncherImpl.notifyPreloader(application, new ProgressNotification("OK\n", 0.4));
        searchButton.buildMenu();
        searchButton.getStyleClass().add("searchbutton");
        
        searchButton.setListener(new SearchMenuButton.SelectionListener() {
			@Override
			public void onSelected(String value) {
				searchField.setPromptText(value+" [多个关键词以;分开]");
				// A label outside the three known ones changes only the prompt text and leaves
				// searchType as it was.
				if(value.equals("搜索模板")){
					searchType=2;
				}else if(value.equals("搜索图片")){
					searchType=0;
				}else if(value.equals("搜索视频")){
					searchType=1;
				}
			}
        });
		searchField.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// The search runs only when Enter is released. Consuming the event stops it from
				// reaching parent handlers.
				if(event.getCode()==KeyCode.ENTER){
					search(searchField.getText());
					event.consume();
				}
			}
		});
		// Keeps the menu button the same height as the text field so the two sit flush in the
		// HBox.
		searchButton.prefHeightProperty().bind(searchField.prefHeightProperty());
        searchBox.getChildren().addAll(searchButton, searchField);
        AnchorPane.setBottomAnchor(searchBox, 5.0);
        AnchorPane.setLeftAnchor(searchBox, 325.0);
        topContain.getChildren().add(searchBox);
    }
    
    /**
     * 校验授权与使用日期 (主窗口显示之后)
     */
    public void checkLicense(){
	    	// Runs on the executor, off the FX thread. The checks run in order and stop at the
	    	// first failure: license validity, then the CPU id against the first "####" segment,
	    	// then the soft_md file, then the stored date. Each failure is reported only by firing
	    	// a property event.
	    	executor.execute(new Runnable(){
				@Override
				public void run() {
					try {
						String cpuId=AppUtils.getCpuId();
						setMachineNum(cpuId);
						if(!AppPaths.getInstance().isLicenseValid()){
							// Old and new values differ ("1" versus "2") so that
							// PropertyChangeSupport does not drop the event as unchanged.
							changeSupport.firePropertyChange("errorKey", "1", "2");
							return;
						}
						// 授权信息以####分隔, 第一段为设备号
						String[] licenseParts=AppPaths.getInstance().getLicenseInfo().split("####");
						// The license must be bound to this machine: its first segment must equal
						// the CPU id read above. A license string with fewer than three segments
						// fails here or at the segment [2] read below.
						if(!licenseParts[0].equals(cpuId)){
							changeSupport.firePropertyChange("errorKey", "1", "2");
							return;
						}
						String softFile=LookupTables.userDir+File.separator+"package"+File.separator+"soft_md";
						if(!new File(softFile).exists()){
							changeSupport.firePropertyChange("warningKey", "1", "2");
							return;
						}
						// Formatting as yyyyMMdd gives an 8-digit number whose numeric order
						// matches calendar order, so plain integer comparison works below.
						SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
						Calendar calendar = Calendar.getInstance();
			        	calendar.setTime(new Date());
			        	String today=simpleDateFormat.format(calendar.getTime());
						String v = (String) AppUtils.loadObject(softFile);
						// An empty stored value fires warningKey with v as old and today as new.
						// These differ, so the event fires.
						if(StringUtils.isNullOrEmpty(v)){
							changeSupport.firePropertyChange("warningKey", v, today);
							return;
						}
						String fixEncode=AppUtils.fromBinary(v);
			        	// A stored date later than today fires errorKey.
			        	if(Integer.parseInt(today)<Integer.parseInt(fixEncode)){
			        		// 当前日期早于记录的日期
			        		changeSupport.firePropertyChange("errorKey", v, today);
			        		return;
			        	}
			        	// Compares the stored date, not today, against the limit in segment [2],
			        	// then overwrites the stored date with today. So the stored value advances
			        	// on each successful check. A check whose date passes the limit while the
			        	// stored date is still within it succeeds and stores today; the next check
			        	// then reaches errorTime.
			        	if(Integer.parseInt(fixEncode)<=Integer.parseInt(licenseParts[2])){
			        		AppUtils.saveObject(softFile,AppUtils.toBinary(today));
			        		return;
			        	}
			        	changeSupport.firePropertyChange("errorTime", v, today);
					} catch (IOException e) {
					}
				}});
    }
    /**
     * Does nothing for null or empty input. Input is trimmed once and split on ";", so "a;b" gives
     * ["a","b"], while "a; b" keeps the space in " b".
     */
    public void search(String input){
    	if(StringUtils.isNullOrEmpty(input)){
    		//输入为空
    		return;
    	}
    	String[] keywords=input.trim().split(";");
    	switch (searchType) {
			// Case 0 falls through into case 1, so pictures and videos share one file query.
			// searchType selects the index, and the tab id is -100 for pictures or -101 for
			// videos.
			case 0:
				//图片
			case 1:
				//视频
				showSearchResults(LuceneWork.getInstance().queryFile(keywords, searchType),searchType==0?-100:-101);
					break;
			case 2:
				//模板
				List<Dircell> querydirs=LuceneWork.getInstance().queryDir(keywords);
				showTemplateResults(querydirs);
				break;
			default:
				break;
		}
    }
    @FXML
    private void openVideoSelect() {
    	// Opens the video file selector through Main with 1 and no name, where addBox passes a
    	// template id and name.
    	this.main.openVideoFile(1,null);
    }
    @FXML
    private void openPicSelect() {
    	this.main.openPicFile(0,null);
    }
    @FXML
    private void openActorSelect() {
    	this.main.openActorFile(3,null);
    }
    
    @FXML
    private void openCatoonSelect() {
    	this.main.openCartoonFile(2,null);
    }
    @FXML
    private void logout() {
    	this.main.exit();
    }
    @FXML
    private void updatesoft() {
    	
    }
    /**
     * The tree is 198 wide inside a 200-wide pane, leaving room for the vertical separator
     * anchored to the right edge.
     */
    public void initLeftPane(){
    	 //设置大小
        leftContain.setPrefSize(200, 500);
        TreeView<Dir> dirTreeView=buildDirTree(198, 630);
        AnchorPane.setTopAnchor(dirTreeView, 15.0);
        leftContain.getChildren().add(dirTreeView);
        leftContain.setStyle("-fx-background-color:white;");
        Separator separator4=new Separator();
        separator4.setOrientation(Orientation.VERTICAL);
        separator4.setPrefHeight(700);
        AnchorPane.setTopAnchor(separator4, 1.0);
        AnchorPane.setRightAnchor(separator4, 0.0);
        AnchorPane.setBottomAnchor(separator4, 1.0);
        leftContain.getChildren().add(separator4);
    }
    public static TreeItem<Dir> getRootItem(){
    	return rootItem;
    }
    /**
     * The tab id is the Dir id as a string, which findTab parses back to an int. The user data map
     * starts with "dir", and callers add more keys. Selecting the tab copies its Dir into
     * currentDir.
     */
    private Tab createTab(Dir dir){
    	final Tab tab = new Tab();  
        tab.setId(String.valueOf(dir.getId()));
        Map<String, Object> userdata=new HashMap<String, Object>();
        userdata.put("dir", dir);
        tab.setUserData(userdata);
        tab.setText(dir.getName());  
        tab.setOnSelectionChanged(new EventHandler<Event>() {  
              
            @Override  
            public void handle(Event event) {  
                if (tab.isSelected()) {  
                	Map<String, Object> userdata=(Map<String, Object>) tab.getUserData();
                	Dir dir=(Dir) userdata.get("dir");
                	currentDir=dir;
                }  
            }  
        });  
        tab.setOnClosed(new EventHandler<Event>() {
			  
            @Override  
            public void handle(Event event) {  
                // Removes the tab from the pane explicitly when the tab is closed.
                centerContain.getTabs().remove(tab);
            }
        });
        // Once the tab is added to any pane it is selected, so callers do not have to select new
        // tabs themselves.
        tab.tabPaneProperty().addListener((val, oldV, newV) -> { if(newV!=null) newV.getSelectionModel().select(tab); });
        return tab;
    }
    /**
     * Returns null when more than 10 tabs are open, even if a matching tab exists. Callers then
     * build a fresh tab. With 10 tabs or fewer it scans linearly for the tab whose parsed id
     * equals fid and selects it. Every tab id must parse as an int, as the home tab's "-110" does.
     */
    private Tab findTab(int fid) {
    	boolean found=false;
    	int length=centerContain.getTabs().size();
    	if(length>10){
    		//太多tab
    		return null;
    	}
    	Tab foundTab=null;
		for(int i=0;i<length;i++){
			if(fid==Integer.parseInt(centerContain.getTabs().get(i).getId())){
				foundTab=centerContain.getTabs().get(i);
				found=true;
				break;
			}
		}
		if(found){
			//切换焦点到fid
			centerContain.getSelectionModel().select(foundTab);
		}
		return foundTab;
    }
	/**
	 * Reuses the -102 tab when findTab returns it. In that case only the table inside the
	 * ScrollPane (child 1) and the count text inside the VBox (child 0) are replaced. The explicit
	 * indexes in the add calls below set up exactly that child order.
	 */
	public void showTemplateResults(List<Dircell> cells){
		Dir dir=new Dir();
		dir.setId(-102);
		dir.setName("搜索模板");
		Tab existingTab=findTab(-102);
		if(existingTab!=null){
			AnchorPane anchorPane = (AnchorPane) existingTab.getContent();
			ScrollPane sp=(ScrollPane) anchorPane.getChildren().get(1);
			TableView<Dircell> table=buildResultTable(cells);
			sp.setContent(table);
			((Text)((VBox) anchorPane.getChildren().get(0)).getChildren().get(0)).setText("搜索到  "+cells.size()+" 个目标文件");
        	return;
		}
		final Tab tab=createTab(dir);  
		final AnchorPane anchorPane = new  AnchorPane();
		tab.setContent(anchorPane);
		centerContain.getTabs().add(tab);
        anchorPane.setStyle("-fx-background-color:#E6E6FA;");
        VBox  vBox = new VBox();
        Text tname=new Text("搜索到  "+cells.size()+" 个目标文件");
        tname.setFont(Font.font(null, FontWeight.BOLD, 16));
        vBox.getChildren().add(tname);
        ((HashMap) tab.getUserData()).put("title", vBox);
        AnchorPane.setTopAnchor(vBox, 20.0); 
        AnchorPane.setLeftAnchor(vBox, 20.0);
        
        anchorPane.getChildren().add(0, vBox);
        
        
    	final ScrollPane scrollPane = new ScrollPane();
        // Width is the screen width minus the current left-pane width minus 40 px of margin.
        // Height is the screen height minus 190 and a further 50 for the header.
        scrollPane.setPrefSize(LookupTables.screenBounds.getWidth()-leftContain.getWidth()-40, LookupTables.screenBounds.getHeight()-190-50);
    	anchorPane.getChildren().add(1,scrollPane);
    	scrollPane.setStyle("-fx-background-color:white;-fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.8), 5, 0, 0, 0);-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
    	
        AnchorPane.setTopAnchor(scrollPane, 50.0); 
        AnchorPane.setLeftAnchor(scrollPane, 20.0);
        TableView<Dircell> table=buildResultTable(cells);
        scrollPane.setContent(table);
	}
	/**
	 * Builds a four-column table: a fixed double-click hint, the template name, its type name and
	 * its keywords. Double-clicking a row opens the template through DircellRow. The size is fixed
	 * from the screen bounds at call time and is 20 px narrower than the ScrollPane around it.
	 */
	public <T> TableView buildResultTable(List<Dircell> cells){
		final TableView table=new TableView();
		SimpleDoubleProperty maxwidth=new SimpleDoubleProperty(LookupTables.screenBounds.getWidth()-leftContain.getWidth()-60);
		SimpleDoubleProperty maxheight=new SimpleDoubleProperty(LookupTables.screenBounds.getHeight()-190-50);
        table.prefHeightProperty().bind(maxheight);
        table.prefWidthProperty().bind(maxwidth);
        final ObservableList<Dircell> rows=FXCollections.observableArrayList(cells);
        
        TableColumn col0 = new TableColumn("操作");
        col0.setMinWidth(50);
        // This column has no value factory. Every filled row shows the same hint text, and empty
        // rows stay blank.
        col0.setCellFactory(  
                new Callback<TableColumn<Dircell, String>, TableCell<Dircell, String>>() {  
                      
                    @Override  
                    public TableCell<Dircell, String> call(TableColumn<Dircell, String> param) {  
                        TableCell<Dircell, String> cell = new TableCell<Dircell, String>(){  
                            @Override  
                            protected void updateItem(String item, boolean empty) {  
                                super.updateItem(item, empty);  
                                if (empty) {  
                                    setText(null);  
                                    setGraphic(null);  
                                } else {  
				                	Text listentext=new Text("双击") ;
				        			listentext.setFont(Font.font(null, 14));
				        			listentext.setFill(Color.web("#2cace3"));
				        			setGraphic(listentext);
                                }  
                            }   
                        };  
                        return cell;  
                    }  
                });  
        TableColumn col1 = new TableColumn("模板名称");
        col1.setMinWidth(150);
        col1.setMinWidth(50);
        // PropertyValueFactory looks up a "dirName" property or getter on Dircell by name, so
        // renaming that getter empties the column.
        col1.setCellValueFactory(new PropertyValueFactory<Dircell, String>("dirName"));
        TableColumn col4 = new TableColumn("类型");
        col4.setMaxWidth(100);
        col4.setMinWidth(50);
        col4.setCellValueFactory(new PropertyValueFactory<Dircell, String>("dirTypeName"));
        // The value from dirTypeName is drawn as coloured Text instead of the default cell text.
        col4.setCellFactory(  
                new Callback<TableColumn<Dircell, String>, TableCell<Dircell, String>>() {  
                      
                    @Override  
                    public TableCell<Dircell, String> call(TableColumn<Dircell, String> param) {  
                        TableCell<Dircell, String> cell = new TableCell<Dircell, String>(){  
                            @Override  
                            protected void updateItem(String item, boolean empty) {  
                                super.updateItem(item, empty);  
                                if (empty) {  
                                    setText(null);  
                                    setGraphic(null);  
                                } else {  
				        			Text listentext=new Text(item);
				        			listentext.setFont(Font.font(null, 14));
				        			listentext.setFill(Color.web("#2cace3"));
				        			setGraphic(listentext);
                                } 
                            }  
                        };  
                        return cell;  
                    }  
                });  
        TableColumn col2 = new TableColumn("关键词");
        col2.setMinWidth(250);
        col2.setCellValueFactory(new PropertyValueFactory<Dircell, String>("dirKeyValue"));
        table.setItems(rows);
        table.getColumns().addAll(col0,col1,col4,col2);
        // Each row gets the full row list so that a double-click can map its index back to a
        // Dircell.
        table.setRowFactory(new Callback<TableView<T>, TableRow<T>>() {
		 @Override
		 public TableRow<T> call(TableView<T> tv) {
			 return new DircellRow<T>(table, rows);
		 }
		});
        return table;
	}
	
	//home start
	public void buildHomeTab(Application application) { 
		Tab tab=new Tab();
		tab.setId("-110");
		tab.setText("海 畅 首 页");
		tab.setClosable(false);
		AnchorPane anchorPane=new AnchorPane();
		tab.setContent(anchorPane);
		centerContain.getTabs().add(tab);
	    anchorPane.setStyle("-fx-background-color:#E6E6FA;");
	    VBox  vBox=new VBox();
	    Text text3=new Text("有任何建议请反馈,我们将及时修正");
	    text3.setFont(Font.font(null, FontWeight.BOLD, 16));
	    vBox.getChildren().add(text3);
	    AnchorPane.setTopAnchor(vBox, 20.0); 
	    AnchorPane.setLeftAnchor(vBox, 20.0);
	    
	    anchorPane.getChildren().add(vBox);
	    
	    
		final ScrollPane scrollPane = new ScrollPane();
		scrollPane.setPrefSize(LookupTables.screenBounds.getWidth()-200-40, LookupTables.screenBounds.getHeight()-190-50);
		anchorPane.getChildren().add(scrollPane);
		scrollPane.setStyle("-fx-background-color:white;-fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.8), 5, 0, 0, 0);-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
		
	    AnchorPane.setTopAnchor(scrollPane, 50.0); 
	    AnchorPane.setLeftAnchor(scrollPane, 20.0);
	    
	    FlowPane fa = new FlowPane();
        // The wrap length is wider than the screen, so cells wrap only when the FlowPane's own
        // width runs out.
        fa.setPrefWrapLength(LookupTables.screenBounds.getWidth()+50);
        fa.setHgap(10);
        fa.setVgap(10);
        fa.setPadding(new Insets(10,10,10,10));
        
		PicJson pic=PicJsonDemo.parseJson(PicJsonDemo.sampleJson());
		LauncherImpl.notifyPreloader(application, new ProgressNotification("OK\n", 0.7));
		new PicBoardLoader().showPics(fa, pic);
        scrollPane.setContent(fa);
	}
	//home end
    public void showSearchResults(List<SFile> sfiles,int ftype) {
		Dir dir=new Dir();
		dir.setId(ftype);
		dir.setName(ftype==-100?"搜索图片":"搜索视频");
		Tab existingTab=findTab(ftype);
		final Tab tab=existingTab!=null?existingTab:createTab(dir);
		((HashMap) tab.getUserData()).put("switch",ftype == -100 );
		final AnchorPane anchorPane = new  AnchorPane();
		tab.setContent(anchorPane);
		if(existingTab==null){
			centerContain.getTabs().add(tab);
		}
    anchorPane.setStyle("-fx-background-color:#E6E6FA;");
    VBox  vBox = new VBox();
    Text tname=new Text("搜索到  "+sfiles.size()+" 个目标文件");
    tname.setFont(Font.font(null, FontWeight.BOLD, 16));
    vBox.getChildren().add(tname);
    ((HashMap) tab.getUserData()).put("title", vBox);
    AnchorPane.setTopAnchor(vBox, 20.0);
    AnchorPane.setLeftAnchor(vBox, 20.0);
    
    anchorPane.getChildren().add(vBox);
    
    
	final ScrollPane scrollPane = new ScrollPane();
	scrollPane.setPrefSize(LookupTables.screenBounds.getWidth()-leftContain.getWidth()-40, LookupTables.screenBounds.getHeight()-190-50);
	anchorPane.getChildren().add(scrollPane);
	scrollPane.setStyle("-fx-background-color:white;-fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.8), 5, 0, 0, 0);-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
	
    AnchorPane.setTopAnchor(scrollPane, 50.0); 
    AnchorPane.setLeftAnchor(scrollPane, 20.0);
    
	// The selector reports hover and selection back to this controller. It is stored as "pane" so
	// the mode switch can find it. The overlay pane wraps it at child 0 inside the ScrollPane.
	FlowFileSelector flowFileSelector=new FlowFileSelector(this);
	((HashMap) tab.getUserData()).put("pane", flowFileSelector);
    AnchorPane fa = createBoundPane();
    flowFileSelector.setOverlayPane(fa);
    fa.getChildren().add(0, flowFileSelector);

    flowFileSelector.setPrefWrapLength(LookupTables.screenBounds.getWidth()-leftContain.getWidth());
    flowFileSelector.setHgap(10);
    flowFileSelector.setVgap(10);
    flowFileSelector.setPadding(new Insets(10,10,10,10));
    
    switch (ftype) {
	case -100:
		//图片
	    if(sfiles!=null){
	    	for (SFile sfile : sfiles) {
	    		Dir sdir=new Dir();
	    		sdir.setId(sfile.getVid());
	    		sdir.setVtype(sfile.getVtype());
	    		// isexist 2 makes the cell builders tag the node with "from" = "lucene". The
	    		// bottom bars then hide the remove button for search results.
	    		sfile.setIsexist(2);
	    		addPicCell(flowFileSelector,sfile,sdir);
			}
	    }
			break;
	case -101:
		//视频
		if(sfiles!=null){
			for (SFile sfile : sfiles) {
	    		Dir sdir=new Dir();
	    		sdir.setId(sfile.getVid());
	    		sdir.setVtype(sfile.getVtype());
	    		sfile.setIsexist(2);
	    		addVideoCell(flowFileSelector,sfile,sdir);
			}
	    }
			break;
	default:
		break;
	}
    
    scrollPane.setContent(fa);
	}
	/*
	 * 构建一个dir 响应双击事件
	 * */
	@SuppressWarnings("unchecked")
	public void openDirTab(final Dir dirL){
		Tab existingTab=findTab(dirL.getId());
		if(existingTab!=null){
			return;
		}
		
		final Dir dir=DirDao.getInstance().findById(dirL.getId());
		if(dir==null){
			return;
		}
    	final Tab tab = createTab(dir);  
        
        final AnchorPane anchorPane = new  AnchorPane();
        tab.setContent(anchorPane);
        
        centerContain.getTabs().add(tab);
        anchorPane.setStyle("-fx-background-color:#E6E6FA;");
        
        VBox  vBox = new VBox();
        // The header shows the type's name looked up by vtype, not the template name; onDirSaved
        // later replaces it with the template name.
        Text tname=new Text(LookupTables.volumeNames.get(dir.getVtype()));
        tname.setFont(Font.font(null, FontWeight.BOLD, 16));
        vBox.getChildren().add(tname);
        ((HashMap) tab.getUserData()).put("title", vBox);
        AnchorPane.setTopAnchor(vBox, 20.0); 
        AnchorPane.setLeftAnchor(vBox, 20.0);
        
        anchorPane.getChildren().add(vBox);
        
		ImageView addIcon=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/add_24.png")));
		addIcon.setFitWidth(14);
		addIcon.setFitHeight(14);
		ImageView editIcon=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/edit_24.png")));
		editIcon.setFitWidth(14);
		editIcon.setFitHeight(14);
		ImageView deleteIcon=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/delete_24.png")));
		deleteIcon.setFitWidth(14);
		deleteIcon.setFitHeight(14);
		// 开启分类图标
		ImageView switchIcon=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/Switch_32px.png")));
		switchIcon.setFitWidth(18);
		switchIcon.setFitHeight(18);
		Text addtext=new Text("增加") ;
		addtext.setFont(Font.font(null, 12));
		Text edittext=new Text("编辑");
		edittext.setFont(Font.font(null, 12));
		Text deletetext=new Text("删除");
		deletetext.setFont(Font.font(null, 12));
		Text switchtext=new Text("图片/视频");
		switchtext.setFont(Font.font(null, 12));
		final HBox addBox=new HBox();
		addBox.setId("hbox-custom2");
		addBox.getChildren().addAll(addIcon, addtext);
		final HBox editBox=new HBox();
		editBox.setId("hbox-custom2");
		editBox.getChildren().addAll(editIcon, edittext);
		final HBox deleteBox=new HBox();
		deleteBox.setId("hbox-custom2");
		deleteBox.getChildren().addAll(deleteIcon, deletetext);
		final HBox switchBox=new HBox();
		switchBox.setPrefWidth(107);
		switchBox.setPrefHeight(53);
		switchBox.setId("hbox-custom4");
		switchBox.getChildren().addAll(switchIcon, switchtext);
        
        
        
        ((HashMap) tab.getUserData()).put("switch", true);
		addBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
            	// Routes "add" to Main's picker for the template's type, passing its id and name.
            	// Type 4 and any other value do nothing.
            	switch (dir.getVtype()) {
				case 0:
					//图片
					main.openPicFile(dir.getId(),dir.getName());
	            	break;
				case 1:
					//视频
					main.openVideoFile(dir.getId(),dir.getName());
	            	break;
				case 2:
					//卡通
					main.openCartoonFile(dir.getId(),dir.getName());
	            	break;
				case 3:
					//演员
					main.openActorFile(dir.getId(),dir.getName());
	            	break;
				default:
					break;
				}
            	
            }
        });
		editBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
            	TagEditDialog tagDialog=new TagEditDialog(primaryStage, dir.getVtype(),dir);
            	// The callback is this controller, so saving the dialog reaches onDirSaved, which
            	// rewrites the selected tab's tags and title.
            	tagDialog.setCallback(MainController.getInstance());
            	tagDialog.show();
            }
        });
		deleteBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
            	Action response = Dialogs.create().owner(primaryStage).title("确认放弃模板").masthead(null).message("操作不会改变电脑实际文件,但模板内的逻辑关系将释放!").actions(Dialog.Actions.OK, Dialog.Actions.CANCEL).showConfirm();
            	// deleteCurrentDir acts on currentDir, the Dir of the selected tab, which is the
            	// tab holding this button.
            	if(response==Dialog.Actions.OK){
            		deleteCurrentDir();
            	}
            }
        });
		switchBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
            	//切换开启
            	boolean picMode=(boolean) ((HashMap) tab.getUserData()).get("switch");
            	ImageView newIcon=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/Switch_no_32px.png")));
            	if(!picMode){
            		newIcon=new ImageView(new Image(getClass().getResourceAsStream("/com/renlato/img/Switch_32px.png")));
            	}
            	newIcon.setFitWidth(18);
            	newIcon.setFitHeight(18);
            	// 修改图标
            	switchBox.getChildren().remove(0);
            	switchBox.getChildren().add(0, newIcon);
            	
            	((HashMap) tab.getUserData()).put("switch", !picMode);
            	Dir dir=(Dir) ((HashMap) tab.getUserData()).get("dir");
               	FlowFileSelector flowFileSelector=(FlowFileSelector) ((HashMap) tab.getUserData()).get("pane");
               	loadDirFiles(dir, flowFileSelector);
            }
        });
		
		// Anchored from the right edge at 80, 180 and 280 px, so "add" sits rightmost and "delete"
		// leftmost.
		AnchorPane.setTopAnchor(addBox, 20.0); 
        AnchorPane.setRightAnchor(addBox, 80.0);
        anchorPane.getChildren().add(addBox);
        AnchorPane.setTopAnchor(editBox, 20.0); 
        AnchorPane.setRightAnchor(editBox, 180.0);
        anchorPane.getChildren().add(editBox);
        AnchorPane.setTopAnchor(deleteBox, 20.0); 
        AnchorPane.setRightAnchor(deleteBox, 280.0);
        anchorPane.getChildren().add(deleteBox);
        
        // Only cartoon (2) and actor (3) templates mix file kinds, so only they get the
        // picture/video switch.
        if(dir.getVtype()==2||dir.getVtype()==3){
        	// 开启分类图标
        	AnchorPane.setTopAnchor(switchBox, 75.0); 
        	AnchorPane.setLeftAnchor(switchBox, 20.0);
        	anchorPane.getChildren().add(switchBox);
        }
        
    	//组装标签
    	FlowPane flowPane = new FlowPane();
    	flowPane.setPrefWrapLength(LookupTables.screenBounds.getWidth()-leftContain.getWidth());
        ((HashMap) tab.getUserData()).put("tag",flowPane);
        for (DirExt dirExt : dir.getPicext()) {
        	HBox hbox1=new HBox();
        	hbox1.setId("hbox-custom");
        	Text text1=new Text(dirExt.getKeyname()+":");
        	text1.setFont(Font.font(null, 12));
        	Text text2=new Text(dirExt.getValueshow()) ;
        	text2.setFill(Color.CORNFLOWERBLUE);
        	text2.setFont(Font.font(null, 12));
        	hbox1.getChildren().addAll(text1, text2);
        	flowPane.getChildren().add(hbox1);
		}
        anchorPane.getChildren().add(flowPane);
        AnchorPane.setTopAnchor(flowPane, 45.0); 
        AnchorPane.setLeftAnchor(flowPane, 15.0);
    	
    	final ScrollPane scrollPane = new ScrollPane();
        // Subtracts 100 rather than 50 because this header also holds the tag row and switch,
        // pushing the ScrollPane down to y=100.
        scrollPane.setPrefSize(LookupTables.screenBounds.getWidth()-leftContain.getWidth()-40, LookupTables.screenBounds.getHeight()-190-100);
        anchorPane.getChildren().add(scrollPane);
        scrollPane.setStyle("-fx-background-color:white;-fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.8), 5, 0, 0, 0);-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
        
        AnchorPane.setTopAnchor(scrollPane, 100.0); 
        AnchorPane.setLeftAnchor(scrollPane, 20.0);
        
    	FlowFileSelector flowFileSelector=new FlowFileSelector(this);
    	((HashMap) tab.getUserData()).put("pane", flowFileSelector);
        AnchorPane fa = createBoundPane();
        flowFileSelector.setOverlayPane(fa);
        fa.getChildren().add(0, flowFileSelector);

        flowFileSelector.setPrefWrapLength(LookupTables.screenBounds.getWidth()-leftContain.getWidth());
        flowFileSelector.setHgap(10);
        flowFileSelector.setVgap(10);
        flowFileSelector.setPadding(new Insets(10,10,10,10));
        
        
        // Picture and video templates list every file. Cartoon and actor templates go through
        // loadDirFiles, which filters by the current switch mode.
        switch (dir.getVtype()) {
		case 0:
			addPicFiles(dir,flowFileSelector,null);
			break;
		case 1:
			addVideoFiles(dir,flowFileSelector,null);
			break;
		case 2:
			loadDirFiles(dir, flowFileSelector);
			break;
		case 3:
			loadDirFiles(dir, flowFileSelector);
			break;
		default:
			break;
		}
        scrollPane.setContent(fa);
    }
	
	/**
	 * Clears the grid, then loads the template's files and reads "switch" from the currently
	 * selected tab, defaulting to picture mode when the key is absent. Picture mode keeps files
	 * whose extension passes isImageExtension or isArchiveExtension; file mode keeps those passing
	 * isVideoExtension or isArchiveExtension. All other files are dropped. An archive appears in
	 * both modes, rendered as a picture cell or a video cell.
	 */
	private void loadDirFiles(Dir dir, FlowFileSelector flowFileSelector) {
		flowFileSelector.getChildren().clear();
		List<SFile> sfiles=SFileManager.getInstance().findSFilesByVid(dir.getId());
		String displayWay="";
		MainController mainController=MainController.getInstance();
		Tab currentTab=null;
		Iterator<Tab> itab=mainController.getCenterContain().getTabs().iterator();
		while(itab.hasNext()){
	      	Tab tab=itab.next();
	      	if(tab.isSelected()){
	      		currentTab=tab;
	      		break;
	      	}
		}
		// A null result leaves the grid empty, since it was already cleared above.
		if(sfiles==null){
			return;
		}
		boolean pic=true;
		if(currentTab.getUserData()!=null&&(Boolean) ((HashMap) currentTab.getUserData()).get("switch")!=null){
			pic=(boolean) ((HashMap) currentTab.getUserData()).get("switch");
		}
		displayWay=pic?"pic":"file";
		List<SFile> sfiles2=new ArrayList<>();
		for (SFile sFile : sfiles) {
			String fileType=Files.getFileExtension(sFile.getFpath());
			if(!pic&&(AppUtils.isVideoExtension(fileType)||AppUtils.isArchiveExtension(fileType))){
				sfiles2.add(sFile);
			}else if(pic&&(AppUtils.isImageExtension(fileType)||AppUtils.isArchiveExtension(fileType))){
				sfiles2.add(sFile);
			}
		}
		switch (displayWay) {
		case "pic":
			addPicFiles(dir,flowFileSelector,sfiles2);
			break;
		case "file":
			addVideoFiles(dir,flowFileSelector,sfiles2);
			break;
		}
	}
	/**
	 * A non-null list is used as given, even when it is empty. Only null makes it load the
	 * template's files from SFileManager.
	 */
	private void addVideoFiles(Dir dir,FlowFileSelector flowFileSelector,List<SFile> files) {
		List<SFile> sfiles=null;
		if(files!=null){
			sfiles=files;
		}else{
			sfiles=SFileManager.getInstance().findSFilesByVid(dir.getId());
		}
		if(sfiles==null){
			return;
		}
		for (SFile sfile : sfiles) {
			addVideoCell(flowFileSelector,sfile,dir);
		}
	}
	/**
	 * The thumbnail lives at userDir/res/thumbs/<abs hash of the parent folder>/<name without
	 * extension>.jpg, so files from one folder share a subfolder. Ffmpeg creates the thumbnail
	 * only when it is missing and the file is not an archive. Archives show a bundled icon
	 * instead. Each template holding this file, taken from dirByPathCache, is listed as a
	 * clickable name that opens that template.
	 */
	public void addVideoCell(FlowFileSelector flowFileSelector,SFile sfile, Dir dir) {
		File fileinfo=new File(sfile.getFpath());
		String directoryPath=LookupTables.userDir+File.separator+"res"+File.separator+"thumbs";
		String targetPath=directoryPath+File.separator+Math.abs(fileinfo.getParentFile().hashCode());
		String thumbPath=targetPath+File.separator+Files.getNameWithoutExtension(fileinfo.getAbsolutePath())+".jpg";
		File thumbFile=new File(thumbPath);
		String extension = Files.getFileExtension(fileinfo.getAbsolutePath());
		if(!thumbFile.exists()&&!AppUtils.isArchiveExtension(extension)){
			Ffmpeg.start(fileinfo.getAbsolutePath(), 8+"", thumbPath);
		}
		// Image(String) loads synchronously by default, so getWidth and getHeight below are
		// already known. A missing file loads with an error and reports 0 for both.
		Image image=new Image( "file:"+thumbPath);
		if(AppUtils.isArchiveExtension(extension)){
			image=new Image(getClass().getResourceAsStream("/com/renlato/img/compressed_72px.png"));
		}
		double w1=image.getWidth();
   		double h1=image.getHeight();
   		ImageView imageview =new ImageView(image);
   		// The view is 20 px narrower than the thumbnail's own width at full height, so ImageView
   		// scales it to fit that smaller box.
   		imageview.setFitWidth(w1-20);
		imageview.setFitHeight(h1);
		
		VBox vBox=new VBox();
		vBox.setSpacing(3);
		Text name=new Text(AppUtils.truncateBytes(Files.getNameWithoutExtension(fileinfo.getAbsolutePath()), 30, "")) ;
		name.setFont(Font.font(null, FontWeight.BOLD, 14));
		HBox cell=new HBox();
   		cell.setStyle("-fx-background-color:#E0EEEE;");
   		cell.setPrefSize(cellWidth+100, cellHeight+14);
   		cell.setMinSize(cellWidth+100, cellHeight+14);
   		cell.setMaxSize(cellWidth+100, cellHeight+14);
		cell.setSpacing(10);
		cell.setPadding(new Insets(5, 5, 5, 5));
		cell.setAlignment(Pos.CENTER_LEFT);
		List<Dir> dirs=SFileManager.dirByPathCache.get(fileinfo.getAbsolutePath());
		VBox dirsBox=new VBox();
		dirsBox.setSpacing(5);
		// Assumes the cache has an entry for this exact absolute path; the loop reads its size
		// directly.
		for (int i = 0; i < dirs.size(); i++) {
   			final Dir finalDir=dirs.get(i);
   			Text dirtitle=new Text(AppUtils.truncateBytes(finalDir.getName(), 11, ""));
			dirtitle.setFont(Font.font(null, 12));
			dirtitle.setOnMouseClicked(new EventHandler<MouseEvent>() {
	            @Override
	            public void handle(MouseEvent event) {
	            	openDirTab(finalDir);
	            }
	        });
			dirsBox.getChildren().add(dirtitle);
		}
		cell.getChildren().addAll(imageview,dirsBox);
		vBox.getChildren().addAll(name,cell);
		// Video cells keep "info", "dir" and "from" on the outer VBox, since that VBox is the node
		// added to the selector and reported back on hover or selection.
		vBox.getProperties().put("info", new File(sfile.getFpath()));
		vBox.getProperties().put("dir", dir);
		if(sfile.getIsexist()!=null&&sfile.getIsexist()==2){
			vBox.getProperties().put("from", "lucene");
		}
		flowFileSelector.getChildren().add(vBox);
	}
	/**
	 * Mirrors addVideoFiles: null means load by template id, while any given list, even an empty
	 * one, is used as is.
	 */
	private void addPicFiles(Dir dir,FlowFileSelector flowFileSelector,List<SFile> files) {
		List<SFile> sfiles=null;
		if(files!=null){
			sfiles=files;
		}else{
			sfiles=SFileManager.getInstance().findSFilesByVid(dir.getId());
		}
		if(sfiles==null){
			return;
		}
		for (SFile sfile : sfiles) {
			addPicCell(flowFileSelector,sfile,dir);
		}
	}
	/**
	 * Picture thumbnails keep the source file name and extension under the same per-folder hash
	 * directory as videos. A missing thumbnail is made by scaling the source into the 60 x 80 box
	 * with the ratio from computeRatio. ImageIO writes it using the file extension as the format
	 * name. Archives skip generation and show the bundled icon.
	 */
	public void addPicCell(FlowFileSelector flowFileSelector,SFile sfile, Dir dir) {
		File fileinfo=new File(sfile.getFpath());
		String directoryPath=LookupTables.userDir+File.separator+"res"+File.separator+"thumbs";
		String targetPath=directoryPath+File.separator+Math.abs(fileinfo.getParentFile().hashCode());
		String thumbPath=targetPath+File.separator+fileinfo.getName();
		String extension = Files.getFileExtension(fileinfo.getAbsolutePath());
		File thumbFile=new File(thumbPath);
		if(!thumbFile.exists()&&!AppUtils.isArchiveExtension(extension)){
			BufferedImage source = ImageUtil.toBufferedImage(Toolkit.getDefaultToolkit().getImage(fileinfo.getAbsolutePath()));  
			double[] wh=AppUtils.computeRatio(source.getWidth(), source.getHeight(), imageWidth, imageHeight);
			BufferedImage map=new ScaleFilter((int)wh[0],(int)wh[1]).filter(source,null);
			try {
				ImageIO.write(map, extension, thumbFile);
				SwingFXUtils.toFXImage(map, new WritableImage(map.getWidth(), map.getHeight()));
			} catch (IOException e) {
			}finally{
				// Flushing releases the pixel buffers of both images once the thumbnail has been
				// written or the write has failed.
				if(map!=null){
					map.flush();
				}
				if(source!=null){
					source.flush();
				}
			}
		}
		Image image=new Image("file:"+thumbPath);
		// Checking thumbPath's extension works because the thumbnail keeps the source name and so
		// the same extension.
		if(AppUtils.isArchiveExtension(Files.getFileExtension(thumbPath))){
			image=new Image(getClass().getResourceAsStream("/com/renlato/img/compressed_72px.png"));
		}
		double w1=image.getWidth();
		double h1=image.getHeight();
		ImageView imageview =new ImageView(image);
		imageview.setFitWidth(w1);
		imageview.setFitHeight(h1);
		
		HBox cell=new HBox();
   		cell.setStyle("-fx-background-color:#E0EEEE;");
   		cell.setPrefSize(imageWidth+100, imageHeight+14);
   		cell.setMinSize(imageWidth+100, imageHeight+14);
   		cell.setMaxSize(imageWidth+100, imageHeight+14);
		cell.setSpacing(10);
		cell.setPadding(new Insets(5, 5, 5, 5));
		cell.setAlignment(Pos.CENTER_LEFT);
		List<Dir> dirs=SFileManager.dirByPathCache.get(fileinfo.getAbsolutePath());
		VBox dirsBox=new VBox();
		dirsBox.setSpacing(5);
		for (int i = 0; i < dirs.size(); i++) {
			final Dir finalDir=dirs.get(i);
			Text dirtitle=new Text(AppUtils.truncateBytes(finalDir.getName(), 11, ""));
			dirtitle.setFont(Font.font(null, 12));
			dirtitle.setOnMouseClicked(new EventHandler<MouseEvent>() {
	            @Override
	            public void handle(MouseEvent event) {
	            	openDirTab(finalDir);
	            }
	        });
			dirsBox.getChildren().add(dirtitle);
		}
		cell.getChildren().addAll(imageview,dirsBox);
		// Picture cells keep their metadata on the HBox itself, since that HBox is the node added
		// to the selector.
		cell.getProperties().put("info", new File(sfile.getFpath()));
		cell.getProperties().put("dir", dir);
		if(sfile.getIsexist()!=null&&sfile.getIsexist()==2){
			cell.getProperties().put("from", "lucene");
		}
		flowFileSelector.getChildren().add(cell);
	}
	
	
	/**
	 * Builds the overlay pane that wraps a FlowFileSelector. Its preferred size is bound to
	 * constant properties, so it is fixed from the screen bounds and the left-pane width at call
	 * time and does not follow later resizes.
	 */
	public AnchorPane createBoundPane(){
		AnchorPane panel=new AnchorPane();
		DoubleProperty maxwidth = new SimpleDoubleProperty(LookupTables.screenBounds.getWidth()-leftContain.getWidth()-40);
		DoubleProperty maxheight = new SimpleDoubleProperty(LookupTables.screenBounds.getHeight()-190-50);
		panel.prefHeightProperty().bind(maxheight);
		panel.prefWidthProperty().bind(maxwidth);
		return panel;
	}
	/**
	 * Builds the tree from every Dir in DirDao, appending them to dirs. The first Dir of each
	 * vtype becomes that type's category node, and it is also added under itself as a leaf unless
	 * its name is in volumeTitles. Later Dirs of the same vtype become leaves under that node. For
	 * example, the first picture template A gives a category node showing A with leaf A, and a
	 * second picture template B becomes a second leaf. Both dirs and rootItem persist, so calling
	 * this again appends the same entries once more.
	 */
	private TreeView<Dir> buildDirTree(double width,double height){
		Dir sRoot=new Dir();
		sRoot.setName("Root");
		if(rootItem==null){
			rootItem=new TreeItem<Dir>(sRoot);
		}
		dirTree=new TreeView<Dir>(rootItem);
		dirTree.setCellFactory(p -> new DirTreeCell());
		dirTree.setPrefSize(width, height);
		dirTree.setStyle("-fx-background-color:white;");
		dirTree.getSelectionModel().selectedItemProperty().addListener((val, oldV, newV) -> {
			Dir senddir=newV.getValue();
			//分类
			if(LookupTables.volumeTitles.contains(senddir.getName())){
				//不是最后一级目录
				return ;
			}
			
			openDirTab(senddir);
            
        });
		
        try {
			List<Dir> dirstem=DirDao.getInstance().findAll();
	    	dirs.addAll(dirstem);
			for (Dir dir : dirs) {
				TreeItem<Dir> dirNode=new TreeItem<Dir>(dir);
				boolean yes=false;
				
				inner: for (TreeItem<Dir> child : rootItem.getChildren()) {
	    			if(child.getValue().getVtype().intValue()==dir.getVtype().intValue()){
	    				//显示标题的验证
	    				if(!LookupTables.volumeTitles.contains(dirNode.getValue().getName())){
	    					child.getChildren().add(dirNode);
	    				}
	    				yes=true;
	    				break inner;
	    			}
				}
				if(!yes){
					//新建分类
					TreeItem<Dir> volume=new TreeItem<Dir>(dir);
					rootItem.getChildren().add(volume);
					if(!LookupTables.volumeTitles.contains(dirNode.getValue().getName())){
						volume.getChildren().add(dirNode);
					}
		    	}
	    	}
	    	// The root is hidden, so the type categories appear as top-level entries.
	    	dirTree.setShowRoot(false);
	    	dirTree.setEditable(true);
		} catch (SQLException e) {
		}  
    	return dirTree;
    }
	
    public void initBottomBar(){
    	//设置大小
        bottomContain.setPrefHeight(50);
        bottomContain.setStyle("-fx-background-color:white;-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
    }

   
	/**
	 * Called by FlowFileSelector as the pointer moves. The bar is always cleared first, so a null
	 * target leaves it empty.
	 */
	@Override
	public void onNodeHovered(Node target) {
		bottomContain.getChildren().clear();
		if(target==null){
			return;
		}
		buildFileInfoBar(target);
	}
	/**
	 * No selection leaves the bar empty. One item shows its full details, and more than one shows
	 * only count, remove and move.
	 */
	@Override
	public void onSelectionChanged(LinkedList<Node> selectedItems) {
		bottomContain.getChildren().clear();
		if(selectedItems==null){
			return;
		}
		if(selectedItems!=null&&selectedItems.size()==0){
			return;
		}
		if(selectedItems.size()==1){
			Node target=selectedItems.get(0);
			buildFileInfoBar(target);
		}else{
			buildMultiSelectBar(selectedItems);
		}
	}
	
	/**
	 * Only the first selected node's "from" decides whether "remove" appears, so a mixed selection
	 * follows its first item. "Move" sends every selected file, with the dialog preselecting the
	 * first node's template and filtering by its vtype.
	 */
	public void buildMultiSelectBar(LinkedList<Node> selectedList){
		HBox hbox=new HBox();
		hbox.setSpacing(10);
		Button removeButton = new Button(" 移  除  ");  
		
		Button moveButton = new Button(" 移  动  ");  
		String from=(String) selectedList.get(0).getProperties().get("from");
		//高级搜索 不能删除文件
		if(from!=null&&from.equals("lucene")){
			hbox.getChildren().addAll(moveButton);
		}else{
			hbox.getChildren().addAll(removeButton, moveButton);
		}
		removeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Each node is removed through removeFileItem, which queues one background task
				// per node on the single worker.
				for (Node fnode : selectedList) {
					removeFileItem(fnode);
				}
				
				
			}
		});
		moveButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ObservableList<File> sentFiles=FXCollections.observableArrayList();
				for (Node fnode : selectedList) {
					File finf=(File) fnode.getProperties().get("info");
					sentFiles.add(finf);
				}
				Dir sentDir=(Dir) selectedList.get(0).getProperties().get("dir");
				DirSelectDialog dirDialog=new DirSelectDialog(primaryStage, "选择模板",sentFiles,false,sentDir.getVtype());
				dirDialog.setSelectedId(sentDir.getId());
				dirDialog.setController(instance);
				dirDialog.show();
			}
		});
		
		Text text1=new Text("已经选择 "+selectedList.size()+" 个项目") ;
		text1.setFont(Font.font(null, 12));
		bottomContain.getChildren().add(hbox);
		AnchorPane.setRightAnchor(hbox, 15.0);
		AnchorPane.setBottomAnchor(hbox, 10.0);
		
		bottomContain.getChildren().add(text1);
		AnchorPane.setLeftAnchor(text1, 15.0);
		AnchorPane.setTopAnchor(text1, 5.0);
	}
	
	/**
	 * Stops the shared executor from accepting new tasks after those already queued finish; later
	 * execute calls will be rejected.
	 */
	public static void shutdownExecutor(){
		if(executor!=null){
			executor.shutdown();
		}
	}
	/**
	 * The background task deletes the SFile row for this template and path, drops the first cached
	 * entry with the same path from sfileCache, and clears the path from dirByPathCache. The node
	 * leaves the grid at once on the calling thread, before that work runs. The node's parent must
	 * be a FlowFileSelector.
	 */
	public void removeFileItem(final Node node) { 
		executor.execute(new Runnable() { 
		        @Override 
		        public void run() { 
		        	File finf=(File) node.getProperties().get("info");
					Dir sendDir=(Dir) node.getProperties().get("dir");
					SFile sfile=new SFile();
					sfile.setVid(sendDir.getId());
					sfile.setFpath(finf.getAbsolutePath());
					SFileManager.getInstance().deleteSFile(sfile);
					//取缓存的文件
					List<SFile> sfiles=SFileManager.sfileCache.get(sendDir.getId());
					for (int i = 0; i < sfiles.size(); i++) {
						if(sfiles.get(i).getFpath().equals(finf.getAbsolutePath())){
							sfiles.remove(i);
							break;
						}
					}
					if(SFileManager.dirByPathCache.containsKey(finf.getAbsolutePath())){
						SFileManager.getInstance().removeFromCache(Arrays.asList(sfile));
					}
		        } 
		 }); 
		 FlowFileSelector flowFileSelector=(FlowFileSelector) node.getParent();
		 flowFileSelector.getChildren().remove(node);
	} 
	
	/**
	 * Fills the bottom bar for one file: an "open location" button, remove (hidden for search
	 * results) and move, plus path, size and an editable remark. The SFile is looked up by the
	 * node's template id and path. Saving the remark writes it to the database on this thread and
	 * refreshes the Lucene index on the executor.
	 */
	public void buildFileInfoBar(Node target) {
		File finf=(File) target.getProperties().get("info");
		Dir sendDir=(Dir) target.getProperties().get("dir");
		HBox hbox=new HBox();
		hbox.setSpacing(10);
		Button openFolder = new Button("打开文件位置");  
		openFolder.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				try { 
					// Runs Windows Explorer through rundll32 with /select, opening the containing
					// folder with the file highlighted.
					Runtime.getRuntime().exec( "rundll32 SHELL32.DLL,ShellExec_RunDLL Explorer.exe /select,"+ finf.getAbsolutePath());
				  }catch(IOException ex){
				     ex.printStackTrace();
				  }
			}
		});
		Button removeButton = new Button(" 移  除  ");  
		
		Button moveButton = new Button(" 移  动  ");  
		String from=(String) target.getProperties().get("from");
		//高级搜索 不能删除文件
		if(from!=null&&from.equals("lucene")){
			hbox.getChildren().addAll(openFolder, moveButton);
		}else{
			hbox.getChildren().addAll(openFolder, removeButton, moveButton);
		}
		removeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				removeFileItem(target);
			}
		});
		moveButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ObservableList<File> sentFiles=FXCollections.observableArrayList();
				sentFiles.add(finf);
				DirSelectDialog dirDialog=new DirSelectDialog(primaryStage, "选择模板",sentFiles,false,sendDir.getVtype());
				dirDialog.setSelectedId(sendDir.getId());
				dirDialog.setController(instance);
				dirDialog.show();
			}
		});
		
		FlowPane flowPane = new FlowPane();
		flowPane.setPrefWrapLength(LookupTables.screenBounds.getWidth()-leftContain.getWidth());
		flowPane.setHgap(30);
		HBox hbox1=new HBox();
		hbox1.setSpacing(5);
		Text text2=new Text("位置:");
		text2.setFont(Font.font(null, 12));
		Text text3=new Text(finf.getAbsolutePath()) ;
		text3.setFont(Font.font(null, 12));
		hbox1.getChildren().addAll(text2, text3);
		flowPane.getChildren().add(hbox1);
		HBox hbox2=new HBox();
		hbox2.setSpacing(5);
		Text text4=new Text("大小:");
		text4.setFont(Font.font(null, 12));
		String fl="未知";
		// Integer division rounds down: 5,000,000 bytes gives 5,000,000 / 1,048,576 = 4, shown as
		// "4MB". Files of 1024 bytes or fewer stay at the "unknown" label.
		if(finf.length()>1024*1024*1024){
			fl=finf.length()/(1024*1024*1024)+"GB";
		}else if(finf.length()>1024*1024){
			fl=finf.length()/(1024*1024)+"MB";
		}else if(finf.length()>1024){
			fl=finf.length()/1024+"KB";
		}
		Text text5=new Text(fl) ;
		text5.setFont(Font.font(null, 12));
		hbox2.getChildren().addAll(text4, text5);
		flowPane.getChildren().add(hbox2);
		
		HBox hbox3=new HBox();
		hbox3.setSpacing(5);
		Text text6=new Text("备注:");
		text6.setFont(Font.font(null, 12));
		final SFile sfile=SFileManager.getInstance().findSFile(sendDir.getId(),finf.getAbsolutePath());
		final TextField remarkField = new TextField();  
		remarkField.setPromptText("添加文本");  
		remarkField.setText(sfile.getRemark());
		final String extension=Files.getFileExtension(finf.getAbsolutePath());
		// When the remark is empty on a video or archive file, a popup with a random image from
		// the package folder suggests adding one. It is queued on the executor so this UI thread
		// is not blocked.
		if(StringUtils.isNullOrEmpty(sfile.getRemark())&&(AppUtils.isVideoExtension(extension)||AppUtils.isArchiveExtension(extension))){
			executor.execute(new Runnable(){
				@Override
				public void run() {
					PopupNotifier n1=PopupNotifier.getInstance();
					String windowsDir=LookupTables.userDir+File.separator+"package"+File.separator+"windows";
					n1.showMessage(new ImageIcon(windowsDir+File.separator+AppUtils.randomImageName()),"增加\"备注\"，更有利精确\" 搜索 \""); 
				}});
		}
		remarkField.setPrefColumnCount(15);
		remarkField.setFont(Font.font("Verdana", FontWeight.BOLD, 12)); 
		remarkField.setAlignment(Pos.CENTER_LEFT);
		
		final Button saveButton = new Button(" 保存  ");
		// The field looks like plain text until pressed. Pressing restores its style and adds the
		// save button once.
		remarkField.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				remarkField.setStyle(null);
				if(!hbox3.getChildren().contains(saveButton)){
					hbox3.getChildren().add(saveButton);
				}
			}
		});
		saveButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// The remark is copied onto the SFile object shared with this bar, so later saves
				// in the same bar keep it.
				sfile.setRemark(remarkField.getText());
				
				SFileManager.getInstance().updateSFile(sfile);
				//隐藏可编辑效果
				remarkField.setStyle("-fx-background-color: transparent;");
				hbox3.getChildren().remove(saveButton);
				
				executor.execute(new Runnable(){

					@Override
					public void run() {
						try {
							// An archive in a cartoon or actor template may hold either kind, so
							// it is indexed under both type 0 and type 1. Other archives use their
							// template's type, and every other file uses the index call without a
							// type.
							if(AppUtils.isArchiveExtension(extension)){
								//压缩包----关联多个类型
								int fileVtype=sendDir.getVtype();
								if(fileVtype==2||fileVtype==3){
									//演员  卡通----同时更新图片与视频索引
									LuceneWork.getInstance().updateFileIndex(sfile,0);
									LuceneWork.getInstance().updateFileIndex(sfile,1);
								}else{
									LuceneWork.getInstance().updateFileIndex(sfile,fileVtype);
								}
							}else{
								LuceneWork.getInstance().updateFileIndex(sfile);
							}
						} catch (IOException e) {
						}
					}});
				
			}
		});
		remarkField.setStyle("-fx-background-color: transparent;");
		remarkField.setEditable(true);
		hbox3.getChildren().addAll(text6, remarkField);
		flowPane.getChildren().add(hbox3);
		
		bottomContain.getChildren().add(flowPane);
		AnchorPane.setLeftAnchor(flowPane, 15.0);
		AnchorPane.setTopAnchor(flowPane, 5.0);
		bottomContain.getChildren().add(hbox);
		AnchorPane.setRightAnchor(hbox, 15.0);
		AnchorPane.setBottomAnchor(hbox, 10.0);
	}
	
	/**
	 * Captures currentDir in a local so the background task deletes the template that was current
	 * at call time. In the background it deletes the Dir, drops its sfileCache entry, removes it
	 * from each dirByPathCache list and saves the cache. On the calling thread it removes the tree
	 * leaf with the same name under the matching type and then closes the selected tab.
	 */
	public void deleteCurrentDir(){
			final Dir currentDir=this.currentDir;
			executor.execute(new Runnable(){
				@Override
				public void run() {
					try {
						DirDao.getInstance().deleteById(currentDir.getId());
						for (Iterator<Integer> in = SFileManager.sfileCache.keySet().iterator(); in.hasNext(); ) {
				        	Integer id=in.next();
				        	if(id.intValue()==currentDir.getId().intValue()){
				        		SFileManager.sfileCache.remove(id);
				        		break ;
				        	}
				        }
				        for (Iterator<String> in = SFileManager.dirByPathCache.keySet().iterator(); in.hasNext(); ) {
				        	String filePath=in.next();
				        	List<Dir> cdirs=SFileManager.dirByPathCache.get(filePath);
				        	boolean removed=false;
				        	for (Dir cacheDir : cdirs) {
				        		if(cacheDir.getId().intValue()==currentDir.getId().intValue()){
				        			cdirs.remove(cacheDir);
				        			removed=true;
				        			break ;
				        		}
							}
				        	if(removed){
				        		continue ;
				        	}
				        }
				        SFileManager.getInstance().saveCache();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}});
		
			TreeItem<Dir> root=getRootItem();
			Iterator<TreeItem<Dir>> volumes=root.getChildren().iterator();
			while(volumes.hasNext()){
				TreeItem<Dir> volume=volumes.next();
				if(volume.getValue().getVtype().intValue()==currentDir.getVtype().intValue()){
					//找到所在的类型分类
					Iterator<TreeItem<Dir>> items=volume.getChildren().iterator();
					while(items.hasNext()){
						TreeItem<Dir> item=items.next();
						if(item.getValue().getName().equals(currentDir.getName())){
							// The category node is selected before the leaf is removed, so the
							// selection leaves the node being deleted.
							dirTree.getSelectionModel().select(volume);
							volume.getChildren().remove(item);
							break;
						}
					}
				}
			}
			//关闭tab
			Iterator<Tab> itab=centerContain.getTabs().iterator();
			while(itab.hasNext()){
		      	Tab tab=itab.next();
		      	if(tab.isSelected()){
		      		centerContain.getTabs().remove(tab);
		      		break;
		      	}
			}
	}
	/**
	 * Applies an edit to the selected tab, which must be a template tab from openDirTab, since
	 * "tag" and "title" exist only there. The tag chips are rebuilt from picext, and the header
	 * and tab text take the new name.
	 */
	@Override
	public void onDirSaved(Dir odir,Dir ndir,ArrayList<DirExt> picext) {
		MainController mainController= MainController.getInstance();
		if(mainController!=null){
			Tab currentTab=null;
			Iterator<Tab> iter=mainController.getCenterContain().getTabs().iterator();
			while(iter.hasNext()){
		      	Tab tab=iter.next();
		      	if(tab.isSelected()){
		      		currentTab=tab;
		      		break;
		      	}
			}
			HashMap userdata=(HashMap) currentTab.getUserData();
	        FlowPane flowPane=(FlowPane) userdata.get("tag");
	        //更新dir内容
	        flowPane.getChildren().clear();
	        for (DirExt dirExt : picext) {
	        	HBox hbox1=new HBox();
	        	hbox1.setId("hbox-custom");
	        	Text text1=new Text(dirExt.getKeyname()+":");
	        	text1.setFont(Font.font(null, 12));
	        	Text text2=new Text(dirExt.getValueshow()) ;
	        	text2.setFill(Color.CORNFLOWERBLUE);
	        	text2.setFont(Font.font(null, 12));
	        	hbox1.getChildren().addAll(text1, text2);
	        	flowPane.getChildren().add(hbox1);
			}
	        Text name=new Text(ndir.getName()) ;
			name.setFont(Font.font(null, FontWeight.BOLD, 14));
	        VBox vBox=(VBox) userdata.get("title");
	        // Replaces the header's first child with the new name in bold 14 instead of the type
	        // name set by openDirTab.
	        vBox.getChildren().remove(0);
	        vBox.getChildren().add(name);
	        currentTab.setText(ndir.getName());
		}
	}
	/**
	 * A double primary click on a filled row builds a Dir holding only the row's template id and
	 * passes it to openDirTab, which reloads the full record. The index check ignores clicks on
	 * the empty filler rows below the data.
	 */
	class DircellRow <T> extends TableRow<T>{
		public DircellRow(final TableView table,final ObservableList<Dircell> rows) {
			this.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent mouseEvent) {
					if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
						if (mouseEvent.getClickCount() == 2 && DircellRow.this.getIndex()<table.getItems().size()) {
							//双击
							Dir dirG=new Dir();
							dirG.setId(rows.get(DircellRow.this.getIndex()).getDirId());
							openDirTab(dirG);
						}
					}
				}
			});
		}
	}
}
