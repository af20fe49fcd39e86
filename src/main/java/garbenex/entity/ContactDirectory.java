package garbenex.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garbenex.entity.contact.Contact;

/**
 *
 * Cette classe permet d'avoir un annuaire de contact exploitable par l'application.
 */
public class ContactDirectory {

    /**
     * The list keeps insertion order. The map indexes the same contacts by id as a string.
     */
    private List<Contact> _listContact = null;
    private HashMap<String,Contact> _mapContact = null;

    public ContactDirectory() {
        this._listContact = new ArrayList<Contact>();
        this._mapContact  = new HashMap<String,Contact>();
    }

    /**
     * Add a new contact to the contactDirectory
     * @param contact
     */
    public void add(Contact contact) {
        _listContact.add(contact);
        // With a duplicate id the list keeps both contacts, while the map holds only the latest
        // one.
        _mapContact.put(contact.getId() + "", contact);
    }

    public Contact getByIndex(int index) {
        // An index out of range throws.
        return _listContact.get(index);
    }
    
    public Contact getById(String id) {
        return _mapContact.get(id);
    }

    /**
     * Supprimer un contact de l'annuaire selon l'id du contact.
     * @param contact
     */
    public void remove(Contact contact){
        _listContact.remove(contact);
        // The list removal relies on Contact.equals. The map removal relies on the id.
        _mapContact.remove(contact.getId() + "");
    }

    /**
     * Get contact directory length
     * @return directory length
     */
    public int size(){
        return _listContact.size();
    }
    
    /**
     * Get all the contact directory.
     * @return contactDirectory.
     */
    
    public List<Contact>  getDirectory(){
        // Returns the live list. Changes made through it do not reach the id map.
        return _listContact;
    }
}
