/*
 * Shows a non-modal window with no owner that offers the last version listed by a Protocol. The
 * constructor picks that version, builds the components, fills in the version name and change log,
 * centres the window and shows it, so creating an instance is all a caller does. The download
 * button passes the version's URL and destination to the protocol and then disposes the window.
 * The close button and the window's close box only dispose it. Each call to the constructor opens
 * a separate window, since no state is shared between instances.
 */
package garbenex.gui.component.jdialog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import garbenex.com.kfadli.update.Protocol;
import garbenex.com.kfadli.update.Version;

/**
 * Fenêtre non modale annonçant la dernière version disponible, avec son journal des changements
 * et un bouton pour la télécharger.
 */
public class UpdaterDialog extends JDialog {

    /**
     * Kept only so the download button can call downloadFile on the same protocol that listed the
     * versions.
     */
    private final Protocol _protocol;
    /**
     * Version proposée: la dernière de la liste du protocole, celle que teste Updater.
     */
    private final Version _version;

    /**
     * Ouvre tout de suite la fenêtre.
     *
     * @param protocol Protocole de mise à jour, avec au moins une version
     */
    public UpdaterDialog(Protocol protocol) {
        // Casting null to Frame selects the Frame overload, because a bare null would be ambiguous
        // between the owner types; false makes the dialog non-modal, so the constructor returns as
        // soon as the window is shown.
        super((java.awt.Frame) null, false);
        _protocol = protocol;
        ArrayList<Version> versions = protocol.getVersion();
        // An empty version list throws IndexOutOfBoundsException here, before any component
        // exists, which is why the parameter must hold at least one version.
        _version = versions.get(versions.size() - 1);
        // Has to come before the setText calls below, since initComponents is what creates the
        // label and text area; called earlier, those calls would hit null fields.
        initComponents();
        jLabelVersionName.setText(_version.getName());
        jTextAreaChangeLog.setText(_version.getChangeLog());
        // Moves the caret back to the start so the scroll pane opens on the first line of a long
        // change log rather than wherever setText left the caret.
        jTextAreaChangeLog.setCaretPosition(0);
        // Relies on the pack at the end of initComponents: the window size must already be known
        // to centre it on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void initComponents() {
        jLabelTitle = new JLabel();
        jLabelVersionName = new JLabel();
        jScrollPaneChangeLog = new JScrollPane();
        jTextAreaChangeLog = new JTextArea();
        jButtonDownload = new JButton();
        jButtonClose = new JButton();

        // The close box frees the window the same way the Fermer button does, so closing it either
        // way leaves nothing behind.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mise \u00e0 jour disponible");
        setName("UpdaterDialog"); // NOI18N

        jLabelTitle.setText("Une nouvelle version est disponible :"); // NOI18N
        jLabelTitle.setName("jLabelTitle"); // NOI18N

        jLabelVersionName.setFont(jLabelVersionName.getFont().deriveFont(Font.BOLD));
        jLabelVersionName.setName("jLabelVersionName"); // NOI18N

        // The text area is read-only and wraps at word boundaries; the 10 rows and 40 columns give
        // pack its preferred size, before the scroll pane takes over for longer logs.
        jTextAreaChangeLog.setEditable(false);
        jTextAreaChangeLog.setLineWrap(true);
        jTextAreaChangeLog.setWrapStyleWord(true);
        jTextAreaChangeLog.setRows(10);
        jTextAreaChangeLog.setColumns(40);
        jTextAreaChangeLog.setName("jTextAreaChangeLog"); // NOI18N
        jScrollPaneChangeLog.setViewportView(jTextAreaChangeLog);
        jScrollPaneChangeLog.setName("jScrollPaneChangeLog"); // NOI18N

        jButtonDownload.setText("T\u00e9l\u00e9charger"); // NOI18N
        jButtonDownload.setName("jButtonDownload"); // NOI18N
        jButtonDownload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDownloadActionPerformed(evt);
            }
        });

        jButtonClose.setText("Fermer"); // NOI18N
        jButtonClose.setName("jButtonClose"); // NOI18N
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // One leading column between container gaps; the change log prefers 400 pixels but may
        // grow without limit, and the button row is aligned trailing so both buttons sit at the
        // right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTitle)
                    .addComponent(jLabelVersionName)
                    .addComponent(jScrollPaneChangeLog, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonDownload)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose)))
                .addContainerGap())
        );
        // Top to bottom: title, version name, change log (preferred height 200, and the only part
        // that takes extra height), then both buttons aligned on their text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelVersionName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPaneChangeLog, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonDownload)
                    .addComponent(jButtonClose))
                .addContainerGap())
        );

        // Sizes the window to its components' preferred sizes; the constructor's centring depends
        // on this.
        pack();
    }

    /**
     * Télécharge la version proposée dans le répertoire de téléchargement puis ferme la fenêtre.
     * The download runs on the calling (event) thread, as Protocol.downloadFile expects.
     */
    private void jButtonDownloadActionPerformed(ActionEvent evt) {
        // If downloadFile throws, dispose below is never reached and the window stays open.
        _protocol.downloadFile(_version.getUrl(), _version.getDestination());
        dispose();
    }

    private JButton jButtonClose;
    private JButton jButtonDownload;
    private JLabel jLabelTitle;
    private JLabel jLabelVersionName;
    private JScrollPane jScrollPaneChangeLog;
    private JTextArea jTextAreaChangeLog;
}
