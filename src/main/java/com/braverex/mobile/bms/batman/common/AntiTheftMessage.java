/*
 * Holds one SMS record (address, body, sent or received type, and time in milliseconds) as an
 * immutable value that can travel in a Parcel. Instances are made either with the Builder or from
 * a Parcel, and CREATOR lets the platform rebuild them.
 */
package com.braverex.mobile.bms.batman.common;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AntiTheftMessageCreator;

/**
 * A parcelable message with its address, body, type and date.
 */
public class AntiTheftMessage implements Parcelable {

	public static final int			TYPE_SENT			= 2;					// Sent message

	public static final int			TYPE_RECEIVED		= 1;					// Received message

	public final String				address;									// Where did the SMS from/to?

	public final String				body;										// Content

	public final int				type;										// Type (sent or received)

	public final long				date;										// Datetime in milliseconds

	public static final Creator<AntiTheftMessage>	CREATOR				= new AntiTheftMessageCreator();

	/**
	 * Copies the builder's values, so later setter calls on the same Builder do not change a
	 * message already built.
	 */
	private AntiTheftMessage(Builder b) {

		this.address = b.address;

		this.body = b.body;

		this.type = b.type;

		this.date = b.date;

	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one side without the
	 * other misreads type and date.
	 */
	public AntiTheftMessage(Parcel in) {

		this.address = in.readString();

		this.body = in.readString();

		this.type = in.readInt();

		this.date = in.readLong();

	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.address);

		dest.writeString(this.body);

		dest.writeInt(this.type);

		dest.writeLong(this.date);

	}

	/**
	 * Builds an {@link AntiTheftMessage} step by step.
	 */
	public static class Builder {

		/**
		 * Fields left unset stay null or zero, and build() passes them on unchecked.
		 */
		String	address;

		String	body;

		int		type;

		long	date;

		public Builder setAddress(String address) {
			this.address = address;
			return this;
		}

		public Builder setBody(String body) {
			this.body = body;
			return this;
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public Builder setDate(long date) {
			this.date = date;
			return this;
		}

		public AntiTheftMessage build() {
			return new AntiTheftMessage(this);
		}

	}

}
