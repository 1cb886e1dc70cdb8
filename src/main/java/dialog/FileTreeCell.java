/*
 * Tree cell that labels each File with its name, or with its full path when the name is empty, as
 * for a filesystem root.
 */
package dialog;

import java.io.File;

import javafx.scene.control.TreeCell;

public class FileTreeCell extends TreeCell<File> {
    protected void updateFileLabel(File file, boolean empty) {
        super.updateItem(file, empty);
        if(empty) {
            setText(null);
        } else {
            setText("".equals(file.getName())?file.getPath():file.getName());
        }
    }
    @Override
    protected void updateItem(File item, boolean empty) {
        updateFileLabel(item, empty);
    }
}
