package garbenex.gui.component;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre du sélecteur de fichiers: les répertoires, pour pouvoir y naviguer, et les images JPEG
 * (extension .jpg ou .jpeg, quelle que soit la casse).
 */
public class JpegExtensionFilter extends FileFilter {

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    @Override
    public String getDescription() {
        return "Images JPEG (*.jpg, *.jpeg)";
    }
}
