package com.renlato;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * 测试辅助: 启动 JavaFX, 按 Main.initRootLayout 的方式载入一次主界面 (不经授权校验)
 */
public class FxSupport {

	private static MainController controller;
	private static Main main;

	public static synchronized void startFx() throws Exception {
		if (LookupTables.screenBounds != null) {
			return;
		}
		CountDownLatch started = new CountDownLatch(1);
		Platform.startup(started::countDown);
		started.await();
		Platform.setImplicitExit(false);
		LookupTables.screenBounds = Screen.getPrimary().getVisualBounds();
	}

	public static <T> T onFx(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	public static void onFx(Runnable work) throws Exception {
		onFx(() -> {
			work.run();
			return null;
		});
	}

	public static synchronized MainController mainController() throws Exception {
		startFx();
		if (controller == null) {
			main = new Main();
			controller = onFx(() -> {
				FXMLLoader loader = new FXMLLoader(Main.class.getResource("RootLayout.fxml"));
				BorderPane root = loader.load();
				Scene scene = new Scene(root);
				scene.getStylesheets().add(Main.class.getResource("RootLayout.css").toExternalForm());
				Stage stage = new Stage();
				stage.setScene(scene);
				MainController c = loader.getController();
				c.setMain(main);
				c.setStage(stage);
				c.buildUi(main);
				c.buildHomeTab(main);
				stage.show();
				return c;
			});
		}
		return controller;
	}

	/** 等待后台线程 (执行器、任务) 完成 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("超时");
			}
			Thread.sleep(50);
			onFx(() -> {
			});
		}
	}
}
