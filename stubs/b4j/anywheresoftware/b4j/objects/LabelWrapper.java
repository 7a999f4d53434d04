// Stands in for the B4J runtime library: its Label.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Label;
import javafx.scene.paint.Paint;

/**
 * The event name is ignored here, so this Label raises no events, unlike B4J's, which raises mouse
 * events under that name.
 */
public class LabelWrapper extends NodeWrapper<Label> {
    public void Initialize(anywheresoftware.b4a.BA ba, String eventName) {
        setObject(new Label());
    }

    public void setText(String text) {
        getObject().setText(text);
    }

    public void setTextColor(Paint color) {
        getObject().setTextFill(color);
    }
}
