/*
 * Drives the running application through its Swing components: start-up tabs and state, USB and
 * Wi-Fi connection, a phone that does not answer, debug logging and a second connection. Tests run
 * in method-name order, and the later ones depend on the earlier ones: j02 starts and stops its
 * own phone process, j03 runs while nothing listens, j04 connects over Wi-Fi and does not
 * disconnect, and j05 and j06 go through connected(). The static helpers walk the component tree;
 * findOfType and buttons are reused by ContactJobsTest.
 */
package garbenex;

import static garbenex.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.util.Log;

/**
 * J1 demarrage, J3 USB, J4 deconnexion et telephone injoignable, J2 Wi-Fi, J19 debug: dans cet
 * ordre, la connexion Wi-Fi reste ouverte pour les tests suivants.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppJobsTest {

    /**
     * Searches every menu of the main frame's menu bar for items whose text matches exactly and
     * clicks each match; only the top level of each menu is scanned, and getItem returns null for
     * separators, which the null check skips.
     */
    static void clickMenu(String text) throws Exception {
        later(() -> {
            JMenuBar bar = ((javax.swing.JFrame) mainFrame()).getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                for (int j = 0; j < menu.getItemCount(); j++) {
                    JMenuItem item = menu.getItem(j);
                    if (item != null && text.equals(item.getText())) {
                        // No break, so if two items carry the same text both are clicked.
                        item.doClick();
                    }
                }
            }
        });
    }

    @Test
    public void j01StartShowsTabsAndDisconnectedStatus() throws Exception {
        // Checks the state before any connection: four tabs in this exact order, "déconnecté" and
        // the Wi-Fi logo instance itself (assertSame), not merely an equal icon.
        app();
        List<String> titles = onEdt(() -> {
            JTabbedPane tabs = find(mainFrame(), "mainTabbedPane");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                list.add(tabs.getTitleAt(i));
            }
            return list;
        });
        assertEquals(List.of("Contacts", "SMS", "Journal d'appels", "Debug"), titles);
        assertEquals("déconnecté", onEdt(() -> state()));
        assertSame(ApplicationRessources.WIFI_LOGO, onEdt(() -> ((JLabel) find(mainFrame(), "jLabelIconConnection")).getIcon()));
    }

    @Test
    public void j02UsbConnectsThroughAdbWithUsbIcon() throws Exception {
        app();
        // An empty temporary directory given to the phone script, so this phone has no data to
        // send.
        Path empty = Files.createTempDirectory("telephone-vide");
        // Needs python3 on the PATH; the script gets the data directory and the port that
        // Communication connects to.
        Process phone = new ProcessBuilder("python3", "stubs/phone.py", empty.toString(), "" + Communication.PORT).start();
        try {
            // Blocks until the script prints its first line and checks it contains "pret", so the
            // USB click does not race the script's start-up.
            assertTrue(new java.io.BufferedReader(new java.io.InputStreamReader(phone.getInputStream())).readLine().contains("pret"));
            clickMenu("Connexion USB");
            waitFor(() -> "connecté".equals(state()), "connexion USB");
            // USB connection sets CONNEXION to 1; j04 expects 0 after connecting over Wi-Fi.
            assertEquals(1, ApplicationRessources.CONNEXION);
            assertSame(ApplicationRessources.USB_LOGO, onEdt(() -> ((JLabel) find(mainFrame(), "jLabelIconConnection")).getIcon()));
            clickMenu("Déconnexion");
            waitFor(() -> "déconnecté".equals(state()), "deconnexion");
            assertFalse(Communication.getInstance().isConnect());
        } finally {
            // Runs even when an assertion fails, so the process is gone and the port is free for
            // j03 and j04; waitFor blocks until the process has actually ended.
            phone.destroy();
            phone.waitFor();
        }
    }

    @Test
    public void j03UnreachablePhoneGivesErrorAndSendIsRefused() throws Exception {
        app();
        // j02 has stopped its phone and j04 has not started one yet, so nothing answers at this
        // address and an error dialog is expected.
        Communication.getInstance().connect("127.0.0.1");
        assertEquals("Impossible de se connecter au téléphone 127.0.0.1", closeError());
        assertEquals("déconnecté", onEdt(() -> state()));

        // pas connecte: l'envoi d'un SMS affiche son erreur et garde le texte
        JComponent sms = onEdt(() -> (JComponent) ((JTabbedPane) find(mainFrame(), "mainTabbedPane")).getComponentAt(1));
        onEdt(() -> {
            ((JTextComponent) find(sms, "jTextAreaBodySMS")).setText("Bonjour");
            return null;
        });
        // With no connection the send must fail with an error while the typed body stays in the
        // text area.
        later(() -> ((AbstractButton) find(sms, "jButtonSendSMS")).doClick());
        assertEquals("Impossible d'envoyer un SMS sans être connecté", closeError());
        assertEquals("Bonjour", onEdt(() -> ((JTextComponent) find(sms, "jTextAreaBodySMS")).getText()));
    }

    @Test
    public void j04WifiConnectionDownloadsEverything() throws Exception {
        app();
        startPhone();
        clickMenu("Connexion Wi-Fi");
        // Connecting over Wi-Fi first asks for an address in a dialog holding a text field;
        // findInputDialog finds it.
        waitFor(() -> findInputDialog() != null, "question de l'adresse");
        onEdt(() -> {
            JDialog question = findInputDialog();
            ((JTextField) findOfType(question, JTextField.class)).setText("127.0.0.1");
            // Clicks every button labelled OK in the question dialog, which submits the typed
            // address.
            for (AbstractButton button : buttons(question)) {
                if ("OK".equals(button.getText())) {
                    button.doClick();
                }
            }
            return null;
        });
        waitFor(() -> "connecté".equals(state()), "etat connecte");
        assertEquals(0, ApplicationRessources.CONNEXION);
        JList contacts = onEdt(() -> find(mainFrame(), "jListContact"));
        // Six contacts, five threads and eight calls: the counts this test expects from the phone
        // started by startPhone.
        assertEquals(6, (int) onEdt(() -> contacts.getModel().getSize()));
        assertEquals("Camille Leroy", onEdt(() -> contacts.getModel().getElementAt(0).toString()));
        JTabbedPane tabs = onEdt(() -> find(mainFrame(), "mainTabbedPane"));
        assertEquals(5, (int) onEdt(() -> ((JList) find((JComponent) tabs.getComponentAt(1), "jListThread")).getModel().getSize()));
        assertEquals(8, (int) onEdt(() -> ((JList) find((JComponent) tabs.getComponentAt(2), "jListCallLogByPhone")).getModel().getSize()));
        // Photos of contacts 1 and 3 must have been downloaded and be non-empty.
        assertTrue(download("1.jpg").length() > 0);
        assertTrue(download("3.jpg").length() > 0);
    }

    @Test
    public void j05DebugModeLogsRawLinesAndMessages() throws Exception {
        connected();
        assertTrue(ApplicationRessources.DEBUG);
        String log = new String(Files.readAllBytes(download("log.txt").toPath()), "UTF-8");
        // The raw lines received from the phone, with their "/s/" field separators, appear in
        // log.txt when DEBUG is set.
        assertTrue(log.contains("1/s/Marie Dupont/s/"));
        assertTrue(log.contains("1/s/Marie Dupont/s/+33612345678/s/"));
        // The debug text area is checked with waitFor, since the line may show up there only after
        // Log.write returns.
        Log.write("message de test");
        JTextComponent debug = onEdt(() -> find(mainFrame(), "jTextAreaDebug"));
        waitFor(() -> debug.getText().contains("message de test"), "ligne de debug");
    }

    @Test
    public void j06ReconnectionReplacesTheListsInsteadOfDoublingThem() throws Exception {
        // The list size taken after the first connection must equal the size after disconnecting
        // and connecting again, so a second download replaces the list rather than appending to
        // it.
        connected();
        JList contacts = onEdt(() -> find(mainFrame(), "jListContact"));
        int before = onEdt(() -> contacts.getModel().getSize());
        clickMenu("Déconnexion");
        waitFor(() -> "déconnecté".equals(state()), "deconnexion");
        connected();
        assertEquals(before, (int) onEdt(() -> contacts.getModel().getSize()));
    }

    /**
     * Returns the first showing JDialog that holds a JTextField anywhere in its tree, or null;
     * dialogs without a text field, such as an error message, are skipped.
     */
    static JDialog findInputDialog() {
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && findOfType((JDialog) window, JTextField.class) != null) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /**
     * Depth-first, in component order: each child is tested before its own children are searched,
     * and root itself is never tested; returns null when nothing matches.
     */
    static java.awt.Component findOfType(java.awt.Container root, Class<?> type) {
        for (java.awt.Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            // Every Swing component is a Container, so the search reaches every level of the tree.
            if (child instanceof java.awt.Container) {
                java.awt.Component found = findOfType((java.awt.Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects every AbstractButton in tree order; the else-if does not search inside a button, so
     * components nested in a button are not collected.
     */
    static List<AbstractButton> buttons(java.awt.Container root) {
        List<AbstractButton> list = new ArrayList<AbstractButton>();
        for (java.awt.Component child : root.getComponents()) {
            if (child instanceof AbstractButton) {
                list.add((AbstractButton) child);
            } else if (child instanceof java.awt.Container) {
                list.addAll(buttons((java.awt.Container) child));
            }
        }
        return list;
    }
}
