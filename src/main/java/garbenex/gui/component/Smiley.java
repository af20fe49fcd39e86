/*
 * Maps typed emoticon codes to icons. Each constant carries the text label that stands for it in a
 * message, and getSmileyImage returns the ApplicationRessources icon for a given constant. Several
 * labels share one icon, such as "(a)" and "O:-)". getSmileyImage reads only its argument and
 * never the constant it is called on, so callers pass the constant twice, as in
 * smiley.getSmileyImage(smiley).
 */
package garbenex.gui.component;

import javax.swing.ImageIcon;

import garbenex.ApplicationRessources;

/**
 * Declaration order counts: a scan over values() that takes the first label contained in a line
 * prefers earlier constants, so "O:-)" is matched as angel2 before happy2 is ever tried.
 */
public enum Smiley {
    angel("(a)"),
    angel2("O:-)"),
    cool("(h)"),
    cool2("B-)"),
    crying(":'("),
    embarassed(":$"),
    embarassed2(":-["),
    foot_in_mouth2(":-!"),
    happy(":)"),
    happy2(":-)"),
    im_sad(":("),
    im_sad2(":-("),
    kissing("(k)"),
    kissing2(":-*"),
    /**
     * Labels are matched case-sensitively, so ":d" and ":D" are distinct codes, both drawn with
     * the laughing icon.
     */
    laughing(":d"),
    laughing2(":-D"),
    laughing3(":D"),
    money_mouth("(mo)"),
    money_mouth2(":-$"),
    surprised(":o"),
    surprised2(":-O"),
    tongue_sticking_out(":p"),
    tongue_sticking_out2(":-P"),
    tongue_sticking_out3(":P"),
    undecided("*-)"),
    /**
     * The escaped backslash makes this label the three characters colon, hyphen, backslash.
     */
    undecided2(":-\\"),
    winking(";)"),
    winking2(";-)"),
    wtf("8o|"),
    yelling(":@"),
    yelling2(":O");

    /**
     * Set once by the constructor; protected access also lets code in the same package read it
     * directly.
     */
    protected String label;

    Smiley(String pLabel) {
        label = pLabel;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A null argument throws NullPointerException at the switch; otherwise img is assigned, since
     * every constant has its own case.
     */
    public ImageIcon getSmileyImage(Smiley emoticon) {
        ImageIcon img = null;
        switch (emoticon) {
            case angel:
                img = ApplicationRessources.ANGEL_EMOTICON;
            break;
            case angel2:
                img = ApplicationRessources.ANGEL_EMOTICON;
            break;
            case cool:
                img = ApplicationRessources.COOL_EMOTICON;
            break;
            case cool2:
                img = ApplicationRessources.COOL_EMOTICON;
            break;
            case crying:
                img = ApplicationRessources.CRYING_EMOTICON;
            break;
            case embarassed:
                img = ApplicationRessources.EMBARASSED_EMOTICON;
            break;
            case embarassed2:
                img = ApplicationRessources.EMBARASSED_EMOTICON;
            break;
            case foot_in_mouth2:
                img = ApplicationRessources.FOOT_IN_MOUTH_EMOTICON;
            break;
            case happy:
                img = ApplicationRessources.HAPPY_EMOTICON;
            break;
            case happy2:
                img = ApplicationRessources.HAPPY_EMOTICON;
            break;
            case im_sad:
                img = ApplicationRessources.IM_SAD_EMOTICON;
            break;
            case im_sad2:
                img = ApplicationRessources.IM_SAD_EMOTICON;
            break;
            case kissing:
                img = ApplicationRessources.KISSING_EMOTICON;
            break;
            case kissing2:
                img = ApplicationRessources.KISSING_EMOTICON;
            break;
            case laughing:
                img = ApplicationRessources.LAUGHING_EMOTICON;
            break;
            case laughing2:
                img = ApplicationRessources.LAUGHING_EMOTICON;
            break;
            case laughing3:
                img = ApplicationRessources.LAUGHING_EMOTICON;
            break;
            case money_mouth:
                img = ApplicationRessources.MONEY_MOUTH_EMOTICON;
            break;
            case money_mouth2:
                img = ApplicationRessources.MONEY_MOUTH_EMOTICON;
            break;
            case surprised:
                img = ApplicationRessources.SURPRISED_EMOTICON;
            break;
            case surprised2:
                img = ApplicationRessources.SURPRISED_EMOTICON;
            break;
            case tongue_sticking_out:
                img = ApplicationRessources.TONGUE_STICKING_OUT_EMOTICON;
            break;
            case tongue_sticking_out2:
                img = ApplicationRessources.TONGUE_STICKING_OUT_EMOTICON;
            break;
            case tongue_sticking_out3:
                img = ApplicationRessources.TONGUE_STICKING_OUT_EMOTICON;
            break;
            case undecided:
                img = ApplicationRessources.UNDECIDED_EMOTICON;
            break;
            case undecided2:
                img = ApplicationRessources.UNDECIDED_EMOTICON;
            break;
            case winking:
                img = ApplicationRessources.WINKING_EMOTICON;
            break;
            case winking2:
                img = ApplicationRessources.WINKING_EMOTICON;
            break;
            case wtf:
                img = ApplicationRessources.WTF_EMOTICON;
            break;
            case yelling:
                img = ApplicationRessources.YELLING_EMOTICON;
            break;
            case yelling2:
                img = ApplicationRessources.YELLING_EMOTICON;
            break;
        }
        return img;
    }
}
