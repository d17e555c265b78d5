package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.braverex.mobile.bms.batman.common.ParcelableAntiTheftOperation;

/**
 * The Parcel constructor must read fields in the order the object writes them.
 */
public class ParcelableAntiTheftOperationCreator implements Parcelable.Creator<ParcelableAntiTheftOperation> {
	@Override
	public ParcelableAntiTheftOperation createFromParcel(Parcel source) {
		return new ParcelableAntiTheftOperation(source);
	}

	@Override
	public ParcelableAntiTheftOperation[] newArray(int size) {
		return new ParcelableAntiTheftOperation[size];
	}
}
