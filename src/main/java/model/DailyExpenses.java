/*
 * Mutable record of one day's entry: a date, six whole-number amounts and a free-text description,
 * with a getter and setter for each.
 */
package model;

import java.util.Date;

public class DailyExpenses
{
    private Date date;
    /**
     * Amounts are stored as int, so only whole units can be held.
     */
    private int dailyAmount;
    private int food;
    private int billsTotal;
    private int other;
    private int incomeOnetime;
    private int income;
    private String description;

    /**
     * The Date is stored as the same object the caller passes in, so changing that object later
     * changes this record too.
     */
    public DailyExpenses(Date date, int dailyAmount, int food, int billsTotal, int other, int incomeOnetime, int income, String description)
    {
        this.date = date;
        this.dailyAmount = dailyAmount;
        this.food = food;
        this.billsTotal = billsTotal;
        this.other = other;
        this.incomeOnetime = incomeOnetime;
        this.income = income;
        this.description = description;
    }

    /**
     * Returns the stored Date itself, so a caller who changes it changes this record.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getDailyAmount() {
        return dailyAmount;
    }

    public void setDailyAmount(int dailyAmount) {
        this.dailyAmount = dailyAmount;
    }

    public int getFood() {
        return food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public int getBillsTotal() {
        return billsTotal;
    }

    public void setBillsTotal(int billsTotal) {
        this.billsTotal = billsTotal;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public int getIncomeOnetime() {
        return incomeOnetime;
    }

    public void setIncomeOnetime(int incomeOnetime) {
        this.incomeOnetime = incomeOnetime;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
