/*
 * Holds the settings and images that the rest of the program reads through static fields. DEBUG
 * and CONNEXION are plain mutable statics set at startup or when connecting. DOWNLOAD_PATH is
 * computed once, when the class is first loaded, from the garbenex.download property or else the
 * user's home directory. Every icon is loaded eagerly through load during that same class
 * initialization, so the first access to any member loads all of the images.
 */
package garbenex;

import javax.swing.ImageIcon;

/**
 * Reglages et images partages par toute l'application.
 * Les images sont des resources du paquet garbenex.resources.icons.
 */
public class ApplicationRessources {

    /**
     * Mode debug: chaque ligne recue est ecrite dans log.txt (argument "-debug" au demarrage).
     */
    public static boolean DEBUG = false;

    /**
     * Repertoire de telechargement, termine par "/" (propriete garbenex.download pour le changer).
     */
    public static String DOWNLOAD_PATH = System.getProperty("garbenex.download",
            System.getProperty("user.home") + "/Telechargements/");

    /**
     * Type de connexion: 0 Wi-Fi, autre USB.
     */
    public static int CONNEXION = 0;

    /**
     * Icons of the main window; each name becomes a PNG under resources/icons, for example
     * "star_on" gives resources/icons/star_on.png.
     */
    public static final ImageIcon STARR_ON_ICON = load("star_on");
    public static final ImageIcon STARR_OFF_ICON = load("star_off");
    public static final ImageIcon PEOPLE_ICON = load("people");
    public static final ImageIcon INCOMING_ICON = load("incoming");
    public static final ImageIcon OUTGOING_ICON = load("outgoing");
    public static final ImageIcon MISSED_ICON = load("missed");
    public static final ImageIcon SENDING_SMS_ICON = load("sending");
    public static final ImageIcon WIFI_LOGO = load("wifi");
    public static final ImageIcon USB_LOGO = load("usb");
    public static final ImageIcon BALLOON_1_ICON = load("balloon1");
    public static final ImageIcon BALLOON_2_ICON = load("balloon2");

    /**
     * Emoticon names carry the emoticon/ subfolder, so "emoticon/angel" resolves to
     * resources/icons/emoticon/angel.png.
     */
    public static final ImageIcon ANGEL_EMOTICON = load("emoticon/angel");
    public static final ImageIcon COOL_EMOTICON = load("emoticon/cool");
    public static final ImageIcon CRYING_EMOTICON = load("emoticon/crying");
    public static final ImageIcon EMBARASSED_EMOTICON = load("emoticon/embarassed");
    public static final ImageIcon FOOT_IN_MOUTH_EMOTICON = load("emoticon/foot_in_mouth");
    public static final ImageIcon HAPPY_EMOTICON = load("emoticon/happy");
    public static final ImageIcon IM_SAD_EMOTICON = load("emoticon/im_sad");
    public static final ImageIcon KISSING_EMOTICON = load("emoticon/kissing");
    public static final ImageIcon LAUGHING_EMOTICON = load("emoticon/laughing");
    public static final ImageIcon MONEY_MOUTH_EMOTICON = load("emoticon/money_mouth");
    public static final ImageIcon SURPRISED_EMOTICON = load("emoticon/surprised");
    public static final ImageIcon TONGUE_STICKING_OUT_EMOTICON = load("emoticon/tongue_sticking_out");
    public static final ImageIcon UNDECIDED_EMOTICON = load("emoticon/undecided");
    public static final ImageIcon WINKING_EMOTICON = load("emoticon/winking");
    public static final ImageIcon WTF_EMOTICON = load("emoticon/wtf");
    public static final ImageIcon YELLING_EMOTICON = load("emoticon/yelling");

    /**
     * Class.getResource resolves the relative path against this class's package, so the files sit
     * under garbenex/resources/icons on the classpath.
     */
    private static ImageIcon load(String name) {
        return new ImageIcon(ApplicationRessources.class.getResource("resources/icons/" + name + ".png"));
    }
}
