package com.garreza.fenlavio.feature.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.garreza.fenlavio.model.GridViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void gridItemComesBackWholeFromAParcel() {
        GridViewItem item = new GridViewItem(null, "Camera", 4, true, 42L, 270, "content://media/external/images/media/42");
        item.setSelectedItemCount(2);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GridViewItem back = GridViewItem.CREATOR.createFromParcel(parcel);
        assertEquals("Camera", back.getFolderName());
        assertEquals(4, back.getCount());
        assertTrue(back.isDirectory());
        assertEquals(42L, back.getImageIdForThumb());
        assertEquals(270, back.getOrientation());
        assertEquals(2, back.getSelectedItemCount());
        assertEquals("content://media/external/images/media/42", back.getImagePath());
    }
}
