package garbenex.com.kfadli.util;

import java.io.File;

import garbenex.ApplicationRessources;

public class UtilContact {
    
    private static final String HEADER_MODE_0 = "id, display_name, number_type, " +
                                                "number, last_time_contacted, " +
                                                "times_contacted, starred";
    
    /**
     * Positions of the fields in a line whose fields are separated by "/s/".
     */
    private static int ID = 0;
    private static int NAME = 1;
    private static int LAST_CALL = 2;
    private static int TIME_CONTACTED = 3;
    private static int STARRED = 4;
    
    private static String getValue(String line, int value) {
        // Throws ArrayIndexOutOfBoundsException when the line has fewer fields than the requested
        // position.
        return line.split("/s/")[value];
    }
    
    public static String getContactID(String line) {
            return getValue(line, ID);
    }
    
    public static String getName(String line) {
            return getValue(line, NAME);
    }
    
    public static String getLastTimeContacted(String line) {
        return getValue(line, LAST_CALL);
    }
    
    public static String getTimesContacted(String line) {
        return getValue(line, TIME_CONTACTED);
    }
    
    public static String getStarred(String line) {
        return getValue(line, STARRED);
    }

    /**
     * Cette méthode permet de modifier le nom d'une photo associée à un contact.
     * @param oldName l'ancien nom de la photo.
     * @param newName le nouveau nom de la photo, sans extension.
     */
    public static void changePictureName(String oldName, String newName){
         // oldName is used as given, with its extension. newName gets ".jpg" appended.
         File oldFile = new File( ApplicationRessources.DOWNLOAD_PATH + "/" + oldName);
         File newFile = new File( ApplicationRessources.DOWNLOAD_PATH + "/" + newName + ".jpg" );
         // When the old file does not exist, nothing happens.
         if( oldFile.exists() ){
             // Le fichier existe bien
             oldFile.renameTo(newFile);
         }
    }
}
