/*
 * Renders each call-log entry of a JList on one reused label: an icon picked by call type, then
 * HTML text that depends on whether the call has a name. getListCellRendererComponent uses
 * getIconCall and, for named calls, getPhoneType, then sets the background from the selection
 * state.
 */
package garbenex.gui.renderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import garbenex.ApplicationRessources;
import garbenex.entity.Call;

public class CallLogRenderer extends JLabel implements ListCellRenderer {


	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {
		
		// The cast assumes the list model holds only Call objects; any other element throws
		// ClassCastException.
		Call curCall = (Call) obj;
		setIcon(getIconCall(curCall.getType()));
		
		setHorizontalTextPosition(SwingConstants.RIGHT);

       
		// The name is compared with the literal text "null": such calls show the number in bold
		// over the formatted date, others show the name over a phone-type label and the number.
		if (curCall.getName().equals("null")) {
		    setText("<html><b>"+ curCall.getNumber() +"</b><br>"+ curCall.getDateFormatted());
		} else {
		    setText("<html><b>"+ curCall.getName() +"</b><br>"+ getPhoneType(curCall.getPhoneType())+": "+curCall.getNumber()+"<br>");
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
	 * Give an icon for the call type
	 * 
	 * @param type
	 * @return
	 */
	private ImageIcon getIconCall(int type){
		ImageIcon imgIcon = null;

		// Types 1, 2 and 3 map to the incoming, outgoing and missed icons; any other type returns
		// null, so the label shows no icon.
		switch (type) {
			case 1:
				imgIcon = ApplicationRessources.INCOMING_ICON;
				break;
			case 2:
				imgIcon = ApplicationRessources.OUTGOING_ICON;
				break;
			case 3:
				imgIcon = ApplicationRessources.MISSED_ICON;
				break;
		}
		
		return imgIcon;
	}
	
	/**
	 * Return the phone type (home, mobile, ...) from code
	 * 
	 * @param code
	 * @return
	 */
	private String getPhoneType(int code){
		String phoneT = "";
		// Code 0 and any code other than 1 or 2 give an empty label, so the text reads ": "
		// followed by the number.
		switch (code) {
			case 0:
				phoneT = "";
				break;
			case 1:
				phoneT = "Domicile";
				break;
			case 2:
				phoneT = "Portable"; 
				break;
		}
		
		return phoneT;
	}


}
