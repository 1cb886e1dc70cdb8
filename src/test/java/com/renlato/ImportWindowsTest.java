/*
 * Drives the four import windows, for pictures, videos, comics and actors, opened either from a
 * template tab's 增加 control or from the 导入 menu. Each test builds temporary folders of generated
 * JPG images or ffmpeg test videos and selects a folder in the window's tree. It then waits for
 * the grid, ctrl-clicks files, drops them on the right pane and presses the next button. From the
 * menu, next leads to a template choice dialog first. Results are read back through SFileManager,
 * the WATCHFILE table, the Lucene index and the template tab's cell count. Thumbnails are expected
 * under userDir/res/thumbs, in a folder named by the absolute value of the source folder's File
 * hash code.
 */
package com.renlato;

import static com.renlato.FxSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.AppUtils;
import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import dao.SFileManager;
import dialog.GridFileSelector;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class ImportWindowsTest {

	/**
	 * Each name becomes a blank 120 by 90 JPG in a new temporary folder.
	 */
	static File pictureFolder(String... names) throws Exception {
		File folder = Files.createTempDirectory("import").toFile();
		for (String name : names) {
			ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, name));
		}
		return folder;
	}

	static Stage window(String title) throws Exception {
		// Unlike FxSupport.dialog, this matches any showing stage with the title, whatever its
		// scene root.
		Stage[] found = new Stage[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) {
					found[0] = (Stage) w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** 在文件夹树中逐级展开并选中 folder */
	@SuppressWarnings("unchecked")
	static void selectFolder(Stage window, File folder) throws Exception {
		onFx(() -> {
			// The folder tree is looked up by the id leftContain.
			TreeView<File> tree = (TreeView<File>) window.getScene().lookup("#leftContain");
			// Starts from the root's child for the path /, so folders must be absolute paths under
			// a filesystem root named /.
			TreeItem<File> item = tree.getRoot().getChildren().stream().filter(i -> i.getValue().getPath().equals("/"))
					.findFirst().get();
			// Iterates the name elements of the absolute path, for example /tmp/import1 gives tmp
			// and then import1. Each level is expanded before its children are searched.
			for (java.nio.file.Path part : folder.toPath()) {
				item.setExpanded(true);
				// get throws if a level is missing, which fails the test.
				item = item.getChildren().stream().filter(i -> i.getValue().getName().equals(part.toString())).findFirst()
						.get();
			}
			tree.getSelectionModel().select(item);
		});
	}

	/** 选中 folder, 等待网格显示 count 个单元 */
	static GridFileSelector chooseFolder(Stage window, File folder, int count) throws Exception {
		selectFolder(window, folder);
		ScrollPane center = onFx(() -> (ScrollPane) window.getScene().lookup("#ScrollPane-custom"));
		// Counts only grid children that have an info property, and requires exactly count of
		// them.
		waitFor(() -> center.getContent() instanceof AnchorPane
				&& ((AnchorPane) center.getContent()).getChildren().get(0) instanceof GridFileSelector
				&& ((GridFileSelector) ((AnchorPane) center.getContent()).getChildren().get(0)).getChildren().stream()
						.filter(n -> n.getProperties().get("info") != null).count() == count);
		return onFx(() -> (GridFileSelector) ((AnchorPane) center.getContent()).getChildren().get(0));
	}

	/** 先选中需生成缩略图的 pending, 未完成即改选已有缩略图的 folder: pending 的任务完成后仍显示 folder */
	static void switchBeforeThumbnails(Stage window, File pending, File folder, int count) throws Exception {
		// Selects pending without waiting for its grid, so its thumbnail work can still be running
		// when folder is chosen.
		selectFolder(window, pending);
		GridFileSelector grid = chooseFolder(window, folder, count);
		File thumbs = new File(LookupTables.userDir + "/res/thumbs/" + Math.abs(pending.hashCode()));
		// Waits until pending has one thumbnail file per source file.
		waitFor(() -> thumbs.list().length == pending.list().length);
		// Gives any late grid update from the pending job time to arrive before the grid is
		// checked.
		Thread.sleep(500);
		waitFor(() -> grid.getChildren().stream().filter(n -> n.getProperties().get("info") != null).count() == count);
		// Every file cell must still come from folder, not pending.
		onFx(() -> assertTrue(grid.getChildren().stream().allMatch(n -> folder.equals(((File) n.getProperties().get("info")).getParentFile()))));
	}

	/** 从菜单打开时: 下一步打开模板选择, 取消后仍可浏览另一个文件夹 */
	static void nextCancelAndBrowse(Stage window, File other, int count) throws Exception {
		// Queued without waiting, because next opens the modal template choice.
		fireLater(() -> nextButton(window).fire());
		press(dialog("选择模板"), "取消");
		// After cancelling, the window must still load another folder's grid.
		chooseFolder(window, other, count);
		onFx(() -> window.close());
	}

	/** 按住 Ctrl 逐个单击网格中的文件 (与上次按下同一位置, 单击), 再拖到右侧 */
	static void selectAndDrop(Stage window, GridFileSelector grid, String... names) throws Exception {
		onFx(() -> {
			for (Node cell : grid.getChildren()) {
				File file = (File) cell.getProperties().get("info");
				if (file != null && List.of(names).contains(file.getName())) {
					// A point 3 pixels inside the cell, in grid coordinates.
					double x = cell.getBoundsInParent().getMinX() + 3, y = cell.getBoundsInParent().getMinY() + 3;
					Point2D p = grid.localToScene(x, y);
					for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
						// The control key is down on each press and release, so the clicks add to
						// the selection.
						Event.fireEvent(grid, new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), MouseButton.PRIMARY, 1,
								false, true, false, false, true, false, false, false, false, true, null));
					}
				}
			}
			// Every named file must be selected before the drop.
			assertEquals(names.length, grid.getSelectedFiles().size());
			drop(window.getScene().lookup("#rightContain"), grid.getSelectedFiles());
		});
	}

	static void drop(Node target, List<File> files) {
		try {
			// Loads and initializes Dragboard before DragboardHelper creates one.
			Class.forName(Dragboard.class.getName(), true, Dragboard.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// A dragboard backed by a local clipboard, holding the files as drag content.
		Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
		ClipboardContent content = new ClipboardContent();
		content.putFiles(files);
		board.setContent(content);
		// Only DRAG_DROPPED is fired, with a copy transfer and no gesture source or target.
		Event.fireEvent(target, new DragEvent(DragEvent.DRAG_DROPPED, board, 1, 1, 1, 1, TransferMode.COPY, null, null, null));
	}

	static FlowPane rightPane(Stage window) {
		// The right pane is a scroll pane whose content is the FlowPane of dropped files.
		return (FlowPane) ((ScrollPane) window.getScene().lookup("#rightContain")).getContent();
	}

	static Button nextButton(Stage window) {
		return (Button) window.getScene().lookup("#nextButtonId");
	}

	@SuppressWarnings("unchecked")
	static List<Node> tabCells(Tab tab) {
		// The same user-data pane entry as in FileCellJobsTest, read here as a FlowPane.
		return ((FlowPane) ((HashMap<String, Object>) tab.getUserData()).get("pane")).getChildren();
	}

	@Test
	public void picturesFromTemplateTabAreThumbnailedAndSaved() throws Exception {
		MainController c = mainController();
		// Picture template, vtype 0, whose tag value 腿模 is searched later.
		Dir dir = TemplateJobsTest.insertTemplate("导入图片模板", 0, "系列美女", "腿模");
		Tab tab = TemplateJobsTest.openTab(c, dir);
		File folder = pictureFolder("一.jpg", "二.jpg", "三.jpg");
		// pending and other serve the folder-switch check and the browse-after-cancel check.
		File pending = pictureFolder("甲.jpg", "乙.jpg"), other = pictureFolder("丙.jpg");
		// Clicks the parent of the tab's 增加 text to open the picture window.
		fireLater(() -> click(parentOfText((AnchorPane) tab.getContent(), "增加")));
		Stage window = window("图片管理");
		GridFileSelector grid = chooseFolder(window, folder, 3);

		// The thumbnail keeps the picture's file name.
		BufferedImage thumb = ImageIO.read(new File(LookupTables.userDir + "/res/thumbs/" + Math.abs(folder.hashCode()), "一.jpg"));
		// The expected size comes from AppUtils.computeRatio with the 120 by 90 source and the 60
		// by 80 bounds, so this check follows that method.
		double[] size = AppUtils.computeRatio(120, 90, 60, 80);
		assertEquals((int) size[0], thumb.getWidth());
		assertEquals((int) size[1], thumb.getHeight());
		switchBeforeThumbnails(window, pending, folder, 3);

		// Next stays disabled while nothing has been dropped.
		onFx(() -> assertTrue(nextButton(window).isDisabled()));
		selectAndDrop(window, grid, "一.jpg", "二.jpg");
		// Each dropped item has its own button that takes it back out. Index 1 is removed before
		// index 0, so index 0 still names a cell.
		onFx(() -> {
			assertEquals(2, rightPane(window).getChildren().size());
			assertFalse(nextButton(window).isDisabled());
			// 取回两个, 再只拖入一个
			((Button) rightPane(window).getChildren().get(1).lookup(".button")).fire();
			((Button) rightPane(window).getChildren().get(0).lookup(".button")).fire();
			assertTrue(nextButton(window).isDisabled());
			drop(window.getScene().lookup("#rightContain"), List.of(new File(folder, "一.jpg")));
			assertEquals(1, rightPane(window).getChildren().size());
			nextButton(window).fire();
		});
		// Waits for the save before checking that only the one dropped picture was stored.
		drainExecutor();
		assertNotNull(SFileManager.getInstance().findSFile(dir.getId(), new File(folder, "一.jpg").getAbsolutePath()));
		assertNull(SFileManager.getInstance().findSFile(dir.getId(), new File(folder, "二.jpg").getAbsolutePath()));
		// Exactly one WATCHFILE row for the folder carries FLAGCODE non.
		assertEquals(1, com.renlato.util.DbHelper.queryForInt("select count(*) from WATCHFILE where FATHERPATH = ? and FLAGCODE = 'non'",
				new Object[] { folder.getAbsolutePath() }));
		// 模板的标签可搜到文件
		assertTrue(com.renlato.util.lucene.LuceneWork.getInstance().queryFile(new String[] { "腿模" }, 0).stream()
				.anyMatch(f -> f.getFpath().equals(new File(folder, "一.jpg").getAbsolutePath())));
		// The window closes after next, and the tab shows the single new cell.
		onFx(() -> {
			assertFalse(window.isShowing());
			assertEquals(1, tabCells(tab).size());
		});

		// 路径超出 FPATH 长度而插入失败的文件不留在缓存中
		SFile tooLong = new SFile();
		tooLong.setFpath(folder.getAbsolutePath() + "/" + "长".repeat(200) + ".jpg");
		tooLong.setVid(dir.getId());
		tooLong.setVname(dir.getName());
		tooLong.setVtype(0);
		SFileManager.getInstance().insertSFiles(new ArrayList<SFile>(List.of(tooLong)));
		drainExecutor();
		// The failed file must not appear among the template's files.
		assertFalse(SFileManager.getInstance().findSFilesByVid(dir.getId()).contains(tooLong));
		assertNull(SFileManager.dirByPathCache.get(tooLong.getFpath()));

		// 从菜单打开: 取消模板选择后继续浏览
		fireLater(() -> fireMenu(c, "导入", "导入图片"));
		// Opened from the menu, the same picture window is found by its title.
		Stage menuWindow = window("图片管理");
		selectAndDrop(menuWindow, chooseFolder(menuWindow, folder, 3), "二.jpg");
		nextCancelAndBrowse(menuWindow, other, 1);
	}

	static void makeVideo(File file) throws Exception {
		// ffmpeg, which must be on the PATH, renders its built-in test pattern for 10 seconds at
		// 160 by 120 and 5 frames per second; -y overwrites any existing file.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=10:size=160x120:rate=5",
				"-y", file.getAbsolutePath()).inheritIO().start();
		// A non-zero exit code fails the test.
		assertEquals(0, p.waitFor());
	}

	/**
	 * Fires the item labelled item in the menu labelled menu; a missing label throws
	 * NoSuchElementException.
	 */
	static void fireMenu(MainController c, String menu, String item) {
		((javafx.scene.control.MenuBar) c.getCenterContain().getScene().lookup(".menu-bar")).getMenus().stream()
				.filter(m -> m.getText().equals(menu)).findFirst().get().getItems().stream()
				.filter(i -> item.equals(i.getText())).findFirst().get().fire();
	}

	/** 在模板选择对话框中勾选 name 并确定 */
	static void chooseTemplate(String name) throws Exception {
		javafx.scene.control.DialogPane select = dialog("选择模板");
		// Expands each top-level node so the template check boxes are created, then ticks the
		// first box named name.
		onFx(() -> ((TreeView<?>) select.lookup(".tree-view")).getRoot().getChildren().forEach(i -> i.setExpanded(true)));
		waitFor(() -> select.lookupAll(".check-box").stream().anyMatch(b -> name.equals(((javafx.scene.control.CheckBox) b).getText())));
		onFx(() -> select.lookupAll(".check-box").stream().map(b -> (javafx.scene.control.CheckBox) b)
				.filter(b -> name.equals(b.getText())).findFirst().get().setSelected(true));
		press(select, "+确定");
	}

	@Test
	public void videosFromMenuAreThumbnailedByFfmpegAndSavedIntoChosenTemplate() throws Exception {
		MainController c = mainController();
		// Video template, vtype 1, with the tag 影片情节.
		Dir dir = TemplateJobsTest.insertTemplate("导入视频模板", 1, "影片情节", "科幻");
		Tab tab = TemplateJobsTest.openTab(c, dir);
		File folder = Files.createTempDirectory("videos").toFile();
		File video = new File(folder, "片段.mp4");
		makeVideo(video);
		File pending = Files.createTempDirectory("videos").toFile();
		makeVideo(new File(pending, "另一段.mp4"));
		fireLater(() -> fireMenu(c, "导入", "导入视频"));
		Stage window = window("视频管理");
		GridFileSelector grid = chooseFolder(window, folder, 1);
		// Video thumbnails are JPGs named after the video, with its extension replaced.
		BufferedImage thumb = ImageIO.read(new File(LookupTables.userDir + "/res/thumbs/" + Math.abs(folder.hashCode()), "片段.jpg"));
		// The thumbnail is 128 by 72 for the 160 by 120 source.
		assertEquals(128, thumb.getWidth());
		assertEquals(72, thumb.getHeight());
		// 树的根节点 (计算机名) 不是真实目录
		onFx(() -> {
			TreeView<?> tree = (TreeView<?>) window.getScene().lookup("#leftContain");
			// Selecting row 0, the tree root, must start no loading, so no progress bar appears.
			tree.getSelectionModel().select(0);
			assertNull(((ScrollPane) window.getScene().lookup("#ScrollPane-custom")).getContent().lookup(".progress-bar"));
		});
		switchBeforeThumbnails(window, pending, folder, 1);

		selectAndDrop(window, grid, "片段.mp4");
		fireLater(() -> nextButton(window).fire());
		chooseTemplate("导入视频模板");
		drainExecutor();
		assertNotNull(SFileManager.getInstance().findSFile(dir.getId(), video.getAbsolutePath()));
		// The source folder is recorded among the imported folders.
		assertTrue(LookupTables.importedFolders.contains(folder.getAbsolutePath()));
		onFx(() -> {
			assertFalse(window.isShowing());
			assertEquals(1, tabCells(tab).size());
		});
	}

	@Test
	public void comicsFromTemplateTabSavePicturesAndVideos() throws Exception {
		MainController c = mainController();
		Dir dir = TemplateJobsTest.insertTemplate("导入漫画模板", 2, "剧情", "神奇");
		Tab tab = TemplateJobsTest.openTab(c, dir);
		// One picture plus one video in the same folder gives a grid of two cells.
		File folder = pictureFolder("封面.jpg");
		makeVideo(new File(folder, "动画.mp4"));
		File pending = pictureFolder("插图.jpg"), other = pictureFolder("彩页.jpg");
		fireLater(() -> click(parentOfText((AnchorPane) tab.getContent(), "增加")));
		Stage window = window("动漫管理");
		GridFileSelector grid = chooseFolder(window, folder, 2);
		assertTrue(new File(LookupTables.userDir + "/res/thumbs/" + Math.abs(folder.hashCode()), "封面.jpg").exists());
		switchBeforeThumbnails(window, pending, folder, 2);
		selectAndDrop(window, grid, "封面.jpg", "动画.mp4");
		onFx(() -> nextButton(window).fire());
		drainExecutor();
		// Both the picture and the video are saved to the template.
		assertEquals(2, SFileManager.getInstance().findSFilesByVid(dir.getId()).size());
		// 图片模式的标签页只显示图片
		onFx(() -> assertEquals(1, tabCells(tab).size()));

		// 从菜单打开: 取消模板选择后继续浏览
		fireLater(() -> fireMenu(c, "导入", "导入漫画"));
		Stage menuWindow = window("动漫管理");
		selectAndDrop(menuWindow, chooseFolder(menuWindow, folder, 2), "封面.jpg");
		nextCancelAndBrowse(menuWindow, other, 1);
	}

	@Test
	public void actorMediaFromMenuGoThroughTemplateChoice() throws Exception {
		MainController c = mainController();
		// Actor template, vtype 3; its key 职 业 keeps the space found in the preset key.
		Dir dir = TemplateJobsTest.insertTemplate("导入演员模板", 3, "职 业", "模特");
		Tab tab = TemplateJobsTest.openTab(c, dir);
		File folder = pictureFolder("写真.jpg");
		fireLater(() -> fireMenu(c, "导入", "导入演员"));
		Stage window = window("演员管理");
		GridFileSelector grid = chooseFolder(window, folder, 1);
		selectAndDrop(window, grid, "写真.jpg");
		fireLater(() -> nextButton(window).fire());
		chooseTemplate("导入演员模板");
		drainExecutor();
		assertNotNull(SFileManager.getInstance().findSFile(dir.getId(), new File(folder, "写真.jpg").getAbsolutePath()));
		onFx(() -> {
			assertFalse(window.isShowing());
			assertEquals(1, tabCells(tab).size());
		});
	}
}
