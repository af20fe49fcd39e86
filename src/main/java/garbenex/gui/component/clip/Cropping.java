package garbenex.gui.component.clip;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import garbenex.gui.component.panel.PhotoPanel;

/**
 * Fenêtre de recadrage: l'image réduite (ou agrandie) pour tenir dans 400x400 pixels, avec par
 * dessus la zone de recadrage. La zone est gardée en pixels de l'image: toujours carrée, toujours
 * dans l'image, et d'au moins MIN_CLIP pixels de côté (ou du petit côté de l'image s'il est plus
 * court). Chaque changement de la zone envoie un aperçu 96x96 aux PhotoPanel enregistrés.
 */
public class Cropping extends JPanel {

    /**
     * Côté de la zone d'affichage, en pixels écran.
     */
    private static final double VIEW_SIZE = 400.0;
    /**
     * Côté minimal de la zone de recadrage, en pixels de l'image.
     */
    private static final int MIN_CLIP = 16;
    /**
     * Côté de l'aperçu envoyé aux PhotoPanel.
     */
    private static final int PREVIEW_SIZE = 96;

    private final BufferedImage _image;
    private final double _scale;
    /**
     * Coin haut gauche de la zone, en pixels de l'image. Kept as doubles so that slow drags on a
     * magnified image, worth less than one image pixel per event, still add up.
     */
    private double _clipX;
    private double _clipY;
    /**
     * Côté de la zone, en pixels de l'image.
     */
    private int _clipSize;
    private final List<PhotoPanel> _windows = new ArrayList<PhotoPanel>();

    /**
     * @param image Image à recadrer
     * @param clip Zone de départ en pixels de l'image, rendue carrée et ramenée dans l'image;
     * null pour le plus grand carré centré
     */
    public Cropping(BufferedImage image, Rectangle clip) {
        _image = image;
        _scale = Math.min(VIEW_SIZE / image.getWidth(), VIEW_SIZE / image.getHeight());
        if (clip == null) {
            _clipSize = maxSize();
            _clipX = (image.getWidth() - _clipSize) / 2;
            _clipY = (image.getHeight() - _clipSize) / 2;
        } else {
            _clipSize = clampSize(Math.min(clip.width, clip.height));
            _clipX = clip.x;
            _clipY = clip.y;
            clampPosition();
        }
    }

    /**
     * @return L'échelle d'affichage de l'image
     */
    public double getScale() {
        return _scale;
    }

    /**
     * @return Une copie de la zone de recadrage, en pixels de l'image
     */
    public Rectangle getClip() {
        return new Rectangle((int) Math.round(_clipX), (int) Math.round(_clipY), _clipSize, _clipSize);
    }

    /**
     * Enregistre un aperçu du recadrage et lui envoie tout de suite l'image recadrée.
     *
     * @param window Panneau d'aperçu
     */
    public void addWindow(PhotoPanel window) {
        _windows.add(window);
        window.setImage(createPreview());
    }

    /**
     * Déplace la zone, sans la faire sortir de l'image.
     *
     * @param dx Déplacement horizontal en pixels écran
     * @param dy Déplacement vertical en pixels écran
     */
    public void moveClip(int dx, int dy) {
        _clipX += dx / _scale;
        _clipY += dy / _scale;
        clampPosition();
        clipChanged();
    }

    /**
     * Agrandit ou réduit la zone autour de son centre, dans les limites de l'image et de la taille
     * minimale.
     *
     * @param step Variation du côté en pixels écran, positive pour agrandir
     */
    public void resizeClip(int step) {
        double centerX = _clipX + _clipSize / 2.0;
        double centerY = _clipY + _clipSize / 2.0;
        _clipSize = clampSize((int) Math.round(_clipSize + step / _scale));
        _clipX = centerX - _clipSize / 2.0;
        _clipY = centerY - _clipSize / 2.0;
        clampPosition();
        clipChanged();
    }

    /**
     * @param point Point en pixels écran, relatif à ce panneau
     * @return true si le point est dans la zone de recadrage
     */
    public boolean isInClip(Point point) {
        return screenClip().contains(point);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        int width = (int) (_image.getWidth() * _scale);
        int height = (int) (_image.getHeight() * _scale);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(_image, 0, 0, width, height, this);

        // Shades what is cut away, then outlines the clip in white and black so it shows on any
        // picture.
        Rectangle clip = screenClip();
        Area outside = new Area(new Rectangle(0, 0, width, height));
        outside.subtract(new Area(clip));
        g2.setColor(new Color(0, 0, 0, 110));
        g2.fill(outside);
        g2.setColor(Color.WHITE);
        g2.drawRect(clip.x, clip.y, clip.width - 1, clip.height - 1);
        g2.setColor(Color.BLACK);
        g2.drawRect(clip.x + 1, clip.y + 1, clip.width - 3, clip.height - 3);
        g2.dispose();
    }

    /**
     * La zone de recadrage en pixels écran.
     */
    private Rectangle screenClip() {
        Rectangle clip = getClip();
        return new Rectangle((int) Math.round(clip.x * _scale), (int) Math.round(clip.y * _scale),
                (int) Math.round(clip.width * _scale), (int) Math.round(clip.height * _scale));
    }

    private int maxSize() {
        return Math.min(_image.getWidth(), _image.getHeight());
    }

    private int clampSize(int size) {
        int max = maxSize();
        int min = Math.min(MIN_CLIP, max);
        return Math.max(min, Math.min(size, max));
    }

    private void clampPosition() {
        _clipX = Math.max(0, Math.min(_clipX, _image.getWidth() - _clipSize));
        _clipY = Math.max(0, Math.min(_clipY, _image.getHeight() - _clipSize));
    }

    private void clipChanged() {
        if (!_windows.isEmpty()) {
            BufferedImage preview = createPreview();
            for (PhotoPanel window : _windows) {
                window.setImage(preview);
            }
        }
        repaint();
    }

    /**
     * L'image recadrée réduite à 96x96. It is TYPE_INT_RGB because ImageIO cannot write a JPEG
     * from an image with alpha, and the preview is what AbstractEditor saves as the thumbnail.
     */
    private BufferedImage createPreview() {
        Rectangle clip = getClip();
        BufferedImage preview = new BufferedImage(PREVIEW_SIZE, PREVIEW_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = preview.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Transparent pixels, if any, come out white instead of black.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, PREVIEW_SIZE, PREVIEW_SIZE);
        g.drawImage(_image, 0, 0, PREVIEW_SIZE, PREVIEW_SIZE,
                clip.x, clip.y, clip.x + clip.width, clip.y + clip.height, null);
        g.dispose();
        return preview;
    }
}
