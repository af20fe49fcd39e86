/*
 * Writes each Call of the list, in order, to callLog.serial in the working directory, replacing
 * any earlier file, for DeserializeCallLog to read back; IO errors go to the caller.
 */
package garbenex.com.kfadli.serialization;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import garbenex.entity.Call;

/**
 *
 * @entity Call
 */
public class SerializeCallLog {

    public static void SaveCallLog(List<Call> calls) throws FileNotFoundException, IOException {

        FileOutputStream fos = new FileOutputStream("callLog.serial");
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        try {          
            for (Call call : calls) {
                oos.writeObject(call);
                oos.flush();
                System.out.println("callID: " + call.getId() + " a ete serialise");
            }
        }  finally {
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
