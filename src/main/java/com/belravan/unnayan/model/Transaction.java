/*
 * Holds one transaction's type, receiver, date and amount, all set in the constructor. The amount
 * is kept as a string, and the Date is returned as stored.
 */
package com.belravan.unnayan.model;

import java.util.Date;

public class Transaction {
    private String mType;
    private String mReceiver;
    private Date mDate;
    private String mAmount;

    public Transaction(String type, String receiver, Date date, String amount) {
        this.mDate = date;
        this.mReceiver = receiver;
        this.mType = type;
        this.mAmount = amount;
    }

    public Date getDate() {
        return mDate;
    }

    public String getType() {
        return mType;
    }

    public String getReceiver() {
        return mReceiver;
    }

    public String getAmount() {
        return mAmount;
    }
}
