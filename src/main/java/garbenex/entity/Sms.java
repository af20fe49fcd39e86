/*
 * Holds one SMS: sender id, phone number, text, a millisecond timestamp kept as a string, a
 * sending flag and a type code. Types 2 and 3 count as emitted, and type 3 also counts as a draft;
 * the boolean constructor always sets type 2. The timestamp string is parsed on every date
 * formatting and comparison, so it must be a decimal long or those calls throw
 * NumberFormatException.
 */
package garbenex.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Cette classe représente un message SMS pour l'application.
 * 
 */
public class Sms implements Comparable,Serializable{

    private String _number = "";
    private String _idPeople ="";
    private String _date = "";
    private String _message = "";
    private boolean _sending = false;
    private int _type = 0;
    private static DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
    
    public Sms(String idPeople, String number, String timestamp, String message, int type) {
        this._idPeople = idPeople;
        this._number = number;
        this._date = timestamp;
        this._message = message;
        this._type = type;
    }
    
    public Sms(String idPeople, String number, String timestamp, String message, boolean sending) {
        this._idPeople = idPeople;
        this._number = number;
        this._date = timestamp;
        this._message = message;
        this._sending = sending;
        this._type = 2;
    }
    
    
    public String getExpediteur(){
        return _idPeople;
    }
    
    public boolean isEmmit() {
        if (_type == 2 || _type == 3) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getPhoneNumber() {
        return _number;
    }
    
    /*
     * Convert the timestamp to a date.
     */
    public String getDateFormatted(){
        // Timestamp extends java.util.Date, so the shared formatter accepts it.
        Timestamp st = new Timestamp(Long.parseLong(_date));
        return dateFormat.format(st);
    }
    
    public String getTimeStamp() {
        return _date;
    }
    
    public boolean isDraft() {
        if ( _type == 3  ){
            return true;
        }
        return false;
    }
    
      public String getMessage(){
        return _message;
    }

    public boolean isSending() {
        return _sending;
    }
    
    public void setSending(boolean sending){
        _sending = sending;
    }

    @Override
    public int compareTo(Object sms) {
        // Orders by ascending timestamp: with this at 100 and the other at 200 the result is -1,
        // so the older message sorts first.
        long nombre1 = Long.parseLong(((Sms) sms).getTimeStamp());
        long nombre2 = Long.parseLong(this.getTimeStamp());
        if (nombre1 > nombre2){
            return -1;
        } else if (nombre1 == nombre2){
            return 0;
        } else {
            return 1;
        }
    }
    
    @Override
    public String toString() {
        return _number + ": " + _message;
    }
}
