package garbenex.com.kfadli.connection;

import garbenex.com.kfadli.connection.receiver.CallLogReceiver;
import garbenex.com.kfadli.connection.receiver.DirectoryReceiver;
import garbenex.com.kfadli.connection.receiver.SmsReceiver;

/**
 * Le telephone vu par le programme: un recepteur par type de bloc et l'objet de commandes.
 * Les memes objets servent toute la vie du programme, les modeles les observent une fois au
 * demarrage.
 */
public class PhoneDevice {
    private DirectoryReceiver _dirReceiver = new DirectoryReceiver();
    private SmsReceiver _smsReceiver = new SmsReceiver();
    private CallLogReceiver _callLogReceiver = new CallLogReceiver();
    private Command _command = new Command();

    public DirectoryReceiver getDirReceiver() {
        return _dirReceiver;
    }

    public SmsReceiver getSmsReceiver() {
        return _smsReceiver;
    }

    public CallLogReceiver getCallLogReceiver() {
        return _callLogReceiver;
    }

    public Command getCommand() {
        return _command;
    }
}
