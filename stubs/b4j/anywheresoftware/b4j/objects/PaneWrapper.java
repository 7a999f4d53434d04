// Stands in for the B4J runtime library: its panes.
package anywheresoftware.b4j.objects;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class PaneWrapper<T extends Pane> extends NodeWrapper<T> {
    /** Places the node at left, top with the size given (a negative size keeps its own). */
    public void AddNode(Node node, double left, double top, double width, double height) {
        node.relocate(left, top);
        if (node instanceof javafx.scene.layout.Region) {
            javafx.scene.layout.Region r = (javafx.scene.layout.Region) node;
            if (width >= 0) r.setPrefWidth(width);
            if (height >= 0) r.setPrefHeight(height);
        }
        getObject().getChildren().add(node);
    }

    public static class AnchorPaneWrapper extends PaneWrapper<AnchorPane> {
        public void Initialize(anywheresoftware.b4a.BA ba, String eventName) {
            setObject(new AnchorPane());
        }
    }
}
