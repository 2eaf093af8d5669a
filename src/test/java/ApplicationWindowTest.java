/*
 * Each test registers its own login, logs in through the real login window and drives the main
 * window through Fx, then checks what the window shows and what DatabaseDao reads back. logIn
 * fills table, amount and category, so it has to run before the helpers that use them. Messages
 * are compared in Russian because the tests log in with language index 0, and the test that
 * removes its user is ordered after all others.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dao.DatabaseDao;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import model.DailyExpenses;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The jobs of the main window, from a log in through the start class, under Xvfb against MariaDB. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApplicationWindowTest {
    private final DatabaseDao dao = new DatabaseDao();
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh nanoTime login and
     * starts with no records.
     */
    private final String login = "app" + System.nanoTime();
    private final String today = LocalDate.now().toString();
    private TableView<DailyExpenses> table;
    private TextField amount;
    private ChoiceBox<String> category;

    @BeforeEach
    void registerAndCloseWindows() throws Exception {
        // Hiding leftover windows first keeps await from finding a node of the previous test's
        // window.
        Fx.closeAll();
        Fx.register(login);
    }

    private void logIn(int language) throws Exception {
        table = Fx.logIn(login, language, "#tableCarcass");
        amount = Fx.await("#userAmountTextfield");
        category = Fx.await("#userCategoryButton");
    }

    private String texts(String... ids) throws Exception {
        List<Label> labels = new ArrayList<>();
        for (String id : ids) labels.add(Fx.await(id));
        // Reads every label in one FX task and joins them with spaces, so one assertion compares
        // several balances in the order the ids are given.
        return Fx.call(() -> labels.stream().map(Label::getText).collect(Collectors.joining(" ")));
    }

    private void enterAmount(String text) throws Exception {
        Fx.run(() -> amount.setText(text));
        // Fx.enter only posts the key press; a later Fx.call queues behind it on the FX thread, so
        // reads that follow see its effect.
        Fx.enter(amount);
    }

    private DailyExpenses row(int index) throws Exception {
        return Fx.call(() -> table.getItems().get(index));
    }

    @Test
    void balancesAndRecordsAreShownByDate() throws Exception {
        // Both days go in through the dao, the later one first, and the wallet is set to 70 before
        // logging in, so the window has to load them from the database; the table still lists the
        // earlier day first.
        dao.createRecordsByDate(dao.getInitializeExpenses(), dao.getInitializeBills(), "2026-03-02");
        dao.createRecordsByDate(dao.getInitializeExpenses(), dao.getInitializeBills(), "2026-03-01");
        dao.changeTotalValues(70, dao.getChangeWallet(), dao.getUserId());
        logIn(0);
        assertEquals("70 0 70 0 0 0", texts("#totalView", "#cashView", "#walletView", "#bankView", "#cardMainView", "#cardSpareView"));
        assertEquals(List.of("2026-03-01", "2026-03-02"), Fx.call(() -> table.getItems().stream().map(d -> d.getDate().toString()).toList()));
    }

    @Test
    void createsTheChosenDateRecordOnceAndFutureDaysAreDisabled() throws Exception {
        logIn(0);
        DatePicker calendar = Fx.await("#calendar");
        LocalDate day = LocalDate.now().minusDays(3);
        Fx.run(() -> calendar.setValue(day));
        Fx.press("#buttonCreate");
        assertEquals(day.toString(), row(0).getDate().toString());
        Fx.press("#buttonCreate");
        assertEquals("Запись на эту дату уже есть", Fx.answer());
        assertTrue(Fx.call(() -> {
            // The calendar's own cell factory is called for tomorrow; a disabled cell means no
            // future day can be picked.
            DateCell cell = calendar.getDayCellFactory().call(calendar);
            cell.updateItem(LocalDate.now().plusDays(1), false);
            return cell.isDisable();
        }));
    }

    @Test
    void appliesAmountsByCategorySourceAndSign() throws Exception {
        logIn(0);
        ChoiceBox<String> source = Fx.await("#userSourceButton");
        ChoiceBox<String> billsType = Fx.await("#userBillsTypeButton");
        Fx.press("#buttonCreate");
        // The default selections, index 0 of category and source, turn this first 100 into food
        // paid from cash, as the assertions below show.
        enterAmount("100");
        Fx.run(() -> {
            category.getSelectionModel().select(4);
            source.getSelectionModel().select(1);
            amount.setText("30");
        });
        // With the sign toggled, income 30 is recorded as -30 and taken from the wallet; the
        // second press restores the sign before the bills entry.
        Fx.press("#toggleSignButton");
        Fx.press("#buttonApply");
        Fx.press("#toggleSignButton");
        Fx.run(() -> {
            category.getSelectionModel().select(1);
            source.getSelectionModel().select(2);
            billsType.getSelectionModel().select(1);
        });
        enterAmount("40");

        DailyExpenses day = row(0);
        // Daily amount -170 is food -100, bills -40 and income -30; the balances show the same
        // split by source.
        assertEquals(List.of(-170, 100, 40, -30), List.of(day.getDailyAmount(), day.getFood(), day.getBillsTotal(), day.getIncome()));
        assertEquals("-170 -100 -30 -40", texts("#totalView", "#cashView", "#walletView", "#bankView"));
        assertEquals(40, dao.getUserExpensesByBillsCriteria(dao.getUserId()).get(0).getElectricity());
        enterAmount("0");
        assertEquals("Введите целое число больше нуля", Fx.answer());
        DatePicker calendar = Fx.await("#calendar");
        // Yesterday has no record, so the amount is refused with a message.
        Fx.run(() -> calendar.setValue(LocalDate.now().minusDays(1)));
        enterAmount("5");
        assertEquals("Сначала создайте запись на эту дату", Fx.answer());
    }

    @Test
    void descriptionCategoryWritesTheDayDescription() throws Exception {
        logIn(0);
        Fx.press("#buttonCreate");
        Fx.run(() -> category.getSelectionModel().select(5));
        // Category index 5 writes text instead of a number, trimmed of the spaces around it.
        enterAmount(" обед ");
        assertEquals("обед", row(0).getDescription());
    }

    @Test
    void deletesTheChosenDateRecordAfterConfirmation() throws Exception {
        logIn(0);
        Fx.press("#buttonCreate");
        Fx.press("#buttonDelete");
        assertEquals("Удалить запись за выбранную дату?", Fx.answer());
        assertTrue(Fx.call(() -> table.getItems().isEmpty()));
        assertFalse(dao.checkDate(dao.getCheckDate(), dao.getUserId(), today));
        // The first answer confirms the delete question; only then does the second dialog report
        // that the day has no record.
        Fx.press("#buttonDelete");
        Fx.answer();
        assertEquals("Записи на эту дату ещё нет", Fx.answer());
    }

    @Test
    void clickingABalanceSetsItAndTheTotalFollows() throws Exception {
        logIn(0);
        String[] views = {"#cashView", "#walletView", "#bankView", "#cardMainView", "#cardSpareView"};
        Fx.click(Fx.await(views[0]));
        DialogPane dialog = Fx.await(".dialog-pane");
        assertTrue(Fx.call(() -> {
            ((TextField) dialog.lookup(".text-field")).setText("12a");
            return dialog.lookupButton(ButtonType.OK).isDisable();
        }));
        Fx.answer("10", ButtonType.OK);
        for (int i = 1; i < views.length; i++) {
            Fx.click(Fx.await(views[i]));
            Fx.answer(String.valueOf(10 * (i + 1)), ButtonType.OK);
        }
        assertEquals("150 10 20 30 40 50", texts("#totalView", "#cashView", "#walletView", "#bankView", "#cardMainView", "#cardSpareView"));
    }

    @Test
    void languageSwitchRelabelsTheWindow() throws Exception {
        logIn(0);
        ChoiceBox<String> language = Fx.await("#selectLanguageButtonApp");
        Label cash = Fx.await("#cashView");
        Fx.run(() -> language.getSelectionModel().select(1));
        assertEquals("Total", texts("#totalLabel"));
        // Column 2, the chosen category, the balance tooltip and the default locale all switch to
        // English at once, without reopening the window.
        assertEquals(List.of("Food", "Food", "Click to change", "en"), Fx.call(() -> List.of(table.getColumns().get(2).getText(),
                category.getValue(), cash.getTooltip().getText(), Locale.getDefault().getLanguage())));
        Fx.run(() -> language.getSelectionModel().select(0));
        assertEquals("Всего", texts("#totalLabel"));
    }

    @Test
    void clickingADateOrDescriptionCellFillsTheCalendarOrTheField() throws Exception {
        String day = LocalDate.now().minusDays(2).toString();
        dao.createRecordsByDate(dao.getInitializeExpenses(), dao.getInitializeBills(), day);
        dao.changeValueByEntry(dao.getUpdateComment(), day, "кофе");
        logIn(0);
        DatePicker calendar = Fx.await("#calendar");
        // Starting an edit on column 0 triggers the date cell's handler, which sets the calendar
        // to that row's day.
        Fx.run(() -> table.edit(0, table.getColumns().get(0)));
        assertEquals(day, Fx.call(() -> calendar.getValue().toString()));
        Fx.run(() -> {
            category.getSelectionModel().select(5);
            // With the description category chosen, editing column 7 copies the row's text into
            // the amount field.
            table.edit(0, table.getColumns().get(7));
        });
        assertEquals("кофе", Fx.call(amount::getText));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void menuChangesLoginAndPasswordThenRemovesTheUser() throws Exception {
        String taken = "taken" + System.nanoTime();
        String password = "new" + System.nanoTime();
        // A second user made directly through the dao holds the login that the rename must refuse.
        dao.validate(taken, Fx.PASSWORD, "create");
        logIn(0);
        Fx.press("#buttonCreate");
        Label user = Fx.await("#loginLabel");
        List<MenuItem> menu = Fx.call(() -> user.getContextMenu().getItems());
        // fire opens a dialog and waits in it, so it is only posted, and Fx.answer then fills and
        // confirms the dialog.
        Fx.later(menu.get(0)::fire);
        // The uppercased login still counts as taken, so the check ignores case.
        Fx.answer(taken.toUpperCase(), ButtonType.OK);
        assertEquals("Это значение уже занято", Fx.answer());
        Fx.later(menu.get(0)::fire);
        Fx.answer(login + "r", ButtonType.OK);
        assertEquals("Логин изменён", Fx.answer());
        assertEquals(login + "r", texts("#loginLabel"));
        Fx.later(menu.get(1)::fire);
        Fx.answer(password, ButtonType.OK);
        assertEquals("Пароль изменён", Fx.answer());
        // The id is kept before the removal so the last check can look for the user's record of
        // today, made by the create above.
        int id = dao.getUserId();
        assertTrue(dao.validate(login + "r", password, "login"));

        Fx.later(menu.get(2)::fire);
        Fx.answer();
        assertEquals("Пользователь удалён", Fx.answer());
        assertFalse(dao.validate(login + "r", password, "login"));
        assertFalse(dao.checkDate(dao.getCheckDate(), id, today));
    }
}
