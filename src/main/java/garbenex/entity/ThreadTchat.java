package garbenex.entity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import garbenex.com.kfadli.util.StringUtil;
import garbenex.com.kfadli.util.exporter.SmsExporter;

/**
 * A thread instance contains some sms.
 *
 */
public class ThreadTchat implements Comparable, Serializable {

    private int _threadId = -1;
    private LinkedList<Sms> _listSms = null;
    private List<String> _numbers = null;
    private String _name = "";

    public ThreadTchat(String threadId) {
        // threadId must parse as an int, or NumberFormatException is thrown.
        _threadId = Integer.parseInt(threadId);
        _listSms = new LinkedList<Sms>();
        _numbers = new ArrayList<String>();
    }
    
    public void addPhoneNumber( String number ) {
        // Deduplicates on the last 9 digits. Once "+33612345678" is stored, "0612345678" is
        // skipped. The number is stored as given.
        String phone = StringUtil.getKeyNumber(number);
        //Il faut vérifier que cette entrée est différente des autres
        if (!( _numbers.contains( "+33"+phone ) ) &&  !( _numbers.contains( "0"+phone ) ) ){
            _numbers.add(number);
        }     
    }
    
    public List<String> getPhoneNumbers() {
        return _numbers;
    }
    

    public void setName(String name) {
        this._name = name;
    }

    public int getThreadId() {
        return _threadId;
    }

    /**
     * Ajoute un message au début de la liste Utile si nous récupérons les
     * messages d'une bdd du plus récent au plus vieux
     *
     * @param sms
     */
    public void addFirstSms(Sms sms) {
        // Only this method records the sender number. addLastSms does not.
        addPhoneNumber(sms.getPhoneNumber());
        _listSms.addFirst(sms);
    }
    
    public void removeLastSms() {
        _listSms.removeLast();
    }

    /**
     * Ajoute un message en fin de liste Utile si nous récupérons les messages
     * d'une bdd du plus vieux au plus récent
     *
     * @param sms
     */
    public void addLastSms(Sms sms) {    
        _listSms.addLast(sms);
    }

    /**
     * Returns the live list.
     */
    public List<Sms> getThread() {
        return _listSms;
    }

    public String getName() {
        return _name;
    }

    
    public void exportSms() throws IOException {
        // An empty thread writes no file.
        if (!_listSms.isEmpty()) {
            new SmsExporter(this);
        }
    }
    
    /**
     * Get the last message sent or received for this thread tchat.
     * @return 
     */
    public Sms getLastMessage(){
       // Throws NoSuchElementException when the thread holds no message.
       return  _listSms.getLast();
    }

    /**
     * The thread with the newer last message sorts first. Equal last timestamps give 0, and both
     * threads need at least one message.
     */
    @Override
    public int compareTo(Object thread) {

        Sms otherSms = ((ThreadTchat) thread).getLastMessage();
        Sms currentSms = this.getLastMessage();


        if (Long.parseLong(otherSms.getTimeStamp()) < Long.parseLong(currentSms.getTimeStamp()) ) {
            return -1;
        } else if (Long.parseLong(otherSms.getTimeStamp()) == Long.parseLong(currentSms.getTimeStamp())) {
            return 0;
        } else {
            return 1;
        }
    }
}
