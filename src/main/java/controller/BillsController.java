/*
 * Shows the signed-in user's bill expenses as a line chart with a total series and one series per
 * bill category, plus a table of per-date rows and a slider that widens the chart. initialize
 * drives the whole screen: it takes the user name from LoginController's shared static login,
 * keeps the resource bundle, asks DatabaseDao for eight date-to-amount maps and passes them to
 * generateChart. It then fills the table and wires the slider. Series are added through
 * SummaryController's static helpers, so chart behaviour is shared with that controller.
 */
package controller;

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
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import model.BillsExpenses;

public class BillsController implements Initializable {
    /**
     * Copied from LoginController's static field when the view loads; only used for the header
     * label.
     */
    private String login;
    private DatabaseDao dbDao = new DatabaseDao();
    /**
     * Set in initialize and read by generateChart for every axis and series label, so it must be
     * assigned before the chart is built.
     */
    private ResourceBundle bundle;

    @FXML
    private Label loginLabelBills;

    @FXML
    private LineChart<String, Integer> chartBills;

    @FXML
    private TableView<BillsExpenses> tableBills;

    @FXML
    private TableColumn<BillsExpenses, Date> billsTableDate;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableTotal;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableCommunal;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableElectricity;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableMgts;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableSubscriptions;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableConcierge;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableCommunalDebt;

    @FXML
    private TableColumn<BillsExpenses, Integer> billsTableBankDebt;

    @FXML
    private Slider scaleSliderBills;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        login = LoginController.getLogin();
        loginLabelBills.setText(login);
        // Must come before generateChart, which calls bundle.getString for each label and would
        // fail on a null bundle.
        bundle = resources;

        // Each argument is one query on the bills table for the current user: the first sums all
        // seven bill columns into a total per date, and the other seven select a single column, in
        // the same order as generateChart's parameters.
        generateChart(
                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                                "bill_communal + bill_electricity + bill_mgts + bill_subscriptions " +
                                        "+ bill_concierge + bill_communal_debt + bill_bank_debt",
                                "bills"
                        ),
                        dbDao.getUserId()
                ),

                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                        "bill_communal",
                        "bills"),
                        dbDao.getUserId()),

                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                        "bill_electricity",
                        "bills"),
                        dbDao.getUserId()),

                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                        "bill_mgts",
                        "bills"),
                        dbDao.getUserId()),

                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                        "bill_subscriptions",
                        "bills"),
                        dbDao.getUserId()),

                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                        "bill_concierge",
                        "bills"),
                        dbDao.getUserId()),

                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                        "bill_communal_debt",
                        "bills"),
                        dbDao.getUserId()),

                dbDao.getValuesToChart(dbDao.createCustomChartStatement(
                        "bill_bank_debt",
                        "bills"),
                        dbDao.getUserId())
        );

        // Runs after generateChart so that the legend entries for all eight series already exist.
        SummaryController.makeLegendClickable(chartBills);

        setDataForBillsTable(dbDao.getUserExpensesByBillsCriteria(dbDao.getUserId()));
        initScaleSlider();
    }

    /**
     * Parameter order matters: each map is paired with the series at the same position, so
     * swapping two arguments swaps their legend names.
     */
    public void generateChart(Map<Date, Integer> totalValueMap, Map<Date, Integer> communalValueMap,
                              Map<Date, Integer> electricityValueMap, Map<Date, Integer> mgtsValueMap,
                              Map<Date, Integer> subscriptionsValueMap, Map<Date, Integer> conciergeValueMap,
                              Map<Date, Integer> communalDebtValueMap, Map<Date, Integer> bankDebtValueMap) {
        // These axes get localized labels but are local and never attached to chartBills.
        CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel(bundle.getString("xAxisLabels"));
        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel(bundle.getString("yAxisLabels"));

        // Series are added in this order, so the legend lists total first and bank debt last.
        XYChart.Series<String, Integer> total = new XYChart.Series<>();
        total.setName(bundle.getString("totalGraphs"));

        XYChart.Series<String, Integer> communal = new XYChart.Series<>();
        communal.setName(bundle.getString("communalGraph"));

        XYChart.Series<String, Integer> electricity = new XYChart.Series<>();
        electricity.setName(bundle.getString("electricityGraph"));

        XYChart.Series<String, Integer> mgts = new XYChart.Series<>();
        mgts.setName(bundle.getString("mgtsGraph"));

        XYChart.Series<String, Integer> subscriptions = new XYChart.Series<>();
        subscriptions.setName(bundle.getString("subscriptionsGraph"));

        XYChart.Series<String, Integer> concierge = new XYChart.Series<>();
        concierge.setName(bundle.getString("conciergeGraph"));

        XYChart.Series<String, Integer> communalDebt = new XYChart.Series<>();
        communalDebt.setName(bundle.getString("communalDebtGraph"));

        XYChart.Series<String, Integer> bankDebt = new XYChart.Series<>();
        bankDebt.setName(bundle.getString("bankDebtGraph"));

        // Each call pairs one map with its named series and the shared chart, adding eight series
        // in total.
        SummaryController.setCharts(totalValueMap, total, chartBills);
        SummaryController.setCharts(communalValueMap, communal, chartBills);
        SummaryController.setCharts(electricityValueMap, electricity, chartBills);
        SummaryController.setCharts(mgtsValueMap, mgts, chartBills);
        SummaryController.setCharts(subscriptionsValueMap, subscriptions, chartBills);
        SummaryController.setCharts(conciergeValueMap, concierge, chartBills);
        SummaryController.setCharts(communalDebtValueMap, communalDebt, chartBills);
        SummaryController.setCharts(bankDebtValueMap, bankDebt, chartBills);
    }

    public void setDataForBillsTable(ObservableList<BillsExpenses> billsList) {
        // PropertyValueFactory finds the BillsExpenses property by name, e.g. "communalDebt" maps
        // to a communalDebtProperty or getCommunalDebt accessor; a misspelled name leaves that
        // column blank rather than failing.
        billsTableDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        billsTableTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
        billsTableCommunal.setCellValueFactory(new PropertyValueFactory<>("communal"));
        billsTableElectricity.setCellValueFactory(new PropertyValueFactory<>("electricity"));
        billsTableMgts.setCellValueFactory(new PropertyValueFactory<>("mgts"));
        billsTableSubscriptions.setCellValueFactory(new PropertyValueFactory<>("subscriptions"));
        billsTableConcierge.setCellValueFactory(new PropertyValueFactory<>("concierge"));
        billsTableCommunalDebt.setCellValueFactory(new PropertyValueFactory<>("communalDebt"));
        billsTableBankDebt.setCellValueFactory(new PropertyValueFactory<>("bankDebt"));

        tableBills.setItems(billsList);
        // Only the cell display changes; the column still holds Date values, so sorting stays
        // chronological instead of alphabetical by month name.
        columnSummaryDateSorting(billsTableDate);
        billsTableDate.setSortType(TableColumn.SortType.ASCENDING);
        // Adding the column to the sort order is what triggers the ascending date sort on the
        // loaded rows.
        tableBills.getSortOrder().add(billsTableDate);
    }

    public void columnSummaryDateSorting(TableColumn<BillsExpenses, Date> dateColumn) {
        // Each cell keeps its own formatter, as SimpleDateFormat is not thread-safe and per-cell
        // instances avoid sharing it.
        dateColumn.setCellFactory(column -> new TableCell<BillsExpenses, Date>() {
            // Uses the default locale, so a March 2021 date shows as "Mar.2021" under an English
            // locale.
            private final SimpleDateFormat simpleFormat = new SimpleDateFormat("MMM.yyyy");

            @Override
            protected void updateItem(Date item, boolean empty) {
                super.updateItem(item, empty);

                // Clearing the text on empty cells matters because cells are reused; without it a
                // scrolled-away row's date would stay visible.
                if (empty) {
                    setText(null);
                } else {
                    setText(simpleFormat.format(item));
                }
            }
        });
    }

    public void initScaleSlider() {
        scaleSliderBills.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Width grows 10 pixels per slider unit from 795; a value of 20 gives 795 + 200 =
                // 995, and 2.7 is truncated to 2, giving 815.
                chartBills.setPrefWidth(795 + newValue.intValue() * 10);
            }
        });
    }
}
