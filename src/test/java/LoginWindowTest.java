/*
 * Each test starts with no windows and works the login window through Fx: relabeling,
 * registration, login and blank input, with DatabaseDao confirming what was stored. Index 1 of the
 * language choice is English and index 0 Russian, so each message is compared in the language
 * chosen for that submit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dao.DatabaseDao;

import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the login window, driven through the start class under Xvfb against MariaDB. */
class LoginWindowTest {
    private final DatabaseDao dao = new DatabaseDao();
    private final String login = "login" + System.nanoTime();

    @BeforeEach
    void close() throws Exception {
        Fx.closeAll();
    }

    @Test
    void languageSwitchRelabelsTheWindow() throws Exception {
        ChoiceBox<String> languages = Fx.loginWindow();
        Label loginLabel = Fx.await("#loginLabel");
        Button create = Fx.await("#btnCreate");
        Fx.run(() -> languages.getSelectionModel().select(1));
        assertEquals("Login Create", Fx.call(() -> loginLabel.getText() + " " + create.getText()));
        Fx.run(() -> languages.getSelectionModel().select(0));
        assertEquals("Логин Создать", Fx.call(() -> loginLabel.getText() + " " + create.getText()));
    }

    @Test
    void registerStoresTheUserAndRefusesATakenLogin() throws Exception {
        Fx.register(login);
        assertTrue(dao.validate(login, Fx.PASSWORD, "login"));
        // An uppercased copy of a registered login is refused, and Enter in the login field
        // submits the same as the button.
        Fx.submit(login.toUpperCase(), "other", 1, "#loginField");
        assertEquals("This login already exists", Fx.answer());
    }

    @Test
    void logInOpensTheMainWindowInTheChosenLanguage() throws Exception {
        Fx.register(login);
        Fx.submit(login, "wrong", 0, "#passwordField");
        assertEquals("Неверный логин или пароль", Fx.answer());
        // The language chosen at login carries into the main window, whose button reads Apply.
        Label user = Fx.logIn(login, 1, "#loginLabel");
        Button apply = Fx.await("#buttonApply");
        assertEquals(login + " Apply", Fx.call(() -> user.getText() + " " + apply.getText()));
    }

    @Test
    void blankFieldsAreRefused() throws Exception {
        Fx.submit("   ", "  ", 1, "#btnCreate");
        assertEquals("Enter a login and a password", Fx.answer());
        // Only spaces count as blank, and no user with an empty login is left behind.
        assertFalse(dao.checkDuplicates("", dao.getCheckLogin(), "login"));
    }
}
