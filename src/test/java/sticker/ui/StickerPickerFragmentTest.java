package sticker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.FilterPagerAdapter;
import app.util.ScreenSize;

/** A pack chosen by name opens its page, and a tap on a sticker there reaches the host. */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerFragmentTest {

    public static class Host extends FragmentActivity implements StickerChangeListener {
        StickerItem picked;

        @Override
        public void onItemChanged(StickerItem item, int position) {
            picked = item;
        }
    }

    @Test
    public void chosenPackOpensAndItsStickerReachesTheHost() {
        // Android creates the manifest's providers at start; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garreza.fenlavio.com.squareup.picasso");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSize.initScreenSize(host);
        FrameLayout container = new FrameLayout(host);
        container.setId(2131362228);
        host.setContentView(container);
        StickerPickerFragment picker = StickerPickerFragment.newInstance(null, false);
        host.getSupportFragmentManager().beginTransaction().add(2131362228, picker, "ShopFragmentTab").commitNow();

        int page = picker.indexOf("basic");
        picker.selectPackage("basic");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = picker.getView().findViewById(R.id.viewPage);
        assertEquals(2, page);
        assertEquals(page, pager.getCurrentItem());

        StickerGridFragment grid = (StickerGridFragment) ((FilterPagerAdapter) pager.getAdapter()).getItem(page);
        RecyclerView stickers = grid.getView().findViewById(R.id.recyclerView);
        stickers.measure(0, 0);
        stickers.layout(0, 0, 1000, 1000);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("stickerDefault/basic/1.png", host.picked.pathAssets);
    }
}
