/*
 * Checks for updates on construction, opening UpdaterDialog with the Protocol when the last listed
 * build exceeds 111, and otherwise reporting that none is available.
 */
package garbenex.com.kfadli.update;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import garbenex.gui.component.jdialog.UpdaterDialog;

public class Updater {

    private Protocol _protocol = null;
    private ArrayList<Version> _versions = null;

    /**
     * Constructeur, declenche le telechargement 
     * des nouvelles versions si celles ci sont disponible
     */
    public Updater() {
       
        _protocol = new Protocol();
        _versions = _protocol.getVersion();
        // An empty list shows nothing more here, since Protocol has already shown its connection
        // dialog.
        if (!_versions.isEmpty())
        {
            // A last build of 112 opens the dialog, while 111 or below shows the message.
            if (_versions.get(_versions.size()-1).getBuild() > 111)
            {
                new UpdaterDialog(_protocol);
            }else{
                JOptionPane.showMessageDialog(null,"Pas de nouvelles version disponible pour le moment");
            }
               
        }
        
    }
}
