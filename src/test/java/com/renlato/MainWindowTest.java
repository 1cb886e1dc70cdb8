/*
 * Checks the built main window, reading the volume tree, the first template of volumes 0 and 3,
 * and the home tab's board inside FxSupport.onFx. It also checks that with no key file the licence
 * check fires machineNum before errorKey.
 */
package com.renlato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlato.pojo.Dir;

import config.AppPaths;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.Test;

public class MainWindowTest {

	@Test
	public void mainWindowShowsVolumesTemplatesAndHomeBoard() throws Exception {
		MainController c = FxSupport.mainController();
		FxSupport.onFx(() -> {
			List<TreeItem<Dir>> volumes = MainController.getRootItem().getChildren();
			// The root's children are the volumes, and their names must equal
			// LookupTables.volumeTitles in the same order.
			assertEquals(LookupTables.volumeTitles,
					volumes.stream().map(v -> v.getValue().getName()).collect(Collectors.toList()));
			assertEquals("美女20岁系列图", volumes.get(0).getChildren().get(0).getValue().getName());
			assertEquals("秋月小町专辑", volumes.get(3).getChildren().get(0).getValue().getName());

			Tab home = c.getCenterContain().getTabs().get(0);
			assertEquals("海 畅 首 页", home.getText());
			// The home tab's AnchorPane holds the board ScrollPane as its second child (index 1).
			// The board's FlowPane is expected to have 7 entries.
			ScrollPane board = (ScrollPane) ((AnchorPane) home.getContent()).getChildren().get(1);
			assertEquals(7, ((FlowPane) board.getContent()).getChildren().size());
		});
	}

	@Test
	public void licenceCheckRefusesWithoutKeyFile() throws Exception {
		// Precondition: no key file may exist at AppPaths.keyPath, or the refusal path is never
		// taken.
		assertFalse(new File(AppPaths.keyPath).exists());
		assertFalse(AppPaths.getInstance().isLicenseValid());
		FxSupport.startFx();
		// 未经 buildUi 的控制器: 只收集授权校验发出的事件
		MainController checker = FxSupport.onFx(() -> new MainController());
		// Vector is synchronized, so the listener's adds and the reads polled by waitFor do not
		// race, whatever thread fires the events.
		Vector<String> events = new Vector<String>();
		checker.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		checker.checkLicense();
		FxSupport.waitFor(() -> events.contains("errorKey"));
		// Order is judged by the first occurrence of each event name.
		assertTrue(events.indexOf("machineNum") < events.indexOf("errorKey"));
	}
}
