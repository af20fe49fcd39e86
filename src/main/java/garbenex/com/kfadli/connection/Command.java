package garbenex.com.kfadli.connection;

import java.io.PrintWriter;

import org.jdesktop.application.AbstractBean;

/**
 * Envoie les requetes au telephone sur la connexion principale et annonce ses confirmations:
 * "removeContact" (valeur: l'id du contact, en texte) quand le telephone a supprime un contact.
 */
public class Command extends AbstractBean {
    private PrintWriter _out = null;

    synchronized void setOutput(PrintWriter out) {
        _out = out;
    }

    /**
     * Ecrit chaque ligne puis vide le tampon. Sans connexion rien n'est envoye.
     */
    synchronized void send(String... lines) {
        if (_out != null) {
            for (String line : lines) {
                _out.print(line + "\n");
            }
            _out.flush();
        }
    }

    void removeContactConfirmed(String id) {
        firePropertyChange("removeContact", null, id);
    }
}
