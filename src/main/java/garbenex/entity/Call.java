package garbenex.entity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import garbenex.com.kfadli.util.UtilDate;

/**
 * This class represent the data of a call, this contains information such as
 * the id, the phone name, number, and date, duration of the call.
 *
 */
public class Call implements Comparable, Serializable {

    private int _id;
    private String _name;
    private String _number;
    private long _timestamp;
    private int _duration;
    private int _phoneType;
    private int _type;
    /**
     * Both formatters are static and shared by every Call.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd MMM");
    private static DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
    
    public Call(int id, String name, String phoneNumber, String timestamp, int duration, int callType, int phoneType ) {
        this._id = id;
        this._name = name;
        this._number = phoneNumber;
        // The timestamp must be numeric milliseconds, or Long.parseLong throws
        // NumberFormatException.
        this._timestamp = Long.parseLong(timestamp);
        this._duration = duration;
        this._type = callType;
        this._phoneType = phoneType;
    }
    
    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getNumber() {
        return _number;
    }

    public Long getTimestamp() {
        return _timestamp;
    }
    
    public int getDuration() {
        return _duration;
    }
    
    public int getPhoneType() {
        return _phoneType;
    }
    
    /**
     * @return durée formatée d'un appel
     */
    public String getDurationFormatted() {
        // For example, 3725 s gives "1 heure 2 minute 5 sec". Zero parts are left out, so 120 s
        // gives "2 minute ".
        String toReturn = "";
        int hour = UtilDate.convertSecToHour(_duration);
        int minute = UtilDate.convertSecToMinute(_duration) % 60;
        int seconde = UtilDate.getSecRemaining(_duration);
        // A duration of zero or less gives "N/A".
        if ( _duration > 0 ) {
            if (hour > 0) {
                    toReturn += hour + " heure ";
            }
            if (minute > 0) {
                    toReturn += minute + " minute ";
            }
            if (seconde > 0) {
                    toReturn += seconde + " sec";
            }
        } else {
            toReturn = "N/A";
        }
        return toReturn;
    }

    /**
     * @return une heure à partir du temps en milisecondes.
     */
    public String getHourAtFormatted() {
        return "à " + hourFormat.format(_timestamp);
    }

    /**
     * @return retourne une date à partir du temps en milisecondes.
     */
    public String getDateFormatted() {
        return dateFormat.format(_timestamp);
    }
    
    public int getType() {
        return _type;
    }
    
    /**
     * Cette méthode convertie le type d'un appel (en chiffre) en string.
     * @return le type de l'appel. (Sortant, entrant ou manqué)
     */
    public String getTypeToString() {
        /*  
        * Type 1 -> Appel ENTRANT
        * Type 2 -> Appel SORTANT
        * Type 3 -> Appel MANQUE
        */
        String type = "";
        // Any type other than 1, 2 or 3 gives an empty string.
        switch (_type) {
            case 1:
                    type = "Appel Entrant";
                    break;

            case 2:
                    type = "Appel Sortant";
                    break;

            case 3:
                    type = "Appel Manqué";
                    break;

        }
        return type;
    }

    

    /**
     * Reversed order: the newer call sorts first, so sorting gives descending timestamps.
     */
    @Override
    public int compareTo(Object call) {
        long nombre1 = ((Call) call).getTimestamp();
        long nombre2 = this.getTimestamp();
        if (nombre1 < nombre2){
            return -1;
        } else if (nombre1 == nombre2){
            return 0;
        } else {
            return 1;
        }
    }
}
