/*
 * Reads size conversation blocks, each a count line followed by that many pairs of header line and
 * message-body line. It builds one ThreadTchat per block and notifies observers with it. The
 * thread id comes from the header of the first SMS in the block.
 */
package garbenex.com.kfadli.connection.receiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import garbenex.GarbeNexApp;
import garbenex.entity.Sms;
import garbenex.entity.ThreadTchat;

public class SmsReceiver extends AbstractReceiver {

    @Override
    public void init(BufferedReader in, int size) {
        super.init(in, size);
        parser(size);
    }

    private void parser(int nbThread) {
       try {
           if(_logger != null) {
               _logger.write("**********************SMS**********************");
           }
           for(int i = 0; i < nbThread; i++) {
                buildThread();
                // A batch of a single block leaves the download progress untouched.
                if(getSize() != 1) {
                    GarbeNexApp.getApplication().getViewInstance().changeDownloadingValue(2, i+1, getSize());
                }
            }
        } catch (IOException ex) {
           Logger.getLogger(SmsReceiver.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void buildThread() throws IOException {
        String countLine = readLine();
        // An empty count line skips the block without notifying; a count of "0" notifies observers
        // with a null thread.
        if(!countLine.isEmpty()) {
            int nbSms = Integer.parseInt(countLine);
            ThreadTchat thread = null;
            for(int j = 0; j < nbSms; j++) {
                String line = readLine();
                String threadId = line.split("; ")[0];
                String msg = readLine();
                if(_logger != null) {
                    _logger.writeDelimiter();
                }
                Sms curSms = buildSms(line, msg);
                if(thread == null) {
                    thread = new ThreadTchat(threadId);
                }
                // each received SMS is put at the front of the thread
                thread.addFirstSms(curSms);
            }
            setChanged();
            notifyObservers(thread);
        }
    }

    /**
     * Header fields are split on "; " by position; info[0], the thread id, is read in buildThread
     * instead. The type field must parse as an int.
     */
    private Sms buildSms(String content, String message) {
        // Line format: thread id; person; address; timestamp; type
        String[] info = content.split("; ");
        String person = info[1];
        String adress = info[2];
        String timeStamp = info[3];
        String type = info[4];

        return new Sms(person, adress, timeStamp, message, Integer.parseInt(type));
    }
}
