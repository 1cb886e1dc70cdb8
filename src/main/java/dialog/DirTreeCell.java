/*
 * Read-only tree cell drawing a Dir as a heading with an icon and 18-point text when its name is
 * in LookupTables.volumeTitles, and as 14-point plain text otherwise. It matches
 * CheckableDirCell's layout but has no checkbox and no shared selection state. updateItem forwards
 * to renderItem, which rebuilds the graphic on each call.
 */
package dialog;

import com.renlato.LookupTables;
import com.renlato.pojo.Dir;

import javafx.geometry.VPos;
import javafx.scene.control.TreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * 描述：软件目录树单元
 */
public class DirTreeCell extends TreeCell<Dir> {

	protected void renderItem(Dir item, boolean empty) {
		super.updateItem(item, empty);
		// Reused empty cells must drop their text and graphic or they would keep an earlier row's
		// content.
		if (empty) {
			this.setText(null);
			this.setGraphic(null);
		} else {
			HBox hbox = new HBox();
			hbox.setSpacing(10);
			if (LookupTables.volumeTitles.contains(item.getName())) {
				ImageView collectImg = new ImageView(
						new Image(DirTreeCell.class.getResourceAsStream("/com/renlato/img/config.png")));
				collectImg.setFitWidth(24);
				collectImg.setFitHeight(24);
				hbox.getChildren().add(collectImg);
				final Text text1 = new Text(item.getName());
				text1.setFont(Font.font("null", 18));
				text1.setTextOrigin(VPos.CENTER);
				text1.setTextAlignment(TextAlignment.CENTER);
				hbox.getChildren().add(text1);
			} else {
				final Text text2 = new Text(item.getName());
				text2.setFont(Font.font("null", 14));
				text2.setTextOrigin(VPos.CENTER);
				text2.setTextAlignment(TextAlignment.CENTER);
				hbox.getChildren().add(text2);
			}
			this.setGraphic(hbox);
		}
	}

	@Override
	protected void updateItem(Dir item, boolean empty) {
		renderItem(item, empty);
	}

}
