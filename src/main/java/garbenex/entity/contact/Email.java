package garbenex.entity.contact;

import java.io.Serializable;

import garbenex.entity.ContactMethods;

/**
 * Adresse e-mail d'un contact. Le type est l'index decimal de ContactMethods.getEmailLabel.
 * Une adresse pas encore connue du telephone a l'id "null".
 */
public class Email implements Serializable {

    private String _id = "null";
    private String _address = "";
    private String _type = "";

    public Email(String id, String address, String type) {
        _id = id;
        _address = address;
        _type = type;
    }

    public Email(String address, String type) {
        this("null", address, type);
    }

    public String getId() {
        return _id;
    }

    public String getAddress() {
        return _address;
    }

    public String getType() {
        return _type;
    }

    @Override
    public String toString() {
        return ContactMethods.getEmailLabel(Integer.parseInt(_type)) + ": " + _address;
    }
}
