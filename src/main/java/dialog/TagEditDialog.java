/*
 * Builds a dialog whose GridPane holds the template name in the top cell and one key/value row per
 * tag below it, then hands that pane to DirService on save. Tag rows come from the edited
 * template's picext list, or, for a new template, from the preset keys of its vtype. Call
 * setCallback before saving an edit, because the callback is registered with DirService only on
 * that path.
 */
package dialog;

import com.renlato.LookupTables;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.ButtonBar;
import org.controlsfx.control.action.AbstractAction;
import org.controlsfx.dialog.Dialog;

/**
 * 描述：新建或编辑模板的名称与标签
 * 第0行为名称，其余每行为一个标签的键和值 (DirService 按此读取)
 */
public class TagEditDialog extends Dialog {

	/**
	 * Fixed option lists per tag key; a key with no entry here always gets a free text field.
	 */
	private static final Map<String, List<String>> choices = new HashMap<String, List<String>>();
	/**
	 * Tag keys pre-filled for a new template, by vtype 0 to 3; any other vtype starts with no tag
	 * rows.
	 */
	private static final Map<Integer, String[]> presetKeys = new HashMap<Integer, String[]>();

	static {
		choices.put("身体局部", LookupTables.bodyParts);
		choices.put("行为艺术", LookupTables.poseStyles);
		choices.put("系列美女", LookupTables.beautyTypes);
		choices.put("女演员身高", LookupTables.heightRanges);
		choices.put("女演员肤色", LookupTables.skinTones);
		choices.put("影片情节", LookupTables.plotTypes);
		choices.put("影片场所", LookupTables.sceneSettings);
		choices.put("剧情", LookupTables.tags);
		presetKeys.put(0, new String[] { "身体局部", "行为艺术", "系列美女" });
		presetKeys.put(1, new String[] { "女演员身高", "女演员肤色", "影片情节", "影片场所" });
		presetKeys.put(2, new String[] { "剧情", "年份" });
		presetKeys.put(3, new String[] { "生 日", "职 业" });
	}

	private DirService.DirSaveListener callback;

	public void setCallback(DirService.DirSaveListener callback) {
		this.callback = callback;
	}

	public TagEditDialog(Object owner, final int vtype, final Dir dir) {
		super(owner, dir == null ? "新建模板" : "编辑模板");
		final GridPane pane = new GridPane();
		pane.setHgap(10);
		pane.setVgap(8);
		TextField name = new TextField(dir == null ? "" : dir.getName());
		name.setPromptText("模板名称");
		pane.add(name, 0, 0);

		// Stays empty when editing a template whose picext is null, so only the name row is shown.
		List<DirExt> exts = new ArrayList<DirExt>();
		if (dir != null && dir.getPicext() != null) {
			exts = dir.getPicext();
		} else if (dir == null && presetKeys.containsKey(vtype)) {
			for (String key : presetKeys.get(vtype)) {
				DirExt ext = new DirExt();
				ext.setKeyname(key);
				exts.add(ext);
			}
		}
		// Starts at 1 because row 0 holds the name field.
		int row = 1;
		for (DirExt ext : exts) {
			pane.add(new TextField(ext.getKeyname()), 0, row);
			List<String> list = choices.get(ext.getKeyname());
			// A ChoiceBox is used only when the value is unset or is one of the options. For
			// example, key 剧情 with a stored value missing from LookupTables.tags falls to the text
			// field, so the stored value is still shown and kept.
			if (list != null && (ext.getValueshow() == null || list.contains(ext.getValueshow()))) {
				ChoiceBox<String> choice = new ChoiceBox<String>();
				choice.getItems().addAll(list);
				if (ext.getValueshow() == null) {
					// A new tag row defaults to the first option.
					choice.getSelectionModel().selectFirst();
				} else {
					choice.getSelectionModel().select(ext.getValueshow());
				}
				pane.add(choice, 1, row);
			} else {
				pane.add(new TextField(ext.getValueshow()), 1, row);
			}
			row++;
		}
		setContent(pane);

		AbstractAction saveAction = new AbstractAction(" 保 存 ") {
			@Override
			public void handle(ActionEvent event) {
				if (dir == null) {
					DirService.getInstance().addDir(pane, vtype);
				} else {
					// Set before updateDir so the update reports to this dialog's callback; a new
					// template is added without it.
					DirService.getInstance().setListener(callback);
					DirService.getInstance().updateDir(pane, vtype, dir);
				}
				TagEditDialog.this.hide();
			}
		};
		ButtonBar.setType(saveAction, ButtonBar.ButtonType.OK_DONE);
		getActions().addAll(saveAction, Actions.CANCEL);
	}
}
