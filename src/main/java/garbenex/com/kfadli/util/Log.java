/*
 * Sends a message to the log view of the running application.
 */
package garbenex.com.kfadli.util;

import garbenex.GarbeNexApp;

public class Log {
    public static void write(String msg){
        GarbeNexApp.getApplication().getViewInstance().addLog(msg);
        
    }
}
