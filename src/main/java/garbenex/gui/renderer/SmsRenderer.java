package garbenex.gui.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import garbenex.entity.Sms;
import garbenex.gui.component.balloon.Balloon;

/**
 * Differents renderer to the same list for each message
 */
public class SmsRenderer extends JLabel implements ListCellRenderer {

	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {

		Sms curSms = (Sms) obj;
		// A new balloon image is built on every render call.
		Balloon balloon = new Balloon(curSms);
		setIcon(new ImageIcon(balloon.getImage()));
		setSmsPosition(curSms.isEmmit());
		setTitleThread(index, list, curSms);
                
		return this;
	}

	/**
	 * Defines label position
	 *  
	 * @param emmit
	 */
	private void setSmsPosition(boolean emmit){
		setVerticalTextPosition(SwingConstants.TOP);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setForeground(new Color(124, 127, 132));

		// Messages with isEmmit true are aligned left, all others right.
		if (emmit) { 
			setHorizontalAlignment(SwingConstants.LEFT);
		}else{
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}

	/**
	 * Set the title of thread (date of thread) 
	 * 
	 * @param index
	 * @param list
	 * @param sms
	 */
	private void setTitleThread(int index ,JList list, Sms sms){
		
		// Row 0 always shows the date. From row 1 on, the timestamp is compared with the
		// previous row's.
		if (index > 0){
			// Message titling SMS between a same thread
			Sms prevSms = (Sms) list.getModel().getElementAt(index-1);
			// Timestamps are strings parsed as milliseconds. A non-numeric value throws
			// NumberFormatException.
			long timeCurrent = Long.parseLong(sms.getTimeStamp());
			long timePrev = Long.parseLong(prevSms.getTimeStamp());
			long difference = timeCurrent - timePrev;

			// Show the date only when the messages are at least 15 minutes (900000 ms) apart
			if (difference < 900000){
				setText("");
			}else{
				setText("<html><b>"+sms.getDateFormatted()+"</b></html>");
			}
		}else{
			setText("<html><b>"+sms.getDateFormatted()+"</b></html>");
		}

	}

}
