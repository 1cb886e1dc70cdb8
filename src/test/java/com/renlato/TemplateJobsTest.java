/*
 * Drives template (Dir) jobs through the UI: opening from the tree, creating from the menu,
 * editing, deleting, and saving without tags. Each job is checked in the open tab, in the tree
 * under MainController.getRootItem, in the Lucene index via LuceneWork.queryDir and in the
 * database via DirDao. Helpers write templates straight through DirDao and then add them to the
 * tree themselves. The UI is driven with FxSupport's onFx, fireLater, dialog, press and waitFor. A
 * template tab's user data is a HashMap whose "dir", "tag" and "pane" entries the helpers read.
 */
package com.renlato;

import static com.renlato.FxSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.pojo.Dircell;
import com.renlato.util.lucene.LuceneWork;

import dao.DirDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

public class TemplateJobsTest {

	/**
	 * Builds a Dir with an empty remark and exactly one DirExt tag (key/value) and returns what
	 * DirDao.insert returns. Callers later use its getId, so it must carry the stored id. Only the
	 * database is written; the tree is not touched.
	 */
	static Dir insertTemplate(String name, int vtype, String key, String value) throws Exception {
		Dir dir = new Dir();
		dir.setName(name);
		dir.setVtype(vtype);
		dir.setRemark("");
		ArrayList<DirExt> exts = new ArrayList<DirExt>();
		DirExt ext = new DirExt();
		ext.setKeyname(key);
		ext.setValueshow(value);
		exts.add(ext);
		return DirDao.getInstance().insert(dir, exts);
	}

	/**
	 * Searches the index for a single keyword and returns matching template names in the order
	 * queryDir gives. Callers treat get(0) as the top hit.
	 */
	static List<String> templateNames(String keyword) {
		return LuceneWork.getInstance().queryDir(new String[] { keyword }).stream().map(Dircell::getDirName)
				.collect(Collectors.toList());
	}

	/**
	 * vtype is used directly as the index of the root's child, so the volumes must stay in vtype
	 * order.
	 */
	static List<String> treeNames(int vtype) throws Exception {
		return onFx(() -> MainController.getRootItem().getChildren().get(vtype).getChildren().stream()
				.map(i -> i.getValue().getName()).collect(Collectors.toList()));
	}

	static Tab selectedTab(MainController c) throws Exception {
		// Index 0 is the home tab, so this only proves that some template tab is selected.
		// openFromTree therefore also checks the tab text.
		waitFor(() -> c.getCenterContain().getSelectionModel().getSelectedIndex() > 0);
		return onFx(() -> c.getCenterContain().getSelectionModel().getSelectedItem());
	}

	/** 打开模板的标签页 (如树中单击) 并等待选中 */
	static Tab openTab(MainController c, Dir dir) throws Exception {
		onFx(() -> c.openDirTab(dir));
		return selectedTab(c);
	}

	@SuppressWarnings("unchecked")
	static Tab openFromTree(MainController c, String name) throws Exception {
		onFx(() -> {
			// Takes the first node in the scene with the tree-view style class. Selecting an item
			// is expected to open its tab, as a click would.
			TreeView<Dir> tree = (TreeView<Dir>) c.getCenterContain().getScene().lookup(".tree-view");
			for (TreeItem<Dir> volume : tree.getRoot().getChildren()) {
				for (TreeItem<Dir> item : volume.getChildren()) {
					// If several items share the name, each is selected in turn and the last stays
					// selected. For that reason the tests give every inserted template its own
					// name.
					if (item.getValue().getName().equals(name)) {
						tree.getSelectionModel().select(item);
					}
				}
			}
		});
		Tab tab = selectedTab(c);
		assertEquals(name, tab.getText());
		return tab;
	}

	static Dir tabDir(Tab tab) {
		// Reads the template stored under "dir" in the tab's user-data map.
		return (Dir) ((HashMap<?, ?>) tab.getUserData()).get("dir");
	}

	@SuppressWarnings("unchecked")
	static int tagCount(Tab tab) {
		// The tag count is the number of children of the FlowPane stored under "tag".
		return ((FlowPane) ((HashMap<String, Object>) tab.getUserData()).get("tag")).getChildren().size();
	}

	/** 在树的 vtype 卷中加入邻居模板与目标模板, 依次在树中单击打开 */
	static Tab[] openNeighbourThenTarget(MainController c, int vtype, String neighbour, String target) throws Exception {
		// Both templates get the same tag. The neighbour is opened first, so the edit and delete
		// tests can check that acting on the target tab leaves the other tab and template alone.
		Dir first = insertTemplate(neighbour, vtype, "影片场所", "公司");
		Dir second = insertTemplate(target, vtype, "影片场所", "公司");
		// Both items are added in one call, after the database insert, because insertTemplate does
		// not touch the tree.
		onFx(() -> MainController.getRootItem().getChildren().get(vtype).getChildren()
				.addAll(List.of(new TreeItem<Dir>(first), new TreeItem<Dir>(second))));
		return new Tab[] { openFromTree(c, neighbour), openFromTree(c, target) };
	}

	@Test
	public void openTemplateFromTreeShowsTagsAndSwitch() throws Exception {
		MainController c = mainController();
		// This template comes from the preloaded data; its tab must show 2 tags and the 图片/视频
		// switch.
		Tab tab = openFromTree(c, "中文全彩家教女友");
		onFx(() -> {
			assertEquals(2, tagCount(tab));
			assertNotNull(parentOfText((AnchorPane) tab.getContent(), "图片/视频"));
		});
		// 当前标签页切换为视频时, 新打开的演员模板仍按图片显示
		FileCellJobsTest.importPicture(tabDir(tab), "画册.zip");
		// Clicking the switch puts this tab into video mode before the actor template is opened.
		onFx(() -> click(parentOfText((AnchorPane) tab.getContent(), "图片/视频")));
		// 视频模式: 压缩包显示压缩包图标
		onFx(() -> assertFalse(((javafx.scene.image.ImageView) FileCellJobsTest.cells(tab).getChildren().get(0).lookup(".image-view"))
				.getImage().isError()));
		// An actor template goes in volume 3 with a 职 业 tag. Its single imported picture must
		// appear as exactly one cell.
		Dir actor = insertTemplate("演员模式测试", 3, "职 业", "歌手");
		FileCellJobsTest.importPicture(actor, "演员.png");
		onFx(() -> MainController.getRootItem().getChildren().get(3).getChildren().add(new TreeItem<Dir>(actor)));
		Tab actorTab = openFromTree(c, "演员模式测试");
		onFx(() -> {
			assertEquals(1, FileCellJobsTest.cells(actorTab).getChildren().size());
			// Both tabs are removed from the center pane once checked.
			c.getCenterContain().getTabs().removeAll(tab, actorTab);
		});
	}

	@Test
	public void newTemplateFromMenuIsSavedIndexedAndInTree() throws Exception {
		MainController c = mainController();
		// Fires the third item of the first menu through fireLater, because the new-template
		// dialog stays open until press. dialog(title) then fetches its pane.
		fireLater(() -> ((MenuBar) c.getCenterContain().getScene().lookup(".menu-bar")).getMenus().get(0).getItems()
				.get(2).fire());
		DialogPane pane = dialog("新建模板");
		onFx(() -> {
			GridPane grid = (GridPane) pane.getContent();
			// Grid children by index: 0 is the name field, 1 defaults to 剧情, 2 is a ChoiceBox
			// defaulting to 美眉, and 4 is a field whose text must become searchable in the index.
			assertEquals("剧情", ((TextField) grid.getChildren().get(1)).getText());
			assertEquals("美眉", ((ChoiceBox<?>) grid.getChildren().get(2)).getValue());
			((TextField) grid.getChildren().get(0)).setText("新建漫画测试");
			((TextField) grid.getChildren().get(4)).setText("二零一六");
		});
		press(pane, " 保 存 ");
		// A template saved with the default choice lands in volume 2 of the tree.
		assertTrue(treeNames(2).contains("新建漫画测试"));
		assertEquals("新建漫画测试", templateNames("二零一六").get(0));
		Dir saved = DirDao.getInstance().findAllWithExts().stream().filter(d -> d.getName().equals("新建漫画测试"))
				.findFirst().get();
		// The saved template has two tag rows, one more than the single field filled in here.
		assertEquals(2, saved.getPicext().size());
	}

	@Test
	public void editTemplateUpdatesTabTreeAndIndex() throws Exception {
		MainController c = mainController();
		// Works in volume 1; the target tab, opened second, is the one edited.
		Tab[] tabs = openNeighbourThenTarget(c, 1, "编辑邻居模板", "编辑前模板");
		Tab tab = tabs[1];
		Dir dir = tabDir(tab);
		fireLater(() -> click(parentOfText((AnchorPane) tab.getContent(), "编辑")));
		DialogPane pane = dialog("编辑模板");
		onFx(() -> {
			GridPane grid = (GridPane) pane.getContent();
			((TextField) grid.getChildren().get(0)).setText("编辑后模板");
			((ChoiceBox<String>) grid.getChildren().get(2)).setValue("农村");
		});
		press(pane, " 保 存 ");
		onFx(() -> {
			// The neighbour tab keeps its title, and the selection stays on the edited tab.
			assertEquals("编辑邻居模板", tabs[0].getText());
			assertSame(tab, c.getCenterContain().getSelectionModel().getSelectedItem());
			assertEquals("编辑后模板", tab.getText());
			assertEquals(1, tagCount(tab));
			assertNotNull(parentOfText((AnchorPane) tab.getContent(), "农村"));
		});
		assertTrue(treeNames(1).contains("编辑后模板"));
		// The old name must be gone, so the tree item is renamed or replaced, not duplicated.
		assertFalse(treeNames(1).contains("编辑前模板"));
		assertEquals("编辑后模板", templateNames("编辑后模板").get(0));
		assertEquals("农村", DirDao.getInstance().findById(dir.getId()).getPicext().get(0).getValueshow());
	}

	@Test
	public void deleteTemplateAfterConfirmRemovesEverything() throws Exception {
		MainController c = mainController();
		Tab[] tabs = openNeighbourThenTarget(c, 0, "删除邻居模板", "待删除模板");
		Tab tab = tabs[1];
		Dir dir = tabDir(tab);
		// Two imported pictures; their absolute paths are kept to inspect dirByPathCache after the
		// delete.
		List<String> paths = List.of(FileCellJobsTest.importPicture(dir, "甲.png").getAbsolutePath(),
				FileCellJobsTest.importPicture(dir, "乙.png").getAbsolutePath());
		// Tab count before deleting, so the check below shows that exactly one tab closed.
		int count = onFx(() -> c.getCenterContain().getTabs().size());
		fireLater(() -> click(parentOfText((AnchorPane) tab.getContent(), "删除")));
		press(dialog("确认放弃模板"), "OK");
		// The database row vanishing is awaited first. Tree, index and tabs are checked only after
		// drainExecutor returns.
		waitFor(() -> DirDao.getInstance().findById(dir.getId()) == null);
		drainExecutor();
		assertFalse(treeNames(0).contains("待删除模板"));
		assertFalse(templateNames("待删除模板").contains("待删除模板"));
		onFx(() -> {
			assertFalse(c.getCenterContain().getTabs().contains(tab));
			assertTrue(c.getCenterContain().getTabs().contains(tabs[0]));
			assertEquals(count - 1, c.getCenterContain().getTabs().size());
		});
		assertTrue(treeNames(0).contains("删除邻居模板"));
		// 每个文件的缓存都不再指向该模板
		for (String path : paths) {
			// Each path must still have a cache entry, since get would otherwise give null here.
			assertTrue(dao.SFileManager.dirByPathCache.get(path).stream().noneMatch(d -> d.getId().equals(dir.getId())));
		}
		// The neighbour template must survive in the database.
		assertNotNull(DirDao.getInstance().findById(tabDir(tabs[0]).getId()));
	}

	@Test
	public void templateWithoutTagsIsSavedAndIndexWriterIsReleased() throws Exception {
		mainController();
		onFx(() -> {
			// The grid holds only a name field at (0,0), so addDir runs with no tags for volume 3.
			GridPane grid = new GridPane();
			grid.add(new TextField("无标签模板"), 0, 0);
			dialog.DirService.getInstance().addDir(grid, 3);
		});
		assertTrue(treeNames(3).contains("无标签模板"));
		assertEquals("无标签模板", templateNames("无标签模板").get(0));
		// 索引写锁已释放: 之后的写入仍然成功
		insertTemplate("其后模板", 3, "职 业", "歌手");
		assertEquals("其后模板", templateNames("其后模板").get(0));
	}
}
