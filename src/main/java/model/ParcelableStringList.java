/*
 * Carries a list of strings plus two integers, count and index, through a Parcel. writeToParcel
 * writes the list, then count, then index, and the Parcel constructor reads them back in that same
 * order, so the two must always change together. The public constructor leaves an empty list and
 * both integers at zero; only unparceling sets them otherwise.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParcelableStringList implements Parcelable {


    public ParcelableStringList() {

    }

    protected ParcelableStringList(Parcel in) {

        strings = in.createStringArrayList();
        count = in.readInt();
        index = in.readInt();
    }

    public static final Parcelable.Creator<ParcelableStringList> CREATOR = new Parcelable.Creator<ParcelableStringList>() {
        @Override
        public ParcelableStringList createFromParcel(Parcel in) {
            return new ParcelableStringList(in);
        }

        @Override
        public ParcelableStringList[] newArray(int size) {
            return new ParcelableStringList[size];
        }
    };


    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    private int count;
    private int index;

    /**
     * Returns the live list, not a copy, so callers fill it through this getter before parceling.
     */
    public ArrayList<String> getStrings() {
        return strings;
    }

    private ArrayList<String> strings = new ArrayList<>();


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(strings);
        dest.writeInt(count);
        dest.writeInt(index);
    }
}
