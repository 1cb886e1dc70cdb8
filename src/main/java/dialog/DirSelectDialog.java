/*
 * Lets the user tick target directories of one vtype, then records every file in `files` under
 * each ticked directory. buildTree loads the directories from DirDao, groups them under one top
 * node per vtype, and installs CheckableDirCell, which shares `dirs` and the right-hand FlowPane
 * so ticks fill both. On confirm, each ticked dir except selectedId gets one SFile per file.
 * Parent folders not yet in LookupTables.importedFolders are added as watch folders, and both
 * lists are inserted through SFileManager. When controller is a MainController, the open tab whose
 * id equals the dir id gets new cells. The dialog then hides and, if closeWhenDone is set, closes
 * the owner, which must then be a Stage.
 */
package dialog;

import com.google.common.io.Files;
import com.renlato.LookupTables;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.AppUtils;
import dao.DirDao;
import dao.SFileManager;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import org.controlsfx.control.ButtonBar;
import org.controlsfx.control.action.AbstractAction;
import org.controlsfx.dialog.Dialog;

import com.renlato.MainController;

/**
 * 描述：选择目录和文件
 */
public class DirSelectDialog extends Dialog {

	/**
	 * Preferred size given to the directory tree.
	 */
	private final double dialogWidth = 180;
	private final double dialogHeight = 400;

	private ObservableList<File> files;
	/**
	 * When true, confirming also closes the owner window after the dialog hides.
	 */
	private boolean closeWhenDone = false;
	private Integer vtype;
	private Integer selectedId;// 不应该包含的目录
	/**
	 * Live tab updates only happen when this is a MainController; otherwise files are stored but
	 * no panel changes.
	 */
	private Initializable controller;
	/**
	 * Filled by CheckableDirCell toggles and walked by the confirm action; getDirs exposes the
	 * same list.
	 */
	private ObservableList<Dir> dirs = FXCollections.observableArrayList();

	/**
	 * Compared by intValue with each ticked dir's id during confirm; null means no dir is skipped.
	 */
	public void setSelectedId(Integer selectedId) {
		this.selectedId = selectedId;
	}

	public void setController(Initializable controller) {
		this.controller = controller;
	}

	public DirSelectDialog(Object owner, String title, ObservableList<File> files,
			boolean closeWhenDone, Integer vtype) {
		super(owner, title);
		this.files = files;
		this.closeWhenDone = closeWhenDone;
		this.vtype = vtype;
		SplitPane splitPane = new SplitPane();
		splitPane.setDividerPositions(new double[] { 0.6f, 0.4f });
		final FlowPane flowContain = new FlowPane();
		flowContain.setPadding(new Insets(10, 10, 10, 10));
		flowContain.setVgap(5);
		flowContain.setHgap(10);
		flowContain.setPrefWrapLength(54);
		flowContain.setMaxSize(Double.MAX_VALUE,Double.MAX_VALUE);

		final TreeView<Dir> tree = buildTree(flowContain);

		splitPane.getItems().addAll(tree, flowContain);
		setContent(splitPane);
		AbstractAction action = new AbstractAction("+确定") {

			public void onConfirm(ActionEvent event) {
				// 确定按钮处理

				for (Dir dir : dirs) {
					if (selectedId != null && selectedId.intValue() == dir.getId().intValue())
						continue;

					// Rebuilt for each dir, so every file gets one record per ticked dir: 3 files
					// and 2 dirs give 6 records over two insert calls.
					List<SFile> sfiles = new ArrayList<SFile>();
					ArrayList<Object[]> watchFiles = new ArrayList<Object[]>();
					Iterator<File> itor = files.iterator();
					while (itor.hasNext()) {
						File file = itor.next();
						SFile sfile = new SFile();
						sfile.setFpath(file.getAbsolutePath());
						// importedFolders stops the same parent folder being queued twice, across
						// files, across dirs and across later dialogs.
						if (!LookupTables.importedFolders.contains(file.getParent())) {
							watchFiles.add(new Object[] { file.getParent(), "non" });
							LookupTables.importedFolders.add(file.getParent());
						}
						// 数据库操作
						sfile.setVid(dir.getId());
						sfile.setVname(dir.getName());
						sfile.setVtype(dir.getVtype());
						// New records start with hit count 0, grade 0 and an empty remark.
						sfile.setHit(0);
						sfile.setRemark("");
						sfile.setGrade(0);
						sfiles.add(sfile);
					}
					// Watch folders are inserted before the file records; the list is empty when
					// every parent was already known.
					SFileManager.getInstance().insertWatchFiles(watchFiles,false);
					SFileManager.getInstance().insertSFiles(sfiles);

					for (SFile sfile : sfiles) {
						// 实时更新面板
						if (controller != null && controller instanceof MainController) {
							MainController mainController = (MainController) controller;
							Iterator<Tab> itors = MainController.getInstance().getCenterContain()
									.getTabs().iterator();
							while (itors.hasNext()) {
								Tab tab = itors.next();
								String id = tab.getId();
								// Tabs are matched by the dir id as a string, and the break
								// further down stops at the first match.
								if (id.equals(String.valueOf(dir.getId()))) {
									// The tab's user data is a HashMap holding the "pane" selector
									// and, for vtypes 2 and 3, a boolean "switch".
									FlowFileSelector flowFileSelector = (FlowFileSelector) ((HashMap) tab
											.getUserData()).get("pane");
									// Vtype 0 always gets a picture cell and 1 a video cell; for 2
									// and 3 the tab's switch decides, so with switch true "a.PNG"
									// gets a picture cell while a video file gets nothing, and
									// other extensions are stored but not shown.
									switch (dir.getVtype()) {
									case 0:
										// 拖入文件
										
										mainController.addPicCell(flowFileSelector, sfile, dir);
										break;
									case 1:
										// 拖入视频
										mainController.addVideoCell(flowFileSelector, sfile, dir);
										break;
									case 2:
									case 3:
										boolean showPics = (boolean) ((HashMap) tab.getUserData())
												.get("switch");
										String extension = Files.getFileExtension(sfile.getFpath());
										if (!showPics && AppUtils.isVideoExtension(extension)) {
											// 视频
											mainController.addVideoCell(flowFileSelector, sfile, dir);
										} else if (showPics
												&& (extension.equalsIgnoreCase("jpg") || extension
														.equalsIgnoreCase("gif")
														|| extension.equalsIgnoreCase("png") || extension
															.equalsIgnoreCase("jpeg"))) {
											mainController.addPicCell(flowFileSelector, sfile, dir);
										}
										break;
									}
									break;
								}
							}
						}
					}
				}
				// Hidden only after every dir has been processed.
				DirSelectDialog.this.hide();
				if (DirSelectDialog.this.closeWhenDone) {
					((Stage) owner).close();
				}
			}

			@Override
			public void handle(ActionEvent event) {
				onConfirm(event);
			}
		};
		// Marks the confirm action as the dialog's OK button; the standard cancel action closes
		// without storing anything.
		ButtonBar.setType(action, ButtonBar.ButtonType.OK_DONE);
		getActions().addAll(action, Actions.CANCEL);
	}

	public ObservableList<Dir> getDirs() {
		return dirs;
	}

	/**
	 * 创建目录树
	 */
	private TreeView<Dir> buildTree(FlowPane flowContain) {
		final ObservableList<Dir> list = FXCollections.observableArrayList();
		// Synthetic root holding the vtype groups; it is hidden once loading succeeds.
		Dir dir = new Dir();
		dir.setName("Root");
		CheckBoxTreeItem<Dir> root = new CheckBoxTreeItem<Dir>(dir);
		TreeView<Dir> tree = new TreeView<Dir>(root);
		// Every cell shares `dirs` and the right pane, so ticks from any row land in the same
		// selection.
		tree.setCellFactory((p) -> {
			return new CheckableDirCell(dirs, flowContain);
		});
		tree.setPrefSize(dialogWidth, dialogHeight);
		tree.setStyle("-fx-background-color:#ccc;");
		try {
			list.addAll(DirDao.getInstance().findByVtype(vtype));
			for (Dir item : list) {
				boolean contain = false;
				TreeItem<Dir> dirItem = new TreeItem<Dir>(item);
				// The first dir of each vtype becomes that group's top node, and later dirs of the
				// same vtype nest under it; dirs named in volumeTitles are never added as
				// children.
				for (TreeItem<Dir> tmp : root.getChildren()) {
					if (tmp.getValue().getVtype().intValue() == item.getVtype().intValue()) {
						contain = true;
						if (!LookupTables.volumeTitles.contains(dirItem.getValue().getName())) {
							tmp.getChildren().add(dirItem);
						}
						break;
					}
				}
				// A new group's own dir is also listed as its first child unless its name is a
				// volume title, so a first dir "A" appears both as the group and under it.
				if (!contain) {
					TreeItem<Dir> itemNew = new TreeItem<Dir>(item);
					root.getChildren().add(itemNew);
					if (!LookupTables.volumeTitles.contains(dirItem.getValue().getName())) {
						itemNew.getChildren().add(dirItem);
					}
				}
			}
			// Reached only when the query succeeds; on SQLException the root stays visible.
			tree.setShowRoot(false);
			tree.setEditable(true);
		} catch (SQLException e) {
		}
		return tree;
	}

}
