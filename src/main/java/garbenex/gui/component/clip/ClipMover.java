package garbenex.gui.component.clip;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Souris de la fenêtre de recadrage: glisser depuis l'intérieur de la zone la déplace, la molette
 * l'agrandit (vers le haut) ou la réduit (vers le bas).
 */
public class ClipMover extends MouseAdapter {

    /**
     * Variation du côté de la zone par cran de molette, en pixels écran.
     */
    private static final int WHEEL_STEP = 10;

    private final Cropping _crop;
    /**
     * Dernier point de la souris pendant un glissement.
     */
    private Point _lastPoint = null;
    /**
     * Vrai si le bouton a été enfoncé dans la zone de recadrage.
     */
    private boolean _dragging = false;

    /**
     * @param crop Fenêtre de recadrage pilotée
     */
    public ClipMover(Cropping crop) {
        _crop = crop;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        _lastPoint = evt.getPoint();
        _dragging = _crop.isInClip(_lastPoint);
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (_dragging && _lastPoint != null) {
            Point point = evt.getPoint();
            _crop.moveClip(point.x - _lastPoint.x, point.y - _lastPoint.y);
            _lastPoint = point;
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        _dragging = false;
        _lastPoint = null;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {
        // A negative rotation is the wheel turned up, away from the user, which grows the clip.
        int step = (int) Math.round(-evt.getPreciseWheelRotation() * WHEEL_STEP);
        if (step != 0) {
            _crop.resizeClip(step);
        }
    }
}
