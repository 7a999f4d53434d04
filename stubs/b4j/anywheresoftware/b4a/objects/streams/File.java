// Stands in for the B4J runtime library: its File keyword, over java.io and java.nio.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class File {
    private static java.io.File file(String dir, String name) {
        return name.isEmpty() ? new java.io.File(dir) : new java.io.File(dir, name);
    }

    public static boolean Exists(String dir, String name) {
        return file(dir, name).exists();
    }

    public static boolean IsDirectory(String dir, String name) {
        return file(dir, name).isDirectory();
    }

    public static String Combine(String dir, String name) {
        return new java.io.File(dir, name).toString();
    }

    public static String GetName(String path) {
        return new java.io.File(path).getName();
    }

    public static String GetFileParent(String path) {
        String parent = new java.io.File(path).getParent();
        return parent == null ? "" : parent;
    }

    public static void MakeDir(String parent, String dir) {
        file(parent, dir).mkdirs();
    }

    /** The names in the folder, in name order. */
    public static List ListFiles(String dir) {
        String[] names = new java.io.File(dir).list();
        if (names == null) throw new RuntimeException("Folder not found: " + dir);
        Arrays.sort(names);
        List l = new List();
        l.Initialize2(new ArrayList<Object>(Arrays.asList((Object[]) names)));
        return l;
    }

    public static String ReadString(String dir, String name) throws Exception {
        return Files.readString(file(dir, name).toPath(), StandardCharsets.UTF_8);
    }

    public static void WriteString(String dir, String name, String text) throws Exception {
        Files.writeString(file(dir, name).toPath(), text, StandardCharsets.UTF_8);
    }

    public static List ReadList(String dir, String name) throws Exception {
        List l = new List();
        l.Initialize2(new ArrayList<Object>(Files.readAllLines(file(dir, name).toPath(), StandardCharsets.UTF_8)));
        return l;
    }

    /** Writes each item's text as a line. */
    public static void WriteList(String dir, String name, List list) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getSize(); i++) sb.append(anywheresoftware.b4a.BA.ObjectToString(list.Get(i))).append('\n');
        WriteString(dir, name, sb.toString());
    }

    public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws Exception {
        OutputStreamWrapper o = new OutputStreamWrapper();
        o.setObject(new FileOutputStream(file(dir, name), append));
        return o;
    }

    /**
     * This stub's output stream offers no methods of its own, unlike the B4J OutputStream, which
     * has WriteBytes, Flush and Close. Here the stream can only be handed on through its wrapped
     * object, for example to TextWriterWrapper.Initialize2.
     */
    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
    }

    public static class TextWriterWrapper extends AbsObjectWrapper<BufferedWriter> {
        public void Initialize2(OutputStream out, String encoding) {
            setObject(new BufferedWriter(new OutputStreamWriter(out, java.nio.charset.Charset.forName(encoding))));
        }

        public void WriteLine(String text) throws Exception {
            getObject().write(text + "\n");
        }

        public void Close() throws Exception {
            getObject().close();
        }
    }
}
