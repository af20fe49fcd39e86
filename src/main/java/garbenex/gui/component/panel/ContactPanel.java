/*
 * Shows a contact list beside a tabbed detail view and keeps the two in step. initModels installs
 * a contact adapter as the list model, stores the SMS thread and call log models, and registers a
 * listener on the thread model. Each selection change removes every tab but the first; loadContact
 * then fills the information tab, adds one discussion tab per phone number, and adds a shared call
 * diary tab when calls match. Buttons and a right-click filter menu act on the current contact or
 * on the adapter. Thread model events refresh the matching discussion tab in place.
 */
package garbenex.gui.component.panel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.adapter.CallLogAdapter;
import garbenex.com.kfadli.adapter.ContactAdapter;
import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.model.CallLogListModel;
import garbenex.com.kfadli.model.ThreadSmsModel;
import garbenex.com.kfadli.util.StringUtil;
import garbenex.entity.Call;
import garbenex.entity.ContactMethods;
import garbenex.entity.ThreadTchat;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;
import garbenex.gui.component.jdialog.ExceptionDialog;
import garbenex.gui.component.jdialog.contactEditor.AddContact;
import garbenex.gui.component.jdialog.contactEditor.ModifyContact;
import garbenex.gui.renderer.DirectoryRenderer;

/**
 * <p>Panel for contact view.</p>
 * 
 */
public class ContactPanel extends JPanel {

    /**
     * SMS thread model, set by initModels; null until then, and loadContact skips the discussion
     * tabs while it is null.
     */
    private ThreadSmsModel _threadModel = null;
    /**
     * Contact adapter that also serves as the JList model, so removing or updating through it is
     * what changes the visible list.
     */
    private ContactAdapter _contactModelAdapter = null;
    /**
     * Call log source queried by setCallLog; while null, no call diary tab is ever added.
     */
    private CallLogListModel _callModel = null;
    /**
     * Contact shown in the detail view; only loadContact reassigns it, from the list selection, so
     * it is null whenever nothing is selected.
     */
    private Contact _curContact = null;
    /**
     * One diary panel reused for every contact: setCallLog re-adds it as a tab and gives it a new
     * model each time.
     */
    private CallDiaryPanel _callDiary = new CallDiaryPanel();
    /**
     * Photo view placed inside jLayeredPhoto by layoutComponent; setInfoValue points it at the
     * cached picture file.
     */
    private PhotoPanel photoPanel = new PhotoPanel();

    /**
     * Constructor of ContactPanel.
     */
    public ContactPanel() {
        // Builds and lays out every component except the photo panel.
        initComponents();
        // Must run after initComponents, since it adds the photo panel to the jLayeredPhoto pane
        // that initComponents creates.
        layoutComponent();
    }

    /**
     * Creates the widgets, wires each listener to a private handler, reads texts, icons, colours
     * and fonts from the application resource map, and sets up two GroupLayouts: one for the
     * information tab and one for the whole panel.
     */
    private void initComponents() {
        jPopupMenu = new javax.swing.JPopupMenu();
        jMenuViewFilter = new javax.swing.JMenu();
        jMenuItemViewAll = new javax.swing.JMenuItem();
        jMenuItemViewPhone = new javax.swing.JMenuItem();
        jMenuItemViewStarred = new javax.swing.JMenuItem();
        jMenuItemViewPicture = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListContact = new javax.swing.JList();
        contentTabbed = new javax.swing.JTabbedPane();
        InfoJPanel = new javax.swing.JPanel();
        jLabelLastCall = new javax.swing.JLabel();
        jLabelCountCall = new javax.swing.JLabel();
        starredPicture = new javax.swing.JLabel();
        jLabelNumberValue = new javax.swing.JLabel();
        jLabelEmailValue = new javax.swing.JLabel();
        jLabelLastCallValue = new javax.swing.JLabel();
        jLabelCountCallValue = new javax.swing.JLabel();
        jLayeredPhoto = new javax.swing.JLayeredPane();
        jLayeredStarred = new javax.swing.JLayeredPane();
        starred = new javax.swing.JLabel();
        jLabelDisplayName = new javax.swing.JLabel();
        jButtonEditContact = new javax.swing.JButton();
        jButtonSmsExport = new javax.swing.JButton();
        jButtonAddContact = new javax.swing.JButton();
        jButtonRemoveContact = new javax.swing.JButton();

        // Component names double as resource keys, so the "name.text" and "name.icon" lookups
        // below depend on them matching.
        jPopupMenu.setName("jPopupMenu"); // NOI18N

        // Resources are looked up for ContactPanel.class through the running application's
        // context, so an application instance must already exist when this panel is built.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance() .getContext().getResourceMap(ContactPanel.class);
        jMenuViewFilter.setText(resourceMap.getString("jMenuViewFilter.text", new Object[0])); // NOI18N
        jMenuViewFilter.setName("jMenuViewFilter"); // NOI18N

        jMenuItemViewAll.setText(resourceMap.getString("jMenuItemViewAll.text", new Object[0])); // NOI18N
        jMenuItemViewAll.setName("jMenuItemViewAll"); // NOI18N
        // The filter items react on mousePressed rather than through an ActionListener, so
        // keyboard activation of these menu items does not run the handlers.
        jMenuItemViewAll.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItemViewAllMousePressed(evt);
            }
        });
        jMenuViewFilter.add(jMenuItemViewAll);

        jMenuItemViewPhone.setText(resourceMap.getString("jMenuItemViewPhone.text", new Object[0])); // NOI18N
        jMenuItemViewPhone.setName("jMenuItemViewPhone"); // NOI18N
        jMenuItemViewPhone.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItemViewPhoneMousePressed(evt);
            }
        });
        jMenuViewFilter.add(jMenuItemViewPhone);

        jMenuItemViewStarred.setText(resourceMap.getString("jMenuItemViewStarred.text", new Object[0])); // NOI18N
        jMenuItemViewStarred.setName("jMenuItemViewStarred"); // NOI18N
        jMenuItemViewStarred.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItemViewStarredMousePressed(evt);
            }
        });
        jMenuViewFilter.add(jMenuItemViewStarred);

        jMenuItemViewPicture.setText(resourceMap.getString("jMenuItemViewPicture.text", new Object[0])); // NOI18N
        jMenuItemViewPicture.setName("jMenuItemViewPicture"); // NOI18N
        jMenuItemViewPicture.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItemViewPictureMousePressed(evt);
            }
        });
        jMenuViewFilter.add(jMenuItemViewPicture);

        jPopupMenu.add(jMenuViewFilter);

        // The same 700 by 436 size is given as minimum, preferred and maximum, so layouts that
        // respect these hints keep the panel at that size.
        setMaximumSize(new java.awt.Dimension(700, 436));
        setMinimumSize(new java.awt.Dimension(700, 436));
        setPreferredSize(new java.awt.Dimension(700, 436));

        // Contact rows are given a fixed width below, so only vertical scrolling is allowed.
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jListContact.setBackground(resourceMap.getColor("jListContact.background")); // NOI18N
        // Single selection guarantees getSelectedValue returns the one contact loadContact shows.
        jListContact.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Rows are drawn by DirectoryRenderer; the fixed 45 by 200 cell size set next spares the
        // list from measuring each rendered cell.
        jListContact.setCellRenderer(new DirectoryRenderer());
        jListContact.setDoubleBuffered(true);
        jListContact.setFixedCellHeight(45);
        jListContact.setFixedCellWidth(200);
        jListContact.setName("jListContact"); // NOI18N
        // Every selection change, including programmatic ones such as the deferred reselect in
        // jListContactValueChanged, ends up rebuilding the tabs.
        jListContact.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                jListContactValueChanged(evt);
            }
        });
        // Right clicks open the filter popup; left clicks only change the selection through the
        // listener above.
        jListContact.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListContactMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListContact);

        contentTabbed.setName("contentTab"); // NOI18N

        InfoJPanel.setName("InfoJPanel"); // NOI18N

        jLabelLastCall.setText(resourceMap.getString("jLabelLastCall.text", new Object[0])); // NOI18N
        jLabelLastCall.setName("jLabelLastCall"); // NOI18N

        jLabelCountCall.setText(resourceMap.getString("jLabelCountCall.text", new Object[0])); // NOI18N
        jLabelCountCall.setName("jLabelCountCall"); // NOI18N

        starredPicture.setText(resourceMap.getString("starredPicture.text", new Object[0])); // NOI18N
        starredPicture.setName("starredPicture"); // NOI18N

        jLabelNumberValue.setText(resourceMap.getString("jLabelNumberValue.text", new Object[0])); // NOI18N
        jLabelNumberValue.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabelNumberValue.setName("jLabelNumberValue"); // NOI18N
        jLabelNumberValue.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        jLabelEmailValue.setText(resourceMap.getString("jLabelEmailValue.text", new Object[0])); // NOI18N
        jLabelEmailValue.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabelEmailValue.setName("jLabelEmailValue"); // NOI18N
        jLabelEmailValue.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        jLabelLastCallValue.setText(resourceMap.getString("jLabelLastCallValue.text", new Object[0])); // NOI18N
        jLabelLastCallValue.setName("jLabelLastCallValue"); // NOI18N

        jLabelCountCallValue.setText(resourceMap.getString("jLabelCountCallValue.text", new Object[0])); // NOI18N
        jLabelCountCallValue.setName("jLabelCountCallValue"); // NOI18N

        // The photo pane gets an etched border; its content is added later by layoutComponent.
        jLayeredPhoto.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jLayeredPhoto.setName("jLayeredPhoto"); // NOI18N

        jLayeredStarred.setName("jLayeredStarred"); // NOI18N

        starred.setText(resourceMap.getString("starred.text", new Object[0])); // NOI18N
        // The star label sits in a JLayeredPane, which has no layout manager, so its position and
        // size come only from setBounds.
        starred.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        starred.setMaximumSize(new java.awt.Dimension(57, 57));
        starred.setMinimumSize(new java.awt.Dimension(57, 57));
        starred.setName("starred"); // NOI18N
        starred.setPreferredSize(new java.awt.Dimension(57, 57));
        // Bounds of 70 by 70 are larger than the 57 by 57 size hints, and inside a layered pane
        // the bounds are what count.
        starred.setBounds(10, 10, 70, 70);
        jLayeredStarred.add(starred, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The contact name uses a resource font and is centred beside the photo.
        jLabelDisplayName.setFont(resourceMap.getFont("jLabelDisplayName.font")); // NOI18N
        jLabelDisplayName.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelDisplayName.setText(resourceMap.getString("jLabelDisplayName.text", new Object[0])); // NOI18N
        jLabelDisplayName.setName("jLabelDisplayName"); // NOI18N

        jButtonEditContact.setIcon(resourceMap.getIcon("jButtonEditContact.icon")); // NOI18N
        jButtonEditContact.setText(resourceMap.getString("jButtonEditContact.text", new Object[0])); // NOI18N
        jButtonEditContact.setName("jButtonEditContact"); // NOI18N
        jButtonEditContact.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditContactActionPerformed(evt);
            }
        });

        jButtonSmsExport.setIcon(resourceMap.getIcon("jButtonSmsExport.icon")); // NOI18N
        jButtonSmsExport.setText(resourceMap.getString("jButtonSmsExport.text", new Object[0])); // NOI18N
        jButtonSmsExport.setName("jButtonSmsExport"); // NOI18N
        jButtonSmsExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSmsExportActionPerformed(evt);
            }
        });

        // The information tab stacks the photo, name and star on top, then phone numbers, last
        // call and call count, and finally the edit and SMS export buttons; the e-mail label is
        // placed by a separate vertical gap of 218.
        GroupLayout InfoJPanelLayout = new GroupLayout(InfoJPanel);
        InfoJPanel.setLayout(InfoJPanelLayout);
        // Widths such as 96 for the photo pane match the 96 by 96 photo panel bounds set in
        // layoutComponent.
        InfoJPanelLayout.setHorizontalGroup(
            InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(InfoJPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(InfoJPanelLayout.createSequentialGroup()
                        .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addComponent(jLayeredPhoto, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelDisplayName, GroupLayout.PREFERRED_SIZE, 256, GroupLayout.PREFERRED_SIZE))
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addComponent(jLabelCountCall)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelCountCallValue, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
                            .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addGroup(GroupLayout.Alignment.LEADING, InfoJPanelLayout.createSequentialGroup()
                                    .addComponent(jLabelLastCall)
                                    .addGap(12, 12, 12)
                                    .addComponent(jLabelLastCallValue, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jLabelNumberValue, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelEmailValue, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(starredPicture, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                                .addGap(70, 70, 70))
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLayeredStarred, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(InfoJPanelLayout.createSequentialGroup()
                        .addComponent(jButtonEditContact, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 191, Short.MAX_VALUE)
                        .addComponent(jButtonSmsExport, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertical gaps are fixed pixel values, so longer phone or e-mail lists are clipped within
        // their 65 and 53 pixel heights rather than pushing other rows down.
        InfoJPanelLayout.setVerticalGroup(
            InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(InfoJPanelLayout.createSequentialGroup()
                .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(InfoJPanelLayout.createSequentialGroup()
                        .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addGap(31, 31, 31)
                                .addComponent(jLabelDisplayName, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLayeredStarred, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                                    .addComponent(jLayeredPhoto, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))))
                        .addGap(18, 18, 18)
                        .addComponent(jLabelNumberValue, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addGap(11, 11, 11)
                                .addComponent(starredPicture, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                            .addGroup(InfoJPanelLayout.createSequentialGroup()
                                .addGap(72, 72, 72)
                                .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabelLastCallValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelLastCall, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelCountCall, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelCountCallValue, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))))
                        .addGap(87, 87, 87)
                        .addGroup(InfoJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButtonEditContact, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButtonSmsExport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(InfoJPanelLayout.createSequentialGroup()
                        .addGap(218, 218, 218)
                        .addComponent(jLabelEmailValue, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // The information tab is added here and is the only tab that removeTabs keeps, at index
        // 0.
        contentTabbed.addTab(resourceMap.getString("InfoJPanel.TabConstraints.tabTitle", new Object[0]), InfoJPanel); // NOI18N

        // The add and remove buttons sit under the tab pane, not inside the information tab, so
        // they stay visible whichever tab is selected.
        jButtonAddContact.setIcon(resourceMap.getIcon("jButtonAddContact.icon")); // NOI18N
        jButtonAddContact.setText(resourceMap.getString("jButtonAddContact.text", new Object[0])); // NOI18N
        // A two pixel gap keeps the icon close to the text within the 156 and 149 pixel button
        // widths used below.
        jButtonAddContact.setIconTextGap(2);
        jButtonAddContact.setName("jButtonAddContact"); // NOI18N
        jButtonAddContact.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddContactActionPerformed(evt);
            }
        });

        // Removal acts on _curContact only after a confirmation dialog.
        jButtonRemoveContact.setIcon(resourceMap.getIcon("jButtonRemoveContact.icon")); // NOI18N
        jButtonRemoveContact.setText(resourceMap.getString("jButtonRemoveContact.text", new Object[0])); // NOI18N
        jButtonRemoveContact.setIconTextGap(2);
        jButtonRemoveContact.setName("jButtonRemoveContact"); // NOI18N
        jButtonRemoveContact.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveContactActionPerformed(evt);
            }
        });

        // Top-level layout: the list on the left at 225 pixels wide, the tab pane at 484 wide on
        // the right, and the add and remove buttons beneath it.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The add and remove buttons are spread apart by a growing gap, so they sit at the two
        // edges of the tab pane's width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddContact, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonRemoveContact, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE))
                    .addComponent(contentTabbed, GroupLayout.PREFERRED_SIZE, 484, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(61, Short.MAX_VALUE))
        );
        // The list runs the full height while the tab pane and the buttons share the right column.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(contentTabbed, GroupLayout.PREFERRED_SIZE, 549, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButtonAddContact, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButtonRemoveContact, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE))
                .addContainerGap())
        );
    }

    //******************************* Event onglets **********************************************/
    /**
     * <p>Restaure la fenêtre d'onglets: efface tous les onglets excepté "Informations".</p>
     */
    private void removeTabs() {
        // Selecting tab 0 first means the selection never rests on a tab that is about to be
        // removed.
        contentTabbed.setSelectedIndex(0);
        /* Remove tabs */
        int tabSize = contentTabbed.getTabCount();
        // With only the information tab present there is nothing to remove.
        if (tabSize > 1) {
            /* We ignore the first tab, we don't want to delete it */
            for (int i = tabSize; i > 1; i--) {
                // Tabs are removed from the last index down so remaining indices stay valid; with
                // 4 tabs the loop removes indices 3, 2 and 1 and keeps 0.
                contentTabbed.remove(i - 1);
            }
        }
    }

    /**
     * <p>Event list listener ContactPanel.</p>
     * @param evt
     */
    private void jListContactValueChanged(ListSelectionEvent evt) {
        // Tabs are cleared before anything else so the new contact never shows discussion or call
        // tabs left over from the previous one.
        removeTabs();

        /* On vérifie si le contact sélectionné à bien changer, sinon on le sélectionne à nouveau */
        final Contact newContact = _curContact == null ? null : _contactModelAdapter.getContactById(_curContact.getId());
        // _curContact still holds the previously shown contact here; the adapter lookup by the
        // same id returns a different object only when that contact has been replaced in the
        // model.
        if (newContact != null && newContact != _curContact) {
            /* Le contact à été modifier il faut recupérer le bon */
            // The list inserts the new version after removing the old one, so it is selected once
            // this event is over. Swing then fires this listener again, which loads it.
            SwingUtilities.invokeLater(() -> jListContact.setSelectedValue(newContact, false));
        }

        // Runs even when a deferred reselect is pending, so the current selection is shown now and
        // reloaded when the reselect fires.
        loadContact();
    }

    private void jButtonAddContactActionPerformed(ActionEvent evt) {
        // Only opens the add dialog; this panel does not insert anything into the list itself.
        new AddContact();
    }

    private void jButtonRemoveContactActionPerformed(ActionEvent evt) {
        // Without a selected contact the button does nothing.
        if (_curContact != null) {
            // The confirmation message embeds the display name; any answer other than YES,
            // including closing the dialog, leaves everything unchanged.
            int response = JOptionPane.showConfirmDialog(this, "Etes-vous sûr de vouloir supprimer " + _curContact.getDisplayName() + " ?", "Confirmation de suppression", JOptionPane.YES_NO_OPTION);

            // Nothing is removed locally unless the removal can also be sent over the connection.
            if (response == JOptionPane.YES_OPTION) {
                /* Send delete event */
                if (Communication.getInstance().isConnect()) {
                    // The removal is sent by contact id, the same id that names the cached picture
                    // file.
                    Communication.getInstance().removeContact(_curContact.getId());
                    // The cached picture path DOWNLOAD_PATH/id.jpg is the same one setInfoValue
                    // passes to the photo panel.
                    File picture = new File(ApplicationRessources.DOWNLOAD_PATH + "/" + _curContact.getId() + ".jpg");
                    if (picture.exists()) {
                        picture.delete();
                    }
                    /* Remove from the contacts list */
                    _contactModelAdapter.removeElement(_curContact);
                    // resetPanel clears the labels, star and photo after the contact leaves the
                    // list.
                    resetPanel();
                } else {
                    // When not connected only this error is shown; the list and the cached picture
                    // stay as they were.
                    new ExceptionDialog(null).setErrorMessage("Impossible de supprimer un contact sans être connecté");
                }
            }
        }
    }

    private void jButtonEditContactActionPerformed(ActionEvent evt) {
        if (_curContact != null) {
            // The editor is given the current contact object itself.
            new ModifyContact(_curContact);
            // The adapter is asked to update the same contact object right after the editor is
            // constructed.
            _contactModelAdapter.updateElement(_curContact);
        }
    }

    private void jButtonSmsExportActionPerformed(ActionEvent evt) {
        // Requires a selected contact with at least one phone number; otherwise nothing is
        // exported.
        if (_curContact != null && !_curContact.getPhones().isEmpty()) {
            /* Export the sms of each phone number */
            for (Phone phone : _curContact.getPhones()) {
                try {
                    // Each phone number is exported on its own. A number without a thread, or an
                    // IOException, shows its own error dialog, and the loop goes on with the next
                    // number.
                    ThreadTchat thread = _threadModel.findThreadByPhoneNumber(phone.getNumber());
                    // A thread found by number exports its own SMS.
                    if (thread != null) {
                        thread.exportSms();
                    } else {
                        new ExceptionDialog(null).setErrorMessage("Pas de SMS à exporter");
                    }
                } catch (IOException ex) {
                    // The exception is logged at SEVERE before the user sees which number failed.
                    Logger.getLogger(ContactPanel.class.getName()).log(Level.SEVERE, null, ex);
                    new ExceptionDialog(null).setErrorMessage("Impossible d'exporter les SMS du " + phone.getNumber());
                }
            }
        }
    }

    /**
     * Shows the filter popup menu on right click.
     */
    private void jListContactMouseClicked(MouseEvent evt) {
        // Only the right button opens the popup, at the click position within the list.
        if (SwingUtilities.isRightMouseButton(evt)) {
            jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void jMenuItemViewAllMousePressed(MouseEvent evt) {
        // Each filter handler checks for null because the menu can be used before initModels has
        // set the adapter.
        if (_contactModelAdapter != null) {
            // Mode 0 is the value sent by the first filter item; the handlers below pass 1, 2 and
            // 3 in the order the items were added to the menu.
            _contactModelAdapter.setMode(0);
        }
    }

    private void jMenuItemViewPhoneMousePressed(MouseEvent evt) {
        if (_contactModelAdapter != null) {
            // Passes mode 1, the value tied to the second filter item.
            _contactModelAdapter.setMode(1);
        }
    }

    private void jMenuItemViewStarredMousePressed(MouseEvent evt) {
        if (_contactModelAdapter != null) {
            // Passes mode 2, the value tied to the third filter item.
            _contactModelAdapter.setMode(2);
        }
    }

    private void jMenuItemViewPictureMousePressed(MouseEvent evt) {
        if (_contactModelAdapter != null) {
            // Passes mode 3, the value tied to the fourth filter item.
            _contactModelAdapter.setMode(3);
        }
    }

    /**
     * <p>Initialise les modèles.</p>
     */
    public void initModels(ContactAdapter contactAdapter, ThreadSmsModel threadModel, CallLogListModel callModel) {
        // The contact adapter is installed first so the list shows the contacts as soon as the
        // models are set.
        setContactModel(contactAdapter);
        // Registers the thread listener, so repeated calls to initModels add one more listener
        // each time and each event then updates the tab once per listener.
        setThreadModel(threadModel);
        // The call model is only stored; it is queried on the next contact load.
        setCallModel(callModel);
    }

    /**
     * <p>Init the callLogModel</p>
     * @param callModel
     */
    private void setCallModel(CallLogListModel callModel) {
        // Stored as given; a null model just disables the call diary tab.
        _callModel = callModel;
    }

    private void setContactModel(ContactAdapter contactModel) {
        // The adapter is kept for lookups and removals and also becomes the list model below.
        _contactModelAdapter = contactModel;
        // Replacing the list model clears the list's view of the old contacts.
        jListContact.setModel(_contactModelAdapter);
    }

    private void setThreadModel(ThreadSmsModel model) {
        // The model must be stored before initModelListener, which registers its listener on this
        // field.
        _threadModel = model;
        // Each call adds one more listener to the model.
        initModelListener();
    }

    private void setCallLogModel(CallLogAdapter callLogAdapter) {
        // Hands the diary its new model; setCallLog calls this after setting the diary's call
        // list.
        _callDiary.initModel(callLogAdapter);
    }

    private void layoutComponent() {
        /* Photo panel */
        photoPanel.setName("photoPanel"); // NOI18N

        // A 96 by 96 gap gives the photo panel a preferred size equal to the bounds set below.
        GroupLayout photoPanelLayout = new GroupLayout(photoPanel);
        photoPanel.setLayout(photoPanelLayout);
        // Both axes use a gap from 0 to 96, growable to Short.MAX_VALUE.
        photoPanelLayout.setHorizontalGroup(
            photoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 96, Short.MAX_VALUE)
        );
        photoPanelLayout.setVerticalGroup(
            photoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 96, Short.MAX_VALUE)
        );

        // The layered pane has no layout manager, so the photo panel is only visible because its
        // bounds are set explicitly.
        photoPanel.setBounds(0, 0, 96, 96);
        // Added on the default layer of the pane that the information tab layout sizes to 96
        // pixels.
        jLayeredPhoto.add(photoPanel, javax.swing.JLayeredPane.DEFAULT_LAYER);
    }

    /**
     * <p>Load contact.</p>
     */
    private void loadContact() {
        // The selection is the only source of _curContact; when the list has no selection it
        // becomes null and the method leaves the view as it is.
        _curContact = (Contact) jListContact.getSelectedValue();

        // A null selection happens for example after a removal or a model change; no tab or label
        // is filled then.
        if (_curContact != null) {
            setInfoValue();
            // Discussion tabs are added before the call diary, so the tab order is information,
            // one discussion per phone, then the call log.
            if (_threadModel != null) {
                addThreadSms();
            }

            // A contact without phone numbers cannot match any call, so the diary lookup is
            // skipped.
            if (!_curContact.getPhones().isEmpty() && _callModel != null) {
                setCallLog();
            }

            // updateUI reapplies the look and feel to the photo panel, refreshing it after
            // setInfoValue changed its image.
            photoPanel.updateUI();
        }
    }

    /**
     * <p>Set the values information on screen.</p>
     */
    private void setInfoValue() {
        if (_curContact != null) {
            // The labels are overwritten in full, so nothing from the previous contact remains.
            jLabelDisplayName.setText(_curContact.getDisplayName());
            setInfoPhone(_curContact.getPhones());
            setInfoEmail(_curContact.getEmails());
            // The last call text comes from the contact itself; the true flag is passed as given.
            jLabelLastCallValue.setText(_curContact.getLastCall(true));
            // The count is shown as a plain decimal number.
            jLabelCountCallValue.setText(String.valueOf(_curContact.getTimesContacted()));
            /* Starred icon on or off */
            if (_curContact.getStarred() == 1) {
                starred.setIcon(ApplicationRessources.STARR_ON_ICON);
            } else {
                starred.setIcon(ApplicationRessources.STARR_OFF_ICON);
            }

            // The photo path is built from the contact id, matching the file the remove handler
            // deletes.
            photoPanel.setImage(ApplicationRessources.DOWNLOAD_PATH + "/" + _curContact.getId() + ".jpg");
        }
    }

    private void setCallLog() {
        // Calls are matched against all of the contact's phone numbers at once.
        List<Call> calls = _callModel.getCalls(_curContact.getPhones());
        // The shared call diary tab is added only when at least one call matches. It can be added
        // again for each contact because removeTabs has already removed it.
        if (!calls.isEmpty()) {
            // The tab title is fixed text; the diary component is the same instance for every
            // contact.
            contentTabbed.add("Journal d'appels", _callDiary);
            // The diary receives the matched calls first and returns the list model the adapter
            // below wraps.
            ListModel model = _callDiary.setCallContact(calls);

            // The adapter wraps that list model with a second argument of 0.
            CallLogAdapter adapter = new CallLogAdapter(model, 0);
            // Installed last, so the diary already holds the current calls when its adapter is
            // set.
            setCallLogModel(adapter);
        }
    }

    /**
     * <p>Set the contact number on screen.</p>
     * @param phones
     */
    private void setInfoPhone(List<Phone> phones) {
        // The label text is built as HTML so each number gets its own line through <br>.
        jLabelNumberValue.setText("<html>");
        // Each iteration appends to the label's current text; an empty list leaves just
        // "<html></html>".
        for (int i = 0; i < phones.size(); i++) {
            // The phone type is a numeric string turned into a label; two phones give
            // "<html>label: 0601<br>label: 0102<br></html>". A type that is not an integer makes
            // parseInt throw NumberFormatException.
            jLabelNumberValue.setText(jLabelNumberValue.getText() + ContactMethods.getPhoneLabel(Integer.parseInt(phones.get(i).getType())) + ": " + phones.get(i).getNumber() + "<br>");
        }
        // The closing tag is appended last, after every line.
        jLabelNumberValue.setText(jLabelNumberValue.getText() + "</html>");
    }

    /**
     * <p>Set the contact e-mail on screen.</p>
     * @param emails
     */
    private void setInfoEmail(List<Email> emails) {
        // Same HTML building as setInfoPhone, one address per line.
        jLabelEmailValue.setText("<html>");
        for (int i = 0; i < emails.size(); i++) {
            // Each line reads "label -    address"; the type string must parse as an integer, as
            // for phones.
            jLabelEmailValue.setText(jLabelEmailValue.getText() + ContactMethods.getEmailLabel(Integer.parseInt(emails.get(i).getType())) + " -    " + emails.get(i).getAddress() + "<br>");
        }
        // Closes the HTML so the label renders the collected lines.
        jLabelEmailValue.setText(jLabelEmailValue.getText() + "</html>");
    }

    /**
     * <p>Reset contact panel information.</p>
     */
    private void resetPanel() {
        // Tabs are not touched here; only the information tab labels, star and photo are cleared.
        jLabelNumberValue.setText("");
        jLabelEmailValue.setText("");
        jLabelLastCallValue.setText("");
        jLabelCountCallValue.setText("");
        jLabelDisplayName.setText("");
        // The star goes back to the off icon, the same one used for any non-1 starred value.
        starred.setIcon(ApplicationRessources.STARR_OFF_ICON);
        // The photo panel falls back to its default icon rather than keeping the removed contact's
        // picture.
        photoPanel.setDefaultIcon();
    }

    /**
     * <p>Load SMS for once contact.</p>
     */
    private void addThreadSms() {
        // One discussion tab is added per phone number, even when two numbers share a thread.
        for (Phone phone : _curContact.getPhones()) {
            // The thread is looked up by the number exactly as stored in the contact.
            ThreadTchat discussion = _threadModel.findThreadByPhoneNumber(phone.getNumber());
            // A fresh panel is created for each number, so previous contact tabs are never reused.
            TchatPanel tchat = new TchatPanel();
            // A found thread with no messages leaves the new panel without a thread set.
            if (discussion != null) {
                // Only non-empty threads are shown and scrolled to the newest SMS.
                if (!discussion.getThread().isEmpty()) {

                    /* Add thread and scroll to the last sms received */
                    tchat.setThreadSms(discussion);
                    tchat.seeLastSms();
                }
            } else {
                /* No discussion yet: create an empty one for this number */
                discussion = new ThreadTchat("-1");
                // The new empty thread carries the number so updateTchatPanel and
                // getIndexOfTchatPanel can match it by its first phone number.
                discussion.addPhoneNumber(phone.getNumber());
                // An empty thread is still attached, so the tab opens ready for this number.
                tchat.setThreadSms(discussion);
            }
            // Tab titles include the raw number, which lets the user tell several numbers apart.
            contentTabbed.add("Discussion: " + phone.getNumber(), tchat);
        }
    }

    /**
     * <p>Get the sms models and listen modification of it.</p>
     */
    private void initModelListener() {
        // Events from the thread model update only the tabs of the contact currently shown.
        _threadModel.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent event) {
                // The event source is cast to ThreadTchat, so the thread model must fire events
                // with the thread itself as source.
                ThreadTchat tchat = (ThreadTchat) event.getSource();
                // Only the thread's first phone number decides whether it belongs to the current
                // contact.
                if (_curContact != null && _curContact.containsPhoneNumber(tchat.getPhoneNumbers().get(0))) {
                    updateTchatPanel(tchat);
                }
            }

            // Removed threads leave their tabs in place until the next selection change rebuilds
            // them.
            public void intervalRemoved(ListDataEvent event) {
            }

            // Changed threads are handled exactly like added ones.
            public void contentsChanged(ListDataEvent event) {
                ThreadTchat tchat = (ThreadTchat) event.getSource();
                // Same first-number check as for added threads.
                if (_curContact != null && _curContact.containsPhoneNumber(tchat.getPhoneNumbers().get(0))) {
                    updateTchatPanel(tchat);
                }
            }
        });
    }

    /**
     * <p>Update tchat for the current contact only</p>
     * @param tchat
     */
    private void updateTchatPanel(ThreadTchat tchat) {
        // The tab is found by the thread's first phone number.
        int index = getIndexOfTchatPanel(tchat.getPhoneNumbers().get(0));
        // The component at that index is cast to TchatPanel before it is refreshed.
        TchatPanel tchatPanel = (TchatPanel) contentTabbed.getComponentAt(index);
        // The panel gets the updated thread and scrolls to its last SMS.
        tchatPanel.setThreadSms(tchat);
        tchatPanel.seeLastSms();
    }

    /**
     * <p>Renvoie l'index du TchatPanel concerné par le numéro de téléphone du contact courant.</p>
     * @param phoneNumber
     * @return l'index de l'onglet, 1 par défaut
     */
    private int getIndexOfTchatPanel(String phoneNumber) {

        // Starts at 1, the first index after the information tab.
        int index = 1;
        /* Commence à 1 car ignore l'onglet info */
        for (int i = 1; i < contentTabbed.getComponentCount(); i++) {
            // Tabs that are not discussions, such as the call diary, are skipped.
            if (contentTabbed.getComponentAt(i) instanceof TchatPanel) {
                // Get the TchatPanel
                TchatPanel tchatPanel = (TchatPanel) contentTabbed.getComponentAt(i);

                // Panels without a thread, for example one created for an empty thread, are
                // skipped.
                if (tchatPanel.getThreadTchat() != null) {
                    // Only the first phone number of each tab's thread is compared.
                    String number = tchatPanel.getThreadTchat().getPhoneNumbers().get(0);

                    // Same number: remember this tab
                    if (StringUtil.getKeyNumber(number).equals(StringUtil.getKeyNumber(phoneNumber))) {
                        // Numbers are compared by their StringUtil key rather than raw text, and
                        // the loop does not stop, so the last matching tab wins.
                        index = i;
                    }
                }
            }
        }

        // Returns 1 when no discussion tab matches.
        return index;
    }
    
    /**
     * <p>InfoJPanel</p>
     */
    private javax.swing.JPanel InfoJPanel;
    /**
     * <p>JMenu item view all contact type.</p>
     */
    private javax.swing.JMenuItem jMenuItemViewAll;
    /**
     * <p>JMenu item view phone contact type.</p>
     */
    private javax.swing.JMenuItem jMenuItemViewPhone;
    /**
     * <p>JMenu item view starred contact type.</p>
     */
    private javax.swing.JMenuItem jMenuItemViewStarred;
    /**
     * <p>JMenu item view picture contact type.</p>
     */
    private javax.swing.JMenuItem jMenuItemViewPicture;
    /**
     * <p>JPopup menu for contact's menu.</p>
     */
    private javax.swing.JPopupMenu jPopupMenu;
    /**
     * <p>JMenu view filter.</p>
     */
    private javax.swing.JMenu jMenuViewFilter;
    /**
     * <p>Tabbed contact.</p>
     */
    private javax.swing.JTabbedPane contentTabbed;
    /**
     * <p>Button add contact.</p>
     */
    private javax.swing.JButton jButtonAddContact;
    /**
     * <p>Button edit contact.</p>
     */
    private javax.swing.JButton jButtonEditContact;
    /**
     * <p>Button remove contact.</p>
     */
    private javax.swing.JButton jButtonRemoveContact;
    /**
     * <p>Button sms export.</p>
     */
    private javax.swing.JButton jButtonSmsExport;
    /**
     * <p>Label for number of call.</p>
     */
    private javax.swing.JLabel jLabelCountCall;
    /**
     * <p>Label displaying the number of call.</p>
     */
    private javax.swing.JLabel jLabelCountCallValue;
    /**
     * <p>Label contact name.</p>
     */
    private javax.swing.JLabel jLabelDisplayName;
    /**
     * <p>Label for contact's e-mail.</p>
     */
    private javax.swing.JLabel jLabelEmailValue;
    /**
     * <p>Label for last call.</p>
     */
    private javax.swing.JLabel jLabelLastCall;
    /**
     * <p>Label for display the date of last call.</p>
     */
    private javax.swing.JLabel jLabelLastCallValue;
    /**
     * <p>Label contact's phone number.</p> 
     */
    private javax.swing.JLabel jLabelNumberValue;
    /**
     * <p>LayeredPane for contact's picture.</p>
     */
    private javax.swing.JLayeredPane jLayeredPhoto;
    /**
     * <p>LayeredPane for contact in starred mode.</p>
     */
    private javax.swing.JLayeredPane jLayeredStarred;
    /**
     * <p>The contacts list.</p>
     */
    private javax.swing.JList jListContact;
    /**
     * <p>Scroll bar for contacts list.</p>
     */
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * <p>Label for display star contact.</p>
     */
    private javax.swing.JLabel starred;
    /**
     * <p>Label for display contact picture.</p>
     */
    private javax.swing.JLabel starredPicture;

}
