/*
 * Checks how the three receivers turn text blocks into published objects, and how the contact and
 * call-log adapters filter. Each block is given as lines joined into a StringReader, parsed on the
 * Swing thread through onEdt, and an observer added beforehand collects every object the receiver
 * publishes, in order. The adapter tests feed a model directly and read back what the adapter
 * exposes after each mode change.
 */
package garbenex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import garbenex.com.kfadli.adapter.CallLogAdapter;
import garbenex.com.kfadli.adapter.ContactAdapter;
import garbenex.com.kfadli.connection.receiver.AbstractReceiver;
import garbenex.com.kfadli.connection.receiver.CallLogReceiver;
import garbenex.com.kfadli.connection.receiver.DirectoryReceiver;
import garbenex.com.kfadli.connection.receiver.SmsReceiver;
import garbenex.com.kfadli.model.CallLogListModel;
import garbenex.com.kfadli.model.DirectoryListModel;
import garbenex.entity.Call;
import garbenex.entity.ThreadTchat;
import garbenex.entity.contact.Contact;

/**
 * Les regles sur lesquelles repose le telechargement: lecture des blocs par les recepteurs et
 * filtres des adaptateurs.
 */
public class ReceiverRulesTest {

    /**
     * Starts the program once before any test of the class runs.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        GuiTestSupport.app();
    }

    /**
     * Les objets que le recepteur publie pour le bloc donne.
     */
    static List<Object> receive(AbstractReceiver receiver, int size, String... lines) throws Exception {
        List<Object> received = new ArrayList<Object>();
        // The observer is added before init so that objects published during parsing are captured.
        // The list is read only after onEdt has returned.
        receiver.addObserver((observable, obj) -> received.add(obj));
        GuiTestSupport.onEdt(() -> {
            // Each receiver has its own init, so the call is chosen by runtime class. Any receiver
            // that is neither directory nor SMS goes to the call-log cast and would throw
            // ClassCastException.
            if (receiver instanceof DirectoryReceiver) {
                ((DirectoryReceiver) receiver).init(new BufferedReader(new StringReader(String.join("\n", lines))), size);
            } else if (receiver instanceof SmsReceiver) {
                ((SmsReceiver) receiver).init(new BufferedReader(new StringReader(String.join("\n", lines))), size);
            } else {
                ((CallLogReceiver) receiver).init(new BufferedReader(new StringReader(String.join("\n", lines))), size);
            }
            return null;
        });
        return received;
    }

    @Test
    public void contactsTranslatePhoneTypesAndReadNullLists() throws Exception {
        // Each contact is three lines: a header split on "/s/", then a phone list and an email
        // list. Each list is "null" or has entries separated by "; " with comma-separated fields.
        // The test expects phone type 2 to stay "2", phone type 3 to become "1", email type 3 to
        // become "2", and an entry without commas to be dropped. A "null" last call shows as
        // "N/A".
        List<Object> contacts = receive(new DirectoryReceiver(), 2,
                "7/s/Anne Roux/s/null/s/0/s/1", "11, 2, 0611111111; 12, 3, 0122222222", "null",
                "8/s/Paul Roux/s/1700000000000/s/5/s/0", "null", "13, 3, paul@example.fr; sans-virgule");
        Contact anne = (Contact) contacts.get(0);
        assertEquals(7, anne.getId());
        assertEquals(1, anne.getStarred());
        assertEquals("N/A", anne.getLastCall(true));
        assertEquals(2, anne.getPhones().size());
        assertEquals("2", anne.getPhones().get(0).getType());
        assertEquals("1", anne.getPhones().get(1).getType());
        assertEquals("0122222222", anne.getPhones().get(1).getNumber());
        assertTrue(anne.getEmails().isEmpty());
        Contact paul = (Contact) contacts.get(1);
        assertEquals(5, paul.getTimesContacted());
        assertTrue(paul.getPhones().isEmpty());
        assertEquals(1, paul.getEmails().size());
        assertEquals("2", paul.getEmails().get(0).getType());
    }

    @Test
    public void smsBlocksSkipEmptyCountsAndKeepNewestLast() throws Exception {
        // A block is a count line followed by that many header and body line pairs, with fields
        // separated by semicolons. With size 3 the test expects two published objects: null for
        // the count of 0, and one thread for the count of 2. The empty line publishes nothing.
        // Messages come newest first in the block but end up oldest first in the thread, and type
        // 2 marks an emitted message.
        List<Object> threads = receive(new SmsReceiver(), 3, "", "0",
                "2", "9; 4; 0633333333; 1700000200000; 2", "Deuxieme", "9; 4; 0633333333; 1700000100000; 1", "Premier");
        assertEquals(2, threads.size());
        assertNull(threads.get(0));
        ThreadTchat thread = (ThreadTchat) threads.get(1);
        assertEquals(9, thread.getThreadId());
        assertEquals(List.of("0633333333"), thread.getPhoneNumbers());
        assertEquals("Deuxieme", thread.getLastMessage().getMessage());
        assertTrue(thread.getLastMessage().isEmmit());
        assertEquals("Premier", thread.getThread().get(0).getMessage());
    }

    @Test
    public void callsReadUnknownNumberAsInconnu() throws Exception {
        // The number "null" is expected to read as "Inconnu", the fifth field as the duration (65)
        // and the sixth as the type (3).
        List<Object> calls = receive(new CallLogReceiver(), 1, "3/s/null/s/-1/s/1700000000000/s/65/s/3/s/0");
        Call call = (Call) calls.get(0);
        assertEquals("Inconnu", call.getNumber());
        assertEquals(3, call.getType());
        assertEquals(65, call.getDuration());
    }

    @Test
    public void contactAdapterModesFilterAndFollowTheModel() throws Exception {
        DirectoryListModel model = new DirectoryListModel();
        ContactAdapter adapter = new ContactAdapter(model);
        DirectoryReceiver receiver = new DirectoryReceiver();
        // The receiver notifies the model directly, so the adapter only sees the contacts through
        // the model it wraps.
        receiver.addObserver(model);
        GuiTestSupport.onEdt(() -> {
            receiver.init(new BufferedReader(new StringReader(String.join("\n",
                    "901/s/Zoe/s/null/s/0/s/1", "1, 2, 0611111111", "null",
                    "902/s/Alain/s/null/s/0/s/0", "null", "null",
                    "903/s/Bea/s/null/s/0/s/0", "2, 2, 0622222222", "null"))), 3);
            return null;
        });
        // The expected results per mode are: mode 0 lists all contacts sorted by name, mode 1 only
        // those with a phone, mode 2 only the starred one (last header field 1), and mode 3 only
        // those with an "<id>.jpg" file in the download folder.
        assertEquals(List.of("Alain", "Bea", "Zoe"), names(adapter));
        adapter.setMode(1);
        assertEquals(List.of("Bea", "Zoe"), names(adapter));
        adapter.setMode(2);
        assertEquals(List.of("Zoe"), names(adapter));
        File picture = GuiTestSupport.download("902.jpg");
        // mkdirs lets the picture be created even when the download folder does not exist yet.
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        adapter.setMode(3);
        assertEquals(List.of("Alain"), names(adapter));
        // Deleted before mode 0 is checked, so that contact 902 has no picture for later runs.
        picture.delete();
        adapter.setMode(0);
        assertEquals(List.of("Alain", "Bea", "Zoe"), names(adapter));
        assertEquals("Bea", adapter.getContactById(903).getDisplayName());
    }

    @Test
    public void callLogAdapterModesFilterByCallType() throws Exception {
        CallLogListModel model = new CallLogListModel();
        // Built in mode 2, which is expected to show only type 3. Mode 3 keeps type 2, mode 4
        // keeps type 1, and mode 0 keeps all three.
        CallLogAdapter adapter = new CallLogAdapter(model, 2);
        for (int type = 1; type <= 3; type++) {
            // Timestamps "1700000000001" to "1700000000003" differ by the loop value, so each call
            // is distinct.
            model.update(null, new Call(type, "null", "06000000" + type, "170000000000" + type, 10, type, 2));
        }
        assertEquals(1, adapter.getSize());
        assertEquals(3, ((Call) adapter.getElementAt(0)).getType());
        adapter.setMode(3);
        assertEquals(2, ((Call) adapter.getElementAt(0)).getType());
        adapter.setMode(4);
        assertEquals(1, ((Call) adapter.getElementAt(0)).getType());
        adapter.setMode(0);
        assertEquals(3, adapter.getSize());
    }

    static List<String> names(ContactAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getSize(); i++) {
            // Uses toString, in adapter order, since a contact's displayed text is what the
            // assertions compare.
            names.add(adapter.getElementAt(i).toString());
        }
        return names;
    }
}
