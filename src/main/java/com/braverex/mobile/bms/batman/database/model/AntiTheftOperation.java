/*
 * Holds one remote anti-theft command as a plain record: its type, channel, status, remaining
 * countdown, report text, source and three long timestamps for arrival, performance and reporting.
 * Identity rests on id alone, so two records with the same id but different fields count as equal.
 * countdown() ties the countdown to the status, and toString renders every field as a JSON-like
 * object.
 */
package com.braverex.mobile.bms.batman.database.model;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;

public class AntiTheftOperation {
    private long id;
    private int type;
    private int channel;
    private int status;
    private int countdown;
    private String report;
    private long arrivalDate;
    private long performedDate;
    private long reportedDate;
    private String source;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * Decrements first and checks afterwards. A countdown of 0 becomes -1 and triggers the status
     * change, while 1 becomes 0 and leaves the status alone. So a record set to N survives N calls
     * and is cancelled on call N+1. Further calls keep going below zero and set the same status
     * again.
     */
    public void countdown() {
        this.countdown--;
        if (this.countdown < 0) {
            // Countdown exhausted: mark the operation as expired
            setStatus(AntiTheftCommon.OP_STATUS_CANCELLED);
        }
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public long getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(long arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public long getPerformedDate() {
        return performedDate;
    }

    public void setPerformedDate(long performedDate) {
        this.performedDate = performedDate;
    }

    public long getReportedDate() {
        return reportedDate;
    }

    public void setReportedDate(long reportedDate) {
        this.reportedDate = reportedDate;
    }

    @Override
    public String toString() {
        // A null report is written as an empty quoted string. Source gets no such substitution, so
        // a null source appears as the text null inside its quotes.
        String report = getReport();
        if (report == null) {
            report = "";
        }
        return "{\"ID\": " + String.valueOf(getId()) + ", "
                + "\"Type\": " + String.valueOf(getType()) + ", "
                + "\"Channel\": " + String.valueOf(getChannel()) + ", "
                + "\"Countdown\": " + String.valueOf(getCountdown()) + ", "
                + "\"Status\": " + String.valueOf(getStatus()) + ", "
                + "\"Result\": \"" + report + "\", "
                + "\"ArrivalDate\": " + String.valueOf(getArrivalDate()) + ", "
                + "\"PerformedDate\": " + String.valueOf(getPerformedDate()) + ", "
                + "\"ReportedDate\": " + String.valueOf(getReportedDate()) + ", "
                + "\"Source\": \"" + getSource() + "\" }";
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof AntiTheftOperation))
            return false;
        AntiTheftOperation op = (AntiTheftOperation) obj;
        return this.id == op.id;
    }
}
