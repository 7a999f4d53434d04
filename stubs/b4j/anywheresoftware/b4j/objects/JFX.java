// Stands in for the B4J runtime library: its JFX object, message boxes and colours.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class JFX {
    public static final int MSGBOX_WARNING = 3;
    public static final Colors Colors = null;

    public static class Colors {
        /** A colour from 0xAARRGGBB. */
        public static Paint From32Bit(int argb) {
            return Color.rgb((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff, ((argb >>> 24) & 0xff) / 255.0);
        }
    }

    /** A modal message with an OK button. */
    public static void Msgbox(Form owner, String message, String title) {
        Msgbox2(owner, message, title, "OK", "", "", 0);
    }

    /**
     * A modal message with up to three buttons (an empty text leaves one out); returns
     * DialogResponse.POSITIVE, CANCEL or NEGATIVE, CANCEL when closed otherwise.
     */
    public static int Msgbox2(Form owner, String message, String title, String positive, String cancel, String negative, int icon) {
        Alert alert = new Alert(icon == MSGBOX_WARNING ? Alert.AlertType.WARNING : Alert.AlertType.INFORMATION);
        if (owner != null && owner.IsInitialized()) alert.initOwner(owner.getObject());
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        ButtonType yes = new ButtonType(positive, ButtonBar.ButtonData.YES);
        ButtonType no = new ButtonType(negative, ButtonBar.ButtonData.NO);
        ButtonType back = new ButtonType(cancel, ButtonBar.ButtonData.CANCEL_CLOSE);
        alert.getButtonTypes().setAll(yes);
        if (!negative.isEmpty()) alert.getButtonTypes().add(no);
        if (!cancel.isEmpty()) alert.getButtonTypes().add(back);
        ButtonType answer = alert.showAndWait().orElse(back);
        return answer == yes ? DialogResponse.POSITIVE : answer == no ? DialogResponse.NEGATIVE : DialogResponse.CANCEL;
    }
}
