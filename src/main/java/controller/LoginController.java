/*
 * Handles the sign-in window: it reads the login and password fields, checks them through
 * DatabaseDao in either "login" or "create" mode, tints and fades the logo green, blue or red to
 * show the result, and on a successful login opens the main application window and hides this one.
 * Button clicks and Enter key presses both go to login() or create(), which first run
 * getFieldsDataAndExecute and stop if it flagged a blank field. A RU/EN choice box swaps the
 * resource bundle; that bundle is used for dialogs, these labels and the main window. The login
 * name is kept in a static field so later controllers can read it through getLogin.
 */
package controller;

import dao.DatabaseDao;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.util.Duration;

//Класс валидации пользователя, вводимых данных (Авторизация или создание)
public class LoginController {
    /**
     * Static so other controllers can read the signed-in name after this window is hidden; it is
     * overwritten on every non-blank attempt, including failed ones.
     */
    private static String login;
    private String password;
    /**
     * Saturation -1 is fully grey; each animation starts here and rises towards full colour.
     */
    private double startingSaturation = -1;
    private boolean check;
    /**
     * Starts true so nothing is validated until getFieldsDataAndExecute has run; login() and
     * create() rely on it being refreshed on every call.
     */
    private boolean isFieldBlank = true;
    private DatabaseDao dbDao = new DatabaseDao();
    private ColorAdjust logoColor = new ColorAdjust();
    private DropShadow shadow = new DropShadow();
    /**
     * Index 0 is RU and index 1 is EN, matching the cases in languageSelectorLogin.
     */
    private static final ObservableList<String> languageList = FXCollections.observableArrayList("RU", "EN");
    private Parent root;
    private Stage stage;
    /**
     * Russian by default, matching the initial RU choice, until the language selector replaces it.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("resources/lang", new Locale("ru", "RU"));

    @FXML
    private ImageView logo;

    @FXML
    private Label loginLabel;

    @FXML
    private Label passwordLabel;

    @FXML
    private Button btnLogin;

    @FXML
    private Button btnCreate;

    @FXML
    private TextField loginField;

    @FXML
    private PasswordField passwordField;

    @FXML
    private ChoiceBox<String> selectLanguageButtonLogin;

    @FXML
    public void initialize() {
        selectLanguageButtonLogin.setItems(getLanguageList());
        // Selecting RU before the listener is registered means this first selection does not call
        // changeLanguageLogin.
        selectLanguageButtonLogin.setValue(getLanguageList().get(0));
        languageSelectorLogin();
    }

    //Нажатие на кнопку "Вход"
    @FXML
    public void onClickLogin(ActionEvent event) {
        login();
    }

    @FXML
    public void onKeyLogin(KeyEvent event) {
        // Compares the KeyCode name, so only the Enter key triggers login; other keys are ignored.
        if (event.getCode().toString().equals("ENTER")) {
            login();
        }
    }

    //Нажатие на кнопку "Создать"
    @FXML
    public void onClickCreate(ActionEvent event) {
        create();
    }

    @FXML
    public void onKeyCreate(KeyEvent event) {
        if (event.getCode().toString().equals("ENTER")) {
            create();
        }
    }

    //Валидация на авторизацию
    public void login() {
        getFieldsDataAndExecute();      //Получение данных и "черная" валдиация
        if (isFieldBlank) {        //Проверка на пустоту заполнения логина и пароля
            return;
        }
        // The "login" mode asks DatabaseDao to match an existing account.
        check = dbDao.validate(login, password, "login");      //Проверка на соответсвие логина и пароля
        if (!check) {             //Если пользователь НЕ зарегистрирован
            logoAnimation(false, false, false);
            showInfo(bundle.getString("loginOrPassNotFound"), null, bundle.getString("error"));
        } else {
            logoAnimation(true, false, true);
            // Disabling the button stops a second login from opening another main window while the
            // animation runs.
            btnLogin.setDisable(true);
        }
    }

    //Валидация на создание
    public void create() {
        getFieldsDataAndExecute();      //Получение данных и "черная" валдиация
        if (isFieldBlank) {        //Проверка на пустоту заполнения логина и пароля
            return;
        }
        // In "create" mode a true result means the account was created, shown by a blue logo; this
        // window stays open.
        check = dbDao.validate(login, password, "create");
        if (check) {
            logoAnimation(false, true, false);
        } else {
            logoAnimation(false, false, false);
            showInfo(bundle.getString("loginAlreadyExist"), null, bundle.getString("error"));
        }
    }

    //Метод для вывода diaolog окна просто с информацией
    public static void showInfo(String infoMessage, String headerText, String title) {
        // Uses an information dialog and blocks until it is closed, while showAlert below returns
        // at once.
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setContentText(infoMessage);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        alert.showAndWait();
    }

    //Метод для вывода diaolog окна с определенным типом
    public static void showAlert(Alert.AlertType alertType, String title, String message) {
        Alert alert = new Alert(alertType);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        // Unlike showAndWait, show() returns at once, so the caller continues while the error
        // dialog is open.
        alert.show();
    }

    //Получение данных и "черная" валидация
    public void getFieldsDataAndExecute() {
        // Emptiness is tested after trimming, so whitespace-only input counts as empty.
        if (loginField.getText().trim().isEmpty() || passwordField.getText().trim().isEmpty()) {
            // Earlier login and password values are left unchanged here; the flag alone stops them
            // from being reused.
            isFieldBlank = true;
            showAlert(Alert.AlertType.ERROR, bundle.getString("error"), bundle.getString("loginOrPassFieldsAreEmpty"));
        } else {
            isFieldBlank = false;
            // Values are stored trimmed, so "  bob " is validated as "bob".
            login = loginField.getText().trim();
            password = passwordField.getText().trim();
        }
    }

    //Анимация цвета logo
    public void logoAnimation(boolean isGreen, boolean isBlue, boolean isItLogin) {
        if (isGreen) {
            // Green takes precedence if both flags are true; red is the fallback for a failed
            // check.
            logoColor.setHue(0.28);   //Изменение цвета Hue(0.28-Green || 0.55-Blue || -0.5-Red)
        } else if (isBlue) {
            logoColor.setHue(0.55);
        } else {
            logoColor.setHue(-0.5);
        }
        // Resets the saturation to grey before the timeline starts, so a repeated attempt replays
        // the fade from the beginning.
        logoColor.setSaturation(startingSaturation);
        Timeline animation = new Timeline(
                new KeyFrame(Duration.millis(35), new EventHandler<>() {
                    // Held in the handler, so each call to logoAnimation gets a fresh counter
                    // starting at -1.
                    double saturation = startingSaturation;

                    @Override
                    public void handle(ActionEvent event) {
                        saturation += 0.04;
                        logoColor.setSaturation(saturation);
                        // Chains the drop shadow beneath the colour adjustment, so the logo shows
                        // both effects.
                        logoColor.setInput(shadow);
                        logo.setEffect(logoColor);
                    }
                })
        );
        // The single 35 ms frame repeats 24 times, about 840 ms, raising saturation from -1 by
        // 0.04 each time to -0.04.
        animation.setCycleCount(24);
        animation.setOnFinished(finish -> {
            if (isItLogin) {
                try {
                    // Loads the main window with the bundle chosen here, so it opens in the
                    // selected language.
                    root = FXMLLoader.load(getClass().getResource("/view/application_window.fxml"), bundle);
                    stage = new Stage();
                    stage.getIcons().add(new Image(LoginController.class.getResourceAsStream("/assets/xio.png")));
                    stage.setTitle("Xpensio");
                    stage.setScene(new Scene(root, 1000, 600));
                    stage.show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The login window is hidden through the logo's scene once the main window has
                // been shown.
                logo.getScene().getWindow().hide();
            }
        });
        animation.play();
    }

    public void languageSelectorLogin() {
        selectLanguageButtonLogin.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Any other index, such as -1 when the selection is cleared, matches no case and
                // keeps the current bundle.
                switch (newValue.intValue()) {
                    case 0:
                        // Reassigning the field, not just relabelling, makes later dialogs and the
                        // main window use the new language.
                        bundle = ResourceBundle.getBundle("resources/lang", new Locale("ru", "RU"));
                        changeLanguageLogin(bundle);
                        break;
                    case 1:
                        bundle = ResourceBundle.getBundle("resources/lang", new Locale("en", "EN"));
                        changeLanguageLogin(bundle);
                        break;
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name; callers pass the bundle they just stored, so
     * both are the same.
     */
    public void changeLanguageLogin(ResourceBundle bundle) {
        loginLabel.setText(bundle.getString("loginLabel"));
        passwordLabel.setText(bundle.getString("passwordLabel"));
        btnLogin.setText(bundle.getString("btnLogin"));
        btnCreate.setText(bundle.getString("btnCreate"));
    }

    public static String getLogin() {
        return login;
    }

    /**
     * Lets code outside this window replace the shared login name read by getLogin.
     */
    public static void setLogin(String login) {
        LoginController.login = login;
    }

    /**
     * Returns the shared static list itself, so changes made through it are seen by every
     * instance.
     */
    public static ObservableList<String> getLanguageList() {
        return languageList;
    }
}
