/*
 * Parses contacts during init: for each of the size records it reads three lines (contact fields,
 * phones, emails) and builds a Contact. It attaches the phones and emails unless their line is the
 * literal "null", then notifies observers with the contact. Phone and email lines hold entries
 * joined by SEPARATOR, each entry being "id, type, value".
 */
package garbenex.com.kfadli.connection.receiver;

import java.io.BufferedReader;
import java.io.IOException;

import garbenex.GarbeNexApp;
import garbenex.com.kfadli.util.Log;
import garbenex.com.kfadli.util.StringUtil;
import garbenex.com.kfadli.util.UtilContact;
import garbenex.entity.ContactMethods;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;

public class DirectoryReceiver extends AbstractReceiver{
    /**
     * Separates entries within a phone or email line; the fields inside one entry use ", "
     * instead.
     */
    private final String SEPARATOR = "; ";
    
    @Override
    public void init(BufferedReader in, int size) {
        super.init(in, size);
        parser();
    }

    private void parser() {
        try {
            if(_logger != null) {
                _logger.write("********************Contacts********************");
            }
            // Each iteration consumes exactly three lines, so size counts contacts, not lines.
            for(int i = 0; i < getSize();i++) {
                String content = readLine();
                String phone = readLine();
                String email = readLine();
                if(_logger != null) {
                    _logger.writeDelimiter();
                }
                Contact curContact = createContact(content);
                
                if(!phone.equals("null")) {                 
                    setPhones(curContact, phone);
                }

                if(!email.equals("null")) {
                    setEmails(curContact,email);
                }

                setChanged();
                notifyObservers(curContact);
                // A batch of a single contact leaves the download progress untouched.
                if(getSize() != 1) {
                    GarbeNexApp.getApplication().getViewInstance().changeDownloadingValue(1, i+1, getSize());
                }
            }
        } catch (IOException ex) {
            Log.write(ex.toString());
        }

    }

    private Contact createContact(String line) {
        int id = -1;
        String name = "";
        long last_time_contacted = 0;
        long times_contacted = 0;
        int starred = 0;// 0 = no - 1 == yes
        
        id = Integer.parseInt(UtilContact.getContactID(line));
        name = UtilContact.getName(line);
        // A literal "null" keeps last_time_contacted at 0, and a count of "0" is not parsed
        // either; any starred value other than "1" counts as not starred.
        if(!UtilContact.getLastTimeContacted(line).equals("null")) {
            last_time_contacted = Long.parseLong(UtilContact.getLastTimeContacted(line));
        }
        
        if(!UtilContact.getTimesContacted(line).equals("0")) {
            times_contacted = Long.parseLong(UtilContact.getTimesContacted(line));
        }

        if(UtilContact.getStarred(line).equals("1")) {
            starred = 1;
        }
        
        return new Contact(id, name, last_time_contacted, times_contacted, starred);

    }
    
    private void setPhones(Contact contact, String phone) {
        // A line without SEPARATOR holds one entry. Otherwise the piece returned by cutter goes to
        // setPhone, then that piece plus the separator is stripped; when no room for another
        // separator remains only the piece is stripped, which empties the string and ends the
        // loop. If cutter returns the text before the first separator, "1, 2, 555; 3, 1, 777"
        // yields "1, 2, 555" then "3, 1, 777".
        if(phone.contains(SEPARATOR)) {
            String stringTmp = phone.trim();

            while (stringTmp.length() > 0) {
                String newString = StringUtil.cutter(stringTmp, SEPARATOR);
                setPhone(contact, newString);
                if(stringTmp.length() > newString.length() + SEPARATOR.length()) {
                    stringTmp = stringTmp.substring(newString.length() + SEPARATOR.length());
                }else {
                    stringTmp = stringTmp.substring(newString.length());
                }
            }
        } else {
            setPhone(contact, phone);
        }
    }

    /**
     * Fields are id, type code and number; the type code is turned into a label through
     * ContactMethods. An entry with fewer than three fields throws ArrayIndexOutOfBoundsException.
     */
    private void setPhone(Contact contact, String line) {
        String id = line.split(", ")[0];
        String type = line.split(", ")[1];
        String number = line.split(", ")[2];
        Phone phone = new Phone(id, number, "" + ContactMethods.getTranslatePhone(Integer.valueOf(type)));
        contact.addPhone(phone);
    }
    
    private void setEmails(Contact contact, String emailLine) {
        // Same splitting loop as setPhones, except the line is not trimmed first.
        if(emailLine.contains(SEPARATOR)) {
            String stringTmp = emailLine;
            while (stringTmp.length() > 0 ) {
                String newString = StringUtil.cutter(stringTmp, SEPARATOR);
                setEmail(contact, newString);
                if(stringTmp.length() > newString.length() + SEPARATOR.length()) {
                    stringTmp = stringTmp.substring(newString.length() + SEPARATOR.length());
                }else {
                    stringTmp = stringTmp.substring(newString.length());
                }
             }
        } else {
            setEmail(contact, emailLine);
        }
    }

    private void setEmail(Contact contact, String email) {
        // An entry without ", " is skipped, so it adds no email to the contact.
        if(email.contains(", ")) {
            String id = email.split(", ")[0];
            String type = email.split(", ")[1];
            String adress = email.split(", ")[2];
            Email mail = new Email(id, adress, "" + ContactMethods.getTranslateEmail(Integer.valueOf(type)));
            contact.addEmail(mail);
        }
    }
}
