/*
 * Checked exception whose package-private constructors print the cause's message or the given text
 * to standard output.
 */
package garbenex.gui.component;

public class GuiException extends  Exception {

    GuiException(Exception e) {
        System.out.println(e.getMessage());
    }

    GuiException(String msg) {
        System.out.println(msg);
    }
}
