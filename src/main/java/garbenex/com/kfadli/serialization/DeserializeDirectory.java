/*
 * Reads back the Contact objects that SerializeDirectory writes to contacts.serial in the working
 * directory and returns them in file order. IO and class-lookup failures are printed rather than
 * thrown, so a missing file gives an empty list and a failure partway through gives the contacts
 * read before it.
 */
package garbenex.com.kfadli.serialization;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import garbenex.entity.contact.Contact;

/**
 *
 * @entity Contact
 */
public class DeserializeDirectory {

    public static List<Contact> loadContact() {
        List<Contact> contacts=new ArrayList<Contact>();

        Contact contact = null;
        FileInputStream fis;
        try {
             fis = new FileInputStream("contacts.serial");
            ObjectInputStream ois;
            try {
                // Building the object stream reads its header; if that fails, the file is closed
                // here and the exception reaches the outer catch, so the method returns an empty
                // list.
                ois = new ObjectInputStream(fis);
            } catch (IOException e) {
                fis.close();
                throw e;
            }

            try {
                // The loop runs while the file stream reports unread bytes, and null entries are
                // skipped rather than added.
                while (fis.available() > 0) {
                   if (null != (contact = (Contact) ois.readObject())){
                       contacts.add(contact);
                       System.out.println(contact + " a ete deserialise");
                   }  
    
                    }
            } finally {
                try {
                    ois.close();
                } finally {
                    fis.close();
                }
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        
       return contacts; 
    }
}
