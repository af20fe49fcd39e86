/*
 * Receives one file over a socket into the download directory. The constructor checks the
 * requested name, deletes any existing file at that path and starts a thread whose run copies the
 * socket stream into the file until end of stream. On a rejected name the socket is closed and no
 * thread starts.
 */
package garbenex.com.kfadli.connection.receiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

import garbenex.ApplicationRessources;
import garbenex.com.kfadli.util.Log;

public class FileReceiver implements Runnable {
	private String currentPath = ApplicationRessources.DOWNLOAD_PATH + "/";

	String _filename = "";
    Socket sock = null;
    private File _target = null;

    public FileReceiver(String pathNameDest, Socket sock) {
        this._filename = pathNameDest;
        this.sock = sock;

        File file;
        try {
            file = resolveTarget();
        } catch (IOException e) {
            Log.write(e.getMessage());
            try {
                sock.close();
            } catch (IOException ex) {
                Log.write(ex.getMessage());
            }
            return;
        }
        this._target = file;

        // Opening with "rw" does not truncate an existing file, so deleting it first keeps bytes
        // of a longer old file out of the result.
        if(file.exists()) {
            file.delete();
        }

        (new Thread(this)).start();
    }

    /**
     * Both paths are canonicalized, resolving ".." and symbolic links, before comparing; a name
     * like "../x" lands outside the base and is rejected. The trailing separator on the prefix
     * stops a sibling such as "downloads2" from passing a "downloads" check.
     */
    private File resolveTarget() throws IOException {
        File base = new File(currentPath).getCanonicalFile();
        File target = new File(base, this._filename).getCanonicalFile();
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if(!target.getPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + this._filename);
        }
        return target;
    }

    @Override
    public void run() {
        try {
            RandomAccessFile inFile = new RandomAccessFile(this._target, "rw");
            InputStream input = this.sock.getInputStream();
            byte[] buffer = new byte[2048];
            int amount;

            try {
                while((amount = input.read(buffer)) != -1) {
                    inFile.write(buffer, 0, amount);
                }
            } finally {
                input.close();
                inFile.close();
                sock.close();
            }
        } catch (IOException e) {
            Log.write(e.getMessage());
        }
    }
}
