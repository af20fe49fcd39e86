/*
 * Writes each ThreadTchat of the list, in order, to thread.serial in the working directory,
 * replacing any earlier file, for DeserializeThreadSms to read back; IO errors go to the caller.
 */
package garbenex.com.kfadli.serialization;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import garbenex.entity.ThreadTchat;

/**
 *
 * @entity ThreadTchat
 */
public class SerializeThreadSms {

    public static void SaveThread(List<ThreadTchat> threadSms) throws FileNotFoundException, IOException {

        FileOutputStream fos = new FileOutputStream("thread.serial");
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        try {

            for (ThreadTchat thread : threadSms) {
                oos.writeObject(thread);
                oos.flush();
                System.out.println("thread id: " + thread.getThreadId() + " a ete serialise");
            }

        } finally {
            try {
                // The nested finally closes the file stream even when closing the object stream
                // fails.
                oos.close();
            } finally {
                fos.close();
            }
        }
    }
}
