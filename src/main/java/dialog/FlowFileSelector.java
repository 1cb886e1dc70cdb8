/*
 * Turns mouse presses, drags and releases over a FlowPane of file nodes into a selection held in
 * selectedNodes; each node carries its File under the "info" property key. A press records its
 * time and point and starts a translucent rectangle in the overlay pane. Drags grow the rectangle
 * and reselect every child it overlaps. A release either treats a short press as a click on one
 * node or finishes the area selection, then reports the list to the listener. A double press opens
 * a file instead, and selected and disabled nodes are shown only through inline styles.
 */
package dialog;

import com.google.common.io.Files;
import com.renlato.util.AppUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class FlowFileSelector extends FlowPane{
    /**
     * Nodes in the order they were selected; clicks, drags and clearSelection all change this one
     * list, and getSelectedNodes returns it directly.
     */
    private LinkedList<Node> selectedNodes = new LinkedList<Node>();
    private Desktop desktop = Desktop.getDesktop();
    /**
     * Static, so one flag is shared by every FlowFileSelector; drags set it and releases reset it,
     * and it decides whether selectNodesInArea adds nodes.
     */
    public static boolean dragging = false;
    private boolean pressedOnSelection = false;
    private boolean doublePressed = false;
    private boolean clicked = false;
    private boolean ctrlDown = false;
    /**
     * A release less than this many milliseconds after the press counts as a click: press at 1000
     * and release at 1150 is a click, while release at 1250 ends a drag.
     */
    private long clickThresholdMillis = 200;
    private Node hoveredNode;
    private FlowSelectionListener listener;
    private AnchorPane overlayPane;
    private ObservableList<File> disabledFiles = FXCollections.observableArrayList();

    /**
     * Must be set before the first press, since press and release both read its children; the
     * selection rectangle lives at child index 1.
     */
    public void setOverlayPane(AnchorPane overlayPane) {
        this.overlayPane = overlayPane;
    }
    public long getClickThresholdMillis() {
        return clickThresholdMillis;
    }
    public void setDisabledFiles(ObservableList<File> disabledFiles) {
        this.disabledFiles = disabledFiles;
    }
    public FlowFileSelector(FlowSelectionListener listener) {
        this.listener = listener;
        registerMouseHandlers();
    }
    public FlowFileSelector() {
        registerMouseHandlers();
    }
    /**
     * Keeps only regular files from selected HBox or VBox nodes, so selected directories are left
     * out; the press handler relies on this count.
     */
    public LinkedList<File> getSelectedFiles() {
        LinkedList<File> selectedFiles = new LinkedList<File>();
        for(Node node : selectedNodes) {
            File file = null;
            if(node instanceof HBox) {
                file = (File)((HBox)node).getProperties().get("info");
            } else if(node instanceof VBox) {
                file = (File)((VBox)node).getProperties().get("info");
            }
            if(file != null && file.isFile()) {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }
    public LinkedList<Node> getSelectedNodes() {
        return selectedNodes;
    }

    private Rectangle selectionRect;
    private double pressX = 0, pressY = 0;
    private double releaseX = 0, releaseY = 0;

    /**
     * Replaces whatever sits at overlay index 1, so at most one rectangle exists; add(1, ...)
     * needs a child already at index 0.
     */
    private void beginSelectionRect(double x, double y) {
        selectionRect = new Rectangle(x, y, 0, 0);
        selectionRect.setFill(Color.DODGERBLUE);
        selectionRect.setStyle("-fx-opacity: 0.4;");
        if(overlayPane.getChildren().size() > 1) {
            overlayPane.getChildren().remove(1);
        }
        overlayPane.getChildren().add(1, selectionRect);
    }
    /**
     * Clamped at zero, so the rectangle only grows right and down: press (100, 50) with pointer
     * (80, 90) gives width 0 and height 40.
     */
    private void resizeSelectionRect(double x, double y) {
        selectionRect.setWidth(x - pressX < 0? 0: x - pressX);
        selectionRect.setHeight(y - pressY < 0? 0 : y - pressY);
    }
    public void clearSelection() {
        Node node = null;
        File file = null;
        for(Iterator<Node> it = selectedNodes.iterator(); it.hasNext();) {
            node = it.next();
            node.setStyle(null);
            file = (File)node.getProperties().get("info");
            if(disabledFiles.contains(file)) {
                node.setStyle("-fx-opacity:0.4;");
            }
        }
        selectedNodes.clear();
    }
    /**
     * Returns the first child whose parent-space bounds strictly contain the point, so edges and
     * gaps give null; the result is also kept in hoveredNode.
     */
    private Node findNodeAt(double x, double y) {
        int count = getChildren().size();
        Node node = null;
        boolean notFound = true;
        for(int i = 0;i< count; i++) {
            node = getChildren().get(i);
            Bounds bounds = node.getBoundsInParent();
            double minx = bounds.getMinX();
            double miny = bounds.getMinY();
            double maxx = bounds.getMaxX();
            double maxy = bounds.getMaxY();
            if(minx < x && x < maxx && miny < y && y < maxy) {
                notFound = false;
                break;
            }
        }
        if(notFound) node = null;
        hoveredNode = node;
        return hoveredNode;
    }
    /**
     * Highlights the node, then hands its file to the system: archive extensions go to the
     * Explorer command, anything else to Desktop.browse as a file URI; IO failures are only
     * printed.
     */
    private void openNode(Node node) {
        node.setStyle("-fx-background-color: #1E90FF;");
        File file = (File)node.getProperties().get("info");
        if (file != null) {
            String ext = Files.getFileExtension(file.getAbsolutePath());
            try {
                if(AppUtils.isArchiveExtension(ext)) {
                    // show the file selected in Explorer instead of opening it
                    Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL Explorer.exe /select,"+file.getAbsolutePath());
                }else {
                    desktop.browse(file.toURI());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * With Ctrl, toggles only the clicked node. Without Ctrl, every child is restyled: the clicked
     * node is added and highlighted if new, or dimmed while staying in the list if already
     * selected; other nodes keep their list membership.
     */
    private void updateSelection(Node node, MouseEvent event) {
        int count = getChildren().size();
        if(event.isControlDown()) {
            if(selectedNodes.contains(node)) {
                selectedNodes.remove(node);
                node.setStyle(disabledFiles.contains(node.getProperties().get("info")) ? "-fx-opacity:0.4;" : null);
            } else {
                selectedNodes.add(node);
                node.setStyle("-fx-background-color: #1E90FF;");
            }
        } else {
            Node n = null;
            File file = null;
            for(int i = 0;i< count; i++) {
                n = getChildren().get(i);
                file = (File)n.getProperties().get("info");
                if(node == n && selectedNodes.contains(n) == false) {
                    n.setStyle("-fx-background-color: #1E90FF;");
                    selectedNodes.add(n);
                } else if((node == n && selectedNodes.contains(n)) || disabledFiles.contains(file)) {
                    n.setStyle("-fx-opacity:0.4;");
                } else {
                    n.setStyle(null);
                }
            }
        }
    }
    private void selectNodesInArea(double x, double y) {
        // Emptying the list on each drag move keeps the selection in step with the current
        // rectangle; with Ctrl, earlier nodes stay and new ones accumulate.
        if(dragging && !ctrlDown)selectedNodes.clear();
        int count = getChildren().size();
        Node node = null;
        double minx, miny, maxx, maxy;
        File file = null;
        double ox = pressX, oy = pressY, mx = x, my = y;
        for(int i = 0;i< count; i++) {
            node = getChildren().get(i);
            if(selectedNodes.contains(node) == false) {
                node.setStyle(null);
            } else {
                node.setStyle("-fx-background-color: #1E90FF;");
            }
            file = (File)node.getProperties().get("info");
            if(disabledFiles.contains(file)) {
                node.setStyle("-fx-opacity:0.4;");
            }
            Bounds bounds = node.getBoundsInParent();
            minx = bounds.getMinX();
            miny = bounds.getMinY();
            maxx = bounds.getMaxX();
            maxy = bounds.getMaxY();
            // Hit when the node's top is above the pointer, its bottom is below the press point,
            // and its left edge lies in [press x, pointer x) or press x falls inside it. For
            // example, press (10, 10) and pointer (200, 100) hit x 150..250, y 20..80.
            if(miny < my && oy < maxy && (ox <= minx && minx < mx || minx <= ox && ox <= maxx)) {
                // Only drags add hits; on release dragging is already false, so this pass just
                // reapplies highlights.
                if(dragging && selectedNodes.contains(node) == false) {
                    selectedNodes.add(node);
                }
                node.setStyle("-fx-background-color: #1E90FF;");
            }
        }
    }
    private boolean isPointSelected(double x, double y) {
        boolean inSelection = false;
        Node node = null;
        double minx, miny, maxx, maxy;
        for(Iterator<Node> it = selectedNodes.iterator(); it.hasNext();) {
            node = it.next();
            Bounds bounds = node.getBoundsInParent();
            minx = bounds.getMinX();
            miny = bounds.getMinY();
            maxx = bounds.getMaxX();
            maxy = bounds.getMaxY();
            if(minx < x && x < maxx && miny < y && y < maxy) {
                inSelection = true;
                break;
            }
        }
        return inSelection;
    }

    private void registerMouseHandlers() {

        // AtomicLong holders are used because the anonymous handlers may only capture effectively
        // final locals yet must update these times.
        AtomicLong pressTime = new AtomicLong(0L);
        AtomicLong releaseTime = new AtomicLong(0L);

        setOnMousePressed(new EventHandler<MouseEvent>() {
            public void onPressed(MouseEvent me) {
                pressTime.set(System.currentTimeMillis());
                if (me.isControlDown()) {
                    ctrlDown = true;
                } else {
                    ctrlDown = false;
                }
                // A still second press opens the node under the pointer instead of selecting; on
                // empty space it does nothing.
                doublePressed = me.isStillSincePress() && me.getClickCount() > 1;
                if(doublePressed) {
                    Node node = findNodeAt(me.getX(), me.getY());
                    if(node == null) {
                        me.consume();
                        return;
                    }
                    openNode(node);
                    pressedOnSelection = false;
                    me.consume();
                    return;
                }
                // A press inside a selected node keeps the selection and skips the rectangle, but
                // only when some regular file is selected; with only directories selected, a new
                // rectangle starts.
                if(getSelectedFiles().size() > 0 && isPointSelected(me.getX(), me.getY())) {
                    pressedOnSelection = true;
                    me.consume();
                    return;
                }
                pressedOnSelection = false;
                pressX = me.getX();
                pressY = me.getY();

                if(ctrlDown == false) {
                    clearSelection();
                }
                beginSelectionRect(me.getX(), me.getY());
                me.consume();
            }

            @Override
            public void handle(MouseEvent me) {
                onPressed(me);
            }
        });
        setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void onDragged(MouseEvent me) {
                if(doublePressed) {
                    me.consume();
                    return;
                }
                if(pressedOnSelection) {
                    me.consume();
                    return;
                }
                resizeSelectionRect(me.getX(), me.getY());
                dragging = true;
                selectNodesInArea(me.getX(), me.getY());
            }

            @Override
            public void handle(MouseEvent me) {
                onDragged(me);
            }
        });
        setOnMouseReleased(new EventHandler<MouseEvent>() {
            public void onReleased(MouseEvent me) {
                releaseTime.set(System.currentTimeMillis());
                if(doublePressed) {
                    doublePressed = false;
                    clicked = false;
                    me.consume();
                    return;
                }
                // A plain release after pressing on the selection changes nothing; with Ctrl it
                // falls through, so the click can toggle that node.
                if(pressedOnSelection && !me.isControlDown()) {
                    me.consume();
                    return;
                }
                releaseX = me.getX();
                releaseY = me.getY();
                dragging = false;
                if(overlayPane.getChildren().size() > 1) {
                    overlayPane.getChildren().remove(1);
                }

                // A click on empty space returns without notifying the listener.
                if(releaseTime.get() - pressTime.get() < clickThresholdMillis) {
                    Node node = findNodeAt(me.getX(), me.getY());
                    if(node == null) {
                        me.consume();
                        return;
                    }
                    clicked = true;
                    updateSelection(node, me);
                    if(listener != null) {
                        listener.onSelectionChanged(selectedNodes);
                    }
                    me.consume();
                    return;
                }
                // The listener receives the live selectedNodes list.
                clicked = false;
                selectNodesInArea(me.getX(), me.getY());
                if(listener != null) {
                    listener.onSelectionChanged(selectedNodes);
                }
                me.consume();
            }

            @Override
            public void handle(MouseEvent me) {
                onReleased(me);
            }
        });

    }
}
