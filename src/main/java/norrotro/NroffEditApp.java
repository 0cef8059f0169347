package norrotro;

import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application: it shows the editor window.
 */
public class NroffEditApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        show(new EditorView(this));
    }

    public static void main(String[] args) {
        launch(NroffEditApp.class, args);
    }
}
