/*
 * Shows a scrollable text log: the constructor builds the components and writes a header, then
 * each writeLine call appends one timestamped line below what is already there.
 */
package garbenex.gui.component.panel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DebugPanel extends JPanel {
   
    /**
     * Shared by every DebugPanel; the pattern gives day-month-year and 24-hour time to the second,
     * so writeLine("ready") appends the current time in that form, then ": ready" and a newline.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");


    /**
     * Creates new form DebugPanel
     * Constructeur d'initialisation de l'interface graphique
     */
    public DebugPanel() {
        initComponents();
        // Must follow initComponents, which creates the text area; setText replaces any content
        // with the header line.
        jTextAreaDebug.setText("DEBUG: \n");
    }
 
    /**
     * 
     * @param line Permet d'écrire une ligne dans la fenêtre de debug
     */
    public void writeLine(String line) {
        Date current = new Date();
        jTextAreaDebug.append(dateFormat.format(current) + ": " + line + "\n");
    }


    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTextAreaDebug = new JTextArea();

        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextAreaDebug.setColumns(20);
        jTextAreaDebug.setRows(5);
        jTextAreaDebug.setName("jTextAreaDebug"); // NOI18N
        jScrollPane1.setViewportView(jTextAreaDebug);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Both groups give the scroll pane a preferred size of 668 by 90 pixels and let it grow
        // without limit with the panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 668, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaDebug;
    // End of variables declaration//GEN-END:variables
}
