/*
 * Writes each Contact of the list, in order, to contacts.serial in the working directory,
 * replacing any earlier file, for DeserializeDirectory to read back; IO errors go to the caller.
 */
package garbenex.com.kfadli.serialization;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import garbenex.entity.contact.Contact;

/**
 *
 * @entity Contact
 */
public class SerializeDirectory {

    public static void SaveContact(List<Contact> contacts) throws FileNotFoundException, IOException {

        FileOutputStream fos = new FileOutputStream("contacts.serial");
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        try {          
            for (Contact contact : contacts) {
                oos.writeObject(contact);
                oos.flush();
                System.out.println(contact + " a ete serialise");
            }
        } finally {
            try {
                // The nested finally closes the file stream even when closing the object stream
                // fails.
                oos.close();
            } finally {
                fos.close();
            }
        }
    }

}
