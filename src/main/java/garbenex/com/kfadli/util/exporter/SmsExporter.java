/*
 * Writes one conversation thread to a CSV file named after the thread in the download folder, with
 * one row per message giving sender, formatted date and text. All the work happens in the
 * constructor, and a null thread writes nothing. The writer is closed in finally even if a write
 * fails.
 */
package garbenex.com.kfadli.util.exporter;

import java.io.IOException;

import garbenex.ApplicationRessources;
import garbenex.entity.Sms;
import garbenex.entity.ThreadTchat;

public class SmsExporter extends AbstractExporter {

    private final static String headerThread = "from; timeStamp; msg;";

    public SmsExporter(ThreadTchat thread) throws IOException {
        if (thread != null) {
            super.init(ApplicationRessources.DOWNLOAD_PATH + thread.getName() + ".csv");
            try {
                super.writeHeader(SmsExporter.headerThread);
                for (Sms sms : thread.getThread()) {
                    String from = "";
                    // A sender id equal to the text "null" marks the phone owner's own message,
                    // labelled "moi"; every other message gets the thread name.
                    if (sms.getExpediteur().equals("null")) {
                        from = "moi";
                    } else {
                        from = thread.getName();
                    }
                    // A text holding ";", a quote or a line break is quoted, its quotes doubled.
                    String msg = sms.getMessage();
                    if (msg.contains(";") || msg.contains("\"") || msg.contains("\n") || msg.contains("\r")) {
                        msg = "\"" + msg.replace("\"", "\"\"") + "\"";
                    }
                    super.writeLine(from + ";" + sms.getDateFormatted() + "; " + msg);
                }
            } finally {
                close();
            }
        }
    }
}
