package garbenex;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import garbenex.com.kfadli.connection.Communication;

/**
 * Demarre une fois par JVM le programme (en mode debug, comme sa commande de lancement) et le
 * telephone de remplacement de stubs/, et aide a manipuler les fenetres depuis les tests.
 */
public class GuiTestSupport {
    /**
     * Set before main is called, so later calls to app() never launch the program again, even when
     * the first launch threw.
     */
    private static boolean started = false;
    /**
     * Current phone process, shared by startPhone, stopPhone, phoneInput and the shutdown hook.
     */
    private static Process phone = null;

    /**
     * Le programme demarre, sa fenetre principale affichee.
     */
    public static synchronized GarbeNexView app() throws Exception {
        if (!started) {
            started = true;
            // main runs on the calling thread and the frame may appear later, which is why the
            // wait below is needed before the view is read.
            GarbeNexApp.main(new String[]{"-debug"});
        }
        waitFor(() -> mainFrame() != null, "fenetre principale");
        return onEdt(() -> GarbeNexApp.getApplication().getViewInstance());
    }

    /**
     * Returns the first showing frame whose component name is "mainFrame", or null while none is
     * showing.
     */
    public static Frame mainFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && "mainFrame".equals(frame.getName())) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Le telephone de remplacement sur ses donnees d'exemple (le port du programme).
     */
    public static synchronized void startPhone() throws Exception {
        // A phone that is still running is reused; an absent or exited one is started again.
        if (phone != null && phone.isAlive()) {
            return;
        }
        // Errors are merged into standard output so that one reader drains both streams. The port
        // is passed as a decimal string argument.
        phone = new ProcessBuilder("python3", "stubs/phone.py", "stubs/phone-data", "" + Communication.PORT)
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the phone prints its first line. The test fails unless that line contains
        // "pret"; the line is null when the process ends without printing.
        String line = out.readLine();
        if (line == null || !line.contains("pret")) {
            fail("le telephone de remplacement ne demarre pas: " + line);
        }
        // Keeps reading the rest of the output on a background thread so the child is never
        // stalled on a full pipe; read errors, such as the stream closing on destroy, end the loop
        // silently.
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception ex) {
            }
        }).start();
        // The hook reads the phone field when the JVM exits, so it destroys whichever process is
        // current at that point.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> phone.destroy()));
    }

    /**
     * Waits after destroy so the process has really ended before returning. The field is not
     * cleared, so a later startPhone sees a dead process and starts a new one.
     */
    public static synchronized void stopPhone() throws Exception {
        if (phone != null) {
            phone.destroy();
            phone.waitFor();
        }
    }

    /**
     * Une ligne sur l'entree standard du telephone, par exemple "sms 0612345678 Salut".
     */
    public static void phoneInput(String line) throws Exception {
        // Needs startPhone to have run first, otherwise phone is null. Flushing makes the phone
        // receive the line at once rather than when a buffer fills.
        OutputStream in = phone.getOutputStream();
        in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    /**
     * Le programme connecte au telephone de remplacement, tout telecharge.
     */
    public static GarbeNexView connected() throws Exception {
        GarbeNexView view = app();
        startPhone();
        // Connects only if not already connected, so test classes sharing the JVM reuse one
        // connection. Success is judged by the state label reading "connecté".
        if (!Communication.getInstance().isConnect()) {
            Communication.getInstance().connect("127.0.0.1");
            waitFor(() -> "connecté".equals(state()), "etat connecte");
        }
        return view;
    }

    public static String state() {
        return text(mainFrame(), "jLabelStateValue");
    }

    /**
     * invokeAndWait blocks until the task has run. An Exception thrown by the task, checked or
     * unchecked, is stored and rethrown here. An Error such as a failed assertion is not caught
     * here, so Swing reports it wrapped in InvocationTargetException. Must not be called from the
     * Swing thread itself.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Execute plus tard sur le thread Swing, pour les actions qui ouvrent une fenetre modale.
     */
    public static void later(Runnable task) {
        // Returns at once, so the test thread is not held while a modal dialog opened by the task
        // waits to be closed; onEdt would block until then.
        SwingUtilities.invokeLater(task);
    }

    /**
     * The condition is evaluated on the Swing thread every 50 ms. After 15 seconds fail throws an
     * AssertionError naming what was awaited.
     */
    public static void waitFor(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!onEdt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                fail("attente trop longue: " + what);
            }
            Thread.sleep(50);
        }
        // laisse passer les evenements deja postes
        onEdt(() -> null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, String name) {
        for (Component child : root.getComponents()) {
            if (name.equals(child.getName())) {
                return (T) child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    /**
     * Null when no component has that name or when it is not a JLabel.
     */
    public static String text(Container root, String name) {
        Component component = find(root, name);
        return component instanceof JLabel ? ((JLabel) component).getText() : null;
    }

    /**
     * La boite de dialogue visible dont le titre est donne, ou null.
     */
    public static JDialog dialog(String title) {
        // Window.getWindows includes hidden windows, so only the first showing JDialog whose title
        // matches exactly is returned.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /**
     * Attend la boite "Erreur", rend son texte et la ferme.
     */
    public static String closeError() throws Exception {
        waitFor(() -> dialog("Erreur") != null, "boite d'erreur");
        // The message is read and OK is clicked within a single Swing task, so the dialog cannot
        // change between the two.
        return onEdt(() -> {
            JDialog error = dialog("Erreur");
            String message = text(error, "jLabelErrorMessage");
            ((AbstractButton) find(error, "jButtonOk")).doClick();
            return message;
        });
    }

    public static File download(String name) {
        // The name is appended to DOWNLOAD_PATH with no separator added.
        return new File(ApplicationRessources.DOWNLOAD_PATH + name);
    }
}
