/*
 * Stores and reads a personal-finance user's data through JDBC: login and registration, balances,
 * daily expenses, monthly bills and chart series. Each public method opens its own connection with
 * the environment-derived credentials, runs one or a few prepared statements and closes everything
 * through try-with-resources. SQL errors are printed and become default results: false, 0 or an
 * empty collection. The logged-in user's id sits in one static field that validate sets, and the
 * date, delete, insert and removal methods read it, so a successful validate must come first. SQL
 * text comes from constants exposed through getters or from the createCustom* builders, and
 * callers pass it back in.
 */
package dao;

import controller.ApplicationController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import model.BillsExpenses;
import model.DailyExpenses;
import model.SummaryExpenses;

import utils.Md5Cypher;

/**
 * Instances hold no state of their own, so any number of DatabaseDao objects all act on the same
 * static user id.
 */
public class DatabaseDao {

    /* инициализация и связывание с базой данных: переменные окружения DB_URL, DB_USER, DB_PASSWORD */

    private static final String DATABASE_URL = System.getenv().getOrDefault("DB_URL", "jdbc:mysql://db.example/expenses_db?serverTimezone=UTC&useSSL=false&useUnicode=yes&characterEncoding=UTF-8");
    /**
     * The environment is read once, when the class is initialized, so changing DB_USER or
     * DB_PASSWORD afterwards has no effect until the JVM restarts.
     */
    private static final String DATABASE_USERNAME = System.getenv().getOrDefault("DB_USER", "<DB_USERNAME>");
    private static final String DATABASE_PASSWORD = System.getenv().getOrDefault("DB_PASSWORD", "<DB_PASSWORD>");

    /* проверки входа и реги */

    private static final String CHECK_LOGIN_AND_PASSWORD = "SELECT * FROM users WHERE login = ? and password = ?";
    /**
     * Selects the whole row, so validate can read the login and stored password columns and
     * checkDuplicates with type "login" can read the login column.
     */
    private static final String CHECK_LOGIN = "SELECT * FROM users WHERE login = ?";
    /**
     * Used by checkDuplicates with type "password", which binds a fresh md5Crypt hash of the
     * candidate and then compares the password column against another fresh hash.
     */
    private static final String CHECK_PASSWORD = "SELECT * FROM users WHERE password = ?";
    /**
     * Returns every date the user has in expenses; checkDate does the matching in Java rather than
     * in SQL.
     */
    private static final String CHECK_DATE = "SELECT date FROM expenses WHERE user_id = ?";
    /**
     * If this insert throws, validate reports false and skips the id lookup and table
     * initialization.
     */
    private static final String CREATE_USER = "INSERT INTO users (login, password) VALUES (?, ?)";

    /* перерасчёт итогов */

    private static final String CHANGE_CASH = "UPDATE total_money SET cash = ? WHERE user_id = ?";
    /**
     * This and the other CHANGE_* balance statements overwrite one column with an absolute amount,
     * binding (amount, user_id) through changeTotalValues.
     */
    private static final String CHANGE_WALLET = "UPDATE total_money SET wallet = ? WHERE user_id = ?";
    private static final String CHANGE_BANK = "UPDATE total_money SET bank = ? WHERE user_id = ?";
    private static final String CHANGE_CARD_MAIN = "UPDATE total_money SET card_main = ? WHERE user_id = ?";
    private static final String CHANGE_CARD_SPARE = "UPDATE total_money SET card_spare = ? WHERE user_id = ?";
    /**
     * Binds (value, id) through applyNewLoginOrPassword; the value is written exactly as given.
     */
    private static final String CHANGE_LOGIN = "UPDATE users SET login = ? WHERE id = ?";
    /**
     * The value is stored as given, so a password must already be hashed, as validate does with
     * md5Crypt before calling applyNewLoginOrPassword.
     */
    private static final String CHANGE_PASSWORD = "UPDATE users SET password = ? WHERE id = ?";
    /**
     * Recomputes total as the sum of the five balances, for example cash 100, wallet 50, bank 1000
     * and both cards 0 give 1150; getUserState runs it before reading.
     */
    private static final String CALCULATE_TOTAL = "UPDATE total_money SET total = (SELECT(cash + wallet + bank + card_main + card_spare)) WHERE user_id = ?";
    /**
     * Recomputes daily_amount for every row of the user as incomes minus spending: food 300,
     * bills_total 200, other 0, income 1000 and income_onetime 0 give 500.
     */
    private static final String CALCULATE_DAILY = "UPDATE expenses SET daily_amount = (SELECT(- food - bills_total - other + income_onetime + income)) WHERE user_id = ?";

    /* инициализация контента таблиц */

    private static final String INITIALIZE_TOTAL_MONEY = "INSERT INTO total_money (user_id) VALUES (?)";
    /**
     * Creates the user's expenses row for one date with all other columns left to their table
     * defaults; createRecordsByDate pairs it with INITIALIZE_BILLS.
     */
    private static final String INITIALIZE_EXPENSES = "INSERT INTO expenses (user_id, date) VALUES (?, ?)";
    private static final String INITIALIZE_BILLS = "INSERT INTO bills (user_id, date) VALUES (?, ?)";

    /* сбор сущностей из базы */

    private static final String GET_USER_STATE = "SELECT total, cash, wallet, bank, card_main, card_spare FROM total_money WHERE user_id = ?";
    /**
     * Column names here are the ones getUserExpenses reads by name, so renaming one requires
     * changing both places.
     */
    private static final String GET_USER_EXPENSES = "SELECT date, daily_amount, food, bills_total, other, income_onetime, income, description FROM expenses WHERE user_id = ?";
    /**
     * Matches on the stored hash, so the caller must bind the exact string that was inserted,
     * which is why validate reuses one computed hash.
     */
    private static final String GET_USER_ID = "SELECT id FROM users WHERE login = ? and password = ?";
    /**
     * Parameter order is description, user_id, date, matching the String overload of
     * changeValueByEntry.
     */
    private static final String UPDATE_COMMENT = "UPDATE expenses SET description = ? WHERE user_id = ? AND date = ?";

    /* удаление строк и юзеров */

    private static final String DELETE_CHOSEN_ENTRY = "DELETE FROM expenses, bills USING expenses INNER JOIN bills ON expenses.user_id = bills.user_id WHERE expenses.user_id = ? AND expenses.date = ? AND bills.date = ?";
    /**
     * Deletes only from users; the statement itself touches no other table.
     */
    private static final String REMOVE_USER = "DELETE FROM users WHERE id = ?";
    /**
     * Sums daily_amount over all of the user's rows; with no rows SUM yields NULL, which getInt
     * reads as 0.
     */
    private static final String CALCULATE_SUMMARY_TOTAL = "SELECT SUM(daily_amount) AS summary FROM expenses WHERE user_id = ?";

    /* собираем коммуналку суммой по месяцам */

    private static final String CALCULATE_USER_VALUES_FROM_BILLS = "SELECT date, SUM(bill_communal + bill_electricity + bill_mgts + bill_subscriptions + bill_concierge + bill_communal_debt + bill_bank_debt)" +
            " AS total, SUM(bill_communal) AS communal, SUM(bill_electricity) AS electricity, SUM(bill_mgts) AS mgts, SUM(bill_subscriptions) AS subscriptions, SUM(bill_concierge) AS concierge," +
            " SUM(bill_communal_debt) AS communal_debt, SUM(bill_bank_debt) AS bank_debt FROM bills WHERE user_id = ? GROUP BY YEAR(date), MONTH(date)";

    /* переменные на все случаи жизни */

    private static int userId = 0;

    /* проверка валидации данных при входе и/или при регистрации */

    public boolean validate(String login, String password, String fromMethod) {
        // Dispatches on fromMethod: "login" checks the credentials, "create" registers a new user,
        // and any other value returns false after only opening a connection. Both working branches
        // set the static user id when they succeed.
        boolean isDataOk = false;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            switch (fromMethod) {
                case "login" -> {
                    // Selects by login only and checks the password in Java, because the stored
                    // value is needed to hash the typed password for comparison.
                    try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(CHECK_LOGIN)) {
                        preparedStatement.setString(1, login);
                        ResultSet resultSet = preparedStatement.executeQuery();
                        while (resultSet.next()) {
                            String usersLogin = resultSet.getString("login");
                            String usersPassword = resultSet.getString("password");
                            // The typed password is hashed with md5Crypt using the stored value as
                            // the second argument, and the result must equal the stored value
                            // exactly.
                            isDataOk = usersLogin.equals(login) && usersPassword.equals(Md5Cypher.md5Crypt(password, usersPassword));
                            // isDataOk is reassigned on every row, so when several rows share a
                            // login the last row decides the result, while the user id comes from
                            // the last matching row.
                            if (!isDataOk) continue;
                            // Column 1 of SELECT * is taken as the user id.
                            setUserId(resultSet.getInt(1));
                            // старый несолёный MD5 заменяем солёным хэшем при первом входе
                            if (!Md5Cypher.isSalted(usersPassword)) applyNewLoginOrPassword(Md5Cypher.md5Crypt(password), CHANGE_PASSWORD, getUserId());
                        }
                    } catch (SQLException e) {
                        // A failed query leaves isDataOk at whatever the loop last set, false if
                        // no row was read.
                        e.printStackTrace();
                    }
                }
                case "create" -> {
                    // The hash is computed once so that the insert and the GET_USER_ID lookup
                    // below use the same string.
                    String passwordHash = Md5Cypher.md5Crypt(password);
                    try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(CREATE_USER)) {
                        preparedStatement.setString(1, login);
                        preparedStatement.setString(2, passwordHash);
                        int rowsAffected = preparedStatement.executeUpdate();
                        // Exactly one inserted row counts as success; any other count keeps false.
                        if (rowsAffected == 1) isDataOk = true;
                    } catch (SQLException e) {
                        isDataOk = false;
                        // Inside an arrow-switch block this break leaves the switch, so a failed
                        // insert skips the id lookup and table initialization and the method
                        // returns false.
                        break;
                    }
                    // Reads back the new row's id by login and hash so that later calls act on the
                    // new user.
                    try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(GET_USER_ID)) {
                        preparedStatement.setString(1, login);
                        preparedStatement.setString(2, passwordHash);
                        ResultSet resultSet = preparedStatement.executeQuery();
                        while (resultSet.next()) {
                            setUserId(resultSet.getInt(1));
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // An empty date selects the single-parameter branch of
                    // initializeNewTableStates, which creates the total_money row for the new user
                    // id.
                    initializeNewTableStates(INITIALIZE_TOTAL_MONEY, "");
                }
            }
        } catch (SQLException sqlException) {
            // A failed connection returns false for both login and create.
            sqlException.printStackTrace();
        }
        return isDataOk;
    }

    /* проверка данных на совпадения в бд */

    public boolean checkDuplicates(String value, String statement, String type) {
        // The statement must take one string parameter and return a column named after type, as
        // CHECK_LOGIN with "login" and CHECK_PASSWORD with "password" do. Any other type leaves
        // the parameter unbound, the query fails, and the result is false.
        boolean isDuplicate = false;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                switch (type) {
                    case "login" -> preparedStatement.setString(1, value);
                    // For passwords the query binds a fresh one-argument hash, so only stored
                    // values equal to that hash are found.
                    case "password" -> preparedStatement.setString(1, Md5Cypher.md5Crypt(value));
                }
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    // The column read is the one named by type, which ties the type argument to
                    // the statement's columns.
                    String returnedValue = resultSet.getString(type);
                    if (type.equals("login")) {
                        // Logins are compared case-insensitively in Java, so "Anna" and "anna"
                        // count as duplicates; the last returned row decides the result.
                        isDuplicate = returnedValue.toLowerCase().equals(value.toLowerCase());
                    } else isDuplicate = returnedValue.equals(Md5Cypher.md5Crypt(value));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
        return isDuplicate;
    }

    /* расчёт суммы всех трат пользователя */

    public Integer getSummaryExpenses(int id) {
        // Reads daily_amount as it is stored; within this class it is recomputed only when
        // getUserExpenses runs CALCULATE_DAILY, so call that first for fresh figures.
        int summaryExpenses = 0;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(CALCULATE_SUMMARY_TOTAL)) {
                preparedStatement.setInt(1, id);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    // SUM without GROUP BY returns a single row, so this loop runs at most once.
                    summaryExpenses = resultSet.getInt("summary");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
        return summaryExpenses;
    }

    /* сбор данных для графика */

    public Map<Date, Integer> getValuesToChart(String statement, int id) {
        // A TreeMap keeps the points sorted by ascending date; a repeated date overwrites the
        // earlier value. The statement must bind one user id and return columns date and value, as
        // createCustomChartStatement builds.
        Map<Date, Integer> chartValuesMap = new TreeMap<>();

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)){
                preparedStatement.setInt(1, id);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    // getDate returns java.sql.Date, a subclass of java.util.Date, so it fits the
                    // map's key type.
                    chartValuesMap.put(resultSet.getDate("date"), resultSet.getInt("value"));
                }
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
        return chartValuesMap;
    }

    /* на текущий момент достаём из базы то, что записано в нашей базе и что дальше будет в Total */

    public List<Integer> getUserState(int id) {
        // Total is recomputed in its own connection before the read, so the returned total always
        // reflects the current five balances.
        List<Integer> stateList = new ArrayList<>();
        calculateTotalOrDaily(CALCULATE_TOTAL, id);

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(GET_USER_STATE)) {
                preparedStatement.setInt(1, id);
                ResultSet resultSet = preparedStatement.executeQuery();
                // The list is filled in the fixed order total, cash, wallet, bank, card_main,
                // card_spare, and callers index it by that order; with no total_money row it stays
                // empty.
                while (resultSet.next()) {
                    stateList.add(resultSet.getInt("total"));
                    stateList.add(resultSet.getInt("cash"));
                    stateList.add(resultSet.getInt("wallet"));
                    stateList.add(resultSet.getInt("bank"));
                    stateList.add(resultSet.getInt("card_main"));
                    stateList.add(resultSet.getInt("card_spare"));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return stateList;
    }

    /* аналогично, но с тратами (DailyExpenses) */

    public ObservableList<DailyExpenses> getUserExpenses(int id) {
        // daily_amount is recomputed for all of the user's rows before they are read, so every
        // DailyExpenses carries a current daily figure.
        ObservableList<DailyExpenses> expensesList = FXCollections.observableArrayList();
        calculateTotalOrDaily(CALCULATE_DAILY, id);

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(GET_USER_EXPENSES)) {
                preparedStatement.setInt(1, id);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    expensesList.add(new DailyExpenses(resultSet.getDate("date"),
                            resultSet.getInt("daily_amount"),
                            resultSet.getInt("food"),
                            resultSet.getInt("bills_total"),
                            resultSet.getInt("other"),
                            resultSet.getInt("income_onetime"),
                            resultSet.getInt("income"),
                            resultSet.getString("description")));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return expensesList;
    }

    /* сбор расширенных суммарных сущностей */

    public ObservableList<SummaryExpenses> getUserExpensesBySummaryCriteria(String statement, int id) {
        // The statement must return the aliases date, food, expenses_plus_incomes, expenses and
        // income, as createSummaryCustomStatement produces.
        ObservableList<SummaryExpenses> summaryList = FXCollections.observableArrayList();

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)){
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                preparedStatement.setInt(1, id);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    summaryList.add(new SummaryExpenses(resultSet.getDate("date"),
                            resultSet.getInt("food"),
                            resultSet.getInt("expenses_plus_incomes"),
                            resultSet.getInt("expenses"),
                            resultSet.getInt("income")));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return summaryList;
    }

    /* сбор расширенных сущностей для информации по счётчикам */

    public ObservableList<BillsExpenses> getUserExpensesByBillsCriteria(int id) {
        // Produces one BillsExpenses per calendar month of the user's bills rows, with total equal
        // to the sum of the seven bill columns for that month.
        ObservableList<BillsExpenses> billsList = FXCollections.observableArrayList();

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)){
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(getUserValuesFromBills())) {
                preparedStatement.setInt(1, id);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    billsList.add(new BillsExpenses(resultSet.getDate("date"),
                            resultSet.getInt("total"),
                            resultSet.getInt("communal"),
                            resultSet.getInt("electricity"),
                            resultSet.getInt("mgts"),
                            resultSet.getInt("subscriptions"),
                            resultSet.getInt("concierge"),
                            resultSet.getInt("communal_debt"),
                            resultSet.getInt("bank_debt")));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return billsList;
    }

    /* удаление записи за выбранную дату в обеих табличках */

    public boolean deleteSelectedRow(String statement, String date) {
        // Refuses to delete when the date is absent from the user's expenses, so a missing date
        // returns false without running the delete.
        if (!checkDate(getCheckDate(), getUserId(), date)) return false;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                preparedStatement.setInt(1, getUserId());
                // The same date is bound twice, once for expenses.date and once for bills.date,
                // and the join on user_id removes the matching rows from both tables together.
                preparedStatement.setString(2, date);
                preparedStatement.setString(3, date);
                // The affected row count is ignored, so true means the statement ran, not that
                // rows were removed.
                preparedStatement.executeUpdate();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }

    /* удаление пользователя по id */

    public boolean removeUser(String statement) {
        // Acts on the static user id, which it leaves unchanged after the delete.
        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                preparedStatement.setInt(1, getUserId());
                preparedStatement.executeUpdate();
            } catch (SQLException exception) {
                exception.printStackTrace();
                return false;
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            return false;
        }
        return true;
    }

    /* инициализация списков и таблиц при создании нового юзера */

    public void initializeNewTableStates(String statement, String date) {
        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                // An empty date means a statement with only a user id parameter, such as
                // INITIALIZE_TOTAL_MONEY; otherwise the statement must take user id then date,
                // such as INITIALIZE_EXPENSES or INITIALIZE_BILLS.
                if (!date.equals("")) {
                    preparedStatement.setInt(1, getUserId());
                    preparedStatement.setString(2, date);
                } else preparedStatement.setInt(1, getUserId());
                preparedStatement.executeUpdate();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /* проверка и заполнение строк в базе по введённой дате */

    public boolean createRecordsByDate(String expensesStatement, String billsStatement, String date) {
        // True means the date already existed and nothing was inserted; false means inserts were
        // attempted. Only expenses is checked, so bills rows are not looked at.
        if (checkDate(getCheckDate(), getUserId(), date)) return true;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            // The two inserts are independent: a failure in the expenses insert is printed and the
            // bills insert still runs, and the method still returns false.
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(expensesStatement)) {
                preparedStatement.setInt(1, getUserId());
                preparedStatement.setString(2, date);
                preparedStatement.executeUpdate();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(billsStatement)) {
                preparedStatement.setInt(1, getUserId());
                preparedStatement.setString(2, date);
                preparedStatement.executeUpdate();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
        return false;
    }

    /* перезаписываем оставленный пользователем комментарий */

    public boolean changeValueByEntry(String commentStatement, String date, String value) {
        // Requires an existing expenses row for the date; the parameter order value, user, date
        // matches UPDATE_COMMENT.
        if (!checkDate(getCheckDate(), getUserId(), date)) return false;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(commentStatement)) {
                preparedStatement.setString(1, value);
                preparedStatement.setInt(2, getUserId());
                preparedStatement.setString(3, date);
                preparedStatement.executeUpdate();
            } catch (SQLException exception) {
                exception.printStackTrace();
                return false;
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            return false;
        }
        return true;
    }

    /* перезаписываем значения числовых сущностей после их редактирования в списках */

    public boolean changeValueByEntry(String categoryStatement, String sourceStatement,
                                      String billsStatement, String date, int value) {
        // Applies one amount to three places: the expenses or bills column built by
        // createCustomStatement with signs.get(0), the total_money source built with signs.get(1),
        // and optionally a bills column. For example, with signs "+" and "-" and value 200, food
        // rises by 200 and the chosen balance falls by 200.
        if (!checkDate(getCheckDate(), getUserId(), date)) return false;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            // все изменения одной транзакцией: при ошибке соединение закрывается без commit и ничего не меняется
            jdbcConnection.setAutoCommit(false);
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(categoryStatement)) {
                preparedStatement.setInt(1, value);
                preparedStatement.setInt(2, getUserId());
                preparedStatement.setString(3, date);
                preparedStatement.executeUpdate();
            } catch (SQLException exception) {
                exception.printStackTrace();
                // Returning here closes the connection without commit, so the earlier updates in
                // this call are not kept.
                return false;
            }
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(sourceStatement)) {
                // The source statement has only two placeholders, value and user id, because
                // total_money rows are per user rather than per date.
                preparedStatement.setInt(1, value);
                preparedStatement.setInt(2, getUserId());
                preparedStatement.executeUpdate();
            } catch (SQLException exception) {
                exception.printStackTrace();
                return false;
            }
            // The bills update depends on a flag read from ApplicationController at call time, so
            // the same arguments can change two or three tables.
            if (ApplicationController.isIsBillsChecked()) {
                try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(billsStatement)) {
                    preparedStatement.setInt(1, value);
                    preparedStatement.setInt(2, getUserId());
                    preparedStatement.setString(3, date);
                    preparedStatement.executeUpdate();
                } catch (SQLException exception) {
                    exception.printStackTrace();
                    return false;
                }
            }
            // Nothing becomes visible to other connections until this commit, which runs only when
            // every executed update succeeded.
            jdbcConnection.commit();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            return false;
        }
        return true;
    }

    /* создание запросов и для получения данных для графиков, и для возможности получения данных по любому параметру */

    public String createCustomChartStatement(String value, String baseName) {
        // The value and baseName arguments are concatenated into the SQL text rather than bound,
        // so they must be exact column and table names. Rows are grouped by year and month, giving
        // one chart point per month.
        if (baseName.equals("expenses")) {
            // Income columns and daily_amount are summed as stored, so they plot as positive
            // values.
            if (value.equals("income_onetime") || value.equals("income") || value.equals("daily_amount"))
                return "SELECT date, SUM(" + value + ") AS value FROM " + baseName + " WHERE user_id = ? GROUP BY EXTRACT(YEAR_MONTH FROM date)";
            // Other expense columns are negated, so spending plots below zero: food of 300 and 200
            // in one month gives -500.
            return "SELECT date, SUM(-" + value + ") AS value FROM " + baseName + " WHERE user_id = ? GROUP BY EXTRACT(YEAR_MONTH FROM date)";
        } else {
            // Any table other than expenses is summed without negation.
            return "SELECT date, SUM(" + value + ") AS value FROM " + baseName + " WHERE user_id = ? GROUP BY EXTRACT(YEAR_MONTH FROM date)";
        }
    }

    /* создание запроса для сбора суммарной статистики с нужными критериями */

    public String createSummaryCustomStatement(String partOfDate) {
        // partOfDate becomes the GROUP BY clause, for example YEAR(date) for yearly rows.
        // expenses_plus_incomes sums daily_amount, expenses sums the three spending columns, and
        // income sums both income columns.
        return "SELECT date, SUM(food) AS food, SUM(daily_amount) AS expenses_plus_incomes, SUM(food + bills_total + other) AS expenses, SUM(income_onetime + income) AS income FROM expenses WHERE user_id = ? GROUP BY " + partOfDate;
    }

    /* создание опциональности апдейтов при добавлении, вычитании и тп иных операций с любыми сущностями из базы */

    public String createCustomStatement(String target, List<String> signs) {
        // Matches target against localized labels from the application's bundle and returns an
        // empty string when none matches. Column-per-date targets use signs.get(0) with parameters
        // value, user id, date; balance targets use signs.get(1) with value and user id, so those
        // need at least two signs.
        String result = "";
        if (target.equals(ApplicationController.getBundle().getString("tableAppFoodLabel"))) {
            // The sign is inserted as SQL text, so it must be an operator: "+" with value 50 turns
            // food 100 into 150.
            result = "UPDATE expenses SET food = (food " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("tableAppBillsLabel"))) {
            result = "UPDATE expenses SET bills_total = (bills_total " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("tableAppOtherLabel"))) {
            result = "UPDATE expenses SET other = (other " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("tableAppIncomeOneTimeLabel"))) {
            result = "UPDATE expenses SET income_onetime = (income_onetime " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("tableAppIncomeLabel"))) {
            result = "UPDATE expenses SET income = (income " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("cashAppLabel"))) {
            // Balance statements have no date condition and change the user's single total_money
            // row.
            result = "UPDATE total_money SET cash = (cash " + signs.get(1) + " ?) WHERE user_id = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("walletAppLabel"))) {
            result = "UPDATE total_money SET wallet = (wallet " + signs.get(1) + " ?) WHERE user_id = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("bankAppLabel"))) {
            result = "UPDATE total_money SET bank = (bank " + signs.get(1) + " ?) WHERE user_id = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("cardMainAppLabel"))) {
            result = "UPDATE total_money SET card_main = (card_main " + signs.get(1) + " ?) WHERE user_id = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("cardSpareAppLabel"))) {
            result = "UPDATE total_money SET card_spare = (card_spare " + signs.get(1) + " ?) WHERE user_id = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("billsCommunal"))) {
            // Bill targets update the bills row for the date; the grouped queries then sum these
            // columns by month.
            result = "UPDATE bills SET bill_communal = (bill_communal " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("billsElectricity"))) {
            result = "UPDATE bills SET bill_electricity = (bill_electricity " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("billsMgts"))) {
            result = "UPDATE bills SET bill_mgts = (bill_mgts " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("billsSubscriptions"))) {
            result = "UPDATE bills SET bill_subscriptions = (bill_subscriptions " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("billsConcierge"))) {
            result = "UPDATE bills SET bill_concierge = (bill_concierge " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("billsCommunalDebt"))) {
            result = "UPDATE bills SET bill_communal_debt = (bill_communal_debt " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        } else if (target.equals(ApplicationController.getBundle().getString("billsBankDebt"))) {
            result = "UPDATE bills SET bill_bank_debt = (bill_bank_debt " + signs.get(0) + " ?) WHERE user_id = ? AND date = ?";
        }
        // Callers receive the empty string when target matches no label.
        return result;
    }

    /* применяем нового логина или пароль юзера, если задумал их поменять */

    public void applyNewLoginOrPassword(String value, String statement, int userId) {
        // Uses the userId argument rather than the static field; the value is written unchanged,
        // so callers hash passwords before passing them.
        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                preparedStatement.setString(1, value);
                preparedStatement.setInt(2, userId);
                preparedStatement.executeUpdate();
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
    }

    /* изменение значений в таблице total_money */

    public void changeTotalValues(int amount, String statement, int userId) {
        // Writes an absolute amount rather than a delta and pairs with the CHANGE_* balance
        // statements, which bind (amount, user_id).
        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                preparedStatement.setInt(1, amount);
                preparedStatement.setInt(2, userId);
                preparedStatement.executeUpdate();
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
    }

    /* пересчёт итогов или дневных сумм средствами базы */

    public void calculateTotalOrDaily(String statement, int userId) {
        // Runs a one-parameter recalculation such as CALCULATE_TOTAL or CALCULATE_DAILY; the
        // affected row count is ignored.
        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                preparedStatement.setInt(1, userId);
                preparedStatement.executeUpdate();
            } catch (SQLException exception) {
                exception.printStackTrace();
                }
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }
        }

    /* проверка на совпадения в базе по дате, связанной с пользователем */

    public boolean checkDate(String statement, int userId, String chosenDate) {
        // Compares java.sql.Date.toString(), which is always yyyy-mm-dd, with chosenDate as plain
        // strings, so a date written without zero padding never matches.
        boolean isDuplicateDate = false;

        try (Connection jdbcConnection = DriverManager.getConnection(DATABASE_URL, DATABASE_USERNAME, DATABASE_PASSWORD)) {
            try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement(statement)) {
                preparedStatement.setInt(1, userId);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    String dateInDb = resultSet.getDate("date").toString();
                    if (dateInDb.equals(chosenDate)) isDuplicateDate = true;
                }
            } catch (SQLException exception) {
                exception.printStackTrace();
             }
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }
        return isDuplicateDate;
    }

    /* далее геттеры и сеттеры */

    public int getUserId() {
        // Reads the static field shared by every instance; it is 0 until validate or setUserId
        // sets it.
        return userId;
    }

    public void setUserId(int userId) {
        // The parameter shadows the field, so the assignment goes through the class name to reach
        // the static user id.
        DatabaseDao.userId = userId;
    }

    public String getCurrentDate() {
        // Returns the date in the system default time zone, in the yyyy-mm-dd form that checkDate
        // and the date parameters expect.
        return LocalDate.now().toString();
    }

    public String getChangeCash() {
        // Intended for changeTotalValues, which binds amount then user id.
        return CHANGE_CASH;
    }

    public String getChangeWallet() {
        return CHANGE_WALLET;
    }

    public String getChangeBank() {
        return CHANGE_BANK;
    }

    public String getChangeCardMain() {
        return CHANGE_CARD_MAIN;
    }

    public String getChangeCardSpare() {
        return CHANGE_CARD_SPARE;
    }

    public String getInitializeExpenses() {
        return INITIALIZE_EXPENSES;
    }

    public String getInitializeBills() {
        return INITIALIZE_BILLS;
    }

    public String getCheckDate() {
        // Shared by all the date checks in this class before inserts, updates or deletes.
        return CHECK_DATE;
    }

    public String getUpdateComment() {
        return UPDATE_COMMENT;
    }

    public static String getUserValuesFromBills() {
        // Static, so it can be called without an instance; getUserExpensesByBillsCriteria uses it.
        return CALCULATE_USER_VALUES_FROM_BILLS;
    }

    public String getDeleteChosenEntry() {
        // The statement expects user id then the same date twice, as deleteSelectedRow binds it.
        return DELETE_CHOSEN_ENTRY;
    }

    public String getRemoveUser() {
        return REMOVE_USER;
    }

    public String getCheckLogin() {
        // Pairs with checkDuplicates using type "login".
        return CHECK_LOGIN;
    }

    public String getCheckPassword() {
        // Pairs with checkDuplicates using type "password".
        return CHECK_PASSWORD;
    }

    public String getChangeLogin() {
        return CHANGE_LOGIN;
    }

    public String getChangePassword() {
        // Pairs with applyNewLoginOrPassword, which must receive an already hashed value.
        return CHANGE_PASSWORD;
    }
}
