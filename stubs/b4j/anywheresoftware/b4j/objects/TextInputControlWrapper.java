// Stands in for the B4J runtime library: its text input controls.
package anywheresoftware.b4j.objects;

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
        public void Initialize(String eventName) {
            setObject(new TextField());
        }
    }
}
