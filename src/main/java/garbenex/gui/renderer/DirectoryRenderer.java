/*
 * Renders each contact of a JList as one 200 by 45 pixel ARGB image set as the label's icon.
 * getListCellRendererComponent loads the contact photo into the shared img field, then drawContact
 * draws that photo on the left and one or two text lines to its right. The fields img and _metrics
 * carry state between these steps, so the photo must be loaded and the metrics set before the
 * drawing methods run.
 */
package garbenex.gui.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.util.GraphicTransform;
import garbenex.entity.contact.Contact;

/**
 * Directory renderer class
 * 
 * Multi-line cell
 */
public class DirectoryRenderer extends JLabel implements ListCellRenderer {

	/**
	 * Photo of the cell being rendered; set in getListCellRendererComponent and read by
	 * drawIconPicture.
	 */
	ImageIcon img = null;
	private Font _fontName = new Font("DejaVu Sans",Font.BOLD,13);
	private Font _fontNumber = new Font("DejaVu Sans",Font.ITALIC,13);
	/**
	 * Set from _fontName in drawContact before any width is measured; getLenghtMsg relies on it.
	 */
	private FontMetrics _metrics = null;
	
	/**
	 * Photo width and height in pixels; text starts at photoSize + border, which is x = 49.
	 */
	private int photoSize = 45;
	private int decoStarredSize = 20;
	private int border = 4;
	
	/**
	 * Matches lowercase addresses built from letters, digits, underscore and hyphen, with at least
	 * one dot in the domain part.
	 */
	private String eregMail = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$";

	
	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {		
		Contact contact = (Contact) obj;
		
        // The photo is looked up as <DOWNLOAD_PATH><contact id>.jpg; when that file is absent the
        // generic people icon is scaled instead.
        String imagePath = ApplicationRessources.DOWNLOAD_PATH+contact.getId()+".jpg";
		
		if (new File(imagePath).exists()) {
			img = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imagePath).getScaledInstance(photoSize,photoSize,Image.SCALE_SMOOTH));
		} else {
			img = new ImageIcon(GraphicTransform.toBufferedImage(ApplicationRessources.PEOPLE_ICON.getImage()).getScaledInstance(photoSize,photoSize,Image.SCALE_FAST));
		}
		
		if (isSelected) {
            setBackground(list.getSelectionBackground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
		
		drawContact(contact);
		
		setOpaque(true);
		return this;
	}

	/**
	 * Gets the msg length
	 * 
	 * @param msg
	 * @return length
	 */
	private int getLenghtMsg(String msg){
		// Width in pixels of the trimmed text in the bold name font; only drawStarred uses it.
		return _metrics.stringWidth(msg.trim());
	}
	
	/**
	 * Draw a contact item
	 * 
	 * @param contact
	 */
	private void drawContact(Contact contact) {
		_metrics = getFontMetrics(_fontName);
		
		// The canvas height equals photoSize so the photo fills it, drawn at 0,0.
		BufferedImage buff = new BufferedImage(200, photoSize, BufferedImage.TYPE_INT_ARGB);
		 
		Graphics2D graph = buff.createGraphics();
		graph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		 drawIconPicture(graph);
		 drawLines(graph, contact);
		 
		 graph.dispose();
		 setIcon(new ImageIcon(buff));
	}

	/**
	 * draw the lines (name, number, ...)
	 * 
	 * @param graph
	 * @param contact
	 */
	private void drawLines(Graphics2D graph, Contact contact) {
		graph.setColor(Color.BLACK);
		graph.setFont(_fontName);
		
		String firstLine = "";
		String secondLine = "";

		String name = contact.getDisplayName();
		
		// First line
		if (Pattern.matches(eregMail, name)){
			int index = name.indexOf("@");
			firstLine = name.substring(0, index);
		}else {
			firstLine = name;
		    // Otherwise the second line is the first phone number, or stays empty when the contact
		    // has no phones.
		    if (!contact.getPhones().isEmpty()) {
			    secondLine = contact.getPhones().get(0).getNumber();
		    }
		}
		
		// Only a starred value of exactly 1 draws the stars.
		if (contact.getStarred() == 1) {
			drawName(graph, firstLine, true);
		}else {
			drawName(graph, firstLine, false);
		}
		        
		// Second line
		drawNumber(graph, secondLine);
	}

	/**
	 * Draw phone number (second line)
	 * 
	 * @param graph
	 * @param line
	 */
	private void drawNumber(Graphics2D graph, String line) {
		graph.setFont(_fontNumber);
		// Baseline 35 puts the number below the name line, which uses baseline 15.
		graph.drawString(line, photoSize+border, 35);
	}

	/**
	 * Draw the contact picture into the graphic
	 * 
	 * @param graph
	 */
	private void drawIconPicture(Graphics2D graph) {
		graph.drawImage(img.getImage(), 0, 0, photoSize, photoSize, null);
	}

	/**
	 * Draw an name line + star
	 * 
	 * @param displayName
	 * @param graph
	 */
	private void drawStarred(String displayName, Graphics2D graph) {
		
		int lengthContactName = getLenghtMsg(displayName);
		BufferedImage starImg = GraphicTransform.toBufferedImage(ApplicationRessources.STARR_ON_ICON.getImage());
		// The first star sits at x = 49; the name follows at 49 + 20 + 4 = 73, and the second star
		// at 73 + name width + 4, for example 137 for a 60-pixel name.
		graph.drawImage(starImg, photoSize+border, 0, decoStarredSize, decoStarredSize, null);
		
		graph.drawString(displayName, photoSize+border+decoStarredSize+border, 15);
					
		graph.drawImage(starImg, photoSize+border+decoStarredSize+border+lengthContactName+border, 0, decoStarredSize, decoStarredSize, null);

	}
	
	/**
	 * Draw an name line
	 * 
	 * @param graph
	 * @param firstLine
	 * @param starred
	 */
	private void drawName(Graphics2D graph, String firstLine, boolean starred) {
		if (starred) {
			drawStarred(firstLine, graph);
		}else{
	        graph.drawString(firstLine, photoSize+border, 15);
		}
	}

}
