/*
 * Builds the main window and links the phone data to it. Three list models observe the phone
 * receivers, two adapters filter the contact and call models for display, and initModels hands the
 * panels their models or adapters. Menu items are bound by name to the @Action methods below,
 * which drive Communication for connecting and the serialization classes for saving and loading.
 * setData is the one place where model contents are replaced, and it then refreshes both adapters
 * and the SMS panel by hand.
 */
package garbenex;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import garbenex.com.kfadli.adapter.CallLogAdapter;
import garbenex.com.kfadli.adapter.ContactAdapter;
import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.model.CallLogListModel;
import garbenex.com.kfadli.model.DirectoryListModel;
import garbenex.com.kfadli.model.ThreadSmsModel;
import garbenex.com.kfadli.serialization.DeserializeCallLog;
import garbenex.com.kfadli.serialization.DeserializeDirectory;
import garbenex.com.kfadli.serialization.DeserializeThreadSms;
import garbenex.com.kfadli.serialization.SerializeCallLog;
import garbenex.com.kfadli.serialization.SerializeDirectory;
import garbenex.com.kfadli.serialization.SerializeThreadSms;
import garbenex.com.kfadli.update.Updater;
import garbenex.com.kfadli.util.Log;
import garbenex.com.kfadli.util.exporter.ContactExporter;
import garbenex.entity.Call;
import garbenex.entity.ThreadTchat;
import garbenex.entity.contact.Contact;
import garbenex.gui.component.panel.CallDiaryPanel;
import garbenex.gui.component.panel.ContactPanel;
import garbenex.gui.component.panel.DebugPanel;
import garbenex.gui.component.panel.StatusBarPanel;
import garbenex.gui.component.panel.ThreadTchatPanel;

/**
 * Fenetre principale: onglets contacts, SMS, journal d'appels et debug, barre d'etat et menus.
 */
public class GarbeNexView extends FrameView {

    /**
     * The panels are created along with the view, so initModels can hand them their models right
     * after initComponents.
     */
    private ContactPanel _contactPanel = new ContactPanel();
    private ThreadTchatPanel _threadPanel = new ThreadTchatPanel();
    private CallDiaryPanel _callDiaryPanel = new CallDiaryPanel();
    private DebugPanel _debugPanel = new DebugPanel();
    private StatusBarPanel _statusBar = new StatusBarPanel();
    private DirectoryListModel _directoryModel = new DirectoryListModel();
    private ThreadSmsModel _threadModel = new ThreadSmsModel();
    private CallLogListModel _callModel = new CallLogListModel();
    /**
     * These are built in initModels because each adapter registers itself as a listener on its
     * model when it is constructed.
     */
    private ContactAdapter _contactAdapter = null;
    private CallLogAdapter _callAdapter = null;

    public GarbeNexView(SingleFrameApplication app) {
        super(app);
        initComponents();
        initModels();
    }

    private void initComponents() {
        ResourceMap resourceMap = getResourceMap();
        JTabbedPane mainTabbedPane = new JTabbedPane();
        mainTabbedPane.setName("mainTabbedPane"); // NOI18N
        // Le panneau des contacts annonce 700x436 mais ses boutons sont places plus bas.
        mainTabbedPane.setPreferredSize(new Dimension(770, 660));
        mainTabbedPane.addTab(resourceMap.getString("contactTab.title"), _contactPanel);
        mainTabbedPane.addTab(resourceMap.getString("smsTab.title"), _threadPanel);
        mainTabbedPane.addTab(resourceMap.getString("callTab.title"), _callDiaryPanel);
        mainTabbedPane.addTab(resourceMap.getString("debugTab.title"), _debugPanel);
        setComponent(mainTabbedPane);
        setStatusBar(_statusBar);

        // The action map collects the @Action methods of this view, so each string in the menu
        // loops must match a method name exactly.
        ActionMap actionMap = getContext().getActionMap(GarbeNexView.class, this);
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(resourceMap.getString("fileMenu.text"));
        fileMenu.setName("fileMenu"); // NOI18N
        // Items appear in array order. quit is not a method of this view, so it comes from the
        // framework's application action map.
        for (String action : new String[]{"saveData", "loadData", "exportCsv", "exportVCard", "quit"}) {
            fileMenu.add(new JMenuItem(actionMap.get(action)));
        }
        JMenu communicationMenu = new JMenu(resourceMap.getString("communicationMenu.text"));
        communicationMenu.setName("communicationMenu"); // NOI18N
        for (String action : new String[]{"connectWifi", "connectUsb", "disconnect"}) {
            communicationMenu.add(new JMenuItem(actionMap.get(action)));
        }
        JMenu helpMenu = new JMenu(resourceMap.getString("helpMenu.text"));
        helpMenu.setName("helpMenu"); // NOI18N
        helpMenu.add(new JMenuItem(actionMap.get("checkUpdate")));
        menuBar.add(fileMenu);
        menuBar.add(communicationMenu);
        menuBar.add(helpMenu);
        setMenuBar(menuBar);
    }

    /**
     * Les modeles observent les recepteurs du telephone et sont donnes aux panneaux.
     */
    private void initModels() {
        _directoryModel.initObserver();
        _threadModel.initObserver();
        _callModel.initObserver();
        _contactAdapter = new ContactAdapter(_directoryModel);
        // Mode 0 keeps every call, so the call tab starts with the full log.
        _callAdapter = new CallLogAdapter(_callModel, 0);
        _contactPanel.initModels(_contactAdapter, _threadModel, _callModel);
        _threadPanel.initModel(_threadModel);
        _callDiaryPanel.initModel(_callAdapter);
    }

    /**
     * Forwards download progress to the status bar; Communication passes type 4 with the number of
     * photos done and the total, for example 3 of 10.
     */
    public void changeDownloadingValue(int type, int downloaded, int size) {
        _statusBar.changeDownloadValue(type, downloaded, size);
    }

    public void addLog(String msg) {
        _debugPanel.writeLine(msg);
    }

    /**
     * Etat de la connexion, avec l'icone du type de connexion.
     */
    public void changeState(String state) {
        _statusBar.changeState(state);
        _statusBar.updateIcon();
    }

    @Action
    public void connectWifi() {
        // showInputDialog returns null on cancel, so a cancelled or blank answer never starts a
        // connection; surrounding spaces are stripped from the host.
        String host = JOptionPane.showInputDialog(getFrame(), getResourceMap().getString("connectWifi.question"));
        if (host != null && !host.trim().isEmpty()) {
            Communication.getInstance().connect(host.trim());
        }
    }

    @Action
    public void connectUsb() {
        Communication.getInstance().connectUsb();
    }

    @Action
    public void disconnect() {
        Communication.getInstance().disconnect();
    }

    @Action
    public void exportCsv() {
        exportContacts(0, "contactDirectory.csv");
    }

    @Action
    public void exportVCard() {
        exportContacts(1, "VCard.vcf");
    }

    /**
     * Format 0 is CSV and 1 is vCard. The file name only builds the log message, because the
     * exporter receives just the contacts and the format.
     */
    private void exportContacts(int format, String fileName) {
        try {
            // The exporter does its work in its constructor; an IOException from it skips the
            // success message and logs the error instead.
            new ContactExporter(_directoryModel.getDirectory().toArray(), format);
            Log.write("Contacts exportés: " + ApplicationRessources.DOWNLOAD_PATH + fileName);
        } catch (IOException ex) {
            Log.write(ex.toString());
        }
    }

    @Action
    public void saveData() {
        // The three saves run in order inside one try, so an IOException on the contacts leaves
        // the SMS and calls unsaved.
        try {
            SerializeDirectory.SaveContact(_directoryModel.getDirectory());
            SerializeThreadSms.SaveThread(_threadModel.getAllThreads());
            SerializeCallLog.SaveCallLog(_callModel.getAllCalls());
            Log.write("Données sauvegardées");
        } catch (IOException ex) {
            Log.write(ex.toString());
        }
    }

    /**
     * Les modeles charges ne signalent rien: les listes sont remises a jour ici.
     */
    @Action
    public void loadData() {
        // Arguments are evaluated left to right, so the contacts, then the SMS threads, then the
        // calls are all read before any model is touched.
        setData(DeserializeDirectory.loadContact(), DeserializeThreadSms.loadThreadSms(), DeserializeCallLog.loadCallLog());
        Log.write("Données chargées");
    }

    /**
     * Remplace le contenu des modeles (vides avant chaque telechargement, pour ne pas doubler les
     * listes a la reconnexion).
     */
    public void setData(List<Contact> contacts, List<ThreadTchat> threads, List<Call> calls) {
        // Communication also calls this on the Swing thread, with three empty lists, when a
        // connection opens.
        _directoryModel.setDirectory(contacts);
        _threadModel.loadAllThreads(threads);
        _callModel.loadCallLog(calls);
        // Both adapters ignore the event argument and rebuild their filtered lists, so null is
        // accepted here.
        _contactAdapter.contentsChanged(null);
        _callAdapter.contentsChanged(null);
        // The SMS panel has no adapter. updateComponentTreeUI re-applies the look and feel over
        // its component tree and revalidates it, so it redraws with the new threads.
        SwingUtilities.updateComponentTreeUI(_threadPanel);
    }

    @Action
    public void checkUpdate() {
        // Creating the Updater is the whole action; the instance is not kept.
        new Updater();
    }
}
