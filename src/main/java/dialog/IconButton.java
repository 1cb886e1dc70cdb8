/*
 * Flat image button loaded from a classpath resource; pressing shifts the padding from 5 on every
 * side to 6 4 4 6, so the icon appears to move down and right, and releasing restores it.
 */
package dialog;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

/**
* 项目：renlato 
* 描述：对话框按钮 
*/
public class IconButton extends Button {

	private final String normalStyle = "-fx-background-color: transparent; -fx-padding: 5, 5, 5, 5;";
	/**
	 * Adds one pixel at top and left and removes one at bottom and right, keeping the button's
	 * overall size unchanged.
	 */
	private final String pressedStyle = "-fx-background-color: transparent; -fx-padding: 6 4 4 6;";

	public IconButton(String resourceUrl) {
		this.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(resourceUrl))));
		this.setStyle(normalStyle);
		this.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				IconButton.this.setStyle(pressedStyle);
			}
		});
		this.setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				IconButton.this.setStyle(normalStyle);
			}
		});
	}

}
