/*
 * A Swing panel with a wrapped text area, a character counter below it and a button to its right,
 * all built once by initComponents from the constructor. Each key release in the text area
 * recounts the text. It then writes the characters left in the current 160-character segment and
 * the number of segments into the counter label.
 */
package garbenex.gui.component.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import garbenex.GarbeNexApp;

public class SendSmsPanel  extends JPanel {
    public SendSmsPanel() {
        super();
        initComponents();
    }


    /**
     * Every component is created before any is configured, because the listeners and the layout
     * groups refer to the fields. The anonymous listeners only forward to the private handlers
     * further down.
     */
    private void initComponents() {
        jLabelSmsCharCount = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTextAreaBodySMS = new JTextArea();
        jButtonSendSMS = new JButton();
        
        setName("Form"); // NOI18N

        jLabelSmsCharCount.setName("jLabelSmsCharCount"); // NOI18N

        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setName("jScrollPane3"); // NOI18N
        jScrollPane3.setVerifyInputWhenFocusTarget(false);

        jTextAreaBodySMS.setColumns(20);
        jTextAreaBodySMS.setLineWrap(true);
        jTextAreaBodySMS.setRows(3);
        jTextAreaBodySMS.setName("jTextAreaBodySMS"); // NOI18N
        // keyReleased is used rather than keyPressed so that getText already includes the
        // character just typed when the count runs.
        jTextAreaBodySMS.addKeyListener(new KeyAdapter() {
        	@Override
			public void keyReleased(KeyEvent evt) {
				jTextAreaBodySMSKeyReleased(evt);
			}
        	
        });
        jScrollPane3.setViewportView(jTextAreaBodySMS);

        // The button caption is looked up under the key "jButtonSendSMS.text" in the resource map
        // that the GarbeNexApp application context holds for this class. The application instance
        // must already exist when the panel is built.
        ResourceMap resourceMap = Application.getInstance(
            GarbeNexApp.class).getContext().getResourceMap(SendSmsPanel.class);
        jButtonSendSMS.setText(resourceMap.getString("jButtonSendSMS.text")); // NOI18N
        jButtonSendSMS.setBorder(null);
        jButtonSendSMS.setName("jButtonSendSMS"); // NOI18N
        jButtonSendSMS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSendSMSActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        // Horizontally, the counter (75 px) and the text area (325 px) share one column aligned on
        // their trailing edges. After a 10 px gap comes the button, which starts at 99 px and
        // takes any extra width, then a fixed 14 px margin.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addGroup(
                layout.createSequentialGroup()
                    .addGroup(
                    		layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelSmsCharCount, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    		.addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 325, GroupLayout.PREFERRED_SIZE)
                    		)
                        .addGap(10, 10, 10)
                    .addComponent(jButtonSendSMS, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)
                    .addGap(14, 14, 14)
        ));

        // Vertically, the 75 px text area sits beside the 41 px button, which is pushed down by a
        // container gap. The 13 px counter goes below both.
        layout.setVerticalGroup(
        		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addGroup(
        				layout.createSequentialGroup()
                .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    .addGroup(
                    layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jButtonSendSMS, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                    )
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelSmsCharCount, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
        ));
    }

    /**
     * With n characters there is one segment while n <= 160. Otherwise the loop adds a segment for
     * every further 160. For n = 200, nb starts at -40, the loop runs once (tmp becomes 120) and
     * nbSms is 2. For n = 320, tmp reaches 0 after one pass and nbSms is also 2.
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

        // Characters still free in the last segment. For n = 200 this is 160 - 200 + 160 = 120, so
        // the label reads "(120/160)2". For n = 320 it reads "(0/160)2".
        nb = 160 - nbChars + ((nbSms - 1) * 160);

        jLabelSmsCharCount.setText("("+nb+"/160)"+nbSms);
    }

    private void jButtonSendSMSActionPerformed(ActionEvent evt) {
		
	}
    
    // Variables declaration - do not modify                     
    private JButton jButtonSendSMS;
    private JLabel jLabelSmsCharCount;
    private JScrollPane jScrollPane3;
    private JTextArea jTextAreaBodySMS;
    // End of variables declaration                   

}
