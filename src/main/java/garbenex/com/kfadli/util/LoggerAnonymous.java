package garbenex.com.kfadli.util;

import java.io.IOException;
import java.util.Date;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.util.exporter.AbstractExporter;

/**
 * 
 * Singleton, Classe utilisé pour loguer l'application.
 * 
 */

public class LoggerAnonymous extends AbstractExporter{
    
    //L'instance sur laquelle écrire. | The instance to write.
    private static LoggerAnonymous _instance = null;
    
    /**
     * Factory which instantiate a logger.
     * @return logger singleton.
     * @throws IOException 
     */
    public static LoggerAnonymous getInstance() throws IOException{
        // Created on the first call. Later calls return the same instance and the same open file.
        if( _instance == null ){
            _instance =  new LoggerAnonymous();
        }
        return _instance;
    }
    
     /**
      * Constructor (private).
      * @throws IOException 
      */
    private LoggerAnonymous() throws IOException{
          // Opening the log replaces any existing log.txt in the download folder, so each run
          // starts a fresh file.
          super.init( ApplicationRessources.DOWNLOAD_PATH + "log.txt" );
          // The first line of the file holds the time the logger was created.
          super.writeHeader("Log:" + new Date().toString() );
    }

    /**
     * Save a line delimiter into the log.
     * 
     * @throws IOException 
     */
    public void writeDelimiter() throws IOException{
       super.writeLine("-----------------------------------------------");
    }

    /**
     * Save a new entry in the log.
     * @param content that will be saved.
     * @throws IOException 
     */
    public void write( String content ) throws IOException{
        super.writeLine(content);
    }
    
}
