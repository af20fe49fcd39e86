/*
 * Assembles a resizable balloon frame from one source icon: fixed corners, with 2-pixel strips
 * stretched between them. The constructor picks the icon by side, one for _me and one otherwise,
 * and converts it to a BufferedImage once. Every part method cuts its rectangle from that copy.
 * scale sizes a new image for a row count and text width, then draws the top, centre and bottom
 * bands into it, leaving a 30-pixel strip on the right when the message is sending.
 */
package garbenex.gui.component.balloon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.util.GraphicTransform;

public class BalloonPartsLoader {

    private ImageIcon _usedBalloon = null;
    /**
     * Both layouts read from the top-left 43 × 32 pixels, so the source icon must be at least that
     * large or getSubimage throws RasterFormatException.
     */
    private BufferedImage buffModel = null;
    private boolean _me = false;
    private int spaceIcon = 0;

    public BalloonPartsLoader(boolean me, boolean isSending){
        _me = me;
        if(isSending) {
            spaceIcon = 30;
        }

        if(_me){
            _usedBalloon = ApplicationRessources.BALLOON_2_ICON;
        }else{
            _usedBalloon = ApplicationRessources.BALLOON_1_ICON;
        }

        buffModel = GraphicTransform.toBufferedImage(_usedBalloon.getImage());
    }

    /**
     * getSubimage returns a view sharing pixels with buffModel, so drawing into a part would alter
     * the model too.
     */
    private BufferedImage cutImage(int x,int y, int width, int height)throws IOException{
        return buffModel.getSubimage(x, y, width, height);
    }

    /**
     * With _me the left column is 24 wide and the right 17; otherwise they swap, so the two
     * corners always total 41 pixels across.
     */
    private BufferedImage highLeftCorner()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(0,0,24,13);
        }else{
            img = cutImage(0,0,17,13);
        }
        return img;
    }

    private BufferedImage highRightCorner()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(26,0,17,13);
        }else{
            img = cutImage(19,0,24,13);
        }
        return img;
    }

    private BufferedImage lowLeftCorner()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(0,15,24,17);
        }else{
            img = cutImage(0,17,17,15);
        }
        return img;
    }

    private BufferedImage lowRightCorner()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(26,15,17,17);
        }else{
            img = cutImage(19,17,24,15);
        }
        return img;
    }

    /**
     * The 2 × 13 strip between the top corners, which drawTop stretches across the top band.
     */
    private BufferedImage verticalLine()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(24,0,2,13);
        }else{
            img = cutImage(17,0,2,13);
        }
        return img;
    }

    private BufferedImage lowMiddle()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(24,15,2,17);
        }else{
            img = cutImage(17,17,2,15);
        }
        return img;
    }

    /**
     * This and the two methods below cut 2-pixel-high strips that drawCenter stretches down to the
     * centre band's height.
     */
    private BufferedImage horizontalLeft()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(0,13,24,2);
        }else{
            img = cutImage(0,13,17,2);
        }
        return img;
    }

    private BufferedImage horizontalRight()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(26,13,17,2);
        }else{
            img = cutImage(19,15,24,2);
        }
        return img;
    }

    private BufferedImage horizontalMiddle()throws IOException{
        BufferedImage img = null;
        if(_me){
            img = cutImage(24,13,2,2);
        }else{
            img = cutImage(17,13,2,2);
        }
        return img;
    }

   private void drawTop(Graphics2D g, int width)throws IOException{
    BufferedImage highLeft = highLeftCorner();
    BufferedImage vertical = verticalLine();
    BufferedImage highRight = highRightCorner();
    g.drawImage(highLeft, 0, 0, null);
    // The middle strip stretches to fill whatever width the two corners leave, at the corners'
    // height.
    g.drawImage(vertical, highLeft.getWidth(),0, width - highLeft.getWidth() - highRight.getWidth(), highLeft.getHeight(),null);
    g.drawImage(highRight, width - highRight.getWidth(), 0, null);
   }

   private void drawCenter(Graphics2D g, int width, int lineSpace)throws IOException{
    BufferedImage highLeft = highLeftCorner();
    BufferedImage vertical = verticalLine();
    BufferedImage horizontalLeft = horizontalLeft();
    BufferedImage horizontalMiddle = horizontalMiddle();
    BufferedImage horizontalRight = horizontalRight();
    // All three strips start at y = 13, the top band's height, and are stretched to lineSpace
    // pixels tall.
    g.drawImage(horizontalLeft, 0, highLeft.getHeight(), horizontalLeft.getWidth(), lineSpace, null);
    g.drawImage(horizontalMiddle, horizontalLeft.getWidth(), vertical.getHeight(),
    width - horizontalLeft.getWidth() - horizontalRight.getWidth(), lineSpace, null);
    g.drawImage(horizontalRight, width - horizontalRight.getWidth(), vertical.getHeight() , horizontalRight.getWidth(), lineSpace, null);
   }

   private void drawBottom(Graphics2D g, int width, int height) throws IOException{
    BufferedImage lowLeft = lowLeftCorner();
    BufferedImage lowRight = lowRightCorner();
    BufferedImage lowMiddle = lowMiddle();
    // Bottom parts are anchored to the image's lower edge, so the band lands right under the
    // centre whatever its height.
    g.drawImage(lowLeft,0,height-lowLeft.getHeight(),null);
    g.drawImage(lowMiddle, lowLeft.getWidth(), height - lowMiddle.getHeight(),
        width - lowLeft.getWidth() - lowRight.getWidth(),lowMiddle.getHeight(), null);
    g.drawImage(lowRight,width - lowRight.getWidth(),height-lowRight.getHeight(), null);
   }

   public BufferedImage scale(int nbRow, int nbColumn) throws IOException {
        BufferedImage highLeft = highLeftCorner();
        BufferedImage highRight = highRightCorner();
        BufferedImage horizontalRight = horizontalRight();
        BufferedImage lowLeft = lowLeftCorner();
        int lineSpace = 0;
        // One row gets a 6-pixel centre; more rows get nbRow*20 - 12, e.g. 3 rows give 48.
        if(nbRow == 1){
           lineSpace = 6;
        }else{
            lineSpace = nbRow*20 - 12;
        }

        // For _me, 3 rows and a 233-pixel column without sending: width 17 + 233 + 24 = 274,
        // height 13 + 48 + 17 = 78.
        int fullWidth =  highRight.getWidth() + nbColumn + highLeft.getWidth() + spaceIcon;
        int fullHeight = highRight.getHeight()+ lineSpace + lowLeft.getHeight();

        BufferedImage dimg = new BufferedImage(fullWidth, fullHeight,horizontalRight.getType());

        Graphics2D g= dimg.createGraphics();

        // The frame is drawn narrower by spaceIcon, leaving the right-hand strip undrawn for the
        // sending icon.
        drawTop(g, fullWidth-spaceIcon);
        drawCenter(g, fullWidth-spaceIcon, lineSpace);
        drawBottom(g, fullWidth-spaceIcon, fullHeight);

        g.dispose();

        return dimg;
    }
}
