/*
 * Shows a borderless splash image with a progress bar while the application loads, then hides it.
 * start builds the stage and scene. handleApplicationNotification then sets the bar from each
 * ProgressNotification and hides the stage on a StateChangeNotification, so it relies on start
 * having set progressBar and stage first.
 */
package com.renlato;

import javafx.application.Preloader;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

/**
 * 负责显示一个载入进度条 
 */
public class SplashPreloader extends Preloader {

	Logger logger = Logger.getLogger(this.getClass());
	ProgressBar progressBar;
	Stage stage;

	public SplashPreloader() {
	}

	@Override
	public void start(Stage stage) throws Exception {
		this.stage = stage;

		// The stage style must be set before show is called, so this comes first.
		this.stage.initStyle(StageStyle.TRANSPARENT);
		Scene scene = buildScene();
		// getResource returns null if Splash.css is not beside this class, and toExternalForm then
		// throws.
		scene.getStylesheets().add(this.getClass().getResource("Splash.css").toExternalForm());
		this.stage.setScene(scene);
		this.stage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/img/H4.png")));
		this.stage.show();
	}

	//新建一个场景，增加一个进度条，放置在图片下沿 
	private Scene buildScene() {
		progressBar = new ProgressBar(0);
		progressBar.setPrefWidth(439);

		ImageView splash = new ImageView(new Image(SplashPreloader.class.getResourceAsStream("/com/renlato/img/Splash.jpg")));
		splash.setFitWidth(439);
		splash.setFitHeight(248);

		AnchorPane anchorPane = new AnchorPane();
		anchorPane.getChildren().add(splash);
		anchorPane.getChildren().add(progressBar);
		// The bar is 439 wide, matching the image and scene, and the bottom anchor of 1.0 keeps it
		// one pixel above the lower edge of the 248-high image.
		AnchorPane.setBottomAnchor(progressBar, 1.0);

		return new Scene(anchorPane, 439, 248);
	}

	@Override
	public void handleApplicationNotification(PreloaderNotification pn) {
		//显示进度 
		if (pn instanceof ProgressNotification) {
			//提取ProgressNotification的进度值 
			double v = ((ProgressNotification) pn).getProgress();
			//更新ProgressBar 
			progressBar.setProgress(v);
			//加载完毕后，隐藏当前载入界面Stage 
		} else if (pn instanceof StateChangeNotification) {
			stage.hide();
		}
	}

	public static void main(String[] args){
		launch(new String[0]);
	}
}
