package dialog;

import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.controlsfx.glyphfont.GlyphFont;
import org.controlsfx.glyphfont.GlyphFontRegistry;

/**
* 项目：renlato 
* 描述：搜索菜单按钮 
*/
public class SearchMenuButton extends MenuButton {

	private final GlyphFont glyphFont = GlyphFontRegistry.font("FontAwesome");

	public interface SelectionListener {
		void onSelected(String value);
	}

	private ObservableList<String> names;
	private SelectionListener listener;

	/**
	 * No menu items are created here. buildMenu must be called once the names are ready.
	 */
	public SearchMenuButton(ObservableList<String> names) {
		this.names = names;
	}

	/**
	 * Each call appends one item per name, so calling it twice lists every name twice. Names added
	 * to the list later get no item.
	 */
	public void buildMenu() {

		Iterator<String> itor = names.iterator();
		while (itor.hasNext()) {
			final MenuItem item = new MenuItem();
			final String name = itor.next();
			item.setGraphic(createItemGraphic(name));
			item.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {
					// The listener is read at click time, so setListener may be called before or
					// after buildMenu. With no listener set, a click does nothing.
					if (listener != null)
						listener.onSelected(name);
				}
			});
			this.getItems().add(item);
		}
		this.setGraphic(new ImageView(
				new Image(getClass().getResourceAsStream("/com/renlato/img/search.png"))));
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * 创建菜单项的色块和名字
	 * 
	 * @param itemName
	 *            名字
	 * @return 图形
	 */
	private HBox createItemGraphic(String itemName) {
		final HBox hb = new HBox();
		hb.setSpacing(10);
		final Rectangle rec = new Rectangle(20, 20);
		rec.setFill(Color.web("#d4d0c8"));
		final Text title = new Text(itemName);
		title.setFont(Font.font(null, 14));
		hb.getChildren().addAll(rec, title);
		return hb;
	}

	/**
	 * 字符单元
	 */
	class StringCell extends ListCell<String> {

		/**
		 * This draws the same gray swatch and 14-point label as the menu items. A null item clears
		 * the graphic.
		 */
		public void renderCell(String item, boolean empty) {
			super.updateItem(item, empty);
			if (item != null) {
				final HBox hb = new HBox();
				hb.setSpacing(15);
				final Rectangle rec = new Rectangle(20, 20);
				rec.setFill(Color.web("#d4d0c8"));
				final Text text = new Text(item);
				text.setFont(Font.font(null, 14));
				hb.getChildren().addAll(rec, text);
				this.setGraphic(hb);

			} else {
				this.setGraphic(null);
			}
		}

		@Override
		public void updateItem(String item, boolean empty) {
			renderCell(item, empty);
		}
	}
}
