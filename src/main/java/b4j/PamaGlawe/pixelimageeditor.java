package b4j.PamaGlawe;

// The pixel image editor module. The other files only name its type, so it holds no members here.
public class pixelimageeditor {
}
