package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.braverex.mobile.bms.batman.common.AntiTheftMessage;

/**
 * Rebuilds AntiTheftMessage objects from a Parcel; newArray only allocates an array of nulls.
 */
public class AntiTheftMessageCreator implements Parcelable.Creator<AntiTheftMessage> {
	@Override
	public AntiTheftMessage createFromParcel(Parcel source) {
		return new AntiTheftMessage(source);
	}

	@Override
	public AntiTheftMessage[] newArray(int size) {
		return new AntiTheftMessage[size];
	}
}
