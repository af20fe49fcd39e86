package garbenex.com.kfadli.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.model.DirectoryListModel;
import garbenex.entity.contact.Contact;

/**
 * Liste des contacts affiches: ceux du DirectoryListModel que le mode laisse passer, dans le
 * meme ordre. Modes: 0 tous, 1 avec un telephone, 2 favoris, 3 avec une photo.
 */
public class ContactAdapter extends AbstractListModel implements ListDataListener {
    private DirectoryListModel _source = null;
    private List<Contact> _contacts = new ArrayList<Contact>();
    private int _mode = 0;

    public ContactAdapter(DirectoryListModel source) {
        _source = source;
        _source.addListDataListener(this);
        refresh();
    }

    public void setMode(int mode) {
        _mode = mode;
        refresh();
    }

    private boolean accept(Contact contact) {
        switch (_mode) {
            case 1:
                return !contact.getPhones().isEmpty();
            case 2:
                return contact.getStarred() == 1;
            case 3:
                return new File(ApplicationRessources.DOWNLOAD_PATH + contact.getId() + ".jpg").exists();
            default:
                return true;
        }
    }

    /**
     * Retire les contacts qui ne sont plus a afficher puis insere les nouveaux a leur place,
     * en signalant chacun, pour que la selection de la liste suive.
     */
    private void refresh() {
        List<Contact> shown = new ArrayList<Contact>();
        for (Contact contact : _source.getDirectory()) {
            if (accept(contact)) {
                shown.add(contact);
            }
        }
        for (int i = _contacts.size() - 1; i >= 0; i--) {
            if (!shown.contains(_contacts.get(i))) {
                _contacts.remove(i);
                fireIntervalRemoved(this, i, i);
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            if (i >= _contacts.size() || _contacts.get(i) != shown.get(i)) {
                _contacts.add(i, shown.get(i));
                fireIntervalAdded(this, i, i);
            }
        }
    }

    public Contact getContactById(int id) {
        for (Contact contact : _source.getDirectory()) {
            if (contact.getId() == id) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Le contact quitte la liste quand le telephone confirme sa suppression.
     */
    public void removeElement(Contact contact) {
        _source.setWaitAck(contact);
    }

    /**
     * Le contact est remplace quand le telephone renvoie sa version modifiee.
     */
    public void updateElement(Contact contact) {
        _source.setWaitAck(contact);
    }

    @Override
    public int getSize() {
        return _contacts.size();
    }

    @Override
    public Object getElementAt(int index) {
        return _contacts.get(index);
    }

    public void intervalAdded(ListDataEvent event) {
        refresh();
    }

    public void intervalRemoved(ListDataEvent event) {
        refresh();
    }

    public void contentsChanged(ListDataEvent event) {
        refresh();
    }
}
