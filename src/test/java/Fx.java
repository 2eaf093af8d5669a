/*
 * Runs test steps on the JavaFX thread: call posts a task with runLater and blocks up to 20
 * seconds for its result, run wraps a Runnable in call, and later posts without waiting. Actions
 * that open a dialog go through later, because a dialog waiting for an answer keeps its task from
 * finishing, and call would time out before the test could answer it. await polls the showing
 * windows, and loginWindow, submit and press chain into register and logIn through the real login
 * window.
 */
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Drives the program's real windows for the window tests: the JavaFX thread, windows, clicks and dialogs. */
final class Fx {
    static final String PASSWORD = "secret";

    static {
        // Starts the toolkit once per JVM when the class loads; without implicit exit turned off,
        // hiding every window in closeAll would shut the toolkit down for the following tests.
        Platform.startup(() -> Platform.setImplicitExit(false));
    }

    static <T> T call(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(20, TimeUnit.SECONDS);
    }

    static void run(Runnable task) throws Exception {
        call(Executors.callable(task));
    }

    /** Starts an action that may open a dialog and wait in it, without waiting for the action. */
    static void later(Runnable action) {
        Platform.runLater(action);
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T await(String selector) throws Exception {
        // 200 tries 50 ms apart give a node about ten seconds to appear, and each lookup runs on
        // the FX thread.
        for (int i = 0; i < 200; i++) {
            Node node = call(() -> Window.getWindows().stream().filter(Window::isShowing)
                    .map(w -> w.getScene().lookup(selector)).filter(Objects::nonNull).findFirst().orElse(null));
            if (node != null) return (T) node;
            Thread.sleep(50);
        }
        throw new AssertionError(selector + " never appeared");
    }

    /** Answers the open dialog: types the text when one is given, presses the button, returns the message. */
    static String answer(String text, ButtonType button) throws Exception {
        DialogPane pane = await(".dialog-pane");
        return call(() -> {
            if (text != null) ((TextField) pane.lookup(".text-field")).setText(text);
            ((Button) pane.lookupButton(button)).fire();
            return pane.getContentText();
        });
    }

    static String answer() throws Exception {
        return answer(null, ButtonType.OK);
    }

    static void click(Node node) {
        // A single primary click at point zero, with the button marked down and the mouse still
        // since the press, posted without waiting because a click may open a dialog.
        later(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null)));
    }

    static void enter(Node node) {
        later(() -> node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false)));
    }

    /** Returns the language choice of the login window, which the start class opens when none is shown. */
    static ChoiceBox<String> loginWindow() throws Exception {
        // A new login window starts only when none is showing, through Main.start on a fresh Stage
        // on the FX thread.
        if (call(() -> Window.getWindows().stream().noneMatch(w -> w.getScene().lookup("#loginField") != null)))
            run(() -> {
                try {
                    new Main().start(new Stage());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        return await("#selectLanguageButtonLogin");
    }

    /** Fills the login window, then presses the button or Enter in the field. */
    static void submit(String login, String password, int language, String target) throws Exception {
        ChoiceBox<String> languages = loginWindow();
        TextField loginField = await("#loginField");
        TextField passwordField = await("#passwordField");
        run(() -> {
            languages.getSelectionModel().select(language);
            loginField.setText(login);
            passwordField.setText(password);
        });
        press(target);
    }

    /** Presses the button, or Enter in the field, without waiting for what it opens. */
    static void press(String selector) throws Exception {
        Node pressed = await(selector);
        if (pressed instanceof ButtonBase button) later(button::fire);
        else enter(pressed);
    }

    static void register(String login) throws Exception {
        submit(login, PASSWORD, 0, "#btnCreate");
        // Tasks run in posting order, so this returns only after the fire posted by press.
        run(() -> { }); // the press has been handled
    }

    /** Logs in through the login window and returns a node of the main window that it opens. */
    static <T extends Node> T logIn(String login, int language, String selector) throws Exception {
        submit(login, PASSWORD, language, "#btnLogin");
        // Waiting for the main window's table first means the caller's selector is looked up only
        // once that window shows.
        await("#tableCarcass");
        return await(selector);
    }

    static void closeAll() throws Exception {
        // Hiding removes windows from Window.getWindows, so the list is copied before iterating.
        run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
    }
}
