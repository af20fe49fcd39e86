/*
 * Renders each conversation of a JList as a 200 by 40 pixel image set as the label's icon.
 * drawThread sets _metrics from the content font, then drawTitle writes the contact name or phone
 * numbers with the message count, and drawContent writes the last message with its date
 * right-aligned. The content is shortened with "..." when message and date together would exceed
 * 195 pixels.
 */
package garbenex.gui.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import garbenex.com.kfadli.util.UtilDate;
import garbenex.entity.Sms;
import garbenex.entity.ThreadTchat;

/**
 * This class defines the render (method of drawing) for threads list
 */
public class ThreadRenderer  extends JLabel implements ListCellRenderer {

	/**
	 * Title font, bold 13; content and date use the plain 11 font below.
	 */
	private Font _fontTitle = new Font("DejaVu Sans",Font.BOLD,13);
	private Font _fontContent = new Font("DejaVu Sans",Font.PLAIN,11);

	/**
	 * Set in drawThread before drawContent measures any text.
	 */
	private FontMetrics _metrics = null;

	// Dates Formatter
	private static DateFormat hourFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Used for messages older than the yesterday timestamp; newer ones use the hour format.
	 */
	private static DateFormat dayFormat = new SimpleDateFormat("dd MMM");

	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object obj,
			int index, boolean isSelected, boolean hasFocus) {
				
		ThreadTchat thread = (ThreadTchat) obj;
		
		// A null value skips drawing; only the background and opacity are updated.
		if (thread != null) {
			drawThread(thread);
		}
		
		if (isSelected) {
            setBackground(list.getSelectionBackground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

		setOpaque(true);
		return this;
	}

	/**
	 * Draw a thread cell
	 * 
	 * @param th
	 */
	private void drawThread(ThreadTchat th) {

		_metrics = getFontMetrics(_fontContent);

		BufferedImage buff = new BufferedImage(200, 40, BufferedImage.TYPE_INT_ARGB);

		Graphics2D graph = buff.createGraphics();
		graph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		drawTitle(graph, th);
		drawContent(graph, th);

		graph.dispose();

		setIcon(new ImageIcon(buff));
	}

	/**
	 * Draw a title contact or phone number/tchat
	 * 
	 * @param graphics
	 * @param th
	 */
	private void drawTitle(Graphics2D graphics, ThreadTchat th) {

		graphics.setColor(Color.BLACK);
		graphics.setFont(_fontTitle);

		String title = "";

		if (th.getName() != null && !th.getName().isEmpty()){
			// A named thread reads "name (count)", where count is the size of the thread's message
			// list.
			title = th.getName() + " ("+th.getThread().size()+")";
		}else{
			String number = "";
			String separator = "";

			if (th.getPhoneNumbers().size() > 1){
				separator = ", ";
			}

			// Numbers are joined with ", ", for example "111, 222 (3)"; with no numbers the title
			// is just " (count)".
			for (String phoneNumber :th.getPhoneNumbers()) {
				number += (number.isEmpty() ? "" : separator) + phoneNumber;
			}

			title = number + " ("+th.getThread().size()+")";
		}

		graphics.drawString(title, 5, 15);
	}

	/**
	 * Draws the last message
	 * 
	 * @param graphics
	 * @param th
	 */
	private void drawContent(Graphics2D graphics, ThreadTchat th) {
		graphics.setColor(Color.BLACK);
		graphics.setFont(_fontContent);

		Sms lastSms = th.getLastMessage();		
		String content = lastSms.getMessage();
		// The timestamp string is parsed as milliseconds; a non-numeric value throws
		// NumberFormatException.
		String date = defineDateToDisplay(Long.parseLong(lastSms.getTimeStamp()));

		// Adjust sms
		int sizeDate = getLenghtMsg(date)+15;
		int limit = getLenghtMsg(content) + sizeDate;

		// The loop grows a prefix one character at a time from 10 characters until its width plus
		// the date space reaches 195, for example 150 pixels when sizeDate is 45. It then drops
		// the last two characters and adds "...".
		if (limit > 195) {
			String tmp = "";
			int i = 10;
			while(getLenghtMsg(tmp)+sizeDate < 195){
				tmp = content.substring(0, i);
				i++;
			}

			content = tmp.substring(0, tmp.length()-2).trim() + "...";
		}

		graphics.drawString(content, 5, 35);
		// The date's right edge lands at x = 190.
		graphics.drawString(date, 190 - getLenghtMsg(date), 35);
	}

	/**
	 * Defines the best format for date, in comparaison with current date
	 * 
	 * @param timestamp
	 * @return
	 */
	private String defineDateToDisplay(long timestamp){
		
		Date timestampDate = new Date(timestamp);
		
		long yesterday = UtilDate.getTimestampYesterday();
		
		String strToReturn = "";

		// Example: a message from several days ago shows as "05 Mar", one after the yesterday
		// timestamp as "14:32".
		if (timestampDate.getTime() < yesterday){
			strToReturn = dayFormat.format(timestampDate);
		}else{
			strToReturn = hourFormat.format(timestampDate);
		}

		return strToReturn;
	}

	/**
	 * Gives the message lenght
	 * 
	 * @param msg
	 * @return
	 */
	private int getLenghtMsg(String msg){
		// Unlike the directory renderer, the text is measured untrimmed, in the content font.
		return _metrics.stringWidth(msg);
	}
}
