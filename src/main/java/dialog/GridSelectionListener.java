/*
 * Callbacks a grid selector calls for selection changes and for the node under the pointer.
 */
package dialog;

import java.util.LinkedList;

import javafx.scene.Node;

public interface GridSelectionListener {
    public void onSelectionChanged(final LinkedList<Node> selectedNodes);
    public void onNodeHovered(final Node node);
}
