/*
 * Plain value object filled once by the constructor and only read through getters afterwards; the
 * bills window's table holds one instance per month.
 */
package model;

import java.util.Date;

/**
 * One month of bills: the total of all bill types and each type's sum, dated by one day of that month.
 */
public class BillsExpenses
{
    private Date date;
    /**
     * Stored as given rather than summed here; in the tests it equals the seven type fields
     * together, for example communal 30 plus electricity 12 gives 42.
     */
    private int total;
    private int communal;
    private int electricity;
    private int mgts;
    private int subscriptions;
    private int concierge;
    private int communalDebt;
    private int bankDebt;

    /**
     * Nine positional arguments in field order, eight of them int, so swapping two compiles
     * silently and mislabels a bill type.
     */
    public BillsExpenses(Date date, int total, int communal, int electricity, int mgts, int subscriptions, int concierge, int communalDebt, int bankDebt)
    {
        this.date = date;
        this.total = total;
        this.communal = communal;
        this.electricity = electricity;
        this.mgts = mgts;
        this.subscriptions = subscriptions;
        this.concierge = concierge;
        this.communalDebt = communalDebt;
        this.bankDebt = bankDebt;
    }

    public Date getDate() {
        return date;
    }

    public int getTotal() {
        return total;
    }

    public int getCommunal() {
        return communal;
    }

    public int getElectricity() {
        return electricity;
    }

    public int getMgts() {
        return mgts;
    }

    public int getSubscriptions() {
        return subscriptions;
    }

    public int getConcierge() {
        return concierge;
    }

    public int getCommunalDebt() {
        return communalDebt;
    }

    public int getBankDebt() {
        return bankDebt;
    }
}
