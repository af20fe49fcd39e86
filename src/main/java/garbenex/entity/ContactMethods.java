package garbenex.entity;

public enum ContactMethods {

    HOME(0),
    WORK(1),
    MOBILE(2),
    WORK_FAX(3),
    HOME_FAX(4),
    PAGER(5),
    OTHER(6);

    /**
     * Values 0 to 6. They match the codes used by ContactExporter.getPhoneLabel and getPhoneLabel
     * below.
     */
    protected int label;

    ContactMethods(int pLabel) {
        label = pLabel;
    }

    public int getValue() {
        return label;
    }

    /**
     * Get the phoneLabel link with the int.
     * @param type the phone type.
     * @return 
     */
    public static String getPhoneLabel(int type) {
        // Any code outside 0 to 6, including -1 from getTranslatePhone, gives "Inconnu".
        String tmp = "Inconnu";
        switch (type) {
            case 0:
                tmp = "Domicile";
                break;
            case 1:
                tmp = "Bureau";
                break;
            case 2:
                tmp = "Portable";
                break;
            case 3:
                tmp = "Telecopie bureau";
                break;
            case 4:
                tmp = "Telecopie domicile";
                break;
            case 5:
                tmp = "Recepteur d'appel";
                break;
            case 6:
                tmp = "Autre";
                break;
        }
        return tmp;
    }

    /**
     * Get the emailLabel link with the int.
     * @param type the email type.
     * @return 
     */
    public static String getEmailLabel(int type) {
        String tmp = "Inconnu";
        switch (type) {
            case 0:
                tmp = "Domicile";
                break;
            case 1:
                tmp = "Bureau";
                break;
            case 2:
                tmp = "Autre";
                break;
        }
        return tmp;
    }

    /**
     * Translate an external phone type (1 to 7) into the matching value of this enum.
     * @param type the external phone type.
     * @return the translated type, -1 if unknown.
     */
    public static int getTranslatePhone(int type) {
        int tmp = -1;
        // The external order is home, mobile, work. For example, 2 maps to MOBILE(2) and 3 maps to
        // WORK(1).
        switch (type) {
            case 1:
                tmp = 0;
                break;
            case 2:
                tmp = 2;
                break;
            case 3:
                tmp = 1;
                break;
            case 4:
                tmp = 3;
                break;
            case 5:
                tmp = 4;
                break;
            case 6:
                tmp = 5;
                break;
            case 7:
                tmp = 6;
                break;
        }
        return tmp;
    }

    /*
     * Translate an external email type (1 to 3) into a 0-based type, -1 if unknown.
     */
    public static int getTranslateEmail(int type) {
        // Shifts by one, e.g. 3 gives 2 ("Autre" in getEmailLabel).
        int tmp = -1;
        switch (type) {
            case 1:
                tmp = 0;
                break;
            case 2:
                tmp = 1;
                break;
            case 3:
                tmp = 2;
                break;
        }
        return tmp;
    }
}
