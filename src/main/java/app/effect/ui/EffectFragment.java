/*
 * Hosts an image-effect editor in which thumbnail lists pick an overlay, a texture or a color
 * filter, and the chosen overlay and texture indices live in the shared settings object. Picking
 * an overlay or texture queues a background render: it rebuilds filteredBitmap from sourceBitmap,
 * blends the overlay and then the texture onto it, and hands the result to imageCallback. Picking
 * a filter instead applies it at once to a fresh copy of the source. Renders and alpha previews
 * share renderLock, and startProcessing starts a new task only when none is running. sourceBitmap
 * must be set before onActivityCreated, which passes it to the adapters and crops it for
 * thumbnails.
 */
package app.effect.ui;

import filter.ImageFilter;

import app.util.AppConfig;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.ui.FilterAdapter;
import app.ui.ThumbnailAdapter;

import listener.ItemClickListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.ThumbnailItem;
import com.google.android.material.tabs.TabLayout;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Works in two roles: with a Listener set, finishEffect reports the result with its settings
 * there; otherwise results go to resultListener and images to imageCallback.
 */
public class EffectFragment extends Fragment {


    /**
     * Must be set before a render finishes or an alpha bar moves, because those paths call it
     * directly. onImageReady gets full renders; onPreviewReady gets filter results, alpha previews
     * and the source on cancel.
     */
    ImageCallback imageCallback;
    private Button fitButton;

    /**
     * Told position-1 for each filter pick, so the Original item reports -1. setListener replaces
     * it with a relay to Listener.onFilterSelected.
     */
    ProgressCallback progressCallback;

    /**
     * Pushes the indices stored in settings into the two thumbnail lists, the reverse of
     * syncSelectionsFromAdapters. Each adapter is skipped while it is still null, as it is before
     * setupAdapters has run.
     */
    void syncAdapterSelections() {
        if (textureAdapter != null) {
            textureAdapter.selectItem(settings.selectedTextureIndex);
        }
        if (overlayAdapter != null) {
            overlayAdapter.selectItem(settings.selectedOverlayIndex);
        }
    }

    /**
     * onImageReady receives the output of ProcessTask. onPreviewReady receives every other image
     * this class shows.
     */
    public interface ImageCallback {
        void onImageReady(Bitmap bitmap);
        void onPreviewReady(Bitmap bitmap);
    }

    /**
     * Gets one int per filter pick: the filter list position minus one.
     */
    public interface ProgressCallback {
        void onProgressChanged2(int progress);
    }

    /**
     * The adjustment role: the chosen filter position, then the result with its settings, or a
     * cancel.
     */
    public interface Listener {
        /**
         * Reached through progressCallback, so position is the filter list position minus one.
         */
        void onFilterSelected(int position);
        void onApply(Bitmap bitmap, Parameter parameter);
        void onCancel();
    }

    /**
     * When set, finishEffect reports here and resultListener is not used.
     */
    Listener listener;
    /**
     * Filled by loadThumbnails, or lazily by applyFilterAt with no thumbnails. Index 0 is
     * Original, which has no filter.
     */
    private List<ThumbnailItem> filterItems;

    /**
     * Picks how drawOverlayBlend scales the overlay. True stretches it to the image's exact width
     * and height; false scales both axes by the larger ratio so the overlay covers the image.
     */
    private boolean fitMode;
    /**
     * When true, onCreate initializes AppConfig with the host activity.
     */
    static boolean needsInit;
    /**
     * True from onPreExecute until the task finishes or finds the fragment detached.
     */
    boolean loading;
    /**
     * Static paints rebuilt by initPaints on every onActivityCreated, so all instances share the
     * latest pair.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;
    /**
     * Snapshot taken by onToolSelected for every action except Cancel; applyParameterChanges
     * restores settings from it.
     */
    Parameter backupSettings = new Parameter();
    Activity activity;
    /**
     * Recycled and cleared by replaceSourceBitmap whenever the source changes.
     */
    Bitmap cachedBitmap;
    Context context;


    /**
     * Built lazily by updateTabTitle from the image, texture and filter buttons, in that order.
     * getTabTitle needs it to have been built first.
     */
    Button[] tabButtons;

    /**
     * The working render. It is null until the first render or filter pick; ProcessTask then
     * reuses it and paints the source back over it before blending. Filter picks replace it with a
     * new bitmap. Most writes hold renderLock.
     */
    Bitmap filteredBitmap;

    /**
     * Preview-only alpha applied to filteredBitmap. It is not stored in settings, and tool changes
     * and filter picks move it back to 255, fully opaque.
     */
    SeekBar alphaSeekBar;
    ThumbnailAdapter overlayAdapter;
    // ✅ 3-дэх seekbar
    SeekBar overlayAlphaSeekBar;


    /**
     * Copied from the source in setSourceBitmap. The two decode methods compare it with imageWidth
     * to rotate resources whose orientation differs from the source.
     */
    int imageHeight;

    private Bitmap sourceBitmap;

    int imageWidth;

    /**
     * Holds the selected texture and overlay indices. It is saved in onSaveInstanceState and
     * restored in onActivityCreated under the keyParameter string.
     */
    public Parameter settings;
    ThumbnailAdapter textureAdapter;
    /**
     * Child 0 shows a tool panel and child 1 the main level. isEditing and onButtonClick read it
     * to tell which level is showing.
     */
    private ViewSwitcher viewSwitcher;

    private Animation inAnimation;
    private Animation inReverseAnimation;
    private Animation outAnimation;
    private Animation outReverseAnimation;

    SeekBar textureAlphaSeekBar;
    /**
     * When true, rendering and applyTexture keep working even while the fragment is not added.
     */
    private boolean keepAlive;

    private LinearLayout firstPanel;
    int panelHeight;
    /**
     * Panel that onActivityCreated opens first. Panel 2 is the image (overlay) panel.
     */
    int defaultTab = 2;
    /**
     * Container shown for the image tool and hidden for the texture and filter tools.
     */
    private RelativeLayout panelLayout;
    private boolean showToolbar;
    /**
     * showPanel maps panel numbers onto its children 0 to 5.
     */
    ViewFlipper panelFlipper;
    private LinearLayout secondPanel;
    private LinearLayout thirdPanel;
    private TabLayout tabLayout;
    private LinearLayout confirmButton;
    private FilterAdapter filterAdapter;

    /**
     * Keeps showPanel from calling stateListener until onActivityCreated has opened the first
     * panels.
     */
    private boolean initializing = true;

    /**
     * Passed to both thumbnail adapters.
     */
    private int maxProgress = 1000;
    /**
     * The most recent render task. startProcessing reads its status to decide between starting a
     * task and setting renderAgain.
     */
    ProcessTask processTask;
    /**
     * Set when a render is asked for while one runs; that one renders again when it ends.
     */
    boolean renderAgain;
    /**
     * Used by finishEffect only when listener is null.
     */
    EffectCallbacks.OnResultListener resultListener;
    EffectCallbacks.OnStateListener stateListener;
    TextView titleText;
    /**
     * drawOverlayBlend draws the overlay with this paint, and setTextureAlpha sets its alpha.
     */
    private Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Guards filteredBitmap and both paints between the render thread and the UI-thread previews.
     */
    private final Object renderLock = new Object();
    /**
     * applyTexture draws the texture with this paint, and setOverlayAlpha sets its alpha.
     */
    private Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tabVisible = true;
    /**
     * When true, applyOverlays draws the drawable resourceId in place of the selected overlay.
     */
    private boolean useResourceBitmap;
    private int resourceId;
    // waits for n milliseconds between parameter update
    // to prevent image processor from being busy

    private int pendingIndex = 0;
    /**
     * Throttle clock shared by all three seek bars. Touching a bar resets it, and a progress
     * update acts only once the bar's interval has passed since the last update.
     */
    private long lastUpdateTime = 0;        // сүүлд хэзээ ажилласан


    private final int enabledValue = 1;
    private final int disabledValue = 0;
    /**
     * Used only by the texture bar. The overlay bar uses 400 ms and the alpha bar a literal 350.
     */
    private final long minUpdateIntervalMs = 350;  // 350ms хамгийн бага


    /**
     * Builds the texture and overlay thumbnail lists over sourceBitmap and attaches them to
     * horizontal RecyclerViews. It needs getView(), so it runs from onActivityCreated. Each
     * selection listener writes its index into settings; each click listener shows or hides
     * panels, then either re-renders or calls onBackgroundReady.
     */
    private void setupAdapters() {
        textureAdapter = new ThumbnailAdapter(
                sourceBitmap,
                AppConfig.thumbIconIds,
                new ThumbnailAdapter.ClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        // Position 0 is the none item, so all three panels hide. Any other texture
                        // reveals thirdPanel.
                        if (position == 0) {
                            secondPanel.setVisibility(View.INVISIBLE);
                            firstPanel.setVisibility(View.INVISIBLE);
                            thirdPanel.setVisibility(View.INVISIBLE);
                        }else {
                            thirdPanel.setVisibility(View.VISIBLE);
                        }

                        // In preview mode a click still stores both selections and renders,
                        // skipping the animateAfterPosition check.
                        if (AppConfig.disabled) {
                            syncSelectionsFromAdapters();
                            return;
                        }

                        // Positions past animateAfterPosition go to onBackgroundReady, which is
                        // empty here, so this click starts no render. Earlier positions store both
                        // indices and render.
                        if (position > textureAdapter.animateAfterPosition) {
                            onBackgroundReady();

                        } else {
                            syncSelectionsFromAdapters();
                        }
                    }
                },
                R.color.photomask_default,
                R.color.photomask_selected,
                maxProgress,
                AppConfig.isEnabled(activity),
                getContext(),
                10
        );

        // Keeps settings.selectedTextureIndex in step with the adapter's own selection changes.
        textureAdapter.setSelectionListener(new ThumbnailAdapter.SelectionListener() {
            @Override
            public void onSelected(int index) {
                settings.selectedTextureIndex = index;
            }
        });

        // Wired like the texture list, over AppConfig.iconIds, and reveals firstPanel instead of
        // thirdPanel.
        overlayAdapter = new ThumbnailAdapter(
                sourceBitmap,
                AppConfig.iconIds,
                new ThumbnailAdapter.ClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        if (position  == 0) {
                            secondPanel.setVisibility(View.INVISIBLE);
                            firstPanel.setVisibility(View.INVISIBLE);
                            thirdPanel.setVisibility(View.INVISIBLE);
                        }else {
                              firstPanel.setVisibility(View.VISIBLE);
                        }

                        if (AppConfig.disabled) {
                            syncSelectionsFromAdapters();
                            return;
                        }

                        if (position > overlayAdapter.animateAfterPosition) {
                            onBackgroundReady();

                        } else {
                            syncSelectionsFromAdapters();
                        }

                    }
                },
                R.color.photomask_default,
                R.color.photomask_selected,
                maxProgress,
                AppConfig.isEnabled(activity),
                getContext(),
                20
        );

        overlayAdapter.setSelectionListener(new ThumbnailAdapter.SelectionListener() {
            @Override
            public void onSelected(int index) {
                settings.selectedOverlayIndex = index;

            }
        });

        // Both lists scroll horizontally and use their own layout managers.
        RecyclerView textureRecyclerView = getView().findViewById(R.id.recycler_texture_view);
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(context);
        textureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecyclerView.setLayoutManager(textureLayoutManager);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());



        RecyclerView overlayRecyclerView = getView().findViewById(R.id.recycler_overlay_view);
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context);
        overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(overlayLayoutManager);
        overlayRecyclerView.setAdapter(overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());


                   // Restores the saved selections once both lists exist, for example after
                   // onActivityCreated has read them from saved state.
                   textureAdapter.selectItem(settings.selectedTextureIndex);
                   overlayAdapter.selectItem(settings.selectedOverlayIndex);

    }


    /**
     * Rebuilds both static color-filter paints with fresh objects; the grayscale one sets
     * saturation to zero.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix SepiaColorMatrix = new ColorMatrix();
        SepiaColorMatrix.set(new float[]{0.393f, 0.769f, 0.189f, 0.0f, 0.0f, 0.349f, 0.686f, 0.168f, 0.0f, 0.0f, 0.272f, 0.534f, 0.131f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(SepiaColorMatrix));
        grayscalePaint = new Paint();
        ColorMatrix BWColorMatrix = new ColorMatrix();
        BWColorMatrix.setSaturation(0.0f);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(BWColorMatrix));
    }

    /**
     * Turns an overlay index into the maskPosition that drawOverlayBlend takes. Index 2 gives 2,
     * which removes the blend mode; every other index gives 1, which means SCREEN. So OVERLAY
     * mode, chosen by 0, never comes from here.
     */
    static int modeForTarget(int target) {
        if (target == 2) {
            return 2;
        }
        return 1;
    }

    /**
     * The confirm layout takes the same path as the confirm button, which clears all settings.
     */
    private void onConfirmClick(View view) {
        onToolSelected(R.id.button_effect_confirm);
    }

    /**
     * Returns a bare instance; callers still supply the source bitmap and the callbacks through
     * the setters.
     */
    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    /**
     * Switches to the filter panel (5) with the tool container hidden. It then hides every slider
     * panel when Original or nothing is highlighted, and otherwise shows secondPanel. Before
     * loadThumbnails creates filterAdapter, the panels are left as they are.
     */
    private void resetPanels() {
        panelLayout.setVisibility(View.GONE);
        showPanel(5);
        FilterAdapter filterAdapter2 = this.filterAdapter;
        if (filterAdapter2 != null) {
            if (filterAdapter2.getSelectedPosition() == 0 || this.filterAdapter.getSelectedPosition()  == -1) {
                firstPanel.setVisibility(View.INVISIBLE);
                secondPanel.setVisibility(View.INVISIBLE);
                thirdPanel.setVisibility(View.INVISIBLE);
            } else {
                secondPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tab ids 0, 1 and 2 take the text of the image, texture and filter buttons. A negative id
     * leaves the title unchanged.
     */
    private void updateTabTitle(int tabId) {
        if (tabButtons == null) {
            this.tabButtons = new Button[3];
            this.tabButtons[0] = getView().findViewById(R.id.button_effect_image);
            this.tabButtons[1] = getView().findViewById(R.id.button_effect_texture);

            this.tabButtons[2] = getView().findViewById(R.id.button_effect_filter);
        }
        if (tabId >= 0) {
            this.titleText.setText(this.tabButtons[tabId].getText());
        }
    }

    /**
     * Tab positions run in reverse of the button order: 0 is filter, 1 texture and 2 image.
     * Reselecting a tab does nothing.
     */
    private void setupTabs(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                if (pos != 0) {
                    if (pos != 1) {
                        if (pos == 2) {
                            // ✅ Image tab
                            onToolSelected(R.id.button_effect_image);
                        }
                    } else {
                        // ✅ Texture tab
                        onToolSelected(R.id.button_effect_texture);
                    }
                } else {
                    // ✅ Filter tab
                    onToolSelected(R.id.button_effect_filter);
                }

            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

        /**
         * Blends texture index mask over bitmap in place with blendPaint. Index 0 means no
         * texture. AppConfig.levels picks the mode: MODE_FIRST gives MULTIPLY, MODE_SECOND gives
         * OVERLAY, anything else SCREEN. The texture is stretched to the bitmap's exact size; for
         * example, a 500x400 texture over a 1000x1000 bitmap is scaled by 2.0 and 2.5.
         */
        public void applyTexture(Bitmap bitmap, int mask, boolean preview) {
            if (mask == 0) {
                return;
            }
            // Skipped once the fragment is detached, unless keepAlive keeps it in use.
            if (!isAdded() && !keepAlive) {
                return;
            }
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
            if (AppConfig.levels[mask] == AppConfig.MODE_FIRST) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (AppConfig.levels[mask] == AppConfig.MODE_SECOND) {
                mode = PorterDuff.Mode.OVERLAY;
            } else {
                int i = AppConfig.levels[mask];
                int i2 = AppConfig.MODE_FIRST;
            }
            this.blendPaint.setXfermode(new PorterDuffXfermode(mode));
            Matrix transform = new Matrix();

            Bitmap decodedImage;

            // Preview and full decodes read the same thumbIconIds resource. Only the full decode
            // may come back at half size when memory is low.
            if (preview) {
                decodedImage = BitmapFactory.decodeResource(activity.getResources(), AppConfig.thumbIconIds[mask]);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Above 1.024E7 of available memory, as AppConfig reports it, the resource decodes
                // at full size. Otherwise inSampleSize 2 halves each side and quarters the pixel
                // count.
                if (AppConfig.getAvailableMemory() > 1.024E7) {
                    options.inSampleSize = 1;
                } else {
                    options.inSampleSize = 2;
                }
                decodedImage = BitmapFactory.decodeResource(activity.getResources(), AppConfig.thumbIconIds[mask], options);
            }

            // Separate ratios per axis, so the texture may be distorted to fill the bitmap
            // exactly.
            float scaleWidth = ((float) bitmap.getWidth()) / ((float) decodedImage.getWidth());
            float scaleHeight = ((float) bitmap.getHeight()) / ((float) decodedImage.getHeight());
            transform.reset();

            Canvas canvas = new Canvas(bitmap);

            transform.postScale(scaleWidth, scaleHeight);

            canvas.drawBitmap(decodedImage, transform, this.blendPaint);

            // The decoded texture is only needed for this draw, so it is recycled; the identity
            // check keeps the target from being freed.
            if (bitmap != decodedImage) {
                decodedImage.recycle();
            }
        }

    /**
     * Maps panel numbers to button text. Panel 3 uses button 1 (texture), panels 2 and 5 use
     * button 0 (image), other non-negative numbers index the buttons directly, and a negative
     * panel gives Effect.
     */
    public String getTabTitle(int panel) {
        if (panel >= 0) {
            if (panel == 3) {
                panel = 1;
            } else if (panel == 2 || panel == 5) {
                panel = 0;
            }
            return tabButtons[panel].getText().toString();
        }

        return "Effect";
    }

    /**
     * Decodes a drawable to use as the overlay. no_frame gives null, meaning no overlay. Anything
     * else decodes as ARGB_8888, at half size when memory is low, and is turned 90 degrees when
     * its orientation differs from the source. Example: with a 1200x800 source, an 800x1200
     * resource is rotated to 1200x800.
     */
    Bitmap decodeScaledResource(int resourceId) {
        if (resourceId == R.drawable.no_frame) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (AppConfig.getAvailableMemory() > 1.024E7) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        Bitmap decodedImage = BitmapFactory.decodeResource(activity.getResources(), resourceId, options);


        // inPreferredConfig is only a preference, so a decode that comes back in another config is
        // copied to ARGB_8888 and the first bitmap is freed.
        if (decodedImage.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap decodedImage2 = decodedImage.copy(Bitmap.Config.ARGB_8888, false);
            if (decodedImage2 != decodedImage) {
                decodedImage.recycle();
            }
            decodedImage = decodedImage2;
        }
        int imageWidth2 = decodedImage.getWidth();
        int imageHeight2 = decodedImage.getHeight();
        // Both comparisons are strict, so a square source or a square resource is never rotated.
        if ((imageHeight > imageWidth && imageHeight2 < imageWidth2) || (imageHeight < imageWidth && imageHeight2 > imageWidth2)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            Bitmap decodedImage3 = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), matrix, true);
            if (decodedImage3 != decodedImage) {
                decodedImage.recycle();
            }
            decodedImage = decodedImage3;
        }
        return decodedImage;
    }

    /**
     * Same decode, convert and rotate steps for AppConfig.iconIds[index]. Index 0 (none) and
     * indices outside the array give null, so applyOverlays draws no overlay.
     */
    Bitmap decodeOverlayResource(int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (AppConfig.getAvailableMemory() > 1.024E7) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        Bitmap decodedImage = null;
        if (index <= 0 || index >= AppConfig.iconIds.length) {
            return null;
        }
            decodedImage = BitmapFactory.decodeResource(activity.getResources(), AppConfig.iconIds[index], options);

        if (decodedImage.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap decodedImage2 = decodedImage.copy(Bitmap.Config.ARGB_8888, false);
            if (decodedImage2 != decodedImage) {
                decodedImage.recycle();
            }
            decodedImage = decodedImage2;
        }
        int imageWidth2 = decodedImage.getWidth();
        int imageHeight2 = decodedImage.getHeight();
        if ((imageHeight > imageWidth && imageHeight2 < imageWidth2) || (imageHeight < imageWidth && imageHeight2 > imageWidth2)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            Bitmap decodedImage3 = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), matrix, true);
            if (decodedImage3 != decodedImage) {
                decodedImage.recycle();
            }
            decodedImage = decodedImage3;
        }
        return decodedImage;
    }

    /**
     * Also starts a fresh settings object. onActivityCreated later replaces it when saved state or
     * arguments are present.
     */
    public void setActivity(Activity activity2) {
        this.activity  = activity2;
        this.context = activity;
        this.settings = new Parameter();
    }

    /**
     * Writes a static flag in AppConfig, so it affects every instance. The thumbnail click
     * listeners test it.
     */
    public void setPreviewMode(boolean previewMode) {
        AppConfig.disabled = previewMode;
    }

        /**
         * Returns a new ARGB_8888 bitmap of the same size, with originalImage drawn at alpha 0 to
         * 255 over transparent pixels. The input bitmap is not drawn on.
         */
        public Bitmap withAlpha(Bitmap originalImage, int alpha) {
            Bitmap transparentBitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transparentBitmap);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            canvas.drawBitmap(originalImage, 0.0f, 0.0f, paint);
            return transparentBitmap;
        }

    /**
     * Every action except Cancel first snapshots the current settings into backupSettings and
     * resets the preview alpha bar to fully opaque.
     */
    public void onToolSelected(int menuId) {
        if (menuId != R.id.button_effect_cancel) {
            this.backupSettings.set(this.settings);
            this.alphaSeekBar.setProgress(255);
        }

        // Image tool: shows panel 2 with its container visible. firstPanel shows only when an
        // overlay other than none is selected.
        if (menuId == R.id.button_effect_image) {
            this.panelLayout.setVisibility(View.VISIBLE);
            showPanel(2);

            if (overlayAdapter != null) {
                if (overlayAdapter.getSelectedPosition() == 0) {
                    secondPanel.setVisibility(View.INVISIBLE);
                    firstPanel.setVisibility(View.INVISIBLE);
                    thirdPanel.setVisibility(View.INVISIBLE);
                } else {
                    firstPanel.setVisibility(View.VISIBLE);
                }
            }
            tabVisible = false;
        } else if (menuId == R.id.button_effect_texture) {
            // Texture tool: shows panel 3 with the container hidden. thirdPanel shows only when a
            // texture other than none is selected.
            this.panelLayout.setVisibility(View.GONE);
            showPanel(3);

            if (textureAdapter != null) {
                if (textureAdapter.getSelectedPosition() == 0) {
                    secondPanel.setVisibility(View.INVISIBLE);
                    firstPanel.setVisibility(View.INVISIBLE);
                    thirdPanel.setVisibility(View.INVISIBLE);
                } else {
                    thirdPanel.setVisibility(View.VISIBLE);
                }
            }
        } else if (menuId == R.id.button_effect_filter) {
            resetPanels();
        } else if (menuId == R.id.button_effect_confirm) {
            // Confirm clears all settings and re-renders, then sets the preview alpha back to
            // opaque.
            resetAndRefresh();
            this.alphaSeekBar.setProgress(255);
        } else if (menuId == R.id.button_effect_done) {
            // Done inside a tool returns to the main level and keeps the changes.
            viewSwitcher.setDisplayedChild(1);
        } else if (menuId == R.id.button_effect_cancel) {
            // Cancel inside a tool rolls back to the snapshot before returning to the main level.
            applyParameterChanges();
            viewSwitcher.setDisplayedChild(1);
        }
        else if (menuId == R.id.button_frame_view_scale) {
            // Flips fitMode, shows the new mode on the button, and re-renders so drawOverlayBlend
            // scales with it.
            if (fitMode) {
                fitMode = false;
                fitButton.setText("Scale");
            } else {
                fitMode = true;
                fitButton.setText("Fit");
            }
            refreshAll();
        }

    }

    /**
     * Runs on Cancel. If settings differ from the snapshot taken at the last tool selection,
     * settings are set back to that snapshot, both adapters reselect to match, and the image is
     * re-rendered. Otherwise nothing happens.
     */
    private void applyParameterChanges() {
        if (settings.isParameterReallyChanged(backupSettings)) {
            settings.set(this.backupSettings);
            textureAdapter.selectItem(settings.selectedTextureIndex);
            overlayAdapter.selectItem(settings.selectedOverlayIndex);
            startProcessing();
        }
    }

    /**
     * Clears settings, then runs the full refresh so the adapters reselect the cleared indices and
     * a render is queued.
     */
    void resetAndRefresh() {
        settings.reset();
        refreshAll();
    }

    /**
     * Like resetAndRefresh but queues no render.
     */
    void resetParameters() {
        this.settings.reset();
        syncAdapterSelections();
        onParameterChanged();
    }

    /**
     * Runs the onParameterChanged hook (empty here), syncs both adapters to settings, and queues a
     * render.
     */
    public void refreshAll() {
        onParameterChanged();
        syncAdapterSelections();
        startProcessing();
    }

    public void setProgressCallback(ProgressCallback progressCallback2) {
        this.progressCallback = progressCallback2;
    }

    /**
     * Setting filteredBitmap to null makes the next render start from a fresh copy of the new
     * source, so it is never drawn into a buffer sized for an old image.
     */
    public void setSourceBitmap(Bitmap image) {
        this.sourceBitmap = image;
        this.imageWidth = this.sourceBitmap.getWidth();
        this.imageHeight = this.sourceBitmap.getHeight();
        this.filteredBitmap = null;
    }

    public void setKeepAlive(boolean keepAlive2) {
        this.keepAlive = keepAlive2;
    }

    /**
     * Sets the overlay paint's alpha. It waits for any render holding renderLock, so the value
     * cannot change in the middle of a draw, and then re-renders.
     */
    public void setTextureAlpha(int progress) {
        synchronized (renderLock) {
            this.texturePaint.setAlpha(progress);
        }
        refreshAll();
    }

    public void setResultListener(EffectCallbacks.OnResultListener listener) {
        this.resultListener = listener;
    }

    public void setStateListener(EffectCallbacks.OnStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Sets settings from key, then refreshes the lists and re-renders.
     */
    public void setParameter(Parameter key) {
        this.settings.set(key);
        refreshAll();
    }

    /**
     * Opens a tool panel and picks the slide direction from the flipper's current child. Panels 0,
     * 1, 2, 3 and 5 go to the child with that number; 4 and 6 to 12 all go to child 4. Panels 0
     * and 2 take the image title, 1 and 3 the texture title, and 5 the filter title. viewSwitcher
     * always moves to the tool level, and stateListener hears of the change once setup is done.
     */
    void showPanel(int panel) {
        if (!initializing && this.stateListener != null) {
            this.stateListener.onPanelChanged(panel);
        }
        viewSwitcher.setDisplayedChild(0);
        int index = panelFlipper.getDisplayedChild();
        if (panel == 0) {
            updateTabTitle(0);
            if (index != 0) {
                panelFlipper.setInAnimation(inAnimation);
                panelFlipper.setOutAnimation(outReverseAnimation);
                panelFlipper.setDisplayedChild(0);
            } else {
                return;
            }
        }
        if (panel == 1) {
            updateTabTitle(1);
            if (index != 1) {
                if (index == 0) {
                    panelFlipper.setInAnimation(inReverseAnimation);
                    panelFlipper.setOutAnimation(outAnimation);
                } else {
                    panelFlipper.setInAnimation(inAnimation);
                    panelFlipper.setOutAnimation(outReverseAnimation);
                }
                panelFlipper.setDisplayedChild(1);
            } else {
                return;
            }
        }
        if (panel == 2) {
            updateTabTitle(0);
            if (index != 2) {
                // Coming from child 0 or 1, no animation is set here, so the flipper reuses
                // whichever animations it had last.
                if (index > 2) {
                    panelFlipper.setInAnimation(inReverseAnimation);
                    panelFlipper.setOutAnimation(outReverseAnimation);
                }
                panelFlipper.setDisplayedChild(2);
            } else {
                return;
            }
        }
        if (panel == 3) {
            updateTabTitle(1);
            if (index != 3) {
                if (index > 3) {
                    panelFlipper.setInAnimation(inReverseAnimation);
                    panelFlipper.setOutAnimation(outReverseAnimation);
                } else if (index < 3) {
                    panelFlipper.setInAnimation(inAnimation);
                    panelFlipper.setOutAnimation(outAnimation);
                }
                panelFlipper.setDisplayedChild(3);
            }
        }
        if (panel == 5) {
            updateTabTitle(2);
            if (index != 5) {
                if (index > 5) {
                    panelFlipper.setInAnimation(inReverseAnimation);
                    panelFlipper.setOutAnimation(outReverseAnimation);
                } else if (index < 5) {
                    panelFlipper.setInAnimation(inAnimation);
                    panelFlipper.setOutAnimation(outAnimation);
                }
                panelFlipper.setDisplayedChild(5);
            } else {
                return;
            }
        }
        // All of these panels share child 4, and each one's number goes straight to updateTabTitle
        // as the tab index.
        if (panel == 4 || panel == 6 || panel == 7 || panel == 8 || panel == 9 || panel == 10 || panel == 11 || panel == 12) {
            updateTabTitle(panel);
            if (index != 4) {
                panelFlipper.setInAnimation(inReverseAnimation);
                panelFlipper.setOutAnimation(outAnimation);
                panelFlipper.setDisplayedChild(4);
            }
        }
    }

    public void setShowToolbar(boolean showToolbar2) {
        this.showToolbar = showToolbar2;
    }

    /**
     * Empty hook that thumbnail clicks past animateAfterPosition call in place of a render.
     */
    void onBackgroundReady() {
    }

    /**
     * Gives both thumbnail lists a new base image; an adapter that does not exist yet is skipped.
     */
    public void updateAdapterImages(Bitmap image) {
        if (overlayAdapter != null) {
            overlayAdapter.setBaseBitmap(image);
        }
        if (textureAdapter != null) {
            textureAdapter.setBaseBitmap(image);
        }
    }

    /**
     * Setup that needs the view. It restores settings from saved state first, then from arguments,
     * else uses a new Parameter. It then builds the adapters and animations and opens the default
     * panel; resetPanels then switches to the filter panel. Last, it queues the filter thumbnails,
     * made from a 100x100 center crop of the source.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.settings = (Parameter) savedInstanceState.getParcelable(getString(R.string.keyParameter));
        } else if (this.getArguments() != null) {
            this.settings = (Parameter) this.getArguments().getParcelable(getString(R.string.keyParameter));
        }

        // The parcel lookup can itself give null, so this covers both restore paths as well as
        // neither.
        if (settings == null) {
            settings = new Parameter();
        }

        context = getActivity();
        activity = getActivity();

        initPaints();

        setupAdapters();

        viewSwitcher = getView().findViewById(R.id.viewswitcher_frame);

        panelFlipper = getView().findViewById(R.id.panel_flipper);
        inAnimation = AnimationUtils.loadAnimation(activity, R.anim.in_animation);
        outAnimation = AnimationUtils.loadAnimation(activity, R.anim.out_animation);
        inReverseAnimation = AnimationUtils.loadAnimation(activity, R.anim.in_reverse_animation);
        outReverseAnimation = AnimationUtils.loadAnimation(activity, R.anim.out_reverse_animation);
        titleText = getView().findViewById(R.id.title_text);
        // ✅ ЭХЛҮҮЛЭХ panel
        showPanel(defaultTab);            // panelFlipper-г яг тэр tab index дээр зогсоно
        viewSwitcher.setDisplayedChild(1);
        updateTabTitle(defaultTab);
        resetPanels();

        // Cleared before loadThumbnails, so later panel changes reach stateListener.
        // loadThumbnails posts its work, so the filter list is filled after this method returns.
        initializing = false;
        loadThumbnails(BitmapUtils.cropCenter(sourceBitmap, 100, 100));
    }

    /**
     * Done and Cancel on the main level (no tool panel open) end the fragment in its role; every
     * other button goes to onToolSelected.
     */
    private void onButtonClick(View view) {
        int id = view.getId();
        if (viewSwitcher.getDisplayedChild() == 1 && id == R.id.button_effect_done) {
            finishEffect(true);
        } else if (viewSwitcher.getDisplayedChild() == 1 && id == R.id.button_effect_cancel) {
            finishEffect(false);
        } else {
            onToolSelected(id);
        }
    }

    /**
     * The adjustment role hands back the rendered bitmap with its settings, or on cancel leaves
     * the host to show again what it showed (the next opening renders afresh). The effect role
     * hands back the result, or on cancel shows its source again.
     */
    void finishEffect(boolean apply) {
        // Falls back to the unrendered source when no render or filter pick has happened yet.
        Bitmap result = filteredBitmap != null ? filteredBitmap : sourceBitmap;
        if (listener != null) {
            if (apply) {
                listener.onApply(result, new Parameter(settings));
            } else {
                listener.onCancel();
            }
        } else if (resultListener != null) {
            if (apply) {
                resultListener.onApply(result);
            } else {
                // Cancel in the effect role shows the source again, then reports the cancel.
                imageCallback.onPreviewReady(sourceBitmap);
                resultListener.onCancel(true);
            }
        }
    }

    /**
     * A tool panel open is closed as by Cancel; otherwise the fragment is cancelled.
     */
    public void onBack() {
        if (isEditing()) {
            exitEditing();
        } else {
            finishEffect(false);
        }
    }

    /**
     * True while viewSwitcher shows child 0, the tool-panel level.
     */
    public boolean isEditing() {
        return viewSwitcher.getDisplayedChild() == 0;
    }

    public void exitEditing() {
        onToolSelected(R.id.button_effect_cancel);
    }

    /**
     * Goes straight to onToolSelected, without the main-level Done and Cancel check in
     * onButtonClick.
     */
    public void myClickHandler(View view) {
        onToolSelected(view.getId());
    }

    /**
     * Also replaces progressCallback so filter picks reach Listener.onFilterSelected; a later
     * setProgressCallback would remove that link.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        this.progressCallback = position -> listener.onFilterSelected(position);
    }

    /**
     * A new base and the settings it is shown with.
     */
    public void updateBitmap(Bitmap bitmap, Parameter parameter) {
        // The new source and the cleared cache come first, so the render that setParameter queues
        // works on the new image.
        replaceSourceBitmap(bitmap);
        updateAdapterImages(bitmap);
        setParameter(parameter);
    }

    /**
     * Takes context and activity from the host, so setActivity is not the only way they get set.
     */
    public void onAttach(Activity activity2) {
        super.onAttach(activity2);
        this.context =this.getActivity();
        this.activity = this.getActivity();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needsInit is static, so the AppConfig setup is tied to the class and not to this
        // instance.
        if (needsInit) {
            AppConfig.initialize(getActivity());
        }
    }

    /**
     * Inflates the layout and wires the buttons and seek bars through root only. Anything that
     * needs getView() waits for onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.panelHeight = (int) getResources().getDimension(R.dimen.my_toolbar_height);
        View root = inflater.inflate(R.layout.fragment_effect, container, false);
        LinearLayout instructionLayout = root.findViewById(R.id.instruction);
        // showToolbar must be set before the view is created to take effect.
        if (this.showToolbar) {
            instructionLayout.setVisibility(View.VISIBLE);
        } else {
            instructionLayout.setVisibility(View.GONE);
        }


        fitButton = root.findViewById(R.id.button_frame_view_scale);

        panelLayout = root.findViewById(R.id.panel_layout);


        tabLayout = root.findViewById(R.id.tabLayout);

        BitmapUtils2.setTabFont(tabLayout, context);

        setupTabs(tabLayout);

        confirmButton = root.findViewById(R.id.layout_effect_confirm);

        confirmButton.setOnClickListener(view -> onConfirmClick(view));
        // Done, Cancel, the scale toggle and the three tool buttons all go through onButtonClick,
        // which tells a main-level finish from a tool action.
        for (int id : new int[]{R.id.button_effect_done, R.id.button_effect_cancel, R.id.button_frame_view_scale,
                R.id.button_effect_image, R.id.button_effect_texture, R.id.button_effect_filter}) {
            root.findViewById(id).setOnClickListener(view -> onButtonClick(view));
        }


        // BITMAP ALPHA
        textureAlphaSeekBar = root.findViewById(R.id.alpha_seek_bar);
        alphaSeekBar = root.findViewById(R.id.alphaSeekBar);
        overlayAlphaSeekBar = root.findViewById(R.id.overlay_alpha_seek_bar);

        firstPanel = root.findViewById(R.id.first_panel);
        secondPanel = root.findViewById(R.id.second_panel);
        thirdPanel = root.findViewById(R.id.third_panel);

        BitmapUtils2.configureSeekBar(activity, textureAlphaSeekBar);

        // Drives the overlay paint's alpha through setTextureAlpha. Updates during a drag are
        // throttled to one per minUpdateIntervalMs, and releasing the bar always applies the final
        // value.
        textureAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setTextureAlpha(seekBar.getProgress());
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: a drag starting at 0 ms with moves at 200 ms and 360 ms applies only
                // the 360 ms value, and the clock restarts from there.
                if (System.currentTimeMillis() - lastUpdateTime > minUpdateIntervalMs) {
                    lastUpdateTime = System.currentTimeMillis();
                    setTextureAlpha(seekBar.getProgress());
                }
            }
        });

        if (fitMode) {
            fitButton.setText("Fit");
        }else {
            fitButton.setText("Scale");
        }
            BitmapUtils2.configureSeekBar(activity, overlayAlphaSeekBar);

            // Drives the texture paint's alpha through setOverlayAlpha, with a 400 ms throttle
            // during a drag and the final value applied on release.
            overlayAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {
                    lastUpdateTime = System.currentTimeMillis();
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    setOverlayAlpha(seekBar.getProgress());
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (System.currentTimeMillis() - lastUpdateTime > 400) {
                        lastUpdateTime = System.currentTimeMillis();
                        setOverlayAlpha(seekBar.getProgress());
                    }
                }
            });


        BitmapUtils2.configureSeekBar(activity,alphaSeekBar);
        // Preview-only bar: it re-tints the current image through imageCallback and never starts a
        // render or touches settings.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            // Previews filteredBitmap (or the source before any render) at the bar's alpha without
            // changing it. imageCallback must already be set, and each call allocates a new bitmap.
            public void onStopTrackingTouch(SeekBar seekBar) {
                synchronized (renderLock) {
                    imageCallback.onPreviewReady(withAlpha(filteredBitmap != null ? filteredBitmap : sourceBitmap, seekBar.getProgress()));
                }
            }

            // The same preview during a drag, at most once per 350 ms on the shared lastUpdateTime
            // clock.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - lastUpdateTime > 350) {
                    lastUpdateTime = System.currentTimeMillis();
                    synchronized (renderLock) {
                        imageCallback.onPreviewReady(withAlpha(filteredBitmap != null ? filteredBitmap : sourceBitmap, progress));
                    }
                }
            }
        });


        // All slider panels start hidden; selecting an item in a list reveals its panel.
        secondPanel.setVisibility(View.INVISIBLE);
        thirdPanel.setVisibility(View.INVISIBLE);
        firstPanel.setVisibility(View.INVISIBLE);
        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }


    public void onPause() {
        super.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onActivityCreated reads back.
        outState.putParcelable(getString(R.string.keyParameter), settings);
        super.onSaveInstanceState(outState);
    }

    public void setImageCallback(ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    /**
     * Reverse of syncAdapterSelections: copies each adapter's current position into settings, then
     * queues a render even if neither adapter exists yet.
     */
    void syncSelectionsFromAdapters() {
        if (textureAdapter != null) {
            this.settings.selectedTextureIndex = textureAdapter.getSelectedPosition() ;
        }
        if (overlayAdapter != null) {
            this.settings.selectedOverlayIndex = overlayAdapter.getSelectedPosition() ;
        }
        startProcessing();
    }

    /**
     * Only acts when neither an overlay nor a texture is selected. Position -1 shows the source as
     * is. Otherwise it uses the filter at position+1, skipping "Original" at index 0, so with the
     * list from createFilterItems position 0 is "Bright". Positions past the list do nothing.
     */
    public void applyFilterAt(int position,Parameter settings) {

        if (position < -1) return;
        // A selected overlay or texture blocks this preview completely.
        if ((settings.selectedOverlayIndex == 0 && settings.selectedTextureIndex==0)) {

            if (position == -1) {
                imageCallback.onPreviewReady(sourceBitmap);
                return;
            } else {
                if (filterItems == null) {
                    filterItems = createFilterItems(null);
                }
                // Bounds are checked on position+1, so with the four built-in items the last
                // position that does anything is 2.
                if ((position + 1) < filterItems.size()) {
                    ImageFilter IF = filterItems.get(position + 1).filter;
                    // Filters run on a mutable copy, so sourceBitmap and filteredBitmap are both
                    // left unchanged by this preview.
                    Bitmap out = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (IF != null) {
                        out = IF.apply(out);
                    }
                    imageCallback.onPreviewReady(out);
                }
            }
        }
    }



    /**
     * Draws decodedImage over sourceBitmap in place with texturePaint. maskPosition 0 blends with
     * OVERLAY, 2 clears the xfermode so normal drawing applies, and anything else uses SCREEN.
     * Without fit mode the larger ratio scales both axes from the top-left corner, so the overlay
     * covers the image and its overflow is cut off. Example: 800x600 over 1600x900 gives ratios
     * 2.0 and 1.5, so it is scaled by 2.0 to 1600x1200.
     */
    public void drawOverlayBlend(Bitmap decodedImage, Bitmap sourceBitmap, int maskPosition, boolean fitMode) {
        this.texturePaint.setFilterBitmap(true);
        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;

        if ( maskPosition == 0) {
            blendMode = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode overlayMode = new PorterDuffXfermode(blendMode);

        PorterDuffXfermode selectedMode = maskPosition == 2 ? null : overlayMode;

        this.texturePaint.setXfermode(selectedMode);
        Matrix transformMatrix = new Matrix();
        float scaleX = ((float) sourceBitmap.getWidth()) / ((float) decodedImage.getWidth());
        float scaleY = ((float) sourceBitmap.getHeight()) / ((float) decodedImage.getHeight());
        transformMatrix.reset();

        Canvas canvas = new Canvas(sourceBitmap);

        if (fitMode) {
            transformMatrix.postScale(scaleX, scaleY);
        } else {
            float maxScale = Math.max(scaleX, scaleY);
            transformMatrix.postScale(maxScale, maxScale);
        }

        canvas.drawBitmap(decodedImage, transformMatrix, this.texturePaint);
    }


    /**
     * Besides setting the new source, frees the cached bitmap. The isRecycled check lets this run
     * repeatedly without freeing the same bitmap twice.
     */
    public void replaceSourceBitmap(Bitmap bmp) {
        setSourceBitmap(bmp);

        if(cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }

    /**
     * Empty hook; refreshAll runs it first and resetParameters runs it last.
     */
    void onParameterChanged() {
    }



    /**
     * Builds the fixed filter list in this order: Original (no filter), Bright, Contrast, Soft.
     * Every item shares the given thumbnail bitmap, which may be null when only the filters are
     * needed, as in applyFilterAt.
     */
    static List<ThumbnailItem> createFilterItems(Bitmap normalBitmap) {
        List<ThumbnailItem> filterList = new ArrayList<>();

        ThumbnailItem originItem = new ThumbnailItem();
        originItem.image = normalBitmap;
        originItem.filter = null;
        originItem.filterName = "Original";

        filterList.add(originItem);

        ThumbnailItem brightItem = new ThumbnailItem();
        brightItem.image = normalBitmap;
        brightItem.filter = new ImageFilter().withBrightness(40.0f);
        brightItem.filterName = "Bright";
        filterList.add(brightItem);

        ThumbnailItem contrastItem = new ThumbnailItem();
        contrastItem.image = normalBitmap;
        contrastItem.filter = new ImageFilter().withContrast(1.3f);
        contrastItem.filterName = "Contrast";
        filterList.add(contrastItem);

        ThumbnailItem softItem = new ThumbnailItem();
        softItem.image = normalBitmap;
        softItem.filter = new ImageFilter().withSoftness(0.5f);
        softItem.filterName = "Soft";
        filterList.add(softItem);
        return filterList;
    }

    /**
     * Posts to the main looper, so the list is built after the current call returns even on the UI
     * thread; the view must still exist when the post runs. It stores filterItems, attaches a
     * filter list with a pick listener, and highlights Original.
     */
    public void loadThumbnails(Bitmap normalBitmap) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                List<ThumbnailItem> filterList = createFilterItems(normalBitmap);
                filterItems = filterList;

                ItemClickListener listener = new ItemClickListener() {
                    public void onFilterSelected(ThumbnailItem ti, ImageFilter filter, final int position) {
                        // Original clears the overlay and texture indices, reselects none in both
                        // lists, and makes filteredBitmap a fresh copy of the source, so the
                        // preview shows the unedited image.
                        if (position == 0) {
                            secondPanel.setVisibility(View.INVISIBLE);
                            firstPanel.setVisibility(View.INVISIBLE);
                            thirdPanel.setVisibility(View.INVISIBLE);

                            settings.selectedOverlayIndex = 0;
                            settings.selectedTextureIndex = 0;
                            if (textureAdapter != null) {
                                textureAdapter.selectItem(0);
                            }
                            if (overlayAdapter != null) {
                                overlayAdapter.selectItem(settings.selectedOverlayIndex);
                            }
                            alphaSeekBar.setProgress(255);
                            synchronized (renderLock) {
                                filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                if (imageCallback != null) {
                                    imageCallback.onPreviewReady(filteredBitmap);
                                }
                            }
                            if (progressCallback != null) {
                                // position-1 turns Original into -1, which matches applyFilterAt,
                                // where -1 shows the source.
                                progressCallback.onProgressChanged2(position-1);
                            }
                        } else {
                            {
                                alphaSeekBar.setProgress(255);
                                // Any other filter runs on a fresh copy of the source, so filters
                                // never stack. The overlay and texture settings are left alone.
                                Bitmap  out = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                if (filter != null) {
                                    out = filter.apply( out);
                                }
                                synchronized (renderLock) {
                                    filteredBitmap = out;
                                    if (imageCallback != null) {
                                        imageCallback.onPreviewReady(filteredBitmap);
                                    }
                                }
                                if (progressCallback != null) {
                                    progressCallback.onProgressChanged2(position-1);
                                }
                            }
                        }
                    }
                };
                RecyclerView filterListView = getView().findViewById(R.id.lvFilter);
                filterListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                filterListView.setItemAnimator(new DefaultItemAnimator());
                filterAdapter = new FilterAdapter(filterList, context, listener);
                filterListView.setAdapter(filterAdapter);
                if (filterAdapter != null) {
                    // Original is highlighted at first, which matches the unfiltered image shown
                    // on entry.
                    filterAdapter.setHighlightedPosition(0);
                    filterAdapter.notifyItemChanged(0);
                }
                filterAdapter.notifyDataSetChanged();
            }
        });
    }

    public void startProcessing() {
        // At most one task runs at a time. A request made while one is running is marked, and
        // the running task renders once more when it ends. Exceptions thrown while starting the
        // task are swallowed.
        if (this.processTask == null || this.processTask.getStatus() != MyAsyncTask.Status.RUNNING) {
            this.processTask = new ProcessTask();
            try {
                this.processTask.execute(new Void[0]);
            } catch (Exception e) {
            }
        } else {
            // onPostExecute checks this flag. Any number of requests during one task collapse into
            // a single extra render.
            renderAgain = true;
        }
    }

    /**
     * Sets the alpha of blendPaint, which applyTexture uses, so this alpha reaches the texture
     * layer. It waits for any render holding renderLock, then re-renders.
     */
    public void setOverlayAlpha(int alpha) {
        synchronized (renderLock) {
            blendPaint.setAlpha(alpha);
        }
        refreshAll();
    }


    /**
     * One render pass. The background step rebuilds filteredBitmap from the source and blends the
     * layers under renderLock. The UI-thread step hands the result to imageCallback and, if asked,
     * starts one more pass.
     */
    class ProcessTask extends MyAsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            return processImage((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onImageProcessed((Void) result);
            if (renderAgain) {
                renderAgain = false;
                // processTask is cleared first so startProcessing does not depend on this task's
                // reported status.
                processTask = null;
                startProcessing();
            }
        }

        @Override
        public void onPreExecute () {
            loading = true;
        }

        public Void processImage(Void... params) {
            // A detached fragment without keepAlive draws nothing, and onImageProcessed then skips
            // the callback on the same test.
            if (!isAdded() && !keepAlive) {
                loading = false;
            } else {
                synchronized (renderLock) {
                    // The first pass copies the source; later passes paint the source back over
                    // the same buffer, covering earlier blends without a new allocation.
                    if (filteredBitmap == null) {
                        filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        new Canvas(filteredBitmap).drawBitmap(sourceBitmap, 0.0f, 0.0f, new Paint());
                    }
                    // Checked again after taking renderLock, because waiting on a UI-thread
                    // preview may outlast the fragment.
                    if (isAdded() || keepAlive) {
                        applyOverlays(filteredBitmap);
                    } else {
                        cancel(true);
                        loading = false;
                    }
                }
            }
            return null;
        }

        public void onImageProcessed(Void result) {
            loading = false;
            // The callback is skipped once the fragment is gone, unless keepAlive is set.
            if (isAdded() || keepAlive) {
                imageCallback.onImageReady(filteredBitmap);
            }
        }

        /**
         * Layers go on in order: the overlay first, from resourceId or the selected overlay index,
         * then the texture over it. Each is blended in place.
         */
        void applyOverlays(Bitmap canvasBitmap) {
            Bitmap overlayBitmap;


            if (useResourceBitmap) {
                overlayBitmap = decodeScaledResource(resourceId);
            } else {
                overlayBitmap = decodeOverlayResource( settings.selectedOverlayIndex);
            }

            // A null bitmap here means no overlay is selected.
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                drawOverlayBlend(overlayBitmap, canvasBitmap, modeForTarget( settings.selectedOverlayIndex), fitMode);
            }

            // applyTexture returns at once for texture index 0, so only the overlay shows.
            applyTexture(canvasBitmap,  settings.selectedTextureIndex,  false);

            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(canvasBitmap, 0.0F, 0.0F, new Paint());
        }

    }

}
