package garbenex.entity.contact;

import java.io.Serializable;

import garbenex.entity.ContactMethods;

/**
 * Numero de telephone d'un contact. Le type est l'index decimal de ContactMethods.
 * Un numero pas encore connu du telephone a l'id "null".
 */
public class Phone implements Serializable {

    private String _id = "null";
    private String _number = "";
    private String _type = "";

    public Phone(String id, String number, String type) {
        _id = id;
        _number = number;
        _type = type;
    }

    public Phone(String number, String type) {
        this("null", number, type);
    }

    public String getId() {
        return _id;
    }

    public String getNumber() {
        return _number;
    }

    public String getType() {
        return _type;
    }

    @Override
    public String toString() {
        return ContactMethods.getPhoneLabel(Integer.parseInt(_type)) + ": " + _number;
    }
}
