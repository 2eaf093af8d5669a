/*
 * Each test registers a new user and logs in in English. record enters one amount for one day
 * through the main window, and open presses a main-window button and waits for the new window's
 * node. The opened window's nodes are read with in, through that node's own scene, because
 * Fx.await returns the first showing window that matches and ids such as #totalView also exist in
 * the main window.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.charts.Legend;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import model.BillsExpenses;
import model.SummaryExpenses;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The summary and bills windows, opened by the main window's buttons, on days entered in the main window. */
class SummaryAndBillsWindowTest {
    @BeforeEach
    void logIn() throws Exception {
        Fx.closeAll();
        String login = "sum" + System.nanoTime();
        Fx.register(login);
        Fx.logIn(login, 1, "#tableCarcass");
    }

    /**
     * Sets the calendar and creates that day, then picks category and bills type by index and
     * applies the value with Enter under the default sign.
     */
    private void record(String date, int category, int billsType, int value) throws Exception {
        DatePicker calendar = Fx.await("#calendar");
        ChoiceBox<String> categories = Fx.await("#userCategoryButton");
        ChoiceBox<String> billsTypes = Fx.await("#userBillsTypeButton");
        TextField amount = Fx.await("#userAmountTextfield");
        Fx.run(() -> calendar.setValue(LocalDate.parse(date)));
        // The table is already showing, so this returns at once; the selection task queued next
        // still runs after the posted press.
        open("#buttonCreate", "#tableCarcass");
        Fx.run(() -> {
            categories.getSelectionModel().select(category);
            billsTypes.getSelectionModel().select(billsType);
            amount.setText(String.valueOf(value));
        });
        Fx.enter(amount);
    }

    private <T extends Node> T open(String button, String selector) throws Exception {
        Fx.press(button);
        return Fx.await(selector);
    }

    private static List<List<Integer>> points(LineChart<String, Integer> chart) throws Exception {
        return Fx.call(() -> chart.getData().stream().map(s -> s.getData().stream().map(XYChart.Data::getYValue).toList()).toList());
    }

    @SuppressWarnings("unchecked")
    private static <T> T in(Node window, String id) {
        return (T) window.getScene().lookup(id);
    }

    @Test
    void summaryWindowSumsTheDaysAndChartsEachColumnByMonth() throws Exception {
        record("2026-01-05", 0, 0, 10);
        record("2026-01-20", 4, 0, 100);
        record("2026-02-03", 2, 0, 7);
        LineChart<String, Integer> chart = open("#buttonSummary", "#chartSummary");
        assertEquals("83", Fx.call(() -> ((Label) in(chart, "#totalView")).getText()));
        // Six series of two months each: the net series is 90 then -7, that is income 100 minus
        // food 10, then other 7, and the total 83 is their sum.
        assertEquals(List.of(List.of(90, -7), List.of(-10, 0), List.of(0, 0), List.of(0, -7), List.of(0, 0), List.of(100, 0)), points(chart));
        TableView<SummaryExpenses> monthly = in(chart, "#tableMonthly");
        SummaryExpenses january = Fx.call(() -> monthly.getItems().get(0));
        assertEquals(List.of(10, 90, 10, 100), List.of(january.getFood(), january.getExpensesPlusIncomes(), january.getExpenses(), january.getIncome()));
        // The three days give one year, two months and three weeks.
        assertEquals(List.of(1, 2, 3), Fx.call(() -> List.of("#tableYearly", "#tableMonthly", "#tableWeekly").stream()
                .map(id -> ((TableView<?>) in(chart, id)).getItems().size()).toList()));

        // Legend is a JavaFX internal class; its item 1 belongs to series 1, the line at -10 then
        // 0.
        Node symbol = Fx.call(() -> chart.getChildrenUnmodifiable().stream().filter(n -> n instanceof Legend)
                .map(n -> ((Legend) n).getItems().get(1).getSymbol()).findFirst().orElseThrow());
        Fx.click(symbol);
        // One click hides the series line and its points; a second click shows them again.
        assertFalse(Fx.call(() -> chart.getData().get(1).getNode().isVisible() || chart.getData().get(1).getData().get(0).getNode().isVisible()));
        Fx.click(symbol);
        assertTrue(Fx.call(() -> chart.getData().get(1).getNode().isVisible()));
        // Only the preferred width is read, which follows the slider value.
        Fx.run(() -> ((Slider) in(chart, "#scaleSliderApp")).setValue(5));
        assertEquals(595, Fx.call(chart::getPrefWidth));
    }

    @Test
    void billsWindowChartsEachBillTypeAndTheirTotalByMonth() throws Exception {
        // Category 1 is bills; bills type 0 is communal and 1 is electricity.
        record("2026-01-05", 1, 0, 30);
        record("2026-01-06", 1, 1, 12);
        record("2026-02-03", 1, 0, 25);
        LineChart<String, Integer> chart = open("#buttonBills", "#chartBills");
        List<List<Integer>> points = points(chart);
        assertEquals(8, points.size());
        // Eight series, the total and then the seven types; the first month's total of 42 is
        // communal 30 plus electricity 12, and the second month has communal 25 only.
        assertEquals(List.of(List.of(42, 25), List.of(30, 25), List.of(12, 0)), points.subList(0, 3));
        TableView<BillsExpenses> table = in(chart, "#tableBills");
        BillsExpenses january = Fx.call(() -> table.getItems().get(0));
        assertEquals(List.of(2, 42, 30, 12), List.of(Fx.call(() -> table.getItems().size()), january.getTotal(), january.getCommunal(), january.getElectricity()));
        Fx.run(() -> ((Slider) in(chart, "#scaleSliderBills")).setValue(20));
        assertEquals(995, Fx.call(chart::getPrefWidth));
    }

    @Test
    void aUserWithNoRecordsGetsEmptyWindows() throws Exception {
        // With no records the total reads 0, every series is empty and both tables stay empty.
        LineChart<String, Integer> summary = open("#buttonSummary", "#chartSummary");
        assertEquals("0", Fx.call(() -> ((Label) in(summary, "#totalView")).getText()));
        assertEquals(6, points(summary).stream().filter(List::isEmpty).count());
        assertTrue(Fx.call(() -> ((TableView<?>) in(summary, "#tableMonthly")).getItems().isEmpty()));
        LineChart<String, Integer> bills = open("#buttonBills", "#chartBills");
        assertEquals(8, points(bills).stream().filter(List::isEmpty).count());
        assertTrue(Fx.call(() -> ((TableView<?>) in(bills, "#tableBills")).getItems().isEmpty()));
    }
}
