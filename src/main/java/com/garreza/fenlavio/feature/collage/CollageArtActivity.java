/*
 * Drives a photo collage editor. A background task decodes the photos named in the launch extras,
 * then builds a CollageCanvasView that places them in cells taken from ShapeHolder templates, with
 * a FrameLayout on top for pen strokes and a container for stickers and text. Button taps go
 * through myClickHandler and switchPanel, which flips a ViewFlipper between tool panels and
 * highlights the matching tab; most seek bars feed one shared listener that adjusts spacing,
 * corners, borders and sticker effects. The activity arrays bitmaps and parameters are moved
 * together with the canvas cells when pieces are swapped or reordered, and the canvas can be built
 * only after PhotoLoadTask has filled bitmaps. Saving renders the canvas, stickers and pen layers
 * into one bitmap on the UI thread while SaveTask waits, then saves, shares or opens a result
 * screen depending on the save mode.
 */
package com.garreza.fenlavio.feature.collage;

import app.util.AdHelper;
import app.util.AdsInitializer;
import app.util.AlbumLoader;
import app.util.AppPrefs;
import app.util.BitmapUtils2;
import app.util.ColorPalettes;
import app.util.DialogHelper;
import app.util.LoadingDialog;
import app.util.MatrixUtils;
import app.util.PatternPicker;
import app.util.ScreenSize;
import app.storage.StorageUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.erasersticker.EraserView;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerData;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.garreza.fenlavio.feature.shop.ShopActivity;
import com.garreza.fenlavio.model.ItemColor;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker;
import com.garreza.fenlavio.widgets.customview.CircleSizePaint;
import com.garreza.fenlavio.widgets.textsticker.TextData;
import com.garreza.fenlavio.widgets.textsticker.TextDecorView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerHelper;
import com.bramerel.frame.async.MyAsyncTask2;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import contour.CollageCell;
import contour.ContourSolver;
import contour.CurveSet;
import contour.Edge;
import filter.ImageFilter;
import gesture.RotationGestureDetector;
import icons.IconDrawer;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker.OnColorChangedListener;
import shape.Contour;
import shape.ShapeHolder;
import shape.Vertex;
import sticker.ui.StickerPickerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The View.OnClickListener onClick below is empty; the button logic lives in the View-taking
 * handlers myClickHandler, onClickPent and onEditStickerBtnClick, while sticker picks arrive
 * through the StickerChangeListener callback onItemChanged.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
        implements StickerChangeListener, View.OnClickListener {
    public static int FROM_CODE = 123;

    /**
     * Drawables read with the same index as bottomButtons. selectTool puts this array's entry on
     * the button it is leaving, so position i here must describe the same tab as bottomButtons[i].
     */
    private static final int[] SELECTED_ICON_RES = {R.drawable.collage_tab_layout, R.drawable.ic_menu_sticker, R.drawable.ic_menu_frame, R.drawable.collage_tab_border, R.drawable.collage_tab_colour,
            R.drawable.ic_menu_blur, R.drawable.collage_tab_frames, R.drawable.collage_tab_sticker, R.drawable.collage_tab_draw, R.drawable.collage_tab_text};

    /**
     * The drawable selectTool puts on the newly chosen tab. It is read with the same index as
     * SELECTED_ICON_RES, so both arrays need the same length and order.
     */
    private static final int[] UNSELECTED_ICON_RES = {R.drawable.collage_tab_layout_selected, R.drawable.ic_menu_sticker_selected, R.drawable.ic_menu_frame_selected, R.drawable.collage_tab_border_selected, R.drawable.collage_tab_colour_selected,
            R.drawable.ic_menu_blur_selected, R.drawable.collage_tab_frames_selected, R.drawable.collage_tab_sticker_selected, R.drawable.collage_tab_draw_selected, R.drawable.collage_tab_text};

    /**
     * Static lock flag passed into nearly every CollageCell call. onPause saves it under
     * is_grid_locked2, onLoadFinished reads it back unless is_scrap_book was set, and
     * toggleEditMode flips it and pushes the new value to the cells.
     */
    public static boolean IS_PEN_LOCKED = false;
    // Collage layout shapes, indexed by photo count - 1
    private static int[][] SUB_MENU_RES_IDS = new int[15][];
    /**
     * Bound to seek_border. Its progress divided by 4, held between 0 and 25, becomes the level
     * given to loadImage; onActivityResult sets it to currentIndex * 4, so a level of 14 shows as
     * 56.
     */
    SeekBar seekBarBorder;
    private SeekBar hardnessSeekBar;
    /**
     * Bound to seek_rotate. Its progress is the width handed to applyScale, which sets the zoom of
     * the collage inside its box. showFrameOptions, loadImage and applyLayoutMode also move it in
     * code, and each such setProgress goes back through seekListener.
     */
    SeekBar spacingSeekBar;
    private TextView labelText;
    private View bottomBar;
    /**
     * Bound to seekbar_border. It is the second border bar; the shared listener copies its value
     * onto seekBarBorder and the other way round, and tells loadImage which of the two changed.
     */
    SeekBar blurBar;
    private TextView hardnessValueText;
    private View bottomBar2;
    /**
     * Bound to seek_scale; its progress goes to setPieceScale for the layout that is currently
     * shown.
     */
    SeekBar scaleSeekBar;
    private CircleSizePaint circleSizePaint;
    private SeekBar brushSeekBar;
    View cornerView;
    ImageButton backButton;
    private TextView sizeText;
    LinearLayout eraseModeLayout;
    private ImageView previewImage;
    View bottomPanel;
    LinearLayout colorLayout;
    /**
     * The pen layer receiving the current stroke. addDrawingLayer replaces it on each new touch
     * down, so earlier strokes stay in their own views.
     */
    DrawPathView drawingView;
    private Animation animSlideInRight;
    LinearLayout blurModeLayout;
    private Animation animSlideOutLeft;
    ImageButton eraseModeButton;
    private Animation fadeInAnimation;
    ImageButton imageButtonDoodle;
    private LoadingDialog loadingDialog;
    private Animation fadeAnimation;
    ImageButton blurModeButton;
    private LinearLayout bottomLayout;
    StickerFragmentHelper eraserStickerManager;
    private SeekBar seekBarAlpha;
    private EraserView eraserView;
    /**
     * Tab buttons, looked up on the first selectTool call. Index 9 (text) is recorded as selected
     * but never given the highlight drawable.
     */
    Button[] bottomButtons;
    private StickerView currentSticker;
    FrameLayout stickerContainer;
    private StickerView newSticker;
    private RelativeLayout eraserOverlay;
    /**
     * Decoded photos, one per cell, filled by PhotoLoadTask. The canvas constructor reads
     * bitmaps.length, so this must be set before CollageCanvasView is built.
     */
    Bitmap[] bitmaps;
    TextStickerHelper textStickerView;
    private LinearLayout blurPanel;
    /**
     * Pixels kept free above the collage (92 dp); updateOffsets centres the collage box between
     * this and canvasHeight2 minus bottomOffset.
     */
    float topOffset;
    private RelativeLayout focalZoomPanel;
    /**
     * Pixels kept free below the collage (140 dp), subtracted from canvasHeight2 in updateOffsets.
     */
    float bottomOffset;
    private SeekBar blurSeekBar;
    /**
     * Tool panels. Child 9 is the empty panel shown when no tool is open; switchPanel maps panel
     * 10 onto it.
     */
    ViewFlipper viewFlipper;
    private SeekBar seekBarMotionAngle;
    /**
     * Layout thumbnails for the current photo count. The selection callback hands the reported
     * value straight to canvasView.selectLayout as a layout index.
     */
    ThumbnailAdapter collageAdapter;
    /**
     * Display width in pixels. The canvas view is this wide, and both the width and the height of
     * the collage box are measured against it through widthRatio and heightRatio.
     */
    int canvasWidth;
    private SeekBar stickerBlurSeekBar;
    RecyclerView toolRecycler;
    private SeekBar focalHorizontalSeekBar;
    CollageCanvasView canvasView;
    private AlertDialog dialog;
    private SeekBar focalVerticalSeekBar;
    LinearLayout layoutPanel;
    private LinearLayout filterContainer;
    private boolean flatCorners;
    int colorSelected;
    int colorDefault;
    private StickerPickerFragment bitmapLoader;
    /**
     * View id of the tab that opened the current panel, or -1. myClickHandler compares each tap
     * with it so a second tap on the same tab closes the panel.
     */
    private int lastClickedId;
    private Bitmap previewBitmap;
    ViewGroup container;
    private Bitmap overlayBitmap;
    /**
     * How many pen layers in drawingViews are attached to drawingFrame. Entries at or past this
     * index are undone strokes kept for redo.
     */
    private int pathCount;
    CropFragment cropFragment;
    private TextView titleText2;
    private int drawColor;
    private RecyclerView colorRecycler;
    private ColorAdapter colorAdapter;
    int canvasHeight2;
    private Button deleteButton;
    private String[] categoryNames;
    private Button swapButton;
    private ArrayList stickerList;
    private Button fillButton;
    ColorListPicker colorPicker;
    private Button fitButton;
    private Button cropButton;
    /**
     * Rotation detector built by the canvas constructor; the canvas feeds it touch events only
     * when isDrawing is set.
     */
    private RotationGestureDetector filterHelper;
    private Button rotateLeftButton;
    private Button rotateRightButton;
    RelativeLayout canvasContainer;
    private Button flipHorizontalButton;
    private Button flipVerticalButton;
    private Button zoomInButton;
    NinePatchDrawable frameDrawable;
    private Button zoomOutButton;
    Button buttonTool;
    private Button moreButton;
    /**
     * One Parameter per photo, created in PhotoLoadTask in the same order as bitmaps;
     * redrawSelected gives an entry a fresh id after a crop.
     */
    Parameter[] parameters;
    private Button framesButton;
    PatternPicker patternPicker;
    private Button modeButton;
    /**
     * Ratio buttons, looked up on the first highlightToolButton call in the order of
     * RATIO_BUTTON_IDS.
     */
    Button[] buttonArray;
    private Button lockButton;
    RecyclerView filterList;
    private FrameLayout eraserFrame;
    private FrameLayout eraserContainer;
    SeekBar cornerSeekBar;
    private LinearLayout bottomBar3;
    SeekBar frameCountSeekBar;
    private RelativeLayout eraserOverlayPanel;
    private FrameLayout drawingFrame;
    SeekBar strokeWidthSeekBar;
    private SeekBar eraserSizeSeekBar;
    private final int tabScrap;
    private final int tabBorder;
    private final int tabBackground;
    private final int tabEffect;
    private final int tabAdjust;
    private final int tabFrame;
    private final int tabEmoji;
    private final int tabSticker;
    private final int tabDoodle;
    private final int tabApply;
    private final int tabStickerEdit;
    private int currentTab;
    private final int touchNone;
    private final int touchDrag;
    private final int touchZoom;
    /**
     * Every pen layer made since the last discard, in creation order. The first pathCount are
     * attached; the rest are detached but kept so drawNextPen can put them back.
     */
    private ArrayList drawingViews;
    /**
     * Set when a save starts. After that, back on the idle screen finishes directly instead of
     * asking for confirmation.
     */
    private boolean finishOnBack;
    /**
     * Pen paint shared by all DrawPathViews through getPaint. A colour or width change therefore
     * affects the stroke in progress and later strokes, while finished strokes are already baked
     * into their layer bitmaps.
     */
    private Paint paint;
    private boolean modified;
    private final int shopRequestCode;
    private final String shopFragmentTag;
    int itemCount;
    Activity hostActivity;
    FragmentActivity hostFragment;
    /**
     * Set when a background image arrives before the canvas exists; the canvas constructor then
     * applies it and clears the flag.
     */
    boolean hasCanvas;
    /**
     * Background blur level passed to loadImage. loadImage overwrites it with the filter id it
     * reports, and getMaxStickers and setStickerId read and write it.
     */
    private int currentIndex;
    /**
     * Resize icon handed to every CollageCell; decoded only when isDrawing is set, otherwise null.
     */
    Bitmap mainBitmap;
    Bitmap backupBitmap;
    Context appContext;
    CropFragment.CropCallback cropListener;
    DialogInterface.OnClickListener clickListener;
    boolean isDrawing;
    boolean isShape;
    boolean isSquareCollage;
    /**
     * Scratch matrix returned by getCurrentMatrix; its contents change on every call.
     */
    Matrix drawMatrix;
    SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * Width part of the aspect ratio; fitScale divides currentScale by it, so 16:9 sets startX 16
     * and currentScale 9.
     */
    float startX;
    /**
     * Height part of the aspect ratio, paired with startX.
     */
    float currentScale;
    /**
     * Display density. showFrameOptions and the stroke-width bar replace zero or negative values
     * with 1 before using it.
     */
    float density;
    /**
     * True while the corner panel is open; back and its close button hide the panel and clear it.
     */
    boolean effectPanelShown;
    /**
     * Container id for the crop fragment; it is brought to front before the fragment is added.
     */
    int activeIndex;
    /**
     * True while the swap panel is open. The next piece tap then exchanges the tapped piece with
     * the previously active one instead of selecting it.
     */
    boolean isAnimating;
    /**
     * Container id that TextStickerHelper uses for the text editor.
     */
    int closeViewId;
    /**
     * Index of the highlighted tab, or -1 for none; selectTool resets this tab's look before
     * highlighting a new one.
     */
    private int selectedButton;
    private int pendingDisplayChild;
    /**
     * Time of the last applied border change; the border bars skip updates that come within 350 ms
     * of it.
     */
    private long lastClickTime;
    private final long clickInterval;
    private EraserView.UndoRedoListener undoRedoListener;
    private StickerView.StickerActionListener editModeListener;
    /**
     * Strokes undone and not yet redone. A new stroke that starts while this is above zero drops
     * those strokes for good.
     */
    private int undoneCount;
    private boolean drawInitialized;
    /**
     * Pen input handler, attached to drawingFrame only while tab 8 is selected.
     */
    private View.OnTouchListener drawTouchListener;
    private boolean isBusy;
    static {
        // Row k lists the layout thumbnails for k + 1 photos. onCreate and onLoadFinished index
        // this array by photo count minus 1, so the count must lie between 1 and 15.
        SUB_MENU_RES_IDS[0] = new int[]{R.drawable.layout_thumb_1_0, R.drawable.layout_thumb_1_1, R.drawable.layout_thumb_1_2, R.drawable.layout_thumb_1_3, R.drawable.layout_thumb_1_4, R.drawable.layout_thumb_1_5, R.drawable.layout_thumb_1_6,
                R.drawable.layout_thumb_1_7, R.drawable.layout_thumb_1_8, R.drawable.layout_thumb_1_9, R.drawable.layout_thumb_1_10, R.drawable.layout_thumb_1_11, R.drawable.layout_thumb_1_12, R.drawable.layout_thumb_1_13, R.drawable.layout_thumb_1_14,
                R.drawable.layout_thumb_1_15, R.drawable.layout_thumb_1_16, R.drawable.layout_thumb_1_17, R.drawable.layout_thumb_1_18, R.drawable.layout_thumb_1_19, R.drawable.layout_thumb_1_20, R.drawable.layout_thumb_1_21, R.drawable.layout_thumb_1_22,
                R.drawable.layout_thumb_1_23, R.drawable.layout_thumb_1_24, R.drawable.layout_thumb_1_25, R.drawable.layout_thumb_1_26, R.drawable.layout_thumb_1_27, R.drawable.layout_thumb_1_28, R.drawable.layout_thumb_1_29, R.drawable.layout_thumb_1_30,
                R.drawable.layout_thumb_1_31, R.drawable.layout_thumb_1_32, R.drawable.layout_thumb_1_33, R.drawable.layout_thumb_1_34, R.drawable.layout_thumb_1_35, R.drawable.layout_thumb_1_36, R.drawable.layout_thumb_1_37, R.drawable.layout_thumb_1_38,
                R.drawable.layout_thumb_1_39, R.drawable.layout_thumb_1_40, R.drawable.layout_thumb_1_41, R.drawable.layout_thumb_1_42, R.drawable.layout_thumb_1_43, R.drawable.layout_thumb_1_44, R.drawable.layout_thumb_1_45, R.drawable.layout_thumb_1_46,
                R.drawable.layout_thumb_1_47, R.drawable.layout_thumb_1_48, R.drawable.layout_thumb_1_49, R.drawable.layout_thumb_1_50, R.drawable.layout_thumb_1_51, R.drawable.layout_thumb_1_52, R.drawable.layout_thumb_1_53, R.drawable.layout_thumb_1_54,
                R.drawable.layout_thumb_1_55, R.drawable.layout_thumb_1_56, R.drawable.layout_thumb_1_57, R.drawable.layout_thumb_1_58, R.drawable.layout_thumb_1_59, R.drawable.layout_thumb_1_60, R.drawable.layout_thumb_1_61, R.drawable.layout_thumb_1_62,
                R.drawable.layout_thumb_1_63, R.drawable.layout_thumb_1_64, R.drawable.layout_thumb_1_65, R.drawable.layout_thumb_1_66, R.drawable.layout_thumb_1_67, R.drawable.layout_thumb_1_68, R.drawable.layout_thumb_1_69, R.drawable.layout_thumb_1_70};
        SUB_MENU_RES_IDS[1] = new int[]{R.drawable.layout_thumb_2_0, R.drawable.layout_thumb_2_1, R.drawable.layout_thumb_2_2, R.drawable.layout_thumb_2_3, R.drawable.layout_thumb_2_4, R.drawable.layout_thumb_2_5, R.drawable.layout_thumb_2_6,
                R.drawable.layout_thumb_2_7, R.drawable.layout_thumb_2_8, R.drawable.layout_thumb_2_9, R.drawable.layout_thumb_2_10, R.drawable.layout_thumb_2_11, R.drawable.layout_thumb_2_12, R.drawable.layout_thumb_2_13, R.drawable.layout_thumb_2_14,
                R.drawable.layout_thumb_2_15, R.drawable.layout_thumb_2_16, R.drawable.layout_thumb_2_17, R.drawable.layout_thumb_2_18, R.drawable.layout_thumb_2_19, R.drawable.layout_thumb_2_20, R.drawable.layout_thumb_2_21, R.drawable.layout_thumb_2_22,
                R.drawable.layout_thumb_2_23, R.drawable.layout_thumb_2_24, R.drawable.layout_thumb_2_25, R.drawable.layout_thumb_2_26, R.drawable.layout_thumb_2_27, R.drawable.layout_thumb_2_28, R.drawable.layout_thumb_2_29, R.drawable.layout_thumb_2_30};
        SUB_MENU_RES_IDS[2] = new int[]{R.drawable.layout_thumb_3_0, R.drawable.layout_thumb_3_1, R.drawable.layout_thumb_3_2, R.drawable.layout_thumb_3_3, R.drawable.layout_thumb_3_4, R.drawable.layout_thumb_3_5, R.drawable.layout_thumb_3_6,
                R.drawable.layout_thumb_3_7, R.drawable.layout_thumb_3_8, R.drawable.layout_thumb_3_9, R.drawable.layout_thumb_3_10, R.drawable.layout_thumb_3_11, R.drawable.layout_thumb_3_12, R.drawable.layout_thumb_3_13, R.drawable.layout_thumb_3_14,
                R.drawable.layout_thumb_3_15, R.drawable.layout_thumb_3_16, R.drawable.layout_thumb_3_17, R.drawable.layout_thumb_3_18, R.drawable.layout_thumb_3_19, R.drawable.layout_thumb_3_20, R.drawable.layout_thumb_3_21, R.drawable.layout_thumb_3_22,
                R.drawable.layout_thumb_3_23, R.drawable.layout_thumb_3_24, R.drawable.layout_thumb_3_25, R.drawable.layout_thumb_3_26, R.drawable.layout_thumb_3_27, R.drawable.layout_thumb_3_28, R.drawable.layout_thumb_3_29, R.drawable.layout_thumb_3_30,
                R.drawable.layout_thumb_3_31, R.drawable.layout_thumb_3_32, R.drawable.layout_thumb_3_33, R.drawable.layout_thumb_3_34, R.drawable.layout_thumb_3_35, R.drawable.layout_thumb_3_36, R.drawable.layout_thumb_3_37, R.drawable.layout_thumb_3_38,
                R.drawable.layout_thumb_3_39, R.drawable.layout_thumb_3_40, R.drawable.layout_thumb_3_41, R.drawable.layout_thumb_3_42, R.drawable.layout_thumb_3_43, R.drawable.layout_thumb_3_44, R.drawable.layout_thumb_3_45, R.drawable.layout_thumb_3_46,
                R.drawable.layout_thumb_3_47, R.drawable.layout_thumb_3_48, R.drawable.layout_thumb_3_49, R.drawable.layout_thumb_3_50, R.drawable.layout_thumb_3_51, R.drawable.layout_thumb_3_52, R.drawable.layout_thumb_3_53};
        SUB_MENU_RES_IDS[3] = new int[]{R.drawable.layout_thumb_4_0, R.drawable.layout_thumb_4_1, R.drawable.layout_thumb_4_2, R.drawable.layout_thumb_4_3, R.drawable.layout_thumb_4_4, R.drawable.layout_thumb_4_5, R.drawable.layout_thumb_4_6,
                R.drawable.layout_thumb_4_7, R.drawable.layout_thumb_4_8, R.drawable.layout_thumb_4_9, R.drawable.layout_thumb_4_10, R.drawable.layout_thumb_4_11, R.drawable.layout_thumb_4_12, R.drawable.layout_thumb_4_13, R.drawable.layout_thumb_4_14,
                R.drawable.layout_thumb_4_15, R.drawable.layout_thumb_4_16, R.drawable.layout_thumb_4_17, R.drawable.layout_thumb_4_18, R.drawable.layout_thumb_4_19, R.drawable.layout_thumb_4_20, R.drawable.layout_thumb_4_21, R.drawable.layout_thumb_4_22,
                R.drawable.layout_thumb_4_23, R.drawable.layout_thumb_4_24, R.drawable.layout_thumb_4_25, R.drawable.layout_thumb_4_26, R.drawable.layout_thumb_4_27, R.drawable.layout_thumb_4_28, R.drawable.layout_thumb_4_29, R.drawable.layout_thumb_4_30,
                R.drawable.layout_thumb_4_31, R.drawable.layout_thumb_4_32, R.drawable.layout_thumb_4_33, R.drawable.layout_thumb_4_34, R.drawable.layout_thumb_4_35, R.drawable.layout_thumb_4_36};
        SUB_MENU_RES_IDS[4] = new int[]{R.drawable.layout_thumb_5_0, R.drawable.layout_thumb_5_1, R.drawable.layout_thumb_5_2, R.drawable.layout_thumb_5_3, R.drawable.layout_thumb_5_4, R.drawable.layout_thumb_5_5, R.drawable.layout_thumb_5_6,
                R.drawable.layout_thumb_5_7, R.drawable.layout_thumb_5_8, R.drawable.layout_thumb_5_9, R.drawable.layout_thumb_5_10, R.drawable.layout_thumb_5_11, R.drawable.layout_thumb_5_12, R.drawable.layout_thumb_5_13, R.drawable.layout_thumb_5_14,
                R.drawable.layout_thumb_5_15, R.drawable.layout_thumb_5_16, R.drawable.layout_thumb_5_17, R.drawable.layout_thumb_5_18, R.drawable.layout_thumb_5_19, R.drawable.layout_thumb_5_20, R.drawable.layout_thumb_5_21, R.drawable.layout_thumb_5_22,
                R.drawable.layout_thumb_5_23, R.drawable.layout_thumb_5_24, R.drawable.layout_thumb_5_25, R.drawable.layout_thumb_5_26, R.drawable.layout_thumb_5_27, R.drawable.layout_thumb_5_28, R.drawable.layout_thumb_5_29, R.drawable.layout_thumb_5_30,
                R.drawable.layout_thumb_5_31, R.drawable.layout_thumb_5_32, R.drawable.layout_thumb_5_33, R.drawable.layout_thumb_5_34, R.drawable.layout_thumb_5_35, R.drawable.layout_thumb_5_36};
        SUB_MENU_RES_IDS[5] = new int[]{R.drawable.layout_thumb_6_0, R.drawable.layout_thumb_6_1, R.drawable.layout_thumb_6_2, R.drawable.layout_thumb_6_3, R.drawable.layout_thumb_6_4, R.drawable.layout_thumb_6_5, R.drawable.layout_thumb_6_6,
                R.drawable.layout_thumb_6_7, R.drawable.layout_thumb_6_8, R.drawable.layout_thumb_6_9, R.drawable.layout_thumb_6_10, R.drawable.layout_thumb_6_11, R.drawable.layout_thumb_6_12, R.drawable.layout_thumb_6_13, R.drawable.layout_thumb_6_14,
                R.drawable.layout_thumb_6_15, R.drawable.layout_thumb_6_16};
        SUB_MENU_RES_IDS[6] = new int[]{R.drawable.layout_thumb_7_0, R.drawable.layout_thumb_7_1, R.drawable.layout_thumb_7_2, R.drawable.layout_thumb_7_3, R.drawable.layout_thumb_7_4, R.drawable.layout_thumb_7_5, R.drawable.layout_thumb_7_6,
                R.drawable.layout_thumb_7_7, R.drawable.layout_thumb_7_8, R.drawable.layout_thumb_7_9, R.drawable.layout_thumb_7_10, R.drawable.layout_thumb_7_11};
        SUB_MENU_RES_IDS[7] = new int[]{R.drawable.layout_thumb_8_0, R.drawable.layout_thumb_8_1, R.drawable.layout_thumb_8_2, R.drawable.layout_thumb_8_3, R.drawable.layout_thumb_8_4, R.drawable.layout_thumb_8_5, R.drawable.layout_thumb_8_6,
                R.drawable.layout_thumb_8_7, R.drawable.layout_thumb_8_8, R.drawable.layout_thumb_8_9, R.drawable.layout_thumb_8_10, R.drawable.layout_thumb_8_11, R.drawable.layout_thumb_8_12, R.drawable.layout_thumb_8_13, R.drawable.layout_thumb_8_14,
                R.drawable.layout_thumb_8_15, R.drawable.layout_thumb_8_16};
        SUB_MENU_RES_IDS[8] = new int[]{R.drawable.layout_thumb_9_0, R.drawable.layout_thumb_9_1, R.drawable.layout_thumb_9_2, R.drawable.layout_thumb_9_3, R.drawable.layout_thumb_9_4, R.drawable.layout_thumb_9_5, R.drawable.layout_thumb_9_6,
                R.drawable.layout_thumb_9_7, R.drawable.layout_thumb_9_8, R.drawable.layout_thumb_9_9, R.drawable.layout_thumb_9_10, R.drawable.layout_thumb_9_11, R.drawable.layout_thumb_9_12, R.drawable.layout_thumb_9_13};
        SUB_MENU_RES_IDS[9] = new int[]{R.drawable.layout_thumb_10_0, R.drawable.layout_thumb_10_1, R.drawable.layout_thumb_10_2, R.drawable.layout_thumb_10_3, R.drawable.layout_thumb_10_4, R.drawable.layout_thumb_10_5, R.drawable.layout_thumb_10_6,
                R.drawable.layout_thumb_10_7, R.drawable.layout_thumb_10_8, R.drawable.layout_thumb_10_9};
        SUB_MENU_RES_IDS[10] = new int[]{R.drawable.layout_thumb_11_0, R.drawable.layout_thumb_11_1, R.drawable.layout_thumb_11_2, R.drawable.layout_thumb_11_3, R.drawable.layout_thumb_11_4, R.drawable.layout_thumb_11_5, R.drawable.layout_thumb_11_6,
                R.drawable.layout_thumb_11_7, R.drawable.layout_thumb_11_8, R.drawable.layout_thumb_11_9, R.drawable.layout_thumb_11_10, R.drawable.layout_thumb_11_11, R.drawable.layout_thumb_11_12};
        SUB_MENU_RES_IDS[11] = new int[]{R.drawable.layout_thumb_12_0, R.drawable.layout_thumb_12_1, R.drawable.layout_thumb_12_2, R.drawable.layout_thumb_12_3, R.drawable.layout_thumb_12_4, R.drawable.layout_thumb_12_5, R.drawable.layout_thumb_12_6,
                R.drawable.layout_thumb_12_7, R.drawable.layout_thumb_12_8};
        SUB_MENU_RES_IDS[12] = new int[]{R.drawable.layout_thumb_13_0, R.drawable.layout_thumb_13_1, R.drawable.layout_thumb_13_2, R.drawable.layout_thumb_13_3, R.drawable.layout_thumb_13_4, R.drawable.layout_thumb_13_5, R.drawable.layout_thumb_13_6,
                R.drawable.layout_thumb_13_7, R.drawable.layout_thumb_13_8, R.drawable.layout_thumb_13_9};
        SUB_MENU_RES_IDS[13] = new int[]{R.drawable.layout_thumb_14_0, R.drawable.layout_thumb_14_1, R.drawable.layout_thumb_14_2, R.drawable.layout_thumb_14_3, R.drawable.layout_thumb_14_4, R.drawable.layout_thumb_14_5, R.drawable.layout_thumb_14_6,
                R.drawable.layout_thumb_14_7, R.drawable.layout_thumb_14_8, R.drawable.layout_thumb_14_9, R.drawable.layout_thumb_14_10, R.drawable.layout_thumb_14_11, R.drawable.layout_thumb_14_12};
        SUB_MENU_RES_IDS[14] = new int[]{R.drawable.layout_thumb_15_0, R.drawable.layout_thumb_15_1, R.drawable.layout_thumb_15_2, R.drawable.layout_thumb_15_3, R.drawable.layout_thumb_15_4, R.drawable.layout_thumb_15_5, R.drawable.layout_thumb_15_6,
                R.drawable.layout_thumb_15_7, R.drawable.layout_thumb_15_8, R.drawable.layout_thumb_15_9};
    }

    // Tab indices 0–10 match the indices used by switchPanel and selectTool: 8 is doodle,
    // which enables canvas drawing, and 10 is sticker edit. A currentTab of -1 means no tab is
    // open.
    public CollageArtActivity() {
        tabScrap = 0;
        tabBorder = 1;
        tabBackground = 2;
        tabEffect = 3;
        tabAdjust = 4;
        tabFrame = 5;
        tabEmoji = 6;
        tabSticker = 7;
        tabDoodle = 8;
        tabApply = 9;
        tabStickerEdit = 10;
        currentTab = -1;
        touchNone = 0;
        touchDrag = 1;
        touchZoom = 2;
        // Starts empty; each stroke adds one DrawPathView here through addDrawingLayer.
        drawingViews = new ArrayList<>();
        finishOnBack = false;
        paint = new Paint();
        modified = false;
        // Request code for the shop screen. onActivityResult tests 2311 literally, so the two must
        // stay equal.
        shopRequestCode = 2311;
        shopFragmentTag = "ShopFragmentTab";
        // Number of ratio buttons. highlightToolButton reads RATIO_BUTTON_IDS up to this count, so
        // it must not exceed that array's 11 entries.
        itemCount = 11;
        // The activity itself under the names the helpers and inner classes use.
        hostActivity = this;
        hostFragment = this;
        // No background image is pending before the canvas exists.
        hasCanvas = false;
        // The default blur level of the background, applied in showFrameOptions.
        currentIndex = 14;
        mainBitmap = null;
        backupBitmap = null;
        appContext = this;
        // Both crop outcomes remove the crop fragment; onCrop first hands the rectangle to the
        // canvas.
        cropListener = new CropFragment.CropCallback() {
            @Override
            public void onCancel() {
                CollageArtActivity.this.getSupportFragmentManager().beginTransaction().remove(CollageArtActivity.this.cropFragment).commitAllowingStateLoss();
            }

            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                // redrawSelected may recycle the bitmap the fragment was given, so the fragment's
                // reference is cleared only after the canvas has its cropped copy.
                CollageArtActivity.this.canvasView.redrawSelected(left, top, right, bottom);
                CollageArtActivity.this.cropFragment.setBitmap(null);
                CollageArtActivity.this.getSupportFragmentManager().beginTransaction().remove(CollageArtActivity.this.cropFragment).commitAllowingStateLoss();
            }
        };
        // Button handler for the grid-locked dialog; only the positive button toggles the lock.
        clickListener = new ConfirmDialogListener();
        isDrawing = false;
        isShape = false;
        drawMatrix = new Matrix();
        // One listener for most seek bars; it tells them apart by view id.
        seekListener = new SeekBarChangeListener();
        // Start with a 1:1 aspect ratio.
        startX = 1.0F;
        currentScale = 1.0F;
        density = 1.0F;
        effectPanelShown = false;
        // The crop fragment goes into collage_crop_container.
        activeIndex = R.id.collage_crop_container;
        isAnimating = false;
        closeViewId = R.id.collage_text_editor_container;
        selectedButton = -1;
        lastClickTime = 0L;
        clickInterval = 350L;
        // Keeps the eraser's undo and redo buttons enabled only while the EraserView reports
        // history in that direction.
        undoRedoListener = new EraserView.UndoRedoListener() {
            @Override
            public void onUndoUnavailable() {
                CollageArtActivity.this.findViewById(R.id.eraser_undo).setEnabled(false);
            }

            @Override
            public void onRedoAvailable() {
                CollageArtActivity.this.findViewById(R.id.eraser_redo).setEnabled(true);
            }

            @Override
            public void onUndoAvailable() {
                CollageArtActivity.this.findViewById(R.id.eraser_undo).setEnabled(true);
            }

            @Override
            public void onRedoUnavailable() {
                CollageArtActivity.this.findViewById(R.id.eraser_redo).setEnabled(false);
            }
        };
        // Sticker edit mode. Entering closes the tool panel, forgets the last tab so the next tap
        // on it opens rather than closes, and shows only the sticker edit frame and its menu bar,
        // hiding the eraser, opacity, motion, blur and focal panels.
        editModeListener = new StickerView.StickerActionListener() {
            @Override
            public void onEditModeEntered(StickerView sticker) {
                // Panel 10 hides the tool panels and shows the flipper's empty child.
                CollageArtActivity.this.switchPanel(10);
                CollageArtActivity.setSelectedIndex(CollageArtActivity.this, -1);
                CollageArtActivity.setSelectedSticker(CollageArtActivity.this, sticker);
                CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(View.VISIBLE);
                CollageArtActivity.getStickerEditBar(CollageArtActivity.this).setVisibility(View.VISIBLE);
                CollageArtActivity.getBottomPanel(CollageArtActivity.this).setVisibility(View.GONE);
                CollageArtActivity.getToolbarLayout(CollageArtActivity.this).setVisibility(View.GONE);
                // Raised after being made visible so the edit frame sits above the canvas and
                // sticker container.
                CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).bringToFront();
                CollageArtActivity.getAdjustPanel(CollageArtActivity.this).setVisibility(View.GONE);
                CollageArtActivity.getMenuLayout(CollageArtActivity.this).setVisibility(View.GONE);
                CollageArtActivity.getOptionsPanel(CollageArtActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onEditModeExited(StickerView sticker) {
                // Leaving edit mode drops the current sticker, so onEditStickerBtnClick must not
                // run until another sticker enters edit mode.
                CollageArtActivity.setSelectedSticker(CollageArtActivity.this, null);
                CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(View.GONE);
            }

            // Duplicating builds a new StickerView from the copied bitmap with the cached resize
            // and remove icons, gives it the same selection and edit-mode listeners, offsets it,
            // deselects the others and makes it the current sticker.
            @Override
            public void onDuplicate(Bitmap bitmap, Matrix matrix) {
                CollageArtActivity.setNewSticker(CollageArtActivity.this,
                        new StickerView(CollageArtActivity.this.hostActivity, bitmap, null,
                                CollageArtActivity.getMaskBitmap(CollageArtActivity.this),
                                CollageArtActivity.getOverlayBitmap(CollageArtActivity.this), "", ""));
                CollageArtActivity.getNewSticker(CollageArtActivity.this)
                        .setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(CollageArtActivity.this.stickerContainer));
                CollageArtActivity.getNewSticker(CollageArtActivity.this)
                        .setStickerViewEditModeListener(CollageArtActivity.getEditModeListener(CollageArtActivity.this));
                // place the copy beside the original
                matrix.postTranslate(100.0F, 0.0F);
                CollageArtActivity.getNewSticker(CollageArtActivity.this).setMatix(matrix);
                // prepareSticker runs before addView, so only the copy ends up selected once it is
                // shown.
                CollageArtActivity.this.prepareSticker(CollageArtActivity.getNewSticker(CollageArtActivity.this));
                CollageArtActivity.this.stickerContainer.addView(CollageArtActivity.getNewSticker(CollageArtActivity.this));
                CollageArtActivity.setSelectedSticker(CollageArtActivity.this, CollageArtActivity.getNewSticker(CollageArtActivity.this));
            }
        };
        undoneCount = 0;
        drawInitialized = false;
        // On touch down either drops undone strokes, which also adds a new layer, or adds a new
        // layer directly; down, move and up then go to that fresh drawingView.
        drawTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // getAction() is compared unmasked, so a second finger's ACTION_POINTER_DOWN or
                // ACTION_POINTER_UP matches none of these branches and only the first finger
                // draws.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // a new stroke drops the undone strokes first
                    if (CollageArtActivity.getUndoneCount(CollageArtActivity.this) > 0) {
                        CollageArtActivity.callDiscardUndonePaths(CollageArtActivity.this);
                    } else {
                        CollageArtActivity.callAddDrawingLayer(CollageArtActivity.this);
                    }
                    CollageArtActivity.this.drawingView.touchDown(x, y);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    CollageArtActivity.this.drawingView.touchMove(x, y);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CollageArtActivity.this.drawingView.touchUp(x, y);
                }
                // Returning true keeps the rest of the gesture coming to this listener.
                return true;
            }
        };
    }

    /**
     * Static accessors like this one let the listeners and inner classes reach private fields by
     * passing the activity in explicitly.
     */
    static void setSelectedSticker(CollageArtActivity activity, StickerView sticker) {
        activity.currentSticker = sticker;
    }

    static void setInAnimation(CollageArtActivity activity, Animation animation) {
        activity.animSlideInRight = animation;
    }

    /**
     * Restores the previously selected tab, highlights index (-1 highlights nothing), refreshes
     * the lock icon and turns canvas drawing on or off. switchPanel calls it on every panel
     * change.
     */
    void selectTool(int index) {
        // The buttons are looked up once, on first use, after setContentView has run.
        if (bottomButtons == null) {
            bottomButtons = new Button[10];
            bottomButtons[0] = findViewById(R.id.collage_tab_layout);
            bottomButtons[1] = findViewById(R.id.collage_tab_background);
            bottomButtons[2] = findViewById(R.id.collage_tab_ratio);
            bottomButtons[3] = findViewById(R.id.collage_tab_border);
            bottomButtons[4] = findViewById(R.id.collage_tab_colour);
            bottomButtons[5] = findViewById(R.id.collage_tab_blur);
            bottomButtons[6] = findViewById(R.id.collage_tab_frames);
            bottomButtons[7] = findViewById(R.id.collage_tab_sticker);
            bottomButtons[8] = findViewById(R.id.collage_tab_draw);
            bottomButtons[9] = findViewById(R.id.collage_tab_text);
        }
        // The tab being left gets its plain drawable and label colour back before selectedButton
        // moves on.
        int previous = selectedButton;
        if (previous >= 0) {
            TextView view = bottomButtons[previous];
            view.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, SELECTED_ICON_RES[previous]),
                    null, null);
            view.setTextColor(ContextCompat.getColor(this, R.color.menu_label));
        }
        // Index 9 (text) is stored in selectedButton below but never highlighted.
        if (index >= 0 && index != 9) {
            bottomButtons[index].setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, UNSELECTED_ICON_RES[index]), null, null);
            bottomButtons[index].setTextColor(ContextCompat.getColor(this, R.color.collage_selected));
        }
        selectedButton = index;
        // IS_PEN_LOCKED is static, so it is shared by every instance of this activity in the process
        // and decides the pen-mode icon each time a tab is selected.
        if (IS_PEN_LOCKED) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_locked, 0, 0);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_unlocked, 0, 0);
        }
        // drawing on the canvas is only active on the doodle tab
        if (index == 8) {
            // Only the doodle tab routes touches on drawingFrame into pen strokes; any other index
            // detaches the listener, so the canvas below gets the touches.
            drawingFrame.setOnTouchListener(drawTouchListener);
            Log.e("pentouch", "pentouch");
        } else {
            drawingFrame.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    static void setOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.animSlideOutLeft = animation;
    }

    /**
     * Used for the scrapbook (isDrawing) screen: removes the layout, border, swap, fit, fill,
     * delete and lock buttons.
     */
    private void hideMenuButtons() {
        findViewById(R.id.collage_tab_layout).setVisibility(View.GONE);
        findViewById(R.id.collage_tab_border).setVisibility(View.GONE);
        findViewById(R.id.collage_piece_swap).setVisibility(View.GONE);
        findViewById(R.id.collage_piece_fit).setVisibility(View.GONE);
        findViewById(R.id.collage_piece_fill).setVisibility(View.GONE);
        findViewById(R.id.collage_piece_delete).setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
    }

    static void setFadeInAnimation(CollageArtActivity activity, Animation animation) {
        activity.fadeInAnimation = animation;
    }

    /**
     * Sets up the single-photo screen: hides spacing, corners, delete and swap, shows blur, frames
     * and mode, applies the starting spacing, loads the blurred background and opens a panel.
     * onLoadFinished calls it for one photo, and rebuildPieces when deletion leaves one.
     */
    private void showFrameOptions() {
        findViewById(R.id.collage_row_inner_spacing).setVisibility(View.GONE);
        findViewById(R.id.collage_row_corner).setVisibility(View.GONE);
        findViewById(R.id.collage_tab_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.collage_piece_delete).setVisibility(View.GONE);
        findViewById(R.id.collage_piece_swap).setVisibility(View.GONE);
        findViewById(R.id.collage_tab_frames).setVisibility(View.VISIBLE);
        findViewById(R.id.collage_mode).setVisibility(View.VISIBLE);
        if (!isDrawing) {
            findViewById(R.id.collage_tab_sticker).setVisibility(View.VISIBLE);
        }
        if (!isDrawing) {
            int corner;
            // Corners default to 45 unless flatCorners is set. The same value goes to the collage
            // and to the spacing slider, so they start in agreement.
            if (!flatCorners) {
                corner = 45;
            } else {
                corner = 0;
            }
            CollageCanvasView view = canvasView;
            // The corner value goes to applyScale as its width, so 45 gives a zoom of 1 - 45 / 200
            // = 0.775 and flatCorners gives 1.0.
            CollageCanvasView.applyMatrixScale(view, 0, view.viewMatrix, corner, false);
            ProgressBar bar = spacingSeekBar;
            if (bar != null) {
                // The listener reacts to this setProgress through its seek_rotate branch, which
                // reapplies the same value.
                bar.setProgress(corner);
            }
        }
        // Loads the background at the current blur level with inner frames off (backgroundMode 1).
        canvasView.loadImage(currentIndex, false);
        // Shape collages open panel 0, other collages panel 3; the scrapbook screen opens no panel
        // here.
        if (isShape) {
            switchPanel(0);
        } else if (!isDrawing) {
            switchPanel(3);
        }
        if (density <= 0.0F) {
            density = 1.0F;
        }
        // The stroke scale is inverse to the display scale. density 1.5 gives 9 / 1.5 = 6,
        // and 0.5 gives 18. The guard above replaces zero or negative values with 1, giving 9, so
        // the division can never yield Infinity or a negative scale.
        IconDrawer.strokeWidth = 9.0F / density;
    }

    static void setFadeOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.fadeAnimation = animation;
    }

    /**
     * Hides the handles of every sticker, used before the eraser takes over the sticker area.
     */
    private void hideStickerControls() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).hideControls();
            }
        }
    }

    static void setNewSticker(CollageArtActivity activity, StickerView sticker) {
        activity.newSticker = sticker;
    }

    static void callAddDrawingLayer(CollageArtActivity activity) {
        activity.addDrawingLayer();
    }

    static void callDiscardUndonePaths(CollageArtActivity activity) {
        activity.discardUndonePaths();
    }

    /**
     * Undo for pen strokes: detaches the newest attached layer but keeps it in drawingViews so
     * drawNextPen can restore it. With 3 attached layers, index 2 is removed, pathCount becomes 2
     * and undoneCount goes up by one.
     */
    void removeLastView() {
        // pathCount is clamped first so it can never index past the list.
        if (this.pathCount > drawingViews.size()) {
            this.pathCount = drawingViews.size();
        }
        int count = this.pathCount;
        if (count > 0) {
            count--;
            this.pathCount = count;
            drawingFrame.removeView((View) drawingViews.get(count));
            drawingFrame.invalidate();
            undoneCount++;
        }
    }

    static void hideTools(CollageArtActivity activity) {
        activity.hideMenuButtons();
    }

    static void showTools(CollageArtActivity activity) {
        activity.showFrameOptions();
    }

    /**
     * Accessor for the layout thumbnail table, read by PhotoLoadTask and rebuildPieces.
     */
    static int[][] getSubMenuResIds() {
        return SUB_MENU_RES_IDS;
    }

    /**
     * Whatever DialogHelper reports to this callback ends in onConfirmDialogClick, which finishes
     * after an interstitial.
     */
    void showExitConfirmDialog() {
        DialogHelper.showAlertDialog(this, null, getString(R.string.exit_question), getString(R.string.exit_ok), true, true,
                (dialog, which) -> onConfirmDialogClick(dialog, which));
    }

    /**
     * Returns currentIndex, the background blur level; callers pass it to loadImage to keep the
     * current level.
     */
    static int getMaxStickers(CollageArtActivity activity) {
        return activity.currentIndex;
    }

    /**
     * Returns deleteButton, which ConfirmClickListener deselects after a deletion.
     */
    static Button getConfirmButton(CollageArtActivity activity) {
        return activity.deleteButton;
    }

    static CircleSizePaint getCircleSizePaint(CollageArtActivity activity) {
        return activity.circleSizePaint;
    }

    /**
     * Returns the first pathCount pen layers followed by drawingView and counts the appended layer
     * by incrementing pathCount. With 2 attached layers the list has 3 entries and pathCount
     * becomes 3.
     */
    private ArrayList collectPaths() {
        if (pathCount > drawingViews.size()) {
            pathCount = drawingViews.size();
        }
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < pathCount; i++) {
            list.add((DrawPathView) drawingViews.get(i));
        }
        list.add(list.size(), drawingView);
        pathCount++;
        return list;
    }

    static FrameLayout getCanvasFrame(CollageArtActivity activity) {
        return activity.drawingFrame;
    }

    static long getLastClickTime(CollageArtActivity activity) {
        return activity.lastClickTime;
    }

    /**
     * Used for both buttons of the grid-locked dialog.
     */
    class ConfirmDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so only the positive button toggles the lock;
            // any other button does nothing.
            switch (which) {
                case -1:
                    toggleEditMode();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs in order: screen metrics, ads, display size, offsets, layout, intent flags, banner,
     * seek bars, the layout thumbnail list, the pattern picker, then PhotoLoadTask, followed by
     * the piece buttons and the sticker edit and eraser panels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen metrics are static and set up only when still unset.
        if (ScreenSize.screenWidth <= 0) {
            ScreenSize.initScreenSize(this);
        }
        AdsInitializer.init(this);
        // The canvas takes the full display size, not a measured view size.
        Display display = getWindowManager().getDefaultDisplay();
        canvasWidth = display.getWidth();
        canvasHeight2 = display.getHeight();
        BitmapUtils2.releaseContext(appContext);
        float density = getResources().getDisplayMetrics().density;
        // These are dp values converted to pixels. At density 2.0, topOffset is 184 px and bottomOffset
        // is 280 px.
        topOffset = density * 92.0f;
        bottomOffset = density * 140.0f;
        this.density = density;
        // getPhotoCount and PhotoLoadTask read this bundle without a null check, so the launch
        // intent must carry extras.
        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.activity_collage);
        // Sets isDrawing, isShape and the square flag before any views depend on them;
        // PhotoLoadTask reads the same keys again.
        readIntentSource();
        FrameLayout adlayout = findViewById(R.id.collage_banner);
        Log.d("Din", "onCreate: show banner");
        AdHelper.showBanner(this, adlayout, 1);
        adlayout.bringToFront();
        loadingDialog = new LoadingDialog(this);

        // The count comes from the id list and may be larger than what later loads; onLoadFinished
        // switches the thumbnail row if photos are dropped.
        int photoCount = getPhotoCount(bundle);

        this.titleText2 = findViewById(R.id.editor_title);

        this.strokeWidthSeekBar = findViewById(R.id.seekbar_contrast);
        this.strokeWidthSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.strokeWidthSeekBar);

        this.frameCountSeekBar = findViewById(R.id.seek_thickness);
        this.frameCountSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.frameCountSeekBar);

        this.spacingSeekBar = findViewById(R.id.seek_rotate);
        this.spacingSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.spacingSeekBar);

        this.seekBarBorder = findViewById(R.id.seek_border);
        this.seekBarBorder.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.seekBarBorder);

        this.cornerSeekBar = findViewById(R.id.seek_corner);
        this.cornerSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.cornerSeekBar);

        this.blurBar = findViewById(R.id.seekbar_border);
        this.blurBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.blurBar);

        this.scaleSeekBar = findViewById(R.id.seek_scale);
        this.scaleSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.configureSeekBar(this, this.scaleSeekBar);

        this.toolRecycler = findViewById(R.id.collage_layout_list);
        this.colorSelected = getResources().getColor(R.color.collage_thumb_background);
        this.colorDefault = getResources().getColor(R.color.collage_selected);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.toolRecycler.setLayoutManager(layoutManager);

        // Thumbnails for photoCount photos, using row photoCount - 1.
        int[] photoIds = SUB_MENU_RES_IDS[photoCount - 1];
        this.collageAdapter = new ThumbnailAdapter(photoIds,
                new ThumbnailAdapter.OnThumbnailSelectedListener() {
                    @Override
                    public void onThumbnailSelected(int photoId) {
                        CollageArtActivity.this.canvasView.selectLayout(photoId);
                    }
                }, this.colorSelected, this.colorDefault, false, true);
        this.toolRecycler.setAdapter(this.collageAdapter);
        this.toolRecycler.setItemAnimator(new DefaultItemAnimator());

        this.viewFlipper = findViewById(R.id.vf_grid_editor_container);
        // Starts on the empty child, so no tool panel is open.
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView cornerAdapter = findViewById(R.id.collage_pattern_group_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.appContext);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.layoutPanel = findViewById(R.id.collage_pattern_items);
        cornerAdapter.setLayoutManager(layoutManager2);

        // Creates patternPicker, which the next statement reads, so this call must come first.
        initFilterList();
        cornerAdapter.setAdapter(this.patternPicker.patternAdapter);
        cornerAdapter.setItemAnimator(new DefaultItemAnimator());
        this.filterList = findViewById(R.id.collage_pattern_item_list);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this.appContext);
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.filterList.setLayoutManager(layoutManager3);
        // When AppPrefs.canOpenEditor allows it, the tab strip scrolls to its end after 350 ms and
        // back to the start at 1500 ms.
        if (AppPrefs.canOpenEditor(this)) {
            final HorizontalScrollView scrollPanel = findViewById(R.id.collage_tab_strip);
            scrollPanel.bringToFront();
            // Scroll to the end, then back to the start, to hint that the panel scrolls
            scrollPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollPanel.scrollTo(scrollPanel.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            scrollPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollPanel.fullScroll(View.FOCUS_LEFT);

                }
            }, 1500);
        }
        // The task receives the launch extras and the saved state in that order; loadPhotos reads
        // them as index 0 and 1.
        new PhotoLoadTask().setClickListener(this).execute2(new Bundle[]{bundle, savedInstanceState});
        this.deleteButton = findViewById(R.id.collage_piece_delete);
        this.swapButton = findViewById(R.id.collage_piece_swap);
        this.framesButton = findViewById(R.id.collage_tab_frames);
        this.modeButton = findViewById(R.id.collage_mode);
        this.fillButton = findViewById(R.id.collage_piece_fill);
        this.fitButton = findViewById(R.id.collage_piece_fit);
        this.cropButton = findViewById(R.id.collage_piece_crop);
        this.rotateLeftButton = findViewById(R.id.collage_piece_rotate_left);
        this.rotateRightButton = findViewById(R.id.collage_piece_rotate_right);
        this.flipHorizontalButton = findViewById(R.id.collage_piece_flip_horizontal);
        this.flipVerticalButton = findViewById(R.id.collage_piece_flip_vertical);
        this.zoomInButton = findViewById(R.id.collage_piece_zoom_in);
        this.zoomOutButton = findViewById(R.id.collage_piece_zoom_out);
        this.moreButton = findViewById(R.id.collage_piece_more);
        this.lockButton = findViewById(R.id.collage_piece_lock);
        initViews();
        this.eraserFrame = findViewById(R.id.sticker_edit_overlay);
        this.eraserContainer = findViewById(R.id.sticker_edit_layer);
        this.bottomBar3 = findViewById(R.id.sticker_menu_panel);
        this.eraserOverlayPanel = findViewById(R.id.sticker_eraser_panel);
        this.bottomLayout = findViewById(R.id.sticker_opacity_panel);
        this.labelText = findViewById(R.id.eraser_size_value);
        this.hardnessValueText = findViewById(R.id.eraser_hardness_value);
        this.eraserSizeSeekBar = findViewById(R.id.eraser_size_bar);
        this.hardnessSeekBar = findViewById(R.id.eraser_hardness_bar);
        // Default eraser size and hardness, set before bindSeekBars attaches listeners.
        this.eraserSizeSeekBar.setProgress(25);
        this.hardnessSeekBar.setProgress(75);
        this.seekBarAlpha = findViewById(R.id.sticker_opacity_bar);
        this.stickerBlurSeekBar = findViewById(R.id.sticker_blur_bar);
        this.circleSizePaint = findViewById(R.id.brush_size_preview);
        this.circleSizePaint.setShow(false);
        this.backButton = findViewById(R.id.eraser_back);
        this.eraseModeLayout = findViewById(R.id.eraser_row_erase);
        this.colorLayout = findViewById(R.id.eraser_row_restore);
        this.blurModeLayout = findViewById(R.id.eraser_row_pan);
        this.blurModeButton = findViewById(R.id.eraser_mode_pan);
        this.eraseModeButton = findViewById(R.id.eraser_mode_erase);
        // Erase is the default eraser mode, matching selectEraserMode(2, ...).
        this.eraseModeButton.setSelected(true);
        this.imageButtonDoodle = findViewById(R.id.eraser_mode_restore);
        bindSeekBars();
        bindModeButtons();

        // The opacity bar is fetched again here to configure it and attach the shared listener.
        this.seekBarAlpha = findViewById(R.id.sticker_opacity_bar);
        BitmapUtils2.configureSeekBar(this, this.seekBarAlpha);
        this.seekBarAlpha.setOnSeekBarChangeListener(this.seekListener);

        this.eraserOverlay = findViewById(R.id.sticker_motion_panel);
        this.blurPanel = findViewById(R.id.sticker_blur_panel);
        this.focalZoomPanel = findViewById(R.id.sticker_focal_panel);

        // The motion blur distance bar; together with the angle bar it is applied only when the
        // user lets go.
        this.blurSeekBar = findViewById(R.id.motion_distance_bar);

        this.blurSeekBar.setOnSeekBarChangeListener(this.seekListener);
        this.seekBarMotionAngle = findViewById(R.id.motion_angle_bar);

        this.seekBarMotionAngle.setOnSeekBarChangeListener(this.seekListener);
        this.focalHorizontalSeekBar = findViewById(R.id.focal_horizontal_bar);
        this.focalHorizontalSeekBar.setOnSeekBarChangeListener(this.seekListener);

        this.focalVerticalSeekBar = findViewById(R.id.focal_vertical_bar);
        this.focalVerticalSeekBar.setOnSeekBarChangeListener(this.seekListener);

        this.stickerBlurSeekBar = findViewById(R.id.sticker_blur_bar);
        this.stickerBlurSeekBar.setOnSeekBarChangeListener(this.seekListener);
    }

    /**
     * PhotoLoadTask installs the activity as the canvas click listener, so this empty method is
     * what a plain click on the canvas runs; piece selection happens in the canvas's own touch
     * code.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Frees decoded images: the activity photos, every cell in every layout, the canvas photo
     * array, the pattern bitmap and the filter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Entries may be null where a load failed before compaction.
        if (this.bitmaps != null) {
            for (int i = 0; i < this.bitmaps.length; i++) {
                if (this.bitmaps[i] != null) {
                    this.bitmaps[i].recycle();
                }
            }
        }
        // Every cell of every layout is released, not only the shown layout.
        if (this.canvasView != null) {
            if (this.canvasView.layerList != null) {
                for (int j = 0; j < this.canvasView.layerList.size(); j++) {
                    for (int k = 0; k < ((CurveSet) this.canvasView.layerList.get(j)).curves.length; k++) {
                        if (((CurveSet) this.canvasView.layerList.get(j)).curves[k] != null) {
                            ((CurveSet) this.canvasView.layerList.get(j)).curves[k].release();
                        }
                    }
                }
            }


            // Slots are checked for isRecycled before recycling and then cleared.
            if (this.canvasView.photoBitmaps != null) {
                for (int j = 0; j < this.canvasView.photoBitmaps.length; j++) {
                    if (this.canvasView.photoBitmaps[j] != null) {
                        if (!(this.canvasView.photoBitmaps[j] == null || this.canvasView.photoBitmaps[j].isRecycled())) {
                            this.canvasView.photoBitmaps[j].recycle();
                        }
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
            ImageFilter enhancer = this.canvasView.imageFilter;
            if (enhancer != null) {
                enhancer.release();
            }
        }


    }

    /**
     * Routes the sticker edit bar. Close buttons bring back the menu bar and hide their panel;
     * effect buttons hide the menu bar, show a panel and load the current sticker's values into
     * its bars. currentSticker must be set, as it is while edit mode is on.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.blur_close:
                bottomBar3.setVisibility(View.VISIBLE);
                blurPanel.setVisibility(View.GONE);
                break;
            case R.id.eraser_undo:
                eraserView.undo();
                break;
            case R.id.eraser_apply:
                closeEraser(true);
                break;
            case R.id.eraser_redo:
                eraserView.redo();
                break;
            case R.id.focal_close:
                bottomBar3.setVisibility(View.VISIBLE);
                focalZoomPanel.setVisibility(View.GONE);
                break;
            case R.id.motion_close:
                bottomBar3.setVisibility(View.VISIBLE);
                eraserOverlay.setVisibility(View.GONE);
                break;
            case R.id.sticker_blur:
                bottomBar3.setVisibility(View.GONE);
                blurPanel.setVisibility(View.VISIBLE);
                // The sticker's blur is converted to the bar's percentage scale by
                // BitmapUtils2.toOpacityPercent.
                int blurAmount = BitmapUtils2.toOpacityPercent(currentSticker.getBlurSticker());
                stickerBlurSeekBar.setProgress(blurAmount);

                break;
            case R.id.sticker_eraser:
                openEraser();
                break;
            case R.id.sticker_focal:
                bottomBar3.setVisibility(View.GONE);
                focalZoomPanel.setVisibility(View.VISIBLE);
                // The horizontal focal zoom is shown on focalHorizontalSeekBar and the vertical one on
                // focalVerticalSeekBar. Their listener must read them in that pairing.
                focalHorizontalSeekBar.setProgress(currentSticker.getFocalZoomHorizontal());
                focalVerticalSeekBar.setProgress(currentSticker.getFocalZoomVertical());
                break;
            case R.id.sticker_motion:
                bottomBar3.setVisibility(View.GONE);
                eraserOverlay.setVisibility(View.VISIBLE);
                // Blur distance is stored as a float and shown times 10, truncated toward zero: a
                // distance of 2.5 gives progress 25, and the top of 50 is a distance of 5.0. The
                // angle is shown divided by 0.45, the inverse of what the bar's release writes.
                int blurDist = (int) (currentSticker.getMotionBlurDistance() * 10.0f);
                blurSeekBar.setProgress(blurDist);
                blurSeekBar.setMax(50);
                int blurAngle = (int) (currentSticker.getMotionBlurAngle() / 0.45f);
                seekBarMotionAngle.setProgress(blurAngle);

                break;
            case R.id.sticker_opacity:
                bottomBar3.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                // The bar shows the sticker alpha unchanged; its listener writes progress straight
                // back with setBitmapAlpha.
                int alpha = currentSticker.getBitmapAlpha();
                seekBarAlpha.setProgress(alpha);
                break;
            case R.id.opacity_close:
                bottomBar3.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                break;
            default:
        }

    }

    /**
     * Persists the lock flag; commit writes synchronously.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The key matches the one onLoadFinished reads.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("is_grid_locked2", IS_PEN_LOCKED);
        editor.commit();
    }

    /**
     * Restores the sticker helpers and view order when the activity is rebuilt, then lets
     * TextStickerHelper restore its texts into stickerContainer.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.textStickerView == null) {
            this.textStickerView = new TextStickerHelper();
        }
        if (this.eraserStickerManager == null) {
            this.eraserStickerManager = new StickerFragmentHelper();
        }
        // stickerContainer is normally set in onLoadFinished; if restore runs first, the
        // containers are found and stacked here in the same order.
        if (this.stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.fragment_container_sticker);
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());
            findViewById(R.id.fragment_grid_menu).bringToFront();

            if (this.viewFlipper == null) {
                this.viewFlipper = findViewById(R.id.vf_grid_editor_container);
            }
            View panel2 = this.viewFlipper;
            if (panel2 != null) {
                panel2.bringToFront();
            }
            View panel = findViewById(R.id.tab_grid_menu);
            if (panel != null) {
                panel.bringToFront();
            }
            findViewById(R.id.fl_color_picker_container).bringToFront();
            if (this.container == null) {
                this.container = findViewById(R.id.cl_adjust_panel_container);
            }
            ViewGroup viewGroup = this.container;
            if (viewGroup != null) {
                viewGroup.bringToFront();
            }
            this.bottomPanel = findViewById(R.id.ll_shape_bottom);
            View view = this.bottomPanel;
            if (view != null) {
                view.bringToFront();
                // INVISIBLE keeps the panel's space in the layout, unlike GONE.
                this.bottomPanel.setVisibility(View.INVISIBLE);
            }
            this.cornerView = findViewById(R.id.ll_corner_panel_container);
            view = this.cornerView;
            if (view != null) {
                view.bringToFront();
                this.cornerView.setVisibility(View.INVISIBLE);
            }
        }
        // Texts are restored into the container found above.
        if (this.textStickerView != null) {
            this.textStickerView.onRestoreInstanceState(this.hostFragment, savedInstanceState, this.stickerContainer, this.closeViewId, null);
        }
    }

    /**
     * Text stickers are saved into outState before the superclass call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.textStickerView != null) {
            this.textStickerView.onSaveInstanceState(outState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(outState);

    }

    /**
     * Creates a new PatternPicker on every call; onActivityResult relies on this to create one
     * when it is missing.
     */
    void initFilterList() {
        // The list is set up here only when onCreate has not done it yet.
        if (this.filterList == null) {
            this.filterList = findViewById(R.id.collage_pattern_item_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.appContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.filterList.setLayoutManager(layoutManager);
        }
        this.filterContainer = findViewById(R.id.collage_pattern_groups);
        // Thumbnail background and selected colours go to both the constructor and setup.
        this.patternPicker = new PatternPicker(this, new BitmapLoadCallback(), this.filterContainer, this.layoutPanel, this.filterList, getResources().getColor(R.color.collage_thumb_background), this.colorDefault);
        this.patternPicker.setup(this, getResources().getColor(R.color.collage_thumb_background), this.colorDefault);
    }

    /**
     * Maps a 0–100 progress onto min..max; progress 25 on 0..200 gives 50.
     */
    public float lerpValue(int progress, float min, float max) {
        return ((max - min) * ((float) progress)) / 100.0f + min;
    }

    void updateGridLockIcon() {
        // While locked, the fit button (the same id as fitButton) is hidden and the
        // icon shows the locked state.
        if (IS_PEN_LOCKED) {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_locked, 0, 0);
            findViewById(R.id.collage_piece_fit).setVisibility(View.GONE);
            return;
        }
        this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_unlocked, 0, 0);
        findViewById(R.id.collage_piece_fit).setVisibility(View.VISIBLE);
    }

    /**
     * Shows flipper child panelId for 0–8, or the empty child 9 for 10, choosing slide or fade
     * animations by where the current child sits. selectTool(0) runs first, and each branch then
     * highlights its own tab; any other panelId only resets the highlight.
     */
    void switchPanel(int panelId) {
        if (this.viewFlipper != null) {
            // Resetting to tab 0 first means panel 0 needs no selectTool call of its own.
            selectTool(0);
            int currentIndex = this.viewFlipper.getDisplayedChild();
            // Closes the pattern list unless the background panel is showing.
            if (currentIndex != 1) {
                showColorPanel();
            }
            // A panel that is already showing is left alone, so no animation plays.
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
                    // From a lower child the new panel fades in and the old one slides out left;
                    // from a higher child the new one slides in from the right and the old one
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

    /**
     * Deletes the active piece after the user confirms, then clears the delete button's selected
     * state.
     */
    class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int i = canvasView.activePiece;
            // rebuildPieces builds its layouts square from the width argument.
            CollageCanvasView.applyRegion(canvasView, i, canvasWidth, canvasWidth);
            CollageArtActivity.getConfirmButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Cancelling leaves the collage as it is.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Moves each text decoration that has a saved image matrix along with the single photo: the
     * decoration gets the canvas matrix from its data followed by matrix. A null matrix, returned
     * for multi-photo layouts, leaves every sticker untouched.
     */
    void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null) {
            ViewGroup viewGroup = stickerContainer;
            if (!(viewGroup == null || viewGroup.getChildCount() <= 0)) {
                int childCount = stickerContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (stickerContainer.getChildAt(i) instanceof TextDecorView) {
                        TextDecorView decorView = (TextDecorView) stickerContainer.getChildAt(i);
                        BaseData data = decorView.getData();
                        // Decorations with no saved matrix were never placed against a photo and
                        // keep their position.
                        MyMatrix saveMatrix = data.getImageSaveMatrix();
                        if (saveMatrix != null) {
                            // setMatrix(saveMatrix) runs before data.getCanvasMatrix() is read, so
                            // the new matrix is built from whatever that first call leaves in the
                            // data.
                            decorView.setMatrix(saveMatrix);
                            MyMatrix newMatrix = new MyMatrix(data.getCanvasMatrix());
                            newMatrix.postConcat(matrix);
                            decorView.setMatrix(newMatrix);
                            decorView.postInvalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes every tool panel and clears the tab highlight and the remembered tab.
     */
    void showDefaultPanel() {
        setToolAndColor(10, -1);
        viewFlipper.setDisplayedChild(9);
        selectTool(-1);
    }

    /**
     * Asks before deleting the active piece; with one photo left it shows a toast instead.
     */
    void showConfirmDialog() {
        // Every layout for a count has the same cell count, so layer 0 stands for all.
        if (((CurveSet) canvasView.layerList.get(0)).curves.length == 1) {
            Toast toast = Toast.makeText(appContext, R.string.collage_delete_last, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        // Yes goes to ConfirmClickListener, cancel to the empty CancelClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(R.string.collage_delete_photo).setCancelable(true).setPositiveButton(getString(R.string.collage_yes), new ConfirmClickListener()).setNegativeButton(getString(R.string.cancel), new CancelClickListener());
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Falls back to 1 when there is no id list, the single-path launch.
     */
    int getPhotoCount(Bundle args) {
        long[] ids = args.getLongArray("photo_id_list");
        return ids == null ? 1 : ids.length;
    }

    Matrix getCurrentMatrix() {
        // Returns null while the canvas, its layouts or the selected layout's cells are missing;
        // applyMatrixToStickers then does nothing.
        if (canvasView == null || canvasView.layerList == null || ((CurveSet) canvasView.layerList.get(canvasView.selectedIndex)).curves == null) {
            return null;
        }
        if (((CurveSet) canvasView.layerList.get(canvasView.selectedIndex)).curves[0] == null) {
            return null;
        }
        // Stickers follow the photo only when the layout holds a single photo
        if (((CurveSet) canvasView.layerList.get(canvasView.selectedIndex)).curves.length > 1) return null;
        // The result is the shared drawMatrix field, overwritten on every call, so a caller that
        // keeps the reference sees the next call's value. It is the piece matrix followed by the
        // canvas viewMatrix.
        Matrix m = drawMatrix;
        m.set(((CurveSet) canvasView.layerList.get(canvasView.selectedIndex)).curves[0].matrix);
        m.postConcat(canvasView.viewMatrix);
        return drawMatrix;
    }

    /**
     * Closes the panels, flips the lock, updates the icon and fit button, pushes the new flag into
     * every cell, then moves text stickers and redraws. applyAll must come after the flip so the
     * cells receive the new value.
     */
    void toggleEditMode() {
        switchPanel(10);
        // The flag is static, so every instance in the process sees the change.
        IS_PEN_LOCKED = !IS_PEN_LOCKED;
        updateGridLockIcon();
        CollageCanvasView.applyAll(canvasView);
        applyMatrixToStickers(getCurrentMatrix());
        canvasView.invalidate();
    }

    /**
     * Adds a picked sticker: type 0 loads from assets, type 2 from a file path, and other types
     * are ignored. The resize and remove icons are decoded once and shared by every sticker.
     */
    @Override
    public void onItemChanged(StickerItem item, int position) {
        // Decoded on the first pick and reused afterwards; onDuplicate also reads them through
        // getMaskBitmap and getOverlayBitmap.
        if (previewBitmap == null) {
            previewBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.ic_resize_sticker);
        }
        if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.ic_remove_sticker);
        }
        // A null decode shows sticker_load_failed instead of adding an empty sticker.
        if (item.getType() == 0) {
            Bitmap bitmap = StorageUtils.loadAssetBitmap(this, item.pathAssets, -1);
            if (bitmap != null) {
                StickerView sticker = new StickerView(hostActivity, bitmap, null, previewBitmap, overlayBitmap, item.pathAssets, null);
                sticker.setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerContainer));
                sticker.setStickerViewEditModeListener(editModeListener);
                stickerContainer.addView(sticker);
                // Fitting runs after addView, once the sticker is in the container.
                fitSticker(sticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_load_failed), Toast.LENGTH_LONG).show();
            }
        } else if (item.getType() == 2) {
            // File stickers carry the item's resId and path into the StickerView.
            Bitmap bitmap = StorageUtils.loadFileBitmap(item.path, -1);
            if (bitmap != null) {
                StickerView sticker = new StickerView(hostActivity, bitmap, null, previewBitmap, overlayBitmap, item.resId, item.path);
                sticker.setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerContainer));
                sticker.setStickerViewEditModeListener(editModeListener);
                stickerContainer.addView(sticker);
                fitSticker(sticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_load_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes editor buttons by id. It first closes any open eraser without applying and deselects
     * the current sticker. The first chain opens tabs and runs one-shot actions; the second chain
     * runs piece actions. Both chains are checked for each tap.
     */
    public void myClickHandler(View v) {
        // Closing without applying keeps the sticker's previous bitmap.
        closeEraser(false);
        StickerView sticker = currentSticker;
        if (sticker != null) {
            sticker.setViewSelected(false);
        }
        int id = v.getId();
        // Checked before any id, so repeating the tab that opened the current panel closes it,
        // whichever tab that is.
        if (lastClickedId == id) {
            setToolAndColor(10, id);
        } else if (id == R.id.collage_tab_layout) {
            setToolAndColor(0, id);
        } else if (id == R.id.collage_tab_colour) {
            setToolAndColor(4, id);
        } else if (id == R.id.collage_tab_blur) {
            // The blur tab reloads the background at the current level and pulses the collage zoom
            // through startProgressAnimation.
            canvasView.loadImage(currentIndex, false);
            setToolAndColor(5, id);
            canvasView.startProgressAnimation();
        } else if (id == R.id.collage_tab_frames) {
            // The frames tab loads with inner frames (backgroundMode 2), which also pushes the
            // spacing bar to its maximum unless mode 2 is active.
            canvasView.loadImage(currentIndex, true);
            setToolAndColor(6, id);
        } else if (id == R.id.collage_tab_ratio) {
            setToolAndColor(2, id);
        } else if (id == R.id.collage_tab_border) {
            setToolAndColor(3, id);
        } else if (id == R.id.collage_tab_sticker) {
            setToolAndColor(7, id);
        } else if (id == R.id.collage_piece_swap) {
            // With exactly two pieces the swap happens at once; otherwise the swap panel opens and
            // the next tap on a piece exchanges it with the active one.
            if (((CurveSet) canvasView.layerList.get(canvasView.selectedIndex)).curves.length == 2) {
                CollageCanvasView.swapPieces(canvasView, 0, 1);
            } else {
                bottomPanel.setVisibility(View.VISIBLE);
                isAnimating = true;
            }
        } else if (id == R.id.collage_piece_delete) {
            deleteButton.setSelected(true);
            showConfirmDialog();
        } else if (id == R.id.collage_piece_crop) {
            // Crop needs an active piece; the crop fragment gets that cell's bitmap from layer 0.
            if (!(canvasView == null || canvasView.activePiece < 0)) {
                showCropFragment(((CurveSet) canvasView.layerList.get(0)).curves[canvasView.activePiece].getBitmap());
            }
        } else if (id == R.id.collage_save) {
            // Save mode 3 shows an interstitial, then opens the save-and-share screen with the
            // saved file.
            finishOnBack = true;
            setToolAndColor(10, id);
            new SaveTask().execute2(3);
        } else if (id == R.id.collage_exit) {
            showExitConfirmDialog();
        } else if (id == R.id.collage_ratio_1_1) {
            // Ratio buttons set startX:currentScale as width:height and relayout. With 16:9,
            // fitScale gives 9 / 16 = 0.5625 so the box is the full width and 0.5625 of it tall;
            // with 9:16 the raw 1.78 exceeds 1.25, giving widthRatio 1.25 / 1.78 ≈ 0.70 and
            // heightRatio 1.25 outside scrapbook mode.
            startX = 1.0f;
            currentScale = 1.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(0);
        } else if (id == R.id.collage_ratio_2_1) {
            startX = 2.0f;
            currentScale = 1.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(1);
        } else if (id == R.id.collage_ratio_1_2) {
            startX = 1.0f;
            currentScale = 2.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(2);
        } else if (id == R.id.collage_ratio_3_2) {
            startX = 3.0f;
            currentScale = 2.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(3);
        } else if (id == R.id.collage_ratio_2_3) {
            startX = 2.0f;
            currentScale = 3.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(4);
        } else if (id == R.id.collage_ratio_4_3) {
            startX = 4.0f;
            currentScale = 3.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(5);
        } else if (id == R.id.collage_ratio_3_4) {
            startX = 3.0f;
            currentScale = 4.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(6);
        } else if (id == R.id.collage_ratio_4_5) {
            startX = 4.0f;
            currentScale = 5.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(7);
        } else if (id == R.id.collage_ratio_5_7) {
            startX = 5.0f;
            currentScale = 7.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(8);
        } else if (id == R.id.collage_ratio_16_9) {
            startX = 16.0f;
            currentScale = 9.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(9);
        } else if (id == R.id.collage_ratio_9_16) {
            startX = 9.0f;
            currentScale = 16.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(10);
        } else if (id == R.id.collage_swap_close) {
            bottomPanel.setVisibility(View.INVISIBLE);
            isAnimating = false;
        } else if (id == R.id.collage_corner_close) {
            cornerView.setVisibility(View.INVISIBLE);
            effectPanelShown = false;
        } else if (id == R.id.collage_pattern_back) {
            showColorPanel();
        } else if (id == R.id.sticker_shop) {
            if (BitmapUtils2.isNetworkAvailable(this)) {
                startActivityForResult(new Intent(this, ShopActivity.class).putExtra("request", shopRequestCode), shopRequestCode);
            } else {
                Toast.makeText(this, getString(R.string.home_no_internet), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.collage_tab_text) {
            // Adding text closes all panels, then records tab 9 without highlighting it.
            if (textStickerView == null) {
                textStickerView = new TextStickerHelper();
            }
            textStickerView.addText(hostFragment, stickerContainer, closeViewId);
            showDefaultPanel();
            selectTool(9);
        } else if (id == R.id.collage_tab_draw) {
            setToolAndColor(8, id);
        } else if (id == R.id.collage_tab_background) {
            setToolAndColor(1, id);
        }
        // The second chain maps piece buttons to numeric codes for CollageCell.rotate through
        // rotatePieceOf; it returns -1 when no piece is active.
        if (id == R.id.collage_piece_fit) {
            CollageCanvasView.rotatePieceOf(canvasView, 0);
        } else if (id == R.id.collage_piece_fill) {
            // The fill button keeps its selected state after use.
            fillButton.setSelected(true);
            CollageCanvasView.rotatePieceOf(canvasView, 1);
        } else if (id == R.id.collage_piece_rotate_left) {
            CollageCanvasView.rotatePieceOf(canvasView, 3);
        } else if (id == R.id.collage_piece_rotate_right) {
            CollageCanvasView.rotatePieceOf(canvasView, 2);
        } else if (id == R.id.collage_piece_flip_horizontal) {
            CollageCanvasView.rotatePieceOf(canvasView, 4);
        } else if (id == R.id.collage_piece_flip_vertical) {
            CollageCanvasView.rotatePieceOf(canvasView, 5);
        } else if (id == R.id.collage_piece_tilt_left) {
            CollageCanvasView.rotatePieceOf(canvasView, 6);
        } else if (id == R.id.collage_piece_tilt_right) {
            CollageCanvasView.rotatePieceOf(canvasView, 7);
        } else if (id == R.id.collage_piece_zoom_in) {
            // Zoom and move results go through showToast, which shows the value as a string
            // resource only when it is positive.
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 8));
        } else if (id == R.id.collage_piece_zoom_out) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 9));
        } else if (id == R.id.collage_piece_more) {
            // Toggles the extra piece row and swaps the more or less icon to match.
            if (findViewById(R.id.collage_piece_more_row).getVisibility() == View.VISIBLE) {
                findViewById(R.id.collage_piece_more_row).setVisibility(View.GONE);
                moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_collage_more, 0, 0);
            } else {
                findViewById(R.id.collage_piece_more_row).setVisibility(View.VISIBLE);
                moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_collage_less, 0, 0);
            }
        } else if (id == R.id.collage_piece_left) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 10));
        } else if (id == R.id.collage_piece_right) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 11));
        } else if (id == R.id.collage_piece_up) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 12));
        } else if (id == R.id.collage_piece_down) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 13));
        } else if (id == R.id.collage_piece_lock) {
            // Unlocking asks first through clickListener; locking happens at once.
            if (IS_PEN_LOCKED) {
                new AlertDialog.Builder(appContext).setMessage(R.string.collage_grid_locked).setPositiveButton("Ok", clickListener).setNegativeButton("cancel", clickListener).show();
            } else {
                toggleEditMode();
            }
        } else if (id == R.id.collage_background_photo) {
            // The result comes back to onActivityResult with request code 244.
            BitmapUtils2.launchForResult(hostActivity, 244, "beauty.fenlavio.sweet.live.filter.cat.face.camera" + getString(R.string.home_picker_title));
        } else if (id == R.id.collage_mode) {
            // Cycles mode 0, 1, 2 and then labels the button with the mode just entered.
            canvasView.cycleMode();
            if (buttonTool == null) {
                buttonTool = findViewById(R.id.collage_mode);
            }
            // Mode 1 also moves the ratio highlight back to the first button.
            int mode = canvasView.mode;
            if (mode == 0) {
                buttonTool.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_mode_square, 0, 0);
                buttonTool.setText(R.string.collage_mode_square);
            } else if (mode == 1) {
                buttonTool.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_mode_original, 0, 0);
                buttonTool.setText(R.string.collage_mode_original);
                highlightToolButton(0);
            } else {
                buttonTool.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_mode_blur, 0, 0);
                buttonTool.setText(R.string.collage_mode_blur);
            }
            buttonTool.setTextColor(ContextCompat.getColor(this, R.color.collage_selected));
        }
        // Logs memory and calls releaseContext after every click.
        AlbumLoader.logMemoryInfo();
        BitmapUtils2.releaseContext(appContext);
    }

    // Only request 244 with RESULT_OK (-1) and a non-null patternPicker reaches the panel code at
    // the end. Every 2311 path returns early.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 244 && resultCode == RESULT_OK) {
            // patternPicker is created lazily here. If it is still null afterwards, the result is
            // dropped.
            if (patternPicker == null) initFilterList();
            if (patternPicker != null) {
                patternPicker.onActivityResult(resultCode, data);
            } else {
                return;
            }
        } else if (requestCode == 2311 && resultCode == RESULT_OK && data != null) {
            // The shop returns a sticker name and whether a download finished.
            String stickerName = data.getStringExtra("is_use_sticker");
            boolean downloadCompleted = data.getBooleanExtra("is_download_completed", false);
            // After a download the picker reloads with that sticker and jumps to the page it
            // reports.
            if (downloadCompleted) {
                if (bitmapLoader != null) {
                    int page = bitmapLoader.loadStickers(stickerName);
                    bitmapLoader.notifyAdapters();
                    bitmapLoader.setCurrentPage(page);
                    return;
                }
                return;
            } else if (!(stickerName == null || stickerName.equals("") || bitmapLoader == null)) {
                bitmapLoader.selectSticker(stickerName);
                return;
            } else {
                return;
            }
        } else {
            return;
        }
        // Reached only for request 244. Shows the blur tab if it was hidden, sets seekBarBorder to
        // currentIndex * 4, the inverse of the listener's division by 4, so level 14 becomes 56,
        // and opens panel 5.
        View imgBack = findViewById(R.id.collage_tab_blur);
        if (!(imgBack == null || imgBack.getVisibility() == View.VISIBLE)) {
            seekBarBorder.setProgress(currentIndex * 4);
            imgBack.setVisibility(View.VISIBLE);
        }
        switchPanel(5);
    }

    /**
     * Each press undoes one layer of UI. Outside the sticker edit layer the order is: text helper,
     * pattern picker, crop, text editor, sticker fragment, text selection, pattern list, swap
     * panel, corner panel, adjust container, open tool panel, piece selection, and finally exit.
     * Inside it the order is opacity, eraser, menu bar, motion, focal and blur.
     */
    @Override
    public void onBackPressed() {
        // eraserContainer is the sticker edit layer; while it is shown, back works on its panels
        // in the else chain below.
        if (!eraserContainer.isShown()) {
            if (eraserStickerManager == null) {
                eraserStickerManager = new StickerFragmentHelper();
            }
            if (textStickerView == null) {
                textStickerView = new TextStickerHelper();
            }
            // Helpers are created first so these calls never meet null.
            if (textStickerView.handleBack(hostFragment)) return;
            // A true result from PatternPicker.isSupported ends the press here.
            if (PatternPicker.isSupported(this)) return;
            // A visible crop fragment is asked to cancel instead of going further.
            if (cropFragment == null || !cropFragment.isVisible()) {
                TextStickerHelper textStickerView2 = textStickerView;
                if (textStickerView2 == null || !textStickerView2.closeEditor(hostFragment)) {
                    StickerFragmentHelper stickerFragmentHelper = eraserStickerManager;
                    if (stickerFragmentHelper != null && stickerFragmentHelper.tryDismissFragment()) {
                        return;
                    }
                    // A cleared text selection counts as handling the press.
                    if (stickerContainer == null || !TextStickerHelper.clearSelection(stickerContainer)) {
                        if (layoutPanel.getVisibility() == View.VISIBLE) {
                            showColorPanel();
                        } else if (isAnimating) {
                            bottomPanel.setVisibility(View.INVISIBLE);
                            isAnimating = false;
                        } else if (canvasView == null || canvasView.activePiece < 0) {
                            if (effectPanelShown) {
                                cornerView.setVisibility(View.INVISIBLE);
                                effectPanelShown = false;
                            } else if (viewFlipper == null || viewFlipper.getDisplayedChild() == 9) {
                                View view = container;
                                if (view == null || view.getVisibility() != View.VISIBLE) {
                                    // After a save, back leaves without the exit dialog.
                                    if (finishOnBack) {
                                        hostActivity.finish();
                                    } else {
                                        showExitConfirmDialog();
                                    }
                                } else {
                                    container.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // An open tool panel is closed and the remembered tab cleared.
                                setToolAndColor(10, -1);
                            }
                        } else {
                            canvasView.clearSelection();
                        }
                    }
                } else {
                    Log.e("onBackPressed", "onBackPressed");
                }
            } else {
                cropFragment.requestCancel();
            }
        } else if (bottomLayout.isShown()) {
            bottomBar3.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else if (eraserOverlayPanel.isShown()) {
            closeEraser(false);
        } else if (bottomBar3.isShown()) {
            if (currentSticker != null) {
                currentSticker.setViewSelected(false);
            }
        } else if (eraserOverlay.isShown()) {
            bottomBar3.setVisibility(View.VISIBLE);
            eraserOverlay.setVisibility(View.GONE);
        } else if (focalZoomPanel.isShown()) {
            bottomBar3.setVisibility(View.VISIBLE);
            focalZoomPanel.setVisibility(View.GONE);
        } else if (blurPanel.isShown()) {
            bottomBar3.setVisibility(View.VISIBLE);
            blurPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Pen panel buttons. The size and colour panels are shown one at a time: opening one hides the
     * other.
     */
    public void onClickPent(View v) {
        int id = v.getId();
        if (id == R.id.collage_pen_size) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                colorRecycler.setVisibility(View.GONE);
            }
        } else if (id == R.id.collage_pen_color) {
            if (findViewById(R.id.collage_pen_colors).getVisibility() == View.VISIBLE) {
                findViewById(R.id.collage_pen_colors).setVisibility(View.GONE);
            } else {
                findViewById(R.id.collage_pen_colors).setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
            }
        } else if (id == R.id.collage_pen_undo) {
            // Undo and redo work on whole stroke layers.
            removeLastView();
        } else if (id == R.id.collage_pen_redo) {
            drawNextPen();
        } else if (id == R.id.collage_pen_done) {
            Log.e("pentouch", "dv btn_ok_pent");
            // Closes the pen panel; panel 10 also clears the remembered tab.
            setToolAndColor(10, R.id.collage_tab_draw);
        }
    }

    /**
     * Receives background choices from PatternPicker and applies them to the canvas.
     */
    class BitmapLoadCallback implements PatternPicker.PickerListener {

        /**
         * The value is passed to fillBackgroundColor as the fill colour.
         */
        @Override
        public void onPatternSelected(int index) {
            canvasView.fillBackgroundColor(index);
        }

        /**
         * Closing the picker returns the canvas to the plain fill (backgroundMode 0).
         */
        @Override
        public void onPickerClosed() {
            canvasView.backgroundMode = 0;
        }

        @Override
        public void onBitmapLoaded(int type, Bitmap bitmap) {
            canvasView.fillBackgroundImage(type, bitmap);
        }

        /**
         * A picked image is not applied directly: loadImage reads patternPicker.currentBitmap at
         * the current blur level and the canvas switches to backgroundMode 1.
         */
        @Override
        public void onImagePicked(Bitmap bitmap) {
            // If the canvas is not built yet, hasCanvas lets the constructor apply the image
            // later.
            if (bitmap != null) {
                if (canvasView == null) {
                    hasCanvas = true;
                } else {
                    hasCanvas = false;
                }

                // The previous background is recycled before loadImage replaces it.
                if (canvasView != null && canvasView.backgroundBitmap != null) {
                    Bitmap oldBg = canvasView.backgroundBitmap;
                    oldBg.recycle();
                }

                if (canvasView != null) {
                    canvasView.loadImage(getMaxStickers(CollageArtActivity.this), false);
                    canvasView.backgroundMode = 1;
                    canvasView.invalidate();
                }

            }
        }
    }

    /**
     * Background step decodes photos into bitmaps and parameters; the result step builds the
     * canvas, the pen frame and the panels. A loading dialog is shown in between.
     */
    class PhotoLoadTask extends MyAsyncTask2 {

        /**
         * Holds the activity passed to setClickListener; it shadows the activity's own
         * clickListener field, so the canvas receives the activity's empty onClick.
         */
        private View.OnClickListener clickListener;
        int photoCount;
        Bundle options;
        Bundle savedState;

        /**
         * The arguments are the extras bundle and the saved state.
         */
        @Override
        public Object doInBackground2(Object[] paramVarArgs) {
            return loadPhotos((Bundle[]) paramVarArgs);
        }

        @Override
        public void onPostExecute(Object result) {
            onLoadFinished((Void) result);
        }

        /**
         * The loading dialog is dismissed at the start of onLoadFinished, or in the saver's result
         * step.
         */
        @Override
        public void onPreExecute() {
            getLoadingDialog(CollageArtActivity.this).show();
        }

        /**
         * Writes activity fields (flags, bitmaps, parameters) from the background step; nothing
         * reads them until onLoadFinished.
         */
        public Void loadPhotos(Bundle... paramarr) {
            options = paramarr[0];
            savedState = paramarr[1];

            // Reads the same keys as readIntentSource.
            isDrawing = options.getBoolean("is_scrap_book", false);
            isShape = options.getBoolean("is_shape", false);
            setInEraserMode(CollageArtActivity.this, options.getBoolean("is_square_collage", false));

            // The orientation list must have an entry for every id, since it is indexed in step
            // with ids.
            long[] ids = this.options.getLongArray("photo_id_list");
            int[] rotations = this.options.getIntArray("photo_orientation_list");
            this.photoCount = 0;

            if (ids != null) {
                this.photoCount = ids.length;
                bitmaps = new Bitmap[this.photoCount];
                // The count passed on is at least 3, so one or two photos are sampled as if there
                // were three.
                int auto = this.photoCount >= 3 ? this.photoCount : 3;

                // One sample size, with a 1500 px bound, is used for every photo in this load.
                int size = BitmapUtils2.computeSampleSize(appContext, auto, 1500.0F);

                // Counts the photos that failed to load, not a position. Failed slots stay null in
                // bitmaps until the compaction below.
                int index = 0;
                for (int index2 = 0; index2 < this.photoCount; index2++) {
                    // Each photo is decoded and rotated by its orientation entry; a null result
                    // marks a failed slot.
                    Bitmap loadAndRotate = BitmapUtils2.loadMediaBitmap(appContext, ids[index2], rotations[index2], size, isDrawing);
                    if (loadAndRotate != null) {
                        bitmaps[index2] = loadAndRotate;
                    } else {
                        index++;
                    }
                }

                // Keep only the photos that could be decoded
                if (index > 0) {
                    // Compaction keeps order: with 5 ids and 2 failures, tmpSize is 3 and the
                    // survivors move to indices 0, 1 and 2.
                    int tmpSize = photoCount - index;
                    Bitmap[] collageBitmaps = new Bitmap[tmpSize];

                    // index is reused here as the next free slot in the compacted array.
                    index = 0;
                    for (int i = 0; i < this.photoCount; i++) {
                        Bitmap bitmap = bitmaps[i];
                        if (bitmap != null) {
                            collageBitmaps[index] = bitmap;
                            index++;
                        }
                    }

                    photoCount = tmpSize;
                    bitmaps = collageBitmaps;
                }

            } else {
                // Falls back to a single image path. If the path is also absent, photoCount stays
                // 0 and bitmaps is left untouched.
                String path = this.options.getString("selected_image_path");
                // The single-path branch decodes one image with a sample size computed for a count
                // of 3.
                if (path != null) {
                    photoCount = 1;
                    bitmaps = new Bitmap[1];
                    bitmaps[0] = BitmapUtils2.decodeSampledBitmap(path,
                            BitmapUtils2.computeSampleSize(appContext, 3, 1500.0F),
                            isDrawing);

                    // Rotation is applied only when an orientation list was passed.
                    if (rotations != null) {
                        bitmaps[0] = BitmapUtils2.rotateByExifWithPath(bitmaps[0], path, rotations[0]);
                    }
                }

            }

            // Allocates one Parameter per surviving photo, index-aligned with bitmaps. The
            // array is empty when nothing loaded.
            parameters = new Parameter[this.photoCount];

            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = new Parameter();
            }

            return null;
        }

        /**
         * Builds everything that depends on the decoded photos. Ends the activity when none
         * loaded.
         */
        public void onLoadFinished(Void paramVoid) {
            getLoadingDialog(CollageArtActivity.this).dismiss();

            // This check must stay ahead of every use of bitmaps below. With no photos, the
            // length - 1 index would be -1, or the array may never have been created.
            if (photoCount <= 0) {
                Toast toast = Toast.makeText(appContext, R.string.collage_photos_not_loaded, Toast.LENGTH_LONG);

                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                CollageArtActivity.this.finish();

                return;
            }

            // Scrapbook mode keeps the lock flag as it is; other modes restore the saved value.
            if (!isDrawing) {
                IS_PEN_LOCKED = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_grid_locked2", IS_PEN_LOCKED);
                updateGridLockIcon();
            }

            // With 4 ids and one failure this selects row 2, the three-photo layouts.
            int[] collageTypeList = getSubMenuResIds()[bitmaps.length - 1];
            if (collageTypeList != collageAdapter.imageResIds) {
                collageAdapter.setImageResIds(getSubMenuResIds()[bitmaps.length - 1]);
                collageAdapter.notifyDataSetChanged();
            }

            // The handle icons must exist before the canvas is built, because buildLayout hands
            // them to every cell.
            if (isDrawing) {
                mainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_resize_sticker);
                backupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_remove_sticker);
            }

            if (isDrawing) {
                // The nine-patch frame must also be set before buildLayout for scrapbook cells.
                frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(appContext, R.drawable.collage_piece_frame);
            }

            // The constructor reads bitmaps, patternPicker and hasCanvas and builds every layout.
            canvasView = new CollageCanvasView(appContext, canvasWidth, canvasHeight2);

            canvasContainer = findViewById(R.id.rl_container);

            // The pen frame has the same size as the canvas and is added after it, so it sits on
            // top.
            setCanvasFrame(CollageArtActivity.this, new FrameLayout(appContext));
            getCanvasFrame(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(canvasWidth, canvasHeight2));
            // Drawing cache is enabled on the frame.
            getCanvasFrame(CollageArtActivity.this).setDrawingCacheEnabled(true);
            getCanvasFrame(CollageArtActivity.this).bringToFront();
            canvasContainer.addView(canvasView);
            canvasContainer.addView(getCanvasFrame(CollageArtActivity.this));

            // Panel animations are loaded only now; switchPanel calls before this point get null
            // animations.
            setInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_right));
            setOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_left));
            setFadeInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, android.R.anim.fade_in));
            setFadeOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, android.R.anim.fade_out));

            // This clickListener is PhotoLoadTask's own field, which holds the activity.
            canvasView.setOnClickListener(clickListener);

            // A multi-photo collage starts with blur level 0; a single photo gets the frame
            // options screen.
            if (photoCount == 1) {
                showTools(CollageArtActivity.this);
            } else {
                setStickerId(CollageArtActivity.this, 0);
            }

            // Scrapbook mode hides the layout, border and piece buttons.
            if (isDrawing) {
                hideTools(CollageArtActivity.this);
            }

            if (isInEraserMode(CollageArtActivity.this)) {
                // Eraser mode draws with no gap between cells and forces layout 1. gapSize is
                // static, so this affects every reader of IconDrawer.
                IconDrawer.strokeWidth = 0.0F;
                canvasView.selectLayout(1);
            }

            // The sticker and layout area is sized to ScreenSize.getBaseSize() tall and full
            // width.
            FrameLayout shopStickerContainer = findViewById(R.id.frame_collage_shop_sticker_and_grid);
            ViewGroup.LayoutParams layoutParams = shopStickerContainer.getLayoutParams();
            layoutParams.height = ScreenSize.getBaseSize();
            layoutParams.width = -1;
            shopStickerContainer.setLayoutParams(layoutParams);

            // Reuses a fragment that already exists under the shop tag.
            showShopFragment();

            // bringToFront in this order stacks the sticker container, grid menu, flipper, tab
            // menu, colour picker, adjust container, swap panel and corner panel, each above the
            // one before.
            stickerContainer = findViewById(R.id.fragment_container_sticker);
            stickerContainer.bringToFront();

            findViewById(R.id.fragment_grid_menu).bringToFront();

            if (viewFlipper == null) {
                viewFlipper = findViewById(R.id.vf_grid_editor_container);
            }

            viewFlipper.bringToFront();
            findViewById(R.id.tab_grid_menu).bringToFront();
            findViewById(R.id.fl_color_picker_container).bringToFront();

            container = findViewById(R.id.cl_adjust_panel_container);
            container.bringToFront();

            bottomPanel = findViewById(R.id.ll_shape_bottom);
            bottomPanel.bringToFront();
            bottomPanel.setVisibility(View.INVISIBLE);

            cornerView = findViewById(R.id.ll_corner_panel_container);
            cornerView.bringToFront();
            cornerView.setVisibility(View.INVISIBLE);

            // Text decorations added later get a hook that records the photo matrix on touch up.
            stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());

            // The colour picker sets IconDrawer.strokeColor through ColorChangeListener.
            colorPicker = findViewById(R.id.color_picker_view);
            colorPicker.setColors(ColorPalettes.COLOR_PALETTE_MAIN);
            colorPicker.setSelectedColor(-1);
            colorPicker.setOnColorChangedListener(new ColorChangeListener());

            // The text editor and crop containers are raised over the panels.
            findViewById(closeViewId).bringToFront();
            textStickerView = new TextStickerHelper();

            findViewById(activeIndex).bringToFront();
            eraserStickerManager = new StickerFragmentHelper();
            // After recreation, texts are restored and the sticker fragment removed.
            if (savedState != null) {
                textStickerView.restoreTexts(hostFragment, stickerContainer, closeViewId);
                eraserStickerManager.removeStickerFragment(hostFragment, stickerContainer);
            }

            CollageCanvasView canvas = canvasView;
        }

        public PhotoLoadTask setClickListener(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        class ColorChangeListener implements OnColorChangedListener {

            @Override
            public void onColorChanged(int color) {
                // The colour is static in IconDrawer, so it is shared beyond this canvas. The
                // canvas may still be null if the load has not finished.
                IconDrawer.strokeColor = color;

                CollageCanvasView v = canvasView;
                if (v != null) {
                    v.invalidate();
                }
            }
        }
    }

    /**
     * Text decorations added to the sticker container get a touch-up hook; the saved matrix is
     * what applyMatrixToStickers later combines with the photo matrix.
     */
    class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof TextDecorView) {
                ((TextDecorView) child).setOnDecorateViewTouchUp(new TextDecorView.OnDecorateViewTouchUp() {
                    @Override
                    public void onTouchUp(BaseData data) {
                        // getCurrentMatrix is null for multi-photo layouts, so nothing is recorded
                        // there.
                        Matrix matrix = CollageArtActivity.this.getCurrentMatrix();
                        if (matrix != null) {
                            data.setImageSaveMatrix(matrix);
                        }

                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Most seek bars share this listener. Immediate bars act on each change, the border bars are
     * throttled, and the motion and focal bars act on release.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar sk, int progress, boolean fromUser) {
            int id = sk.getId();
            // The corner bar sets the corner radius to the raw progress.
            if (id == R.id.seek_corner) {
                if (canvasView != null) {
                    CollageCanvasView.setCorner(canvasView, progress);
                }
            } else if (id == R.id.seek_scale) {
                // The scale bar rescales the cells of the shown layout.
                if (canvasView != null) {
                    CollageCanvasView.scalePiece(canvasView, canvasView.selectedIndex, progress, false);
                }
            } else if (id == R.id.seek_rotate) {
                // The spacing bar zooms the collage: progress 40 gives 1 - 40 / 200 = 0.8.
                if (canvasView != null) {
                    CollageCanvasView.applyMatrixScale(canvasView, canvasView.selectedIndex, canvasView.viewMatrix, progress, false);
                }
            } else if (id != R.id.seek_border) {
                if (id == R.id.sticker_opacity_bar) {
                    if (getStickerEditor(CollageArtActivity.this) != null) {
                        getStickerEditor(CollageArtActivity.this).setBitmapAlpha(progress);
                    }
                } else if (sk.getId() == R.id.sticker_blur_bar) {
                    if (getStickerEditor(CollageArtActivity.this) != null) {
                        // Progress goes through BitmapUtils2.toBlurRadius and is truncated to an
                        // int radius.
                        int radius = (int) BitmapUtils2.toBlurRadius(progress);
                        getStickerEditor(CollageArtActivity.this).setBlurSticker(radius);
                    }
                } else if (id == R.id.seek_thickness) {
                    // The frames bar sets how many inner frames are drawn: progress 0 gives 1
                    // frame. cellRects holds 4 rectangles, so progress + 1 must stay at or below
                    // 4.
                    if (canvasView != null) {
                        canvasView.cellCountInner = progress + 1;
                        canvasView.invalidate();
                    }
                } else if (id == R.id.seekbar_contrast) {
                    // The density guard keeps the width from being scaled by zero.
                    if (density <= 0.0F) {
                        density = 1.0F;
                    }
                    // progress 11 at density 2 gives (11 - 1) * 2 * 0.4 = 8 px.
                    IconDrawer.strokeWidth = (progress - 1) * density * 0.4F;

                    if (canvasView != null) {
                        canvasView.invalidate();
                    }
                }
            }

            // Border changes are applied at most once every 350 ms while dragging
            if (id == R.id.seek_border || id == R.id.seekbar_border) {
                // Compared with the time of the last applied change or the start of the drag.
                if (System.currentTimeMillis() - getLastClickTime(CollageArtActivity.this) <= 350L) {
                    return;
                }

                // Updated before the copy to the other bar, so the nested callback that
                // setProgress causes for that bar returns at the check above.
                setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());

                // Progress 60 gives level 15; anything above 100 is held at 25.
                float pd = progress / 4.0F;
                if (pd > 25.0F) {
                    pd = 25.0F;
                }

                if (pd < 0.0F) {
                    pd = 0.0F;
                }

                // thic tells loadImage whether seekbar_border (inner frames) or seek_border
                // changed.
                boolean thic = false;
                if (id == R.id.seekbar_border) {
                    thic = true;
                }

                // The outer border bar mirrors its value onto seekBarBorder, and the inner border
                // bar mirrors onto blurBar. thic tells loadImage which border changed.
                if (thic) {
                    if (seekBarBorder != null) {
                        seekBarBorder.setProgress(progress);
                    }
                } else if (blurBar != null) {
                    blurBar.setProgress(progress);
                }

                // The level is truncated: progress 62 gives 15.5 and then 15.
                if (canvasView != null) {
                    canvasView.loadImage((int) pd, thic);
                }
            }
        }

        /**
         * Touch start also resets the throttle, so border changes in the first 350 ms of a drag
         * are skipped and the final value comes from onStopTrackingTouch.
         */
        @Override
        public void onStartTrackingTouch(SeekBar sk) {
            setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        /**
         * On release, motion and focal bars apply their values, and border bars apply their last
         * value without the throttle.
         */
        @Override
        public void onStopTrackingTouch(SeekBar sk) {
            int id = sk.getId();
            if (id != R.id.seek_border && id != R.id.seekbar_border) {
                // Either motion bar applies both values together.
                if (id == R.id.motion_distance_bar || id == R.id.motion_angle_bar) {
                    if (getStickerEditor(CollageArtActivity.this) != null) {
                        // Distance is progress / 10, so 25 gives 2.5, the inverse of what
                        // onEditStickerBtnClick shows.
                        float blur = (float) getBlurBar(CollageArtActivity.this).getProgress() / 10.0F;
                        // Angle is progress * 0.45, so 100 gives 45.
                        float contrast = getStrengthBar(CollageArtActivity.this).getProgress() * 0.45F;
                        getStickerEditor(CollageArtActivity.this).setMotionBlur(blur, contrast);
                    }
                } else {
                    // Horizontal and vertical focal values are read from their own bars and
                    // applied together.
                    if (id == R.id.focal_horizontal_bar || id == R.id.focal_vertical_bar) {
                        if (getStickerEditor(CollageArtActivity.this) != null) {
                            getStickerEditor(CollageArtActivity.this).setFocalZoom(
                                    getFocalHorizontalSeekBar(CollageArtActivity.this).getProgress(),
                                    getFocalVerticalSeekBar(CollageArtActivity.this).getProgress());
                        }
                    }

                }
            } else {
                // Same level calculation as the throttled path.
                int progress = sk.getProgress();
                float pd = (float) progress / 4.0F;
                if (pd > 25.0F) {
                    pd = 25.0F;
                }

                if (pd < 0.0F) {
                    pd = 0.0F;
                }

                boolean thic = id == R.id.seekbar_border;
                if (thic) {
                    if (seekBarBorder != null) {
                        seekBarBorder.setProgress(progress);
                    }
                } else if (blurBar != null) {
                    blurBar.setProgress(progress);
                }

                if (canvasView != null) {
                    canvasView.loadImage((int) pd, thic);
                }
            }

        }
    }

    /**
     * Draws the collage and handles its touches. layerList holds one CurveSet per layout template
     * for the photo count; selectedIndex picks the one shown and edited, and activePiece is the
     * touched cell, or -1. Normal mode draws cells through viewMatrix, a zoom about the box
     * centre; scrapbook (isDrawing) pieces move freely with handles. solvers hold one
     * ContourSolver per layout whose inner edges can be dragged.
     */
    class CollageCanvasView extends View {
        Matrix baseMatrix;
        Bitmap frameBitmap;
        RectF frameRect;
        /**
         * Last width passed to applyScale; selectLayout reuses it and treats a value equal to
         * scale_speed as the high-scale case.
         */
        int gridSpacing;
        float lastTouchX;
        /**
         * Touch position relative to the collage offsets, used to turn edge-handle drags into
         * deltas.
         */
        float handleOffsetX;
        float lastTouchY;
        float handleOffsetY;
        Bitmap[] photoBitmaps;
        /**
         * Top-left corner of the collage box in view pixels, set by updateOffsets and given to
         * each cell.
         */
        int offsetX;
        int offsetY;
        Bitmap backgroundBitmap;
        ImageFilter imageFilter;
        Bitmap patternBitmap;
        /**
         * activePiece as it was at touch down; a tap on the piece that was already active
         * deselects it.
         */
        int pendingIndex;
        float[] pieceCenter;
        CollageCell selectedCell;
        /**
         * onDraw draws only while this is 5.
         */
        int drawState = 5;
        /**
         * Scrapbook pieces below this scale may only grow.
         */
        float minScale = 0.1F;
        RectF topRect = new RectF();
        int borderPadding = 20;
        /**
         * Middle step of the spacing pulse, derived from stepCount.
         */
        int halfCount;
        /**
         * Spacing progress the pulse starts from.
         */
        int baseProgress;
        boolean animationRunning;
        /**
         * Current step of the pulse; AnimationRunnable advances it.
         */
        int animationTick;
        /**
         * Milliseconds per pulse step; elapsed time is divided by it.
         */
        int frameCount;
        /**
         * Steps in one pulse.
         */
        int stepCount;
        private Runnable animationRunnable;
        /**
         * 0 fills the box with borderFillPaint, 1 draws backgroundBitmap, 2 draws it plus
         * shrinking inner frames.
         */
        int backgroundMode;
        RectF backgroundRect;
        /**
         * Centred part of backgroundBitmap matching the collage aspect, set by computeFitBounds.
         */
        Rect bitmapSrcRect;
        Paint selectionPaint;
        RectF bottomRect;
        /**
         * Number of inner frames drawn in backgroundMode 2.
         */
        int cellCountInner;
        float cellWidth;
        float cellHeight;
        /**
         * Rectangles of the inner frames, at most 4.
         */
        RectF[] cellRects;
        float cornerRadius;
        /**
         * Index into layerList of the shown layout.
         */
        int selectedIndex;
        RectF contentRect;
        final float cornerRadius2;
        float lastX;
        /**
         * Milliseconds between pulse steps.
         */
        int frameDelay;
        /**
         * Identity matrix, used to paint the bands outside the box in screen coordinates.
         */
        Matrix screenMatrix;
        boolean transformHandleHit;
        boolean actionHandleHit;
        RectF leftRect;
        Paint handleStrokePaint;
        /**
         * One ContourSolver per layout, rebuilt by layoutItems.
         */
        ArrayList<ContourSolver> solvers;
        PointF touchPoint;
        /**
         * Pointer followed during moves; -1 when none.
         */
        private int activePointerId;
        /**
         * Scale read from the active cell's matrix, or the last pinch factor.
         */
        float scaleFactor;
        Matrix handleMatrix;
        float[] matrixBuffer;
        boolean animating;
        /**
         * Spacing progress saved on entering mode 1 and restored in mode 0.
         */
        int savedProgress;
        /**
         * True while a scrapbook rotation is held at a right angle.
         */
        boolean snapped;
        /**
         * Last scale passed to setPieceScale.
         */
        float angle;
        Paint bitmapPaint;
        Paint backgroundPaint;
        Paint handlePaint;
        Paint borderFillPaint;
        /**
         * Edge handle radius: canvas width / 29.
         */
        float handleRadius;
        Rect sourceRect;
        RectF rightRect;
        RotationGestureDetector.OnRotationGestureListener callback;
        /**
         * Touched cell index in the shown layout, or -1.
         */
        int activePiece;
        List<CurveSet> layerList;
        /**
         * Zoom applied to the cells in normal mode.
         */
        Matrix viewMatrix;
        /**
         * Zoom factor last computed by applyScale, reused by exportImage.
         */
        float zoomFactor;
        /**
         * Smallest cell value of each layout, in layout order; setPieceScale, computeZoomScale and
         * layoutItems scale by it.
         */
        ArrayList<Float> cellList;
        private float startAngle;
        Matrix inverseMatrix;
        long lastFrameTime;
        Matrix inverseMatrix2;
        float[] matrixValues;
        float[] matrixBuffer2;
        /**
         * Layout mode: 0 square, 1 first-photo aspect, 2 blurred background with no gaps.
         */
        int mode;
        /**
         * Box width and height as fractions of the canvas width, set by fitScale.
         */
        float widthRatio;
        float heightRatio;
        PointF anchor;
        /**
         * Layout shown before mode 1, restored by mode 0.
         */
        private int savedLayout;
        private float savedStrokeWidth;
        /**
         * Canvas width and height in pixels.
         */
        int canvasRight;
        int canvasBottom;
        Paint gridPaint;
        RectF topLeftRect;
        RectF topRightRect;
        RectF bottomLeftRect;
        RectF bottomRightRect;
        private GestureDetectorCompat gestureDetector;
        private ScaleGestureDetector scaleDetector;
        Bitmap handleBitmap;
        /**
         * bitmaps must already be loaded, since buildLayout reads its length. The constructor also
         * creates the activity's rotation detector and applies a pending background image.
         */
        public CollageCanvasView(Context context, int canvasRight, int canvasBottom) {
            super(context);
            baseProgress = 0;
            animationRunning = false;
            animationTick = 0;
            // 50 ms per step, 31 steps.
            frameCount = 50;
            stepCount = 31;
            // halfCount is the middle of the zoom pulse, so it is set once stepCount is known.
            halfCount = stepCount / 2 + 1;
            animationRunnable = new AnimationRunnable();
            backgroundMode = 0;
            backgroundRect = new RectF();
            bitmapSrcRect = new Rect();
            selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bottomRect = new RectF();
            cellCountInner = 4;
            cellWidth = 120.0F;
            cellHeight = 120.0F;
            cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            cornerRadius = 0.0F;
            selectedIndex = 0;
            contentRect = new RectF();
            cornerRadius2 = 4.0F;
            lastX = 0.0F;
            frameDelay = 10;
            screenMatrix = new Matrix();
            transformHandleHit = false;
            actionHandleHit = false;
            leftRect = new RectF();
            handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            solvers = new ArrayList<>();
            touchPoint = new PointF();
            activePointerId = -1;
            scaleFactor = 1.0F;
            handleMatrix = new Matrix();
            matrixBuffer = new float[9];
            animating = false;
            savedProgress = 0;
            snapped = false;
            angle = 0.0F;
            bitmapPaint = new Paint();
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handleRadius = 45.0F;
            sourceRect = new Rect();
            this.rightRect = new RectF();
            callback = new RotationListener();
            activePiece = -1;
            layerList = new ArrayList<>();
            viewMatrix = new Matrix();
            zoomFactor = 1.0F;
            cellList = new ArrayList<>();
            startAngle = 0.0F;
            inverseMatrix = new Matrix();
            lastFrameTime = System.nanoTime();
            inverseMatrix2 = new Matrix();
            matrixValues = new float[9];
            matrixBuffer2 = new float[9];
            mode = 0;
            widthRatio = 1.0F;
            heightRatio = 1.0F;
            anchor = new PointF();
            savedLayout = 0;
            lastX = 0.0F;

            // The selection outline is a stroke in canvas_border.
            selectionPaint.setColor(ContextCompat.getColor(context, R.color.canvas_border));
            Paint.Style style = Paint.Style.STROKE;
            selectionPaint.setStyle(style);

            this.canvasRight = canvasRight;
            this.canvasBottom = canvasBottom;

            // Line widths and handle size follow the canvas width: at 1080 px the outline is 7.5
            // px, the handle radius about 37 and the handle ring 4.5 px.
            selectionPaint.setStrokeWidth(canvasRight / 144.0F);
            this.handleRadius = this.canvasRight / 29.0F;
            this.gridPaint = new Paint();
            this.gridPaint.setColor(Color.RED);
            this.screenMatrix.reset();

            this.handleStrokePaint.setStyle(style);
            this.handleStrokePaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.activity_bg));
            this.handleStrokePaint.setStrokeWidth(this.canvasRight / 240.0F);

            // Quarter rectangles of the canvas
            float fullWidth = canvasRight;
            float fullHeight = canvasBottom;
            float halfWidth = fullWidth * 0.5F;
            float halfHeight = 0.5F * fullHeight;
            topLeftRect = new RectF(0, 0, halfWidth, halfHeight);
            topRightRect = new RectF(halfWidth, 0.0F * fullHeight, fullWidth * 1.0F, halfHeight);
            bottomLeftRect = new RectF(0, halfHeight, halfWidth, fullHeight * 1.0F);
            bottomRightRect = new RectF(halfWidth, halfHeight, fullWidth * 1.0F, fullHeight * 1.0F);

            Path topLeftPath = new Path();
            Path topRightPath = new Path();
            Path bottomLeftPath = new Path();
            Path bottomRightPath = new Path();

            topLeftPath.addRect(topLeftRect, Path.Direction.CCW);
            topRightPath.addRect(topRightRect, Path.Direction.CCW);
            bottomLeftPath.addRect(bottomLeftRect, Path.Direction.CCW);
            bottomRightPath.addRect(bottomRightRect, Path.Direction.CCW);

            // Touches go to a tap detector and a pinch detector before onTouchEvent's own
            // handling.
            this.gestureDetector = new GestureDetectorCompat(context, new TapListener());
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // The rotation listener stored here is fed only in scrapbook mode.
            CollageArtActivity.this.filterHelper = new RotationGestureDetector(this.callback);
            // Offsets must exist before buildLayout, because every cell receives them.
            updateOffsets();
            this.borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.borderFillPaint.setColor(Color.WHITE);
            // Builds square layouts at canvas width for the loaded photo count.
            buildLayout(CollageArtActivity.this.bitmaps.length, canvasRight, canvasBottom);
            this.backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.unselected_button));

            // Applies a background picked before the canvas existed.
            if (CollageArtActivity.this.hasCanvas) {
                PatternPicker patternPicker = CollageArtActivity.this.patternPicker;
                if (patternPicker != null) {
                    Bitmap currentBitmap = patternPicker.currentBitmap;
                    if (currentBitmap != null && !currentBitmap.isRecycled()) {
                        loadImage(CollageArtActivity.getMaxStickers(CollageArtActivity.this), false);
                        // backgroundMode 1 is set only after the image has loaded.
                        this.backgroundMode = 1;
                        invalidate();
                        CollageArtActivity.this.hasCanvas = false;
                    }
                }
            }
            // Icon drawn on each edge handle.
            this.handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_icon_white);
        }

        /**
         * Gives every cell of a layout the scale cellList[layer] / 500 * scale: a cell value of
         * 250 and scale 20 give 10. Outside scrapbook mode the cell path and matrix are rebuilt
         * too.
         */
        private void setPieceScale(int layerIndex, float scale, boolean resetScroll) {
            this.angle = scale;
            for (int i = 0; i < ((CurveSet) layerList.get(layerIndex)).curves.length; i++) {
                CollageCell cell = ((CurveSet) layerList.get(layerIndex)).curves[i];
                // Both size arguments are the canvas width.
                cell.setScale((Float) cellList.get(layerIndex) / 500.0F * scale, canvasRight, canvasRight);
                if (!CollageArtActivity.this.isDrawing) {
                    ((CurveSet) layerList.get(layerIndex)).curves[i].updatePath(resetScroll, IS_PEN_LOCKED);
                    ((CurveSet) layerList.get(layerIndex)).curves[i].updateMatrix(resetScroll, IS_PEN_LOCKED);
                }
            }
            // postInvalidate lets this run from non-UI callers.
            postInvalidate();
        }

        /**
         * Centres the box horizontally: width 1080 with scale.x 0.8 gives offsetX 108.
         */
        private void updateOffsets() {
            PointF scale = fitScale();
            CollageArtActivity activity = CollageArtActivity.this;
            int width = activity.canvasWidth;
            this.offsetX = (int) ((width - scale.x * width) / 2.0F);
            // The content box is width*scale.x wide and width*scale.y tall, centred between
            // topOffset and canvasHeight2 minus bottomOffset. For example, with canvasHeight2 1920,
            // topOffset 100, bottomOffset 200, width 1080 and scale.y 1, offsetY = 100 + (1720 -
            // 1080)/2 = 420.
            this.offsetY = (int) (activity.topOffset + (activity.canvasHeight2 - activity.bottomOffset - scale.y * width) / 2.0F);
        }

        /**
         * Applies a piece action code to the active cell and returns its result; -1 means no piece
         * is active.
         */
        private int rotatePiece(int direction) {
            if (this.activePiece < 0) {
                return -1;
            }
            // Acts on the shown layout only.
            int result = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece].rotate(direction, IS_PEN_LOCKED);
            invalidate();
            // Text stickers follow the moved photo.
            Matrix currentMatrix = getCurrentMatrix();
            applyMatrixToStickers(currentMatrix);
            return result;
        }

        /**
         * Swaps two cells' photos in every layout, reading the bitmaps from layout 0, then hides
         * the swap panel and deselects.
         */
        private void exchangePieces(int indexA, int indexB) {
            Bitmap bitmapA = ((CurveSet) layerList.get(0)).curves[indexA].getBitmap();
            Bitmap bitmapB = ((CurveSet) layerList.get(0)).curves[indexB].getBitmap();
            // Each cell is given code 1 after its new bitmap, the same code the fill button uses.
            for (int i = 0; i < layerList.size(); i++) {
                ((CurveSet) layerList.get(i)).curves[indexA].setBitmap(bitmapB, false, IS_PEN_LOCKED);
                ((CurveSet) layerList.get(i)).curves[indexA].rotate(1, IS_PEN_LOCKED);

                ((CurveSet) layerList.get(i)).curves[indexB].setBitmap(bitmapA, false, IS_PEN_LOCKED);
                ((CurveSet) layerList.get(i)).curves[indexB].rotate(1, IS_PEN_LOCKED);
            }

            // bitmaps and parameters are swapped too, so they stay aligned by index with the
            // cells. buildLayout gives cell j the bitmap bitmaps[j], so a rebuild keeps the
            // exchange.
            Bitmap tempBitmap = CollageArtActivity.this.bitmaps[indexA];
            CollageArtActivity.this.bitmaps[indexA] = CollageArtActivity.this.bitmaps[indexB];
            CollageArtActivity.this.bitmaps[indexB] = tempBitmap;
            Parameter tempParameter = CollageArtActivity.this.parameters[indexA];
            CollageArtActivity.this.parameters[indexA] = CollageArtActivity.this.parameters[indexB];
            CollageArtActivity.this.parameters[indexB] = tempParameter;
            CollageArtActivity.this.bottomPanel.setVisibility(View.INVISIBLE);
            clearSelection();
        }

        /**
         * Stores the mode, applies it, then moves the stickers.
         */
        private void setMode(int mode) {
            this.mode = mode;
            this.applyLayoutMode();
            Matrix currentMatrix = getCurrentMatrix();
            applyMatrixToStickers(currentMatrix);
        }

        /**
         * Recomputes the box ratio and offsets and re-places the points of every layout at the new
         * size; sizes come from w and fitScale.
         */
        private void relayout(int w, int h) {
            // The cell count comes from layout 0.
            int n = ((CurveSet) layerList.get(0)).curves.length;
            PointF scale = fitScale();
            updateOffsets();
            float width = w;
            // Templates at the new box size, one per layout.
            ShapeHolder holder = ShapeHolder.create(CollageArtActivity.this, n, (int) (scale.x * width), (int) (scale.y * width),
                    CollageArtActivity.this.isDrawing);
            // cellList is rebuilt layout by layout below.
            cellList.clear();
            for (int m = 0; m < layerList.size(); ++m) {
                // A single-cell layout takes points 0 of its template.
                if (n == 1) {
                    ((CurveSet) layerList.get(m)).curves[0].updatePoints(
                            (PointF[]) ((Contour) holder.contours.get(m)).points.get(0), null, offsetX, offsetY,
                            CollageArtActivity.this.isDrawing, 0, (int) (scale.x * width), (int) (scale.y * width), IS_PEN_LOCKED);
                } else {
                    for (int nn = 0; nn < n; ++nn) {
                        ((CurveSet) layerList.get(m)).curves[nn].updatePoints(
                                (PointF[]) ((Contour) holder.contours.get(m)).points.get(nn), null, offsetX, offsetY,
                                CollageArtActivity.this.isDrawing, nn, (int) (scale.x * width), (int) (scale.y * width),
                                IS_PEN_LOCKED);
                    }
                }
                // Its entry must be in place before setPieceScale reads it.
                cellList.add(Float.valueOf(minCellValue(((CurveSet) layerList.get(m)).curves)));
                setPieceScale(m, angle, false);
                // Outside scrapbook mode each cell gets code 1 after re-placing.
                if (!CollageArtActivity.this.isDrawing) {
                    for (CollageCell cell : ((CurveSet) layerList.get(m)).curves) {
                        cell.rotate(1, IS_PEN_LOCKED);
                    }
                }
            }
            // Reapplies the corner radius to the new paths.
            setCornerRadius(cornerRadius);

            // The background crop is recomputed for the new aspect.
            if (backgroundBitmap != null) {
                computeFitBounds(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }

            // Edge handles are rebuilt at the new box size.
            if (!CollageArtActivity.this.isDrawing) {
                layoutItems((int) (scale.x * width), (int) (width * scale.y));
            }
            // Mode 2 resets the first cell instead of moving stickers directly; resetSelection
            // moves them itself.
            if (mode == 2) {
                resetSelection();
            } else {
                postInvalidate();
                applyMatrixToStickers(getCurrentMatrix());
            }
        }

        /**
         * Only the shown layout's cells get the corner effect; selectLayout reapplies it on
         * switching.
         */
        private void setCornerRadius(float radius) {
            cornerRadius = radius;
            CornerPathEffect pathEffect = new CornerPathEffect(radius);
            for (CollageCell cell : ((CurveSet) layerList.get(selectedIndex)).curves) {
                cell.setCornerEffect(pathEffect);
            }
            postInvalidate();
        }

        /**
         * Applies code 0 to the first cell of the shown layout.
         */
        private void resetSelection() {
            ((CurveSet) layerList.get(selectedIndex)).curves[0].rotate(0, IS_PEN_LOCKED);
            invalidate();
            Matrix currentMatrix = getCurrentMatrix();
            applyMatrixToStickers(currentMatrix);
        }

        /**
         * Used by toggleEditMode.
         */
        private void applyToAll() {
            // This pushes the current IS_PEN_LOCKED into every cell of every layer, so call it after
            // IS_PEN_LOCKED changes.
            for (int i = 0; i < layerList.size(); i++) {
                for (CollageCell cell : ((CurveSet) layerList.get(i)).curves) {
                    cell.updateMode(IS_PEN_LOCKED);
                }
            }
        }

        // Builds one CurveSet per layout template, filling its cells with the picked bitmaps.
        private void buildLayout(int count, int width, int height) {
            // Replaces every layout; callers must not hold old CurveSet references.
            layerList.clear();
            cellList.clear();
            // Templates are square, width by width.
            ShapeHolder holder = ShapeHolder.create(CollageArtActivity.this, count, width, width, CollageArtActivity.this.isDrawing);
            // All templates are assumed to have as many point lists as the first.
            int size = ((Contour) holder.contours.get(0)).points.size();

            // One CurveSet per template.
            for (int i = 0; i < holder.contours.size(); i++) {
                Contour template = (Contour) holder.contours.get(i);
                CollageCell[] cells = new CollageCell[size];
                // Cell j takes bitmaps[j], so bitmaps needs at least count entries. The
                // constructor passes bitmaps.length as count.
                for (int j = 0; j < count; j++) {
                    int index = -1;
                    boolean isRotating = false;

                    // Cells named by a template vertex get that vertex's shapeIndex and no
                    // borders; if several vertices name the cell, the last one wins.
                    List links = template.vertices;
                    if (links != null && !links.isEmpty()) {
                        for (Vertex vertex : (List<Vertex>) template.vertices) {
                            if (j == vertex.cellIndex) {
                                index = vertex.shapeIndex;
                                isRotating = true;
                            }
                        }
                    }

                    // Linked cells skip the border and type setup below.
                    if (isRotating) {
                        cells[j] = new CollageCell((PointF[]) template.points.get(j), CollageArtActivity.this.bitmaps[j], null,
                                offsetX, offsetY, CollageArtActivity.this.isDrawing, j, false, CollageArtActivity.this.mainBitmap,
                                CollageArtActivity.this.backupBitmap, canvasRight, template.isCustomShape(), index, width, width,
                                IS_PEN_LOCKED);

                        if (CollageArtActivity.this.isDrawing) {
                            cells[j].setFrameDrawable(CollageArtActivity.this.frameDrawable);
                        }
                        continue;
                    }
                    // The template's selected cell gets type 4, the others type 1.
                    int type = j == template.getSelectedIndex() ? 4 : 1;
                    cells[j] = new CollageCell((PointF[]) template.points.get(j), CollageArtActivity.this.bitmaps[j],
                            template.getBorders(j), offsetX, offsetY, CollageArtActivity.this.isDrawing, j, false,
                            CollageArtActivity.this.mainBitmap, CollageArtActivity.this.backupBitmap, canvasRight, type,
                            template.isCustomShape(), width, width, IS_PEN_LOCKED);

                    if (CollageArtActivity.this.isDrawing) {
                        cells[j].setFrameDrawable(CollageArtActivity.this.frameDrawable);
                    }
                }

                // The smallest cell value scales spacing and pieces for this layout.
                cellList.add(Float.valueOf(minCellValue(cells)));
                CurveSet curveSet = new CurveSet(cells);
                // closed is later passed to ContourSolver.
                curveSet.enabled = template.closed;
                curveSet.setSelectedIndex(template.getSelectedIndex());
                layerList.add(curveSet);
            }
            // Outside scrapbook mode, multi-photo layouts are scaled to collage_value and zoomed
            // with the high-scale formula; a single photo uses the simple zoom.
            if (!CollageArtActivity.this.isDrawing) {
                if (count != 1) {
                    for (int i = 0; i < layerList.size(); i++) {
                        setPieceScale(i, getResources().getInteger(R.integer.collage_value), false);
                    }
                    applyScale(0, viewMatrix, getResources().getInteger(R.integer.scale_speed), true);
                } else if (CollageArtActivity.this.bitmaps.length == 1) {
                    applyScale(0, viewMatrix, getResources().getInteger(R.integer.scale_speed), false);
                }
            }

            // Edge handles for the current box ratio.
            if (!CollageArtActivity.this.isDrawing) {
                float size2 = width;
                layoutItems((int) (widthRatio * size2), (int) (size2 * heightRatio));
            }
        }

        /**
         * Rebuilds matrixC2 as a zoom about the centre of the collage box. With offsetX 0, width
         * 1080 and widthRatio 1 the pivot x is 540. width also becomes gridSpacing.
         */
        private void applyScale(int i, Matrix matrixC2, int width, boolean rotating) {
            // Remembered so selectLayout can reapply the same spacing.
            gridSpacing = width;
            matrixC2.reset();
            // rotating selects the high-scale formula.
            float scale2 = computeZoomScale(i, width, rotating);
            // zoomFactor holds the zoom factor that was just computed.
            zoomFactor = scale2;
            int canvasWidth = CollageArtActivity.this.canvasWidth;
            // Pivot is the box centre: offset plus half the box size.
            matrixC2.postScale(scale2, scale2, (offsetX + offsetX + canvasWidth * widthRatio) / 2.0F,
                    (offsetY + offsetY + canvasWidth * heightRatio) / 2.0F);
            invalidate();
            Matrix currentMatrix = getCurrentMatrix();
            applyMatrixToStickers(currentMatrix);
        }

        /**
         * Renders the collage to a new bitmap and saves it as JPEG. Output size is the box size
         * scaled so its longer side equals BitmapUtils2.computeMaxSize: a 1080 by 607 box with a
         * 1500 limit gives a ratio of about 1.39 and about 1500 by 843 pixels.
         */
        private Uri exportImage(int vw, int vh) {
            float vW = vw;
            CollageCanvasView view = canvasView;
            // Box size in view pixels; both sides are measured against the width.
            int outW = (int) (view.widthRatio * vW);
            int outH = (int) (view.heightRatio * vW);

            // Scale from view pixels to output pixels.
            float ratio = (float) BitmapUtils2.computeMaxSize(appContext, 1500.0F) / Math.max(outW, outH);

            float bW = outW;
            int scaledW = (int) (bW * ratio);
            float bH = outH;
            int scaledH = (int) (bH * ratio);

            // A zero result keeps the unscaled size.
            if (scaledW > 0) outW = scaledW;
            if (scaledH > 0) outH = scaledH;

            // The full render is held in memory at once.
            Bitmap outBmp = Bitmap.createBitmap(outW, outH,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(outBmp);

            // Only the shown layout is exported.
            CurveSet selLayer = (CurveSet) layerList.get(selectedIndex);
            Matrix matrix = new Matrix();

            // Scale used for the background
            matrix.reset();
            matrix.preScale(ratio, ratio);
            canvas2.setMatrix(matrix);

            // Plain fill in view coordinates, scaled by ratio.
            if (backgroundMode == 0) {
                canvas2.drawRect(0, 0, bW, bH, borderFillPaint);
            }

            // The background must still be alive; recycled bitmaps are skipped.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                if (backgroundMode == 1 || backgroundMode == 2) {
                    // Inner frames use a quarter of the output size as the inset span, as onDraw
                    // does with the box.
                    if (backgroundMode == 2) {
                        float baseW = bW / 4f;
                        float baseH = bH / 4f;
                        for (int i = 0; i < cellCountInner; i++) {
                            int idx = i + 1;
                            cellRects[i].set(baseW / (float) (cellCountInner + 1) * (float) idx,
                                    baseH / (float) (cellCountInner + 1) * (float) idx,
                                    bW - ((baseW / (float) (cellCountInner + 1)) * (float) idx),
                                    bH - ((baseH / (float) (cellCountInner + 1)) * (float) idx));
                        }
                    }

                    // The background stretches over the whole output from its fitted source rect.
                    RectF bgDst = new RectF(0, 0, bW, bH);
                    if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                        canvas2.drawBitmap(backgroundBitmap, bitmapSrcRect, bgDst,
                                bitmapPaint);
                    }

                    if (backgroundMode == 2) {
                        for (int i = 0; i < cellCountInner; i++) {
                            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                                canvas2.drawBitmap(backgroundBitmap, bitmapSrcRect, cellRects[i],
                                        bitmapPaint);
                            }
                        }
                    }
                }
            }

            // Zoom and offset for the photo cells
            matrix.postScale(zoomFactor, zoomFactor, outW / 2f, outH / 2f);
            // Removing the offsets moves the box to the output origin.
            matrix.preTranslate(-offsetX, -offsetY);
            canvas2.setMatrix(matrix);

            // Cells draw into a saved layer whose count drawLayered receives.
            int saveCount2 = canvas2.saveLayer(-vw / zoomFactor,
                    -vh / zoomFactor, (float) offsetX + vW / zoomFactor,
                    (float) offsetY + vh / zoomFactor, null, 31);

            // Draw all photo cells
            for (int i = 0; i < selLayer.curves.length; i++) {
                // Marks the template's selected cell.
                boolean isActive = i == selLayer.getSelectedIndex();
                // Scrapbook pieces draw in place; normal cells draw layered with a flag for
                // single-cell layouts.
                if (isDrawing) {
                    selLayer.curves[i].drawInPlace(canvas2, outW,
                            outH, false, false);
                } else {
                    selLayer.curves[i].drawLayered(canvas2, outW, outH,
                            saveCount2, isActive, true, selLayer.curves.length == 1);
                }
            }

            // Stickers, text and pen art
            if (stickerContainer != null) {
                int i = 0;
                while (i < stickerContainer.getChildCount()) {
                    // Each child starts from a fresh matrix.
                    Matrix stickerMatrix = new Matrix();
                    View child = stickerContainer.getChildAt(i);

                    // Stickers use their own canvas matrix minus the box offset, scaled to output;
                    // the zoom is not applied to them.
                    if (child instanceof StickerView) {
                        StickerView stickerView = (StickerView) child;
                        StickerData stickerData = stickerView.getStickerData();
                        stickerMatrix.set(stickerData.getCanvasMatrix());
                        stickerMatrix.postTranslate(-offsetX, -offsetY);
                        stickerMatrix.postScale(ratio, ratio);
                        canvas2.setMatrix(stickerMatrix);
                        Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                            canvas2.drawBitmap(stickerBitmap, stickerData.xPos,
                                    stickerData.yPos, stickerView.stickerPaint);
                        }
                    } else if (child instanceof DrawPathView) {
                        // Pen layers found in the sticker container are drawn from their drawing
                        // cache at their left offset.
                        DrawPathView artView = (DrawPathView) child;
                        artView.setDrawingCacheEnabled(true);
                        stickerMatrix.postTranslate(-offsetX, -offsetY);
                        stickerMatrix.postScale(ratio, ratio);
                        canvas2.setMatrix(stickerMatrix);
                        canvas2.drawBitmap(artView.getDrawingCache(), artView.getxLeft(), 0.0f,
                                artView.bitmapPaint);
                        Log.e("position", "left " + artView.getxLeft() + " top " + artView.getLeft());
                    } else if (child instanceof TextStickerView) {
                        TextStickerView textView = (TextStickerView) child;
                        TextData textData = textView.getTextData();
                        // A text in snap mode keeps the identity matrix.
                        if (!textData.getSnapMode()) {
                            stickerMatrix.set(textData.getCanvasMatrix());
                        }
                        stickerMatrix.postTranslate(-offsetX, -offsetY);
                        stickerMatrix.postScale(ratio, ratio);
                        canvas2.setMatrix(stickerMatrix);
                        TextStickerHelper.drawText(canvas2, textData, canvasRight);
                    }
                    i++;
                }
            }
            // Pen art in the canvas frame
            if (getCanvasFrame(CollageArtActivity.this) != null) {
                // Pen layers live in the canvas frame, drawn with the same offset and ratio.
                for (int i = 0; i < getCanvasFrame(CollageArtActivity.this).getChildCount(); i++) {
                    Matrix stickerMatrix = new Matrix();
                    View child = getCanvasFrame(CollageArtActivity.this).getChildAt(i);
                    if (child instanceof DrawPathView) {
                        DrawPathView artView = (DrawPathView) child;
                        artView.setDrawingCacheEnabled(true);
                        stickerMatrix.postTranslate(-offsetX, -offsetY);
                        stickerMatrix.postScale(ratio, ratio);
                        canvas2.setMatrix(stickerMatrix);
                        canvas2.drawBitmap(artView.getDrawingCache(), artView.getxLeft(), 0.0f,
                                artView.bitmapPaint);
                        Log.e("position", "left " + artView.getxLeft() + " top " + artView.getLeft());
                    }
                }
            }

            // Flattens the saved layer before saving.
            canvas2.restoreToCount(saveCount2);

            // The file name is the current time in milliseconds.
            String fileName = System.currentTimeMillis() + ".jpg";
            String folderName = "/" + getString(R.string.save_folder);

            Uri savedPath = BitmapUtils2.saveImage(CollageArtActivity.this,
                    outBmp, fileName, folderName, false);
            // The render is recycled once saved; the returned Uri is the only result.
            outBmp.recycle();
            return savedPath;
        }

        /**
         * Applies a crop rectangle to the active piece, then redraws.
         */
        public void redrawSelected(int l, int t, int r, int b) {
            // A negative activePiece means no piece is hit, and nothing is cropped or redrawn.
            if (activePiece >= 0) {
                // The activity copy of the photo.
                Bitmap b2 = bitmaps[activePiece];
                int reset = 0;
                // When the cell shows a different bitmap than the activity copy, both are cropped:
                // the activity copy into bitmaps, the cell copy into the cells only. When they are
                // the same, one crop updates both.
                if (b2 != ((CurveSet) layerList.get(0)).curves[activePiece].getBitmap()) {
                    reset = 1;
                }
                if (reset != 0) {
                    cropSelectedBitmap(l, t, r, b, b2, false, false);
                    cropSelectedBitmap(l, t, r, b, ((CurveSet)
                            layerList.get(0)).curves[activePiece].getBitmap(), true, true);
                } else {
                    cropSelectedBitmap(l, t, r, b, b2, false, true);
                }

                // After a two-bitmap crop, the photo's Parameter gets a new id.
                if (reset != 0 && CollageArtActivity.this.parameters != null) {
                    Parameter param =
                            CollageArtActivity.this.parameters[activePiece];
                    if (param != null) {
                        param.setId(Parameter.uniqueId.getAndIncrement());
                    }
                }
                invalidate();
            }
        }

        // Fits the background source rect to the collage aspect ratio
        void computeFitBounds(float vw, float vh) {
            // Keeps the largest centred region of the background with the box aspect. A 1000 by
            // 1000 image at 16:9 gives height 9 * 1000 / 16 = 562.5, so the source rect is (0,
            // 218, 1000, 780).
            float fitH;
            float fitW;
            if (currentScale * vw / startX < vh) {
                fitH = currentScale * vw / startX;
                fitW = vw;
            } else {
                fitW = startX * vh / currentScale;
                fitH = vh;
            }
            int left = (int) ((vw - fitW) / 2f);
            int top = (int) ((vh - fitH) / 2f);
            int right = (int) (left + fitW);
            int bottom = (int) (top + fitH);
            bitmapSrcRect.set(left, top, right, bottom);
        }

        // Selects the topmost piece under the point and moves it to the top of the draw order
        private void selectPieceAt(float tx, float ty, boolean alreadySelected) {
            int originalCount = ((CurveSet) layerList.get(selectedIndex)).curves.length;
            int count = originalCount;
            boolean pieceFound = false;

            // Searches from the last cell down, so the topmost piece by draw order wins.
            for (int i = count - 1; i >= 0; i--) {
                if (((CurveSet) layerList.get(selectedIndex)).curves[i].containsPoint(tx, ty)) {
                    activePiece = i;
                    pieceFound = true;
                    break;
                }
            }

            // A second tap on the piece that was already active deselects it.
            if (pendingIndex == activePiece && alreadySelected) {
                clearSelection();
            } else if (!pieceFound) {
                clearSelection();
            } else if (activePiece >= 0 && activePiece < count) {
                // The hit piece and its photo and parameter are saved before the shift.
                CollageCell savedCell = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece];
                Bitmap savedBitmap = bitmaps[activePiece];
                Parameter savedParam = parameters[activePiece];

                // Rotates the hit piece to the end of the array, shifting the later ones down by
                // one; curves, bitmaps and parameters move together so their indices stay
                // aligned.
                for (int i = 0; i < originalCount; i++) {
                    if (i < activePiece) {
                        continue;
                    }

                    if (i < count - 1) {
                        ((CurveSet) layerList.get(selectedIndex)).curves[i] = ((CurveSet) layerList.get(selectedIndex)).curves[i + 1];
                        bitmaps[i] = bitmaps[i + 1];
                        parameters[i] = parameters[i + 1];
                    } else {
                        ((CurveSet) layerList.get(selectedIndex)).curves[i] = savedCell;
                        bitmaps[i] = savedBitmap;
                        parameters[i] = savedParam;
                    }
                }

                // pendingIndex follows its piece through the shift: with 4 pieces and piece 1 hit,
                // order becomes 0, 2, 3, 1 and a pendingIndex of 3 becomes 2.
                if (pendingIndex == activePiece) {
                    pendingIndex = count - 1;
                } else if (pendingIndex > activePiece) {
                    pendingIndex--;
                }

                // The moved piece is now last.
                activePiece = count - 1;
                // Selecting shows the adjust container and closes the tool panel.
                if (count - 1 >= 0 && ((CurveSet) layerList.get(0)).curves.length > 0) {
                    CollageArtActivity.this.container.setVisibility(View.VISIBLE);
                    CollageArtActivity.this.setToolAndColor(10, -1);
                }
            }

            // The scale entry of the cell matrix is kept for pinch zooming.
            if (activePiece >= 0) {
                ((CurveSet) layerList.get(selectedIndex)).curves[activePiece].getValues(matrixBuffer);
                scaleFactor = matrixBuffer[0];
            }

            postInvalidate();
        }

        private void swapPieceAt(float tx, float ty, boolean alreadySelected) {
            // Used to detect a change of piece while a swap is armed.
            int prevHitIndex = activePiece;
            // The cells are drawn through viewMatrix (the margin zoom), so the touch is mapped
            // back the same way the border handles are.
            viewMatrix.getValues(matrixValues);
            tx = (tx - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
            ty = (ty - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];

            // No break: the last match wins, which is the topmost piece by draw order. With no
            // hit, activePiece keeps its previous value.
            for (int i = 0; i < ((CurveSet) layerList.get(selectedIndex)).curves.length; i++) {
                if (((CurveSet) layerList.get(selectedIndex)).curves[i].bounds.contains((int) tx, (int) ty)) {
                    activePiece = i;
                }
            }

            // An armed swap needs a previous and a new piece that differ; it then exchanges them
            // and disarms.
            if (isAnimating) {
                if (prevHitIndex != activePiece && prevHitIndex > -1 && activePiece > -1) {
                    exchangePieces(activePiece, prevHitIndex);
                    isAnimating = false;
                }
            } else if (pendingIndex == activePiece && alreadySelected) {
                clearSelection();
            } else if (activePiece >= 0 && ((CurveSet) layerList.get(0)).curves.length > 0) {
                CollageArtActivity.this.container.setVisibility(View.VISIBLE);
                CollageArtActivity.this.setToolAndColor(10, -1);
            }

            // Same scale read as selectPieceAt.
            if (activePiece >= 0) {
                ((CurveSet) layerList.get(selectedIndex)).curves[activePiece].getValues(matrixBuffer);
                scaleFactor = matrixBuffer[0];
            }

            postInvalidate();
        }

        /**
         * Scrapbook mode reorders pieces; the grid only selects or swaps them.
         */
        private void handleTouch(float tx, float ty, boolean alreadySelected) {
            if (isDrawing) {
                selectPieceAt(tx, ty, alreadySelected);
                return;
            }

            swapPieceAt(tx, ty, alreadySelected);
        }

        // Removes the piece at the given index and rebuilds the layouts for the remaining pieces
        private void rebuildPieces(int pieceLimit, int canvasWidth, int canvasHeight) {
            // pieceLimit is the index of the piece to remove.
            int previousPieceCount = pieceLimit;
            int originalRef = canvasWidth;
            int canvasHeight2 = canvasHeight;
            CollageCell[] previousCurves = ((CurveSet) layerList.get(0)).curves;
            // An index outside 0..count - 1 does nothing.
            if (previousPieceCount < 0 || previousPieceCount >= ((CurveSet) layerList.get(0)).curves.length) {
                return;
            }

            int oldLength = ((CurveSet) layerList.get(0)).curves.length;
            int newLength = oldLength - 1;
            // keptCurves holds the cell bitmaps and keptBitmaps the activity photos of the
            // remaining pieces.
            Bitmap[] keptCurves = new Bitmap[newLength];
            Bitmap[] keptBitmaps = new Bitmap[newLength];
            int nextIndex = 0;

            // Removing 1 of 3 keeps old indices 0 and 2 at new indices 0 and 1.
            for (int i = 0; i < oldLength; i++) {
                if (i == previousPieceCount) {
                    continue;
                }
                keptCurves[nextIndex] = ((CurveSet) layerList.get(0)).curves[i].getBitmap();
                keptBitmaps[nextIndex] = bitmaps[i];
                nextIndex++;
            }

            // The removed piece's activity photo and cell bitmap are recycled.
            bitmaps[previousPieceCount].recycle();
            ((CurveSet) layerList.get(0)).curves[previousPieceCount].getBitmap().recycle();
            layerList.clear();
            cellList.clear();

            // New square templates for one photo fewer.
            ShapeHolder shapeHolder = ShapeHolder.create(CollageArtActivity.this,
                    newLength, originalRef, originalRef, isDrawing);
            int pieceCount = ((Contour) shapeHolder.contours.get(0)).points.size();
            // The activity array is replaced before the cells are built, so the linked-cell branch
            // reads the new photos.
            bitmaps = keptBitmaps;

            // Same construction as buildLayout, but non-linked cells get the kept cell bitmaps.
            for (int layerIndex = 0; layerIndex < shapeHolder.contours.size(); layerIndex++) {
                CollageCell[] newCurves = new CollageCell[pieceCount];

                for (int i = 0; i < newLength; i++) {
                    boolean hasVertex = false;
                    int bitmapIndex = -1;
                    if (((Contour) shapeHolder.contours.get(layerIndex)).vertices != null
                            && !((Contour) shapeHolder.contours.get(layerIndex)).vertices.isEmpty()) {
                        // Cells named in the layout links reuse bitmaps and take the vertex
                        // shapeIndex; all other cells use the kept cell bitmaps and get borders.
                        for (Vertex vertex : (List<Vertex>) ((Contour) shapeHolder.contours.get(layerIndex)).vertices) {
                            if (i == vertex.cellIndex) {
                                hasVertex = true;
                                bitmapIndex = vertex.shapeIndex;
                            }
                        }
                    }

                    if (hasVertex) {
                        PointF[] localContour = (PointF[]) ((Contour) shapeHolder.contours.get(layerIndex)).points.get(i);
                        Bitmap bitmap = CollageArtActivity.this.bitmaps[i];
                        newCurves[i] = new CollageCell(
                                localContour,
                                bitmap,
                                null,
                                offsetX,
                                offsetY,
                                isDrawing,
                                i,
                                false,
                                mainBitmap,
                                backupBitmap,
                                canvasRight,
                                ((Contour) shapeHolder.contours.get(layerIndex)).isCustomShape(),
                                bitmapIndex,
                                originalRef,
                                originalRef,
                                IS_PEN_LOCKED);
                        if (CollageArtActivity.this.isDrawing) {
                            newCurves[i].setFrameDrawable(frameDrawable);
                        }
                    } else {
                        int cellType = i == ((Contour) shapeHolder.contours.get(layerIndex))
                                .getSelectedIndex() ? 4 : 1;
                        PointF[] localContour = (PointF[]) ((Contour) shapeHolder.contours.get(layerIndex)).points.get(i);
                        Bitmap bitmap = keptCurves[i];
                        int[] borders = ((Contour) shapeHolder.contours.get(layerIndex)).getBorders(i);
                        newCurves[i] = new CollageCell(
                                localContour,
                                bitmap,
                                borders,
                                offsetX,
                                offsetY,
                                isDrawing,
                                i,
                                true,
                                mainBitmap,
                                backupBitmap,
                                canvasRight,
                                cellType,
                                ((Contour) shapeHolder.contours.get(layerIndex)).isCustomShape(),
                                originalRef,
                                originalRef,
                                IS_PEN_LOCKED);
                        if (CollageArtActivity.this.isDrawing) {
                            newCurves[i].setFrameDrawable(frameDrawable);
                        }
                    }
                }

                // Scrapbook pieces keep their transforms; pieces after the removed one shift down
                // by one. Removing 1 of 3 copies old 0 to new 0 and old 2 to new 1.
                if (CollageArtActivity.this.isDrawing) {
                    for (int sourceIndex = 0; sourceIndex < previousCurves.length; sourceIndex++) {
                        if (sourceIndex < previousPieceCount) {
                            newCurves[sourceIndex].transform.set(previousCurves[sourceIndex].transform);
                        }
                        if (sourceIndex > previousPieceCount) {
                            newCurves[sourceIndex - 1].transform.set(previousCurves[sourceIndex].transform);
                        }
                    }
                }

                CurveSet layer = new CurveSet(newCurves);
                layer.enabled = ((Contour) shapeHolder.contours.get(layerIndex)).closed;
                layer.setSelectedIndex(((Contour) shapeHolder.contours.get(layerIndex)).getSelectedIndex());
                layerList.add(layer);
                cellList.add(Float.valueOf(minCellValue(newCurves)));
            }

            // The first layout is shown after a deletion.
            selectedIndex = 0;
            collageAdapter.selectedPosition = 0;
            // Row oldLength - 2 is the thumbnail row for the new count.
            collageAdapter.setImageResIds(getSubMenuResIds()[oldLength - 2]);
            collageAdapter.notifyDataSetChanged();
            // Outside scrapbook mode the cells are placed at the current ratio.
            if (!isDrawing) {
                relayout(originalRef, canvasHeight2);
            }
            clearSelection();
            invalidate();
            // With one piece left the single-photo tools appear and the piece scale drops to 0.
            if (newLength == 1) {
                showTools(CollageArtActivity.this);
            }
            if (newLength == 1) {
                setPieceScale(0, 0.0f, false);
                // An unzoomed single photo gets the high-scale zoom.
                if (zoomFactor == 1.0f && !isDrawing) {
                    applyScale(0, viewMatrix, getResources().getInteger(
                            R.integer.scale_speed), true);
                }
            }
            if (!isDrawing) {
                float size = originalRef;
                layoutItems((int) (widthRatio * size), (int) (size * heightRatio));
            }
        }

        /**
         * Shows layout value1, wrapping out-of-range values: with 17 layouts, 17 becomes 0 and -1
         * becomes 16. Corners, scale and zoom are reapplied for it.
         */
        void selectLayout(int value1) {
            selectedIndex = value1;
            if (value1 >= layerList.size()) {
                selectedIndex = 0;
            }
            if (selectedIndex < 0) {
                selectedIndex = layerList.size() - 1;
            }
            setCornerRadius(cornerRadius);
            setPieceScale(selectedIndex, angle, false);
            // Reapplies the last spacing; it counts as high scale only when it equals scale_speed.
            applyScale(selectedIndex, viewMatrix, gridSpacing,
                    gridSpacing == getResources()
                            .getInteger(R.integer.scale_speed));
            applyMatrixToStickers(getCurrentMatrix());
        }

        /**
         * Sets the plain-fill paint: -1 resets to white, otherwise a live bitmap is tiled in both
         * directions.
         */
        void fillBackgroundImage(int index, Bitmap bitmap) {
            if (borderFillPaint == null) {
                borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderFillPaint.setColor(Color.WHITE);
            }

            if (index == -1) {
                borderFillPaint.setShader(null);
                borderFillPaint.setColor(Color.WHITE);
                postInvalidate();
            } else if (bitmap != null && !bitmap.isRecycled()) {
                patternBitmap = bitmap;
                // The tile bitmap is kept in patternBitmap.
                borderFillPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                postInvalidate();
            }
        }

        /**
         * A colour replaces any tile shader.
         */
        void fillBackgroundColor(int color) {
            if (borderFillPaint == null)
                borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderFillPaint.setShader(null);
            borderFillPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Applies the layout mode. Mode 0 restores the saved width, layout and spacing on a square
         * box; mode 1 uses the first photo's aspect; mode 2 sets no width, a blurred background
         * and layout 0.
         */
        public void applyLayoutMode() {
            int currentMode = mode;
            if (currentMode == 0) {
                IconDrawer.strokeWidth = savedStrokeWidth;
                CollageArtActivity activity = CollageArtActivity.this;
                activity.startX = 1.0F;
                activity.currentScale = 1.0F;
                relayout(activity.canvasWidth, activity.canvasHeight2);
                selectLayout(savedLayout);
                // Spacing is restored only if it is still 0.
                if (CollageArtActivity.this.spacingSeekBar.getProgress() == 0) {
                    applyScale(0, viewMatrix, savedProgress, true);
                    CollageArtActivity.this.spacingSeekBar.setProgress(savedProgress);
                }
            } else if (currentMode == 1) {
                CollageArtActivity activity = CollageArtActivity.this;
                // A 4000 by 3000 first photo gives startX 1.333, so fitScale returns a height
                // ratio of 0.75.
                activity.startX = (float) activity.bitmaps[0].getWidth() / activity.bitmaps[0].getHeight();
                activity.currentScale = 1.0F;
                // Mode 1 saves the stroke width, layout and spacing progress before changing them,
                // so that mode 0 can restore them.
                savedStrokeWidth = IconDrawer.strokeWidth;
                savedLayout = selectedIndex;
                relayout(activity.canvasWidth, activity.canvasHeight2);
                savedProgress = CollageArtActivity.this.spacingSeekBar.getProgress();
                applyScale(0, viewMatrix, getResources().getInteger(R.integer.scale_speed), true);
                CollageArtActivity.this.spacingSeekBar.setProgress(0);
            } else if (currentMode == 2) {
                // No gap between cells in mode 2.
                IconDrawer.strokeWidth = 0.0F;
                // The background loads at the current level.
                loadImage(CollageArtActivity.getMaxStickers(CollageArtActivity.this), false);
                CollageArtActivity activity = CollageArtActivity.this;
                activity.startX = 1.0F;
                activity.currentScale = 1.0F;
                relayout(activity.canvasWidth, activity.canvasHeight2);
                applyScale(0, viewMatrix, getResources().getInteger(R.integer.scale_speed), true);
                CollageArtActivity.this.spacingSeekBar.setProgress(0);
                selectLayout(0);
            }
            invalidate();
        }

        /**
         * Returns the smallest getValue() of the cells; the array must not be empty, since
         * cells[0] is read first.
         */
        public float minCellValue(CollageCell[] cells) {
            float minValue = cells[0].getValue();

            for (CollageCell cell : cells) {
                float value = cell.getValue();
                if (value < minValue) {
                    minValue = value;
                }
            }

            return minValue;
        }

        /**
         * Draws background, cells, selection, frame, masking bands and edge handles.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (drawState == 5) {
                int width = this.getWidth();
                int height = this.getHeight();
                float viewWidth = width;

                // Inner frames are spread over a quarter of the box: a 1080 px box gives 270.
                this.cellWidth = widthRatio * viewWidth / 4.0F;
                cellHeight = heightRatio * viewWidth / 4.0F;
                canvas.save();

                // Inner frames are recomputed on every draw.
                if (backgroundMode == 2) {
                    // Dividing by cellCountInner + 1 keeps the deepest frame less than one cell in.
                    // For example, 3 frames and a cell width of 270 give insets of 67.5, 135 and
                    // 202.5.
                    float innerStepX = this.cellWidth / (this.cellCountInner + 1);
                    float innerStepY = this.cellHeight / (this.cellCountInner + 1);
                    int idx = 0;

                    // Each inner frame is inset one more step than the previous one
                    while (idx < this.cellCountInner) {
                        RectF rect = this.cellRects[idx++];
                        rect.set(this.offsetX + innerStepX * idx, this.offsetY + innerStepY * idx, this.offsetX + widthRatio * viewWidth - innerStepX * idx, this.offsetY + heightRatio * viewWidth - innerStepY * idx);
                    }
                }

                // The collage box in view pixels.
                contentRect.set(this.offsetX, this.offsetY, this.offsetX + widthRatio * viewWidth, this.offsetY + heightRatio * viewWidth);

                // Fills the whole view, then the box.
                canvas.drawPaint(backgroundPaint);
                if (backgroundMode == 0) {
                    canvas.drawRect(contentRect, borderFillPaint);
                }

                // Background bitmap modes need a live bitmap.
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled() && (backgroundMode == 1 || backgroundMode == 2)) {
                    backgroundRect.set(contentRect);
                    canvas.drawBitmap(backgroundBitmap, bitmapSrcRect, backgroundRect, bitmapPaint);
                    if (backgroundMode == 2) {
                        int cellIndex = 0;

                        while (cellIndex < this.cellCountInner) {
                            canvas.drawBitmap(backgroundBitmap, bitmapSrcRect, cellRects[cellIndex++], bitmapPaint);
                        }
                    }
                }

                // Normal mode draws cells through the zoom.
                if (!CollageArtActivity.this.isDrawing)
                    canvas.setMatrix(viewMatrix);
                int saveCount;
                if (!CollageArtActivity.this.isDrawing) {
                    // The layer is widened by the stroke width on both sides.
                    float padding = IconDrawer.strokeWidth;
                    saveCount = canvas.saveLayer(-padding, 0.0F, padding + viewWidth, height, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    saveCount = 0;
                }
                // Only the shown layout is drawn.
                for (int i = 0; i < layerList.get(selectedIndex).curves.length; ++i) {
                    boolean selectedPiece = (i == layerList.get(selectedIndex).getSelectedIndex());
                    if (CollageArtActivity.this.isDrawing)
                        layerList.get(selectedIndex).curves[i].drawInPlace(canvas, width, height, (i == activePiece), snapped);
                    else
                        layerList.get(selectedIndex).curves[i].drawLayered(canvas, width, height, saveCount, selectedPiece, false, layerList.get(selectedIndex).curves.length == 1);
                }

                // The outline appears only in normal mode, with a piece selected and more than one
                // piece.
                if (!CollageArtActivity.this.isDrawing && activePiece >= 0 && layerList.get(0).curves.length > 1)
                    canvas.drawRect(layerList.get(selectedIndex).curves[activePiece].outline, selectionPaint);

                if (frameBitmap != null && !frameBitmap.isRecycled())
                    canvas.drawBitmap(frameBitmap, null, this.frameRect, this.bitmapPaint);

                if (CollageArtActivity.this.isDrawing) {
                    // Cover everything outside the collage area
                    canvas.restore();
                    topRect.set(0.0F, 0.0F, canvas.getWidth(), contentRect.top);
                    leftRect.set(0.0F, contentRect.top, contentRect.left, contentRect.bottom);
                    rightRect.set(contentRect.right, contentRect.top, canvas.getWidth(), contentRect.bottom);
                    bottomRect.set(0.0F, contentRect.bottom, canvas.getWidth(), canvas.getHeight());
                    canvas.drawRect(topRect, backgroundPaint);
                    canvas.drawRect(leftRect, backgroundPaint);
                    canvas.drawRect(rightRect, backgroundPaint);
                    canvas.drawRect(bottomRect, backgroundPaint);
                } else if (this.offsetX == 0) {
                    canvas.restore();
                    canvas.setMatrix(screenMatrix);
                    canvas.drawRect(0.0F, 0.0F, this.canvasRight, this.offsetY, backgroundPaint);
                    float top = this.offsetY + viewWidth * heightRatio;
                    canvas.drawRect(this.offsetX, top, this.canvasRight, this.canvasBottom, backgroundPaint);
                } else if (this.offsetY == 0) {
                    canvas.restore();
                    canvas.setMatrix(screenMatrix);
                    canvas.drawRect(0.0F, 0.0F, this.offsetX, this.canvasBottom, backgroundPaint);
                    float left = this.offsetX + viewWidth * this.widthRatio;
                    canvas.drawRect(left, this.offsetY, this.canvasRight, this.canvasBottom, backgroundPaint);
                } else {
                    canvas.restore();
                }

                // Normal mode with a wrapping solver draws a handle on each inner edge midpoint;
                // the grabbed one uses collage_handle_grabbed.
                if (!CollageArtActivity.this.isDrawing) {
                    if (this.solvers != null && solvers.get(selectedIndex).wrapAround) {
                        canvas.setMatrix(this.viewMatrix);
                        // Edge coordinates are relative to the box.
                        canvas.translate(this.offsetX, this.offsetY);
                        ArrayList edges = this.solvers.get(selectedIndex).edges;
                        if (edges != null && !edges.isEmpty()) {
                            for (int i = 0; i < edges.size(); ++i) {
                                if (!((Edge) edges.get(i)).boundary) {
                                    this.handlePaint.setColor(Color.WHITE);
                                    if (solvers.get(selectedIndex).selectedIndex == i) {
                                        this.handlePaint.setColor(ContextCompat.getColor(CollageArtActivity.this.appContext, R.color.collage_handle_grabbed));
                                    }

                                    // A filled circle and a ring mark the handle.
                                    canvas.drawCircle(((Edge) edges.get(i)).midpoint.x, ((Edge) edges.get(i)).midpoint.y, this.handleRadius, this.handlePaint);
                                    canvas.drawCircle(((Edge) edges.get(i)).midpoint.x, ((Edge) edges.get(i)).midpoint.y, this.handleRadius, this.handleStrokePaint);
                                    this.handleMatrix.reset();
                                    this.handleMatrix.postTranslate(((Edge) edges.get(i)).midpoint.x - this.handleBitmap.getWidth() / 2, ((Edge) edges.get(i)).midpoint.y - this.handleBitmap.getHeight() / 2);
                                    // Turn the handle icon to follow the edge direction
                                    this.handleMatrix.postRotate(-(float) (Math.atan(1.0F / ((Edge) edges.get(i)).slope) * 57.29577951308232), ((Edge) edges.get(i)).midpoint.x, ((Edge) edges.get(i)).midpoint.y);
                                    canvas.drawBitmap(this.handleBitmap, this.handleMatrix, this.handlePaint);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Moves 0 to 1, 1 to 2, and anything else to 0; entering mode 2 also resets the first
         * cell.
         */
        public void cycleMode() {
            int currentMode = mode;
            if (currentMode == 0) {
                setMode(1);
            } else if (currentMode == 1) {
                setMode(2);
                resetSelection();
            } else {
                setMode(0);
            }
        }

        /**
         * Every event goes to the pinch and tap detectors, and in scrapbook mode to the rotation
         * detector, before its own handling; stickers are realigned at the end.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
            CollageArtActivity activity = CollageArtActivity.this;
            if (activity.isDrawing) {
                CollageArtActivity.getColorFilter(activity).onTouchEvent(event);
            }

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Remembers the active piece so a tap can tell whether it was already active.
                    pendingIndex = activePiece;
                    float sx = event.getX();
                    float sy = event.getY();
                    lastTouchX = sx;
                    lastTouchY = sy;
                    snapped = false;
                    this.activePointerId = event.getPointerId(0);
                    // In scrapbook mode with a piece active, the press records the anchor, centre
                    // and handle hits instead of hit-testing.
                    if (CollageArtActivity.this.isDrawing && activePiece >= 0) {
                        anchor.set(sx, sy);
                        float[] center = layerList.get(selectedIndex).curves[activePiece].getCenter();
                        pieceCenter = center;
                        if (center != null)
                            startAngle = -BitmapUtils2.getAngle(sx, sy, center[0], center[1]);
                        // The transform handle rotates and scales; the action handle deletes on
                        // release.
                        transformHandleHit = layerList.get(selectedIndex).curves[activePiece].hitsTransformHandle(sx, sy);
                        actionHandleHit = layerList.get(selectedIndex).curves[activePiece].hitsActionHandle(sx, sy);
                    } else {
                        handleTouch(sx, sy, false);
                    }
                    // Normal mode: checks whether the press grabs an edge handle.
                    if (!CollageArtActivity.this.isDrawing && this.solvers != null && !this.solvers.isEmpty()
                            && solvers.get(selectedIndex).wrapAround) {
                        viewMatrix.getValues(this.matrixValues);
                        float scale = this.matrixValues[Matrix.MSCALE_X];
                        float transX = this.matrixValues[Matrix.MTRANS_X];
                        float transY = this.matrixValues[Matrix.MTRANS_Y];

                        // Start point for edge drag deltas.
                        this.handleOffsetX = sx - this.offsetX;
                        this.handleOffsetY = sy - this.offsetY;
                        // Touch point in the collage's own coordinates
                        float localX = (sx - transX) / scale - this.offsetX;
                        float localY = (sy - transY) / scale - this.offsetY;
                        this.solvers.get(selectedIndex).selectedIndex = -1;

                        for (int i = 0; i < this.solvers.get(selectedIndex).edges.size(); ++i) {
                            Edge edge = (Edge) this.solvers.get(selectedIndex).edges.get(i);
                            // The hit radius is two handle radii in box units: radius 37 at zoom
                            // 0.8 gives 92.5. The last matching edge wins.
                            if (edge.isNear(localX, localY, this.handleRadius * 2.0F / scale) && !edge.boundary) {
                                this.solvers.get(selectedIndex).selectedIndex = i;
                            }
                        }
                        // Grabbing an edge drops the piece selection; the event is consumed.
                        if (solvers.get(selectedIndex).selectedIndex >= 0) {
                            clearSelection();
                        }
                        return true;
                    }
                    break;
                }

                // Releasing an edge syncs points and rebuilds rotation and scale.
                case MotionEvent.ACTION_UP:
                    if (!CollageArtActivity.this.isDrawing && this.solvers != null && !this.solvers.isEmpty()
                            && solvers.get(selectedIndex).wrapAround && solvers.get(selectedIndex).selectedIndex >= 0) {
                        this.solvers.get(selectedIndex).syncPoints();
                        for (int k = 0; k < this.layerList.get(selectedIndex).curves.length; ++k) {
                            this.layerList.get(selectedIndex).curves[k].applyRotation(this.layerList.get(selectedIndex).curves[k].rotation, CollageArtActivity.IS_PEN_LOCKED);
                            setPieceScale(selectedIndex, angle, true);
                        }
                        this.solvers.get(selectedIndex).selectedIndex = -1;
                    }
                    snapped = false;
                    this.activePointerId = -1;
                    // Releasing on the action handle asks to delete the piece.
                    if (actionHandleHit) {
                        CollageArtActivity.this.showConfirmDialog();
                    }
                    transformHandleHit = false;
                    actionHandleHit = false;
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored while the action handle is held.
                    if (!actionHandleHit) {
                        int pointerIndex = event.findPointerIndex(this.activePointerId);
                        float sx = event.getX(pointerIndex);
                        float sy = event.getY(pointerIndex);
                        // Dragging an edge moves it by the delta since the last event and rebuilds
                        // the cells.
                        if (!CollageArtActivity.this.isDrawing && this.solvers != null && !this.solvers.isEmpty()
                                && solvers.get(selectedIndex).wrapAround && solvers.get(selectedIndex).selectedIndex >= 0) {
                            viewMatrix.getValues(this.matrixValues);
                            this.solvers.get(selectedIndex).applyMove(sx - this.handleOffsetX - offsetX, sy - this.handleOffsetY - offsetY);
                            this.handleOffsetX = sx - this.offsetX;
                            this.handleOffsetY = sy - this.offsetY;
                            this.solvers.get(selectedIndex).syncPoints();

                            for (int k = 0; k < this.layerList.get(selectedIndex).curves.length; ++k) {
                                this.layerList.get(selectedIndex).curves[k].applyRotation(this.layerList.get(selectedIndex).curves[k].rotation, CollageArtActivity.IS_PEN_LOCKED);
                                setPieceScale(selectedIndex, angle, true);
                            }
                            this.invalidate();
                            return true;
                        }
                        // A move with no active piece hit-tests first.
                        if (this.activePiece < 0) {
                            this.handleTouch(sx, sy, false);
                        }
                        if (this.activePiece >= 0) {
                            // Transform handle: rotates with snapping, then scales by distance.
                            if (CollageArtActivity.this.isDrawing && transformHandleHit) {
                                float[] center = this.layerList.get(selectedIndex).curves[this.activePiece].getCenter();
                                this.pieceCenter = center;
                                float targetAngle = -BitmapUtils2.getAngle(sx, sy, center[0], center[1]);
                                float currAngle = angleOf(this.layerList.get(selectedIndex).curves[this.activePiece].matrix);
                                // Snap to a right angle when the piece gets within 4 degrees of one
                                if (currAngle != 0.0F && currAngle != 90.0F && currAngle != 180.0F && currAngle != -180.0F && currAngle != -90.0F
                                        || !(Math.abs(this.startAngle - targetAngle) < 4.0F)) {
                                    // currAngle - startAngle + targetAngle is the angle the piece
                                    // would reach. Within 4 degrees of 0, ±90 or ±180, targetAngle
                                    // is replaced by the value that puts that sum exactly on the
                                    // right angle.
                                    if (Math.abs(currAngle - this.startAngle + targetAngle) < 4.0F) {
                                        targetAngle = this.startAngle - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(90.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + 90.0F - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(180.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + 180.0F - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(-180.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + -180.0F - currAngle;
                                        snapped = true;
                                    } else if (Math.abs(-90.0F - (currAngle - this.startAngle + targetAngle)) < 4.0F) {
                                        targetAngle = this.startAngle + -90.0F - currAngle;
                                        snapped = true;
                                    } else {
                                        snapped = false;
                                    }
                                    // The piece turns by the difference since the last event,
                                    // which then becomes the new start.
                                    this.layerList.get(selectedIndex).curves[this.activePiece].rotate(this.startAngle - targetAngle);
                                    this.startAngle = targetAngle;
                                } else {
                                    // Already square and moved under 4 degrees: the snap holds.
                                    snapped = true;
                                }
                                float centerX = this.pieceCenter[0];
                                float centerY = this.pieceCenter[1];
                                float targetDist = (float) Math.sqrt((sx - centerX) * (sx - centerX) + (sy - centerY) * (sy - centerY));
                                float currDist = (float) Math.sqrt((this.anchor.x - centerX) * (this.anchor.x - centerX) + (this.anchor.y - centerY) * (this.anchor.y - centerY));
                                // Distance ratio to the anchor: 120 px now against 100 px before
                                // gives 1.2.
                                float scale = targetDist / currDist;
                                float pieceScale = this.layerList.get(selectedIndex).curves[this.activePiece].getScale();
                                float limit = this.minScale;
                                // Below minScale, only growth is allowed.
                                if (pieceScale >= limit || pieceScale < limit && scale > 1.0F) {
                                    this.layerList.get(selectedIndex).curves[this.activePiece].scale(scale, scale);
                                    this.anchor.set(sx, sy);
                                }
                                invalidate();
                                activity.applyMatrixToStickers(activity.getCurrentMatrix());
                                return true;
                            }
                            // A drag moves the piece by the change since the last event.
                            this.layerList.get(selectedIndex).curves[this.activePiece].translate(sx - this.lastTouchX, sy - this.lastTouchY, CollageArtActivity.IS_PEN_LOCKED);
                            this.lastTouchX = sx;
                            this.lastTouchY = sy;
                            invalidate();
                        }
                    }
                    break;

                // A cancelled gesture releases both handles.
                case MotionEvent.ACTION_CANCEL:
                    this.activePointerId = -1;
                    transformHandleHit = false;
                    actionHandleHit = false;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    this.lastX = 0.0F;
                    // Index of the pointer that went up.
                    int idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(idx) == this.activePointerId) {
                        // The tracked pointer went up, so follow the other one
                        int newIndex = (idx == 0) ? 1 : 0;
                        this.lastTouchX = event.getX(newIndex);
                        this.lastTouchY = event.getY(newIndex);
                        this.activePointerId = event.getPointerId(newIndex);
                    }
                    break;
            }
            // Stickers follow the photo after every event.
            activity.applyMatrixToStickers(activity.getCurrentMatrix());
            return true;
        }

        class TapListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * A double tap selects the piece under the finger, then applies fill (code 1).
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Taps on the action handle do not select.
                if (!actionHandleHit) {
                    CollageCanvasView.handleTap(CollageArtActivity.this.canvasView, e.getX(), e.getY(), false);
                }

                CollageCanvasView canvasView = CollageArtActivity.this.canvasView;
                if (canvasView.selectedIndex < 0) {
                    return false;
                }
                CollageCanvasView.rotatePieceOf(canvasView, 1);
                return true;
            }

            /**
             * A single tap passes alreadySelected, so tapping the piece that was active before the
             * press deselects it.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!actionHandleHit) {
                    CollageCanvasView.handleTap(CollageArtActivity.this.canvasView, e.getX(), e.getY(), true);
                }

                return true;
            }

            /**
             * Returns true so confirmed taps are consumed.
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }
        }

        /**
         * Hides the adjust container and deselects.
         */
        void clearSelection() {
            CollageArtActivity.this.container.setVisibility(View.INVISIBLE);
            this.activePiece = -1;
            this.postInvalidate();
        }

        /**
         * Rises and falls over the pulse: with stepCount 31 and halfCount 16, step 5 gives base +
         * 10, step 15 gives base + 30, step 20 gives base + 22 and step 31 gives base.
         */
        int computeProgress(int index) {
            int adjusted = index >= this.halfCount ? this.stepCount - index : index;
            return this.baseProgress + Math.round((float) adjusted * 2.0F);
        }

        /**
         * Simple mode shrinks by width / 200: 40 gives 0.8.
         */
        float computeZoomScale(int cell, float scale, boolean highScale) {
            if (!highScale) {
                return 1.0F - scale / 200.0F;
            } else {
                // High-scale mode scales the width by the layout's cell value, then returns 1 - s
                // / (W + s); s 20 on W 1080 gives about 0.982.
                scale = 2.0F * scale * (this.cellList.get(cell) / 500.0F);
                int width = CollageArtActivity.this.canvasWidth;
                return (width - width * scale / (width + scale)) / width;
            }
        }

        /**
         * Starts the spacing pulse from the current bar value after 150 ms.
         */
        public void startProgressAnimation() {
            SeekBar seekBar = CollageArtActivity.this.spacingSeekBar;
            this.baseProgress = seekBar != null ? seekBar.getProgress() : 0;
            this.baseMatrix = new Matrix(this.viewMatrix);
            this.animationTick = 0;
            this.animationRunning = true;
            // Cancels a running pulse first, so two never overlap.
            this.removeCallbacks(this.animationRunnable);
            this.postDelayed(this.animationRunnable, 150L);
        }

        /**
         * Rebuilds solvers with one ContourSolver per layer, built from a fresh copy of each
         * curve's points. cellList must hold a Float at every layer index, because each entry is
         * cast and unboxed.
         */
        void layoutItems(int i, int i2) {
            if (this.solvers == null) {
                this.solvers = new ArrayList<>();
            }
            this.solvers.clear();
            for (int layer = 0; layer < layerList.size(); layer++) {
                CurveSet curveSet = (CurveSet) layerList.get(layer);
                ArrayList arrayList = new ArrayList<>();
                for (int i3 = 0; i3 < curveSet.curves.length; i3++) {
                    arrayList.add(new ArrayList());
                    for (PointF add : curveSet.curves[i3].points) {
                        ((ArrayList) arrayList.get(i3)).add(add);
                    }
                }
                // The solver gets the box size and the layout's closed flag.
                ContourSolver contourSolver = new ContourSolver(CollageArtActivity.this, arrayList, i, i2, ((CurveSet) layerList.get(layer)).enabled);
                contourSolver.buildEdges();
                // Spacing is half the layout's smallest cell value.
                contourSolver.spacing = (Float) cellList.get(layer) / 2.0f;
                solvers.add(contourSolver);
            }
        }

        // Crops the bitmap to the given bounds (clamped to its size) and hands it to the selected piece.
        public void cropSelectedBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean temporary, boolean updateCells) {
            // right and bottom are clamped to the bitmap; left and top are used as given.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (right > width) {
                right = width;
            }
            if (bottom > height) {
                bottom = height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    // createBitmap may return the source itself; only a new bitmap leads to
                    // recycling the source.
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                    if (bitmap != croppedBitmap) {
                        bitmap.recycle();
                    }
                    // A temporary crop updates only the cells, not the activity photo.
                    if (!temporary) {
                        CollageArtActivity.this.bitmaps[activePiece] = croppedBitmap;
                    }
                    if (updateCells) {
                        for (int layer = 0; layer < layerList.size(); layer++) {
                            ((CurveSet) layerList.get(layer)).curves[activePiece].setBitmap(croppedBitmap, false, CollageArtActivity.IS_PEN_LOCKED);
                            if (CollageArtActivity.this.isDrawing) {
                                ((CurveSet) layerList.get(layer)).curves[activePiece].refresh();
                            }
                        }
                    }
                }
            }
        }

        // Rotation angle of the matrix in whole degrees.
        float angleOf(Matrix matrix) {
            // Rotation of the matrix in degrees, rounded: a 30 degree matrix gives 30.
            matrix.getValues(this.matrixValues);
            float[] fArr = this.matrixValues;
            return Math.round(Math.atan2(fArr[1], fArr[0]) * 57.29577951308232);
        }

        /**
         * Height ratio is currentScale / startX with width 1; outside scrapbook, tall boxes are
         * capped at 1.25 high and narrowed to match.
         */
        PointF fitScale() {
            heightRatio = 1.0f;
            widthRatio = 1.0f;
            CollageArtActivity activity = CollageArtActivity.this;
            float scale = activity.currentScale / activity.startX;
            this.heightRatio = scale;
            if (!activity.isDrawing && scale > 1.25f) {
                this.widthRatio = 1.25f / scale;
                this.heightRatio = 1.25f;
            }
            return new PointF(this.widthRatio, this.heightRatio);
        }

        /**
         * Loads the background at blur level id. grabcut turns on inner frames, except in mode 2.
         */
        public void loadImage(int id, boolean grabcut) {
            if (this.mode == 2) {
                grabcut = false;
            }
            if (this.imageFilter == null) {
                this.imageFilter = new ImageFilter();
            }
            // Inner frames push the spacing bar to its maximum outside scrapbook and mode 2.
            if (grabcut) {
                backgroundMode = 2;
                if (!CollageArtActivity.this.isDrawing && this.mode != 2) {
                    spacingSeekBar.setProgress(spacingSeekBar.getMax());
                }
            } else {
                backgroundMode = 1;
            }

            // Level 0 with a picked image uses the image unfiltered; the level stays 0.
            if (patternPicker != null && patternPicker.currentBitmap != null && !patternPicker.currentBitmap.isRecycled() && id == 0) {
                backgroundBitmap = patternPicker.currentBitmap;
                setStickerId(CollageArtActivity.this, 0);
            } else if (patternPicker == null || patternPicker.currentBitmap == null || patternPicker.currentBitmap.isRecycled()) {
                // With no picked image, the first photo is filtered.
                backgroundBitmap = this.imageFilter.applyFilter(CollageArtActivity.this, bitmaps[0], id);
                setStickerId(CollageArtActivity.this, this.imageFilter.getFilterId());
            } else {
                backgroundBitmap = this.imageFilter.applyFilter(CollageArtActivity.this, patternPicker.currentBitmap, id);
                setStickerId(CollageArtActivity.this, this.imageFilter.getFilterId());
            }

            // The source rect follows the new background size.
            if (backgroundBitmap != null) {
                computeFitBounds(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }
            postInvalidate();
        }

        class AnimationRunnable implements Runnable {
            @Override
            public void run() {
                long nanoTime = System.nanoTime();
                CollageCanvasView collageCanvasView = CollageCanvasView.this;
                // Frames to advance are the milliseconds since the last step divided by
                // frameCount, so a late callback catches up. For example, 50 ms at 16 ms per
                // frame gives 3, and 0 becomes 1. frameCount must not be zero.
                int step = (int) ((nanoTime - collageCanvasView.lastFrameTime) / 1000000.0f) / collageCanvasView.frameCount;
                if (step <= 0) {
                    step = 1;
                }
                int frame = collageCanvasView.animationTick;
                if (frame == 0) {
                    collageCanvasView.animationTick = frame + 1;
                } else {
                    collageCanvasView.animationTick = frame + step;
                }
                CollageCanvasView.applyMatrixScale(collageCanvasView, 0, collageCanvasView.viewMatrix, collageCanvasView.computeProgress(collageCanvasView.animationTick), false);

                // Steps are rescheduled until the last frame. Then viewMatrix is restored to
                // baseMatrix so the next animation starts from the base.
                if (collageCanvasView.animationTick < collageCanvasView.stepCount) {
                    collageCanvasView.postDelayed(this, collageCanvasView.frameDelay);
                } else {
                    collageCanvasView.animationRunning = false;
                    collageCanvasView.viewMatrix.set(collageCanvasView.baseMatrix);
                }
                ((CurveSet) collageCanvasView.layerList.get(collageCanvasView.selectedIndex)).curves[0].drawBounds.roundOut(collageCanvasView.sourceRect);
                collageCanvasView.invalidate(collageCanvasView.sourceRect);
                collageCanvasView.lastFrameTime = System.nanoTime();
            }
        }

        /**
         * Scrapbook rotation by two fingers, with the same 4 degree snapping as the transform
         * handle; lastX holds the gesture angle already applied.
         */
        class RotationListener implements RotationGestureDetector.OnRotationGestureListener {
            @Override
            public void onRotation(RotationGestureDetector colorFilterHelper) {
                if (activePiece >= 0) {
                    float b = colorFilterHelper.getAngle();
                    selectedCell = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece];
                    float angleOf = angleOf(selectedCell.matrix);
                    // Already at a right angle: hold the snap while the gesture stays close
                    if ((angleOf == 0.0f || angleOf == 90.0f || angleOf == 180.0f || angleOf == -180.0f || angleOf == -90.0f)
                            && Math.abs(lastX - b) < 4.0f) {
                        snapped = true;
                        return;
                    }
                    // Snap to the nearest right angle when within 4 degrees
                    if (Math.abs((angleOf - lastX) + b) < 4.0f) {
                        b = lastX - angleOf;
                        snapped = true;
                    } else if (Math.abs(90.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX + 90.0f) - angleOf;
                        snapped = true;
                    } else if (Math.abs(180.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX + 180.0f) - angleOf;
                        snapped = true;
                    } else if (Math.abs(-180.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX - 180.0f) - angleOf;
                        snapped = true;
                    } else if (Math.abs(-90.0f - ((angleOf - lastX) + b)) < 4.0f) {
                        b = (lastX - 90.0f) - angleOf;
                        snapped = true;
                    } else {
                        snapped = false;
                    }
                    // The cell turns by the change since the last call.
                    selectedCell.rotate(lastX - b);
                    lastX = b;
                    invalidate();
                    requestLayout();
                }
            }
        }

        /**
         * Pinch zoom of the active piece, each step held between 0.1 and 5.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                if (activePiece >= 0) {
                    scaleFactor = scaleGestureDetector.getScaleFactor();
                    if (scaleGestureDetector.isInProgress()) {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        selectedCell = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece];
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        selectedCell = ((CurveSet) layerList.get(selectedIndex)).curves[activePiece];
                    }
                    // Scrapbook pieces scale about their own centre; grid cells scale about their
                    // bounds centre.
                    if (CollageArtActivity.this.isDrawing) {
                        selectedCell.scale(scaleFactor, scaleFactor);
                    } else {
                        selectedCell.postScale(scaleFactor, scaleFactor, selectedCell.bounds.centerX(), selectedCell.bounds.centerY());
                    }
                    invalidate();
                    requestLayout();
                }
                return true;
            }
        }

        // Static entry points used by the activity and the gesture listeners.
        static void handleTap(CollageCanvasView view, float x, float y, boolean alreadySelected) {
            view.handleTouch(x, y, alreadySelected);
        }

        static int rotatePieceOf(CollageCanvasView view, int action) {
            return view.rotatePiece(action);
        }

        static void applyRegion(CollageCanvasView view, int piece, int width, int height) {
            view.rebuildPieces(piece, width, height);
        }

        static void relayoutPieces(CollageCanvasView view, int width, int height) {
            view.relayout(width, height);
        }

        static void swapPieces(CollageCanvasView view, int indexA, int indexB) {
            view.exchangePieces(indexA, indexB);
        }

        static void applyAll(CollageCanvasView view) {
            view.applyToAll();
        }

        static void setCorner(CollageCanvasView view, float radius) {
            view.setCornerRadius(radius);
        }

        static void scalePiece(CollageCanvasView view, int layer, float scale, boolean resetScroll) {
            view.setPieceScale(layer, scale, resetScroll);
        }

        static void applyMatrixScale(CollageCanvasView view, int cell, Matrix matrix, int width, boolean rotating) {
            view.applyScale(cell, matrix, width, rotating);
        }

        static Uri getUriAt(CollageCanvasView view, int width, int height) {
            return view.exportImage(width, height);
        }
    }

    /**
     * Saves the collage. Mode 0 or 4 shows a toast (4 then finishes), mode 1 shares, mode 3 shows
     * an interstitial then opens the save-and-share screen; any other mode only dismisses the
     * dialog.
     */
    private class SaveTask extends MyAsyncTask2 {
        int saveMode = 0;
        Uri savedUri = null;

        /**
         * Opens the result screen only with a saved Uri, using request code 1543.
         */
        private void openSaveAndShare() {
            Intent intent = new Intent(CollageArtActivity.this.appContext, SaveAndShareActivity.class);
            Uri uri = this.savedUri;
            if (uri != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", uri.toString());
                intent.putExtras(bundle);
                CollageArtActivity.this.startActivityForResult(intent, 1543);
            }
        }

        @Override
        public Object doInBackground2(Object... params) {
            // The first argument is the save mode as an Integer.
            if (params != null) {
                this.saveMode = (Integer) params[0];
            }

            CollageArtActivity collageActivity = CollageArtActivity.this;
            // Rendering runs on the UI thread at canvasWidth × canvasHeight2, and this thread
            // waits for it.
            final CountDownLatch done = new CountDownLatch(1);
            // Rendering touches views, so it runs on the UI thread while this step waits on the
            // latch.
            collageActivity.runOnUiThread(() -> {
                try {
                    this.savedUri = CollageCanvasView.getUriAt(collageActivity.canvasView, collageActivity.canvasWidth, collageActivity.canvasHeight2);
                } finally {
                    done.countDown();
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                // On interruption, savedUri may still be unset and the interrupt flag is restored.
                Thread.currentThread().interrupt();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            getLoadingDialog(CollageArtActivity.this).dismiss();
            int num = this.saveMode;
            // Modes 0 and 4 report the save folder in a toast.
            if (num == 0 || num == 4) {
                super.onPostExecute(obj);
                Toast toast = Toast.makeText(CollageArtActivity.this.appContext, String.format(CollageArtActivity.this.getString(R.string.saved_to), CollageArtActivity.this.getString(R.string.page_dir)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                if (this.saveMode == 4) {
                    CollageArtActivity.this.finish();
                }
            } else if (num != 1) {
                // Mode 3 waits for the interstitial before opening the result screen.
                if (num == 3) {
                    Log.d("Tam", "onPostExecute: save mode == 3");
                    AdHelper.showInterstitialThen(CollageArtActivity.this, () -> openSaveAndShare());
                }
            } else {
                // Mode 1 shares the saved JPEG through ACTION_SEND.
                super.onPostExecute(obj);
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("image/jpeg");
                    if (this.savedUri != null) {
                        intent.putExtra("android.intent.extra.STREAM", this.savedUri);
                        CollageArtActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast toast = Toast.makeText(CollageArtActivity.this.appContext, R.string.save_failed, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            getLoadingDialog(CollageArtActivity.this).show();
        }
    }

    /**
     * One pen stroke layer. The stroke path is drawn live with the shared pen paint and baked into
     * the layer bitmap on release; the blue circle shows the finger position.
     */
    public class DrawPathView extends View {
        public Bitmap bitmap;
        public Canvas canvas;
        public int xLeft;
        private float lastX;
        private float lastY;
        public Context context;
        public Path strokePath;
        public Paint bitmapPaint;
        public Paint strokePaint;
        public Path circlePath;

        /**
         * The cursor circle uses a thin blue stroke.
         */
        public DrawPathView(Context context) {
            super(context);
            this.context = context;
            this.strokePath = new Path();
            // The backing bitmap is drawn with dithering.
            this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
            this.strokePaint = new Paint();
            this.circlePath = new Path();

            this.strokePaint.setAntiAlias(true);

            this.strokePaint.setColor(Color.BLUE);

            this.strokePaint.setStyle(Paint.Style.STROKE);

            this.strokePaint.setStrokeJoin(Paint.Join.MITER);

            this.strokePaint.setStrokeWidth(4.0f);
        }

        /**
         * Ignores moves under 4 px on both axes and smooths with a curve to the midpoint: from
         * (10, 10) to (20, 14) ends at (15, 12).
         */
        private void quadStroke(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            if (dx >= 4.0f || dy >= 4.0f) {
                this.strokePath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
                this.lastX = x;
                this.lastY = y;
                this.circlePath.reset();
                // A 30 px circle follows the finger.
                this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
            }
        }

        /**
         * Starts a new path at the touch point.
         */
        private void startStroke(float x, float y) {
            this.strokePath.reset();

            this.strokePath.moveTo(x, y);

            this.lastX = x;

            this.lastY = y;
        }

        /**
         * Closes the stroke, bakes it into the bitmap and clears the path and cursor.
         */
        private void endStroke() {
            this.strokePath.lineTo(this.lastX, this.lastY);

            this.circlePath.reset();

            Canvas canvas2 = this.canvas;
            if (canvas2 != null) {
                // Skipped while the bitmap canvas does not exist yet.
                canvas2.drawPath(this.strokePath, getPaint(CollageArtActivity.this));
            }
            this.strokePath.reset();
        }

        public void touchDown(float x, float y) {
            startStroke(x, y);
            invalidate();
        }

        public void touchMove(float x, float y) {
            quadStroke(x, y);
            invalidate();
        }

        public void touchUp(float x, float y) {
            endStroke();
            invalidate();
        }

        public int getxLeft() {
            return this.xLeft;
        }

        @Override
        protected void onDraw(Canvas canvas2) {
            super.onDraw(canvas2);

            // The bitmap is created in onSizeChanged, which runs before the first draw.
            canvas2.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);

            canvas2.drawPath(this.strokePath, getPaint(CollageArtActivity.this));

            canvas2.drawPath(this.circlePath, this.strokePaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // A resize replaces the bitmap, dropping strokes already baked in.
            this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            this.canvas = new Canvas(this.bitmap);
        }

        public void setxLeft(int xLeft2) {
            this.xLeft = xLeft2;
        }
    }

    // Ratio buttons in the order of highlightToolButton's index: 1:1, 2:1, 1:2, 3:2, 2:3, 4:3, 3:4,
    // 4:5, 5:7, 16:9, 9:16.
    private static final int[] RATIO_BUTTON_IDS = {R.id.collage_ratio_1_1, R.id.collage_ratio_2_1, R.id.collage_ratio_1_2, R.id.collage_ratio_3_2, R.id.collage_ratio_2_3,
            R.id.collage_ratio_4_3, R.id.collage_ratio_3_4, R.id.collage_ratio_4_5, R.id.collage_ratio_5_7, R.id.collage_ratio_16_9, R.id.collage_ratio_9_16};

    // A second tap on the open tab closes the panels again (panel 10).
    void setToolAndColor(int panel, int viewId) {
        switchPanel(panel);
        // Closing (panel 10) forgets the tab; any other panel remembers viewId.
        lastClickedId = panel == 10 ? -1 : viewId;
    }

    /**
     * Colours the ratio button at index as selected and the others as plain.
     */
    void highlightToolButton(int index) {
        // Buttons are looked up on first use.
        if (buttonArray == null) {
            buttonArray = new Button[itemCount];
            for (int i = 0; i < itemCount; i++) {
                buttonArray[i] = findViewById(RATIO_BUTTON_IDS[i]);
            }
        }
        for (int i = 0; i < buttonArray.length; i++) {
            buttonArray[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.collage_selected : R.color.menu_label));
        }
    }

    // Leaves the pattern list that PatternPicker.showAdapter opened and shows the groups again.
    void showColorPanel() {
        layoutPanel.setVisibility(View.GONE);
        filterContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog arguments are ignored; an interstitial plays, then the activity finishes.
     */
    void onConfirmDialogClick(DialogInterface dialog, int which) {
        AdHelper.showInterstitialThen(this, () -> finish());
    }

    // Fits the sticker to the collage, then scales it to 0.4 about its fitted centre.
    void fitSticker(StickerView sticker) {
        Bitmap bitmap = sticker.getSavedStickerBitmap();
        // Fit matrix for the canvas size from MatrixUtils.
        Matrix matrix = MatrixUtils.createFitMatrix(bitmap, canvasWidth, canvasHeight2);
        float[] center = {bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F};
        // Maps the bitmap centre into fitted coordinates.
        matrix.mapPoints(center);
        matrix.postScale(0.4F, 0.4F, center[0], center[1]);
        sticker.setMatix(matrix);
    }

    /**
     * Deselects every sticker, then selects the given one.
     */
    void prepareSticker(StickerView sticker) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setViewSelected(false);
            }
        }
        sticker.setViewSelected(true);
    }

    /**
     * Creates a new crop fragment each time and adds it to the crop container; cropListener
     * removes it.
     */
    void showCropFragment(Bitmap bitmap) {
        cropFragment = new CropFragment();
        cropFragment.setBitmap(bitmap);
        cropFragment.setCallback(cropListener);
        findViewById(activeIndex).bringToFront();
        getSupportFragmentManager().beginTransaction().add(activeIndex, cropFragment, "crop_fragment").commitAllowingStateLoss();
    }

    /**
     * Opens the eraser on the current sticker, copying its alpha and the bars' size and hardness.
     * Size maps 0–100 onto 0 .. width / 5: width 500 and progress 25 give 25.
     */
    void openEraser() {
        eraserView = new EraserView(this, currentSticker);
        eraserView.setBitmapAlpha(currentSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserView.setSizeEraser((int) lerpValue(eraserSizeSeekBar.getProgress(), 0.0F, currentSticker.originalBitmap.getWidth() / 5));
        eraserView.setHardnessEraser(hardnessSeekBar.getProgress());
        eraserContainer.addView(eraserView);
        // Sticker handles are hidden while erasing.
        hideStickerControls();
        eraserOverlayPanel.setVisibility(View.VISIBLE);
        eraserOverlayPanel.bringToFront();
        // INVISIBLE keeps the menu bar's space.
        bottomBar3.setVisibility(View.INVISIBLE);
    }

    // Applying hands the erased bitmap to the sticker; closing without applying keeps the old one.
    void closeEraser(boolean apply) {
        // Does nothing when no eraser is open.
        if (eraserView == null) {
            return;
        }
        if (apply) {
            currentSticker.setBitmapSticker(eraserView.getSourceBitmap());
            // Effects are reset because the sticker has a new bitmap.
            currentSticker.resetEffects(0.0F, 0.0F, 0, 0, 0);
        }
        eraserView.release();
        // Alpha is copied back whether or not the erase is applied.
        currentSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserContainer.removeView(eraserView);
        eraserView = null;
        eraserOverlayPanel.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.VISIBLE);
    }

    // Eraser size (mapped onto a fifth of the sticker width) and hardness, with the brush preview.
    void bindSeekBars() {
        SeekBar.OnSeekBarChangeListener eraserListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The bars are inert while no eraser is open.
                if (eraserView == null) {
                    return;
                }
                // The size bar maps to a fifth of the sticker width; the other bar sets hardness.
                if (bar == eraserSizeSeekBar) {
                    eraserView.setSizeEraser((int) lerpValue(progress, 0.0F, currentSticker.originalBitmap.getWidth() / 5));
                    labelText.setText("" + progress);
                    circleSizePaint.setSize(progress);
                } else {
                    eraserView.setHardnessEraser(progress);
                    hardnessValueText.setText("" + progress);
                    circleSizePaint.setHardness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (eraserView != null) {
                    circleSizePaint.setShow(true);
                    circleSizePaint.setHardness(eraserView.getHardness());
                    circleSizePaint.setSize(eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The preview circle shows only while a bar is dragged.
                circleSizePaint.setShow(false);
            }
        };
        eraserSizeSeekBar.setOnSeekBarChangeListener(eraserListener);
        hardnessSeekBar.setOnSeekBarChangeListener(eraserListener);
    }

    // Eraser back, erase (mode 2), restore (mode 3) and move (mode 4).
    void bindModeButtons() {
        backButton.setOnClickListener(view -> onBackPressed());
        eraseModeLayout.setOnClickListener(view -> selectEraserMode(2, eraseModeButton));
        colorLayout.setOnClickListener(view -> selectEraserMode(3, imageButtonDoodle));
        blurModeLayout.setOnClickListener(view -> selectEraserMode(4, blurModeButton));
    }

    /**
     * Sets the eraser mode and selects only the matching button.
     */
    private void selectEraserMode(int mode, ImageButton button) {
        if (eraserView != null) {
            eraserView.setMode(mode);
        }
        eraseModeButton.setSelected(button == eraseModeButton);
        imageButtonDoodle.setSelected(button == imageButtonDoodle);
        blurModeButton.setSelected(button == blurModeButton);
    }

    // Redo: puts the last undone pen layer back.
    void drawNextPen() {
        // Redo needs an undone layer still in the list.
        if (undoneCount > 0 && pathCount < drawingViews.size()) {
            drawingFrame.addView((View) drawingViews.get(pathCount));
            pathCount++;
            undoneCount--;
        }
    }

    // Each stroke gets its own layer, so undo and redo move whole strokes.
    void addDrawingLayer() {
        // New layer covering the whole frame.
        drawingView = new DrawPathView(this);
        drawingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        drawingFrame.addView(drawingView);
        drawingViews.add(drawingView);
        // The new layer counts as attached.
        pathCount = drawingViews.size();
    }

    /**
     * Drops undone layers, already detached by undo, then starts a new layer. With 5 layers and
     * pathCount 3, the last 2 are removed.
     */
    void discardUndonePaths() {
        while (drawingViews.size() > pathCount) {
            drawingViews.remove(drawingViews.size() - 1);
        }
        undoneCount = 0;
        addDrawingLayer();
    }

    // A piece action returns a string id when it reaches a limit.
    void showToast(int result) {
        // Only positive values are treated as string resources.
        if (result > 0) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pen panel setup: size bar, colour list and the shared pen paint, starting red.
     */
    void initViews() {
        bottomBar = findViewById(R.id.pen_size_panel);
        colorRecycler = findViewById(R.id.collage_pen_colors);
        brushSeekBar = findViewById(R.id.seekbar_pen_size);
        drawColor = Color.RED;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(drawColor);
        // progress 10 at density 2 gives 10 * 2 / 2 + 1 = 11 px.
        paint.setStrokeWidth(brushSeekBar.getProgress() * density / 2.0F + 1.0F);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                paint.setStrokeWidth(progress * density / 2.0F + 1.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Pen colours; item 0 is the adapter's "none" cell, which keeps red.
        ArrayList<ItemColor> colors = new ArrayList<>();
        for (int color : ColorPalettes.COLOR_PALETTE_EXTRA) {
            // Colours are stored as #RRGGBB, alpha dropped.
            colors.add(new ItemColor(String.format("#%06X", 0xFFFFFF & color)));
        }
        colorAdapter = new ColorAdapter(colors, this, position -> {
            // Position 0 keeps red.
            drawColor = position > 0 ? Color.parseColor(colors.get(position).getColor()) : Color.RED;
            paint.setColor(drawColor);
        });
        // The reset callback also sets red.
        colorAdapter.setSelectionListener(() -> paint.setColor(drawColor = Color.RED));
        // Horizontal, not reversed.
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        colorRecycler.setAdapter(colorAdapter);
    }

    /**
     * Reads the mode flags from the launch extras when present.
     */
    void readIntentSource() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isDrawing = extras.getBoolean("is_scrap_book", false);
            isShape = extras.getBoolean("is_shape", false);
            setInEraserMode(this, extras.getBoolean("is_square_collage", false));
        }
    }

    /**
     * Reuses the fragment stored under the shop tag, so recreation does not add a second one.
     */
    void showShopFragment() {
        bitmapLoader = (StickerPickerFragment) getSupportFragmentManager().findFragmentByTag(shopFragmentTag);
        if (bitmapLoader == null) {
            bitmapLoader = StickerPickerFragment.newInstance(getIntent().getExtras(), false);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_collage_shop_sticker_and_grid, bitmapLoader, shopFragmentTag).commitAllowingStateLoss();
        }
    }

    /**
     * The resize icon decoded in onItemChanged; null until the first sticker is picked.
     */
    static Bitmap getMaskBitmap(CollageArtActivity activity) {
        return activity.previewBitmap;
    }

    static Bitmap getOverlayBitmap(CollageArtActivity activity) {
        return activity.overlayBitmap;
    }

    static StickerView getNewSticker(CollageArtActivity activity) {
        return activity.newSticker;
    }

    static StickerView.StickerActionListener getEditModeListener(CollageArtActivity activity) {
        return activity.editModeListener;
    }

    static FrameLayout getStickerEditFrame(CollageArtActivity activity) {
        return activity.eraserFrame;
    }

    static LinearLayout getStickerEditBar(CollageArtActivity activity) {
        return activity.bottomBar3;
    }

    static RelativeLayout getBottomPanel(CollageArtActivity activity) {
        return activity.eraserOverlayPanel;
    }

    static LinearLayout getToolbarLayout(CollageArtActivity activity) {
        return activity.bottomLayout;
    }

    static RelativeLayout getAdjustPanel(CollageArtActivity activity) {
        return activity.eraserOverlay;
    }

    static LinearLayout getMenuLayout(CollageArtActivity activity) {
        return activity.blurPanel;
    }

    static RelativeLayout getOptionsPanel(CollageArtActivity activity) {
        return activity.focalZoomPanel;
    }

    static void setSelectedIndex(CollageArtActivity activity, int id) {
        activity.lastClickedId = id;
    }

    /**
     * Read by the pen touch listener to decide whether to discard undone layers.
     */
    static int getUndoneCount(CollageArtActivity activity) {
        return activity.undoneCount;
    }

    static LoadingDialog getLoadingDialog(CollageArtActivity activity) {
        return activity.loadingDialog;
    }

    // The square collage flag (is_square_collage).
    static boolean isInEraserMode(CollageArtActivity activity) {
        return activity.isSquareCollage;
    }

    static void setInEraserMode(CollageArtActivity activity, boolean squareCollage) {
        activity.isSquareCollage = squareCollage;
    }

    /**
     * Sets the pen frame created in onLoadFinished.
     */
    static void setCanvasFrame(CollageArtActivity activity, FrameLayout frame) {
        activity.drawingFrame = frame;
    }

    // The blur level of the background.
    static void setStickerId(CollageArtActivity activity, int level) {
        activity.currentIndex = level;
    }

    static StickerView getStickerEditor(CollageArtActivity activity) {
        return activity.currentSticker;
    }

    static void setLastClickTime(CollageArtActivity activity, long time) {
        activity.lastClickTime = time;
    }

    static SeekBar getBlurBar(CollageArtActivity activity) {
        return activity.blurSeekBar;
    }

    static SeekBar getStrengthBar(CollageArtActivity activity) {
        return activity.seekBarMotionAngle;
    }

    static SeekBar getFocalHorizontalSeekBar(CollageArtActivity activity) {
        return activity.focalHorizontalSeekBar;
    }

    static SeekBar getFocalVerticalSeekBar(CollageArtActivity activity) {
        return activity.focalVerticalSeekBar;
    }

    /**
     * Returns the rotation detector the canvas created.
     */
    static RotationGestureDetector getColorFilter(CollageArtActivity activity) {
        return activity.filterHelper;
    }

    /**
     * The pen paint shared by all stroke layers.
     */
    static Paint getPaint(CollageArtActivity activity) {
        return activity.paint;
    }
}
