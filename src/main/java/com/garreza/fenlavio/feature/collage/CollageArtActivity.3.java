package com.garreza.fenlavio.feature.collage;

import app.util.AdHelper;
import app.util.AdsInitializer;
import app.util.AppPrefs;
import app.util.BitmapUtils2;
import app.util.LoadingDialog;
import app.util.PatternPicker;
import app.util.ScreenSize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.fenlavio.feature.erasersticker.EraserView;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.widgets.customview.CircleSizePaint;
import com.garreza.fenlavio.widgets.textsticker.TextDecorView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView2;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import contour.CurveSet;
import filter.ImageFilter;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements StickerChangeListener, View.OnClickListener {
    public static boolean IS_PEN_LOCKED = false;
    // Collage layout shapes, indexed by photo count - 1
    private static int[][] SUB_MENU_RES_IDS = new int[15][];
    SeekBar seekBarBorder;
    private SeekBar cornerSeekBar;
    SeekBar alphaSeekBar;
    private TextView labelText;
    SeekBar blurBar;
    private TextView hardnessValueText;
    SeekBar rotationSeekBar;
    private CircleSizePaint circleSizePaint;
    private SeekBar brushSeekBar;
    View cornerView;
    ImageButton backButton;
    LinearLayout eraseModeLayout;
    View bottomPanel;
    LinearLayout colorLayout;
    private Animation animSlideInRight;
    LinearLayout blurModeLayout;
    private Animation animSlideOutLeft;
    ImageButton eraseModeButton;
    private Animation fadeInAnimation;
    ImageButton imageButtonDoodle;
    private LoadingDialog adHelper;
    private Animation fadeAnimation;
    ImageButton blurModeButton;
    private LinearLayout bottomLayout;
    StickerFragmentHelper eraserStickerManager;
    private SeekBar seekBarAlpha;
    private EraserView eraserView;
    private StickerView currentSticker;
    FrameLayout stickerContainer;
    private RelativeLayout eraserOverlay;
    Bitmap[] loadedBitmaps;
    TextStickerView2 textStickerView;
    private LinearLayout blurPanel;
    float minWidth;
    private RelativeLayout focalZoomPanel;
    float maxWidth;
    private SeekBar blurSeekBar;
    ViewFlipper viewFlipper;
    private SeekBar seekBarMotionAngle;
    ThumbnailAdapter collageAdapter;
    int canvasWidth;
    private SeekBar cornerSeekBar2;
    RecyclerView toolRecycler;
    private SeekBar rotateSeekBar;
    CollageView canvasView;
    private androidx.appcompat.app.b_2 dialog;
    private SeekBar alphaSeekBar2;
    LinearLayout layoutPanel;
    private LinearLayout filterContainer;
    int colorSelected;
    int colorDefault;
    private int lastClickedId;
    private Bitmap thumbnailForEnhance;
    ViewGroup container;
    private TextView titleText2;
    int canvasHeight2;
    private Button applyButton;
    private Button addButton;
    private Button undoButton;
    private Button buttonGridMode;
    private Button buttonSpacing;
    private Button buttonCorner;
    private Button borderButton;
    private Button buttonRatio;
    private Button backgroundButton;
    private Button buttonColor;
    private Button buttonOpacity;
    private Button buttonReset;
    private Button borderButton2;
    PatternPicker patternPicker;
    private Button applyButton2;
    private Button buttonGridToggle;
    RecyclerView filterList;
    private FrameLayout eraserFrame;
    private FrameLayout eraserContainer;
    SeekBar brightnessSeekBar;
    private LinearLayout bottomBar3;
    SeekBar contrastSeekBar;
    private RelativeLayout eraserOverlayPanel;
    SeekBar saturationSeekBar;
    private SeekBar eraserSizeSeekBar;
    private final int itemCount;
    private final int columnWidth;
    private final int cornerSize;
    private final int gridRows;
    FragmentActivity hostFragment;
    Context appContext;
    SeekBar.OnSeekBarChangeListener seekListener;
    float density;
    int closeViewId;
    private int pendingDisplayChild;
    private long lastClickTime;
    private boolean isBusy;

    class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((TextDecorView) child).setOnDecorateViewTouchUp(new TextDecorView.TextTouchUpListener() {
                @Override
                public void onTouchUp(BaseData baseData) {
                    // When a touch ends, the sticker's data takes the current image matrix, so its
                    // saved placement follows the canvas transform. A null matrix leaves the
                    // previously stored one in place.
                    Matrix currentMatrix = CollageArtActivity.this.getCurrentMatrix();
                    if (currentMatrix != null) {
                        baseData.setImageSaveMatrix(currentMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ScreenSize.screenWidth <= 0) {
            // ScreenSize is static and is filled only once per process. Later activities reuse the
            // stored width.
            ScreenSize.initScreenSize(this);
        }
        AdsInitializer.initAds(this);
        Display display = getWindowManager().getDefaultDisplay();
        canvasWidth = display.getWidth();
        canvasHeight2 = display.getHeight();
        BitmapUtils2.releaseContext(appContext);
        float density = getResources().getDisplayMetrics().density;
        // These are dp values converted to pixels. At density 2.0, minWidth is 184 px and maxWidth
        // is 280 px.
        minWidth = density * 92.0f;
        maxWidth = density * 140.0f;
        this.density = density;
        Bundle bundle = getIntent().getExtras();
        setContentView(2131558433);
        readIntentSource();
        FrameLayout adlayout = (FrameLayout) findViewById(2131362216);
        Log.d("Din", "onCreate: show banner");
        AdHelper.showBanner(this, adlayout, 1);
        // This keeps the banner above views added later in the layout.
        adlayout.bringToFront();
        adHelper = new LoadingDialog(this);

        int photoCount = getPhotoCount(bundle);

        this.titleText2 = (TextView) findViewById(2131362663);

        this.saturationSeekBar = (SeekBar) findViewById(2131362565);
        this.saturationSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.saturationSeekBar);

        this.contrastSeekBar = (SeekBar) findViewById(2131362564);
        this.contrastSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.contrastSeekBar);

        this.alphaSeekBar = (SeekBar) findViewById(2131362566);
        this.alphaSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.alphaSeekBar);

        this.seekBarBorder = (SeekBar) findViewById(2131362559);
        this.seekBarBorder.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.seekBarBorder);

        this.brightnessSeekBar = (SeekBar) findViewById(2131362561);
        this.brightnessSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.brightnessSeekBar);

        this.blurBar = (SeekBar) findViewById(2131362560);
        this.blurBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.blurBar);

        this.rotationSeekBar = (SeekBar) findViewById(2131362558);
        this.rotationSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.rotationSeekBar);

        this.toolRecycler = (RecyclerView) findViewById(2131362493);
        // These two colours mark the selected and unselected thumbnails in the adapters.
        this.colorSelected = getResources().getColor(2131099804);
        this.colorDefault = getResources().getColor(2131099863);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.appContext);
        // 0 is the horizontal orientation, so the thumbnails scroll sideways.
        layoutManager.setOrientation(0);
        this.toolRecycler.setLayoutManager(layoutManager);

        // photoCount must be between 1 and 15. A count of 0 reads index -1, and anything above 15
        // runs past the array; either throws ArrayIndexOutOfBoundsException before the adapter
        // exists.
        int[] photoIds = SUB_MENU_RES_IDS[photoCount - 1];
        this.collageAdapter = new ThumbnailAdapter(photoIds,
                new ThumbnailAdapter.OnThumbnailSelectedListener() {
                    @Override
                    public void onThumbnailSelected(int photoId) {
                        // Picking a thumbnail applies the layout with that id on the canvas.
                        CollageArtActivity.this.canvasView.selectLayout(photoId);
                    }
                }, this.colorSelected, this.colorDefault, false, true);
        this.toolRecycler.setAdapter(this.collageAdapter);
        this.toolRecycler.setItemAnimator(new DefaultItemAnimator());

        this.viewFlipper = (ViewFlipper) findViewById(2131362098);
        // Start on child 9, the same child switchPanel(10) shows, so no tool panel is open at
        // launch.
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView cornerAdapter = (RecyclerView) findViewById(2131362494);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.appContext);
        layoutManager2.setOrientation(0);
        this.layoutPanel = (LinearLayout) findViewById(2131362102);
        cornerAdapter.setLayoutManager(layoutManager2);

        // This must run after layoutPanel is found on the line above, because PatternPicker is
        // built with it. It must also run before the next statement, which reads
        // patternPicker.patternAdapter and would throw NullPointerException if patternPicker were
        // still null.
        initFilterList();
        cornerAdapter.setAdapter(this.patternPicker.patternAdapter);
        cornerAdapter.setItemAnimator(new DefaultItemAnimator());
        this.filterList = (RecyclerView) findViewById(2131362492);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this.appContext);
        layoutManager3.setOrientation(0);
        this.filterList.setLayoutManager(layoutManager3);
        if (AppPrefs.canOpenEditor(this)) {
            final HorizontalScrollView scrollPanel = (HorizontalScrollView) findViewById(2131362094);
            scrollPanel.bringToFront();
            // Scroll to the end, then back to the start, to hint that the panel scrolls
            scrollPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 350 ms delay gives layout time to measure the child, since its measured
                    // width is 0 before that. scrollTo clamps a target past the end to the maximum
                    // scroll offset.
                    scrollPanel.scrollTo(scrollPanel.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            scrollPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 17 is View.FOCUS_LEFT, so this returns the panel to its start.
                    scrollPanel.fullScroll(17);

                }
            }, 1500);
        }
        // The task gets both the launch extras and the saved state, and the saved state may be
        // null on a fresh start.
        new PhotoLoadTask().setClickListener(this).execute2(new Bundle[]{bundle, savedInstanceState});
        this.applyButton = (Button) findViewById(2131362019);
        this.addButton = (Button) findViewById(2131362031);
        this.borderButton2 = (Button) findViewById(2131362016);
        this.applyButton2 = (Button) findViewById(2131362040);
        this.undoButton = (Button) findViewById(2131362017);
        this.buttonGridMode = (Button) findViewById(2131362020);
        this.buttonSpacing = (Button) findViewById(2131362018);
        this.buttonCorner = (Button) findViewById(2131362027);
        this.borderButton = (Button) findViewById(2131362030);
        this.buttonRatio = (Button) findViewById(2131362021);
        this.backgroundButton = (Button) findViewById(2131362022);
        this.buttonColor = (Button) findViewById(2131362032);
        this.buttonOpacity = (Button) findViewById(2131362033);
        this.buttonReset = (Button) findViewById(2131362037);
        this.buttonGridToggle = (Button) findViewById(2131362035);
        initViews();
        this.eraserFrame = (FrameLayout) findViewById(2131362214);
        this.eraserContainer = (FrameLayout) findViewById(2131362213);
        this.bottomBar3 = (LinearLayout) findViewById(2131362371);
        this.eraserOverlayPanel = (RelativeLayout) findViewById(2131362368);
        this.bottomLayout = (LinearLayout) findViewById(2131362372);
        this.labelText = (TextView) findViewById(2131362707);
        this.hardnessValueText = (TextView) findViewById(2131362705);
        this.eraserSizeSeekBar = (SeekBar) findViewById(2131362567);
        this.cornerSeekBar = (SeekBar) findViewById(2131362563);
        // These are the initial eraser size and corner values before any user change.
        this.eraserSizeSeekBar.setProgress(25);
        this.cornerSeekBar.setProgress(75);
        this.seekBarAlpha = (SeekBar) findViewById(2131362574);
        this.cornerSeekBar2 = (SeekBar) findViewById(2131362569);
        this.circleSizePaint = (CircleSizePaint) findViewById(2131362088);
        this.circleSizePaint.setShow(false);
        this.backButton = (ImageButton) findViewById(2131361931);
        this.eraseModeLayout = (LinearLayout) findViewById(2131362331);
        this.colorLayout = (LinearLayout) findViewById(2131362335);
        this.blurModeLayout = (LinearLayout) findViewById(2131362338);
        this.blurModeButton = (ImageButton) findViewById(2131361984);
        this.eraseModeButton = (ImageButton) findViewById(2131361953);
        this.eraseModeButton.setSelected(true);
        this.imageButtonDoodle = (ImageButton) findViewById(2131361970);
        bindSeekBars();
        bindModeButtons();

        this.seekBarAlpha = (SeekBar) findViewById(2131362574);
        BitmapUtils2.configureSeekBar(this, this.seekBarAlpha);
        this.seekBarAlpha.setOnSeekBarChangeListener(this.seekListener);

        this.eraserOverlay = (RelativeLayout) findViewById(2131362370);
        this.blurPanel = (LinearLayout) findViewById(2131362367);
        this.focalZoomPanel = (RelativeLayout) findViewById(2131362369);

        this.blurSeekBar = (SeekBar) findViewById(2131362573);

        this.blurSeekBar.setOnSeekBarChangeListener(this.seekListener);
        this.seekBarMotionAngle = (SeekBar) findViewById(2131362572);

        this.seekBarMotionAngle.setOnSeekBarChangeListener(this.seekListener);
        this.rotateSeekBar = (SeekBar) findViewById(2131362570);
        this.rotateSeekBar.setOnSeekBarChangeListener(this.seekListener);

        this.alphaSeekBar2 = (SeekBar) findViewById(2131362571);
        this.alphaSeekBar2.setOnSeekBarChangeListener(this.seekListener);

        this.cornerSeekBar2 = (SeekBar) findViewById(2131362569);
        this.cornerSeekBar2.setOnSeekBarChangeListener(this.seekListener);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only non-null entries are recycled. This runs after super.onDestroy, so nothing should
        // draw these bitmaps afterward.
        if (this.loadedBitmaps != null) {
            for (int i = 0; i < this.loadedBitmaps.length; i++) {
                if (this.loadedBitmaps[i] != null) {
                    this.loadedBitmaps[i].recycle();
                }
            }
        }
        if (this.canvasView != null) {
            if (this.canvasView.layerList != null) {
                for (int j = 0; j < this.canvasView.layerList.size(); j++) {
                    // The curves of every layer are released, and null entries are skipped.
                    for (int k = 0; k < ((CurveSet) this.canvasView.layerList.get(j)).curves.length; k++) {
                        if (((CurveSet) this.canvasView.layerList.get(j)).curves[k] != null) {
                            ((CurveSet) this.canvasView.layerList.get(j)).curves[k].release();
                        }
                    }
                }
            }


            if (this.canvasView.photoBitmaps != null) {
                for (int j = 0; j < this.canvasView.photoBitmaps.length; j++) {
                    if (this.canvasView.photoBitmaps[j] != null) {
                        if (!(this.canvasView.photoBitmaps[j] == null || this.canvasView.photoBitmaps[j].isRecycled())) {
                            this.canvasView.photoBitmaps[j].recycle();
                        }
                        // Each slot is set to null even when its bitmap was already recycled, so
                        // later code finds no stale reference.
                        this.canvasView.photoBitmaps[j] = null;
                    }
                }
            }
        }
        if (this.patternPicker != null) {
            Bitmap bitmap2 = this.patternPicker.currentBitmap;
            if (bitmap2 != null) {
                bitmap2.recycle();
            }
        }
        if (this.canvasView != null) {
            // The filter is released last, after the bitmaps it may have worked on are gone.
            ImageFilter enhancer = this.canvasView.imageFilter;
            if (enhancer != null) {
                enhancer.release();
            }
        }


    }

    public void onEditStickerBtnClick(View view) {
        // Each opening case hides bottomBar3 and shows one sub-panel. The matching closing case
        // shows bottomBar3 again and hides that same sub-panel, so at most one sub-panel replaces
        // the bar.
        switch (view.getId()) {
            case 2131361944:
                bottomBar3.setVisibility(View.VISIBLE);
                blurPanel.setVisibility(View.GONE);
                break;
            case 2131361954:
                eraserView.redo();
                break;
            case 2131361956:
                // Handled by closeEraser(true); the undo and redo cases act on eraserView
                // directly.
                closeEraser(true);
                break;
            case 2131361957:
                eraserView.undo();
                break;
            case 2131361960:
                bottomBar3.setVisibility(View.VISIBLE);
                focalZoomPanel.setVisibility(View.GONE);
                break;
            case 2131361964:
                bottomBar3.setVisibility(View.VISIBLE);
                eraserOverlay.setVisibility(View.GONE);
                break;
            case 2131361972:
                bottomBar3.setVisibility(View.GONE);
                blurPanel.setVisibility(View.VISIBLE);
                int blurAmount = BitmapUtils2.toOpacityPercent(currentSticker.getBlurSticker());
                cornerSeekBar2.setProgress(blurAmount);

                break;
            case 2131361974:
                openEraser();
                break;
            case 2131361975:
                bottomBar3.setVisibility(View.GONE);
                focalZoomPanel.setVisibility(View.VISIBLE);
                // The horizontal focal zoom is shown on rotateSeekBar and the vertical one on
                // alphaSeekBar2. Their listener must read them in that pairing.
                rotateSeekBar.setProgress(currentSticker.getFocalZoomHorizontal());
                alphaSeekBar2.setProgress(currentSticker.getFocalZoomVertical());
                break;
            case 2131361976:
                bottomBar3.setVisibility(View.GONE);
                eraserOverlay.setVisibility(View.VISIBLE);
                // Blur distance and angle are stored as floats and shown times 10, truncated
                // toward zero. A distance of 2.5 gives progress 25, an angle of 1.27 gives 12, and
                // the top of 50 corresponds to a distance of 5.0 under this scaling.
                int blurDist = (int) (currentSticker.getMotionBlurDistance() * 10.0f);
                blurSeekBar.setProgress(blurDist);
                blurSeekBar.setMax(50);
                int blurAngle = (int) (currentSticker.getMotionBlurAngle() * 10.0f);
                seekBarMotionAngle.setProgress(blurAngle);

                break;
            case 2131361979:
                bottomBar3.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                int alpha = currentSticker.getBitmapAlpha();
                seekBarAlpha.setProgress(alpha);
                break;
            case 2131361983:
                bottomBar3.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                break;
            default:
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // IS_PEN_LOCKED is static, so its value is shared by all instances. It is written on every
        // pause under "is_grid_locked2", and any reader must use that same key. commit() writes
        // synchronously, so the value is stored before the pause returns.
        editor.putBoolean("is_grid_locked2", IS_PEN_LOCKED);
        editor.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each piece is created only if it is still null, so a restore after onCreate keeps the
        // existing objects.
        if (this.textStickerView == null) {
            this.textStickerView = new TextStickerView2();
        }
        if (this.eraserStickerManager == null) {
            this.eraserStickerManager = new StickerFragmentHelper();
        }
        // bringToFront calls stack in order, and the last one called ends on top. Going from
        // bottom to top, the stack is stickerContainer, the view after it, viewFlipper, the
        // remaining panels, container, bottomPanel, and finally cornerView.
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(2131362622);
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new ChildChangeListener());
            findViewById(2131362093).bringToFront();

            if (this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(2131362098);
            }
            View panel2 = this.viewFlipper;
            if (panel2 != null) {
                panel2.bringToFront();
            }
            View panel = findViewById(2131362095);
            if (panel != null) {
                panel.bringToFront();
            }
            findViewById(2131362511).bringToFront();
            if (this.container == null) {
                this.container = (ViewGroup) findViewById(2131362092);
            }
            ViewGroup viewGroup = this.container;
            if (viewGroup != null) {
                viewGroup.bringToFront();
            }
            this.bottomPanel = findViewById(2131362579);
            View view = this.bottomPanel;
            if (view != null) {
                view.bringToFront();
                // INVISIBLE rather than GONE, so these panels keep their layout space while
                // hidden.
                this.bottomPanel.setVisibility(View.INVISIBLE);
            }
            this.cornerView = findViewById(2131362578);
            view = this.cornerView;
            if (view != null) {
                view.bringToFront();
                this.cornerView.setVisibility(View.INVISIBLE);
            }
        }
        if (this.textStickerView != null) {
            // This needs stickerContainer, which is set up above, because the text stickers are
            // restored into it.
            this.textStickerView.restoreInstanceState(this.hostFragment, savedInstanceState, this.stickerContainer, this.closeViewId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.textStickerView != null) {
            // Text stickers are written into outState from the same container that
            // onRestoreInstanceState reads them back into.
            this.textStickerView.saveInstanceState(outState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(outState);

    }

    void initFilterList() {
        // The list and its horizontal layout manager are created only once; later calls reuse
        // them. The PatternPicker is rebuilt on every call.
        if (this.filterList == null) {
            this.filterList = (RecyclerView) findViewById(2131362492);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.appContext);
            layoutManager.setOrientation(0);
            this.filterList.setLayoutManager(layoutManager);
        }
        this.filterContainer = (LinearLayout) findViewById(2131362460);
        this.patternPicker = new PatternPicker(this, new BitmapLoadCallback(), this.filterContainer, this.layoutPanel, this.filterList, getResources().getColor(2131099804), this.colorDefault);
        this.patternPicker.setup(this, getResources().getColor(2131099804), this.colorDefault);
    }

    public float lerpValue(int progress, float min, float max) {
        // This maps progress from 0 to 100 linearly onto min..max. For example, progress 25 with
        // min 0.5 and max 2.5 gives 1.0. Progress is not clamped, so 150 gives 3.5.
        return ((max - min) * ((float) progress)) / 100.0f + min;
    }

    void updateGridLockIcon() {
        // While locked, the grid-mode button (the same id as buttonGridMode) is hidden and the
        // icon shows the locked state.
        if (IS_PEN_LOCKED) {
            this.buttonGridToggle.setCompoundDrawablesWithIntrinsicBounds(0, 2131231505, 0, 0);
            findViewById(2131362020).setVisibility(View.GONE);
            return;
        }
        this.buttonGridToggle.setCompoundDrawablesWithIntrinsicBounds(0, 2131231567, 0, 0);
        findViewById(2131362020).setVisibility(View.VISIBLE);
    }

    /**
     * Panels 0 to 8 map to the flipper child with the same index, and panel 10 maps to child 9.
     * Any other id changes no child, but selectTool(0) and the showColorPanel check still run.
     * Nothing happens at all while viewFlipper is null.
     */
    void switchPanel(int panelId) {
        if (this.viewFlipper != null) {
            // Tool 0 is selected first, then each branch selects its own tool. Panel 0 therefore
            // ends with tool 0 and panel 10 with -1.
            selectTool(0);
            int currentIndex = this.viewFlipper.getDisplayedChild();
            if (currentIndex != 1) {
                showColorPanel();
            }
            if (panelId == 0) {
                if (currentIndex != 0) {
                    this.viewFlipper.setInAnimation(this.animSlideInRight);
                    this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    this.viewFlipper.setDisplayedChild(0);
                }
            } else if (panelId == 1) {
                selectTool(1);
                if (currentIndex != 1) {
                    if (currentIndex == 0) {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    } else {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(1);
                }
            } else if (panelId == 2) {
                selectTool(2);
                if (currentIndex != 2) {
                    if (currentIndex == 0 || currentIndex == 1) {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    } else {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(2);
                }
            } else if (panelId == 3) {
                selectTool(3);
                if (currentIndex != 3) {
                    if (currentIndex == 10) {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    } else {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    }
                    this.viewFlipper.setDisplayedChild(3);
                }
            } else if (panelId == 4) {
                selectTool(4);
                if (currentIndex != 4) {
                    if (currentIndex == 0) {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    } else {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(4);
                }
            } else if (panelId == 5) {
                selectTool(5);
                if (currentIndex != 5) {
                    // Coming from a lower-numbered child, the new panel fades in while the old one
                    // slides out left. Otherwise it slides in from the right while the old one
                    // fades.
                    if (currentIndex < 5) {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    } else {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(5);
                }
            } else if (panelId == 6) {
                selectTool(6);
                if (currentIndex != 6) {
                    if (currentIndex < 6) {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    } else {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(6);
                }
            } else if (panelId == 7) {
                selectTool(7);
                if (currentIndex != 7) {
                    if (currentIndex < 7) {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    } else {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(7);
                }
            } else if (panelId == 8) {
                selectTool(8);
                if (currentIndex != 8) {
                    if (currentIndex < 8) {
                        this.viewFlipper.setInAnimation(this.fadeInAnimation);
                        this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    } else {
                        this.viewFlipper.setInAnimation(this.animSlideInRight);
                        this.viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(8);
                }
            }
            // Panel 10 hides the tools and shows the flipper's empty child
            if (panelId == 10) {
                selectTool(-1);
                if (currentIndex != 10) {
                    this.viewFlipper.setInAnimation(this.fadeInAnimation);
                    this.viewFlipper.setOutAnimation(this.animSlideOutLeft);
                    this.viewFlipper.setDisplayedChild(9);
                }
            }
        }
    }

    class ConfirmDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // -1 is DialogInterface.BUTTON_POSITIVE. Only that button toggles edit mode; every
                // other button closes the dialog with no action.
                case -1:
                    toggleEditMode();
                    return;
                default:
                    return;
            }
        }
    }
}
