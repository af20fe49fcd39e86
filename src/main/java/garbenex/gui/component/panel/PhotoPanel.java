package garbenex.gui.component.panel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import garbenex.ApplicationRessources;

/**
 * Panneau affichant une seule image (la photo d'un contact), étirée à la taille du panneau.
 * Il affiche l'icône par défaut tant qu'aucune photo n'a été chargée.
 */
public class PhotoPanel extends JPanel {

    /**
     * Image affichée, jamais null.
     */
    private Image _image = null;

    public PhotoPanel() {
        super();
        setDefaultIcon();
    }

    /**
     * Affiche la photo lue dans le fichier. Un fichier absent ou illisible affiche l'icône par
     * défaut.
     *
     * @param path Chemin de la photo
     */
    public void setImage(String path) {
        BufferedImage img = null;
        File file = new File(path);
        if (file.isFile()) {
            try {
                // ImageIO.read returns null when no reader knows the format.
                img = ImageIO.read(file);
            } catch (IOException ex) {
                img = null;
            }
        }
        if (img != null) {
            show(img);
        } else {
            setDefaultIcon();
        }
    }

    /**
     * Affiche l'image donnée, par exemple l'aperçu du recadrage.
     *
     * @param image Image à afficher; null affiche l'icône par défaut
     */
    public void setImage(BufferedImage image) {
        if (image != null) {
            show(image);
        } else {
            setDefaultIcon();
        }
    }

    /**
     * Affiche l'icône par défaut d'un contact.
     */
    public void setDefaultIcon() {
        show(ApplicationRessources.PEOPLE_ICON.getImage());
    }

    /**
     * @return L'image affichée en ce moment
     */
    public Image getImageUsed() {
        return _image;
    }

    private void show(Image image) {
        _image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(_image, 0, 0, getWidth(), getHeight(), this);
    }
}
