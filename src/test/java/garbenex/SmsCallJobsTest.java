/*
 * Drives the connected main window against the substitute phone: thread list and chat display,
 * sending, receiving, and call-log details and filters. It then checks the thread and call models,
 * the message balloon image, the yesterday timestamp and the thread cell renderer on their own.
 * GUI tests pick main tabs by index (0 contacts, 1 SMS, 2 call log) and reach components by name
 * through GuiTestSupport. The phone keeps its data for the whole JVM, so contacts and calls added
 * here use numbers from uniqueNumber to avoid clashing with earlier runs or tests. Image tests
 * compare pixels drawn by the program with pixels redrawn or expected here.
 */
package garbenex;

import static garbenex.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.BeforeClass;
import org.junit.Test;

import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.connection.receiver.DirectoryReceiver;
import garbenex.com.kfadli.connection.receiver.SmsReceiver;
import garbenex.com.kfadli.model.CallLogListModel;
import garbenex.com.kfadli.model.ThreadSmsModel;
import garbenex.com.kfadli.util.UtilDate;
import garbenex.entity.Call;
import garbenex.entity.Sms;
import garbenex.entity.ThreadTchat;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Phone;
import garbenex.gui.component.balloon.Balloon;
import garbenex.gui.component.panel.TchatPanel;
import garbenex.gui.renderer.ThreadRenderer;

/**
 * J13 discussions, J14 envoi, J15 reception et J18 journal d'appels dans la fenetre principale,
 * avec le telephone de remplacement; puis les regles sur lesquelles ils reposent.
 */
public class SmsCallJobsTest {
    /**
     * Added to the time so that numbers asked for within the same 10 ms still differ.
     */
    private static int counter = 0;

    @BeforeClass
    public static void connect() throws Exception {
        // Runs once for the class; it reuses the program and connection when another class already
        // set them up.
        connected();
    }

    /**
     * Affiche l'onglet de la fenetre principale et rend son panneau.
     */
    static JComponent tab(int index) throws Exception {
        // Selecting the tab makes its panel the showing one before the test reads it.
        return onEdt(() -> {
            JTabbedPane tabs = find(mainFrame(), "mainTabbedPane");
            tabs.setSelectedIndex(index);
            return (JComponent) tabs.getComponentAt(index);
        });
    }

    static String uniqueNumber() {
        // Always ten digits. Example: at 1700000000123 ms with counter 0, 170000000012 % 100000000
        // = 12, giving "0700000012".
        return "07" + String.format("%08d", (System.currentTimeMillis() / 10 + counter++) % 100000000);
    }

    /**
     * La derniere discussion a un seul numero de la liste du programme.
     */
    static ThreadTchat selectOldestSingleThread(JList list) throws Exception {
        // found is overwritten at each match, so the last single-number thread in list order is
        // selected. The list is newest first, so that is the oldest one.
        return onEdt(() -> {
            ThreadTchat found = null;
            for (int i = 0; i < list.getModel().getSize(); i++) {
                ThreadTchat thread = (ThreadTchat) list.getModel().getElementAt(i);
                if (thread.getPhoneNumbers().size() == 1) {
                    found = thread;
                }
            }
            list.setSelectedValue(found, true);
            return found;
        });
    }

    /**
     * Matches on the last nine digits, so "0612345678" finds a thread holding "+33612345678". A
     * number shorter than nine characters throws StringIndexOutOfBoundsException. Callers run it
     * inside onEdt.
     */
    static ThreadTchat threadOf(JList list, String number) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            ThreadTchat thread = (ThreadTchat) list.getModel().getElementAt(i);
            for (String n : thread.getPhoneNumbers()) {
                if (n.endsWith(number.substring(number.length() - 9))) {
                    return thread;
                }
            }
        }
        return null;
    }

    /**
     * Un contact ajoute au telephone avec un numero sans discussion, puis ouvert dans l'onglet
     * Contacts: rend le TchatPanel de son onglet "Discussion: numero".
     */
    static TchatPanel openNewContactDiscussion(String name, String number) throws Exception {
        // The contact is sent to the phone, then the test waits until the Contacts list shows it.
        // Selecting it is expected to open a "Discussion: <number>" tab in contentTab, whose panel
        // is returned.
        Contact contact = new Contact(name, 0);
        contact.addPhone(new Phone(number, "2"));
        Communication.getInstance().addContact(contact, null);
        JComponent contactsTab = tab(0);
        JList contacts = onEdt(() -> find(contactsTab, "jListContact"));
        waitFor(() -> indexOf(contacts.getModel(), name) >= 0, "contact ajoute");
        return onEdt(() -> {
            contacts.setSelectedIndex(indexOf(contacts.getModel(), name));
            JTabbedPane content = find(contactsTab, "contentTab");
            int index = content.indexOfTab("Discussion: " + number);
            content.setSelectedIndex(index);
            return (TchatPanel) content.getComponentAt(index);
        });
    }

    /**
     * First index whose toString equals text, or -1.
     */
    static int indexOf(ListModel model, String text) {
        for (int i = 0; i < model.getSize(); i++) {
            if (text.equals(model.getElementAt(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tape le texte touche par touche, comme un utilisateur.
     */
    static void typeKeys(JTextArea area, String text) throws Exception {
        // Each character is sent as pressed, typed and released events on the Swing thread, so key
        // listeners run as for real typing. Typed events carry VK_UNDEFINED as Swing requires.
        for (char c : text.toCharArray()) {
            onEdt(() -> {
                int code = KeyEvent.getExtendedKeyCodeForChar(c);
                long when = System.currentTimeMillis();
                area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, when, 0, code, c));
                area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
                area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_RELEASED, when, 0, code, c));
                return null;
            });
        }
    }

    /**
     * Ecrit et envoie le texte; rend le dernier message affiche juste apres le clic.
     */
    static Sms send(JComponent chat, String text) throws Exception {
        // The text is set, the button clicked and the list read in a single Swing task, so the
        // result is the last message right after the click. With blank text nothing is added, so
        // it is the previous last message.
        return onEdt(() -> {
            ((JTextArea) find(chat, "jTextAreaBodySMS")).setText(text);
            ((AbstractButton) find(chat, "jButtonSendSMS")).doClick();
            ListModel model = ((JList) find(chat, "jListSms")).getModel();
            return (Sms) model.getElementAt(model.getSize() - 1);
        });
    }

    static Sms lastShown(JComponent chat) throws Exception {
        return onEdt(() -> {
            // Throws on an empty list, since index -1 is read.
            ListModel model = ((JList) find(chat, "jListSms")).getModel();
            return (Sms) model.getElementAt(model.getSize() - 1);
        });
    }

    @Test
    public void j13ThreadsNewestFirstNamedAndChatShowsBalloonsWithDateTitles() throws Exception {
        JComponent sms = tab(1);
        JList list = onEdt(() -> find(sms, "jListThread"));
        onEdt(() -> {
            // Threads must be ordered by last-message timestamp, largest first.
            for (int i = 1; i < list.getModel().getSize(); i++) {
                long previous = Long.parseLong(((ThreadTchat) list.getModel().getElementAt(i - 1)).getLastMessage().getTimeStamp());
                assertTrue(previous >= Long.parseLong(((ThreadTchat) list.getModel().getElementAt(i)).getLastMessage().getTimeStamp()));
            }
            // Names come from the phone's contacts. A thread with two numbers joins both names
            // with ", ", and a number with no contact gives an empty name.
            assertEquals("Marie Dupont", threadOf(list, "0612345678").getName());
            assertEquals("Hélène Girard, Luc Petit", threadOf(list, "0756789012").getName());
            assertEquals("", threadOf(list, "0698765432").getName());
            return null;
        });
        ThreadTchat marie = onEdt(() -> threadOf(list, "0612345678"));
        onEdt(() -> {
            list.setSelectedValue(marie, true);
            JList chat = find(sms, "jListSms");
            assertEquals(marie.getThread().size(), chat.getModel().getSize());
            for (int i = 0; i < chat.getModel().getSize(); i++) {
                Sms message = (Sms) chat.getModel().getElementAt(i);
                // Asks the renderer directly for each cell: emitted messages align left and
                // received ones right.
                JLabel cell = (JLabel) chat.getCellRenderer().getListCellRendererComponent(chat, message, i, false, false);
                assertEquals(message.isEmmit() ? SwingConstants.LEFT : SwingConstants.RIGHT, cell.getHorizontalAlignment());
                // A bold date title is expected on the first message, and on any message at least
                // 900000 ms (15 minutes) after the previous one; otherwise the cell text is empty.
                // Example: messages at 0 and 899999 ms give no title on the second.
                boolean title = i == 0 || Long.parseLong(message.getTimeStamp())
                        - Long.parseLong(((Sms) chat.getModel().getElementAt(i - 1)).getTimeStamp()) >= 900000;
                assertEquals(title ? "<html><b>" + message.getDateFormatted() + "</b></html>" : "", cell.getText());
            }
            return null;
        });
    }

    @Test
    public void j14SendShowsSendingThenPhoneMessageAndMovesThreadToTop() throws Exception {
        JComponent sms = tab(1);
        JList list = onEdt(() -> find(sms, "jListThread"));
        ThreadTchat target = selectOldestSingleThread(list);
        JTextArea area = onEdt(() -> find(sms, "jTextAreaBodySMS"));
        onEdt(() -> {
            area.setText("");
            return null;
        });
        typeKeys(area, "Salut");
        // Five typed characters leave 160 - 5 = 155 and one message part.
        assertEquals("<html>(155/160) <b>1<b/></html>", onEdt(() -> ((JLabel) find(sms, "jLabelSmsCharCount")).getText()));

        int before = target.getThread().size();
        // A body of only whitespace sends nothing: the returned message is the previous last one,
        // which is not sending, and the thread size is unchanged.
        assertFalse(send(sms, "  \n ").isSending());
        assertEquals(before, (int) onEdt(() -> target.getThread().size()));
        // Line breaks are shown as spaces. The message appears at once as sending, and the text
        // area is emptied.
        Sms sending = send(sms, "Ligne un\nLigne deux");
        assertTrue(sending.isSending());
        assertEquals("Ligne un Ligne deux", sending.getMessage());
        assertEquals("", onEdt(() -> area.getText()));

        // The confirmation counts as arrived when the thread is first in the list and its last
        // message is no longer sending. The size then grew by exactly one, so the phone's copy
        // replaced the sending message instead of being added after it.
        waitFor(() -> list.getModel().getElementAt(0) == target && !target.getLastMessage().isSending(), "confirmation du telephone");
        assertEquals(before + 1, target.getThread().size());
        assertEquals("Ligne un Ligne deux", target.getLastMessage().getMessage());
        assertSame(target, onEdt(() -> list.getSelectedValue()));
        assertSame(target.getLastMessage(), lastShown(sms));

        // un numero de contact sans discussion: la discussion du telephone arrive dans la liste
        // et dans l'onglet Discussion du contact
        String number = uniqueNumber();
        // The last four digits of the number also make the contact name unique.
        String name = "Zoé Envoi " + number.substring(6);
        TchatPanel discussion = openNewContactDiscussion(name, number);
        assertTrue(send(discussion, "Premier message").isSending());
        // The thread id stays -1 until the phone's thread for the new number has arrived.
        waitFor(() -> discussion.getThreadTchat().getThreadId() != -1, "nouvelle discussion");
        ThreadTchat created = onEdt(() -> discussion.getThreadTchat());
        assertSame(created, onEdt(() -> list.getModel().getElementAt(0)));
        assertEquals(name, created.getName());
        assertEquals(1, created.getThread().size());
        assertSame(created.getLastMessage(), lastShown(discussion));
    }

    @Test
    public void j15ReceivedSmsReachesOpenChatAndNewThreadInDiscussionTab() throws Exception {
        JComponent sms = tab(1);
        JList list = onEdt(() -> find(sms, "jListThread"));
        ThreadTchat target = selectOldestSingleThread(list);
        // The phone command "sms <number> <text>" makes the phone deliver an incoming message from
        // that number.
        phoneInput("sms " + target.getPhoneNumbers().get(0) + " Bien reçu :) merci");
        waitFor(() -> list.getModel().getElementAt(0) == target, "discussion en tete");
        assertEquals("Bien reçu :) merci", target.getLastMessage().getMessage());
        assertFalse(target.getLastMessage().isEmmit());
        assertSame(target, onEdt(() -> list.getSelectedValue()));
        assertSame(target.getLastMessage(), lastShown(sms));

        String number = uniqueNumber();
        String name = "Zoé Recue " + number.substring(6);
        TchatPanel discussion = openNewContactDiscussion(name, number);
        // A message from a number without a thread must create one. It goes to the top of the
        // list, is named after the contact, and is the one shown in the contact's discussion tab.
        phoneInput("sms " + number + " Bonjour de Zoé");
        waitFor(() -> threadOf(list, number) != null, "nouvelle discussion");
        ThreadTchat created = onEdt(() -> threadOf(list, number));
        assertEquals(name, created.getName());
        assertSame(created, onEdt(() -> list.getModel().getElementAt(0)));
        assertSame(created, onEdt(() -> discussion.getThreadTchat()));
        assertEquals("Bonjour de Zoé", lastShown(discussion).getMessage());
    }

    @Test
    public void j18CallLogNewestFirstDetailsAndFilters() throws Exception {
        JComponent panel = tab(2);
        JList list = onEdt(() -> find(panel, "jListCallLogByPhone"));
        // Count with no filter, kept for the final check after four calls are added.
        int all = types(panel, "jRadioButtonNoFilter").size();
        String number = uniqueNumber();
        long now = System.currentTimeMillis();
        // Fields are id, name, number, timestamp, duration, type and a last field. Call 901 is
        // outgoing (type 2) for 3725 s. Call 902 is missed (type 3), 0 s long, one second earlier.
        receiveCalls("901/s/Zoé Appel/s/" + number + "/s/" + now + "/s/3725/s/2/s/2",
                "902/s/null/s/" + number + "/s/" + (now - 1000) + "/s/0/s/3/s/0");
        onEdt(() -> {
            for (int i = 1; i < list.getModel().getSize(); i++) {
                assertTrue(((Call) list.getModel().getElementAt(i - 1)).getTimestamp() >= ((Call) list.getModel().getElementAt(i)).getTimestamp());
            }
            Call emitted = (Call) list.getModel().getElementAt(0);
            assertEquals(901, emitted.getId());
            list.setSelectedIndex(0);
            assertEquals("Appel Sortant", text(panel, "jLabelCallTypeValue"));
            assertEquals(emitted.getDateFormatted() + " " + emitted.getHourAtFormatted(), text(panel, "jLabelCallDateValue"));
            // 3725 s = 3600 + 120 + 5.
            assertEquals("1 heure 2 minute 5 sec", text(panel, "jLabelCallDurationValue"));
            list.setSelectedIndex(1);
            assertEquals("Appel Manqué", text(panel, "jLabelCallTypeValue"));
            // A zero duration is shown as "N/A".
            assertEquals("N/A", text(panel, "jLabelCallDurationValue"));
            return null;
        });
        // The finally block puts back "no filter" even when an assertion fails, so later checks
        // see every call.
        try {
            String[] buttons = {"jRadioButtonReceive", "jRadioButtonEmit", "jRadioButtonMissed"};
            // Buttons are indexed by type - 1: received 1, emitted 2, missed 3. The missed filter
            // is left selected after the loop.
            for (int type = 1; type <= 3; type++) {
                int expected = type;
                List<Integer> types = types(panel, buttons[type - 1]);
                assertFalse(types.isEmpty());
                assertTrue(types.stream().allMatch(t -> t == expected));
            }
            // avec le filtre "manque", seuls les appels manques arrives ensuite s'affichent
            receiveCalls("903/s/null/s/" + number + "/s/" + (now + 1000) + "/s/20/s/1/s/0",
                    "904/s/null/s/" + number + "/s/" + (now + 2000) + "/s/0/s/3/s/0");
            // Call 904 (missed, newest) tops the filtered list while call 903, type 1, stays
            // hidden.
            assertEquals(904, onEdt(() -> ((Call) list.getModel().getElementAt(0)).getId()).intValue());
            assertTrue(onEdt(() -> ((AbstractButton) find(panel, "jRadioButtonMissed")).isSelected()));
            // A null button reads the list without clicking any filter.
            assertTrue(types(panel, null).stream().allMatch(t -> t == 3));
        } finally {
            types(panel, "jRadioButtonNoFilter");
        }
        // Calls 901 to 904 each add one row once the filter is removed.
        assertEquals(all + 4, types(panel, "jRadioButtonNoFilter").size());
    }

    /**
     * Clique le bouton de filtre (s'il est donne) et rend les types des appels affiches.
     */
    static List<Integer> types(JComponent panel, String button) throws Exception {
        return onEdt(() -> {
            // The click and the read share one Swing task, so the list is read right after the
            // filter has run.
            if (button != null) {
                ((AbstractButton) find(panel, button)).doClick();
            }
            JList list = find(panel, "jListCallLogByPhone");
            List<Integer> types = new ArrayList<Integer>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                types.add(((Call) list.getModel().getElementAt(i)).getType());
            }
            return types;
        });
    }

    /**
     * Des appels qui arrivent comme Communication les remet: un bloc sur le thread Swing.
     */
    static void receiveCalls(String... lines) throws Exception {
        onEdt(() -> {
            // The block size is the number of lines, one call per line, fed to the receiver that
            // Communication's device holds.
            Communication.getInstance().getPhoneDevice().getCallLogReceiver()
                    .init(new BufferedReader(new StringReader(String.join("\n", lines))), lines.length);
            return null;
        });
    }

    /**
     * Takes pairs of number and text. Each pair gets timestamp time - i, where i is the pair's
     * array index, so thread(2, 3000, n1, "b", n2, "c") gives "b" at 3000 and "c" at 2998. Every
     * message has type 1. An odd argument count throws ArrayIndexOutOfBoundsException.
     */
    static ThreadTchat thread(int id, long time, String... numbersAndTexts) {
        ThreadTchat thread = new ThreadTchat("" + id);
        for (int i = 0; i < numbersAndTexts.length; i += 2) {
            thread.addFirstSms(new Sms("1", numbersAndTexts[i], "" + (time - i), numbersAndTexts[i + 1], 1));
        }
        return thread;
    }

    /**
     * Tous les evenements que le modele envoie, dans l'ordre.
     */
    static List<ListDataEvent> events(ListModel model) {
        // The returned list is live: it keeps growing as the model fires events after this call.
        List<ListDataEvent> events = new ArrayList<ListDataEvent>();
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.add(e);
            }
            public void intervalRemoved(ListDataEvent e) {
                events.add(e);
            }
            public void contentsChanged(ListDataEvent e) {
                events.add(e);
            }
        });
        return events;
    }

    @Test
    public void threadModelNamesFromContactsSortsAndReplacesSendingMessage() throws Exception {
        ThreadSmsModel model = new ThreadSmsModel();
        List<ListDataEvent> events = events(model);
        // Contacts go through update with a DirectoryReceiver source so the model can name
        // threads. "+33622222222" is expected to match "0622222222".
        for (String[] person : new String[][]{{"Anne", "0611111111"}, {"Paul", "+33622222222"}}) {
            Contact contact = new Contact(1, person[0], 0, 0, 0);
            contact.addPhone(new Phone("1", person[1], "2"));
            model.update(new DirectoryReceiver(), contact);
        }
        SmsReceiver receiver = new SmsReceiver();
        model.update(receiver, thread(1, 1000, "+33611111111", "a"));
        model.update(receiver, thread(2, 3000, "0611111111", "b", "0622222222", "c"));
        model.update(receiver, thread(3, 2000, "0633333333", "d"));
        // Last messages at 3000, 2000 and 1000 give order 2, 3, 1.
        assertEquals(List.of(2, 3, 1), ids(model));
        assertEquals("Anne", model.findThreadByThreadId(1).getName());
        assertEquals("Anne, Paul", model.findThreadByThreadId(2).getName());
        assertEquals("", model.findThreadByThreadId(3).getName());
        // The contact updates are expected to fire no events, so the third event is the insertion
        // of thread 3, with the thread itself as its source.
        assertSame(model.findThreadByThreadId(3), events.get(2).getSource());
        assertEquals(ListDataEvent.INTERVAL_ADDED, events.get(2).getType());

        // le message "en cours d'envoi" est remplace par celui du telephone, la discussion monte
        ThreadTchat anne = model.findThreadByThreadId(1);
        // The sending copy has id "null" and timestamp 4000. The confirmed thread carries the same
        // timestamp with type 2, so it must replace that message: the size stays 2, and the thread
        // moves to the top.
        anne.addLastSms(new Sms("null", "+33611111111", "4000", "envoi", true));
        ThreadTchat confirmed = thread(1, 1000, "+33611111111", "a");
        confirmed.addLastSms(new Sms("null", "+33611111111", "4000", "envoi", 2));
        model.update(receiver, confirmed);
        assertEquals(List.of(1, 2, 3), ids(model));
        assertEquals(2, anne.getThread().size());
        assertFalse(anne.getLastMessage().isSending());
        assertEquals("envoi", anne.getLastMessage().getMessage());
        ListDataEvent last = events.get(events.size() - 1);
        assertEquals(ListDataEvent.CONTENTS_CHANGED, last.getType());
        assertSame(anne, last.getSource());

        // un message recu s'ajoute apres les autres
        ThreadTchat received = thread(3, 5000, "0633333333", "e");
        // "e" at 5000 is added after "d". Thread 3 moves from index 2 to index 0, so the event
        // covers rows 0 to 2.
        model.update(receiver, received);
        assertEquals(List.of(3, 1, 2), ids(model));
        assertEquals(List.of("d", "e"), texts(model.findThreadByThreadId(3)));
        // toutes les lignes entre l'ancienne et la nouvelle place changent
        assertEquals(0, events.get(events.size() - 1).getIndex0());
        assertEquals(2, events.get(events.size() - 1).getIndex1());
        // Threads compare equal when their last messages share a timestamp, whatever their
        // numbers.
        assertEquals(0, thread(5, 1000, "06", "x").compareTo(thread(6, 1000, "07", "y")));
    }

    static List<Integer> ids(ThreadSmsModel model) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < model.getSize(); i++) {
            ids.add(((ThreadTchat) model.getElementAt(i)).getThreadId());
        }
        return ids;
    }

    static List<String> texts(ThreadTchat thread) {
        List<String> texts = new ArrayList<String>();
        for (Sms sms : thread.getThread()) {
            texts.add(sms.getMessage());
        }
        return texts;
    }

    @Test
    public void callsSortNewestFirstWithDurationAndTypeTexts() throws Exception {
        CallLogListModel model = new CallLogListModel();
        List<ListDataEvent> events = events(model);
        // Rows are {id, duration, type}, and the timestamp is "170000000000" + id, so id 4 is
        // newest. Type 7 is expected to have empty type text, and 3600 s to read "1 heure " with a
        // trailing space.
        int[][] calls = {{1, 3725, 1}, {3, 0, 3}, {2, 65, 2}, {4, 3600, 7}};
        for (int[] c : calls) {
            model.update(null, new Call(c[0], "null", "0600000000", "170000000000" + c[0], c[1], c[2], 2));
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) {
            Call call = (Call) model.getElementAt(i);
            shown.add(call.getId() + " " + call.getTypeToString() + " " + call.getDurationFormatted());
        }
        assertEquals(List.of("4  1 heure ", "3 Appel Manqué N/A", "2 Appel Sortant 1 minute 5 sec",
                "1 Appel Entrant 1 heure 2 minute 5 sec"), shown);
        // Insertion indexes: 1 at 0, 3 above it at 0, 2 between them at 1, 4 at 0.
        assertEquals(List.of(0, 0, 1, 0), events.stream().map(ListDataEvent::getIndex0).toList());
    }

    static boolean dark(BufferedImage image, int x, int y) {
        Color c = new Color(image.getRGB(x, y), true);
        // Dark means mostly opaque with R + G + B below 300.
        return c.getAlpha() > 128 && c.getRed() + c.getGreen() + c.getBlue() < 300;
    }

    static boolean darkIn(BufferedImage image, int x0, int x1, int y0, int y1) {
        // Bounds are clamped to the image and both ranges are half-open.
        for (int y = Math.max(0, y0); y < Math.min(image.getHeight(), y1); y++) {
            for (int x = Math.max(0, x0); x < Math.min(image.getWidth(), x1); x++) {
                if (dark(image, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void balloonHasOneRowPerLineAndDrawsSmileysForLabels() throws Exception {
        String text = "Un message assez long pour que la bulle le range sur plusieurs lignes, "
                + "avec des mots de toutes les tailles et encore quelques mots pour finir";
        // Checks both a received message and one still sending.
        for (boolean sending : new boolean[]{false, true}) {
            Sms sms = sending ? new Sms("null", "0611111111", "1700000000000", text, true)
                    : new Sms("1", "0611111111", "1700000000000", text, 1);
            BufferedImage image = onEdt(() -> new Balloon(sms).getImage());
            // hauteur: bords (28 ou 30) + 20 par ligne - 12
            int rows = (image.getHeight() - 6) / 20;
            assertTrue(rows >= 3);
            for (int row = 1; row <= rows; row++) {
                assertTrue("ligne " + row, darkIn(image, 0, image.getWidth(), 20 * row - 8, 20 * row));
            }
            assertFalse(darkIn(image, 0, image.getWidth(), 20 * rows + 5, image.getHeight()));
        }
        // A one-line received message is expected to be 34 pixels tall.
        assertEquals(34, (int) onEdt(() -> new Balloon(new Sms("1", "06", "1700000000000", "Court", 1)).getImage().getHeight()));

        // chaque etiquette est remplacee par son image (vide ici): rien n'est ecrit apres "Ok"
        BufferedImage smileys = onEdt(() -> new Balloon(new Sms("1", "06", "1700000000000", "Ok :) :D (k)", 1)).getImage());
        // Width of "Ok" in the 14-point plain font the balloon is expected to use. Dark pixels
        // must lie within x 15 to 15 + width and none from 2 pixels beyond, so ":)", ":D" and
        // "(k)" draw no text.
        int ok = new JLabel().getFontMetrics(new Font("Comic Sans MS", Font.PLAIN, 14)).stringWidth("Ok");
        assertTrue(darkIn(smileys, 15, 15 + ok, 0, smileys.getHeight()));
        assertFalse(darkIn(smileys, 15 + ok + 2, smileys.getWidth(), 0, smileys.getHeight()));
    }

    @Test
    public void yesterdayIsNoonOfTheDayBeforeAlsoInTheAfternoon() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // un fuseau ou il est 18 h en ce moment
            int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // The offset (18 - hour + 36) % 24 - 12 makes the local hour 18. Example: UTC 9 gives
            // 45 % 24 - 12 = +9, and UTC 20 gives 34 % 24 - 12 = -2.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (18 - hour + 36) % 24 - 12)));
            Calendar noon = Calendar.getInstance();
            noon.add(Calendar.DATE, -1);
            // Only the hour is set, so the expected value is yesterday at 12 with the current
            // minutes and seconds, within 2000 ms.
            noon.set(Calendar.HOUR_OF_DAY, 12);
            assertEquals(noon.getTimeInMillis(), UtilDate.getTimestampYesterday(), 2000);
        } finally {
            // The default time zone is JVM-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void threadRendererCutsLongMessageBeforeItsDate() throws Exception {
        String longText = "Bonjour, je voulais te dire que le rendez-vous de demain est avance a neuf heures";
        long time = 1577880000000L;
        // The date uses the default locale and time zone, as the renderer is expected to.
        String date = new SimpleDateFormat("dd MMM").format(new Date(time));
        Font font = new Font("DejaVu Sans", Font.PLAIN, 11);
        FontMetrics metrics = new JLabel().getFontMetrics(font);
        for (String text : new String[]{longText, "Court"}) {
            ThreadTchat thread = new ThreadTchat("1");
            thread.addFirstSms(new Sms("1", "0611111111", "" + time, text, 1));
            BufferedImage drawn = onEdt(() -> (BufferedImage) ((ImageIcon) ((JLabel) new ThreadRenderer()
                    .getListCellRendererComponent(new JList(), thread, 0, false, false)).getIcon()).getImage());
            String shown = null;
            // Finds the shortest prefix k whose "prefix..." line, or the whole text once k reaches
            // its length, matches the drawn pixels exactly.
            for (int k = 1; k <= text.length() && shown == null; k++) {
                // trim drops a space that would sit before "...".
                String candidate = k < text.length() ? text.substring(0, k).trim() + "..." : text;
                if (sameContent(drawn, candidate, date, font, metrics)) {
                    shown = candidate;
                }
            }
            assertNotNull(shown);
            // Only the long text may be cut, and what is shown must end left of the date, with the
            // 5-pixel start included.
            assertEquals(text.equals(longText), shown.endsWith("..."));
            assertTrue(5 + metrics.stringWidth(shown) < 190 - metrics.stringWidth(date));
        }
    }

    /**
     * La ligne du message dessinee est-elle celle de ce texte et de cette date?
     */
    static boolean sameContent(BufferedImage drawn, String text, String date, Font font, FontMetrics metrics) {
        // Redraws the expected line on a 200 x 40 ARGB image: antialiased black, text at x 5 and
        // the date ending at x 190, both on baseline 35. Only rows 20 to 39 are compared, so the
        // drawn image must be at least that size, and its upper part is ignored.
        BufferedImage expected = new BufferedImage(200, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = expected.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(text, 5, 35);
        g.drawString(date, 190 - metrics.stringWidth(date), 35);
        g.dispose();
        for (int y = 20; y < 40; y++) {
            for (int x = 0; x < 200; x++) {
                if (drawn.getRGB(x, y) != expected.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
