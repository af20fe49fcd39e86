package garbenex.com.kfadli.util.exporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This class permit to write into a file.
 * 
 */
public class AbstractExporter {

    /**
     * init must run before any write.
     */
    BufferedWriter _out = null;

    /**
     * Init the file from a path.
     *
     * @param path file to write.
     * @throws IOException if the file is not accessible to write.
     */
    public void init(String path) throws IOException {
        // One writer per instance. Calling init again replaces the writer without closing the
        // previous one.
        _out = new BufferedWriter( createFileWriter(path) );
    }

    /**
     * Create the current FileWriter, delete old file if exists.
     *
     * @param path
     * @return
     * @throws IOException if the file is not accessible to write.
     */
    private FileWriter createFileWriter(String path) throws IOException {
        File file = new File(path);
        // Any existing file at the path is replaced, never appended to.
        if (file.exists()) {
            file.delete();
        }
        return new FileWriter(file);
    }

    /**
     * Write the file header.
     * 
     * @param header: Content of the header.
     * @throws IOException if the file is not accessible to write.
     */
    protected void writeHeader(String header) throws IOException {
        _out.write( header );
        _out.newLine();
        // Flushing after every write keeps each line on disk even when close is never called, as
        // with LoggerAnonymous.
        _out.flush();
    }

    /**
     * Save a new line on the file
     *
     * @param line
     */
    protected void writeLine(String line) throws IOException {
        _out.write(line);
        _out.newLine();
        _out.flush();
    }

    /**
     * Closes the output stream and releases any system resources associated with
     * this stream
     *
     * @throws IOException
     */
    protected void close() throws IOException {
        _out.flush();
        // Any write after this throws IOException.
        _out.close();
    }
}
