package garbenex.gui.component.panel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.MatteBorder;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import garbenex.GarbeNexApp;
import garbenex.gui.component.clip.ClipMover;
import garbenex.gui.component.clip.Cropping;

/**
 * Photo editor panel: a crop view of the picture above Cancel and Save buttons. It registers no
 * handlers on the buttons; callers get them from cancelBtn and saveBtn and attach their own.
 */
public class PictureEditor extends JPanel {

    /**
     * Fenêtre de recadrage de l'image
     */
    private Cropping _crop = null;

    /**
     * Creates new form PictureEditor
     * 
     * @throws IOException 
     * @param picturePath Chemin de l'image passée à la fenêtre de recadrage
     */
    public PictureEditor(String picturePath) throws IOException {
        initComponents();
        // A read error propagates out of the constructor as an IOException.
        loadPicture(picturePath);
    }

    /**
     * 
     * @return Le bouton annuler
     */
    public JButton cancelBtn() {
        return jButtonCancel;
    }

    /**
     * 
     * @return Le bouton sauver
     */
    public JButton saveBtn() {
        return jButtonSave;
    }

    /**
     * Méthode rajoutant l'image au recadrage
     * 
     * @param path Chemin de la photo
     * @throws IOException 
     */
    private void loadPicture(String path) throws IOException {

        // A missing file leaves _crop null and the panel at its generated size.
        // addPreviewComponent then does nothing.
        if (new File(path).exists()) {

            BufferedImage buffImage = ImageIO.read(new File(path));
            // ImageIO.read returns null when no reader knows the format: a read error as well.
            if (buffImage == null) {
                throw new IOException("Format d'image inconnu: " + path);
            }

            _crop = new Cropping(buffImage, null);

            // One ClipMover receives press, drag and wheel events from the crop view.
            ClipMover mover = new ClipMover(_crop);
            _crop.addMouseListener(mover);
            _crop.addMouseMotionListener(mover);
            _crop.addMouseWheelListener(mover);

            // JLayeredPane has no layout manager by default, so the crop view is sized explicitly
            // below.
            jLayeredPane1.add(_crop, JLayeredPane.DEFAULT_LAYER);

            _crop.setSize(400, 400);

            // Panel size follows the scaled image, plus 50 pixels of height for the button row.
            // For example, scale 0.5 on an 801×600 image gives 400×350, because the cast drops the
            // fraction.
            int width = (int) (_crop.getScale() * buffImage.getWidth());
            int height = (int) (_crop.getScale() * buffImage.getHeight());

            setSize(width, height + 50);
        }
    }

    /**
     * 
     * @param previewPanel Rajoute la fenêtre de recadrage à la fenêtre d'éditeur de photo
     */
    public void addPreviewComponent(PhotoPanel previewPanel) {

        if (_crop != null) {
            _crop.addWindow(previewPanel);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLayeredPane1 = new JLayeredPane();
        jButtonCancel = new JButton();
        jButtonSave = new JButton();

        setName("Form"); // NOI18N

        jLayeredPane1.setBorder(new MatteBorder(null));
        jLayeredPane1.setName("jLayeredPane1"); // NOI18N

        // Button captions come from the resource map for PictureEditor, under the keys
        // "jButtonCancel.text" and "jButtonSave.text".
        ResourceMap resourceMap = Application.getInstance(GarbeNexApp.class).getContext().getResourceMap(PictureEditor.class);
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N

        jButtonSave.setText(resourceMap.getString("jButtonSave.text")); // NOI18N
        jButtonSave.setName("jButtonSave"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonCancel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 83, Short.MAX_VALUE)
                .addComponent(jButtonSave)
                .addContainerGap())
            .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonSave))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonSave;
    private JLayeredPane jLayeredPane1;
    // End of variables declaration//GEN-END:variables
}
