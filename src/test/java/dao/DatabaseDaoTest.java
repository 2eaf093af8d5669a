/*
 * Drives DatabaseDao directly, without windows. Each test creates its own user first, and
 * DatabaseDao then reports that user through getUserId for the calls that follow. Reflection sets
 * ApplicationController's static bundle to English once and resets isBillsChecked before each
 * test. apply passes the English texts of categories and sources, so the two must match.
 */
package dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import controller.ApplicationController;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import model.BillsExpenses;
import model.DailyExpenses;
import model.SummaryExpenses;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules under the jobs, through DatabaseDao against the MariaDB that scripts/database.sh starts. */
class DatabaseDaoTest {
    private static ResourceBundle en;
    private final DatabaseDao dao = new DatabaseDao();
    private final String login = "dao" + System.nanoTime();
    private final String password = "pw" + System.nanoTime();

    @BeforeAll
    static void englishTexts() throws Exception {
        en = ResourceBundle.getBundle("resources/lang", new Locale("en", "EN"));
        setStatic("bundle", en);
    }

    @BeforeEach
    void createUser() throws Exception {
        assertTrue(dao.validate(login, password, "create"));
        // The flag is static and survives between tests, so the bills test turning it on would
        // leak into the next one without this reset.
        setStatic("isBillsChecked", false);
    }

    @Test
    void loginChecksTheSaltedHashOrAnOldMd5AndCreateRefusesATakenLogin() throws Exception {
        int created = dao.getUserId();
        assertFalse(dao.validate(login, password + "x", "login"));
        // Clearing the id proves that the successful login sets it again, to the id create gave.
        dao.setUserId(0);
        assertTrue(dao.validate(login, password, "login"));
        assertEquals(created, dao.getUserId());
        assertFalse(dao.validate(login.toUpperCase(), "other", "create"));
        // getUserState lists total, cash, wallet, bank, main card and spare card, and a new user
        // starts at zero in each.
        assertEquals(List.of(0, 0, 0, 0, 0, 0), dao.getUserState(created));

        // the same password gets another salt; a row with the old unsalted MD5 still logs in and is salted then
        String stored = storedPassword(created);
        assertTrue(dao.validate(login + "b", password, "create"));
        assertNotEquals(stored, storedPassword(dao.getUserId()));
        // Writes a value in the old unsalted hex form straight into the row, bypassing hashing, so
        // the next login has to go through the MD5 fallback.
        dao.applyNewLoginOrPassword("5eb65d433a752f20d1da4eb86c784c8a", dao.getChangePassword(), created);
        assertTrue(dao.validate(login, "secret", "login"));
        // That login rewrote the row in the salted form, and the login after it checks through
        // PBKDF2.
        assertTrue(storedPassword(created).startsWith("pbkdf2_sha256$"));
        assertTrue(dao.validate(login, "secret", "login"));
    }

    @Test
    void duplicateCheckFindsATakenLoginInAnyCase() {
        assertTrue(dao.checkDuplicates(login.toUpperCase(), dao.getCheckLogin(), "login"));
        assertFalse(dao.checkDuplicates(login + "x", dao.getCheckLogin(), "login"));
    }

    @Test
    void eachCategoryAndSourceTakesItsSignAndTheDailyAmountAndTotalFollow() throws Exception {
        String date = "2026-01-10";
        assertFalse(dao.createRecordsByDate(dao.getInitializeExpenses(), dao.getInitializeBills(), date));
        // Each sign pair is category sign then source sign: food + with cash - gives food 100 and
        // cash -100, and other - with bank + gives other -5 and bank +5.
        apply("tableAppFoodLabel", "cashAppLabel", "+", "-", "", 100, date);
        apply("tableAppOtherLabel", "bankAppLabel", "-", "+", "", 5, date);
        apply("tableAppIncomeOneTimeLabel", "cardMainAppLabel", "+", "+", "", 50, date);
        apply("tableAppIncomeLabel", "cardSpareAppLabel", "-", "-", "", 20, date);
        setStatic("isBillsChecked", true);
        String[] types = {"billsCommunal", "billsElectricity", "billsMgts", "billsSubscriptions",
                "billsConcierge", "billsCommunalDebt", "billsBankDebt"};
        // Bill types 1 to 7 from the wallet, with the flag on, give a bills total of 28 and wallet
        // -28.
        for (int i = 0; i < types.length; i++) apply("tableAppBillsLabel", "walletAppLabel", "+", "-", types[i], i + 1, date);

        DailyExpenses day = dao.getUserExpenses(dao.getUserId()).get(0);
        // Daily amount -93 is -100 food, -28 bills, +5 from other's sign, +50 one-time income and
        // -20 income, and the total balance follows it.
        assertEquals(List.of(-100 - 28 + 5 + 50 - 20, 100, 28, -5, 50, -20),
                List.of(day.getDailyAmount(), day.getFood(), day.getBillsTotal(), day.getOther(), day.getIncomeOnetime(), day.getIncome()));
        assertEquals(List.of(-93, -100, -28, 5, 50, -20), dao.getUserState(dao.getUserId()));
        BillsExpenses month = dao.getUserExpensesByBillsCriteria(dao.getUserId()).get(0);
        assertEquals(List.of(28, 1, 2, 3, 4, 5, 6, 7), List.of(month.getTotal(), month.getCommunal(), month.getElectricity(),
                month.getMgts(), month.getSubscriptions(), month.getConcierge(), month.getCommunalDebt(), month.getBankDebt()));
    }

    @Test
    void createApplyAndDeleteCheckTheDate() {
        String date = "2026-02-01";
        List<String> signs = List.of("+", "-");
        String food = dao.createCustomStatement(en.getString("tableAppFoodLabel"), signs);
        String cash = dao.createCustomStatement(en.getString("cashAppLabel"), signs);
        // Before the day is created, the changes, the comment and the delete all report false and
        // leave the balances at zero.
        assertFalse(dao.changeValueByEntry(food, cash, "", date, 5));
        assertFalse(dao.changeValueByEntry(dao.getUpdateComment(), date, "note"));
        assertFalse(dao.deleteSelectedRow(dao.getDeleteChosenEntry(), date));
        assertEquals(List.of(0, 0), dao.getUserState(dao.getUserId()).subList(0, 2));

        // createRecordsByDate returns false when it made a new record and true when the date was
        // already there.
        assertFalse(dao.createRecordsByDate(dao.getInitializeExpenses(), dao.getInitializeBills(), date));
        assertTrue(dao.createRecordsByDate(dao.getInitializeExpenses(), dao.getInitializeBills(), date));
        assertTrue(dao.deleteSelectedRow(dao.getDeleteChosenEntry(), date));
        assertFalse(dao.checkDate(dao.getCheckDate(), dao.getUserId(), date));
        // Deleting the day also removes its month's bills row.
        assertTrue(dao.getUserExpensesByBillsCriteria(dao.getUserId()).isEmpty());
    }

    @Test
    void summaryGroupsTheDaysByYearMonthAndWeek() {
        record("2026-01-05", "tableAppFoodLabel", 10);
        record("2026-01-20", "tableAppIncomeLabel", 100);
        record("2026-02-03", "tableAppOtherLabel", 7);
        int id = dao.getUserId();
        dao.getUserExpenses(id);

        // 83 is -10 food, +100 income and -7 other across the three days.
        assertEquals(83, dao.getSummaryExpenses(id));
        assertEquals(1, dao.getUserExpensesBySummaryCriteria(dao.createSummaryCustomStatement("YEAR(date)"), id).size());
        // The three days fall in three different weeks.
        assertEquals(3, dao.getUserExpensesBySummaryCriteria(dao.createSummaryCustomStatement("Year(date), WEEKOFYEAR(date)"), id).size());
        List<SummaryExpenses> months = dao.getUserExpensesBySummaryCriteria(dao.createSummaryCustomStatement("YEAR(date), MONTH(date)"), id);
        assertEquals(List.of(10, 90, 10, 100), List.of(months.get(0).getFood(), months.get(0).getExpensesPlusIncomes(),
                months.get(0).getExpenses(), months.get(0).getIncome()));
        assertEquals(List.of(0, -7, 7, 0), List.of(months.get(1).getFood(), months.get(1).getExpensesPlusIncomes(),
                months.get(1).getExpenses(), months.get(1).getIncome()));
        // Chart values come per month in date order; food shows as -10 here while the month table
        // holds it as 10.
        assertEquals(List.of(-10, 0), List.copyOf(dao.getValuesToChart(dao.createCustomChartStatement("food", "expenses"), id).values()));
        assertEquals(List.of(100, 0), List.copyOf(dao.getValuesToChart(dao.createCustomChartStatement("income", "expenses"), id).values()));
    }

    private void record(String date, String category, int value) {
        dao.createRecordsByDate(dao.getInitializeExpenses(), dao.getInitializeBills(), date);
        // The day is created first, or found already there, and then the value is applied from
        // cash with category + and source -.
        apply(category, "cashAppLabel", "+", "-", "", value, date);
    }

    private void apply(String category, String source, String categorySign, String sourceSign, String billsType, int value, String date) {
        List<String> signs = List.of(categorySign, sourceSign);
        // The same sign pair builds all three statements; for categories other than bills, an
        // empty bills type builds a statement from an empty name.
        assertTrue(dao.changeValueByEntry(dao.createCustomStatement(en.getString(category), signs),
                dao.createCustomStatement(en.getString(source), signs),
                dao.createCustomStatement(billsType.isEmpty() ? "" : en.getString(billsType), signs), date, value));
    }

    private static String storedPassword(int id) throws Exception {
        // Reads the column over JDBC with the DB_ environment variables, because the test needs
        // the stored form itself.
        try (Connection connection = DriverManager.getConnection(System.getenv("DB_URL"), System.getenv("DB_USER"), System.getenv("DB_PASSWORD"));
             PreparedStatement statement = connection.prepareStatement("SELECT password FROM users WHERE id = ?")) {
            statement.setInt(1, id);
            ResultSet resultSet = statement.executeQuery();
            resultSet.next();
            return resultSet.getString(1);
        }
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = ApplicationController.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field, and setAccessible opens it even when it is private.
        field.set(null, value);
    }
}
