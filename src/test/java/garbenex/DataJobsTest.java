/*
 * Exercises the contact export (CSV and vCard), the update check and download, and the save/load
 * of contacts, threads and calls. Most tests drive the running window through its menu items via
 * the GuiTestSupport helpers, while others call the exporter, serializer or update protocol
 * directly on hand-built objects. The update tests start a local Python HTTP server on port 8741
 * and point the app at it through the garbenex.update.url system property. Message boxes are read
 * and closed by scanning open windows. Files are checked after being deleted first, so that stale
 * content from an earlier run cannot pass.
 */
package garbenex;

import static garbenex.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import garbenex.com.kfadli.model.ThreadSmsModel;
import garbenex.com.kfadli.serialization.DeserializeDirectory;
import garbenex.com.kfadli.serialization.SerializeDirectory;
import garbenex.com.kfadli.update.Protocol;
import garbenex.com.kfadli.update.Version;
import garbenex.com.kfadli.util.StringUtil;
import garbenex.com.kfadli.util.exporter.ContactExporter;
import garbenex.entity.Call;
import garbenex.entity.Sms;
import garbenex.entity.ThreadTchat;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;
import garbenex.gui.component.panel.TchatPanel;

/**
 * J12 export des contacts, J16 mises a jour (service de remplacement stubs/update-server sur le
 * port 8741), J17 sauvegarde et chargement, et les regles sur lesquelles ils reposent.
 */
public class DataJobsTest {

    /**
     * Base URL of the local update server; its host and port must match the ones startUpdateServer
     * binds and polls.
     */
    static final String UPDATES = "http://127.0.0.1:8741/";

    /**
     * Walks every menu of the main frame's menu bar and returns the first item whose text equals
     * the given label. The null check skips entries for which JMenu.getItem returns null, such as
     * separators. When nothing matches it throws an AssertionError, which fails the calling test
     * with the missing label.
     */
    static JMenuItem menuItem(String text) {
        JMenuBar bar = ((JFrame) mainFrame()).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        // Only reached after every menu and item has been checked without a match.
        throw new AssertionError("pas d'entree de menu " + text);
    }

    /**
     * Clique l'entree du menu sur le thread Swing et attend la fin de son action.
     */
    static void runMenu(String text) throws Exception {
        onEdt(() -> {
            menuItem(text).doClick();
            return null;
        });
    }

    /**
     * Finds a showing JDialog whose first content component is a JOptionPane and returns that
     * pane. It returns null when no message box is open, which is the condition closeMessage polls
     * on.
     */
    static JOptionPane optionPane() {
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()
                    && ((JDialog) window).getContentPane().getComponentCount() > 0
                    && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
            }
        }
        return null;
    }

    /**
     * Attend la boite de message (JOptionPane), rend son texte et la ferme.
     */
    static String closeMessage() throws Exception {
        // The message box is opened by an action queued elsewhere, so the test thread polls until
        // it appears instead of reading at once.
        waitFor(() -> optionPane() != null, "boite de message");
        return onEdt(() -> {
            JOptionPane pane = optionPane();
            // The window is disposed first so that the next test does not find the same box again.
            // The pane object stays readable after disposal, so its message can still be returned.
            javax.swing.SwingUtilities.getWindowAncestor(pane).dispose();
            return String.valueOf(pane.getMessage());
        });
    }

    /**
     * Le service de mise a jour de remplacement, comme le README le demarre.
     */
    static Process startUpdateServer() throws Exception {
        // Serves the stubs/update-server folder over HTTP on loopback port 8741, with errors
        // merged into standard output.
        Process server = new ProcessBuilder("python3", "-m", "http.server", "8741", "--bind", "127.0.0.1",
                "--directory", "stubs/update-server").redirectErrorStream(true).start();
        // Deadline of 10 seconds for the server to start accepting connections.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // A successful connect proves the port is listening. The probe socket is closed at
            // once by try-with-resources.
            try (Socket socket = new Socket("127.0.0.1", 8741)) {
                return server;
            } catch (Exception notYet) {
                // After the deadline the process is killed and the test fails. fail throws, so the
                // loop cannot spin forever.
                if (System.currentTimeMillis() > end) {
                    server.destroy();
                    fail("le service de mise a jour ne demarre pas");
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Waits for the process to exit after destroying it, so a later start on the same port does
     * not race the old process.
     */
    static void stop(Process server) throws Exception {
        server.destroy();
        server.waitFor();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Copies the list model's elements on the Swing thread into a plain list that the test thread
     * can compare later.
     */
    static List<Object> elements(JList list) throws Exception {
        return onEdt(() -> {
            List<Object> all = new ArrayList<Object>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                all.add(list.getModel().getElementAt(i));
            }
            return all;
        });
    }

    @Test
    public void j12ExportMenusWriteCsvAndVCardOfTheListedContacts() throws Exception {
        connected();
        // Both export files are deleted first, so reading them below proves that these menu
        // actions wrote them.
        download("contactDirectory.csv").delete();
        download("VCard.vcf").delete();
        runMenu("Exporter les contacts (CSV)");
        runMenu("Exporter les contacts (vCard)");
        String csv = read(download("contactDirectory.csv"));
        String vcf = read(download("VCard.vcf"));
        // Compares the exports against the contacts actually displayed in the main list.
        List<Object> contacts = elements(onEdt(() -> find(mainFrame(), "jListContact")));
        assertFalse(contacts.isEmpty());
        List<String> rows = Arrays.asList(csv.split("\n"));
        assertEquals("id; display_name; last_time_contacted; times_contacted; starred; phoneId; phoneType; phoneNumber", rows.get(0));
        // One CSV row per contact after the header, since every phone of a contact goes on the
        // same row (see csvRowCarriesEveryPhone).
        assertEquals(contacts.size(), rows.size() - 1);
        // Splitting on the marker yields one more piece than there are cards. For example, two
        // cards give three pieces, so 3 - 1 = 2.
        assertEquals(contacts.size(), vcf.split("BEGIN:VCARD").length - 1);
        for (Object o : contacts) {
            Contact contact = (Contact) o;
            // Finds the contact's row by its "id; name; " prefix, e.g. "904; Anne Roux; ". The row
            // is null when the contact has no row.
            String row = rows.stream().filter(r -> r.startsWith(contact.getId() + "; " + contact.getDisplayName() + "; ")).findFirst().orElse(null);
            assertNotNull(contact.getDisplayName(), row);
            assertTrue(vcf.contains("FN:" + contact.getDisplayName() + "\n"));
            for (Phone phone : contact.getPhones()) {
                assertTrue(row.contains("; " + phone.getId() + "; " + phone.getType() + "; " + phone.getNumber()));
                // The vCard only has to hold each phone number at the end of a line after a colon,
                // whatever its TEL type label.
                assertTrue(vcf.contains(":" + phone.getNumber() + "\n"));
            }
            for (Email email : contact.getEmails()) {
                assertTrue(vcf.contains("EMAIL;TYPE=INTERNET:" + email.getAddress() + "\n"));
            }
        }
    }

    @Test
    public void j16NewerBuildIsShownAndDownloadedIntoTheDownloadFolder() throws Exception {
        app();
        Process server = startUpdateServer();
        try {
            // The update URL is read from this system property, so setting it before the click
            // redirects the check to the local server.
            System.setProperty("garbenex.update.url", UPDATES + "updates.xml");
            // Deleted so the byte comparison at the end proves a fresh download.
            download("version-1.1.2.txt").delete();
            // The click is queued with later instead of run through onEdt, so the test thread
            // stays free to wait for the dialog the click opens.
            later(() -> menuItem("Rechercher des mises à jour").doClick());
            waitFor(() -> dialog("Mise à jour disponible") != null, "fenetre de mise a jour");
            JDialog updater = onEdt(() -> dialog("Mise à jour disponible"));
            assertEquals("Version 1.1.2", onEdt(() -> text(updater, "jLabelVersionName")));
            assertTrue(onEdt(() -> ((JTextComponent) find(updater, "jTextAreaChangeLog")).getText()).startsWith("- Export des contacts"));
            later(() -> ((AbstractButton) find(updater, "jButtonDownload")).doClick());
            assertEquals("La nouvelle version a été téléchargée avec succès dans le repertoire de telechargement", closeMessage());
            waitFor(() -> !updater.isShowing(), "fermeture de la fenetre de mise a jour");
            // The downloaded file must match the served stub file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/update-server/nouvelle-version.txt").toPath()),
                    Files.readAllBytes(download("version-1.1.2.txt").toPath()));
        } finally {
            stop(server);
        }
    }

    @Test
    public void j17SaveThenLoadShowsTheSavedDataInEveryListAndTheDetails() throws Exception {
        connected();
        // The three save files are removed, so their non-zero length afterwards proves the save
        // menu wrote each one.
        for (String name : new String[]{"contacts.serial", "thread.serial", "callLog.serial"}) {
            new File(name).delete();
        }
        runMenu("Sauvegarder les données");
        for (String name : new String[]{"contacts.serial", "thread.serial", "callLog.serial"}) {
            assertTrue(name, new File(name).length() > 0);
        }
        JTabbedPane tabs = onEdt(() -> find(mainFrame(), "mainTabbedPane"));
        JList contactList = onEdt(() -> find(mainFrame(), "jListContact"));
        JList threadList = onEdt(() -> find((JComponent) tabs.getComponentAt(1), "jListThread"));
        // Tab index 0 holds the contacts, 1 the threads and 2 the call log. The lookups depend on
        // this order.
        JList callList = onEdt(() -> find((JComponent) tabs.getComponentAt(2), "jListCallLogByPhone"));
        // le filtre choisi du journal d'appels reste applique apres le chargement
        JComponent callTab = onEdt(() -> (JComponent) tabs.getComponentAt(2));
        onEdt(() -> {
            ((AbstractButton) find(callTab, "jRadioButtonMissed")).doClick();
            return null;
        });
        List<Object> contactsBefore = elements(contactList);
        List<Object> threadsBefore = elements(threadList);
        List<Object> callsBefore = elements(callList);

        // Loading happens after the snapshots, so any difference below comes from the load.
        runMenu("Charger les données");

        // chaque liste montre les objets charges, pas ceux d'avant, avec le meme contenu
        List<Object> contacts = elements(contactList);
        List<Object> threads = elements(threadList);
        List<Object> calls = elements(callList);
        assertEquals(contactsBefore.size(), contacts.size());
        assertEquals(threadsBefore.size(), threads.size());
        assertEquals(callsBefore.size(), calls.size());
        for (int i = 0; i < contacts.size(); i++) {
            // assertNotSame proves the list now holds newly deserialized objects. The equality
            // check on name, id or thread id proves the content and order survived.
            assertNotSame(contactsBefore.get(i), contacts.get(i));
            assertEquals(((Contact) contactsBefore.get(i)).getDisplayName(), ((Contact) contacts.get(i)).getDisplayName());
        }
        for (int i = 0; i < threads.size(); i++) {
            assertNotSame(threadsBefore.get(i), threads.get(i));
            assertEquals(((ThreadTchat) threadsBefore.get(i)).getThreadId(), ((ThreadTchat) threads.get(i)).getThreadId());
        }
        for (int i = 0; i < calls.size(); i++) {
            // Every call row still carries type 3, the value shown while the missed filter chosen
            // before loading was active.
            assertEquals(3, ((Call) calls.get(i)).getType());
            assertNotSame(callsBefore.get(i), calls.get(i));
            assertEquals(((Call) callsBefore.get(i)).getId(), ((Call) calls.get(i)).getId());
        }

        // Clears the filter, so allCalls holds every call and not just the filtered ones.
        onEdt(() -> {
            ((AbstractButton) find(callTab, "jRadioButtonNoFilter")).doClick();
            return null;
        });
        List<Object> allCalls = elements(callList);

        // les details d'un contact qui a une discussion et des appels: infos, discussion, appels
        ThreadSmsModel threadModel = (ThreadSmsModel) threadList.getModel();
        // Looks for a contact with a phone that has both at least one call and a thread. This
        // guarantees that the detail view shows both tabs checked below.
        Contact contact = null;
        Phone phone = null;
        for (Object o : contacts) {
            for (Phone p : ((Contact) o).getPhones()) {
                // Call and phone numbers are compared through StringUtil.getKeyNumber on both
                // sides rather than as raw strings.
                boolean called = allCalls.stream().anyMatch(c -> StringUtil.getKeyNumber(((Call) c).getNumber()).equals(StringUtil.getKeyNumber(p.getNumber())));
                // The contact == null test keeps the first match and ignores later ones.
                if (contact == null && called && threadModel.findThreadByPhoneNumber(p.getNumber()) != null) {
                    contact = (Contact) o;
                    phone = p;
                }
            }
        }
        assertNotNull(contact);
        // An effectively final copy, because the lambdas below cannot capture the reassigned
        // local.
        Contact chosen = contact;
        ThreadTchat thread = threadModel.findThreadByPhoneNumber(phone.getNumber());
        // The thread found through the model must be one of the objects shown in the thread list.
        assertTrue(threads.contains(thread));
        onEdt(() -> {
            contactList.setSelectedValue(chosen, true);
            return null;
        });
        JTabbedPane details = onEdt(() -> find((JComponent) tabs.getComponentAt(0), "contentTab"));
        assertEquals(chosen.getDisplayName(), onEdt(() -> text(details, "jLabelDisplayName")));
        assertTrue(onEdt(() -> text(details, "jLabelNumberValue")).contains(phone.getNumber()));
        String discussion = "Discussion: " + phone.getNumber();
        // The discussion tab is found by its title, "Discussion: " followed by the phone number.
        // indexOfTab returns -1 if no tab has this title, and getComponentAt then throws.
        TchatPanel chat = onEdt(() -> (TchatPanel) details.getComponentAt(details.indexOfTab(discussion)));
        assertSame(thread, onEdt(() -> chat.getThreadTchat()));
        // The chat list shows exactly as many messages as the thread holds.
        assertEquals(thread.getThread().size(), (int) onEdt(() -> ((JList) find(chat, "jListSms")).getModel().getSize()));
        List<Object> contactCalls = elements(onEdt(() -> find((JComponent) details.getComponentAt(details.indexOfTab("Journal d'appels")), "jListCallLogByPhone")));
        assertFalse(contactCalls.isEmpty());
        // The contact's call tab may show only calls that also appear in the unfiltered log.
        assertTrue(allCalls.containsAll(contactCalls));
    }

    @Test
    public void protocolReadsEveryVersionAndUpdaterAnswersWithoutNewerBuildOrServer() throws Exception {
        app();
        Process server = startUpdateServer();
        try {
            System.setProperty("garbenex.update.url", UPDATES + "updates.xml");
            // Parses the served updates.xml directly and checks both entries in order: builds 111
            // and 112, their names, change log, download URL and destination file name.
            List<Version> versions = new Protocol().getVersion();
            assertEquals(2, versions.size());
            assertEquals(111, versions.get(0).getBuild());
            assertEquals("Version 1.1.1", versions.get(0).getName());
            assertEquals(112, versions.get(1).getBuild());
            assertEquals("Version 1.1.2", versions.get(1).getName());
            assertTrue(versions.get(1).getChangeLog().contains("Sauvegarde des donnees plus rapide"));
            assertEquals(UPDATES + "nouvelle-version.txt", versions.get(1).getUrl());
            assertEquals("version-1.1.2.txt", versions.get(1).getDestination());

            // This feed has no newer build, so the menu answers with the "no new version" message
            // instead of opening a dialog.
            System.setProperty("garbenex.update.url", UPDATES + "updates-aucune.xml");
            later(() -> menuItem("Rechercher des mises à jour").doClick());
            assertEquals("Pas de nouvelles version disponible pour le moment", closeMessage());
        } finally {
            stop(server);
        }
        // A truncated XML file, served through a file: URL, makes parsing fail. The app reports it
        // with the same connection error message as a missing server.
        File broken = download("casse.xml");
        Files.write(broken.toPath(), "<versions><version>".getBytes("UTF-8"));
        System.setProperty("garbenex.update.url", broken.toURI().toString());
        later(() -> menuItem("Rechercher des mises à jour").doClick());
        assertEquals("Impossible de se connecter au service, vérifiez votre connection internet", closeMessage());
        // The server was stopped in the finally block, so this URL now refuses connections and
        // yields the connection error.
        System.setProperty("garbenex.update.url", UPDATES + "updates.xml");
        later(() -> menuItem("Rechercher des mises à jour").doClick());
        assertEquals("Impossible de se connecter au service, vérifiez votre connection internet", closeMessage());
        // Neither failure may leave an update dialog open.
        assertNull(onEdt(() -> dialog("Mise à jour disponible")));
    }

    @Test
    public void vCardNameFieldAndPhoneLabels() throws Exception {
        app();
        // The N field is built from the display name split on spaces. "Jean" gives N:;Jean;;;,
        // "Marie Dupont" gives N:Dupont;Marie;;;, and "Jean Paul Dupont" gives
        // N:Dupont;Jean;Paul;;. With "Luc " the FN keeps the trailing space while N is ;Luc.
        Contact one = new Contact(901, "Jean", 0, 0, 0);
        Contact two = new Contact(902, "Marie Dupont", 0, 0, 0);
        Contact three = new Contact(903, "Jean Paul Dupont", 0, 0, 0);
        Contact four = new Contact(907, "Luc ", 0, 0, 0);
        // Phone types 0 to 6, each number ending in its own type digit. The assertion below shows
        // the TYPE label the exporter writes for each one, e.g. type 3 becomes WORK,FAX.
        for (int type = 0; type <= 6; type++) {
            three.addPhone(new Phone("" + type, "060000000" + type, "" + type));
        }
        // The second argument selects the format: here 1 writes VCard.vcf, while 0 in the next
        // test writes contactDirectory.csv.
        new ContactExporter(new Object[]{one, two, three, four}, 1);
        String vcf = read(download("VCard.vcf"));
        assertTrue(vcf.contains("FN:Jean\nN:;Jean;;;\n"));
        assertTrue(vcf.contains("FN:Marie Dupont\nN:Dupont;Marie;;;\n"));
        assertTrue(vcf.contains("FN:Jean Paul Dupont\nN:Dupont;Jean;Paul;;\n"));
        assertTrue(vcf.contains("FN:Luc \nN:;Luc;;;\n"));
        assertTrue(vcf.contains("TEL;TYPE=HOME:0600000000\nTEL;TYPE=WORK:0600000001\nTEL;TYPE=CELL:0600000002\n"
                + "TEL;TYPE=WORK,FAX:0600000003\nTEL;TYPE=HOME,FAX:0600000004\nTEL;TYPE=PAGER:0600000005\n"
                + "TEL;TYPE=OTHER:0600000006\nEND:VCARD"));
    }

    @Test
    public void csvRowCarriesEveryPhone() throws Exception {
        app();
        Contact contact = new Contact(904, "Anne Roux", 1700000000000L, 5, 1);
        contact.addPhone(new Phone("21", "0611111111", "2"));
        contact.addPhone(new Phone("22", "0122222222", "0"));
        contact.addPhone(new Phone("23", "0133333333", "1"));
        new ContactExporter(new Object[]{contact}, 0);
        String[] rows = read(download("contactDirectory.csv")).split("\n");
        assertEquals(2, rows.length);
        // All three phones follow the contact fields on one row, each as id, type and number in
        // the order they were added.
        assertEquals("904; Anne Roux; 1700000000000; 5; 1; 21; 2; 0611111111; 22; 0; 0122222222; 23; 1; 0133333333", rows[1]);
    }

    @Test
    public void smsCsvQuotesTextWithSeparatorQuoteOrLineBreak() throws Exception {
        app();
        ThreadTchat thread = new ThreadTchat("1");
        thread.setName("Csv Sms");
        thread.addLastSms(new Sms("1", "0611111111", "1700000000000", "Simple", 1));
        // The second text holds the separator, double quotes and a line break. The CSV wraps it in
        // quotes and doubles each inner quote, so "non" becomes ""non"" and the line break stays
        // inside the quoted field.
        thread.addLastSms(new Sms("null", "0611111111", "1700000060000", "Oui; \"non\"\npeut-etre", 2));
        thread.exportSms();
        String csv = read(download("Csv Sms.csv"));
        // Plain text is written unquoted, directly followed by the next row.
        assertTrue(csv.contains("; Simple\nmoi;"));
        assertTrue(csv.endsWith("; \"Oui; \"\"non\"\"\npeut-etre\"\n"));
    }

    @Test
    public void savedContactsComeBackWithPhonesAndEmails() throws Exception {
        Contact anne = new Contact(905, "Anne Roux", 1700000000000L, 5, 1);
        anne.addPhone(new Phone("31", "0611111111", "2"));
        anne.addPhone(new Phone("32", "0122222222", "0"));
        anne.addEmail(new Email("41", "anne@example.fr", "1"));
        Contact paul = new Contact(906, "Paul Roux", 0, 0, 0);
        paul.addEmail(new Email("42", "paul@example.fr", "0"));
        // Round trip through the save and load calls. Contacts, phones and emails must come back
        // in the same order with equal field values, including a contact without phones.
        SerializeDirectory.SaveContact(Arrays.asList(anne, paul));
        List<Contact> loaded = DeserializeDirectory.loadContact();
        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            Contact saved = Arrays.asList(anne, paul).get(i);
            Contact back = loaded.get(i);
            assertEquals(saved.getId(), back.getId());
            assertEquals(saved.getDisplayName(), back.getDisplayName());
            assertEquals(saved.getLastCall(false), back.getLastCall(false));
            assertEquals(saved.getTimesContacted(), back.getTimesContacted());
            assertEquals(saved.getStarred(), back.getStarred());
            assertEquals(saved.getPhones().size(), back.getPhones().size());
            for (int j = 0; j < saved.getPhones().size(); j++) {
                assertEquals(saved.getPhones().get(j).getId(), back.getPhones().get(j).getId());
                assertEquals(saved.getPhones().get(j).getNumber(), back.getPhones().get(j).getNumber());
                assertEquals(saved.getPhones().get(j).getType(), back.getPhones().get(j).getType());
            }
            assertEquals(saved.getEmails().size(), back.getEmails().size());
            for (int j = 0; j < saved.getEmails().size(); j++) {
                assertEquals(saved.getEmails().get(j).getId(), back.getEmails().get(j).getId());
                assertEquals(saved.getEmails().get(j).getAddress(), back.getEmails().get(j).getAddress());
                assertEquals(saved.getEmails().get(j).getType(), back.getEmails().get(j).getType());
            }
        }
    }
}
