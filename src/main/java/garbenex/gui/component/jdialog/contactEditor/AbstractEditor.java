/*
 * A modal dialog for entering a contact's display name, starred flag, phone numbers, email
 * addresses and photo, and for copying them into curContact. Phones and emails are stored as items
 * of two combo boxes. The add buttons build an entry from the value field and the selected type
 * index, selecting an entry fills the fields back in, and getPhones/getEmails read the items out
 * in order. A click on the 96-pixel photo slot opens a JPEG chooser: small images go straight into
 * the PhotoPanel, while larger ones open a cropping editor that widens the dialog until its save
 * or cancel button shrinks it again. _contactPicture holds the resulting file or null, and
 * contactSetter does not copy it, so it stays in its public field for the caller.
 */
package garbenex.gui.component.jdialog.contactEditor;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.util.GraphicTransform;
import garbenex.entity.ContactMethods;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Email;
import garbenex.entity.contact.Phone;
import garbenex.gui.component.JpegExtensionFilter;
import garbenex.gui.component.jdialog.ExceptionDialog;
import garbenex.gui.component.panel.PhotoPanel;
import garbenex.gui.component.panel.PictureEditor;

public class AbstractEditor extends JDialog {

    /**
     * Set once in the constructor from Communication.getInstance().
     */
    public Communication _com = null;
    /**
     * File to use as the contact picture: the chosen file when it fits within THUMB_SIZE, the
     * clipped file after a successful crop save, and null after a right click on the photo, a
     * cancelled crop or a failed save.
     */
    public File _contactPicture = null;
    /**
     * Target of contactSetter; nothing in this class assigns it, so it must be set before
     * contactSetter runs or that method fails on null.
     */
    public Contact curContact = null;
    public PhotoPanel _photo = null;
    /**
     * Serves both as the largest width and height, in pixels, that an image may have to be used
     * without cropping and as the side of the square photo slot.
     */
    private final int THUMB_SIZE = 96;
    /**
     * Dialog width that closeRightPanel restores and that loadPictureEditor widens by the editor's
     * width.
     */
    private final int ORIGINAL_WIDTH = 530;
    /**
     * Every saveThumb call writes this same name under DOWNLOAD_PATH, so each save replaces the
     * previous clipped file.
     */
    public final String CLIPPED_FILENAME = "clipped.jpg";
    /**
     * Both cursors are applied to the whole dialog as the mouse enters and leaves the photo slot.
     */
    private Cursor _defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private Cursor _handCursor = new Cursor(Cursor.HAND_CURSOR);
    private JButton jButtonAddEmail;
    protected JButton jButtonAddNewContact;
    private JButton jButtonAddPhone;
    private JButton jButtonCancel;
    protected JButton jButtonRemoveEmail;
    protected JButton jButtonRemovePhone;
    protected JCheckBox jCheckBoxStarred;
    protected JComboBox jComboBoxEmail;
    private JComboBox jComboBoxEmailType;
    protected JComboBox jComboBoxPhone;
    private JComboBox jComboBoxPhoneType;
    private JLabel jLabelEmail;
    private JLabel jLabelPhone;
    private JLayeredPane jLayeredPanelPhoto;
    private JLayeredPane jLayeredPictureEdit;
    private JPanel jPanelContact;
    private JPanel jPanelRight;
    protected JTextField jTextFieldDisplayNameValue;
    private JTextField jTextFieldEmailValue;
    private JTextField jTextFieldPhoneValue;

    /**
     * The order matters: initComponents builds and packs the widgets, _photo must exist before
     * insertPhotoPanel puts it into the slot, and centerScreen comes last so that it reads the
     * packed size.
     */
    public AbstractEditor() {
        _com = Communication.getInstance();
        this.initComponents();
        _photo = new PhotoPanel();
        this.insertPhotoPanel();
        // Preselects the same default phone type that the add and remove actions reset to; the
        // value must be a valid index in the seven-label list built in initComponents.
        this.jComboBoxPhoneType.setSelectedIndex(ContactMethods.MOBILE.getValue());
        this.centerScreen();
    }

    /**
     * Builds every widget, routes each listener to its handler method below, lays out the contact
     * panel and the right panel with GroupLayout, then packs. Label texts and the initial star
     * icon come from this class's ResourceMap.
     */
    private void initComponents() {
        jPanelContact = new JPanel();
        jLabelPhone = new JLabel();
        jLabelEmail = new JLabel();
        jTextFieldDisplayNameValue = new JTextField();
        jTextFieldPhoneValue = new JTextField();
        jTextFieldEmailValue = new JTextField();
        jComboBoxPhoneType = new JComboBox<String>();
        jComboBoxEmailType = new JComboBox<String>();
        jButtonAddNewContact = new JButton();
        jLayeredPanelPhoto = new JLayeredPane();
        jCheckBoxStarred = new JCheckBox();
        jButtonCancel = new JButton();
        jButtonAddEmail = new JButton();
        jButtonAddPhone = new JButton();
        jComboBoxEmail = new JComboBox<Email>();
        jComboBoxPhone = new JComboBox<Phone>();
        jButtonRemovePhone = new JButton();
        jButtonRemoveEmail = new JButton();
        jPanelRight = new JPanel();
        jLayeredPictureEdit = new JLayeredPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        // Being modal, the dialog blocks the code that shows it until the dialog is disposed.
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        jPanelContact.setMaximumSize(new java.awt.Dimension(503, 451));
        jPanelContact.setName("jPanelContact"); // NOI18N

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AbstractEditor.class);
        jLabelPhone.setText(resourceMap.getString("jLabelPhone.text")); // NOI18N
        jLabelPhone.setName("jLabelPhone"); // NOI18N

        jLabelEmail.setText(resourceMap.getString("jLabelEmail.text")); // NOI18N
        jLabelEmail.setName("jLabelEmail"); // NOI18N

        jTextFieldDisplayNameValue.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextFieldDisplayNameValue.setText(resourceMap.getString("jTextFieldDisplayNameValue.text")); // NOI18N
        jTextFieldDisplayNameValue.setName("jTextFieldDisplayNameValue"); // NOI18N
        jTextFieldDisplayNameValue.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTextFieldDisplayNameValueMouseClicked(evt);
            }
        });

        jTextFieldPhoneValue.setName("jTextFieldPhoneValue"); // NOI18N

        jTextFieldEmailValue.setName("jTextFieldEmailValue"); // NOI18N

        // A label's position is the phone type. The add action stores the selected index as a
        // string, and the selection listener turns it back into an index, so reordering or
        // inserting labels changes the meaning of stored types.
        jComboBoxPhoneType.setModel(new DefaultComboBoxModel<String>(new String[]{"Domicile", "Bureau", "Portable", "Telecopie Bureau", "Telecopie Domicile", "Pager", "Autre"}));
        jComboBoxPhoneType.setName("jComboBoxPhoneType"); // NOI18N

        // Email types follow the same index rule; index 0 is what the add and remove actions reset
        // to.
        jComboBoxEmailType.setModel(new DefaultComboBoxModel<String>(new String[]{"Domicile", "Bureau", "Autre"}));
        jComboBoxEmailType.setName("jComboBoxEmailType"); // NOI18N

        jButtonAddNewContact.setText(resourceMap.getString("jButtonAddNewContact.text")); // NOI18N
        jButtonAddNewContact.setName("jButtonAddNewContact"); // NOI18N

        jLayeredPanelPhoto.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jLayeredPanelPhoto.setName("jLayeredPanelPhoto"); // NOI18N
        jLayeredPanelPhoto.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLayeredPanelPhotoMouseClicked(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                jLayeredPanelPhotoMouseExited(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jLayeredPanelPhotoMouseEntered(evt);
            }
        });

        jCheckBoxStarred.setText(resourceMap.getString("jCheckBoxStarred.text")); // NOI18N
        jCheckBoxStarred.setIcon(resourceMap.getIcon("jCheckBoxStarred.icon")); // NOI18N
        jCheckBoxStarred.setName("jCheckBoxStarred"); // NOI18N
        jCheckBoxStarred.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxStarredItemStateChanged(evt);
            }
        });

        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonAddEmail.setText(resourceMap.getString("jButtonAddEmail.text")); // NOI18N
        jButtonAddEmail.setName("jButtonAddEmail"); // NOI18N
        jButtonAddEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddEmailActionPerformed(evt);
            }
        });

        jButtonAddPhone.setText(resourceMap.getString("jButtonAddPhone.text")); // NOI18N
        jButtonAddPhone.setName("jButtonAddPhone"); // NOI18N
        jButtonAddPhone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddPhoneActionPerformed(evt);
            }
        });

        jComboBoxEmail.setName("jComboBoxEmail"); // NOI18N
        jComboBoxEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxEmailActionPerformed(evt);
            }
        });

        jComboBoxPhone.setName("jComboBoxPhone"); // NOI18N
        jComboBoxPhone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxPhoneActionPerformed(evt);
            }
        });

        jButtonRemovePhone.setText(resourceMap.getString("jButtonRemovePhone.text")); // NOI18N
        jButtonRemovePhone.setName("jButtonRemovePhone"); // NOI18N
        jButtonRemovePhone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemovePhoneActionPerformed(evt);
            }
        });

        jButtonRemoveEmail.setText(resourceMap.getString("jButtonRemoveEmail.text")); // NOI18N
        jButtonRemoveEmail.setName("jButtonRemoveEmail"); // NOI18N
        jButtonRemoveEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveEmailActionPerformed(evt);
            }
        });

        // The photo layered pane gets a fixed 96 by 96 slot, the same size as THUMB_SIZE, so the
        // PhotoPanel placed in it fills the slot exactly.
        javax.swing.GroupLayout jPanelContactLayout = new javax.swing.GroupLayout(jPanelContact);
        jPanelContact.setLayout(jPanelContactLayout);
        jPanelContactLayout.setHorizontalGroup(
            jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelContactLayout.createSequentialGroup().addGap(23, 23, 23).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(jLabelPhone).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jCheckBoxStarred).addComponent(jLabelEmail))).addGap(20, 20, 20).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelContactLayout.createSequentialGroup().addComponent(jTextFieldDisplayNameValue, javax.swing.GroupLayout.PREFERRED_SIZE, 226, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 51, Short.MAX_VALUE).addComponent(jLayeredPanelPhoto, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(jPanelContactLayout.createSequentialGroup().addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false).addComponent(jTextFieldPhoneValue, javax.swing.GroupLayout.Alignment.LEADING).addComponent(jComboBoxPhone, javax.swing.GroupLayout.Alignment.LEADING, 0, 136, Short.MAX_VALUE).addComponent(jTextFieldEmailValue).addComponent(jButtonAddNewContact, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(jComboBoxEmailType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jComboBoxPhoneType, 0, 130, Short.MAX_VALUE)).addComponent(jButtonCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 92, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jButtonAddEmail, javax.swing.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE).addComponent(jButtonAddPhone, javax.swing.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(jButtonRemoveEmail, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonRemovePhone, javax.swing.GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE))).addGroup(jPanelContactLayout.createSequentialGroup().addComponent(jComboBoxEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))).addGap(0, 0, 0)));
        jPanelContactLayout.setVerticalGroup(
            jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelContactLayout.createSequentialGroup().addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelContactLayout.createSequentialGroup().addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelContactLayout.createSequentialGroup().addContainerGap().addComponent(jLayeredPanelPhoto, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(jPanelContactLayout.createSequentialGroup().addGap(50, 50, 50).addComponent(jTextFieldDisplayNameValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))).addGap(35, 35, 35).addComponent(jComboBoxPhone, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(jPanelContactLayout.createSequentialGroup().addGap(33, 33, 33).addComponent(jCheckBoxStarred))).addGap(8, 8, 8).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabelPhone).addComponent(jTextFieldPhoneValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jComboBoxPhoneType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jButtonRemovePhone).addComponent(jButtonAddPhone)).addGap(73, 73, 73).addComponent(jComboBoxEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabelEmail).addComponent(jTextFieldEmailValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jComboBoxEmailType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jButtonAddEmail).addComponent(jButtonRemoveEmail)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 80, Short.MAX_VALUE).addGroup(jPanelContactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jButtonAddNewContact).addComponent(jButtonCancel)).addGap(22, 22, 22)));

        jPanelRight.setName("jPanelRight"); // NOI18N
        // A 1 by 1 preferred size gives pack() almost no width for the right panel, so the dialog
        // opens showing the contact panel; loadPictureEditor widens the dialog with setSize rather
        // than through layout.
        jPanelRight.setPreferredSize(new java.awt.Dimension(1, 1));

        jLayeredPictureEdit.setName("jLayeredPictureEdit"); // NOI18N

        javax.swing.GroupLayout jPanelRightLayout = new javax.swing.GroupLayout(jPanelRight);
        jPanelRight.setLayout(jPanelRightLayout);
        jPanelRightLayout.setHorizontalGroup(
            jPanelRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jLayeredPictureEdit));
        jPanelRightLayout.setVerticalGroup(
            jPanelRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanelRightLayout.createSequentialGroup().addContainerGap().addComponent(jLayeredPictureEdit, javax.swing.GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jPanelContact, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(26, 26, 26).addComponent(jPanelRight, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jPanelRight, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 478, Short.MAX_VALUE).addComponent(jPanelContact, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // pack sets the size that centerScreen reads from getBounds in the constructor.
        pack();
    }

    private void jLayeredPanelPhotoMouseClicked(MouseEvent evt) {
        // Only the left and right buttons act; a middle click or any other button does nothing.
        if (evt.getButton() == MouseEvent.BUTTON1) {

            // clic gauche
            this.choosePicture();

        } else if (evt.getButton() == MouseEvent.BUTTON3) {

            // clic droit
            this.removePicture();
        }
    }

    /**
     * Integer division centres the current bounds; a 600 by 480 dialog on a 1920 by 1080 screen
     * goes to (660, 300).
     */
    private void centerScreen() {
        Dimension dim = getToolkit().getScreenSize();
        Rectangle bounds = getBounds();
        setLocation((dim.width - bounds.width) / 2, (dim.height - bounds.height) / 2);
    }

    /**
     * Closes without calling contactSetter, so curContact keeps whatever it held before.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * The address is not checked, so empty text still adds an Email. The type index is stored as a
     * decimal string: "Bureau" at index 1 becomes "1". On an empty combo box, addItem selects the
     * new Email and the selection listener refills the fields, so the two resets must run after it
     * to leave the fields blank.
     */
    private void jButtonAddEmailActionPerformed(ActionEvent evt) {
        String adress = jTextFieldEmailValue.getText();
        int type = jComboBoxEmailType.getSelectedIndex();

        Email email = new Email(adress, "" + type);
        jComboBoxEmail.addItem(email);

        jComboBoxEmailType.setSelectedIndex(0);
        jTextFieldEmailValue.setText("");
    }

    /**
     * Runs on every selection change, including the automatic ones after a first add or a removal;
     * getSelectedItem is null once the list is empty, hence the check. Integer.valueOf expects the
     * type to be a decimal index into the phone type labels, as the add action writes it; phones
     * added by other code must follow the same rule.
     */
    private void jComboBoxPhoneActionPerformed(ActionEvent evt) {
        Phone phone = (Phone) jComboBoxPhone.getSelectedItem();
        if (phone != null) {
            jTextFieldPhoneValue.setText(phone.getNumber());
            jComboBoxPhoneType.setSelectedIndex(Integer.valueOf(phone.getType()));
        }
    }

    /**
     * Same round trip as for phones: the stored type string must be a decimal index into the three
     * email type labels.
     */
    private void jComboBoxEmailActionPerformed(ActionEvent evt) {
        Email mail = (Email) jComboBoxEmail.getSelectedItem();
        if (mail != null) {
            jTextFieldEmailValue.setText(mail.getAddress());
            jComboBoxEmailType.setSelectedIndex(Integer.valueOf(mail.getType()));
        }
    }

    /**
     * Removing the selected item makes the model select a neighbour (the previous one, or the next
     * one when the first is removed), and that selection fires the listener, which refills the
     * fields. The two resets after the removal clear the fields again.
     */
    private void jButtonRemoveEmailActionPerformed(ActionEvent evt) {
        if (jComboBoxEmail.getItemCount() > 0) {
            Email mail = (Email) jComboBoxEmail.getSelectedItem();
            jComboBoxEmail.removeItem(mail);
            jTextFieldEmailValue.setText("");
            jComboBoxEmailType.setSelectedIndex(0);
        }
    }

    /**
     * Follows the same sequence as email removal: the neighbour selection refills the fields,
     * which are then cleared, and the type goes back to the default instead of index 0.
     */
    private void jButtonRemovePhoneActionPerformed(ActionEvent evt) {
        if (jComboBoxPhone.getItemCount() > 0) {
            Phone phone = (Phone) jComboBoxPhone.getSelectedItem();
            jComboBoxPhone.removeItem(phone);
            jTextFieldPhoneValue.setText("");
            // MOBILE is the default phone type, "Portable", the same one the constructor and the
            // add action use.
            jComboBoxPhoneType.setSelectedIndex(ContactMethods.MOBILE.getValue());
        }
    }

    /**
     * As with emails, an empty number is still added, and the selected index is stored as the type
     * string, e.g. "Pager" at index 5 becomes "5".
     */
    private void jButtonAddPhoneActionPerformed(ActionEvent evt) {
        String number = jTextFieldPhoneValue.getText();
        int type = jComboBoxPhoneType.getSelectedIndex();

        Phone phone = new Phone(number, "" + type);
        // As with emails, the first item added becomes selected and refills the fields through the
        // listener. The reset after it puts the fields back to an empty number and type MOBILE.
        jComboBoxPhone.addItem(phone);
        jTextFieldPhoneValue.setText("");
        jComboBoxPhoneType.setSelectedIndex(ContactMethods.MOBILE.getValue());
    }

    private void jTextFieldDisplayNameValueMouseClicked(MouseEvent evt) {
        // vider le champ s'il contient encore le texte par defaut
        if (jTextFieldDisplayNameValue.getText().equals("Nom et pr\u00e9nom")) {
            jTextFieldDisplayNameValue.setText("");
        }

    }

    /**
     * ItemListener also fires when setSelected changes the state from code, so setting the starred
     * flag that way swaps the icon as well.
     */
    private void jCheckBoxStarredItemStateChanged(ItemEvent evt) {
        if (jCheckBoxStarred.isSelected()) {
            jCheckBoxStarred.setIcon(ApplicationRessources.STARR_ON_ICON);
        } else {
            jCheckBoxStarred.setIcon(ApplicationRessources.STARR_OFF_ICON);
        }
    }

    private void jLayeredPanelPhotoMouseEntered(MouseEvent evt) {
        // The cursor is set on the dialog rather than on the pane; the exit handler restores it.
        this.setCursor(_handCursor);
    }

    private void jLayeredPanelPhotoMouseExited(MouseEvent evt) {
        this.setCursor(_defaultCursor);
    }

    /**
     * Cancelling the chooser leaves the photo and _contactPicture unchanged. On the crop path,
     * _contactPicture changes only when the editor's save or cancel button is pressed.
     */
    private void choosePicture() {

        JFileChooser fileChooser = new JFileChooser();
        JpegExtensionFilter jpg = new JpegExtensionFilter();
        fileChooser.setFileFilter(jpg);
        fileChooser.setCurrentDirectory(FileSystemView.getFileSystemView().getHomeDirectory());
        int retour = fileChooser.showOpenDialog(this);

        // si l'utilisateur clic sur OK
        if (retour == JFileChooser.APPROVE_OPTION) {

            String pathPhoto = fileChooser.getSelectedFile().getAbsolutePath();

            // Images no larger than THUMB_SIZE in both width and height are used as they are.
            // Larger ones, or files that cannot be read as an image, go to the cropping editor,
            // which logs the read error.
            if (this.isThumb(pathPhoto)) {

                _photo.setImage(pathPhoto);
                _contactPicture = new File(pathPhoto);

            } else {

                this.loadPictureEditor(pathPhoto);
            }
        }
    }

    /**
     * Example: a readable 96 by 80 image returns true, while a 97 by 50 image returns false. An
     * IOException is logged and also yields false.
     */
    private boolean isThumb(String pathPicture) {
        boolean value = false;

        File file = new File(pathPicture);

        try {
            // tester la largeur et la hauteur de l'image
            BufferedImage img = ImageIO.read(file);
            if (img != null && img.getWidth() <= THUMB_SIZE && img.getHeight() <= THUMB_SIZE) {
                value = true;
            }

        } catch (IOException ex) {
            Logger.getLogger(AbstractEditor.class.getName()).log(Level.SEVERE, null, ex);
        }

        return value;
    }

    /**
     * The GroupLayout gaps give the panel a preferred size of 96, but a JLayeredPane has no layout
     * manager. setBounds is what places the panel at the slot's top left and sizes it; without it
     * the panel would have zero size and would not show.
     */
    private void insertPhotoPanel() {
        javax.swing.GroupLayout photoPanelLayout = new javax.swing.GroupLayout(_photo);
        _photo.setLayout(photoPanelLayout);
        photoPanelLayout.setHorizontalGroup(
                photoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, THUMB_SIZE, Short.MAX_VALUE));
        photoPanelLayout.setVerticalGroup(
                photoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, THUMB_SIZE, Short.MAX_VALUE));
        _photo.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
        jLayeredPanelPhoto.add(_photo, JLayeredPane.DEFAULT_LAYER);
    }

    /**
     * Called by the editor's cancel button.
     */
    private void cancelEditor() {
        _photo.setDefaultIcon();
        // Like removePicture: the default icon shown means no picture is kept.
        this._contactPicture = null;
        this.closeRightPanel();
    }

    /**
     * Writes the editor's current image as JPEG to a single fixed file under DOWNLOAD_PATH,
     * overwriting any earlier save, then closes the editor. If writing fails, the error is shown
     * and null is returned, so the unwritten file never becomes the contact picture.
     */
    private File saveThumb() {

        File thumb = null;

        try {

            Image img = _photo.getImageUsed();
            // ImageIO.write takes a RenderedImage, so the plain Image from the photo panel is
            // first converted to a BufferedImage.
            BufferedImage buffImg = GraphicTransform.toBufferedImage(img);
            thumb = new File(ApplicationRessources.DOWNLOAD_PATH + "/" + CLIPPED_FILENAME);
            ImageIO.write(buffImg, "jpg", thumb);

        } catch (IOException ex) {
            Logger.getLogger(AbstractEditor.class.getName()).log(Level.SEVERE, null, ex);
            new ExceptionDialog(null).setErrorMessage("Impossible d'enregistrer la photo recadr\u00e9e");
            thumb = null;
        }

        // Runs on both success and failure, so a failed save still removes the editor and the user
        // has to choose the picture again.
        this.closeRightPanel();

        return thumb;
    }

    /**
     * Removing the editor does not shrink the dialog by itself. The width goes back to
     * ORIGINAL_WIDTH with the current height kept, and the layered pane is zeroed so it no longer
     * reserves the editor's area.
     */
    private void closeRightPanel() {
        jLayeredPictureEdit.removeAll();
        this.setSize(ORIGINAL_WIDTH, (int) this.getSize().getHeight());
        jLayeredPictureEdit.setSize(0, 0);
    }

    /**
     * If the PictureEditor constructor throws IOException, the error is only logged and the dialog
     * size, photo and _contactPicture stay as they were. Each call creates a new editor with its
     * own save and cancel listeners.
     */
    private void loadPictureEditor(String pathPhoto) {

        PictureEditor editor = null;

        try {

            editor = new PictureEditor(pathPhoto);
            editor.addPreviewComponent(_photo);
            jLayeredPictureEdit.add(editor);

            // The dialog grows by the editor width plus 20 pixels, e.g. a 400-pixel-wide editor
            // gives 530 + 400 + 20 = 950.
            this.setSize(ORIGINAL_WIDTH + (int) editor.getSize().getWidth() + 20, (int) this.getSize().getHeight());
            jLayeredPictureEdit.setSize(editor.getWidth(), editor.getHeight());

            editor.cancelBtn().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Cancel puts back the default icon and clears _contactPicture.
                    cancelEditor();
                }
            });

            editor.saveBtn().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Saving replaces _contactPicture with the clipped file, not the chosen
                    // original.
                    _contactPicture = saveThumb();
                }
            });

        } catch (IOException ex) {
            Logger.getLogger(AbstractEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Copies the name exactly as typed, stores starred as 1 or 0, and passes new lists of the
     * current phones and emails in combo box order. The picture is left out; callers read
     * _contactPicture themselves.
     */
    public void contactSetter() {
        // initialiser les donnees du formulaire au curContact
        this.curContact.setDisplayName(this.jTextFieldDisplayNameValue.getText());

        if (this.jCheckBoxStarred.isSelected()) {
            this.curContact.setStarred(1);
        } else {
            this.curContact.setStarred(0);
        }
        this.curContact.setEmails(this.getEmails());
        this.curContact.setPhones(this.getPhones());

    }

    /**
     * Leaves the same state as a cancelled crop: the default icon is shown and no picture file is
     * kept.
     */
    private void removePicture() {
        this._photo.setDefaultIcon();
        this._contactPicture = null;
    }

    /**
     * Builds a new list on each call, holding the combo box's Phone objects in display order; it
     * is empty when no phone was added.
     */
    public List<Phone> getPhones() {
        List<Phone> phones = new ArrayList<Phone>();
        int nbItems = jComboBoxPhone.getItemCount();
        for (int i = 0; i < nbItems; i++) {
            Phone phone = (Phone) jComboBoxPhone.getItemAt(i);
            phones.add(phone);
        }

        return phones;
    }

    /**
     * Works like getPhones: a new list of the combo box's Email objects in display order, empty
     * when none were added.
     */
    public List<Email> getEmails() {
        List<Email> emails = new ArrayList<Email>();
        int nbItems = jComboBoxEmail.getItemCount();
        for (int i = 0; i < nbItems; i++) {
            Email email = (Email) jComboBoxEmail.getItemAt(i);
            emails.add(email);
        }

        return emails;
    }
}
