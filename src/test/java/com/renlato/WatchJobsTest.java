package com.renlato;

import static com.renlato.FxSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.DbHelper;

import dao.SFileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JWindow;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exercises folder watching: the favourite folder saved under flag dir1 and its new-file popups,
 * and renamed or deleted files followed in the database, the caches and an open tab. It also
 * checks that exiting from the menu ends a separate JVM with code 0. Popups are detected as
 * showing Swing JWindows, and disk changes are followed by polling with waitFor.
 */
public class WatchJobsTest {

	@BeforeAll
	public static void nativeLibrary() {
		// A failed assumption in @BeforeAll marks every test of the class as skipped, not failed.
		assumeTrue("amd64".equals(System.getProperty("os.arch")), "JNotify 只提供 x86-64 的 libjnotify.so");
	}

	static boolean popupShown(String text) {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			// Matches a substring of the label text, so a caller can pass just the message plus
			// file name.
			if (w instanceof JWindow && w.isShowing()
					&& ((JLabel) ((JWindow) w).getContentPane().getComponent(0)).getText().contains(text)) {
				return true;
			}
		}
		return false;
	}

	static void saveSetting(MainController c, File folder) throws Exception {
		// Clicks the 设置常用文件夹 control in the top of the root BorderPane. fireLater is used because
		// the settings dialog stays open until press.
		fireLater(() -> click(parentOfText((Parent) ((BorderPane) c.getCenterContain().getScene().getRoot()).getTop(), "设置常用文件夹")));
		DialogPane pane = dialog("设置常用目录");
		// Only the first text field (directory 1) is filled; the others stay empty, which the dir2
		// check relies on.
		onFx(() -> ((TextField) pane.getContent().lookupAll(".text-field").iterator().next()).setText(folder.getAbsolutePath()));
		press(pane, " 保 存 ");
	}

	@Test
	public void savedFolderReplacesFlagAndItsNewFilesShowPopup() throws Exception {
		MainController c = mainController();
		File first = Files.createTempDirectory("watchA").toFile();
		File second = Files.createTempDirectory("watchB").toFile();
		saveSetting(c, first);
		// Flag dir1 stores the chosen folder as its fatherpath.
		assertEquals(first.getAbsolutePath(), SFileManager.getInstance().findWatchFileByFlag("dir1").getFatherpath());
		// 空的目录2、目录3不保存
		assertNull(SFileManager.getInstance().findWatchFileByFlag("dir2"));
		new File(first, "新照片.jpg").createNewFile();
		// The popup text is 有新文件 followed by the file name.
		waitFor(() -> popupShown("有新文件新照片.jpg"));

		// 同一目录再次保存, 然后替换: 旧目录不再被监控
		saveSetting(c, first);
		saveSetting(c, second);
		assertEquals(second.getAbsolutePath(), SFileManager.getInstance().findWatchFileByFlag("dir1").getFatherpath());
		// Saving the same folder, then another, must leave exactly one dir1 row, not accumulate
		// rows.
		assertEquals(1, DbHelper.queryForInt("select count(*) from WATCHFILE where FLAGCODE = 'dir1'", null));
		new File(first, "旧目录.jpg").createNewFile();
		new File(second, "新目录.jpg").createNewFile();
		waitFor(() -> popupShown("有新文件新目录.jpg"));
		// Checked only once the popup for the new folder is up.
		assertFalse(popupShown("旧目录.jpg"));
	}

	@SuppressWarnings("unchecked")
	static List<String> cellPaths(Tab tab) throws Exception {
		// Each cell node in the tab's "pane" FlowPane keeps its File in the "info" property.
		return onFx(() -> ((FlowPane) ((HashMap<String, Object>) tab.getUserData()).get("pane")).getChildren().stream()
				.map(n -> ((File) n.getProperties().get("info")).getAbsolutePath()).collect(Collectors.toList()));
	}

	@Test
	public void trackedFilesRenamedOrDeletedOnDiskFollowInDatabaseCachesAndTab() throws Exception {
		MainController c = mainController();
		Dir dir = TemplateJobsTest.insertTemplate("监控模板", 0, "样貌", "美胸");
		File folder = ImportWindowsTest.pictureFolder("原名.jpg", "将删.jpg");
		File renamed = new File(folder, "新名.jpg"), deleted = new File(folder, "将删.jpg");
		// 与导入窗口保存时相同: 登记文件夹并写入文件
		ArrayList<Object[]> entries = new ArrayList<Object[]>();
		entries.add(new Object[] { folder.getAbsolutePath(), "non" });
		LookupTables.importedFolders.add(folder.getAbsolutePath());
		// The folder is registered both in LookupTables.importedFolders and as a watch entry
		// before its files are stored.
		SFileManager.getInstance().insertWatchFiles(entries, false);
		List<SFile> sfiles = new ArrayList<SFile>();
		for (String name : List.of("原名.jpg", "将删.jpg")) {
			SFile sfile = new SFile();
			sfile.setFpath(new File(folder, name).getAbsolutePath());
			sfile.setVid(dir.getId());
			sfile.setVname(dir.getName());
			// vtype 0 matches the volume the template was inserted into.
			sfile.setVtype(0);
			sfile.setRemark("");
			sfiles.add(sfile);
		}
		SFileManager.getInstance().insertSFiles(sfiles);
		// 如重启之后: 模板的文件列表尚未载入缓存
		SFileManager.sfileCache.remove(dir.getId());

		// A move within the folder is a rename. Completion is detected by the new path appearing
		// as a key in dirByPathCache.
		Files.move(new File(folder, "原名.jpg").toPath(), renamed.toPath());
		waitFor(() -> SFileManager.dirByPathCache.containsKey(renamed.getAbsolutePath()));
		assertNotNull(SFileManager.getInstance().findSFile(dir.getId(), renamed.getAbsolutePath()));
		// sfileCache had no entry for the template before the rename. The entry checked below was
		// therefore rebuilt either by the rename handling or by opening this tab.
		Tab tab = TemplateJobsTest.openTab(c, dir);
		assertTrue(cellPaths(tab).contains(renamed.getAbsolutePath()));
		// Exactly this template, and no other, is mapped to the new path.
		assertEquals(List.of(dir.getId()), SFileManager.dirByPathCache.get(renamed.getAbsolutePath()).stream().map(Dir::getId)
				.collect(Collectors.toList()));
		assertTrue(SFileManager.sfileCache.get(dir.getId()).stream().anyMatch(f -> f.getFpath().equals(renamed.getAbsolutePath())));

		Files.delete(deleted.toPath());
		waitFor(() -> SFileManager.getInstance().findSFile(dir.getId(), deleted.getAbsolutePath()) == null);
		// cellPaths declares Exception, so inside the polled condition it is rethrown unchecked.
		waitFor(() -> {
			try {
				return cellPaths(tab).equals(List.of(renamed.getAbsolutePath()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertFalse(SFileManager.dirByPathCache.containsKey(deleted.getAbsolutePath()));
		// Only the renamed file's SFile remains cached for the template.
		assertEquals(1, SFileManager.sfileCache.get(dir.getId()).size());
	}

	@Test
	public void exitFromMenuStopsWatchesAndExecutorAndEndsProcess() throws Exception {
		// The child JVM runs ExitDriver in a fresh temporary working directory that holds an empty
		// package folder.
		File workDir = Files.createTempDirectory("exitwork").toFile();
		new File(workDir, "package").mkdir();
		// Passes the same classpath and native library path, so JNotify loads in the child. HTTP
		// and HTTPS proxies point at a local address, so web requests do not leave the machine.
		// inheritIO sends the child's output to this process.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=9", "-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=9",
				ExitDriver.class.getName()).directory(workDir).inheritIO().start();
		// Waits up to 60 seconds; a child still running is killed so it does not outlive the test,
		// and the assertion then fails. A clean exit must report code 0.
		boolean ended = process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly();
		}
		assertTrue(ended, "进程未结束");
		assertEquals(0, process.exitValue());
	}
}
