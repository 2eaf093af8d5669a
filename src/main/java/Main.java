/*
 * Opens the login window: loads its layout with the Russian texts of the lang bundle, which the
 * layout's %key references draw on, then adds the icon and title and shows the stage; the test
 * helper Fx calls start directly to reopen it.
 */
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * Starts the program: the login window in Russian, the language LoginController starts in.
 */
public class Main extends Application
{
    @Override
    public void start(Stage stage) throws Exception
    {
        ResourceBundle bundle = ResourceBundle.getBundle("resources/lang", new Locale("ru", "RU"));
        stage.setScene(new Scene(FXMLLoader.load(Main.class.getResource("/view/login_window.fxml"), bundle)));
        stage.getIcons().add(new Image(Main.class.getResourceAsStream("/assets/xio.png")));
        stage.setTitle("Xpensio");
        stage.show();
    }

    public static void main(String[] args)
    {
        launch(args);
    }
}
