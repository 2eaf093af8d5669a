/*
 * Runs the main window of a personal expense tracker. It localizes every label, choice box and
 * tooltip from a ResourceBundle and lets the user pick a day in a calendar that blocks future
 * dates. It then turns the amount field, together with the chosen category, source and bills type,
 * into statements that DatabaseDao applies to the record for that day. After each change,
 * refreshAll reloads the balance labels and the per-day table for dbDao.getUserId(). The current
 * bundle and the bills flag are static and exposed through getBundle and isIsBillsChecked, so they
 * outlive a single instance. The category, source and bills lists exist only after the first
 * language selection fires its listener, so initialize must keep its order.
 */
package controller;

import dao.DatabaseDao;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import model.DailyExpenses;

import utils.Md5Cypher;

public class ApplicationController implements Initializable {
    private Parent root;
    private Stage stage;
    private String login;
    /**
     * True while the sign toggle shows "-"; getSigns reads it to flip both signs of the pair it
     * returns.
     */
    private boolean isToggled;
    /**
     * One DAO serves every query, and each per-user call passes dbDao.getUserId().
     */
    private DatabaseDao dbDao = new DatabaseDao();
    private TextInputDialog dialog;
    /**
     * Set by the category listener when index 1 (bills) is selected; read outside through
     * isIsBillsChecked.
     */
    private static boolean isBillsChecked;
    /**
     * True when index 5 (description) is selected; it switches applyEntry from numeric updates to
     * saving the field text as the day's comment.
     */
    private static boolean isCommentsChecked;
    /**
     * Year-month-day text from LocalDate.toString, starting at today and replaced by changeDate;
     * it identifies the record that is created or updated.
     */
    private String chosenDate = LocalDate.now().toString();
    private DateTimeFormatter formatType;
    /**
     * The three lists are rebuilt on every language change, so the choice boxes hold localized
     * strings and getSigns compares against those same strings.
     */
    private ObservableList<String> categoryList;
    private ObservableList<String> sourceList;
    private ObservableList<String> billsTypeList;
    /**
     * Shared current language, replaced whenever the language box changes.
     */
    private static ResourceBundle bundle;
    @FXML
    private Label loginLabel;
    @FXML
    private Label totalLabel;
    @FXML
    private Label cashLabel;
    @FXML
    private Label walletLabel;
    @FXML
    private Label bankLabel;
    @FXML
    private Label cardMainLabel;
    @FXML
    private Label cardSpareLabel;
    @FXML
    private ImageView currencyLabel;
    @FXML
    private Label totalView;
    @FXML
    private Label cashView;
    @FXML
    private Label walletView;
    @FXML
    private Label bankView;
    @FXML
    private Label cardMainView;
    @FXML
    private Label cardSpareView;
    @FXML
    private DatePicker calendar;
    @FXML
    private TextField userAmountTextfield;
    @FXML
    private ChoiceBox<String> userCategoryButton;
    @FXML
    private ChoiceBox<String> userSourceButton;
    @FXML
    private ChoiceBox<String> userBillsTypeButton;
    @FXML
    private ChoiceBox<String> selectLanguageButtonApp;
    @FXML
    private ToggleButton toggleSignButton;
    @FXML
    private TableView<DailyExpenses> tableCarcass;
    @FXML
    private TableColumn<DailyExpenses, Date> tableDate;
    @FXML
    private TableColumn<DailyExpenses, Integer> tableAmount;
    @FXML
    private TableColumn<DailyExpenses, Integer> tableFood;
    @FXML
    private TableColumn<DailyExpenses, Integer> tableBills;
    @FXML
    private TableColumn<DailyExpenses, Integer> tableOtherExpenses;
    @FXML
    private TableColumn<DailyExpenses, Integer> tableIncome;
    @FXML
    private TableColumn<DailyExpenses, Integer> tableIncomeOnetime;
    @FXML
    private TableColumn<DailyExpenses, String> tableDesc;
    @FXML
    private Button buttonCreate;
    @FXML
    private Button buttonDelete;
    @FXML
    private Button buttonApply;
    @FXML
    private Button buttonSummary;
    @FXML
    private Button buttonBills;
    @FXML
    private ContextMenu menu;
    @FXML
    private MenuItem changeLoginMenu;
    @FXML
    private MenuItem changePasswordMenu;
    @FXML
    private MenuItem removeUserMenu;

    public void initialize(URL location, ResourceBundle resources) {
        refreshLogin(); //обновляем лейбл приветствия
        // Stored first because every following call reads the static field, not the parameter.
        bundle = resources;
        // The listener must exist before initDefaultValues selects a language, because that
        // selection is what first builds the lists and fills the category, source and bills boxes.
        languageSelectorApp();
        setupCalendar();
        initDefaultValues();
        // Added after the category box already holds its first item, so it does not fire for that
        // value; initDefaultValues sets the matching enabled states by hand.
        checkCategory();
        refreshAll();
    }

    public void languageSelectorApp() {
        // Index 0 loads the Russian bundle and index 1 the English one, both from base name
        // "resources/lang"; any other index leaves the language unchanged.
        selectLanguageButtonApp.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                switch (newValue.intValue()) {
                    case 0:
                        bundle = ResourceBundle.getBundle("resources/lang", new Locale("ru", "RU"));
                        changeLanguageApp(bundle);
                        break;
                    case 1:
                        bundle = ResourceBundle.getBundle("resources/lang", new Locale("en", "EN"));
                        changeLanguageApp(bundle);
                        break;
                }
            }
        });
    }

    /**
     * The parameter shadows the static bundle; when called from the listener both refer to the
     * same object.
     */
    public void changeLanguageApp(ResourceBundle bundle) {
        totalLabel.setText(bundle.getString("totalAppLabel"));
        cashLabel.setText(bundle.getString("cashAppLabel"));
        walletLabel.setText(bundle.getString("walletAppLabel"));
        bankLabel.setText(bundle.getString("bankAppLabel"));
        cardMainLabel.setText(bundle.getString("cardMainAppLabel"));
        cardSpareLabel.setText(bundle.getString("cardSpareAppLabel"));
        tableCarcass.setPlaceholder(new Label(bundle.getString("tableAppPlaceholder")));
        tableDate.setText(bundle.getString("tableAppDateLabel"));
        tableAmount.setText(bundle.getString("tableAppAmountLabel"));
        tableFood.setText(bundle.getString("tableAppFoodLabel"));
        tableBills.setText(bundle.getString("tableAppBillsLabel"));
        tableOtherExpenses.setText(bundle.getString("tableAppOtherLabel"));
        tableIncomeOnetime.setText(bundle.getString("tableAppIncomeOneTimeLabel"));
        tableIncome.setText(bundle.getString("tableAppIncomeLabel"));
        tableDesc.setText(bundle.getString("tableAppDescLabel"));
        buttonCreate.setText(bundle.getString("buttonCreateEntry"));
        buttonApply.setText(bundle.getString("buttonApply"));
        buttonDelete.setText(bundle.getString("buttonDelete"));
        buttonSummary.setText(bundle.getString("buttonSummary"));
        buttonBills.setText(bundle.getString("buttonBills"));
        userAmountTextfield.setPromptText(bundle.getString("amount"));
        //ChoiceBox категории
        categoryList = FXCollections.observableArrayList(
                bundle.getString("tableAppFoodLabel"),
                bundle.getString("tableAppBillsLabel"),
                bundle.getString("tableAppOtherLabel"),
                bundle.getString("tableAppIncomeOneTimeLabel"),
                bundle.getString("tableAppIncomeLabel"),
                bundle.getString("tableAppDescLabel")
        );
        //ChoiseBox источники
        sourceList = FXCollections.observableArrayList(
                bundle.getString("cashAppLabel"),
                bundle.getString("walletAppLabel"),
                bundle.getString("bankAppLabel"),
                bundle.getString("cardMainAppLabel"),
                bundle.getString("cardSpareAppLabel")
        );
        //ChoiceBox тип счетов
        billsTypeList = FXCollections.observableArrayList(
                bundle.getString("billsCommunal"),
                bundle.getString("billsElectricity"),
                bundle.getString("billsMgts"),
                bundle.getString("billsSubscriptions"),
                bundle.getString("billsConcierge"),
                bundle.getString("billsCommunalDebt"),
                bundle.getString("billsBankDebt")
        );
        //контекстные меню переключение логина паролей
        changeLoginMenu.setText(bundle.getString("menuLoginLabel"));
        changePasswordMenu.setText(bundle.getString("menuPasswordLabel"));
        removeUserMenu.setText(bundle.getString("menuRemoveLabel"));
        // Installs the three lists just built; their order matters, because checkCategory treats
        // category index 1 as bills and index 5 as description.
        refreshCategoriesAndTips();//обновляет всю эту канитель с табличек и тултипов
        // Setting the default locale from the bundle's "locale" key makes the DatePicker's month
        // and weekday names follow the chosen language.
        Locale.setDefault(new Locale(bundle.getString("locale")));//обновление локали даты
        // Rebuilds the day cells under the new default locale; this also resets the calendar to
        // today.
        setupCalendar();//чтобы визуализировать
    }

    @FXML
    public void changeDate(ActionEvent event) {
        chosenDate = calendar.getValue().toString();
    }

    @FXML
    public void createExpensesRecord(ActionEvent event) {
        // A true result means a record for chosenDate already exists, so an error is shown; the
        // table is reloaded in either case, but the balances are not.
        boolean isDateExist = dbDao.createRecordsByDate(dbDao.getInitializeExpenses(), dbDao.getInitializeBills(), chosenDate);
        if (isDateExist) LoginController.showInfo(bundle.getString("dateIsExist"), null, bundle.getString("error"));
        refreshTableView(dbDao.getUserExpenses(dbDao.getUserId()));
    }

    @FXML
    public void toggle(ActionEvent event) {
        // Selected means negative mode, which getSigns turns into a sign pair that starts with
        // "-".
        if (toggleSignButton.isSelected()) {
            toggleSignButton.setText("-");
            isToggled = true;
        } else {
            toggleSignButton.setText("+");
            isToggled = false;
        }
    }

    @FXML
    public void onClickApplyEntry(ActionEvent event) {
        applyEntry();
    }

    @FXML
    public void onKeyApplyEntry(KeyEvent event) {
        // Matches the key code by its enum name, so only Enter applies the entry.
        if (event.getCode().toString().equals("ENTER")) applyEntry();
    }

    /**
     * In comment mode the trimmed text is saved as is, with no numeric check. Otherwise three
     * statements are built from the category, source and bills type values with the same sign
     * pair, and the amount is applied to chosenDate. A false result from changeValueByEntry means
     * no record exists for that day yet, and the user gets "missingEntry".
     */
    public void applyEntry() {
        String resultValue = userAmountTextfield.getText();
        if (isCommentsChecked) {
            boolean isDateExist = dbDao.changeValueByEntry(dbDao.getUpdateComment(), chosenDate, resultValue.trim());
            if (!isDateExist)
                LoginController.showInfo(bundle.getString("missingEntry"), null, bundle.getString("error"));
            refreshAll();
        } else {
            String categoryStatement = dbDao.createCustomStatement(userCategoryButton.getValue(), getSigns());
            String sourceStatement = dbDao.createCustomStatement(userSourceButton.getValue(), getSigns());
            // The bills statement is built on every call, even while the bills type box is
            // disabled.
            String billsTypeStatement = dbDao.createCustomStatement(userBillsTypeButton.getValue(), getSigns());
            // checkMoneyInput returns true for bad input, hence the negation: "250" passes, while
            // "0", "", "-5" or "3000000000" are rejected. That guarantees parseInt below cannot
            // throw.
            if (!checkMoneyInput(resultValue)) {
                boolean isDateExist = dbDao.changeValueByEntry(categoryStatement, sourceStatement, billsTypeStatement, chosenDate, Integer.parseInt(resultValue));
                if (!isDateExist) LoginController.showInfo(bundle.getString("missingEntry"), null, bundle.getString("error"));
                refreshAll();
            } else {
                LoginController.showInfo(bundle.getString("invalidEntry"), null, bundle.getString("error"));
            }
        }
    }

    @FXML
    public void deleteEntry(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(bundle.getString("titleDelete"));
        alert.setHeaderText(null);
        alert.setContentText(bundle.getString("promptDeleting"));
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            // Uses the calendar's current value rather than chosenDate; a false result means that
            // day has no record to delete.
            boolean isDateExist = dbDao.deleteSelectedRow(dbDao.getDeleteChosenEntry(), calendar.getValue().toString());//вместо chosenDate
            if (!isDateExist)
                LoginController.showInfo(bundle.getString("notYetCreated"), null, bundle.getString("error"));
            refreshAll();
        }
    }

    @FXML
    public void removeUser(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(bundle.getString("titleRemove"));
        alert.setHeaderText(null);
        alert.setContentText(bundle.getString("promptRemoving"));
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            // On success the whole application exits, because every view works with
            // dbDao.getUserId().
            boolean isRemoved = dbDao.removeUser(dbDao.getRemoveUser());
            if (isRemoved) {
                LoginController.showInfo(bundle.getString("userRemoved"), null, bundle.getString("success"));
                Platform.exit();
            } else {
                LoginController.showInfo(bundle.getString("notRemoved"), null, bundle.getString("error"));
            }
        }
    }

    public void checkCategory() {
        // Index 1 (bills) enables the bills type box. Index 5 (description) disables source, bills
        // type and the sign toggle, and turns the amount field into comment input. For example,
        // choosing index 5 gives isBillsChecked false and isCommentsChecked true, so all three
        // controls are disabled and the prompt becomes the description label.
        userCategoryButton.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (newValue.intValue() == 1) {
                    isBillsChecked = true;
                    isCommentsChecked = false;
                } else if (newValue.intValue() == 5) {
                    isBillsChecked = false;
                    isCommentsChecked = true;
                } else {
                    isBillsChecked = false;
                    isCommentsChecked = false;
                }
                userSourceButton.setDisable(isCommentsChecked);
                // The bills type box is enabled only when bills is chosen, and never in comment
                // mode.
                userBillsTypeButton.setDisable(!isBillsChecked || isCommentsChecked);
                toggleSignButton.setDisable(isCommentsChecked);
                if (isCommentsChecked) {
                    userAmountTextfield.setPromptText(bundle.getString("tableAppDescLabel"));
                } else {
                    userAmountTextfield.setPromptText(bundle.getString("amount"));
                }
            }
        });
    }



    @FXML
    public void editComment(TableColumn.CellEditEvent<DailyExpenses, String> event) {
        // In comment mode, the cell's previous text is copied into the amount field so it can be
        // edited and saved again through applyEntry.
        if (isCommentsChecked) {
            userAmountTextfield.setText(event.getOldValue());
        }
    }


    @FXML
    public void getDateByClick(TableColumn.CellEditEvent<DailyExpenses, Date> event) {
        // Relies on the cell value's toString being in year-month-day form, which LocalDate.parse
        // accepts; it moves the calendar to the row that was edited.
        calendar.setValue(LocalDate.parse(event.getOldValue().toString()));
    }


    @FXML
    public void changeLogin(ActionEvent event) {
        // The "login" tag makes changeLoginOrPassword store the value unhashed and update the
        // greeting label.
        changeLoginOrPassword(bundle.getString("newLoginLabel"), dbDao.getChangeLogin(), dbDao.getCheckLogin(), "login");
    }

    @FXML
    public void changePassword(ActionEvent event) {
        changeLoginOrPassword(bundle.getString("newPasswordLabel"), dbDao.getChangePassword(), dbDao.getCheckPassword(), "password");
    }

    /**
     * Each balance label opens the same amount dialog, paired with its own update statement from
     * the DAO.
     */
    @FXML
    public void changeCash(MouseEvent event) {
        changeMoneys(bundle.getString("cashAppLabel"), dbDao.getChangeCash());
    }

    @FXML
    public void changeWallet(MouseEvent event) {
        changeMoneys(bundle.getString("walletAppLabel"), dbDao.getChangeWallet());
    }

    @FXML
    public void changeBank(MouseEvent event) {
        changeMoneys(bundle.getString("bankAppLabel"), dbDao.getChangeBank());
    }

    @FXML
    public void changeCardMain(MouseEvent event) {
        changeMoneys(bundle.getString("cardMainAppLabel"), dbDao.getChangeCardMain());
    }

    @FXML
    public void changeCardSpare(MouseEvent event) {
        changeMoneys(bundle.getString("cardSpareAppLabel"), dbDao.getChangeCardSpare());
    }

    /**
     * A node's cursor applies only while the pointer is over that node, so setting it on every
     * entry affects nothing elsewhere.
     */
    @FXML
    public void toggleCashCursor(MouseEvent event) {
        cashView.setCursor(Cursor.HAND);
    }

    @FXML
    public void toggleWalletCursor(MouseEvent event) {
        walletView.setCursor(Cursor.HAND);
    }

    @FXML
    public void toggleBankCursor(MouseEvent event) {
        bankView.setCursor(Cursor.HAND);
    }

    @FXML
    public void toggleCardMainCursor(MouseEvent event) {
        cardMainView.setCursor(Cursor.HAND);
    }

    @FXML
    public void toggleCardSpareCursor(MouseEvent event) {
        cardSpareView.setCursor(Cursor.HAND);
    }

    @FXML
    public void toggleMenuCursor(MouseEvent event) {
        loginLabel.setCursor(Cursor.CLOSED_HAND);
    }

    
    @FXML
    public void openSummaryWindow(ActionEvent event) {
        openNewWindow("/view/summary_window.fxml", bundle.getString("summaryWindow"), 870, 500);
    }

    
    @FXML
    public void openBillsWindow(ActionEvent event) {
        openNewWindow("/view/bills_window.fxml", bundle.getString("billsWindow"), 680, 800);
    }

    /**
     * Copies the login held statically by LoginController into the greeting label; it is called
     * again after a login change.
     */
    public void refreshLogin() {
        login = LoginController.getLogin();
        loginLabel.setText(login);
    }

    /**
     * The language box is set to the bundle locale's country code; this fires the language
     * listener only if that code is an item of LoginController.getLanguageList.
     */
    public void initDefaultValues() {
        //ChoiceBox язык
        selectLanguageButtonApp.setItems(LoginController.getLanguageList());
        selectLanguageButtonApp.setValue(bundle.getLocale().getCountry());
        //прочее
        userSourceButton.setDisable(false);
        userBillsTypeButton.setDisable(true);
        toggleSignButton.setDisable(false);
    }

    /**
     * Needs the lists built by changeLanguageApp and resets each box to its first item, which also
     * resets the category-driven flags through checkCategory when the index changes.
     */
    public void refreshCategoriesAndTips() {
        //ChoiceBox категория обновление содержимого
        userCategoryButton.setItems(categoryList);
        userCategoryButton.setValue(categoryList.get(0));
        //ChoiceBox источник обновление содержимого
        userSourceButton.setItems(sourceList);
        userSourceButton.setValue(sourceList.get(0));
        //ChoiceBox тип счетов обновление содержимого
        userBillsTypeButton.setItems(billsTypeList);
        userBillsTypeButton.setValue(billsTypeList.get(0));

        cashView.setTooltip(new Tooltip(bundle.getString("clickToChange")));
        walletView.setTooltip(new Tooltip(bundle.getString("clickToChange")));
        bankView.setTooltip(new Tooltip(bundle.getString("clickToChange")));
        cardMainView.setTooltip(new Tooltip(bundle.getString("clickToChange")));
        cardSpareView.setTooltip(new Tooltip(bundle.getString("clickToChange")));
        toggleSignButton.setTooltip(new Tooltip(bundle.getString("signDescription")));
        loginLabel.setTooltip(new Tooltip(bundle.getString("menuDescription")));
    }

    /**
     * Returns two signs for dbDao.createCustomStatement. The first follows the toggle; the second
     * equals the first for the two income categories and is its opposite otherwise. For example,
     * Food with the toggle off gives ["+","-"], and an income category with the toggle on gives
     * ["-","-"]. The comparison uses labels from the current bundle.
     */
    public List<String> getSigns() {
        List<String> signs = new ArrayList<>();
        if (!isToggled) {
            if (userCategoryButton.getValue().equals(bundle.getString("tableAppIncomeOneTimeLabel")) || userCategoryButton.getValue().equals(bundle.getString("tableAppIncomeLabel"))) {
                signs.add("+");
                signs.add("+");
            } else {
                signs.add("+");
                signs.add("-");
            }
        } else {

            if (userCategoryButton.getValue().equals(bundle.getString("tableAppIncomeOneTimeLabel")) || userCategoryButton.getValue().equals(bundle.getString("tableAppIncomeLabel"))) {
                signs.add("-");
                signs.add("-");
            } else {
                signs.add("-");
                signs.add("+");
            }
        }
        return signs;
    }

    /**
     * OK stays disabled while the trimmed text is empty. Cancel returns before anything is
     * written, and if checkDuplicates reports a match only an error is shown. A login is written
     * as typed and copied into LoginController; a password is written only as its
     * Md5Cypher.md5Crypt result.
     */
    public void changeLoginOrPassword(String hint, String changeStatement, String checkStatement, String type) {
        Optional<String> result;
        dialog = new TextInputDialog();
        dialog.setHeaderText(null);
        dialog.setTitle(bundle.getString("changeLoginOrPasswordTitle"));
        dialog.setContentText(hint);
        Button okButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
        TextField inputField = dialog.getEditor();
        okButton.disableProperty().bind(Bindings.createBooleanBinding(() -> inputField.getText().trim().isEmpty(), inputField.textProperty()));
        result = dialog.showAndWait();
        // диалог отменён — ничего не меняем
        if (!result.isPresent()) return;
        String enteredValue = inputField.getText().trim();
        if (dbDao.checkDuplicates(enteredValue, checkStatement, type))
            LoginController.showInfo(bundle.getString("changeLoginOrPasswordFailed"), null, bundle.getString("error"));
        else {
            if (type.equals("login")) {
                // result is always present here because of the early return.
                result.ifPresent(value -> dbDao.applyNewLoginOrPassword(enteredValue, changeStatement, dbDao.getUserId()));
                LoginController.setLogin(enteredValue);
                refreshLogin();
                LoginController.showInfo(bundle.getString("changeLoginSuccess"), null, bundle.getString("success"));
            } else {
                result.ifPresent(value -> dbDao.applyNewLoginOrPassword(Md5Cypher.md5Crypt(enteredValue), changeStatement, dbDao.getUserId()));
                LoginController.showInfo(bundle.getString("changePasswordSuccess"), null, bundle.getString("success"));
            }
        }
    }


    /**
     * The OK button is bound to checkMoneyInput, so it can be pressed only for a whole number from
     * 1 up to Integer.MAX_VALUE, and parseInt cannot fail. The balances are reloaded even when the
     * dialog is cancelled.
     */
    public void changeMoneys(String hint, String statement) {
        dialog = new TextInputDialog();
        dialog.setHeaderText(null);
        dialog.setTitle(bundle.getString("changeMoneyTitle"));
        dialog.setContentText(hint);
        Button okButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
        TextField inputField = dialog.getEditor();
        BooleanBinding isInvalid = Bindings.createBooleanBinding(() -> checkMoneyInput(inputField.getText()), inputField.textProperty());
        okButton.disableProperty().bind(isInvalid);
        Optional<String> result = dialog.showAndWait();
        result.ifPresent(amount -> dbDao.changeTotalValues(Integer.parseInt(amount), statement, dbDao.getUserId()));
        refreshUserState(dbDao.getUserState(dbDao.getUserId()));
    }

    /**
     * Returns true when the input is invalid. The explicit "" test matters: an empty string passes
     * the all-digits check but would make new BigInteger throw. Any sign, space or decimal point
     * fails the digit check. The bit length then rejects values above Integer.MAX_VALUE without
     * overflow: "2147483647" has 31 bits and is accepted, while "2147483648" has 32 bits and is
     * rejected.
     */
    public boolean checkMoneyInput(String input) {
        return input.equals("0") || input.equals("") || !(input.chars().allMatch(Character::isDigit))
                || new BigInteger(input).bitLength() > 31; //больше Integer.MAX_VALUE
    }

    /**
     * Expects at least six values in the order total, cash, wallet, bank, main card and spare
     * card.
     */
    public void refreshUserState(List<Integer> list) {
        totalView.setText(list.get(0).toString());
        cashView.setText(list.get(1).toString());
        walletView.setText(list.get(2).toString());
        bankView.setText(list.get(3).toString());
        cardMainView.setText(list.get(4).toString());
        cardSpareView.setText(list.get(5).toString());
    }

    /**
     * Each PropertyValueFactory name must match a property or getter of DailyExpenses, such as
     * getDate for "date", or that column shows empty cells. The table is re-sorted ascending by
     * date on every refresh, and the sort uses the Date values, not the formatted text.
     */
    public void refreshTableView(ObservableList<DailyExpenses> expensesList) {
        tableDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        tableAmount.setCellValueFactory(new PropertyValueFactory<>("dailyAmount"));
        tableFood.setCellValueFactory(new PropertyValueFactory<>("food"));
        tableBills.setCellValueFactory(new PropertyValueFactory<>("billsTotal"));
        tableOtherExpenses.setCellValueFactory(new PropertyValueFactory<>("other"));
        tableIncomeOnetime.setCellValueFactory(new PropertyValueFactory<>("incomeOnetime"));
        tableIncome.setCellValueFactory(new PropertyValueFactory<>("income"));
        tableDesc.setCellValueFactory(new PropertyValueFactory<>("description"));
        tableCarcass.setItems(expensesList);
        //сортировка по дате
        columnDateSorting(tableDate);
        tableDate.setSortType(TableColumn.SortType.ASCENDING);
        tableCarcass.getSortOrder().add(tableDate);
    }

    /**
     * Clears the input and reloads both the balances and the table from the database.
     */
    public void refreshAll() {
        userAmountTextfield.clear();
        refreshUserState(dbDao.getUserState(dbDao.getUserId()));
        refreshTableView(dbDao.getUserExpenses(dbDao.getUserId()));
    }

    /**
     * Disables empty cells and any day after today, then selects today; calling it again installs
     * cells that follow the current default locale.
     */
    public void setupCalendar() {
        // будущие даты недоступны для выбора
        calendar.setDayCellFactory(picker -> new DateCell() {
            @Override
            public void updateItem(LocalDate date, boolean empty) {
                super.updateItem(date, empty);
                setDisable(empty || date.compareTo(LocalDate.now()) > 0);
            }
        });
        calendar.setValue(LocalDate.now());
    }

    public void columnDateSorting(TableColumn<DailyExpenses, Date> dateColumn) {
        // Only changes how dates are displayed: two-digit day and month and a four-digit year,
        // separated by dots. Each cell owns its formatter, so no SimpleDateFormat is shared
        // between cells.
        dateColumn.setCellFactory(column -> new TableCell<DailyExpenses, Date>() {
            private final SimpleDateFormat simpleFormat = new SimpleDateFormat("dd.MM.yyyy");

            @Override
            protected void updateItem(Date item, boolean empty) {
                super.updateItem(item, empty);

                if (empty) {
                    setText(null);
                } else
                    setText(simpleFormat.format(item));
            }
        });
    }

    /**
     * Reflects the last category selection in any instance, since the flag is static.
     */
    public static boolean isIsBillsChecked() {
        return isBillsChecked;
    }

    /**
     * The FXML is loaded with the current bundle, so the new window's text resolves in the same
     * language. The root and stage fields are replaced on each call. On an IOException the trace
     * is printed and no window opens.
     */
    public void openNewWindow(String path, String title, int height, int width) {
        try {
            root = FXMLLoader.load(this.getClass().getResource(path), bundle);
            stage = new Stage();
            stage.getIcons().add(new Image(ApplicationController.class.getResourceAsStream("/assets/xio.png")));
            stage.setTitle(title);
            stage.setScene(new Scene(root, width, height));
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until initialize has run on some instance.
     */
    public static ResourceBundle getBundle() {
        return bundle;
    }
}
