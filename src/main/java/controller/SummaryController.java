/*
 * Builds a summary screen of a user's expenses and income: a line chart with one series per amount
 * column, plus yearly, monthly and weekly tables. initialize reads the login, keeps the resource
 * bundle, builds the chart from six database queries, wires the legend and zoom slider, then fills
 * the tables through refreshAll. All data comes through one shared DatabaseDao, keyed by the
 * current user id. Chart labels come from the bundle, so the bundle must be stored before
 * generateChart runs.
 */
package controller;

import com.sun.javafx.charts.Legend;

import dao.DatabaseDao;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import model.SummaryExpenses;

public class SummaryController implements Initializable
{
    private String login;
    /**
     * Single DAO instance reused for every chart, table and total query on this screen.
     */
    private DatabaseDao dbDao = new DatabaseDao();

    /**
     * Kept from initialize so generateChart can look up axis and series names.
     */
    private ResourceBundle bundle;

    @FXML
    private Label loginLabelSummary;
    @FXML
    private Label totalView;
    @FXML
    private Label labelTotal;
    @FXML
    private LineChart<String, Integer> chartSummary;

    // YEARLY TABLE
    @FXML
    private TableView<SummaryExpenses> tableYearly;
    @FXML
    private TableColumn<SummaryExpenses, Date> yearlyTableDate;
    @FXML
    private TableColumn<SummaryExpenses, Integer> yearlyTableFood;
    @FXML
    private TableColumn<SummaryExpenses, Integer> yearlyTableBoth;
    @FXML
    private TableColumn<SummaryExpenses, Integer> yearlyTableExpenses;
    @FXML
    private TableColumn<SummaryExpenses, Integer> yearlyTableIncome;

    // MONTHLY TABLE
    @FXML
    private TableView<SummaryExpenses> tableMonthly;
    @FXML
    private TableColumn<SummaryExpenses, Date> monthlyTableDate;
    @FXML
    private TableColumn<SummaryExpenses, Integer> monthlyTableFood;
    @FXML
    private TableColumn<SummaryExpenses, Integer> monthlyTableBoth;
    @FXML
    private TableColumn<SummaryExpenses, Integer> monthlyTableExpenses;
    @FXML
    private TableColumn<SummaryExpenses, Integer> monthlyTableIncome;

    // WEEKLY TABLE
    @FXML
    private TableView<SummaryExpenses> tableWeekly;
    @FXML
    private TableColumn<SummaryExpenses, Date> weeklyTableDate;
    @FXML
    private TableColumn<SummaryExpenses, Integer> weeklyTableFood;
    @FXML
    private TableColumn<SummaryExpenses, Integer> weeklyTableBoth;
    @FXML
    private TableColumn<SummaryExpenses, Integer> weeklyTableExpenses;
    @FXML
    private TableColumn<SummaryExpenses, Integer> weeklyTableIncome;

    @FXML
    private ScrollPane scrollPaneApp;
    @FXML
    private Slider scaleSliderApp;

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        // LoginController must already hold the login by the time the FXML loader calls this.
        login = LoginController.getLogin();
        loginLabelSummary.setText(login);

        // Stored before generateChart below, which reads series names from it.
        bundle = resources;

        // One chart series per expense/income column
        generateChart(dbDao.getValuesToChart(dbDao.createCustomChartStatement("daily_amount", "expenses"), dbDao.getUserId()),
                dbDao.getValuesToChart(dbDao.createCustomChartStatement("food", "expenses"), dbDao.getUserId()),
                dbDao.getValuesToChart(dbDao.createCustomChartStatement("bills_total", "expenses"), dbDao.getUserId()),
                dbDao.getValuesToChart(dbDao.createCustomChartStatement("other", "expenses"), dbDao.getUserId()),
                dbDao.getValuesToChart(dbDao.createCustomChartStatement("income_onetime", "expenses"), dbDao.getUserId()),
                dbDao.getValuesToChart(dbDao.createCustomChartStatement("income", "expenses"), dbDao.getUserId()));

        // Runs after generateChart because it matches legend items to series already in
        // chartSummary.
        makeLegendClickable(chartSummary);
        initScaleSlider();

        refreshAll();
    }

    public void refreshSummary()
    {
        // Shows the string form of whatever total the DAO returns for this user.
        totalView.setText(dbDao.getSummaryExpenses(dbDao.getUserId()).toString());
    }

    /**
     * Each table gets its own grouping expression and a display pattern of matching coarseness:
     * year only, month and year, or week and year.
     */
    public void refreshAll()
    {
        refreshSummary();

        // YEARLY
        setDataForEachTables(dbDao.getUserExpensesBySummaryCriteria(dbDao.createSummaryCustomStatement("YEAR(date)"), dbDao.getUserId()),
                tableYearly, yearlyTableDate, yearlyTableFood, yearlyTableBoth, yearlyTableExpenses, yearlyTableIncome, "yyyy");
        // MONTHLY
        setDataForEachTables(dbDao.getUserExpensesBySummaryCriteria(dbDao.createSummaryCustomStatement("YEAR(date), MONTH(date)"), dbDao.getUserId()),
                tableMonthly, monthlyTableDate, monthlyTableFood, monthlyTableBoth, monthlyTableExpenses, monthlyTableIncome, "MMM.yyyy");
        // WEEKLY
        setDataForEachTables(dbDao.getUserExpensesBySummaryCriteria(dbDao.createSummaryCustomStatement("Year(date), WEEKOFYEAR(date)"), dbDao.getUserId()),
                tableWeekly, weeklyTableDate, weeklyTableFood,  weeklyTableBoth, weeklyTableExpenses, weeklyTableIncome, "WW:MMM.yyyy");
    }

    /**
     * Rows are shown sorted by their real Date values, oldest first; the pattern only changes how
     * each date is printed.
     */
    public void setDataForEachTables(ObservableList<SummaryExpenses> summaryList, TableView<SummaryExpenses> tableView,
                                     TableColumn<SummaryExpenses, Date> dateColumn, TableColumn<SummaryExpenses, Integer> foodColumn,
                                     TableColumn<SummaryExpenses, Integer> bothColumn, TableColumn<SummaryExpenses, Integer> expensesColumn,
                                     TableColumn<SummaryExpenses, Integer> incomeColumn, String pattern)
    {
        // PropertyValueFactory finds each value by name through a matching property method or
        // getter on SummaryExpenses, such as getExpensesPlusIncomes for "expensesPlusIncomes".
        // Renaming either side breaks the column silently.
        dateColumn.setCellValueFactory(new PropertyValueFactory<>("date"));
        foodColumn.setCellValueFactory(new PropertyValueFactory<>("food"));
        bothColumn.setCellValueFactory(new PropertyValueFactory<>("expensesPlusIncomes"));
        expensesColumn.setCellValueFactory(new PropertyValueFactory<>("expenses"));
        incomeColumn.setCellValueFactory(new PropertyValueFactory<>("income"));

        tableView.setItems(summaryList);

        columnSummaryDateSorting(dateColumn, pattern);

        // Default sorting
        dateColumn.setSortType(TableColumn.SortType.ASCENDING);
        // Adding the column to the sort order is what applies the ascending sort. Because the
        // column holds Date objects, it sorts by time and not by the formatted text.
        tableView.getSortOrder().add(dateColumn);
    }

    /**
     * Changes only how dates are printed in cells, not how the column sorts.
     */
    public void columnSummaryDateSorting(TableColumn<SummaryExpenses, Date> dateColumn, String pattern)
    {
        // Show dates in the given pattern
        dateColumn.setCellFactory(column -> new TableCell<SummaryExpenses, Date>()
        {
            // One formatter per cell, built from the pattern the caller passes, for example "yyyy"
            // for a four-digit year.
            private final SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern);

            @Override
            protected void updateItem(Date item, boolean empty)
            {
                super.updateItem(item, empty);
                if (empty)
                {
                    // Cells are reused while scrolling, so an empty cell must clear its text or it
                    // would show a stale date.
                    setText(null);
                }
                else
                {
                    setText(simpleFormat.format(item));
                }
            }
        });
    }

    // CHART - MAKE LEGEND CLICKABLE AND VISIBLE
    public static void makeLegendClickable(LineChart<String, Integer> chart)
    {
        // Looks for the chart's Legend among its children; this is an internal JavaFX class, not
        // public API.
        for (Node n : chart.getChildrenUnmodifiable())
        {
            if (n instanceof Legend)
            {
                Legend l = (Legend) n;

                for (Legend.LegendItem li : l.getItems())
                {
                    for (XYChart.Series<String, Integer> s : chart.getData())
                    {
                        // Legend items are linked to series by display text. With two series of
                        // the same name, both items control the first one, because of the break
                        // below.
                        if (s.getName().equals(li.getText()))
                        {
                            li.getSymbol().setCursor(Cursor.HAND);
                            li.getSymbol().setOnMouseClicked((MouseEvent me) ->
                            {
                                if (me.getButton() == MouseButton.PRIMARY)
                                {
                                    // Hides or shows the series line node; the click handler reads
                                    // back the new state to set the symbol opacity and the point
                                    // visibility.
                                    s.getNode().setVisible(!s.getNode().isVisible());

                                    if (!s.getNode().isVisible())
                                        li.getSymbol().setStyle("-fx-opacity: 0.3");
                                    else
                                        li.getSymbol().setStyle("-fx-opacity: 1.0");

                                    for (XYChart.Data<String, Integer> d : s.getData())
                                    {
                                        // Points have no node when symbols are not created, so
                                        // they are skipped.
                                        if (d.getNode() != null)
                                            d.getNode().setVisible(s.getNode().isVisible());
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
    }

    // CHART - GENERATE CHART WITH POINTS BOTH IN TIME AND VALUE
    public void generateChart(Map<Date, Integer> totalValueMap, Map<Date, Integer> foodValueMap, Map<Date, Integer> billsTotalValueMap, Map<Date, Integer> otherValueMap, Map<Date, Integer> incomeOnetimeValueMap, Map<Date, Integer> incomeValueMap)
    {
        CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel(bundle.getString("xAxisLabels")); // Months

        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel(bundle.getString("yAxisLabels"));

        XYChart.Series<String, Integer> total = new XYChart.Series<>();
        total.setName(bundle.getString("totalGraphs"));

        XYChart.Series<String, Integer> food = new XYChart.Series<>();
        food.setName(bundle.getString("foodGraph"));

        XYChart.Series<String, Integer> billsTotal = new XYChart.Series<>();
        billsTotal.setName(bundle.getString("billsGraph"));

        XYChart.Series<String, Integer> other = new XYChart.Series<>();
        other.setName(bundle.getString("otherGraph"));

        XYChart.Series<String, Integer> incomeOnetime = new XYChart.Series<>();
        incomeOnetime.setName(bundle.getString("incomeOnetimeGraph"));

        XYChart.Series<String, Integer> income = new XYChart.Series<>();
        income.setName(bundle.getString("incomeGraph"));

        //populating the series with data
        setCharts(totalValueMap, total, chartSummary);
        // The order of these calls fixes the order of series in the chart data, and so in the
        // legend.
        setCharts(foodValueMap, food, chartSummary);
        setCharts(billsTotalValueMap, billsTotal, chartSummary);
        setCharts(otherValueMap, other, chartSummary);
        setCharts(incomeOnetimeValueMap, incomeOnetime, chartSummary);
        setCharts(incomeValueMap, income, chartSummary);
    }

    /**
     * Points go on the category axis in the map's iteration order, so a map sorted by date gives
     * chronological categories. Two dates in the same month get the same label, "MMM.yyyy".
     */
    public static void setCharts(Map<Date, Integer> map, XYChart.Series<String, Integer> series, LineChart<String, Integer> chart)
    {
        for (Map.Entry<Date, Integer> entry : map.entrySet())
        {
            series.getData().add(new XYChart.Data<>(convertDateToString(entry.getKey()), entry.getValue()));
        }
        // The series is added to the chart before tooltips are installed, because the chart
        // creates each point's node only when the series joins it.
        chart.getData().add(series);

        // Add tooltips
        for (XYChart.Data<String, Integer> entry : series.getData())
        {
            // The tooltip shows the raw integer value of the point.
            Tooltip.install(entry.getNode(), new Tooltip(entry.getYValue().toString()));
        }
    }

    public static String convertDateToString(Date date)
    {
        // Month abbreviations follow the default locale, so labels change with the system
        // language.
        return new SimpleDateFormat("MMM.yyyy").format(date);
    }

    @FXML
    public void initScaleSlider()
    {
        scaleSliderApp.valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                // Width grows by 20 pixels per whole slider step from a base of 495. For example,
                // value 10 gives 695, and 2.7 truncates to 2, giving 535.
                chartSummary.setPrefWidth(495 + (newValue.intValue() * 20));
            }
        });
    }
}
