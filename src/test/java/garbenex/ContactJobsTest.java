/*
 * Works the Contacts tab end to end (list and filters, details, adding, editing and removing
 * contacts, choosing and cropping photos, CSV export and failing sends) and then checks the result
 * from the phone's side. To do that it opens its own socket to Communication.PORT and sends
 * GET_CONTACTS or PHOTO. Before each test it makes sure the application is connected and shows the
 * Contacts tab with adapter mode 0. The last tests call DirectoryListModel,
 * Contact.containsPhoneNumber and Cropping directly. The helpers find components by name, build
 * mouse events and render list rows into images.
 */
package garbenex;

import static garbenex.GuiTestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.Before;
import org.junit.Test;

import garbenex.com.kfadli.adapter.ContactAdapter;
import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.model.DirectoryListModel;
import garbenex.entity.Call;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;
import garbenex.gui.component.clip.Cropping;
import garbenex.gui.component.panel.PhotoPanel;
import garbenex.gui.component.panel.PictureEditor;
import garbenex.gui.component.panel.TchatPanel;

/**
 * J5-J11: les travaux sur les contacts par le panneau Contacts et ses editeurs, contre le telephone
 * de remplacement; puis les regles sur lesquelles ils reposent.
 */
public class ContactJobsTest {
    /** Noms et numeros propres a cette execution. */
    private static final long RUN = System.currentTimeMillis() % 1000000;

    /**
     * Runs before each test so that tab selection or a filter left by an earlier test does not
     * change what this test sees.
     */
    @Before
    public void contactsTabShowingAll() throws Exception {
        connected();
        onEdt(() -> {
            ((JTabbedPane) find(mainFrame(), "mainTabbedPane")).setSelectedIndex(0);
            ((ContactAdapter) list().getModel()).setMode(0);
            return null;
        });
    }

    @Test
    public void j05ListSortedWithPhotoStarAndNumberAndFilters() throws Exception {
        List<String> all = names();
        assertShownOnceSorted("Marie Dupont");

        BufferedImage marie = row("Marie Dupont"), jean = row("Jean Martin"), camille = row("Camille Leroy");
        BufferedImage photo = ImageIO.read(download("1.jpg"));
        // Pixel (22, 22) of the row icon is compared with the centre of the downloaded photo
        // 1.jpg; near allows for the loss from JPEG compression and scaling.
        assertTrue(near(photo.getRGB(photo.getWidth() / 2, photo.getHeight() / 2), marie.getRGB(22, 22)));
        assertFalse(near(marie.getRGB(22, 22), jean.getRGB(22, 22)));
        // un favori: l'etoile avant le nom le decale
        assertFalse(ink(marie, 49, 68, 2, 15));
        assertTrue(ink(jean, 49, 68, 2, 15));
        // le premier numero sur la deuxieme ligne, rien sans numero
        assertTrue(ink(jean, 49, 150, 24, 37));
        assertFalse(ink(camille, 49, 150, 24, 37));

        // Each filter is checked both ways: one expected contact in, one out, and every contact
        // shown must satisfy the rule.
        filter("jMenuItemViewPhone");
        assertTrue(names().contains("Jean Martin") && !names().contains("Camille Leroy"));
        for (String name : names()) {
            assertFalse(contact(name).getPhones().isEmpty());
        }
        filter("jMenuItemViewStarred");
        assertTrue(names().contains("Marie Dupont") && !names().contains("Jean Martin"));
        for (String name : names()) {
            assertEquals(1, contact(name).getStarred());
        }
        filter("jMenuItemViewPicture");
        assertTrue(names().contains("Sophie Bernard") && !names().contains("Jean Martin"));
        for (String name : names()) {
            assertTrue(download(contact(name).getId() + ".jpg").exists());
        }
        filter("jMenuItemViewAll");
        // Coming back to View All must give the same names in the same order as before filtering.
        assertEquals(all, names());
    }

    @Test
    public void j06DetailsDiscussionsAndCallLogWithFilters() throws Exception {
        select("Marie Dupont");
        // Each entry is followed by <br>, the last one included; with no emails the label is just
        // the empty html pair.
        assertEquals("<html>Portable: 0612345678<br>Domicile: 0145678901<br></html>", label("jLabelNumberValue"));
        assertEquals("<html></html>", label("jLabelEmailValue"));
        // The expected date is formatted in the local time zone, as the label is, so the assertion
        // does not depend on where the test runs.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy à HH:mm:ss").format(1797354120000L), label("jLabelLastCallValue"));
        assertEquals("27", label("jLabelCountCallValue"));
        assertSame(ApplicationRessources.STARR_ON_ICON, star());
        // assertNotSame on the default icon's Image instance: the photo panel shows the contact's
        // photo instead.
        assertNotSame(ApplicationRessources.PEOPLE_ICON.getImage(), picture());

        JTabbedPane tabs = onEdt(() -> find(panel(), "contentTab"));
        assertEquals(List.of("Discussion: 0612345678", "Discussion: 0145678901", "Journal d'appels"),
                onEdt(() -> List.of(tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3))));
        // The first number's thread has messages and the second number's thread is empty.
        assertFalse(onEdt(() -> ((TchatPanel) tabs.getComponentAt(1)).getThreadTchat().getThread().isEmpty()));
        assertTrue(onEdt(() -> ((TchatPanel) tabs.getComponentAt(2)).getThreadTchat().getThread().isEmpty()));

        Container diary = onEdt(() -> (Container) tabs.getComponentAt(3));
        ListModel calls = onEdt(() -> ((JList) find(diary, "jListCallLogByPhone")).getModel());
        assertEquals(2, (int) onEdt(calls::getSize));
        // The missed-calls filter leaves one call, from the second number; removing the filter
        // brings back both calls.
        click(diary, "jRadioButtonMissed");
        assertEquals("1 0145678901", onEdt(() -> calls.getSize() + " " + ((Call) calls.getElementAt(0)).getNumber()));
        click(diary, "jRadioButtonNoFilter");
        assertEquals(2, (int) onEdt(calls::getSize));
    }

    @Test
    public void j07AddContactReachesPhoneAndShowsOnce() throws Exception {
        String name = "Yvonne Ajout " + RUN;
        // 80x80 is under 96x96, so no cropping window opens, and the phone must receive the exact
        // bytes of this file.
        File picture = image(80, 80, "petite.jpg");
        JDialog editor = openEditor("jButtonAddContact", "Ajouter un nouveau contact");
        type(editor, "jTextFieldDisplayNameValue", name);
        click(editor, "jCheckBoxStarred");
        // Combo indices are not the stored codes: phone index 1 is stored as 3 and index 4 as 5,
        // and email index 2 as 3 (see phoneAndEmailTypesSurviveTheRoundTrip).
        add(editor, "Phone", number(1), 1);
        add(editor, "Phone", number(2), 4);
        add(editor, "Email", "yvonne@example.fr", 2);
        choosePicture(editor, picture);
        click(editor, "jButtonAddNewContact");

        waitFor(() -> shown().contains(name), "contact ajoute");
        String[] stored = phoneContact(name);
        // The last field is 1 because the star box was ticked once; in j08 a single click on a
        // starred contact gives 0.
        assertTrue(stored[0], stored[0].matches("\\d+/s/" + name + "/s/0/s/0/s/1"));
        assertTrue(stored[1], stored[1].matches("\\d+, 3, " + number(1) + "; \\d+, 5, " + number(2)));
        assertTrue(stored[2], stored[2].matches("\\d+, 3, yvonne@example.fr"));
        int id = Integer.parseInt(stored[0].split("/")[0]);
        // until polls every 50 ms for up to 15 s, because the photo may reach the phone after the
        // contact line.
        until(() -> Arrays.equals(Files.readAllBytes(picture.toPath()), phonePhoto(id)), "photo sur le telephone");
        assertShownOnceSorted(name);

        select(name);
        assertEquals("<html>Bureau: " + number(1) + "<br>Telecopie domicile: " + number(2) + "<br></html>", label("jLabelNumberValue"));
        assertEquals("<html>Autre -    yvonne@example.fr<br></html>", label("jLabelEmailValue"));
        assertEquals("N/A", label("jLabelLastCallValue"));
        assertSame(ApplicationRessources.STARR_ON_ICON, star());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(download(id + ".jpg").toPath()));
    }

    @Test
    public void j08EditContactAppliesEverythingAndShowsOnce() throws Exception {
        String name = "Zacharie Edition " + RUN, renamed = "Aaron Edition " + RUN;
        // Created with 1, which the one click on jCheckBoxStarred in the editor turns into the 0
        // stored and the star-off icon.
        Contact original = new Contact(name, 1);
        original.addPhone(new Phone(number(3), "2"));
        original.addPhone(new Phone(number(4), "0"));
        original.addEmail(new Email("zach@example.fr", "0"));
        // Added straight through Communication, bypassing the editor, with null for the photo.
        Communication.getInstance().addContact(original, null);
        waitFor(() -> shown().contains(name), "contact a modifier");
        select(name);

        File picture = image(90, 90, "verte.jpg");
        JDialog editor = openEditor("jButtonEditContact", "Editer un contact");
        type(editor, "jTextFieldDisplayNameValue", renamed);
        onEdt(() -> {
            ((JComboBox) find(editor, "jComboBoxPhone")).setSelectedIndex(1);
            return null;
        });
        click(editor, "jButtonRemovePhone");
        click(editor, "jCheckBoxStarred");
        add(editor, "Email", "aaron@example.org", 1);
        choosePicture(editor, picture);
        click(editor, "jButtonAddNewContact");

        waitFor(() -> renamed.equals(label("jLabelDisplayName")), "contact modifie affiche");
        assertShownOnceSorted(renamed);
        assertFalse(names().contains(name));
        String[] stored = phoneContact(renamed);
        assertTrue(stored[0], stored[0].matches("\\d+/s/" + renamed + "/s/0/s/0/s/0"));
        assertTrue(stored[1], stored[1].matches("\\d+, 2, " + number(3)));
        // Email code "0" is stored as 1, and the new email's combo index 1 as 2; the existing
        // address stays first.
        assertTrue(stored[2], stored[2].matches("\\d+, 1, zach@example.fr; \\d+, 2, aaron@example.org"));
        int id = Integer.parseInt(stored[0].split("/")[0]);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), phonePhoto(id));
        assertEquals("<html>Portable: " + number(3) + "<br></html>", label("jLabelNumberValue"));
        assertEquals("<html>Domicile -    zach@example.fr<br>Bureau -    aaron@example.org<br></html>", label("jLabelEmailValue"));
        assertSame(ApplicationRessources.STARR_OFF_ICON, star());
    }

    @Test
    public void j09RemoveContactAfterConfirmation() throws Exception {
        String name = "Ursule Retrait " + RUN;
        Contact doomed = new Contact(name, 0);
        doomed.addPhone(new Phone(number(5), "2"));
        doomed.addEmail(new Email("ursule@example.fr", "1"));
        Communication.getInstance().addContact(doomed, image(60, 60, "ursule.jpg"));
        waitFor(() -> shown().contains(name), "contact a supprimer");
        int id = contact(name).getId();
        assertTrue(download(id + ".jpg").exists());
        select(name);

        later(() -> ((AbstractButton) find(panel(), "jButtonRemoveContact")).doClick());
        waitFor(() -> dialog("Confirmation de suppression") != null, "confirmation");
        onEdt(() -> {
            ((JOptionPane) AppJobsTest.findOfType(dialog("Confirmation de suppression"), JOptionPane.class)).setValue(JOptionPane.YES_OPTION);
            return null;
        });
        waitFor(() -> !shown().contains(name), "contact retire de la liste");
        assertNull(phoneContact(name));
        // Removing the contact must also delete its downloaded photo, and the detail labels must
        // go back to empty.
        assertFalse(download(id + ".jpg").exists());
        for (String field : List.of("jLabelDisplayName", "jLabelNumberValue", "jLabelEmailValue", "jLabelCountCallValue")) {
            assertEquals(field, "", label(field));
        }
    }

    @Test
    public void j10PictureRemovedCroppedCancelledThenSavedReachesPhone() throws Exception {
        String name = "Vincent Photo " + RUN;
        File big = image(300, 200, "grande.jpg");
        JDialog editor = openEditor("jButtonAddContact", "Ajouter un nouveau contact");
        PhotoPanel preview = onEdt(() -> (PhotoPanel) AppJobsTest.findOfType(find(editor, "jLayeredPanelPhoto"), PhotoPanel.class));
        Image people = ApplicationRessources.PEOPLE_ICON.getImage();

        // droit: la photo choisie est retiree
        choosePicture(editor, image(50, 50, "petite2.jpg"));
        assertNotSame(people, onEdt(preview::getImageUsed));
        // A right click on the photo area removes the chosen picture, so the preview shows the
        // default icon instance again.
        onEdt(() -> mouse(find(editor, "jLayeredPanelPhoto"), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, 10, 10));
        assertSame(people, onEdt(preview::getImageUsed));

        // plus grande que 96x96: le recadrage s'ouvre a cote; glisser deplace, la molette reduit
        choosePicture(editor, big);
        Cropping crop = onEdt(() -> (Cropping) AppJobsTest.findOfType(editor, Cropping.class));
        // Choosing a picture larger than 96x96 widens the editor past 530 pixels to show the
        // cropping window; Cancel and Save bring it back to 530.
        assertTrue(onEdt(editor::getWidth) > 530);
        // 300x200 shown at scale min(400/300, 400/200) = 4/3; the largest centred square has side
        // 200 at x = (300 - 200) / 2 = 50.
        assertEquals(new Rectangle(50, 0, 200, 200), crop.getClip());
        onEdt(() -> {
            // Trace: the press at x 200 lies inside the clip, drawn from 67 to 334; dragging 40
            // screen pixels left moves it 40 / (4/3) = 30 image pixels to x 20. Then 2 wheel
            // clicks down give step round(-2 * 10) = -20, which is 15 image pixels, so the side
            // becomes 185 around centre (120, 100): x = 27.5, rounded to 28, and y = 7.5, rounded
            // to 8.
            mouse(crop, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 200, 130);
            mouse(crop, MouseEvent.MOUSE_DRAGGED, MouseEvent.NOBUTTON, 160, 130);
            mouse(crop, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 160, 130);
            crop.dispatchEvent(new MouseWheelEvent(crop, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 160, 130, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2));
            return null;
        });
        Rectangle clip = crop.getClip();
        assertEquals(new Rectangle(28, 8, 185, 185), clip);
        BufferedImage shown = (BufferedImage) onEdt(preview::getImageUsed);
        // The red band covers image columns 0 to 39, so with the clip starting at 28 it fills
        // preview columns 0 to about (40 - 28) * 96 / 185 = 6, which includes column 2.
        assertTrue(near(Color.RED.getRGB(), shown.getRGB(2, 48)));

        click(onEdt(() -> (Container) AppJobsTest.findOfType(editor, PictureEditor.class)), "jButtonCancel");
        assertSame(people, onEdt(preview::getImageUsed));
        assertEquals(530, (int) onEdt(editor::getWidth));

        choosePicture(editor, big);
        // The file is deleted first so the check below proves that Save wrote it again, as a
        // 96-pixel preview.
        File clipped = download("clipped.jpg");
        clipped.delete();
        click(editor, "jButtonSave");
        assertEquals(96, ImageIO.read(clipped).getWidth());
        assertEquals(530, (int) onEdt(editor::getWidth));
        type(editor, "jTextFieldDisplayNameValue", name);
        click(editor, "jButtonAddNewContact");

        waitFor(() -> shown().contains(name), "contact avec photo recadree");
        int id = contact(name).getId();
        // The phone must hold exactly the bytes of clipped.jpg, not the original 300x200 picture.
        until(() -> Arrays.equals(Files.readAllBytes(clipped.toPath()), phonePhoto(id)), "photo recadree sur le telephone");
        select(name);
        assertNotSame(people, picture());
        assertTrue(near(ImageIO.read(clipped).getRGB(48, 48), row(name).getRGB(22, 22)));
    }

    @Test
    public void j10FileThatIsNoImageLeavesTheEditorAsItWas() throws Exception {
        // Named .jpg so the JPEG filter accepts it, although its content is plain text that
        // ImageIO cannot read.
        File text = new File(Files.createTempDirectory("photos").toFile(), "texte.jpg");
        Files.writeString(text.toPath(), "pas une image");
        JDialog editor = openEditor("jButtonAddContact", "Ajouter un nouveau contact");
        PhotoPanel preview = onEdt(() -> (PhotoPanel) AppJobsTest.findOfType(find(editor, "jLayeredPanelPhoto"), PhotoPanel.class));
        int width = onEdt(editor::getWidth);
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        onEdt(() -> {
            // Installed on the thread that onEdt runs code on, so an exception thrown there while
            // reading the file is recorded instead of lost; it is reset to null in finally.
            Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> errors.add(error));
            return null;
        });
        try {
            choosePicture(editor, text);
            assertEquals(List.of(), errors);
            assertEquals(width, (int) onEdt(editor::getWidth));
            assertSame(ApplicationRessources.PEOPLE_ICON.getImage(), onEdt(preview::getImageUsed));
        } finally {
            onEdt(() -> {
                Thread.currentThread().setUncaughtExceptionHandler(null);
                return null;
            });
            click(editor, "jButtonCancel");
        }
    }

    @Test
    public void j08FailedSendShowsAnErrorAndKeepsTheEditorOpen() throws Exception {
        String name = "Wanda Echec " + RUN;
        Communication.getInstance().addContact(new Contact(name, 0), null);
        waitFor(() -> shown().contains(name), "contact a modifier");
        select(name);
        File picture = image(50, 50, "retiree.jpg");
        JDialog editor = openEditor("jButtonEditContact", "Editer un contact");
        choosePicture(editor, picture);
        // la photo choisie n'est plus la au moment de l'envoi (cle retiree): l'envoi echoue
        picture.delete();
        type(editor, "jTextFieldDisplayNameValue", name + " bis");
        later(() -> ((AbstractButton) find(editor, "jButtonAddNewContact")).doClick());
        assertEquals("Impossible d'envoyer le contact modifié au téléphone", closeError());
        // After the error the editor must stay open with the edited name still typed in.
        assertTrue(onEdt(editor::isShowing));
        assertEquals(name + " bis", onEdt(() -> ((JTextField) find(editor, "jTextFieldDisplayNameValue")).getText()));
        click(editor, "jButtonCancel");
    }

    @Test
    public void j11ExportWritesCsvPerThreadAndSaysWhenNone() throws Exception {
        select("Marie Dupont");
        File csv = download("Marie Dupont.csv");
        csv.delete();
        later(() -> ((AbstractButton) find(panel(), "jButtonSmsExport")).doClick());
        // The test expects this message and also a CSV written with a header, a row for each side
        // of the conversation and the message text; j06 shows that one of the contact's two
        // threads is empty.
        assertEquals("Pas de SMS à exporter", closeError());
        String text = new String(Files.readAllBytes(csv.toPath()), UTF_8);
        assertTrue(text.startsWith("from; timeStamp; msg;"));
        assertTrue(text.contains("\nmoi;") && text.contains("\nMarie Dupont;") && text.contains("Coucou !"));
    }

    @Test
    public void phoneAndEmailTypesSurviveTheRoundTrip() throws Exception {
        String name = "Theo Types " + RUN;
        Contact typed = new Contact(name, 0);
        // Seven phone codes from 0 to 6 and three email codes from 0 to 2, each with its own
        // number or address.
        for (int type = 0; type < 7; type++) {
            typed.addPhone(new Phone(number(10 + type), "" + type));
            if (type < 3) {
                typed.addEmail(new Email("t" + type + "@example.fr", "" + type));
            }
        }
        Communication.getInstance().addContact(typed, null);
        waitFor(() -> shown().contains(name), "contact type");
        // Stored in insertion order, phone codes 0 to 6 become 1, 3, 2, 4, 5, 6, 7; reading them
        // back must give the original codes.
        assertTrue(phoneContact(name)[1].matches("\\d+, 1, .*, 3, .*, 2, .*, 4, .*, 5, .*, 6, .*, 7, " + number(16)));
        Contact back = contact(name);
        assertEquals(List.of("0", "1", "2", "3", "4", "5", "6"), back.getPhones().stream().map(Phone::getType).toList());
        assertEquals(List.of("0", "1", "2"), back.getEmails().stream().map(Email::getType).toList());
    }

    @Test
    public void directoryWaitsForTheAnswerOfItsContactOnly() throws Exception {
        DirectoryListModel model = new DirectoryListModel();
        Contact bruno = new Contact(2, "Bruno", 0, 0, 0), denis = new Contact(4, "Denis", 0, 0, 0);
        model.update(null, bruno);
        model.update(null, denis);
        // While the model waits for Denis (id 4), Claire (id 3) is still inserted in sorted order,
        // and the next contact with id 4 (Albert) replaces Denis; the list is sorted again, so
        // Albert comes first.
        model.setWaitAck(denis);
        model.update(null, new Contact(3, "Claire", 0, 0, 0));
        assertEquals("[Bruno, Claire, Denis]", model.getDirectory().toString());
        model.update(null, new Contact(4, "Albert", 0, 0, 0));
        assertEquals("[Albert, Bruno, Claire]", model.getDirectory().toString());

        // While the model waits for Bruno (id 2), removing id 3 changes nothing and removing id 2
        // takes Bruno out; a later update with id 2 puts him back in order.
        model.setWaitAck(bruno);
        model.propertyChange(new PropertyChangeEvent(this, "removeContact", null, "3"));
        assertEquals(3, model.getSize());
        model.propertyChange(new PropertyChangeEvent(this, "removeContact", null, "2"));
        assertEquals("[Albert, Claire]", model.getDirectory().toString());
        model.update(null, new Contact(2, "Bruno", 0, 0, 0));
        assertEquals("[Albert, Bruno, Claire]", model.getDirectory().toString());
    }

    @Test
    public void containsPhoneNumberComparesNumberKeys() {
        Contact contact = new Contact("Cle", 0);
        assertFalse(contact.containsPhoneNumber("0612345678"));
        contact.addPhone(new Phone("+33612345678", "2"));
        contact.addPhone(new Phone("3615", "6"));
        // "+33612345678" matches both "0612345678" and "0033612345678" but not a number with
        // another last digit; the short "3615" matches itself but not its suffix "615".
        assertTrue(contact.containsPhoneNumber("0612345678"));
        assertTrue(contact.containsPhoneNumber("0033612345678"));
        assertFalse(contact.containsPhoneNumber("0612345679"));
        assertTrue(contact.containsPhoneNumber("3615"));
        assertFalse(contact.containsPhoneNumber("615"));
    }

    @Test
    public void cropScaleAndClipBounds() {
        // 600x400 gives scale 2/3. The first move of -1000 and +1000 screen pixels is 1500 image
        // pixels, clamped to (0, 0). Shrinking by 1500 stops at MIN_CLIP 16 around centre (200,
        // 200), so x and y are 192. Moving again clamps to (600 - 16, 400 - 16). Growing back to
        // 400 around centre (592, 392) clamps to (200, 0).
        Cropping wide = new Cropping(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), null);
        assertEquals(400.0 / 600, wide.getScale(), 1e-9);
        assertEquals(new Rectangle(100, 0, 400, 400), wide.getClip());
        wide.moveClip(-1000, 1000);
        assertEquals(new Rectangle(0, 0, 400, 400), wide.getClip());
        wide.resizeClip(-1000);
        assertEquals(new Rectangle(192, 192, 16, 16), wide.getClip());
        wide.moveClip(1000, 1000);
        assertEquals(new Rectangle(584, 384, 16, 16), wide.getClip());
        wide.resizeClip(1000);
        assertEquals(new Rectangle(200, 0, 400, 400), wide.getClip());

        // 50x30 gives scale min(8, 13.3) = 8. The smaller of width 100 and height 8 is 8, raised
        // to the minimum 16; x -5 becomes 0, y 40 becomes 30 - 16 = 14; growing then stops at the
        // image's short side, 30.
        Cropping small = new Cropping(new BufferedImage(50, 30, BufferedImage.TYPE_INT_RGB), new Rectangle(-5, 40, 100, 8));
        assertEquals(8.0, small.getScale(), 1e-9);
        assertEquals(new Rectangle(0, 14, 16, 16), small.getClip());
        small.resizeClip(1000);
        assertEquals(new Rectangle(0, 0, 30, 30), small.getClip());
    }

    static JComponent panel() {
        return (JComponent) ((JTabbedPane) find(mainFrame(), "mainTabbedPane")).getComponentAt(0);
    }

    static JList list() {
        return find(panel(), "jListContact");
    }

    /**
     * shown reads the list model without going through onEdt, so it can run inside other onEdt
     * lambdas and waitFor conditions; names wraps it for use from the test thread.
     */
    static List<String> names() throws Exception {
        return onEdt(ContactJobsTest::shown);
    }

    static List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getModel().getSize(); i++) {
            names.add(list().getModel().getElementAt(i).toString());
        }
        return names;
    }

    static Contact contact(String name) throws Exception {
        return onEdt(() -> (Contact) list().getModel().getElementAt(shown().indexOf(name)));
    }

    /**
     * Waits until the detail panel shows the name, so the assertions that follow read that
     * contact's details.
     */
    static void select(String name) throws Exception {
        onEdt(() -> {
            list().setSelectedIndex(shown().indexOf(name));
            return null;
        });
        waitFor(() -> name.equals(label("jLabelDisplayName")), "details de " + name);
    }

    static String label(String name) {
        return text(panel(), name);
    }

    /**
     * Sorts a copy case-insensitively and compares it with the list as shown, then checks the name
     * appears exactly once.
     */
    static void assertShownOnceSorted(String name) throws Exception {
        List<String> names = names(), sorted = new ArrayList<String>(names);
        sorted.sort(String::compareToIgnoreCase);
        assertEquals(sorted, names);
        assertEquals(1, Collections.frequency(names, name));
    }

    static void click(Container root, String name) throws Exception {
        onEdt(() -> {
            ((AbstractButton) find(root, name)).doClick();
            return null;
        });
    }

    /**
     * The event is built with click count 1 and is a popup trigger only for BUTTON3; dispatchEvent
     * hands it to the target's listeners before returning.
     */
    static Void mouse(Component target, int id, int button, int x, int y) {
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, 1, button == MouseEvent.BUTTON3, button));
        return null;
    }

    /** Clic droit sur la liste, puis l'entree du sous-menu Afficher. */
    static void filter(String item) throws Exception {
        onEdt(() -> {
            mouse(list(), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, 5, 5);
            JPopupMenu popup = find(mainFrame(), "jPopupMenu");
            JMenu menu = find(popup, "jMenuViewFilter");
            mouse(find(menu.getPopupMenu(), item), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 5, 5);
            popup.setVisible(false);
            return null;
        });
    }

    /**
     * Renders the contact through the list's own cell renderer as row 0, unselected, and paints
     * the renderer's icon into a transparent ARGB image; pixels the icon leaves unpainted keep
     * alpha 0.
     */
    static BufferedImage row(String name) throws Exception {
        Contact contact = contact(name);
        return onEdt(() -> {
            Icon icon = ((JLabel) list().getCellRenderer().getListCellRendererComponent(list(), contact, 0, false, false)).getIcon();
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(null, image.getGraphics(), 0, 0);
            return image;
        });
    }

    /**
     * True when any pixel in the inclusive box is mostly opaque (alpha over 128) and dark (red +
     * green + blue under 300).
     */
    static boolean ink(BufferedImage image, int x0, int x1, int y0, int y1) {
        boolean ink = false;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                Color c = new Color(image.getRGB(x, y), true);
                ink |= c.getAlpha() > 128 && c.getRed() + c.getGreen() + c.getBlue() < 300;
            }
        }
        return ink;
    }

    /**
     * Alpha is ignored; two colours count as near when the summed difference of their three
     * channels is under 60.
     */
    static boolean near(int rgb1, int rgb2) {
        Color a = new Color(rgb1), b = new Color(rgb2);
        return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue()) < 60;
    }

    /**
     * "07" followed by RUN * 20 + i padded to 8 digits: with RUN 123456 and i 1 this gives
     * 2469121, so "0702469121". RUN is under 1,000,000, so the value always fits in 8 digits, and
     * i stays under 20 so numbers from different RUN values never meet.
     */
    static String number(int i) {
        return String.format("07%08d", RUN * 20 + i);
    }

    /** Un JPEG bleu avec une bande rouge de 40 pixels a gauche. */
    static File image(int width, int height, String name) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, height);
        // Each call writes into a new temporary directory, so files with the same name never
        // overwrite one another.
        File file = new File(Files.createTempDirectory("photos").toFile(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    static JDialog openEditor(String button, String title) throws Exception {
        later(() -> ((AbstractButton) find(panel(), button)).doClick());
        waitFor(() -> dialog(title) != null, title);
        return dialog(title);
    }

    /**
     * kind is "Phone" or "Email", from which the text field, combo box and add button names are
     * built; type is the combo index, not the stored code.
     */
    static void add(JDialog editor, String kind, String value, int type) throws Exception {
        type(editor, "jTextField" + kind + "Value", value);
        onEdt(() -> {
            ((JComboBox) find(editor, "jComboBox" + kind + "Type")).setSelectedIndex(type);
            return null;
        });
        click(editor, "jButtonAdd" + kind);
    }

    static void type(Container root, String field, String text) throws Exception {
        onEdt(() -> {
            ((JTextField) find(root, field)).setText(text);
            return null;
        });
    }

    static Icon star() throws Exception {
        return onEdt(() -> ((JLabel) find(panel(), "starred")).getIcon());
    }

    static Image picture() throws Exception {
        return onEdt(() -> ((PhotoPanel) find(panel(), "photoPanel")).getImageUsed());
    }

    /** Clic gauche sur la photo de l'editeur, puis ce fichier dans le selecteur JPEG. */
    static void choosePicture(JDialog editor, File picture) throws Exception {
        // A left click on the photo area opens the JPEG file chooser.
        later(() -> mouse(find(editor, "jLayeredPanelPhoto"), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 10, 10));
        waitFor(() -> chooser() != null, "selecteur de photo");
        onEdt(() -> {
            JFileChooser chooser = chooser();
            // Selecting the file and approving it acts like pressing Open; the wait below ends
            // once no showing window contains a chooser.
            chooser.setSelectedFile(picture);
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> chooser() == null, "photo choisie");
    }

    static JFileChooser chooser() {
        for (Window window : Window.getWindows()) {
            Component chooser = window.isShowing() ? AppJobsTest.findOfType(window, JFileChooser.class) : null;
            if (chooser != null) {
                return (JFileChooser) chooser;
            }
        }
        return null;
    }

    /**
     * An exception thrown by the condition is not retried and fails the test at once.
     */
    static void until(Callable<Boolean> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("attente trop longue: " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Les trois lignes du contact de ce nom que garde le telephone, ou null. */
    static String[] phoneContact(String name) throws Exception {
        // Opens a connection of its own and sends GET_CONTACTS; the third word of the first reply
        // line is the count of lines that follow, three per contact: the "/s/" fields, the phones
        // and the emails.
        try (Socket socket = new Socket("127.0.0.1", Communication.PORT)) {
            socket.getOutputStream().write("GET_CONTACTS\n".getBytes(UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            int lines = Integer.parseInt(in.readLine().split(" ")[2]);
            for (int i = 0; i < lines; i += 3) {
                String[] contact = {in.readLine(), in.readLine(), in.readLine()};
                // The second "/s/" field is the display name; the first contact with this exact
                // name is returned, and the socket is closed on every path by try-with-resources.
                if (contact[0].split("/s/")[1].equals(name)) {
                    return contact;
                }
            }
        }
        return null;
    }

    static byte[] phonePhoto(int id) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", Communication.PORT)) {
            // Sends PHOTO with the id and reads until the phone closes the stream, so the result
            // is the whole stored photo.
            socket.getOutputStream().write(("PHOTO " + id + "\n").getBytes(UTF_8));
            return socket.getInputStream().readAllBytes();
        }
    }
}
