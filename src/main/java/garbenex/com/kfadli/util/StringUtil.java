package garbenex.com.kfadli.util;

public class StringUtil {
    
    /**
     * Counts the matches of separator in line. For example, " " in "Jean Paul Dupont" counts 2.
     */
    public static int countOccurence(final String separator, String line ) {
        int occurence = 0;
        boolean end = false;
        while (end == false) {
            int index = line.indexOf(separator);
            if (index == -1) {
                end = true;
            } else {
                line = line.substring(index + separator.length());
                occurence += 1;
            }
        }
        return occurence;
    }
    
    /**
     * Trims the line, then keeps only the text before the first separator. Without a separator the
     * whole trimmed line is returned.
     */
    public static String cutter( String line, String separator ) {
        String tmpMsg = line.trim();
        if (tmpMsg.contains(separator)) {
            tmpMsg = tmpMsg.substring(0, tmpMsg.indexOf(separator));
        }
        return tmpMsg;
    }
    
    /**
     * Get the key from a number.
     * This will delete +33 or 00 33/0033
     * @param number to parse.
     * @return last 9 number of the current number.
     */
    public static String getKeyNumber(String number){
        int length = number.length();
        // Keeps the last 9 characters, e.g. "0612345678" gives "612345678". Shorter input is
        // returned unchanged.
        if( length > 9 ){
               return number.substring(length-9);
        }
        return number;
    }
}
