/*
 * A conversation view: a list of the current ThreadTchat's messages, drawn by SmsRenderer, sits
 * above a compose area with a character counter and a send button. setThreadSms loads a thread
 * into the list as an array snapshot and clears the compose area. The send handler only works
 * while Communication reports a connection. It sends the typed body to each phone number of the
 * thread, appends a local Sms for each, then reloads the list and scrolls to its end. Without a
 * connection it shows an ExceptionDialog instead.
 */
package garbenex.gui.component.panel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import garbenex.com.kfadli.connection.Communication;
import garbenex.entity.Sms;
import garbenex.entity.ThreadTchat;
import garbenex.gui.component.jdialog.ExceptionDialog;
import garbenex.gui.renderer.SmsRenderer;

public class TchatPanel extends JPanel {
    /**
     * The thread being shown; null means the list is empty. It is read by the send handler and
     * seeLastSms, and by ThreadTchatPanel through getThreadTchat.
     */
    private ThreadTchat _thread = null;

    public TchatPanel() {
        super();
        initComponents();
    }

    public ThreadTchat getThreadTchat() {
        return _thread;
    }

    /**
     * The list receives an array copy of the thread's messages, so later changes to the thread do
     * not appear until this method is called again. A null thread loads an empty array. Every call
     * also clears the typed text and the counter.
     */
    public void setThreadSms(ThreadTchat thread) {
        _thread = thread;
        if(_thread != null)
                jListSms.setListData(_thread.getThread().toArray());
        else
            jListSms.setListData(new ArrayList().toArray());
        refresh();
    }

    /**
     * Appends the message and then reloads the whole list through setThreadSms, which also empties
     * the text area, before scrolling to the end. With no thread set, the message is dropped.
     */
    private void addSmsInThread(Sms sms) {
        if(_thread != null) {
            _thread.addLastSms(sms);
            this.setThreadSms(_thread);
            this.seeLastSms();
        }
    }
    
    private void refresh() {
        jTextAreaBodySMS.setText("");
        jLabelSmsCharCount.setText("");
    }

    /**
     * lastIndex is -1 for an empty thread, and that case is skipped. Otherwise
     * ensureIndexIsVisible scrolls the enclosing scroll pane so the newest message shows.
     */
    public void seeLastSms() {
        if(_thread != null) {
            int lastIndex = _thread.getThread().size() - 1;
            if(lastIndex >= 0)
                jListSms.ensureIndexIsVisible(lastIndex);
        }
    }


    private void initComponents() {
        SmsJpanel = new JPanel();
        jScrollPane2 = new JScrollPane();
        jListSms = new JList<>();
        jPanel1 = new JPanel();
        jLabelSmsCharCount = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTextAreaBodySMS = new JTextArea();
        jButtonSendSMS = new JButton();

        SmsJpanel.setName("SmsJpanel"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N
        
        jListSms.setBackground(new Color(219, 225, 237));
        jListSms.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListSms.setCellRenderer(new SmsRenderer());
        jListSms.setDoubleBuffered(true);
        jListSms.setName("jListSms"); // NOI18N
        jScrollPane2.setViewportView(jListSms);

        jPanel1.setName("jPanel1");

        jLabelSmsCharCount.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelSmsCharCount.setName("jLabelSmsCharCount"); // NOI18N

        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setName("jScrollPane3"); // NOI18N
        jScrollPane3.setVerifyInputWhenFocusTarget(false);

        jTextAreaBodySMS.setColumns(20);
        jTextAreaBodySMS.setLineWrap(true);
        jTextAreaBodySMS.setRows(3);
        jTextAreaBodySMS.setWrapStyleWord(true);
        jTextAreaBodySMS.setName("jTextAreaBodySMS"); // NOI18N
        // Key release drives the character counter; key press is forwarded to a separate handler.
        jTextAreaBodySMS.addKeyListener(new KeyAdapter() {
        	@Override
            public void keyReleased(KeyEvent evt) {
                jTextAreaBodySMSKeyReleased(evt);
            }
        	@Override
        	public void keyPressed(KeyEvent evt) {
        		jTextAreaBodySMSKeyPressed(evt);
        	}
        	
        });
        jScrollPane3.setViewportView(jTextAreaBodySMS);

        jButtonSendSMS.setText("Envoyer SMS"); // NOI18N
        jButtonSendSMS.setBorder(null);
        jButtonSendSMS.setName("jButtonSendSMS"); // NOI18N
        jButtonSendSMS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSendSMSActionPerformed(evt);
            }
        });


        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);

        // The counter and the text area share one column aligned on their trailing edges. The text
        // area starts at 380 px and takes extra width, and the 126 px button sits to its right
        // between container gaps.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                            		.addContainerGap()
                        		.addComponent(jLabelSmsCharCount, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                    		.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                    .addGap(10, 10, 10)
                    .addComponent(jButtonSendSMS, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        // The 75 px text area and the 13 px counter are stacked. In parallel, the 41 px button is
        // offset 19 px down.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jLabelSmsCharCount, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
            	)
            	.addGroup(
            			jPanel1Layout.createSequentialGroup()
            				.addGap(19, 19, 19)
            				.addComponent(jButtonSendSMS, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
            	)
        );


        GroupLayout SmsJpanelLayout = new GroupLayout(SmsJpanel);
        SmsJpanel.setLayout(SmsJpanelLayout);

        // The message list (from 526 px) and the compose panel both stretch to the full width.
        SmsJpanelLayout.setHorizontalGroup(
                SmsJpanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE)
	        );
        // The message list starts at 432 px and takes any extra height; the compose panel below
        // keeps its preferred height.
        SmsJpanelLayout.setVerticalGroup(
                SmsJpanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, SmsJpanelLayout.createSequentialGroup()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 432, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(SmsJpanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
        		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addComponent(SmsJpanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        
    }

    /**
     * Same segment count as the standalone send panel, but rendered as HTML with the segment count
     * in bold. Example: 161 characters give nb = -1, then one loop pass makes nbSms 2 and nb = 160
     * - 161 + 160 = 159.
     */
    private void jTextAreaBodySMSKeyReleased(KeyEvent evt) {
        int nbChars = jTextAreaBodySMS.getText().length();

        int nb = 160 - nbChars;
        int nbSms = 1;
        if(nb < 0) {
            int tmp = nb;
            while(tmp < 0) {
                tmp += 160;
                nbSms ++;
            }
        }

        nb = 160 - nbChars + ((nbSms - 1) * 160);

        jLabelSmsCharCount.setText("<html>("+nb+"/160) "+"<b>"+nbSms+"<b/>"+"</html>");
    }

    /**
     * The timestamp is taken once, so every copy created in the loop shares it. The body is read
     * before the loop, so later recipients still get the full text even though addSmsInThread
     * clears the text area after the first one. The body must be non-blank after trimming, but it
     * is sent untrimmed; only the local copy has its newlines replaced by spaces. Each local Sms
     * gets the literal string "null" as its first argument, not a null reference.
     */
    private void jButtonSendSMSActionPerformed(ActionEvent evt) {
    	if(Communication.getInstance().isConnect()) {
	    	long timestamp = new Date().getTime();
	        String body = jTextAreaBodySMS.getText();
	        if (body.trim().length() > 0 && _thread != null) {
	        	for(String phoneNumber : _thread.getPhoneNumbers()) {
	        		Communication.getInstance().sendSMS(phoneNumber, body);
	                Sms sms = new Sms("null", phoneNumber, ""+timestamp, body.replaceAll("\n"," "), true);
	                this.addSmsInThread(sms);
	        	}
	        }
    	} else {
    		(new ExceptionDialog(null)).setErrorMessage("Impossible d'envoyer un SMS sans être connecté");
    	}
	}
    
    private void jTextAreaBodySMSKeyPressed(KeyEvent evt) {
	}


    // Variables declaration - do not modify
    private JPanel SmsJpanel;
    private JButton jButtonSendSMS;
    private JLabel jLabelSmsCharCount;
    private JList jListSms;
    private JPanel jPanel1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTextArea jTextAreaBodySMS;
    // End of variables declaration
}
