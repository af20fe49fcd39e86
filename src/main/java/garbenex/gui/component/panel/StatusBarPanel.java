/*
 * A status bar showing a connection icon, a state text, a download message and a progress bar. The
 * constructor builds the layout, shows the state "déconnecté" and picks the icon from
 * ApplicationRessources.CONNEXION. Callers later push updates through changeState, updateIcon and
 * changeDownloadValue. changeDownloadValue selects a message by content type, turns the
 * downloaded/size ratio into a percentage for the bar and, once the bar reaches 99 or more, clears
 * the message and sets the bar back to 0.
 */
package garbenex.gui.component.panel;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

import garbenex.ApplicationRessources;

public class StatusBarPanel extends JPanel {
    /**
     * Divides the 100 percent span in each increment method with integer division. At 1, every
     * type fills the bar from 0 to 100 on its own; at 3, for example, the factor would be 33.
     */
    private int NB_STEP = 1;

    public StatusBarPanel() {
        super();
        initComponents();
        // These calls must follow initComponents, because the labels they set are null until it
        // runs.
        this.changeState("déconnecté");
        this.updateIcon();
    }

    private void initComponents() {
        jProgressBar = new JProgressBar();
        jLabelStateLabel = new JLabel();
        jLabelStateValue = new JLabel();
        jLabelDownloadValue = new JLabel();
        jLabelIconConnection = new JLabel();

        this.setBorder(BorderFactory.createEtchedBorder());

        jProgressBar.setName("jProgressBar"); // NOI18N

        jLabelStateLabel.setText("Etat:"); // NOI18N
        jLabelStateLabel.setName("jLabelStateLabel"); // NOI18N

        jLabelStateValue.setName("jLabelStateValue"); // NOI18N

        jLabelDownloadValue.setName("jLabelDownloadValue"); // NOI18N

        jLabelIconConnection.setName("jLabelIconConnection"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jLabelIconConnection, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelStateLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelStateValue, GroupLayout.PREFERRED_SIZE,141, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelDownloadValue, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                .addGap(47, 47, 47)
                .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(83, 83, 83)
        ));
        // Vertically, the progress bar (15 px) and the icon (18 px) sit in one row with the state
        // and download labels, which share a text baseline. The row is padded top and bottom by
        // container gaps.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelIconConnection, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                .addGroup(GroupLayout.Alignment.LEADING,
                        layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelStateLabel)
                            .addComponent(jLabelStateValue, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE))
                            .addComponent(jLabelDownloadValue, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE))
                            .addContainerGap()
        ));
    }

    /**
     * Reads the static CONNEXION field on every call, so it has to be called again after that
     * field changes. 0 selects the Wi-Fi icon and any other value selects the USB icon.
     */
    public void  updateIcon() {
        if (ApplicationRessources.CONNEXION == 0) {
            jLabelIconConnection.setIcon(ApplicationRessources.WIFI_LOGO);
        }else {
            jLabelIconConnection.setIcon(ApplicationRessources.USB_LOGO);
        }
    }

    public void changeState(String state) {
        jLabelStateValue.setText(state);
    }

    /**
     * Type 1 is contacts, 2 is conversations, 3 is calls and 4 is photos; any other type changes
     * nothing because the switch has no default. The ratio is computed in float. Example: 45 of
     * 120 gives 0.375, so the bar is set to 37. A size of 0 yields NaN or Infinity, which the int
     * cast turns into 0 or Integer.MAX_VALUE before the bar model clamps it to its range.
     */
    public void changeDownloadValue(int type, int downloaded, int size) {
        float ratio = downloaded / (float) size;

        switch(type) {
            case 1:
                changeDownloadValueFormatter("Telechargement contacts " + downloaded + "/" + size);
                contactIncrement(ratio);
                break;
            case 2:
                changeDownloadValueFormatter("Telechargement discussions " + downloaded + "/" + size);
                smsIncrement(ratio);
                break;
            case 3:
                changeDownloadValueFormatter("Telechargement appels " + downloaded + "/" + size);
                callIncrement(ratio);
                break;
            case 4:
                changeDownloadValueFormatter("Telechargement photos " + downloaded + "/" + size);
                photoIncrement(ratio);
                break;
        }
    }

    private void changeDownloadValueFormatter(String value) {
        jLabelDownloadValue.setText(value);
    }

    /**
     * All four increment methods compute the same scaled percentage. The (int) cast truncates, so
     * 0.999 gives 99 rather than 100.
     */
    private void contactIncrement(float ratio) {
        int value = (int) (ratio * (100 / this.NB_STEP));
        setDownloadValue(value);
    }

    private void smsIncrement(float ratio) {
        int value = (int) (ratio * (100 / this.NB_STEP));
        setDownloadValue(value);
    }

    private void photoIncrement(float ratio) {
        int value = (int) (ratio * (100 / this.NB_STEP));
        setDownloadValue(value);
    }

    private void callIncrement(float ratio) {
        int value = (int) (ratio * (100 / this.NB_STEP));
        setDownloadValue(value);
    }

    /**
     * The check reads the bar's value after setValue has clamped it into 0..100. Reaching 99
     * clears the bar immediately, so for 99 of 100 items or more the final value and message are
     * never left on screen.
     */
    private void setDownloadValue(int value) {
        jProgressBar.setValue(value);
        if(jProgressBar.getValue() >= 99) {
            this.reset();
        }

    }

    /**
     * The label is reset to a single space rather than an empty string, and the bar goes back to 0
     * ready for the next transfer.
     */
    private void reset() {
        changeDownloadValueFormatter(" ");
        jProgressBar.setValue(0);
    }


    // Variables declaration - do not modify
    private JLabel jLabelDownloadValue;
    private JLabel jLabelIconConnection;
    private JLabel jLabelStateLabel;
    private JLabel jLabelStateValue;
    private JProgressBar jProgressBar;
    // End of variables declaration

}
