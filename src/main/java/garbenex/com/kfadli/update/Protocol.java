/*
 * Fetches and parses the remote version list once, in the constructor, so creating a Protocol
 * blocks on the network, and getVersion returns that list in document order. An empty list means
 * the fetch failed or nothing was listed, and the user has already seen a dialog. downloadFile
 * buffers a whole file in memory, reports progress to the application view, and writes it under
 * the download directory only once every byte has arrived.
 */
package garbenex.com.kfadli.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import garbenex.ApplicationRessources;
import garbenex.GarbeNexApp;

public class Protocol {

    // Adresse de la liste des versions (propriete garbenex.update.url pour la changer)
    private String xmlPath = System.getProperty("garbenex.update.url", "http://updates.example/update.xml");
    private Document xmlDocument = null;
    /**
     * Once construction succeeds this is never null, because parseXMLVersion returns a new list
     * even on failure.
     */
    private ArrayList<Version> _versions = null;

    /**
     * Constructeur par défaut. Parse le fichier XMl qui contient les versions
     * disponible
     *
     */
    public Protocol() {
        _versions = parseXMLVersion();
    }

    /**
     * Retourne un ArrayList de l'ensemble des versions disponible
     *
     * @return _versions
     */
    public ArrayList<Version> getVersion() {
        return _versions;
    }

    /**
     * Parse un fichier XML contenant les versions disponible
     *
     * @return ArrayList<Version>
     */
    private ArrayList<Version> parseXMLVersion() {


        ArrayList<Version> versions = new ArrayList<Version>();

        try {

            URL xmlUrl = new URL(xmlPath);
            URLConnection urlConnection = xmlUrl.openConnection();
            // With caching off, each request reads the list from the server rather than from a
            // stored copy.
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            InputStream stream = urlConnection.getInputStream();

            //Creation d'un builder
            SAXBuilder sxb = new SAXBuilder();
            //Pas d'entites externes dans le document distant
            sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try {
                xmlDocument = sxb.build(stream);
            } finally {
                stream.close();
            }

            //Recuperation de la racine
            Element racine = xmlDocument.getRootElement();

            //Recuperation de la liste des version
            List listVersions = racine.getChildren("version");

            //iterateur sur la liste des versions
            Iterator iteratorVersions = listVersions.iterator();
            // Each version needs build, name and changeLog, plus files/file holding url and
            // destination; only the first file is read. A missing element makes getChild return
            // null, which then throws NullPointerException, and a non-numeric build throws
            // NumberFormatException; neither is caught, so both leave the constructor.
            while (iteratorVersions.hasNext()) {
                Version currentVersion = new Version();
                Element version = (Element) iteratorVersions.next();
                Element build = version.getChild("build");
                Element name = version.getChild("name");
                Element changeLog = version.getChild("changeLog");
                Element files = version.getChild("files");
                Element file = files.getChild("file");
                Element url = file.getChild("url");
                Element destination = file.getChild("destination");
                currentVersion.setBuild(Integer.valueOf(build.getText()));
                currentVersion.setName(name.getText());
                currentVersion.setChangeLog(changeLog.getText());
                currentVersion.setUrl(url.getText());
                currentVersion.setDestination(destination.getText());
                versions.add(currentVersion);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (versions.isEmpty()) {
            JOptionPane.showMessageDialog(null, "Impossible de se connecter au service, vérifiez votre connection internet");
        }

        return versions;
    }

    /**
     * Telecharge un fichier depuis une URL distante
     * @param filePath 
     * @param destination
     */
    public void downloadFile(String filePath, String destination) {

        // All failures are printed rather than thrown, and only a completed write brings up the
        // success dialog.
        URL url = null;
        URLConnection connection = null;
        InputStream is = null;
        FileOutputStream destinationFile = null;
        boolean success = false;

        try {
            url = new URL(filePath);
            connection = url.openConnection();
            // The server must send a content length, since it sizes the buffer; -1 aborts. A
            // length of 0 gives an empty buffer, skips the loop and writes an empty file.
            int length = connection.getContentLength();
            if (length == -1) {
                throw new IOException("Fichier vide");
            }
            is = new BufferedInputStream(connection.getInputStream());
            byte[] data = new byte[length];
            int current = 0;
            int deplacement = 0;
            // A read may return fewer bytes than asked, so each one fills from offset deplacement;
            // for example, 1000 bytes read as 400 and then 600 report progress at 400 and then at
            // 1000.
            while (((deplacement < length) && (current != -1))) { // tant qu'on peut lire le fichier
                current = is.read(data, deplacement, data.length - deplacement);
                if (current != -1) {
                    deplacement += current;
                    GarbeNexApp.getApplication().getViewInstance().changeDownloadingValue(length, deplacement,length);
                }
            }
            // This is reached when the stream ends early, and the destination file is then never
            // opened.
            if (deplacement != length) {
                throw new IOException("Le fichier n'a pas été lu en entier (seulement " + deplacement + " sur " + length + ")");
            }
            destinationFile = new FileOutputStream(resolveDownloadTarget(destination));
            destinationFile.write(data);
            destinationFile.flush();
            success = true;
        } catch (MalformedURLException e) {
            System.err.println("Problème avec l'URL : " + filePath);
        } catch (IOException ioe) {
            // Téléchargement impossible
            ioe.printStackTrace();
        } finally {
            // Both streams are closed on every path; a failure while closing is printed and leaves
            // success unchanged.
            try {
                if (is != null) {
                    is.close();
                }
                if (destinationFile != null) {
                    destinationFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (success) {
            JOptionPane.showMessageDialog(null, "La nouvelle version a été téléchargée avec succès dans le repertoire de telechargement");
        }


    }

    /**
     * Joins the base and destination as plain strings, so DOWNLOAD_PATH needs its own trailing
     * separator. It then canonicalizes the result, resolving .. and links, and requires it to lie
     * under the canonical base; for example, base downloads/ with ../x.jar resolves outside and
     * throws. An empty base means the working directory.
     */
    private static File resolveDownloadTarget(String destination) throws IOException {
        String basePath = ApplicationRessources.DOWNLOAD_PATH;
        File target = new File(basePath + destination).getCanonicalFile();
        String base = new File(basePath.isEmpty() ? "." : basePath).getCanonicalPath();
        // The added separator keeps a sibling such as downloads2 from passing the prefix test
        // against downloads.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Destination hors du repertoire de telechargement : " + destination);
        }
        return target;
    }
}
