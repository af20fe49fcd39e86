/*
 * Writes an array of contacts to a file in the download folder, either as semicolon-separated rows
 * or as vCard 3.0 entries. The constructor picks the format: 0 for CSV and 1 for vCard. A null
 * array or any other format value opens no file and writes nothing. Each export opens its file
 * through the base class init, which deletes any existing file first. It then writes every contact
 * and closes the writer in a finally block, even when a write fails.
 */
package garbenex.com.kfadli.util.exporter;

import java.io.IOException;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.util.StringUtil;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;

public class ContactExporter extends AbstractExporter {

    private final static String headerContact = "id; display_name; last_time_contacted; times_contacted; starred; phoneId; phoneType; phoneNumber";

    public ContactExporter(Object[] contactDirectory, int format) throws IOException {
        if (contactDirectory != null) {
            if (format == 0) {
                exportToCSV(contactDirectory);
            } else if (format == 1) {
                exportToVCard(contactDirectory);
            }
        }
    }

    private void exportToCSV(Object[] contacts) throws IOException {
        super.init(ApplicationRessources.DOWNLOAD_PATH + "contactDirectory.csv");
        try {
            super.writeHeader(ContactExporter.headerContact);
            String info = "";
            for (Object o : contacts) {
                Contact contact = (Contact) o;
                // Each row holds five contact fields followed by id, type and number for every
                // phone, so rows vary in length; a contact with two phones gives 5 + 2×3 = 11
                // fields.
                info = contact.getId() + "; "
                        + contact.getDisplayName() + "; "
                        + contact.getLastCall(false) + "; "
                        + contact.getTimesContacted() + "; "
                        + contact.getStarred();

                for (Phone phone : contact.getPhones()) {
                    info += "; " + phone.getId() + "; "
                            + phone.getType() + "; "
                            + phone.getNumber();
                }
                super.writeLine(info);
            }
        } finally {
            close();
        }
    }

    private void exportToVCard(Object[] contacts) throws IOException {
        super.init(ApplicationRessources.DOWNLOAD_PATH + "VCard.vcf");
        try {
            for (Object tmpContact : contacts) {
                writeNewContact((Contact) tmpContact);
            }
        } finally {
            close();
        }
    }

    private void writeNewContact(Contact contact) throws IOException {
        String line = "";

        super.writeLine("BEGIN:VCARD");
        super.writeLine("VERSION:3.0");
        super.writeLine("FN:" + contact.getDisplayName());

        // The last word is the family name, the others follow in order. "Jean Paul Dupont"
        // (count 2) gives "N:Dupont;Jean;Paul;" plus 3-2=1 ";", i.e. five components.
        String[] tabName = contact.getDisplayName().split(" ", -1);
        // The limit -1 keeps empty pieces, so tabName has count+1 entries and tabName[count] is
        // the text after the last space. Doubled spaces give empty components, and with four or
        // more spaces no padding is added.
        int count = StringUtil.countOccurence(" ",contact.getDisplayName());
        if (count > 0) {
            line += "N:" + tabName[count] + ";";
            for (int i = 0; i < count; i++) {
                line += tabName[i] + ";";
            }
            for (int i = 0; i < 3 - count; i++) {
                line += ";";
            }
            super.writeLine(line);
        } else {
            // A name with no space goes in the given-name slot, and the family name is left empty.
            super.writeLine("N:;" + contact.getDisplayName() + ";;;");
        }
        if (!contact.getPhones().isEmpty()) {
            for (Phone phone : contact.getPhones()) {
                super.writeLine("TEL;TYPE=" + getPhoneLabel(Integer.valueOf(phone.getType())) + ":" + phone.getNumber());
            }
        }
        if (!contact.getEmails().isEmpty()) {
            for (Email email : contact.getEmails()) {
                super.writeLine("EMAIL;TYPE=INTERNET:" + email.getAddress());
            }
        }
        super.writeLine("END:VCARD");
    }

    /**
     * Maps the phone type codes 0 to 6, ordered as in ContactMethods, to vCard TEL type labels;
     * any other value gives UNKNOW.
     */
    private static String getPhoneLabel(int type) {
        String tmp = "UNKNOW";
        switch (type) {
            case 0:
                tmp = "HOME";
                break;
            case 1:
                tmp = "WORK";
                break;
            case 2:
                tmp = "CELL";
                break;
            case 3:
                tmp = "WORK,FAX";
                break;
            case 4:
                tmp = "HOME,FAX";
                break;
            case 5:
                tmp = "PAGER";
                break;
            case 6:
                tmp = "OTHER";
                break;
        }
        return tmp;
    }
}
