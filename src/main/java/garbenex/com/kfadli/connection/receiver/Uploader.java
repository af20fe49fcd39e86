/*
 * Sends a whole file over a socket synchronously in the constructor, in 1024-byte chunks until end
 * of file.
 */
package garbenex.com.kfadli.connection.receiver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class Uploader {

    public Uploader(String pathName, Socket sock) throws FileNotFoundException, IOException {
    	RandomAccessFile fileToSend = new RandomAccessFile(pathName,"r");
        OutputStream out = sock.getOutputStream();
        byte[] buffer = new byte[1024];
        int amount;

        try {
            while((amount = fileToSend.read(buffer)) != -1) {
                out.write(buffer, 0, amount);
            }

            out.flush();
            out.close();
        } finally {
            fileToSend.close();
            sock.close();
        }
    }
}
