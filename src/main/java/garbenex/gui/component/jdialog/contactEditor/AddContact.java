/*
 * Opens the inherited contact editor as an add dialog: the constructor seeds an empty contact,
 * wires the action button and shows the window. A click runs contactSetter, then sends curContact
 * and _contactPicture through _com and closes the dialog, but only when _com reports a connection.
 */
package garbenex.gui.component.jdialog.contactEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import garbenex.entity.contact.Contact;
import garbenex.gui.component.jdialog.ExceptionDialog;

/**
 * Fenêtre d'ajout d'un nouveau contact
 * @see AbstractEditor 
 */
public class AddContact extends AbstractEditor {

    /**
     * 
     * Constructeur ouvrant la fenêtre
     */
    public AddContact() {
        super();
        setTitle("Ajouter un nouveau contact");
        curContact = new Contact("", 0);
        
        jButtonAddNewContact.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                sendNewContact();
            }
        });
        setVisible(true);
    }

    /**
     * Prépare le nouveau contact et le soumet au serveur
     */
    private void sendNewContact() {
        contactSetter();
        if (_com.isConnect()) {
            _com.addContact(curContact, _contactPicture);
            super.dispose();
        } else {
            // Disconnected: there is no dispose, so the dialog and its entries stay open for
            // another try.
            new ExceptionDialog(null).setErrorMessage("Impossible d'ajouter un contact sans \u00eatre connect\u00e9");
        }
    }
}
