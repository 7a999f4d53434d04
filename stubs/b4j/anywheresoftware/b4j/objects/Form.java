// Stands in for the B4J runtime library: its Form, a JavaFX Stage with an AnchorPane root.
// EventName_CloseRequest(EventData) and EventName_Closed arrive on the message loop.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class Form extends AbsObjectWrapper<Stage> {
    private final PaneWrapper.AnchorPaneWrapper rootPane = new PaneWrapper.AnchorPaneWrapper();

    /** Wraps a stage the toolkit made, as the program's start receives it. */
    public void initWithStage(Stage stage, double width, double height) {
        setObject(stage);
        rootPane.setObject(new AnchorPane());
        stage.setScene(new Scene(rootPane.getObject(), width, height));
    }

    public void Initialize(BA ba, String eventName, double width, double height) {
        initWithStage(new Stage(), width, height);
        Stage stage = getObject();
        stage.setOnCloseRequest(e -> {
            NodeWrapper.ConcreteEventWrapper data = new NodeWrapper.ConcreteEventWrapper();
            data.setObject(e);
            ba.raiseEvent2(this, false, eventName + "_closerequest", false, data);
        });
        stage.setOnHidden(e -> ba.raiseEvent2(this, false, eventName + "_closed", false));
    }

    public PaneWrapper.AnchorPaneWrapper getRootPane() {
        return rootPane;
    }

    public void setTitle(String title) {
        getObject().setTitle(title);
    }

    public void SetOwner(Form owner) {
        getObject().initOwner(owner.getObject());
        getObject().initModality(Modality.WINDOW_MODAL);
    }

    public void Show() {
        getObject().show();
    }

    public void ShowAndWait() {
        getObject().showAndWait();
    }

    public void Close() {
        getObject().close();
    }
}
