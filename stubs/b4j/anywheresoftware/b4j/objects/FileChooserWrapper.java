// Stands in for the B4J runtime library: its FileChooser. ShowOpen and ShowSave return the chosen
// path, or "" when cancelled.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.io.File;
import javafx.stage.FileChooser;

public class FileChooserWrapper extends AbsObjectWrapper<FileChooser> {
    public void Initialize() {
        setObject(new FileChooser());
    }

    public void setTitle(String title) {
        getObject().setTitle(title);
    }

    public void setInitialDirectory(String dir) {
        getObject().setInitialDirectory(new File(dir));
    }

    public void setInitialFileName(String name) {
        getObject().setInitialFileName(name);
    }

    public void SetExtensionFilter(String description, List extensions) {
        java.util.List<String> patterns = new java.util.ArrayList<>();
        for (int i = 0; i < extensions.getSize(); i++) patterns.add(BA.ObjectToString(extensions.Get(i)));
        getObject().getExtensionFilters().setAll(new FileChooser.ExtensionFilter(description, patterns));
    }

    public String ShowOpen(Form owner) {
        File f = getObject().showOpenDialog(owner.getObject());
        return f == null ? "" : f.getAbsolutePath();
    }

    public String ShowSave(Form owner) {
        File f = getObject().showSaveDialog(owner.getObject());
        return f == null ? "" : f.getAbsolutePath();
    }
}
