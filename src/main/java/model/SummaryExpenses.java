/*
 * Plain value object set once by the constructor and read through getters; each row of a summary
 * table, yearly, monthly or weekly, is one instance.
 */
package model;

import java.util.Date;

/**
 * Sums of the day records over a year, a month or a week: food, the daily amounts (expenses plus
 * incomes), all expenses and all incomes, dated by one day of that period.
 */
public class SummaryExpenses
{
    private Date date;
    private int food;
    /**
     * The net of the period, with expenses counted negative: a month with food 10 and income 100
     * gives 90 here, while expenses holds 10.
     */
    private int expensesPlusIncomes;
    private int expenses;
    private int income;

    public SummaryExpenses(Date date, int food, int expensesPlusIncomes, int expenses, int income)
    {
        this.date = date;
        this.food = food;
        this.expensesPlusIncomes = expensesPlusIncomes;
        this.expenses = expenses;
        this.income = income;
    }

    public Date getDate() {
        return date;
    }

    public int getFood() {
        return food;
    }

    public int getExpensesPlusIncomes() {
        return expensesPlusIncomes;
    }

    public int getExpenses() {
        return expenses;
    }

    public int getIncome() {
        return income;
    }
}
