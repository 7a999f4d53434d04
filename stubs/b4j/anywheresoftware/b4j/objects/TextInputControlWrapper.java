// Stands in for the B4J runtime library: its text input controls.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;

public class TextInputControlWrapper<T extends TextInputControl> extends NodeWrapper<T> {
    public String getText() {
        return getObject().getText();
    }

    public void setText(String text) {
        getObject().setText(text);
    }

    public static class TextFieldWrapper extends TextInputControlWrapper<TextField> {
        /** EventName_Action arrives on the message loop when Enter is pressed. */
        public void Initialize(BA ba, String eventName) {
            setObject(new TextField());
            getObject().setOnAction(e -> ba.raiseEvent2(this, false, eventName + "_action", false));
        }

        public void setPromptText(String text) {
            getObject().setPromptText(text);
        }
    }
}
