package app.util;

import app.dialog.PremiumDialog;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.folder.GalleryFragment;

import com.garreza.fenlavio.feature.collage.CollageArtActivity;

public abstract class GalleryFragments {

    // The looked-up fragment is only handed to the helper; this always returns null.
    public static PremiumDialog getPremiumDialog(FragmentActivity activity) {
        android.support.v4.media.session.b_2.a(activity.t()
                .c("BuyPremiumDialogFragment"));
        return null;
    }
	
    /**
     * Returns null when no fragment has this tag.
     */
    public static GalleryFragment findGallery(FragmentActivity activity) {
        return (GalleryFragment) activity.t()
                .c("GalleryFragmentTag");
    }

    /**
     * Shows the in-app gallery fragment. If it already exists, re-shows it.
     *
     * @return the GalleryFragment instance.
     */
    public static GalleryFragment showGallery(FragmentActivity activity, int containerId, boolean showQuickEdit) {
        FragmentManager fragmentManager = activity.t();
        // The tag lookup keeps at most one gallery fragment per manager.
        GalleryFragment existing = (GalleryFragment) fragmentManager.c("GalleryFragmentTag");

        if (existing == null) {
            GalleryFragment newFragment = new GalleryFragment();
            FragmentTransaction transaction = fragmentManager.a();
            transaction.c(containerId, newFragment, "GalleryFragmentTag");
            transaction.g();
            // The listener is set only on a new fragment.
            newFragment.setListener(createGalleryListener(activity, newFragment, showQuickEdit));
            return newFragment;
        } else {
            // An existing fragment keeps the listener from its creation, so this call's
            // showQuickEdit and containerId are not applied.
            activity.t().a().q(existing).g();
            return existing;
        }
    }

    /**
     * Creates the listener that handles photo selection and close events from the gallery.
     * Contains the logic for constructing the CollageArtActivity intent.
     */
    public static GalleryFragment.GalleryListener createGalleryListener(FragmentActivity activity, GalleryFragment fragment, boolean showQuickEdit) {
        return new GalleryFragment.GalleryListener() {
            @Override
            public void onClose() {
                activity.t().a().l(fragment).g();
            }

            @Override
            public void onPhotosSelected(long[] photoIds, int[] photoOrientations, boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
                // The receiving activity must read these same extra keys.
                Intent collageIntent = new Intent(activity, CollageArtActivity.class);
                collageIntent.putExtra("photo_id_list", photoIds);
                collageIntent.putExtra("photo_orientation_list", photoOrientations);
                collageIntent.putExtra("is_scrap_book", isScrapBook);
                collageIntent.putExtra("is_shape", isShape);
                collageIntent.putExtra("is_square_collage", isSquareCollage);
                // The result comes back to this activity's onActivityResult with request code 404.
                activity.startActivityForResult(collageIntent, 404);
                // This is the same call onClose makes on the fragment, run after the collage
                // screen starts.
                activity.t().a().l(fragment).g();
            }
        };
    }
}
