// Stands in for the B4J runtime library: the wrapper around a JavaFX node, and the event data
// that handlers receive.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.event.Event;
import javafx.scene.Node;

public class NodeWrapper<T extends Node> extends AbsObjectWrapper<T> {
    public void setStyle(String style) {
        getObject().setStyle(style);
    }

    public void RequestFocus() {
        getObject().requestFocus();
    }

    public static class ConcreteEventWrapper extends AbsObjectWrapper<Event> {
        public void Consume() {
            getObject().consume();
        }
    }
}
