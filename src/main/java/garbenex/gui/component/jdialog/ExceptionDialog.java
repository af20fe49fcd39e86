package garbenex.gui.component.jdialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Fenêtre modale affichant un message d'erreur avec un bouton OK.
 */
public class ExceptionDialog extends JDialog {

    /**
     * @param parent Fenêtre parente, ou null
     */
    public ExceptionDialog(Frame parent) {
        super(parent, true);
        initComponents();
    }

    /**
     * Affiche le message dans la fenêtre et ouvre celle-ci au centre de l'écran. Being modal, the
     * call returns only once the dialog is closed.
     *
     * @param text Message d'erreur
     */
    public void setErrorMessage(String text) {
        jLabelErrorMessage.setText(text);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void initComponents() {
        jLabelErrorMessage = new JLabel();
        jButtonOk = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Erreur");
        // The contact editors are always-on-top modal dialogs, so this one must be too to show
        // above them.
        setAlwaysOnTop(true);
        setResizable(false);
        setName("ExceptionDialog"); // NOI18N

        jLabelErrorMessage.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        jLabelErrorMessage.setIconTextGap(12);
        jLabelErrorMessage.setName("jLabelErrorMessage"); // NOI18N

        jButtonOk.setText("OK"); // NOI18N
        jButtonOk.setName("jButtonOk"); // NOI18N
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        getRootPane().setDefaultButton(jButtonOk);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelErrorMessage, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(jButtonOk, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelErrorMessage)
                .addGap(18, 18, 18)
                .addComponent(jButtonOk)
                .addContainerGap())
        );

        pack();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {
        dispose();
    }

    private JButton jButtonOk;
    private JLabel jLabelErrorMessage;
}
