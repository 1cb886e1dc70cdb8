/*
 * Standalone program that loads the main window through FxSupport and gives Main that same stage.
 * It then watches a new temporary folder and clicks the 退出 item of the first menu, so whether the
 * process ends depends on what that item does.
 */
package com.renlato;

import com.renlato.util.DirectoryJNotify;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javafx.scene.control.MenuBar;
import javafx.stage.Stage;

/**
 * 在子进程中运行: 载入主界面, 监控一个文件夹, 然后由菜单"退出"; 进程应随之结束
 */
public class ExitDriver {

	public static void main(String[] args) throws Exception {
		MainController c = FxSupport.mainController();
		// Main.start 所设的主窗口
		Field mainField = MainController.class.getDeclaredField("main");
		mainField.setAccessible(true);
		Field stageField = Main.class.getDeclaredField("primaryStage");
		stageField.setAccessible(true);
		// Reaches Main through the controller's private main field and sets its private
		// primaryStage to the window that shows the tab pane.
		stageField.set(mainField.get(c), (Stage) c.getCenterContain().getScene().getWindow());
		File folder = Files.createTempDirectory("exit").toFile();
		DirectoryJNotify.getInstance().watchDir(folder.getAbsolutePath(), false);
		// 执行器的线程已在运行: 不停止它, 进程就不会结束
		FxSupport.drainExecutor();
		// Queued without waiting, so main returns as soon as the click is scheduled.
		FxSupport.fireLater(() -> ((MenuBar) c.getCenterContain().getScene().lookup(".menu-bar")).getMenus().get(0)
				.getItems().stream().filter(i -> "退出".equals(i.getText())).findFirst().get().fire());
	}
}
