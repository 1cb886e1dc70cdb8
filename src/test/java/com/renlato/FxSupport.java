/*
 * Starts the JavaFX toolkit once per JVM and builds the main window once, caching its controller
 * so every caller in the JVM shares the same window. onFx runs work on the FX thread and blocks
 * for its result, while waitFor polls a condition from the test thread. The remaining helpers find
 * dialogs by title, press dialog buttons and build synthetic mouse events.
 */
package com.renlato;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * 测试辅助: 启动 JavaFX, 按 Main.initRootLayout 的方式载入一次主界面 (不经授权校验)
 */
public class FxSupport {

	/**
	 * Built once by mainController and returned on later calls.
	 */
	private static MainController controller;
	private static Main main;

	public static synchronized void startFx() throws Exception {
		// A non-null screenBounds marks the toolkit as started, since Platform.startup may be
		// called only once.
		if (LookupTables.screenBounds != null) {
			return;
		}
		CountDownLatch started = new CountDownLatch(1);
		// startup runs the countDown on the FX thread once the toolkit is up, so await returns
		// only then.
		Platform.startup(started::countDown);
		started.await();
		// Keeps the toolkit alive after tests close every window they opened.
		Platform.setImplicitExit(false);
		LookupTables.screenBounds = Screen.getPrimary().getVisualBounds();
	}

	/**
	 * Throws ExecutionException wrapping any error from work, assertion failures included, or
	 * TimeoutException after 60 seconds. Called from the FX thread, it would wait on a task queued
	 * behind itself and time out.
	 */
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

	/**
	 * Loads the root layout but skips Main.start, so fields that start would set stay unset unless
	 * a caller fills them in.
	 */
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

	/** 等待 MainController 执行器中已提交的工作完成 */
	public static void drainExecutor() throws Exception {
		// Returns once the empty task has run, which covers earlier tasks only if the executor
		// runs them in submission order.
		MainController.executor.submit(() -> {
		}).get();
	}

	/** 等待后台线程 (执行器、任务) 完成 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked on the calling thread, not the FX thread.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("超时");
			}
			Thread.sleep(50);
			// The empty FX task waits until FX work queued before it has run, so UI updates land
			// before the next check.
			onFx(() -> {
			});
		}
	}

	/** 在 FX 线程上执行但不等待 (用于打开模态对话框) */
	public static void fireLater(Runnable work) {
		Platform.runLater(work);
	}

	/** 等待标题为 title 的对话框出现 */
	public static DialogPane dialog(String title) throws Exception {
		// One-element array so the lambda can hand the match back.
		DialogPane[] found = new DialogPane[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Picks the first showing stage with that title whose scene root is a DialogPane.
				if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())
						&& w.getScene().getRoot() instanceof DialogPane) {
					found[0] = (DialogPane) w.getScene().getRoot();
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** 按下对话框中文字为 text 的按钮 */
	public static void press(DialogPane pane, String text) throws Exception {
		onFx(() -> {
			// Button types are compared by exact text, for example "+确定" or "取消".
			for (ButtonType type : pane.getButtonTypes()) {
				if (type.getText().equals(text)) {
					((Button) pane.lookupButton(type)).fire();
					return;
				}
			}
			// Thrown on the FX thread, so the caller receives it wrapped by onFx.
			throw new AssertionError("无按钮 " + text);
		});
	}

	/** 鼠标事件: x, y 为 target 内的坐标 */
	public static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, Node target, double x, double y, int clicks) {
		// Screen coordinates are set equal to the scene coordinates.
		javafx.geometry.Point2D p = target.localToScene(x, y);
		// The primary button is reported down, and the event is not marked still-since-press.
		return new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), MouseButton.PRIMARY, clicks, false, false, false, false,
				true, false, false, false, false, false, null);
	}

	public static void click(Node node) {
		Event.fireEvent(node, mouse(MouseEvent.MOUSE_CLICKED, node, 1, 1, 1));
	}

	/** 查找含文字 text 的节点的父节点 */
	public static Node parentOfText(Parent root, String text) {
		// Searches nodes of type Text and returns the parent of the first whose text equals text,
		// or null.
		for (Node n : root.lookupAll("Text")) {
			if (n instanceof Text && text.equals(((Text) n).getText())) {
				return n.getParent();
			}
		}
		return null;
	}
}
