/*
 * Reads call-log records as soon as init is called: for each of the size lines it parses one Call,
 * notifies observers with it, then sets the download progress to i+1 of size. Parsing runs
 * synchronously inside init, so observers must be registered before init is called or they miss
 * every call.
 */
package garbenex.com.kfadli.connection.receiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import garbenex.GarbeNexApp;
import garbenex.entity.Call;

public class CallLogReceiver extends AbstractReceiver {

    @Override
    public void init(BufferedReader in, int size) {
        super.init(in, size);
        parser();
    }

    private void parser() {
        try {
            if(_logger != null) {
                _logger.write("****************Journal d'Appel****************");
            }
            for(int i = 0; i < getSize(); i++) {
                String content = readLine();
                if(_logger != null) {
                    _logger.writeDelimiter();
                }
                Call call = createCall(content);
                setChanged();
                notifyObservers(call);
                GarbeNexApp.getApplication().getViewInstance().changeDownloadingValue(3, i+1, getSize());
            }
        } catch (IOException ex) {
            Logger.getLogger(CallLogReceiver.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Splits on the literal "/s/" and maps the fields by position; a number field of "-1" becomes
     * "Inconnu". For example "7/s/x/s/-1/s/0/s/30/s/1/s/2" gives id 7, duration 30, call type 1,
     * phone type 2 and number "Inconnu".
     */
    private Call createCall(String line) {
        // Line format: id/s/name/s/phone number/s/timestamp/s/duration/s/call type/s/phone type
        String[] lineSplited = line.split("/s/");
        int id = Integer.parseInt(lineSplited[0]);
        String name = lineSplited[1];
        String phoneNumber = lineSplited[2];
        String timestamp = lineSplited[3];
        int duration = Integer.parseInt(lineSplited[4]);
        int callType = Integer.parseInt(lineSplited[5]);
        int phoneType = Integer.parseInt(lineSplited[6]);

        if(phoneNumber.equals("-1")) {
            phoneNumber = "Inconnu";
        }

        return new Call(id, name, phoneNumber, timestamp, duration, callType, phoneType);
    }
}
