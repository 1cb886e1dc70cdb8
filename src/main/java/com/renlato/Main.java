/*
 * JavaFX entry point for the desktop manager. launch runs init first, which loads the disk cache
 * and the watched-file list through SFileManager and reports progress to the preloader. start then
 * installs the close handler and builds the root layout on a background Task; when that Task sets
 * started to true, a listener shows the stage and runs the license check on the FX thread. The
 * open*File methods each load an FXML page, size it from LookupTables.screenBounds and show it as
 * a window-modal dialog owned by the main stage, blocking until it closes. Every shutdown path
 * stops DirectoryJNotify, then MainController's executor, then the JavaFX platform.
 */
package com.renlato;

import dao.SFileManager;

import app.importer.ImportController;
import app.importer.ImportController2;
import app.importer.ImportDialogController;
import app.importer.MediaSelectController;

import com.renlato.util.DirectoryJNotify;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.log4j.Logger;

@SuppressWarnings("restriction")
public class Main extends Application{
    
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Acts as the handoff between the background build and the FX thread: it becomes true only
	 * after initRootLayout has returned, so the listener in start can rely on rootScene being
	 * assigned.
	 */
	public  BooleanProperty started = new SimpleBooleanProperty(false);
    private Stage primaryStage;
    /**
     * Assigned in initRootLayout on the Task thread and read in the started listener on the FX
     * thread.
     */
    private Scene rootScene;
    private BorderPane rootLayout;
    // 托盘相关
    private TrayIcon trayIcon;

    @Override
    public void start(final Stage stage) {
        try {

            this.primaryStage = stage;
            
            // Handles a close request on the main window: stops directory watching and the
            // controller executor before Platform.exit, so background work ends before the runtime
            // is torn down.
            primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    stage.close();
                    DirectoryJNotify.getInstance().shutdown();
                    MainController.shutdownExecutor();
                    Platform.exit();
                }
            });   

            primaryStage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/img/H4.png")));           
            // Builds the scene graph off the FX thread; the order matters, since started is set
            // only after initRootLayout finishes and the preloader is told BEFORE_START last.
            Task<Void> graphicsTask = new Task<Void>() {
				@Override
				protected Void call() throws Exception {
					initRootLayout();
					started.setValue(true);
					notifyPreloader(new Preloader.StateChangeNotification(Preloader.StateChangeNotification.Type.BEFORE_START));
					return null;
				}
			};
			started.addListener(new ChangeListener<Object>() {
				@Override
				public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
					// Reacts only to a change to true; a change back to false does nothing.
					if (Boolean.TRUE.equals(newValue)) {
						// The listener fires on the Task's thread because setValue is called
						// there, so the stage work is posted to the FX thread.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								stage.setScene(rootScene);
								stage.show();
								// Runs only after the main window is showing.
								MainController.getInstance().checkLicense();
							}
						});
					}
				}
			});
			// Started after the listener is registered, so the change to true cannot happen before
			// anything is listening.
			new Thread(graphicsTask).start();
            
        } catch (Exception e) {
        	// Only setup errors on the FX thread arrive here. An IOException inside initRootLayout
        	// is printed there, and started still becomes true.
        	e.printStackTrace();
        }
    }
    
    /**
     * Same shutdown sequence as the main window's close handler, for code that holds this Main,
     * such as the dialog controllers given it through setMainApp.
     */
    public void exit()
    {
        this.primaryStage.close();
        DirectoryJNotify.getInstance().shutdown();
        MainController.shutdownExecutor();
        Platform.exit();        
    }
    
    /***
     * 加载缓存文件和监控目录
     */
    @Override
    public void init() throws Exception {
        // Runs on the launcher thread before start; the cache is loaded before the watch list, and
        // the preloader is then sent progress 0.2.
        super.init();
        SFileManager.getInstance().loadCacheFromDisk();
        SFileManager.getInstance().loadWatchFiles();
        notifyPreloader(new ProgressNotification("OK\n",0.2));
    }

    public static void main(String[] args) {
        // Drives the lifecycle: init first, then start on the FX thread.
        launch(args);
    }
    
    /**************************************************************
     *                   以下为不同的图标的打开页面的方式           *
     ***************************************************************/
    /**************************************************************
     * 打开动漫管理窗口
     */
    public void openCartoonFile(Integer templateId, String templateName){
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Main.class.getResource("view/OpenCartoonFileLayout.fxml"));
            AnchorPane page = loader.load();
			// The dialog is the screen's visual area less 400 wide and 200 high; a 1920×1040 area
			// gives 1520×840. screenBounds is set in initRootLayout, so this depends on the root
			// layout having been built.
			page.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
			// Requires the FXML root's first child to be a TabPane; any other node type throws
			// ClassCastException, which the IOException catch does not handle.
			TabPane tabP = (TabPane)page.getChildren().get(0);
			tabP.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
            
            Stage dialogStage = new Stage();
            dialogStage.setTitle("动漫管理");
            // WINDOW_MODAL blocks input only to the owning main stage, not to other windows.
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.initOwner(primaryStage);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("Splash.css").toExternalForm());
            dialogStage.setScene(scene);
            
            // The controller exists only after load and must be the class named in the FXML; a
            // different class makes this assignment throw ClassCastException.
            ImportDialogController dialogController = loader.getController();
            dialogController.setMainApp(this);
            dialogController.setStage(dialogStage);
            dialogController.setTemplate(templateId, templateName);
            
            // onCloseRequest fires when the user closes the window, not when code calls close, so
            // only that path runs shutdownAndClear(true).
            dialogStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					dialogController.shutdownAndClear(true);
				}
            });
            
    		// Blocks the caller until the dialog closes; it must be called on the FX thread.
    		dialogStage.showAndWait();
    		
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    /**************************************************************
     * 打开演员管理窗口
     */
    public void openActorFile(Integer templateId, String templateName){
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Main.class.getResource("view/OpenActorFileLayout.fxml"));
            AnchorPane page = loader.load();
			page.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
			TabPane tabP = (TabPane)page.getChildren().get(0);
			tabP.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
            
            Stage dialogStage = new Stage();
            dialogStage.setTitle("演员管理");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.initOwner(primaryStage);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("Splash.css").toExternalForm());
            dialogStage.setScene(scene);
            
            MediaSelectController dialogController = loader.getController();
            dialogController.setMainApp(this);
            dialogController.setStage(dialogStage);
            dialogController.setTemplate(templateId, templateName);
            
            dialogStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					dialogController.shutdownAndClear(true);
				}
            });
            
    		dialogStage.showAndWait();
    		
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }    

    /**************************************************************
     * 打开图片管理窗口
     */
    public void openPicFile(Integer templateId, String templateName){
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Main.class.getResource("view/OpenPicFileLayout.fxml"));
            AnchorPane page = loader.load();
			page.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
			TabPane tabP = (TabPane)page.getChildren().get(0);
			tabP.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
            
            Stage dialogStage = new Stage();
            dialogStage.setTitle("图片管理");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.initOwner(primaryStage);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("Splash.css").toExternalForm());
            dialogStage.setScene(scene);
            
            ImportController dialogController = loader.getController();
            dialogController.setMainApp(this);
            dialogController.setStage(dialogStage);
            dialogController.setTemplate(templateId, templateName);
            
            dialogStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					dialogController.shutdownAndClear(true);
				}
            });
            
    		dialogStage.showAndWait();
    		
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    /**************************************************************
     * 打开视频管理窗口
     */
    public void openVideoFile(Integer templateId, String templateName){
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Main.class.getResource("view/OpenVedioFileLayout.fxml"));
            AnchorPane page = loader.load();
			page.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
			TabPane tabP = (TabPane)page.getChildren().get(0);
			tabP.setPrefSize(LookupTables.screenBounds.getWidth()-400, LookupTables.screenBounds.getHeight()-200);
            
            Stage dialogStage = new Stage();
            dialogStage.setTitle("视频管理");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.initOwner(primaryStage);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("Splash.css").toExternalForm());
            dialogStage.setScene(scene);
            
            ImportController2 dialogController = loader.getController();
            dialogController.setMainApp(this);
            dialogController.setStage(dialogStage);
            dialogController.setTemplate(templateId, templateName);
            
            dialogStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					dialogController.shutdownAndClear(true);
				}
            });
            
    		dialogStage.showAndWait();
            
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Called from the background Task: building a Scene off the FX thread is allowed while it is
     * not yet attached to a showing window, and the scene is shown later through the started
     * listener.
     */
    public void initRootLayout() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Main.class.getResource("RootLayout.fxml"));
            rootLayout = loader.load();

            // 显示场景
            rootScene = new Scene(rootLayout);
            rootScene.getStylesheets().add(this.getClass().getResource("RootLayout.css").toExternalForm());
            
            //根据当前屏幕设置主窗口的位置和大小
			LookupTables.screenBounds = Screen.getPrimary().getVisualBounds();
            primaryStage.setX(LookupTables.screenBounds.getMinX());
            primaryStage.setY(LookupTables.screenBounds.getMinY());
            primaryStage.setWidth(LookupTables.screenBounds.getWidth());
            primaryStage.setHeight(LookupTables.screenBounds.getHeight());
            // The explicit position and size come first so that un-maximizing restores a window
            // that fills the visual area.
            primaryStage.setMaximized(true);
            primaryStage.setTitle("海畅管理");
            
            MainController controller = loader.getController();
            controller.setMain(this);
            controller.setStage(primaryStage);
            // buildUi runs before the preloader is sent progress 0.5, and the home tab is built
            // after it, so the reported progress follows the two construction steps.
            controller.buildUi(this);
            
            notifyPreloader(new ProgressNotification("OK\n",0.5));
            
            controller.buildHomeTab(this);
        
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a system tray icon whose Close item shuts the application down, and whose double-click
     * toggles the stage between shown and hidden.
     */
    private void initTray(final Stage stage) {
        PopupMenu tp = new PopupMenu();
        MenuItem close = new MenuItem("Close");
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Turning off implicit exit keeps the FX runtime running while no window is
                // showing, so hiding the stage from the tray does not end the application.
                Platform.setImplicitExit(false);
                SystemTray.getSystemTray().remove(trayIcon);
                DirectoryJNotify.getInstance().shutdown();
                MainController.shutdownExecutor();
                Platform.exit();
            }
        });

        tp.add(close);
        MouseListener mouseListener = new MouseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                Platform.setImplicitExit(false);
                // Single clicks are ignored; only a double-click toggles the window.
                if (e.getClickCount() == 2) {
                    if (stage.isShowing()) {
                        // Mouse events arrive on the AWT event thread, so showing and hiding the
                        // stage are posted to the FX thread.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                stage.hide();
                            }
                        });
                    } else {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                stage.show();
                            }
                        });
                    }
                }
            }
        };

        try {
            // getSystemTray throws UnsupportedOperationException where no tray exists; the catch
            // below prints it and the application runs without a tray icon.
            SystemTray tray = SystemTray.getSystemTray();
            java.awt.Image image = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/renlato/img/tray.png"));
            trayIcon = new TrayIcon(image, "提示信息", tp);
            trayIcon.setToolTip("H4");
            tray.add(trayIcon);
            trayIcon.addMouseListener(mouseListener);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
