/*
 * Writes a ParcelableStringList holding two strings into a Parcel and reads it back through its
 * CREATOR. The test checks that the strings keep their order and that count and index both come
 * back as 0.
 */
package model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.List;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelableStringListTest {

    @Test
    public void survivesAParcelRoundTrip() {
        ParcelableStringList list = new ParcelableStringList();
        list.getStrings().add("one");
        list.getStrings().add("two");

        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // Rewinds to where the write began; without this the CREATOR would start reading at the
        // end of the written data.
        parcel.setDataPosition(0);
        ParcelableStringList copy = ParcelableStringList.CREATOR.createFromParcel(parcel);

        assertEquals(List.of("one", "two"), copy.getStrings());
        assertEquals(0, copy.getCount());
        assertEquals(0, copy.getIndex());
    }
}
