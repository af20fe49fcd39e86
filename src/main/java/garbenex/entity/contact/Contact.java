/*
 * Holds one address-book entry: a display name, lists of Email and Phone entries, a star value and
 * contact counters. Both constructors start with empty, mutable lists. Callers may add to those
 * lists, remove from them or replace them outright, and the getters hand out the same list
 * objects. Instances sort by display name, ignoring case. clone copies fields only, so a clone
 * shares its email and phone lists with the source.
 */
package garbenex.entity.contact;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import garbenex.com.kfadli.util.StringUtil;

public class Contact implements Comparable, Cloneable, Serializable {

    private int _id = -1;
    private String _name = "";
    private List<Email> emails = null;
    private List<Phone> _phones = null;
    private long _last_time_contacted = -1;
    private long _times_contacted;
    private int _starred = 0;
    /**
     * Shared by every instance; the pattern yields day/month/year, a literal "à", then 24-hour
     * time.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy à HH:mm:ss");

    /**
     * Leaves the id at -1, the last-contact time at -1 and the contact count at 0.
     */
    public Contact(String name, int starred) {
        _name = name;
        _starred = starred;
        _phones = new ArrayList<Phone>();
        emails = new ArrayList<Email>();
    }

    public Contact(int id, String name, long last_time_contacted, long times_contacted, int starred) {
        _id = id;
        _name = name;
        _last_time_contacted = last_time_contacted;
        _times_contacted = times_contacted;
        _starred = starred;
        _phones = new ArrayList<Phone>();
        emails = new ArrayList<Email>();
    }

    public String getDisplayName() {
        return _name;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public void setEmails(List<Email> emails) {
        this.emails = emails;
    }

    public void addEmail(Email e) {
        this.emails.add(e);
    }

    public void removeEmail(Email e) {
        this.emails.remove(e);
    }

    public List<Phone> getPhones() {
        return _phones;
    }

    public void setPhones(List<Phone> phones) {
        this._phones = phones;
    }

    /**
     * Compares the keys StringUtil.getKeyNumber derives from both numbers rather than the raw
     * strings, and stops at the first match; an empty phone list gives false.
     */
    public boolean containsPhoneNumber(String phoneNumber) {
        boolean exist = false;
        for (Phone phone : _phones) {
            if (StringUtil.getKeyNumber(phone.getNumber()).equals(StringUtil.getKeyNumber(phoneNumber))) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public void addPhone(Phone phone) {
        this._phones.add(phone);
    }

    public void removePhone(Phone phone) {
        this._phones.remove(phone);
    }

    public int getId() {
        return _id;
    }

    /**
     * With formatted false, returns the raw millisecond value as text, e.g. "-1" for a contact
     * built with the name-only constructor.
     */
    public String getLastCall(boolean formatted) {
        if (formatted) {
            return lastCallFormatted();
        }

        return "" + _last_time_contacted;
    }

    private String lastCallFormatted() {
        // Only exactly 0 maps to "N/A"; any other value, including -1, is formatted as a timestamp
        // in milliseconds.
        if (_last_time_contacted != 0) {
            Timestamp st = new Timestamp(_last_time_contacted);
            return dateFormat.format(st);
        } else {
            return "N/A";

        }
    }

    public long getTimesContacted() {
        return _times_contacted;
    }

    public int getStarred() {
        return _starred;
    }

    public String toString() {
        return this._name;
    }

    public void setDisplayName(String name) {
        _name = name;
    }

    public void setStarred(int starred) {
        _starred = starred;
    }

    /**
     * Sorts ascending, case-insensitively, by display name; the argument must be a Contact or the
     * cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object contact) {
        String name1 = ((Contact) contact).getDisplayName();
        String name2 = this.getDisplayName();

        return name2.compareToIgnoreCase(name1);
    }

    @Override
    public Contact clone() {
        // clone implementation of shallow copy
        Object o = null;

        // Contact implements Cloneable, so super.clone() succeeds here; the catch only prints the
        // trace and would leave null to return.
        try {
            o = super.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
        }

        return (Contact) o;
    }
}
