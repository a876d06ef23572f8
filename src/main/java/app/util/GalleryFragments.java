/*
 * Finds, shows and wires up the gallery fragment in a FragmentActivity under the fixed tag
 * "GalleryFragmentTag", so repeated calls reuse one instance. showGallery adds a new fragment or
 * re-shows the hidden one, and only a newly created fragment gets a listener from
 * createGalleryListener. That listener hides the fragment on close. On selection it launches
 * CollageArtActivity with the chosen photos and then hides the fragment.
 */
package app.util;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.folder.GalleryFragment;

import com.garreza.fenlavio.feature.collage.CollageArtActivity;

public abstract class GalleryFragments {

    public static Fragment getPremiumDialog(FragmentActivity activity) {
        // Returns null when no fragment with that tag is attached.
        return activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
    }
	
    public static GalleryFragment findGallery(FragmentActivity activity) {
        // Returns null when nothing has that tag, and throws ClassCastException if a fragment of
        // another type uses it.
        return (GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GalleryFragmentTag");
    }

    /**
     * Shows the in-app gallery fragment. If it already exists, re-shows it.
     *
     * @return the GalleryFragment instance.
     */
    public static GalleryFragment showGallery(FragmentActivity activity, int containerId, boolean showQuickEdit) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        GalleryFragment existing = (GalleryFragment) fragmentManager.findFragmentByTag("GalleryFragmentTag");

        if (existing == null) {
            GalleryFragment newFragment = new GalleryFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, newFragment, "GalleryFragmentTag");
            // commit() only schedules the transaction, so the returned fragment may not be
            // attached yet when this method returns.
            transaction.commit();
            newFragment.setListener(createGalleryListener(activity, newFragment, showQuickEdit));
            return newFragment;
        } else {
            // The existing instance keeps the listener it was given when first created.
            activity.getSupportFragmentManager().beginTransaction().show(existing).commit();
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
                // Hiding rather than removing keeps the fragment in the manager, so showGallery
                // can find it by tag and show it again.
                activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }

            @Override
            public void onPhotosSelected(long[] photoIds, int[] photoOrientations, boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
                Intent collageIntent = new Intent(activity, CollageArtActivity.class);
                collageIntent.putExtra("photo_id_list", photoIds);
                collageIntent.putExtra("photo_orientation_list", photoOrientations);
                collageIntent.putExtra("is_scrap_book", isScrapBook);
                collageIntent.putExtra("is_shape", isShape);
                collageIntent.putExtra("is_square_collage", isSquareCollage);
                // Any onActivityResult handling in the host activity must check for request code
                // 404.
                activity.startActivityForResult(collageIntent, 404);
                activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }
        };
    }
}
