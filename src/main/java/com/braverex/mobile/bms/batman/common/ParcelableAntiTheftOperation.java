/*
 * Wraps an AntiTheftOperation so it can travel in an Android Parcel, such as inside an Intent or
 * Bundle, and converts back to a plain AntiTheftOperation. The same ten fields are copied each
 * way: from an existing operation, into a new one, and to and from a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.braverex.mobile.bms.batman.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;

import unnamed.ParcelableAntiTheftOperationCreator;

public class ParcelableAntiTheftOperation extends AntiTheftOperation implements Parcelable
{
    /**
     * Android looks up this static field by name when rebuilding instances from a Parcel.
     */
    public static final Parcelable.Creator<ParcelableAntiTheftOperation> CREATOR = new ParcelableAntiTheftOperationCreator();

    /**
     * Copies every field from the source, so the wrapper carries the same id, type, channel,
     * countdown, status, report, dates and source.
     */
    public ParcelableAntiTheftOperation(AntiTheftOperation antiTheftOperation)
    {
        setId(antiTheftOperation.getId());
        setType(antiTheftOperation.getType());
        setChannel(antiTheftOperation.getChannel());
        setCountdown(antiTheftOperation.getCountdown());
        setStatus(antiTheftOperation.getStatus());
        setReport(antiTheftOperation.getReport());
        setArrivalDate(antiTheftOperation.getArrivalDate());
        setPerformedDate(antiTheftOperation.getPerformedDate());
        setReportedDate(antiTheftOperation.getReportedDate());
        setSource(antiTheftOperation.getSource());
    }

    public AntiTheftOperation getAntiTheftOperation()
    {
        AntiTheftOperation antiTheftOperation = new AntiTheftOperation();
        antiTheftOperation.setId(getId());
        antiTheftOperation.setType(getType());
        // Returns null instead of an operation when type or channel equals
        // AntiTheftCommon.INVALID_VALUE; type is checked first, so a bad type returns before the
        // channel is copied.
        if(antiTheftOperation.getType() == AntiTheftCommon.INVALID_VALUE)
        {
            return null;
        }
        antiTheftOperation.setChannel(getChannel());
        if(antiTheftOperation.getChannel() == AntiTheftCommon.INVALID_VALUE)
        {
            return null;
        }
        antiTheftOperation.setCountdown(getCountdown());
        antiTheftOperation.setStatus(getStatus());
        antiTheftOperation.setReport(getReport());
        antiTheftOperation.setArrivalDate(getArrivalDate());
        antiTheftOperation.setPerformedDate(getPerformedDate());
        antiTheftOperation.setReportedDate(getReportedDate());
        antiTheftOperation.setSource(getSource());

        return antiTheftOperation;
    }

    public ParcelableAntiTheftOperation(Parcel in)
    {
        // Read order must match writeToParcel exactly: a long id, four ints, the report string,
        // three long dates, then the source string. Swapping any two reads would put values into
        // the wrong fields, since a Parcel stores no field names.
        setId(in.readLong());
        setType(in.readInt());
        setChannel(in.readInt());
        setCountdown(in.readInt());
        setStatus(in.readInt());
        setReport(in.readString());
        setArrivalDate(in.readLong());
        setPerformedDate(in.readLong());
        setReportedDate(in.readLong());
        setSource(in.readString());
    }

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order fixes the layout that the Parcel constructor reads back.
        dest.writeLong(getId());
        dest.writeInt(getType());
        dest.writeInt(getChannel());
        dest.writeInt(getCountdown());
        dest.writeInt(getStatus());
        dest.writeString(getReport());
        dest.writeLong(getArrivalDate());
        dest.writeLong(getPerformedDate());
        dest.writeLong(getReportedDate());
        dest.writeString(getSource());

    }
}
