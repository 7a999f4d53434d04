/*
 * Gives JavaFX buttons a pressed look: a press appends a temporary inline style and keeps the
 * previous style in the button's properties, and a release or the pointer leaving restores it.
 * _installfeedback reaches the static installButtonPressFeedback through a JavaObject that wraps
 * the class. Only the object passed in is handled; children of a container are not visited.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;

import java.util.Locale;

import javafx.scene.control.ButtonBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.TextAlignment;

public class uifeedback {
    public static uifeedback mostCurrent = new uifeedback();
    public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.uifeedback", null);

    static {
        // Runs once when the class loads; in shell mode the module is also announced to the shell
        // BA.
        ba.loadHtSubs(uifeedback.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {

            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "b4j.PamaGlawe.uifeedback", ba);
        }
        
}

public static Class<?> getObject() {
		return uifeedback.class;
	}
public static Common __c = null;
public static b4j.PamaGlawe.main _main = null;
public static b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
public static b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
public static b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;


public static String  _installfeedback(Object _root) throws Exception{
JavaObject _u = null;
// Static call into installButtonPressFeedback below
_u = new JavaObject();
_u = (JavaObject)(AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject()));
_u.RunMethod("installButtonPressFeedback",new Object[]{_root});
return "";
}
public static String  _process_globals() throws Exception{
return "";
}

public static void installButtonPressFeedback(Object target) {
    // Anything that is not a ButtonBase is ignored.
    if (!(target instanceof ButtonBase)) {
        return;
    }
    ButtonBase button = (ButtonBase) target;
    // The property flag makes installation run once per button, so calling it again does not stack
    // filters or styles.
    if (Boolean.TRUE.equals(button.getProperties().get("evvibex-press-feedback-installed"))) {
        return;
    }
    button.getProperties().put("evvibex-press-feedback-installed", Boolean.TRUE);
    button.setWrapText(true);
    button.setTextAlignment(TextAlignment.CENTER);
    // Appending after "; " keeps the existing declarations, and later declarations of the same
    // property take precedence.
    button.setStyle((button.getStyle() == null ? "" : button.getStyle())
            + "; -fx-border-radius: 3; -fx-background-radius: 3;");
    button.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
        // Disabled buttons and non-primary presses store nothing, so the following release
        // restores nothing.
        if (!button.isDisabled() && event.isPrimaryButtonDown()) {
            String style = button.getStyle() == null ? "" : button.getStyle();
            // The style at press time is saved so that release undoes exactly this change.
            button.getProperties().put("evvibex-press-feedback-original-style", style);
            String lower = style.toLowerCase(Locale.ROOT);
            // Red and teal buttons get a darker shade of their own color, all others a neutral one
            String pressedColor;
            // The pressed color is chosen by searching the lower-cased style for known color
            // values; with no match the last branch applies.
            if (lower.contains("#3b2026") || lower.contains("#6b2f38") || lower.contains("#8f3f4b")) {
                pressedColor = "#9f4654";
            } else if (lower.contains("#23bca2") || lower.contains("#28c2ab")) {
                pressedColor = "#178f7d";
            } else {
                pressedColor = "#34424e";
            }
            button.setStyle(style + "; -fx-background-color: " + pressedColor
                    + "; -fx-border-color: #70ead5; -fx-border-width: 2; -fx-border-radius: 3; -fx-background-radius: 3; -fx-translate-y: 1;");
        }
    });
    // Both release and exit restore, so dragging off a pressed button also drops the pressed
    // style.
    button.addEventFilter(MouseEvent.MOUSE_RELEASED,
            event -> restoreButtonPressStyle(button, "evvibex-press-feedback-original-style"));
    button.addEventFilter(MouseEvent.MOUSE_EXITED,
            event -> restoreButtonPressStyle(button, "evvibex-press-feedback-original-style"));
}

private static void restoreButtonPressStyle(ButtonBase button, String key) {
    // Removing the key makes the restore run at most once per press; an exit after a release finds
    // nothing and leaves the style unchanged.
    Object original = button.getProperties().remove(key);
    if (original != null) {
        button.setStyle(original.toString());
    }
}
}
