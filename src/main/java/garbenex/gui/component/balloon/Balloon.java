/*
 * Renders one Sms as a speech-balloon image. The constructor measures the trimmed message with the
 * font's metrics, picks a text column width and counts the word-wrapped rows. BalloonPartsLoader
 * then draws a frame of that size, and the text is written on it with emoticon icons inline. For a
 * message still being sent, the sending icon is stamped in the bottom-right corner. The image is
 * built once and read through getImage; if construction throws IOException it is logged and
 * getImage returns null.
 */
package garbenex.gui.component.balloon;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JLabel;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.util.GraphicTransform;
import garbenex.entity.Sms;
import garbenex.gui.component.Smiley;

public class Balloon extends JLabel{

    private FontMetrics _metrics = null;
    private Font _font = new Font("Comic Sans MS", Font.PLAIN, 14);
    private BufferedImage _image = null;
    /**
     * Horizontal space outside the text column; the extra 30 for a message being sent matches the
     * 30-pixel icon strip BalloonPartsLoader adds to the image width.
     */
    private int spaceBorder = 35;
    private Sms _sms = null;

    private void log(String msg){

        System.out.println(msg);
    }

    public Balloon(Sms sms){
        _sms = sms;
        _metrics = getFontMetrics(_font);
        
        if(sms.isSending()){
            spaceBorder += 30;
        }

        try{
            _image = balloonConstructor();
        }catch(IOException ex){
            log(ex.toString());
        }
    }

    public BufferedImage getImage(){
        return _image;
    }

    /**
     * Splits the text width into rows of at most 300 - spaceBorder pixels: a 700-pixel message
     * with spaceBorder 35 goes 700, 435, 170, giving 3 rows.
     */
    private int getLineCount(String msg){
        int size = getLenghtMsg(msg);
        int row = 1;
        while(size>300-spaceBorder){//on reparti le message sur une base de 300 pixel
            size += -300+spaceBorder;
            row++;
        }
        return row;
    }

    /**
     * Average row width; the 700-pixel example gives 700 / 3 = 233, which becomes the frame's text
     * column.
     */
    private int getColumn(String msg){
        return getLenghtMsg(msg) / getLineCount(msg);
    }

    /**
     * Counts the lines cutter produces at width + 6. writeString later wraps at the same width,
     * because the image is 41 + width + icon strip wide and spaceBorder removes 35 plus that
     * strip. Each pass consumes at least one character, so the loop ends.
     */
    private int getRow(String msg, int width){
        String stringTmp = msg;
        int row = 0;
        while( stringTmp.length() > 0){
            String newString = cutter(stringTmp, width+6);
            // The remainder keeps the space cutter stopped at; getLenghtMsg trims, so that space
            // adds no width in the next pass.
            stringTmp = stringTmp.substring(newString.length());
            row++;
        }
        return row;
    }

    private int getLenghtMsg(String msg){
        return _metrics.stringWidth(msg.trim());
    }

    /**
     * Drops text from the last space onward until the rest fits. A single word wider than the
     * limit, or text whose only space is at index 0, is returned whole, so a non-empty input never
     * yields an empty result.
     */
    private String cutter(String message, int witdh){
        String tmpMsg = message;

        for(int i=getLenghtMsg(tmpMsg); i>witdh; i=getLenghtMsg(tmpMsg)){
            int lastSpace = tmpMsg.lastIndexOf(" ");
            // no space left to cut at: keep the remaining word whole
            if(lastSpace <= 0){
                break;
            }
            tmpMsg = tmpMsg.substring(0, lastSpace);
        }
        return tmpMsg;
    }

    private BufferedImage balloonConstructor() throws IOException{
        int column = getColumn(_sms.getMessage());
        int row = getRow(_sms.getMessage(), column);
        // isEmmit selects the balloon shape and isSending reserves the icon strip on the right.
        BalloonPartsLoader ball = new BalloonPartsLoader(_sms.isEmmit(), _sms.isSending());
        BufferedImage curImage = ball.scale(row, column);

        curImage = writeString(_sms.getMessage(), curImage);
        if(_sms.isSending()) {
            curImage = addIconSending(curImage);
        }
        return curImage;
    }

    private BufferedImage writeString(String text, BufferedImage img){
        Graphics2D graf = img.createGraphics();
        graf.setRenderingHint(
                      RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON
        );

        graf.setColor(Color.BLACK);
        graf.setFont(_font);
        // Text starts 20 pixels in for an emitted message and 15 otherwise, following the frame's
        // 24-pixel versus 17-pixel left column.
        int border = 0;
        if(_sms.isEmmit()){
            border = 20;
        }else{
            border = 15;
        }

        if(getLenghtMsg(text) > img.getWidth() - spaceBorder){
            String stringTmp = text;
            for(int i=1; stringTmp.length() > 0; i++){
                String newString = cutter(stringTmp, img.getWidth() - spaceBorder);
                // Line i sits on baseline 20*i, the same 20-pixel pitch that scale uses in
                // nbRow*20 - 12.
                graf = drawString(graf, newString.trim(), border ,20*i);
                stringTmp = stringTmp.substring(newString.length());
            }
        }else{
            graf = drawString(graf, text, border, 20);
        }
        graf.dispose();
        return img;
    }

    private Graphics2D drawString(Graphics2D graph, String line, int x, int y) {
        // The smiley scan runs only when the line contains ':', '(', ')' or '|', the last one for
        // "8o|", the only label without any of the others.
        if(line.contains(":") || line.contains("(") || line.contains(")") || line.contains("|")) {
            Smiley[] smileys = Smiley.values();
            boolean foundSmiley = false;
            for(int i=0; i<smileys.length; i++) {
                Smiley curSmiley = smileys[i];
                if(line.contains(curSmiley.getLabel())) {
                    // drawSmiley draws the first occurrence of this label, and the text on each side
                    // through drawString again for the other smileys.
                    drawSmiley(line, curSmiley, graph, x, y);
                    foundSmiley = true;
                    break;
                }
            }
            if(!foundSmiley) {
                graph.drawString(line, x, y);
            }
        } else {
            graph.drawString(line, x, y);
        }

        return graph;
    }

    private void drawSmiley(String line, Smiley smiley, Graphics2D graph, int x, int y) {
        int marge = 3;
        int smileySize = 19;
        int index = line.indexOf(smiley.getLabel());
        String leftSide = line.substring(0, index).trim();
        int sizeLeftSide = getLenghtMsg(leftSide);

        String rightSide = line.substring(index + smiley.getLabel().length(), line.length()).trim();

        drawString(graph, leftSide, x, y);

        BufferedImage emoticon = GraphicTransform.toBufferedImage(smiley.getSmileyImage(smiley).getImage());
        // The 19-pixel icon sits 3 pixels right of the left text and 14 above the baseline, so it
        // spans the text height; the right text then resumes after the icon plus both margins.
        graph.drawImage(emoticon, sizeLeftSide+x+marge, y-14, smileySize, smileySize, null);

        drawString(graph, rightSide, sizeLeftSide+x+smileySize+(2*marge), y);
    }

    private BufferedImage addIconSending(BufferedImage curImage) {
        Graphics2D graf = curImage.createGraphics();
        BufferedImage iconSending = GraphicTransform.toBufferedImage(ApplicationRessources.SENDING_SMS_ICON.getImage());

        // Anchored so the icon's right and bottom edges meet the image's, inside the strip the
        // frame leaves undrawn.
        graf.drawImage(iconSending, curImage.getWidth() - iconSending.getWidth(), curImage.getHeight() - iconSending.getHeight(), null);
        graf.dispose();
        return curImage;
    }
}
