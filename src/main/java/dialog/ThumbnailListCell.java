/*
 * List cell whose graphic is a 30-pixel-wide thumbnail image and a small button with a tag-cancel
 * icon. The thumbnail is read from res/thumbs under the working directory, in a folder named after
 * the file's parent directory.
 */
package dialog;

import java.io.File;

import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class ThumbnailListCell extends ListCell<File>{
    private final String userDir = System.getProperty("user.dir");
    private String thumbsDir = null;

    public ThumbnailListCell() {
        thumbsDir = userDir + File.separator+"res"+File.separator+"thumbs";
    }
    protected void updateThumbnail(File file, boolean empty) {
        super.updateItem(file, empty);
        if (file != null) {
            // The folder name is the absolute value of the parent File's hashCode, so files with
            // the same name in different directories map to different thumbnail paths.
            String parentHash = String.valueOf(Math.abs(file.getParentFile().hashCode()));

            String resourceDir = thumbsDir +File.separator+ parentHash;
            String resourcePath = resourceDir +File.separator+file.getName();

            HBox thumbBox = new HBox();
            thumbBox.setSpacing(5);
            Image image = new Image("file:"+resourcePath);
            double imgw = image.getWidth(), imgh = image.getHeight();
            ImageView imgView = new ImageView(image);
            imgView.setFitWidth(30);
            // Keeps the aspect ratio at width 30: a 200x100 thumbnail is shown at 30x15.
            imgView.setFitHeight(30 * imgh / imgw);
            Button miniBtn = new Button();
            miniBtn.setGraphic(new ImageView(new Image(ThumbnailListCell.class.getResourceAsStream("/com/renlato/img/tag_cancel_16px.png"))));
            miniBtn.setStyle("-fx-padding: 2 4 0 4;" +
                    "-fx-font-size:12px;" +
                    "-fx-height:23;" +
                    "-fx-background-color:#ece9d8;" +
                    "-fx-border-width:1;");

            thumbBox.getChildren().addAll(imgView, miniBtn);
            thumbBox.setPrefSize(140, 35);
            setGraphic(thumbBox);
        } else {
            // A null item clears the graphic; the cell's text is never set.
            setGraphic(null);
        }
    }
    @Override
    protected void updateItem(File item, boolean empty) {
        updateThumbnail(item, empty);
    }

}
