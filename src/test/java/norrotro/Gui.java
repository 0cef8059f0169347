/*
 * Starts the program once for all window tests, behind a local HTTP server that stands in for the
 * program's remote addresses. It also gives the helpers that work the window. The server and the
 * proxy properties are set up before the program's main runs, so all of the program's URL fetches
 * reach the server. All Swing reads and writes go through onEdt, which blocks on the event thread.
 * Lookups that must wait for a window or result poll through waitFor. An action that opens a modal
 * dialog must be begun with start, not run, and then answered with choose, message or answer from
 * the test thread.
 */
package norrotro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the program once for all window tests and works its window as a user does. The test's
 * own HTTP server on 127.0.0.1 answers for the program's fixed addresses through the JVM's proxy
 * settings, with the files under {@link #served}.
 */
class Gui {

    /**
     * The handler reads this field on every request, so a test can point it at another folder
     * while the server runs.
     */
    static File served = new File(System.getProperty("basedir", "../.."), "stubs/www");
    private static EditorView view;

    /**
     * The synchronized null check makes the server and program start only on the first call. Later
     * calls return the same view.
     */
    static synchronized EditorView start() throws Exception {
        if (view == null) {
            // Port 0 lets the system pick a free port, which is then passed on as the proxy port.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(served, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            String port = String.valueOf(server.getAddress().getPort());
            // These are set before the program starts, so its HTTP fetches go to this server as a
            // proxy. With ftp.proxyHost set, the JDK also sends ftp: URL fetches there as HTTP
            // proxy requests.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("ftp.proxyHost", "127.0.0.1");
            System.setProperty("ftp.proxyPort", port);
            NroffEditApp.main(new String[0]);
            // main returns before the frame shows, so the test polls until the main frame is
            // showing and then takes its view.
            view = waitFor(() -> {
                SingleFrameApplication app = (SingleFrameApplication) Application.getInstance();
                return app.getMainFrame().isShowing() ? (EditorView) app.getMainView() : null;
            });
        }
        return view;
    }

    static void setNroff(String nroff) throws Exception {
        onEdt(() -> view.nroffPane.setText(nroff));
    }

    /** Runs the action and waits for it to end. */
    static void run(String action) throws Exception {
        // invokeAndWait returns only after actionPerformed returns. An action that opens a modal
        // dialog would keep the test thread blocked.
        onEdt(() -> perform(action));
    }

    /** Starts the action, for one that opens a dialog. */
    static void start(String action) {
        // invokeLater returns at once, leaving the test thread free to find and answer the dialog.
        SwingUtilities.invokeLater(() -> perform(action));
    }

    private static void perform(String action) {
        // Actions are looked up by their name in the view's action map, just as the menus bind
        // them.
        view.getContext().getActionMap(view).get(action)
                .actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, action));
    }

    static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /**
     * Runs the probe on the event thread up to 200 times, 50 ms apart, for about 10 seconds in
     * all. Null or a thrown exception means not yet. The AtomicReference carries the result from
     * the event thread back to the caller.
     */
    static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            AtomicReference<T> result = new AtomicReference<T>();
            onEdt(() -> {
                try {
                    result.set(probe.call());
                } catch (Exception ex) {
                    // not there yet
                }
            });
            if (result.get() != null) {
                return result.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns the first showing window of the type, in the order Window.getWindows gives.
     */
    static <T extends Window> T window(Class<T> type) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            return null;
        });
    }

    /**
     * A depth-first search that returns the first match. A null name matches any component of the
     * type.
     */
    static <T> T find(Container container, Class<T> type, String name) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the file chooser, chooses the file and approves it. */
    static void choose(File file) throws Exception {
        // The chooser sits inside a JDialog, which may not be showing yet when this is called.
        JFileChooser fc = find(window(JDialog.class), JFileChooser.class, null);
        onEdt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    /** Waits for a message, closes it and returns its text. */
    static String message() throws Exception {
        return answer(JOptionPane.CLOSED_OPTION);
    }

    /** Waits for a message or question, answers it and returns its text. */
    static String answer(Object value) throws Exception {
        JOptionPane pane = find(window(JDialog.class), JOptionPane.class, null);
        String text = String.valueOf(pane.getMessage());
        // Setting the value closes the option pane's dialog, as if the user had chosen that value.
        // message passes CLOSED_OPTION, as if the dialog had been closed.
        onEdt(() -> pane.setValue(value));
        return text;
    }

    static void close(Frame frame) throws Exception {
        onEdt(() -> frame.dispose());
    }
}
