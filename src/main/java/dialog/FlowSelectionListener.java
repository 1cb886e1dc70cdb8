/*
 * Callbacks a flow selector calls when its selection changes or a node is hovered.
 */
package dialog;

import java.util.LinkedList;

import javafx.scene.Node;

public interface FlowSelectionListener {
    public void onSelectionChanged(final LinkedList<Node> selectedNodes);
    public void onNodeHovered(final Node node);
}
