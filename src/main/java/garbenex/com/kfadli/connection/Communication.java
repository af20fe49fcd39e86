/*
 * Runs the phone link as a single shared instance. connect and connectUsb start a thread that
 * opens the main socket, empties the view's data, sends four GET requests, and then reads blocks
 * until the stream ends. Each block header "NAME size count" is followed by count lines. The
 * PHOTOS block is handled on the reading thread with one extra socket per photo. Other blocks go
 * to receive on the Swing thread, which passes each one to the matching receiver of the shared
 * PhoneDevice.
 */
package garbenex.com.kfadli.connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import garbenex.ApplicationRessources;
import garbenex.GarbeNexApp;
import garbenex.com.kfadli.connection.receiver.FileReceiver;
import garbenex.com.kfadli.connection.receiver.Uploader;
import garbenex.com.kfadli.util.Log;
import garbenex.com.kfadli.util.UtilContact;
import garbenex.entity.Call;
import garbenex.entity.ContactMethods;
import garbenex.entity.ThreadTchat;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;
import garbenex.gui.component.jdialog.ExceptionDialog;

/**
 * Lien avec le telephone (singleton). Le programme est le client TCP du telephone sur PORT.
 * Une connexion principale porte les requetes et les blocs de reponse "NOM taille lignes";
 * chaque photo passe par sa propre connexion.
 */
public class Communication {
    // Port du telephone (propriete garbenex.port pour le changer)
    public static final int PORT = Integer.getInteger("garbenex.port", 4567);
    /**
     * In milliseconds: the connect timeout of the main socket, and also the longest wait for one
     * photo.
     */
    private static final int TIMEOUT = 5000;
    /**
     * Photo du contact en cours d'ajout, renommee avec son id quand le telephone le confirme.
     */
    private static final String NEW_PICTURE = "nouveau.jpg";
    private static Communication _instance = null;

    private PhoneDevice _phone = new PhoneDevice();
    private Socket _socket = null;
    private String _host = null;
    private boolean _connect = false;
    /**
     * Set by addContact when a picture was copied, and cleared by the next NEW_CONTACT block,
     * which then renames and uploads that picture.
     */
    private boolean _pendingPicture = false;

    public static synchronized Communication getInstance() {
        if (_instance == null) {
            _instance = new Communication();
        }
        return _instance;
    }

    public PhoneDevice getPhoneDevice() {
        return _phone;
    }

    public boolean isConnect() {
        return _connect;
    }

    /**
     * Connexion Wi-Fi a l'adresse du telephone.
     */
    public void connect(final String host) {
        ApplicationRessources.CONNEXION = 0;
        new Thread(new Runnable() {
            public void run() {
                open(host);
            }
        }).start();
    }

    /**
     * Connexion USB: adb redirige le port local vers celui du telephone.
     */
    public void connectUsb() {
        ApplicationRessources.CONNEXION = 1;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // adb forward makes the local port PORT lead to the same port on the device,
                    // for example tcp:4567 to tcp:4567, so the socket then connects to 127.0.0.1.
                    // inheritIO sends adb's output to this program's console.
                    Process adb = new ProcessBuilder("adb", "forward", "tcp:" + PORT, "tcp:" + PORT).inheritIO().start();
                    // A non-zero exit status from adb is handled like a failure to start it, so no
                    // socket is opened.
                    if (adb.waitFor() != 0) {
                        throw new IOException("adb forward a echoue");
                    }
                } catch (IOException | InterruptedException ex) {
                    showError("Impossible de joindre le téléphone par USB (adb)");
                    return;
                }
                open("127.0.0.1");
            }
        }).start();
    }

    public void disconnect() {
        // Clearing the output first turns later requests into silent no-ops. Closing the socket
        // makes the blocking readLine in open throw, and open's finally block then reports the
        // disconnected state.
        _connect = false;
        _phone.getCommand().setOutput(null);
        try {
            if (_socket != null) {
                _socket.close();
            }
        } catch (IOException ex) {
            Log.write(ex.toString());
        }
    }

    /**
     * Ouvre la connexion principale, demande tout le contenu du telephone puis lit ses blocs
     * jusqu'a la coupure. Chaque bloc est remis a son recepteur sur le thread Swing, dans l'ordre.
     */
    private void open(String host) {
        Socket socket = new Socket();
        try {
            // A failed or timed-out connect reports the error and returns before any shared field
            // changes.
            socket.connect(new InetSocketAddress(host, PORT), TIMEOUT);
        } catch (IOException ex) {
            showError("Impossible de se connecter au téléphone " + host);
            return;
        }
        _socket = socket;
        _host = host;
        _connect = true;
        setState("connexion...");
        // This task is posted before any block is queued, so on the Swing thread it runs ahead of
        // every receive.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GarbeNexApp.getApplication().getViewInstance().setData(new ArrayList<Contact>(), new ArrayList<ThreadTchat>(), new ArrayList<Call>());
            }
        });
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            _phone.getCommand().setOutput(new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)));
            _phone.getCommand().send("GET_CONTACTS", "GET_SMS", "GET_CALLS", "GET_PHOTOS");
            String header;
            while ((header = in.readLine()) != null) {
                // Example: the header "CONTACTS 120 35" gives size 120 and makes the loop read the
                // 35 lines that follow. The header needs at least three space-separated fields,
                // with numbers in the second and third.
                final String[] fields = header.split(" ");
                final int size = Integer.parseInt(fields[1]);
                final String[] lines = new String[Integer.parseInt(fields[2])];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = in.readLine();
                }
                // Photos are fetched before the next header is read, so the main stream waits
                // until every photo is done.
                if (fields[0].equals("PHOTOS")) {
                    downloadPhotos(lines);
                } else {
                    // fields, size and lines are fresh finals for each block, so each queued task
                    // keeps its own block, and the Swing thread handles the blocks in arrival
                    // order.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            receive(fields[0], size, lines);
                        }
                    });
                }
            }
        } catch (IOException ex) {
            Log.write(ex.toString());
        } finally {
            // Runs when the stream ends or fails, so Command drops any request sent after the
            // disconnect.
            _connect = false;
            _phone.getCommand().setOutput(null);
            setState("déconnecté");
        }
    }

    private void receive(String name, int size, String[] lines) {
        // The lines are joined back with newlines so each receiver reads the block as a stream,
        // together with the size from the header.
        BufferedReader block = new BufferedReader(new StringReader(String.join("\n", lines)));
        if (name.equals("CONTACTS")) {
            _phone.getDirReceiver().init(block, size);
        } else if (name.equals("NEW_CONTACT")) {
            // The new contact's id is taken from the first line of the block, before the receiver
            // reads the same block.
            String id = UtilContact.getContactID(lines[0]);
            if (_pendingPicture) {
                _pendingPicture = false;
                UtilContact.changePictureName(NEW_PICTURE, id);
                try {
                    upload(id);
                } catch (IOException ex) {
                    Log.write(ex.toString());
                }
            }
            _phone.getDirReceiver().init(block, size);
        } else if (name.equals("SMS")) {
            _phone.getSmsReceiver().init(block, size);
        } else if (name.equals("CALLS")) {
            _phone.getCallLogReceiver().init(block, size);
        } else if (name.equals("REMOVED")) {
            // For REMOVED, the header's size field carries the id of the deleted contact, which is
            // turned back into text for the "removeContact" event.
            _phone.getCommand().removeContactConfirmed("" + size);
        }
    }

    /**
     * Recoit chaque photo dans le dossier de telechargement sous le nom "id.jpg", une connexion
     * par photo, puis annonce l'etat connecte.
     */
    private void downloadPhotos(String[] ids) throws IOException {
        // Each photo opens its own socket, sends "PHOTO id" and leaves the saving to a
        // FileReceiver named "id.jpg".
        for (int i = 0; i < ids.length; i++) {
            Socket sock = new Socket(_host, PORT);
            sock.getOutputStream().write(("PHOTO " + ids[i] + "\n").getBytes(StandardCharsets.UTF_8));
            new FileReceiver(ids[i] + ".jpg", sock);
            // Polls every 10 ms until the socket reports closed, and gives up after 5000 ms of
            // counted sleep, about 500 polls; an interrupt ends the wait early.
            for (int wait = 0; !sock.isClosed() && wait < TIMEOUT; wait += 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    break;
                }
            }
            // Copied into a final local because the posted task cannot capture the changing loop
            // index. Progress goes to the status bar as type 4, done out of the total.
            final int done = i + 1;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    GarbeNexApp.getApplication().getViewInstance().changeDownloadingValue(4, done, ids.length);
                }
            });
        }
        // The connected state is shown only here, after the PHOTOS block, so until then the status
        // stays at "connexion...".
        setState("connecté");
    }

    private void upload(String id) throws IOException {
        Socket sock = new Socket(_host, PORT);
        // As with downloads, each upload uses its own socket: it sends "PUT_PHOTO id", then the
        // Uploader sends the local file id.jpg.
        sock.getOutputStream().write(("PUT_PHOTO " + id + "\n").getBytes(StandardCharsets.UTF_8));
        new Uploader(ApplicationRessources.DOWNLOAD_PATH + id + ".jpg", sock);
    }

    /**
     * La photo est copiee dans le dossier de telechargement puis envoyee quand le telephone a
     * donne son id au nouveau contact.
     */
    public void addContact(Contact contact, File picture) {
        if (picture != null) {
            try {
                Files.copy(picture.toPath(), new File(ApplicationRessources.DOWNLOAD_PATH + NEW_PICTURE).toPath(), StandardCopyOption.REPLACE_EXISTING);
                _pendingPicture = true;
            } catch (IOException ex) {
                Log.write(ex.toString());
            }
        }
        _phone.getCommand().send(toLines("ADD_CONTACT", contact));
    }

    /**
     * Une nouvelle photo remplace la photo locale du contact et part au telephone avant le
     * contact modifie.
     */
    public void editContact(Contact contact, File picture) throws IOException {
        if (picture != null) {
            File local = new File(ApplicationRessources.DOWNLOAD_PATH + contact.getId() + ".jpg");
            // Canonical paths are compared so that picking the contact's own local photo does not
            // copy a file onto itself; that photo is still uploaded.
            if (!picture.getCanonicalFile().equals(local.getCanonicalFile())) {
                Files.copy(picture.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            upload("" + contact.getId());
        }
        _phone.getCommand().send(toLines("EDIT_CONTACT", contact));
    }

    public void removeContact(int id) {
        _phone.getCommand().send("REMOVE_CONTACT " + id);
    }

    public void removePhones(List<Phone> phones) {
        String request = "REMOVE_PHONES";
        for (Phone phone : phones) {
            request += " " + phone.getId();
        }
        _phone.getCommand().send(request);
    }

    public void removeEmails(List<Email> emails) {
        String request = "REMOVE_EMAILS";
        for (Email email : emails) {
            request += " " + email.getId();
        }
        _phone.getCommand().send(request);
    }

    /**
     * Le texte part entier, ligne par ligne.
     */
    public void sendSMS(String number, String body) {
        // The -1 limit keeps trailing empty lines, so "a\nb\n" gives three lines and the header
        // "SEND_SMS number 3".
        String[] lines = body.split("\n", -1);
        String[] request = new String[lines.length + 1];
        request[0] = "SEND_SMS " + number + " " + lines.length;
        System.arraycopy(lines, 0, request, 1, lines.length);
        _phone.getCommand().send(request);
    }

    /**
     * Le contact en trois lignes, comme le telephone les envoie, avec ses types de telephone.
     */
    private String[] toLines(String request, Contact contact) {
        String phones = "";
        for (Phone phone : contact.getPhones()) {
            // The type is parsed as a number. The loop takes the first code from 1 to 6 whose
            // translation equals it, and ends at 7 when none matches.
            int type = Integer.parseInt(phone.getType());
            int code = 1;
            while (code < 7 && ContactMethods.getTranslatePhone(code) != type) {
                code++;
            }
            phones += (phones.isEmpty() ? "" : "; ") + phone.getId() + ", " + code + ", " + phone.getNumber();
        }
        String emails = "";
        for (Email email : contact.getEmails()) {
            // Email codes are the stored type plus one; for example, type 0 is sent as 1.
            int code = Integer.parseInt(email.getType()) + 1;
            emails += (emails.isEmpty() ? "" : "; ") + email.getId() + ", " + code + ", " + email.getAddress();
        }
        // Fields are joined with "/s/", and phones or emails are separated by "; ", with the
        // literal "null" for an empty list.
        return new String[]{request,
            contact.getId() + "/s/" + contact.getDisplayName() + "/s/" + contact.getLastCall(false) + "/s/" + contact.getTimesContacted() + "/s/" + contact.getStarred(),
            phones.isEmpty() ? "null" : phones,
            emails.isEmpty() ? "null" : emails};
    }

    /**
     * The update is posted to the Swing thread because every caller runs on a connection thread.
     */
    private void setState(final String state) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GarbeNexApp.getApplication().getViewInstance().changeState(state);
            }
        });
    }

    private void showError(final String message) {
        setState("déconnecté");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ExceptionDialog(null).setErrorMessage(message);
            }
        });
    }
}
