/*
 * Swing list model of contacts, kept sorted, fed by the directory receiver and by "removeContact"
 * property events from the device command. waitAck holds one contact whose change is expected
 * back: an incoming contact with the same id replaces it, and a removeContact event with its id
 * removes it. setWaitAck has to be called before the device answers.
 */
package garbenex.com.kfadli.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import garbenex.com.kfadli.connection.Communication;
import garbenex.entity.contact.Contact;

public class DirectoryListModel extends AbstractListModel implements Observer, PropertyChangeListener{
    List<Contact> _contacts = null;
    Contact waitAck = null;

    public DirectoryListModel() {
        _contacts = new ArrayList<Contact>();
    }

    public void initObserver() {
        Communication.getInstance().getPhoneDevice().getDirReceiver().addObserver(this);
        Communication.getInstance().getPhoneDevice().getCommand().addPropertyChangeListener(this);
    }

    private void add(Contact contact) {
        _contacts.add(contact);        
        // Sorting after each insert keeps the order; indexOf gives the position for the added
        // event.
        Collections.sort(_contacts);
        int index  = _contacts.indexOf(contact);
        this.fireIntervalAdded(contact, index, index);
    }

    private void removeContact(int id) {
        // Only the pending contact can be removed; an id that differs from waitAck is ignored and
        // waitAck stays set.
        if(waitAck != null && waitAck.getId() == id) {
            int index = _contacts.indexOf(waitAck);
            _contacts.remove(index);
            this.fireIntervalRemoved(waitAck, index, index);
            waitAck = null;
       }
    }

    public void setWaitAck(Contact waitAck) {
        this.waitAck = waitAck;
    }

    /**
     * While waitAck is set, an incoming contact with its id goes to updateContact. One with a
     * different id is added.
     */
    @Override
    public void update(Observable observable, Object obj) {
        Contact contact = (Contact)obj;
        if(waitAck != null && waitAck.getId() == contact.getId()) {
            updateContact(contact);
        } else {
            add(contact);
        }
    }

    @Override
    public int getSize() {
        return _contacts.size();
    }

    @Override
    public Object getElementAt(int index) {
        return _contacts.get(index);
    }

    /**
     * The old entry is dropped without a removed event; add then fires an added event at the
     * sorted position of the new version.
     */
    private void updateContact(Contact contact) {
        if(waitAck != null && waitAck.getId() == contact.getId()) {
            int index = _contacts.indexOf(waitAck);
            _contacts.remove(index);
            waitAck = null;
            add(contact);
        }
    }

    public List<Contact> getDirectory() {
        return _contacts;
    }

    public void setDirectory(List<Contact> contacts) {
        this._contacts = contacts;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if(event.getPropertyName().equals("removeContact")) {
            // The new value is a String holding the contact id, so "12" leads to
            // removeContact(12).
            int id = Integer.valueOf((String)event.getNewValue());
            removeContact(id);
        }
    }
}
