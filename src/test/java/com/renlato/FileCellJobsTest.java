/*
 * Checks picture and template search, and the actions on a template tab's file cells. It drives
 * the shared main window through FxSupport, then reads the database through SFileManager and
 * DirDao and the index through LuceneWork. Pictures are added straight through SFileManager as
 * generated PNGs, and templates through TemplateJobsTest helpers. Events are fired directly at
 * nodes on the FX thread, and each check first waits for background work with drainExecutor or
 * waitFor. Both tests also expect a template named 美女20岁系列图 to exist already.
 */
package com.renlato;

import static com.renlato.FxSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.lucene.LuceneWork;

import dao.SFileManager;
import dialog.FlowFileSelector;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class FileCellJobsTest {

	/** 以导入窗口的方式把图片加入模板 */
	static File importPicture(Dir dir, String name) throws Exception {
		File folder = Files.createTempDirectory("pics").toFile();
		File file = new File(folder, name);
		// A blank 120 by 90 PNG; its pixels are never checked.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
		SFile sfile = new SFile();
		sfile.setFpath(file.getAbsolutePath());
		sfile.setVid(dir.getId());
		sfile.setVname(dir.getName());
		sfile.setVtype(dir.getVtype());
		sfile.setHit(0);
		sfile.setRemark("");
		sfile.setGrade(0);
		List<SFile> files = new ArrayList<SFile>();
		files.add(sfile);
		SFileManager.getInstance().insertSFiles(files);
		// Waits for executor work queued so far, such as any the insert submitted, before the
		// caller reads database or index.
		drainExecutor();
		return file;
	}

	static void search(MainController c, String kind, String input) throws Exception {
		onFx(() -> {
			// The search controls sit in the top region of the root BorderPane.
			Node top = ((BorderPane) c.getCenterContain().getScene().getRoot()).getTop();
			((MenuButton) top.lookup(".searchbutton")).getItems().stream()
					.filter(i -> kind.equals(((Text) ((javafx.scene.layout.HBox) i.getGraphic()).getChildren().get(1)).getText()))
					.findFirst().get().fire();
			// Takes the first text field in the top region as the search input.
			TextField field = (TextField) top.lookup(".text-field");
			field.setText(input);
			// The search kind was chosen first by firing the menu item whose label, the second
			// child of its HBox graphic, equals kind; Enter is then sent as a key release.
			Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
		});
	}

	@SuppressWarnings("unchecked")
	static FlowFileSelector cells(Tab tab) {
		// Each template or result tab keeps a map in its user data, and its pane entry holds the
		// cell container.
		return (FlowFileSelector) ((HashMap<String, Object>) tab.getUserData()).get("pane");
	}

	/** 在文件单元上按下并松开鼠标 (与上次按下同一位置, 单击) */
	static void clickCell(FlowFileSelector selector, Node cell, boolean ctrl) throws Exception {
		// Until the cell has been laid out its bounds are zero wide, and a click point taken from
		// them would miss it.
		waitFor(() -> cell.getBoundsInParent().getWidth() > 0);
		onFx(() -> {
			// A point 5 pixels inside the cell's top-left corner, in the selector's coordinates,
			// since the cell's parent bounds are given in them.
			double x = cell.getBoundsInParent().getMinX() + 5, y = cell.getBoundsInParent().getMinY() + 5;
			javafx.geometry.Point2D p = selector.localToScene(x, y);
			for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
				// Press and release are fired at the selector rather than the cell, with ctrl as
				// the control-key flag; a ctrl click adds to the selection, as the two-item check
				// below shows.
				Event.fireEvent(selector, new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), MouseButton.PRIMARY, 1, false,
						ctrl, false, false, true, false, false, false, false, true, null));
			}
		});
	}

	/** 在 FX 线程上调用 */
	static Button bottomButton(MainController c, String text) {
		// Matches the whole label, spaces included, so callers pass texts such as " 保存  ".
		return (Button) ((BorderPane) c.getCenterContain().getScene().getRoot()).getBottom().lookupAll(".button").stream()
				.filter(b -> text.equals(((Button) b).getText())).findFirst().get();
	}

	/** 模板搜索结果页中的表格 (滚动面板的内容) */
	static TableView<?> resultTable(Tab tab) {
		// The tab content's second child is the scroll pane that wraps the result table.
		return (TableView<?>) ((javafx.scene.control.ScrollPane) ((AnchorPane) tab.getContent()).getChildren().get(1)).getContent();
	}

	@Test
	public void searchFindsPicturesAndTemplatesAndIgnoresEmptyInput() throws Exception {
		MainController c = mainController();
		// Template whose tag value 玉脚 is searched for below.
		Dir dir = TemplateJobsTest.insertTemplate("海边写真", 0, "身体局部", "玉脚");
		// A template whose single tag has an empty value, used for the keyword column check.
		TemplateJobsTest.insertTemplate("空值夜景", 0, "身体局部", "");
		File file = importPicture(dir, "海边.png");

		int tabs = onFx(() -> c.getCenterContain().getTabs().size());
		search(c, "搜索图片", "");
		// An empty search opens no new tab.
		assertEquals(tabs, (int) onFx(() -> c.getCenterContain().getTabs().size()));

		// With one matching and one unmatched term, the picture is still found through its
		// template's tag value.
		search(c, "搜索图片", "玉脚;不存在的词");
		Tab pictures = TemplateJobsTest.selectedTab(c);
		assertEquals("搜索图片", pictures.getText());
		// Cells carry their File in the info property.
		onFx(() -> assertEquals(file, cells(pictures).getChildren().get(0).getProperties().get("info")));

		search(c, "搜索模板", "玉脚;美胸");
		waitFor(() -> "搜索模板".equals(c.getCenterContain().getSelectionModel().getSelectedItem().getText()));
		Tab templates = c.getCenterContain().getSelectionModel().getSelectedItem();
		TableView<?> table = onFx(() -> resultTable(templates));
		List<String> names = onFx(() -> table.getItems().stream().map(i -> ((com.renlato.pojo.Dircell) i).getDirName())
				.collect(Collectors.toList()));
		// Both templates must be listed; the second is one the database already holds.
		assertTrue(names.containsAll(List.of("海边写真", "美女20岁系列图")));
		// 最后一个值为空的模板: 关键词列仍可显示
		assertEquals("身体局部: ", LuceneWork.getInstance().queryDir(new String[] { "空值夜景" }).get(0).getDirKeyValue());
		// Row cells are created after layout, so this waits for the table to build them before the
		// row for 海边写真 is looked up by index.
		waitFor(() -> table.lookupAll(".table-row-cell").size() > names.size());
		onFx(() -> {
			Node row = table.lookupAll(".table-row-cell").stream()
					.filter(r -> ((javafx.scene.control.TableRow<?>) r).getIndex() == names.indexOf("海边写真")).findFirst().get();
			// A double click on that row opens the template in its own tab.
			Event.fireEvent(row, mouse(MouseEvent.MOUSE_CLICKED, row, 2, 2, 2));
		});
		waitFor(() -> "海边写真".equals(c.getCenterContain().getSelectionModel().getSelectedItem().getText()));

		// 再次搜索模板: 同一结果页, 表格与数目一并更新
		search(c, "搜索模板", "海边写真");
		waitFor(() -> "搜索模板".equals(c.getCenterContain().getSelectionModel().getSelectedItem().getText()));
		onFx(() -> {
			int rows = resultTable(templates).getItems().size();
			// The narrower query gives a different row count, showing that the same table was
			// refilled, and the title text reports that count.
			assertNotEquals(names.size(), rows);
			assertEquals("搜索到  " + rows + " 个目标文件",
					((Text) ((javafx.scene.layout.VBox) ((HashMap<?, ?>) templates.getUserData()).get("title")).getChildren().get(0)).getText());
		});
	}

	@Test
	public void fileCellBarRemarkMoveRemoveAndMultiSelection() throws Exception {
		MainController c = mainController();
		// Template with one tag; two pictures are imported into it in order.
		Dir dir = TemplateJobsTest.insertTemplate("单元测试模板", 0, "行为艺术", "人体艺术");
		File first = importPicture(dir, "第一张.png");
		File second = importPicture(dir, "第二张.png");
		Tab tab = TemplateJobsTest.openTab(c, dir);
		FlowFileSelector selector = cells(tab);
		Node firstCell = onFx(() -> selector.getChildren().get(0));
		// The first cell holds the first imported picture.
		assertEquals(first, firstCell.getProperties().get("info"));

		// 单击: 信息栏 (位置, 大小, 备注)
		clickCell(selector, firstCell, false);
		BorderPane root = onFx(() -> (BorderPane) c.getCenterContain().getScene().getRoot());
		// The bottom bar now shows the clicked file's absolute path.
		onFx(() -> assertNotNull(parentOfText((javafx.scene.Parent) root.getBottom(), first.getAbsolutePath())));

		// 保存备注: 数据库与索引
		onFx(() -> {
			TextField remark = (TextField) root.getBottom().lookup(".text-field");
			remark.setText("落日余晖");
			Event.fireEvent(remark, mouse(MouseEvent.MOUSE_PRESSED, remark, 1, 1, 1));
		});
		onFx(() -> bottomButton(c, " 保存  ").fire());
		// Waits for executor work before reading the remark back from database and index.
		drainExecutor();
		assertEquals("落日余晖", SFileManager.getInstance().findSFile(dir.getId(), first.getAbsolutePath()).getRemark());
		// The new remark is searchable in the index and leads to the same file.
		assertEquals(first.getAbsolutePath(), LuceneWork.getInstance().queryFile(new String[] { "落日余晖" }, 0).get(0).getFpath());

		// 移动: 选择另一个模板
		fireLater(() -> bottomButton(c, " 移  动  ").fire());
		// Moving needs a target template chosen in this dialog.
		DialogPane select = dialog("选择模板");
		// Category nodes are expanded so their check-box cells get created.
		onFx(() -> ((TreeView<?>) select.lookup(".tree-view")).getRoot().getChildren().forEach(i -> i.setExpanded(true)));
		waitFor(() -> select.lookupAll(".check-box").size() > 0);
		onFx(() -> select.lookupAll(".check-box").stream().map(n -> (CheckBox) n)
				.filter(b -> "美女20岁系列图".equals(b.getText())).findFirst().get().setSelected(true));
		// 收起再展开后重绘的单元仍为勾选
		onFx(() -> ((TreeView<?>) select.lookup(".tree-view")).getRoot().getChildren().forEach(i -> i.setExpanded(false)));
		onFx(() -> ((TreeView<?>) select.lookup(".tree-view")).getRoot().getChildren().forEach(i -> i.setExpanded(true)));
		// Waits until the redrawn cells include the target template again.
		waitFor(() -> select.lookupAll(".check-box").stream().anyMatch(b -> "美女20岁系列图".equals(((CheckBox) b).getText())));
		onFx(() -> assertTrue(select.lookupAll(".check-box").stream().map(n -> (CheckBox) n)
				.filter(b -> "美女20岁系列图".equals(b.getText())).allMatch(CheckBox::isSelected)));
		// After confirming, the file must also belong to the sample template.
		press(select, "+确定");
		Dir sample = dao.DirDao.getInstance().findAll().stream().filter(d -> d.getName().equals("美女20岁系列图")).findFirst().get();
		assertNotNull(SFileManager.getInstance().findSFile(sample.getId(), first.getAbsolutePath()));

		// 多选, 然后移除所选
		Node secondCell = onFx(() -> selector.getChildren().get(1));
		// A plain click followed by a ctrl click selects both cells.
		clickCell(selector, firstCell, false);
		clickCell(selector, secondCell, true);
		onFx(() -> assertNotNull(parentOfText((javafx.scene.Parent) root.getBottom(), "已经选择 2 个项目")));
		onFx(() -> bottomButton(c, " 移  除  ").fire());
		drainExecutor();
		// Removal deletes both of this template's records and empties the tab's cells.
		assertNull(SFileManager.getInstance().findSFile(dir.getId(), second.getAbsolutePath()));
		assertNull(SFileManager.getInstance().findSFile(dir.getId(), first.getAbsolutePath()));
		onFx(() -> assertEquals(0, selector.getChildren().size()));
		assertTrue(SFileManager.getInstance().findSFilesByVid(dir.getId()).isEmpty());
		// 仍在另一模板中的文件保留其缓存
		assertEquals(List.of(sample.getId()), SFileManager.dirByPathCache.get(first.getAbsolutePath()).stream()
				.map(Dir::getId).collect(Collectors.toList()));
	}
}
