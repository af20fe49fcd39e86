/*
 * Reads fields from one SMS record line whose fields are separated by "/s/": thread id, person,
 * number, timestamp and message, in that order.
 */
package garbenex.com.kfadli.util;

public class UtilSms {
    
    private static String[] getSplit(String line) {
         return line.split("/s/");
    }
    
    public static String getThreadId(String line) {
        return getSplit(line)[0];
    }
    
    public static String getPerson(String line) {
        return getSplit(line)[1];
    }
    
    public static String getNumber(String line) {
        // The number, timestamp and message getters return the whole line when it has too few
        // fields. Split drops trailing empty fields, so a line ending in an empty message also
        // comes back whole.
        String message = line;
        try {
            message = getSplit(line)[2] ; 
        } catch ( IndexOutOfBoundsException e ) {
        }
        return message;
    }
    
    public static String getTimeStamp(String line) {
        String message = line;
        try {
            message = getSplit(line)[3] ;
        } catch ( ArrayIndexOutOfBoundsException e ) {
        }
        return message;
    }
    
    public static String getMessage(String line) {
        String message = line;
        try {
            message = getSplit(line)[4].replace(";", " ") ;        
        } catch ( IndexOutOfBoundsException e ) {
        }
        return message;
    }
}
