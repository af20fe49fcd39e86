/*
 * Opens the inherited contact editor to edit a copy of an existing contact. The constructor fills
 * the form from that copy, and two remove buttons queue the selected phone or email into deletion
 * lists. The action button runs contactSetter and, when connected, sends the queued phone
 * removals, then the email removals, then the edited contact. Success and the disconnected case
 * both close the dialog, while an IOException from any send shows an error instead.
 */
package garbenex.gui.component.jdialog.contactEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import garbenex.ApplicationRessources;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;
import garbenex.gui.component.jdialog.ExceptionDialog;

/**
 * Fenêtre de modification d'un contact
 * @see AbstractEditor 
 */
public class ModifyContact extends AbstractEditor {

    /**
     * Liste des téléphones à supprimer
     */
    private List<Phone> oldPhones = null;
    /**
     * Liste des emails à supprimer
     */
    private List<Email> oldEmails = null;

    /**
     * 
     * @param contact Contact devant être modifié
     */
    public ModifyContact(Contact contact) {
        super();
        setTitle("Editer un contact");
        jButtonAddNewContact.setText("Modifier");
        oldPhones = new ArrayList<>();
        oldEmails = new ArrayList<>();
        
        //clone pour éviter un simple pointeur vers l'objet contact
        curContact = contact.clone();
        
        jButtonAddNewContact.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Only an IOException raised outside the inner try of sendModifiedContact reaches
                // this catch; it is logged, dispose is skipped and the dialog stays open.
                try {
                    sendModifiedContact();
                } catch (IOException ex) {
                    Logger.getLogger(ModifyContact.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        
        jButtonRemovePhone.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                Phone phone = (Phone) jComboBoxPhone.getSelectedItem();
                // Skips an empty selection and any entry whose id is the text "null", so such
                // entries are never sent for removal. The item stays in the combo box, and
                // pressing twice queues it twice.
                if (phone != null && !phone.getId().equals("null")) {
                    oldPhones.add(phone);

                }
            }
        });
        
        jButtonRemoveEmail.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                Email email = (Email) jComboBoxEmail.getSelectedItem();
                // Same filter as for phones: no selection or an id of "null" queues nothing.
                if (email != null && !email.getId().equals("null")) {
                    oldEmails.add(email);

                }
            }
        });
        // Runs after the listeners are wired and before setVisible, so the dialog appears already
        // filled from the clone.
        loadContactProperties();
        setVisible(true);

    }

    /**
     * Méthode remplissant les différents champs avec les propriétés du contact à modifier
     */
    public void loadContactProperties() {
        jTextFieldDisplayNameValue.setText(curContact.getDisplayName());
        for (Phone phone : curContact.getPhones()) {
            jComboBoxPhone.addItem(phone);
        }
        for (Email email : curContact.getEmails()) {
            jComboBoxEmail.addItem(email);
        }
        // The picture is looked up by contact id under the download folder; an id of 42 gives
        // DOWNLOAD_PATH + "/42.jpg".
        _photo.setImage(ApplicationRessources.DOWNLOAD_PATH + "/" + curContact.getId() + ".jpg");
        // A starred value of 1 or more ticks the box; 0 or a negative value leaves it clear.
        jCheckBoxStarred.setSelected(curContact.getStarred() > 0);
        _photo.updateUI();
    }

    /**
     * Soumet la nouvelle liste des propriétés du contact au serveur
     * @throws IOException 
     */
    private void sendModifiedContact() throws IOException {
        this.contactSetter();
        if (_com.isConnect()) {
            try {

                // Empty queues send nothing. If removePhones throws, the email removals and the
                // edit are not sent either.
                if (!oldPhones.isEmpty()) {
                    _com.removePhones(oldPhones);
                }
                if (!oldEmails.isEmpty()) {
                    _com.removeEmails(oldEmails);
                }
                _com.editContact(curContact, _contactPicture);
            } catch (IOException ex) {
                Logger.getLogger(AbstractEditor.class.getName()).log(Level.SEVERE, null, ex);
                new ExceptionDialog(null).setErrorMessage("Impossible d'envoyer le contact modifi\u00e9 au t\u00e9l\u00e9phone");
                return;
            }
        } else {
            new ExceptionDialog(null).setErrorMessage("impossible d'\u00e9diter un contact en mode d\u00e9connect\u00e9");
        }
        // Reached after a send and when disconnected. After a failed send the dialog stays open,
        // so the entries are kept.
        super.dispose();
    }
}
