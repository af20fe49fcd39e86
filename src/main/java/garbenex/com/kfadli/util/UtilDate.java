package garbenex.com.kfadli.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UtilDate {

    /**
     * Cette méthode permet de retourner le nombre de secondes restantes  
     * après avoir converti un nombre de secondes vers un nombre de minutes.
     * @param nbSec la durée en secondes.
     * @return le nombre de secondes restantes
     * 
     * 61sec / 60 => 1 min 1sec
     */
    public static int getSecRemaining( int nbSec ) {
        // on retire une minute, et on récupère le temps restant en sec
        // Same as nbSec % 60 for non-negative input, e.g. 125 gives 5. Negative input is returned
        // unchanged.
        while( nbSec >= 60 ) {
             nbSec -= 60;
        }  
        return nbSec;
    }//getSecondsRemaining
    
    /**
     * Cette méthode permet de convertir des secondes en minutes
     * @param nbSec la durée en secondes.
     * @return convertion des secondes en minutes
     */
    public static int convertSecToMinute( int nbSec ) {
        
        int nbMinute = 0;
        // Same as nbSec / 60 for non-negative input, e.g. 125 gives 2. Negative input gives 0.
        while( nbSec >= 60 ) {
            nbMinute += 1;
            nbSec -= 60;
        }
        
        return nbMinute;
    }//convertSecToMinute
    
     /**
     * Cette méthode permet de convertir des secondes en heures
     * @param nbSec la durée en secondes
     * @return  nbHour le nombre d'heures dans la durée.
     */
    public static int convertSecToHour( int nbSec ) {
        
    int nbHour = 0;
        // Same as nbSec / 3600 for non-negative input, e.g. 3725 gives 1.
        while( nbSec >= 60*60 ) {
            nbHour += 1;
            nbSec -= (60*60);
        }
        
        return nbHour;
    }//convertSecToHours
    
    
    /**
     * Cette méthode retourne un timestamp correspondant à la veille.
     * 
     * @return le timestamp de la veille.
     */
    public static long getTimestampYesterday(){
        Calendar now = Calendar.getInstance(); 
        int day      = now.get(Calendar.DATE);
        int month    = now.get(Calendar.MONTH) + 1;
        int year     = now.get(Calendar.YEAR);
        
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        // On the first day of a month this sets day 0, which the lenient calendar rolls back to
        // the last day of the previous month.
        gc.set(Calendar.DATE, day-1);
        gc.set(Calendar.MONTH, month-1);
        gc.set(Calendar.YEAR, year);
        // Noon of the day before. The current minutes and seconds are kept.
        gc.set(Calendar.HOUR_OF_DAY, 12);
        
        return gc.getTimeInMillis();
    }
    
    /**
     * Get the date formatted "des time"
     * @param date 
     * @return date formatted
     */
    public static String getDateFormatted(Date date){
        // 24-hour pattern. A new formatter is built on each call, so no instance is shared.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return dateFormat.format(date);
    }
    
}
