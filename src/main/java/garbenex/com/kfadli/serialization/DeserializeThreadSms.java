/*
 * Reads back the ThreadTchat objects that SerializeThreadSms writes to thread.serial in the
 * working directory and returns them in file order. IO and class-lookup failures are printed
 * rather than thrown, so a missing file gives an empty list and a failure partway through gives
 * the threads read before it.
 */
package garbenex.com.kfadli.serialization;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import garbenex.entity.ThreadTchat;

public class DeserializeThreadSms {

    public static List<ThreadTchat> loadThreadSms() {
        List<ThreadTchat> threads = new ArrayList<ThreadTchat>();

        ThreadTchat thread = null;

        FileInputStream fis;
        try {
            fis = new FileInputStream("thread.serial");
            ObjectInputStream ois;
            try {
                // Building the object stream reads its header; if that fails, the file is closed
                // here and the exception reaches the outer catch, so the method returns an empty
                // list.
                ois = new ObjectInputStream(fis);
            } catch (IOException e) {
                fis.close();
                throw e;
            }

            try {
                // The loop runs while the file stream reports unread bytes, and null entries are
                // skipped rather than added.
                while (fis.available() > 0) {
                    if (null != (thread = (ThreadTchat) ois.readObject())) {
                        threads.add(thread);

                        System.out.println("Thread Id: " + thread.getThreadId() + " a ete deserialise");
                    }

                }
            } finally {
                try {
                    ois.close();
                } finally {
                    fis.close();
                }
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } 

        return threads;
    }
}
