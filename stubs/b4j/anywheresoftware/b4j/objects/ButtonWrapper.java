// Stands in for the B4J runtime library: its Button. EventName_Click arrives on the message loop.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.control.Button;

public class ButtonWrapper extends NodeWrapper<Button> {
    public void Initialize(BA ba, String eventName) {
        setObject(new Button());
        getObject().setOnAction(e -> ba.raiseEvent2(this, false, eventName + "_click", false));
    }

    public void setText(String text) {
        getObject().setText(text);
    }

    public void setEnabled(boolean enabled) {
        getObject().setDisable(!enabled);
    }
}
