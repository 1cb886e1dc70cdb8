/*
 * Renders each directory in a selection tree as either a heading or a checkbox, and mirrors
 * checkbox ticks into two shared places. Rows whose name is in LookupTables.volumeTitles get an
 * icon and large text with no checkbox, so they can't be chosen. Other rows get a checkbox whose
 * toggles add or remove the Dir in the shared selectedDirs list and add or remove a Text label,
 * tagged with the dir id, in the shared FlowPane. Every cell is built with the same list and pane,
 * so all rows write to one selection. updateItem forwards to renderItem, which rebuilds the whole
 * graphic on each call.
 */
package dialog;

import com.renlato.LookupTables;
import com.renlato.pojo.Dir;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * 描述：可选择的软件目录数据单元
 */
public class CheckableDirCell extends TreeCell<Dir> {

	/**
	 * Shared selection; a new checkbox reads its starting state from it, and each toggle adds or
	 * removes the row's dir.
	 */
	private ObservableList<Dir> selectedDirs;
	/**
	 * Holds one Text label per selected dir, each storing the dir id under the "id" property key
	 * so the label can be found again on untick.
	 */
	private FlowPane flowPane;

	public CheckableDirCell(ObservableList<Dir> selectedDirs, FlowPane flowPane) {
		this.selectedDirs = selectedDirs;
		this.flowPane = flowPane;
	}

	public void renderItem(Dir item, boolean empty) {
		super.updateItem(item, empty);

		// The tree reuses cells, so an empty cell must drop both text and graphic or it would keep
		// showing an earlier row.
		if (empty) {
			this.setText(null);
			this.setGraphic(null);
		} else {
			final HBox hbox = new HBox();
			hbox.setSpacing(10);
			if (LookupTables.volumeTitles.contains(item.getName())) {
				ImageView collectImg = new ImageView(
						new Image(CheckableDirCell.class.getResourceAsStream("/com/renlato/img/config.png")));
				collectImg.setFitWidth(24);
				collectImg.setFitHeight(24);
				hbox.getChildren().add(collectImg);
				final Text text1 = new Text(item.getName());
				text1.setFont(Font.font("null", 18));
				text1.setTextOrigin(VPos.CENTER);
				text1.setTextAlignment(TextAlignment.CENTER);
				hbox.getChildren().add(text1);
			} else {
				final CheckBox checkBox = new CheckBox(item.getName());
				// 提示
				final Tooltip tip = new Tooltip();
				tip.setFont(new Font("null", 14));
				checkBox.setTooltip(tip);
				// Set before the listener is attached, so restoring a ticked state on a recreated
				// cell adds neither a second list entry nor a second label.
				checkBox.setSelected(selectedDirs.contains(item));
				checkBox.selectedProperty().addListener(new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
							Boolean newValue) {
						if (checkBox.isSelected()) {
							selectedDirs.add(item);
							Text text2 = new Text(item.getName());
							text2.setFont(Font.font("null", 12));
							text2.setTextOrigin(VPos.CENTER);
							text2.setTextAlignment(TextAlignment.CENTER);
							text2.getProperties().put("id", item.getId());
							flowPane.getChildren().add(text2);
						} else {
							// The membership check means unticking a dir that is not in the list
							// leaves the pane unchanged.
							if (selectedDirs.contains(item)) {
								selectedDirs.remove(item);
								// Removes the first label whose stored id equals the dir id, then
								// returns at once, which also stops the loop over the child list
								// it just changed; the cast assumes the pane holds only these Text
								// labels.
								for (Node node : flowPane.getChildren()) {
									Text textNode = (Text) node;
									int id = (int) textNode.getProperties().get("id");
									if (id == item.getId()) {
										flowPane.getChildren().remove(textNode);
										return;
									}
								}
							}
						}
					}
				});
				hbox.getChildren().add(checkBox);
			}
			// Only a graphic is set; the name is shown by the Text or CheckBox inside it.
			this.setGraphic(hbox);
		}
	}

	@Override
	public void updateItem(Dir item, boolean empty) {
		renderItem(item, empty);
	}

}
