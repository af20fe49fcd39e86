/*
 * Sorts contact ids alphabetically by the display names they map to in the given map, ignoring
 * case.
 */
package garbenex.com.kfadli.util;

import java.util.Comparator;
import java.util.Map;

import garbenex.entity.contact.Contact;

public class ContactComparator implements Comparator {

    private Map<String, Contact> _contact = null;

    public ContactComparator(Map<String, Contact> contact) {
        this._contact = contact;
    }

    @Override
    public int compare(Object id1, Object id2) {

        // Each id must be a String key in the map; an unknown id gives null, and the return line
        // then throws.
        Contact c1 = _contact.get((String) id1);
        Contact c2 = _contact.get((String) id2);

        return c1.getDisplayName().compareToIgnoreCase(c2.getDisplayName());
    }
    
}
