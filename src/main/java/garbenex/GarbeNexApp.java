/*
 * Starts a Swing Application Framework program with a single frame. initialize reads the arguments
 * and prepares the download folder, then startup builds and shows the main view, which other
 * classes reach through getApplication and getViewInstance.
 */
package garbenex;

import java.io.File;
import java.util.Arrays;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * L'application: une seule fenetre principale. L'argument "-debug" active le mode debug.
 */
public class GarbeNexApp extends SingleFrameApplication {

    private GarbeNexView _view = null;

    @Override
    protected void initialize(String[] args) {
        ApplicationRessources.DEBUG = Arrays.asList(args).contains("-debug");
        // mkdirs creates the download folder and any missing parents, and leaves an existing
        // folder as it is.
        new File(ApplicationRessources.DOWNLOAD_PATH).mkdirs();
    }

    @Override
    protected void startup() {
        _view = new GarbeNexView(this);
        show(_view);
    }

    public static GarbeNexApp getApplication() {
        return Application.getInstance(GarbeNexApp.class);
    }

    public GarbeNexView getViewInstance() {
        return _view;
    }

    public static void main(String[] args) {
        launch(GarbeNexApp.class, args);
    }
}
