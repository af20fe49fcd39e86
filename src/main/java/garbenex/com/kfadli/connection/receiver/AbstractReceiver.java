/*
 * Base for line-oriented receivers: init stores the reader and the item count that subclasses loop
 * over. readLine is their one read path, so each line can be echoed to the debug logger.
 * Subclasses publish parsed items as Observable events.
 */
package garbenex.com.kfadli.connection.receiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.util.LoggerAnonymous;

public class AbstractReceiver extends Observable {
    private BufferedReader _in = null;
    private int _size = 0;
    protected LoggerAnonymous _logger = null;
    
    protected void init(BufferedReader in, int size) {
        _in = in;
        _size = size;
        // Outside debug mode _logger stays null, so every logging branch in the subclasses is
        // skipped.
        if(ApplicationRessources.DEBUG) {
            initLogger();
        }
    }
    
    protected String readLine() throws IOException {
        String line = _in.readLine();
        if(_logger != null) {
            _logger.write(line);
        }
        return line;
    }

    public int getSize() {
        return _size;
    }
    
    protected void initLogger() {
        try {
            _logger = LoggerAnonymous.getInstance();
        } catch (IOException ex) {
            Logger.getLogger(AbstractReceiver.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
