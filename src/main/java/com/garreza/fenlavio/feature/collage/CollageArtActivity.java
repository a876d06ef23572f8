package com.garreza.fenlavio.feature.collage;

import utils.CollageUtils;
import app.util.DialogHelper;
import utils.PrefsUtils;
import app.util.LoadingDialog;
import data.DataStore;
import shape.ShapeSettings;
import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.erasersticker.EraserView;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.fenlavio.widgets.colorpicker.ColorListPicker;
import com.garreza.fenlavio.widgets.customview.CircleSizePaint;
import com.bramerel.frame.collageFunction.helper.Parameter;

import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends FragmentActivity implements StickerChangeListener, View.OnClickListener {

    class ConfirmDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // only the positive button confirms
            if (which != -1) {
                return;
            }
            CollageArtActivity.this.onConfirmed();
        }
    }

    public static int FROM_CODE = 123;

    // Both arrays have 10 entries, one for each bottomButtons index. Their last entries are the
    // same resource, so button 9 looks the same in either state.
    private static final int[] SELECTED_ICON_RES = {2131231286, 2131231577, 2131230878, 2131231310, 2131231719,
            2131230901, 2131230925, 2131231735, 2131231716, 2131231318};

    private static final int[] UNSELECTED_ICON_RES = {2131231287, 2131231578, 2131230880, 2131231311, 2131231720,
            2131230900, 2131230926, 2131231736, 2131231717, 2131231318};

    public static boolean toggleOn = false;
    // One icon list for each of the 15 collage groups. The static block fills every slot, so no
    // entry is null after class load.
    private static int[][] layoutIcons = new int[15][];
    SeekBar opacitySeekBar;
    private SeekBar penSizeSeekBar;
    SeekBar cornerSeekBar;
    private TextView penSizeText;
    private View overlayView;
    SeekBar brightnessSeekBar;
    private TextView penOpacityText;
    private View dividerView;
    SeekBar contrastSeekBar;
    private CircleSizePaint circleSizePaint;
    private SeekBar sizeSeekBar;
    View menuShadowView;
    ImageButton closeButton;
    private TextView sizeText;
    LinearLayout penLayout;
    private ImageView previewImage;
    View selectorView;
    LinearLayout colorLayout;
    DrawingView drawingView;
    private Animation slideUpAnimation;
    LinearLayout sizeLayout;
    private Animation slideDownAnimation;
    ImageButton penColorButton;
    private Animation fadeInAnimation;
    ImageButton eraserButton;
    private PrefsUtils prefsUtils;
    private Animation fadeOutAnimation;
    ImageButton applyImageButton;
    private LinearLayout stickerLayout;
    StickerFragmentHelper stickerSelectHelper;
    private SeekBar stickerAlphaSeekBar;
    private EraserView eraserView;
    Button[] bottomButtons;
    private StickerView selectedSticker;
    FrameLayout stickerContainer;
    private StickerView newSticker;
    private RelativeLayout headerLayout;
    Bitmap[] bitmaps;
    TextStickerView2 textStickerView;
    private LinearLayout textLayout;
    float touchStartX;
    private RelativeLayout footerLayout;
    float touchStartY;
    private SeekBar saturationSeekBar;
    ViewFlipper viewFlipper;
    private SeekBar hueSeekBar;
    CollageLayoutAdapter layoutAdapter;
    int selectedLayoutIndex;
    private SeekBar warmthSeekBar;
    RecyclerView layoutRecycler;
    private SeekBar sharpenSeekBar;
    CollageView collageView;
    private androidx.appcompat.app.b_2 alertDialog;
    private SeekBar vignetteSeekBar;
    LinearLayout bottomLayout;
    private LinearLayout adjustLayout;
    private boolean flatCorners;
    int screenWidth;
    private DataStore dataStore;
    int screenHeight;
    private int currentMode;
    private Bitmap maskBitmap;
    ViewGroup contentGroup;
    private Bitmap overlayBitmap;
    private int pathCount;
    CropFragment cropFragment;
    private TextView titleText;
    private int drawColor;
    private RecyclerView optionRecycler;
    private CollageOptionAdapter optionAdapter;
    int selectedColor;
    private Button saveButton;
    private String[] categoryNames;
    private Button shareButton;
    private ArrayList stickerList;
    private Button layoutButton;
    ColorListPicker colorListPicker;
    private Button borderButton;
    private Button backgroundButton;
    private LoadingDialog loadingDialog;
    private Button filterButton;
    private Button adjustButton;
    RelativeLayout rootLayout;
    private Button frameButton;
    private Button emojiButton;
    private Button stickerButton;
    NinePatchDrawable shadowDrawable;
    private Button doodleButton;
    Button applyButton;
    private Button textButton;
    Parameter[] parameters;
    private Button ratioButton;
    CollageUtils collageUtils;
    private Button cropButton;
    Button[] toolButtons;
    private Button penModeButton;
    RecyclerView colorRecycler;
    private FrameLayout textFrame;
    private FrameLayout stickerFrame;
    SeekBar borderSeekBar;
    private LinearLayout filterLayout;
    SeekBar spaceSeekBar;
    private RelativeLayout stickerPanel;
    private FrameLayout drawingFrame;
    SeekBar shadowSeekBar;
    private SeekBar penOpacitySeekBar;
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
    private ArrayList drawingViews;
    private boolean penActive;
    private Paint paint;
    private boolean modified;
    private final int shopRequestCode;
    private final String shopFragmentTag;
    int itemCount;
    Activity hostActivity;
    FragmentActivity fragmentActivity;
    boolean isSaved;
    private int spacing;
    Bitmap resultBitmap;
    Bitmap sourceBitmap;
    Context context;
    CropFragment.CropListener cropListener;
    DialogInterface.OnClickListener confirmListener;
    boolean isFrameMode;
    boolean isScrapMode;
    Matrix matrix;
    SeekBar.OnSeekBarChangeListener seekBarListener;
    float imageScale;
    float ratioScale;
    float displayScale;
    boolean isCropping;
    int selectedViewId;
    boolean panelOpen;
    int selectedMenuId;
    private int selectedButton;
    private long lastClickTime;
    private final long clickInterval;
    private EraserView.UndoRedoListener undoRedoListener;
    private StickerView.EditModeListener editModeListener;
    private int undoneCount;
    private boolean drawInitialized;
    private View.OnTouchListener drawTouchListener;

    static {
        layoutIcons[0] = new int[]{2131230993, 2131230994, 2131231005, 2131231016, 2131231027, 2131231038, 2131231049,
                2131231060, 2131231062, 2131231063, 2131230995, 2131230996, 2131230997, 2131230998, 2131230999,
                2131231000, 2131231001, 2131231002, 2131231003, 2131231004, 2131231006, 2131231007, 2131231008,
                2131231009, 2131231010, 2131231011, 2131231012, 2131231013, 2131231014, 2131231015, 2131231017,
                2131231018, 2131231019, 2131231020, 2131231021, 2131231022, 2131231023, 2131231024, 2131231025,
                2131231026, 2131231028, 2131231029, 2131231030, 2131231031, 2131231032, 2131231033, 2131231034,
                2131231035, 2131231036, 2131231037, 2131231039, 2131231040, 2131231041, 2131231042, 2131231043,
                2131231044, 2131231045, 2131231046, 2131231047, 2131231048, 2131231050, 2131231051, 2131231052,
                2131231053, 2131231054, 2131231055, 2131231056, 2131231057, 2131231058, 2131231059, 2131231061};
        layoutIcons[1] = new int[]{2131231064, 2131231065, 2131231082, 2131231081, 2131231076, 2131231087, 2131231089,
                2131231090, 2131231091, 2131231092, 2131231093, 2131231094, 2131231066, 2131231067, 2131231068,
                2131231069, 2131231070, 2131231071, 2131231072, 2131231073, 2131231074, 2131231075, 2131231077,
                2131231078, 2131231079, 2131231080, 2131231083, 2131231084, 2131231085, 2131231086, 2131231088};
        layoutIcons[2] = new int[]{2131231129, 2131231144, 2131231141, 2131231118, 2131231142, 2131231143, 2131231145,
                2131231096, 2131231107, 2131231139, 2131231138, 2131231147, 2131231095, 2131231148, 2131231097,
                2131231098, 2131231099, 2131231100, 2131231101, 2131231102, 2131231103, 2131231104, 2131231105,
                2131231106, 2131231108, 2131231109, 2131231110, 2131231111, 2131231112, 2131231113, 2131231114,
                2131231115, 2131231116, 2131231117, 2131231119, 2131231120, 2131231121, 2131231122, 2131231123,
                2131231124, 2131231125, 2131231126, 2131231127, 2131231128, 2131231130, 2131231131, 2131231132,
                2131231133, 2131231140, 2131231134, 2131231135, 2131231136, 2131231137, 2131231146};
        layoutIcons[3] = new int[]{2131231149, 2131231179, 2131231177, 2131231178, 2131231171, 2131231173, 2131231174,
                2131231175, 2131231176, 2131231150, 2131231161, 2131231172, 2131231180, 2131231181, 2131231182,
                2131231183, 2131231184, 2131231185, 2131231151, 2131231152, 2131231153, 2131231154, 2131231155,
                2131231156, 2131231157, 2131231158, 2131231159, 2131231160, 2131231162, 2131231163, 2131231164,
                2131231165, 2131231166, 2131231167, 2131231168, 2131231169, 2131231170};
        layoutIcons[4] = new int[]{2131231186, 2131231187, 2131231218, 2131231214, 2131231219, 2131231213, 2131231220,
                2131231212, 2131231209, 2131231211, 2131231215, 2131231216, 2131231200, 2131231201, 2131231202,
                2131231203, 2131231204, 2131231198, 2131231217, 2131231221, 2131231222, 2131231188, 2131231189,
                2131231190, 2131231191, 2131231192, 2131231193, 2131231194, 2131231195, 2131231196, 2131231197,
                2131231199, 2131231205, 2131231206, 2131231207, 2131231208, 2131231210};
        layoutIcons[5] = new int[]{2131231228, 2131231229, 2131231230, 2131231231, 2131231223, 2131231224, 2131231232,
                2131231233, 2131231234, 2131231235, 2131231236, 2131231237, 2131231238, 2131231239, 2131231225,
                2131231226, 2131231227};
        layoutIcons[6] = new int[]{2131231244, 2131231243, 2131231240, 2131231241, 2131231245, 2131231246, 2131231247,
                2131231248, 2131231249, 2131231250, 2131231251, 2131231242};
        layoutIcons[7] = new int[]{2131231252, 2131231253, 2131231261, 2131231262, 2131231263, 2131231264, 2131231265,
                2131231266, 2131231267, 2131231268, 2131231254, 2131231255, 2131231256, 2131231257, 2131231258,
                2131231259, 2131231260};
        layoutIcons[8] = new int[]{2131231274, 2131231269, 2131231270, 2131231273, 2131231275, 2131231276, 2131231277,
                2131231278, 2131231279, 2131231280, 2131231281, 2131231282, 2131231271, 2131231272};
        layoutIcons[9] = new int[]{2131230933, 2131230937, 2131230934, 2131230935, 2131230936, 2131230928, 2131230929,
                2131230930, 2131230931, 2131230932};
        layoutIcons[10] = new int[]{2131230946, 2131230948, 2131230949, 2131230950, 2131230940, 2131230941, 2131230942,
                2131230938, 2131230939, 2131230943, 2131230944, 2131230945, 2131230947};
        layoutIcons[11] = new int[]{2131230951, 2131230956, 2131230957, 2131230958, 2131230959, 2131230952, 2131230953,
                2131230954, 2131230955};
        layoutIcons[12] = new int[]{2131230962, 2131230969, 2131230965, 2131230966, 2131230967, 2131230968, 2131230960,
                2131230961, 2131230963, 2131230964};
        layoutIcons[13] = new int[]{2131230980, 2131230981, 2131230982, 2131230972, 2131230973, 2131230974, 2131230970,
                2131230971, 2131230975, 2131230976, 2131230977, 2131230978, 2131230979};
        layoutIcons[14] = new int[]{2131230990, 2131230991, 2131230983, 2131230984, 2131230985, 2131230986, 2131230987,
                2131230988, 2131230989, 2131230992};
    }

    // Tab indices 0–10 match the indices used by showMenu and selectBottomButton: 8 is doodle,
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
        drawingViews = new ArrayList<>();
        penActive = false;
        paint = new Paint();
        modified = false;
        shopRequestCode = 2311;
        shopFragmentTag = "ShopFragmentTab";
        itemCount = 11;
        hostActivity = this;
        fragmentActivity = this;
        isSaved = false;
        // The default gap between collage cells, applied in showFrameOptions.
        spacing = 14;
        resultBitmap = null;
        sourceBitmap = null;
        context = this;
        cropListener = new CropFragment.CropListener() {
            @Override
            public void onCancel() {
                CollageArtActivity.this.t().a().m(CollageArtActivity.this.cropFragment).g();
            }

            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                // The crop is applied first, then the fragment's source is cleared and the
                // fragment is dismissed. onCancel runs only the dismissal and leaves the collage
                // unchanged.
                CollageArtActivity.this.collageView.applyCrop(left, top, right, bottom);
                CollageArtActivity.this.cropFragment.setSource(null);
                CollageArtActivity.this.t().a().m(CollageArtActivity.this.cropFragment).g();
            }
        };
        confirmListener = new ConfirmDialogListener();
        isFrameMode = false;
        isScrapMode = false;
        matrix = new Matrix();
        seekBarListener = new SeekBarListener();
        imageScale = 1.0F;
        ratioScale = 1.0F;
        displayScale = 1.0F;
        isCropping = false;
        selectedViewId = 2131362621;
        panelOpen = false;
        selectedMenuId = 2131362097;
        selectedButton = -1;
        lastClickTime = 0L;
        // Minimum gap in milliseconds between accepted clicks, compared against lastClickTime.
        clickInterval = 350L;
        // This listener keeps the two undo/redo views' enabled state in step with EraserView. Each
        // callback touches only one view.
        undoRedoListener = new EraserView.UndoRedoListener() {
            @Override
            public void onUndoDisabled() {
                CollageArtActivity.this.findViewById(2131361954).setEnabled(false);
            }

            @Override
            public void onRedoEnabled() {
                CollageArtActivity.this.findViewById(2131361957).setEnabled(true);
            }

            @Override
            public void onUndoEnabled() {
                CollageArtActivity.this.findViewById(2131361954).setEnabled(true);
            }

            @Override
            public void onRedoDisabled() {
                CollageArtActivity.this.findViewById(2131361957).setEnabled(false);
            }
        };
        editModeListener = new StickerView.EditModeListener() {
            @Override
            public void onEnterEditMode(StickerView sticker) {
                // 10 is the tabStickerEdit index. Selection index -1 clears the bottom-bar
                // highlight while a sticker is being edited.
                CollageArtActivity.this.showMenu(10);
                CollageArtActivity.setSelectedIndex(CollageArtActivity.this, -1);
                CollageArtActivity.setSelectedSticker(CollageArtActivity.this, sticker);
                CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(0);
                CollageArtActivity.getStickerEditBar(CollageArtActivity.this).setVisibility(0);
                CollageArtActivity.getBottomPanel(CollageArtActivity.this).setVisibility(8);
                CollageArtActivity.getToolbarLayout(CollageArtActivity.this).setVisibility(8);
                // Visibility 0 is VISIBLE and 8 is GONE. bringToFront keeps the edit frame drawn
                // above its siblings once the other panels are hidden.
                CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).bringToFront();
                CollageArtActivity.getAdjustPanel(CollageArtActivity.this).setVisibility(8);
                CollageArtActivity.getMenuLayout(CollageArtActivity.this).setVisibility(8);
                CollageArtActivity.getOptionsPanel(CollageArtActivity.this).setVisibility(8);
            }

            @Override
            public void onExitEditMode(StickerView sticker) {
                CollageArtActivity.setSelectedSticker(CollageArtActivity.this, null);
                CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(8);
            }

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
                // The copy is prepared before addView and becomes the selection only after it is
                // in the container.
                CollageArtActivity.this.prepareSticker(CollageArtActivity.getNewSticker(CollageArtActivity.this));
                CollageArtActivity.this.stickerContainer.addView(CollageArtActivity.getNewSticker(CollageArtActivity.this));
                CollageArtActivity.setSelectedSticker(CollageArtActivity.this, CollageArtActivity.getNewSticker(CollageArtActivity.this));
            }
        };
        undoneCount = 0;
        drawInitialized = false;
        drawTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // Raw action codes: 0 is ACTION_DOWN, 2 is ACTION_MOVE, 1 is ACTION_UP. Other
                // actions, such as CANCEL or a second pointer, are ignored, so a cancelled stroke
                // never gets touchUp.
                if (event.getAction() == 0) {
                    // a new stroke drops the undone strokes first
                    if (CollageArtActivity.getUndoneCount(CollageArtActivity.this) > 0) {
                        CollageArtActivity.callDiscardUndonePaths(CollageArtActivity.this);
                    } else {
                        CollageArtActivity.callAddDrawingLayer(CollageArtActivity.this);
                    }
                    // The stroke starts only after the layer step above, so touchStart reaches
                    // whichever drawingView that step leaves in place.
                    CollageArtActivity.this.drawingView.touchStart(x, y);
                }
                if (event.getAction() == 2) {
                    CollageArtActivity.this.drawingView.touchMove(x, y);
                }
                if (event.getAction() == 1) {
                    CollageArtActivity.this.drawingView.touchUp(x, y);
                }
                // Returning true consumes ACTION_DOWN, and Android only sends the rest of the
                // gesture (MOVE, UP) to a listener that consumed DOWN. Returning false here would
                // make strokes stop after the first point.
                return true;
            }
        };
    }

    // Static accessors like this one let the anonymous listeners in the constructor read and write
    // private fields.
    static void setSelectedSticker(CollageArtActivity activity, StickerView sticker) {
        activity.selectedSticker = sticker;
    }

    static void setSlideUpAnimation(CollageArtActivity activity, Animation animation) {
        activity.slideUpAnimation = animation;
    }

    private void selectBottomButton(int index) {
        // The buttons are looked up once, on the first call, and cached for later calls.
        if (bottomButtons == null) {
            bottomButtons = new Button[10];
            bottomButtons[0] = (Button) findViewById(2131362036);
            bottomButtons[1] = (Button) findViewById(2131362049);
            bottomButtons[2] = (Button) findViewById(2131362013);
            bottomButtons[3] = (Button) findViewById(2131362034);
            bottomButtons[4] = (Button) findViewById(2131362039);
            bottomButtons[5] = (Button) findViewById(2131362014);
            bottomButtons[6] = (Button) findViewById(2131362016);
            bottomButtons[7] = (Button) findViewById(2131362015);
            bottomButtons[8] = (Button) findViewById(2131362048);
            bottomButtons[9] = (Button) findViewById(2131362050);
        }
        // The previously highlighted button gets its SELECTED_ICON_RES icon back before the new
        // one is marked. Both icon arrays are indexed like bottomButtons, so index must be below
        // 10. Index -1 clears the highlight without marking a new button.
        int previous = selectedButton;
        if (previous >= 0) {
            TextView view = bottomButtons[previous];
            view.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, SELECTED_ICON_RES[previous]),
                    null, null);
            view.setTextColor(ContextCompat.getColor(this, 2131099808));
        }
        // Index 9 is recorded as selectedButton but never shown as highlighted. A later call still
        // restores its icon from SELECTED_ICON_RES.
        if (index >= 0 && index != 9) {
            bottomButtons[index].setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, UNSELECTED_ICON_RES[index]), null, null);
            bottomButtons[index].setTextColor(ContextCompat.getColor(this, 2131099863));
        }
        selectedButton = index;
        // toggleOn is static, so it is shared by every instance of this activity in the process
        // and decides the pen-mode icon each time a tab is selected.
        if (toggleOn) {
            penModeButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231504, 0, 0);
        } else {
            penModeButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231566, 0, 0);
        }
        // drawing on the canvas is only active on the doodle tab
        if (index == 8) {
            drawingFrame.setOnTouchListener(drawTouchListener);
            Log.e("pentouch", "pentouch");
        } else {
            drawingFrame.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    static void setSlideDownAnimation(CollageArtActivity activity, Animation animation) {
        activity.slideDownAnimation = animation;
    }

    private void hideMenuButtons() {
        // 8 is View.GONE, so the hidden buttons take no layout space.
        findViewById(2131362036).setVisibility(8);
        findViewById(2131362034).setVisibility(8);
        findViewById(2131362031).setVisibility(8);
        findViewById(2131362020).setVisibility(8);
        findViewById(2131362017).setVisibility(8);
        findViewById(2131362019).setVisibility(8);
        penModeButton.setVisibility(8);
    }

    static void setFadeInAnimation(CollageArtActivity activity, Animation animation) {
        activity.fadeInAnimation = animation;
    }

    private void showFrameOptions() {
        findViewById(2131362562).setVisibility(8);
        findViewById(2131362568).setVisibility(8);
        findViewById(2131362014).setVisibility(0);
        findViewById(2131362019).setVisibility(8);
        findViewById(2131362031).setVisibility(8);
        findViewById(2131362016).setVisibility(0);
        findViewById(2131362040).setVisibility(0);
        if (!isFrameMode) {
            findViewById(2131362015).setVisibility(0);
        }
        if (!isFrameMode) {
            int corner;
            // Corners default to 45 unless flatCorners is set. The same value goes to the collage
            // and to the corner slider, so they start in agreement.
            if (!flatCorners) {
                corner = 45;
            } else {
                corner = 0;
            }
            CollageView view = collageView;
            CollageView.applyCorner(view, 0, view.baseMatrix, corner, false);
            ProgressBar bar = cornerSeekBar;
            // The slider may not be bound yet when this runs, so only the collage is updated in
            // that case.
            if (bar != null) {
                bar.setProgress(corner);
            }
        }
        collageView.setSpacing(spacing, false);
        // Scrap mode opens menu 0. Otherwise, non-frame mode opens menu 3. Frame mode leaves the
        // current menu as it is.
        if (isScrapMode) {
            showMenu(0);
        } else if (!isFrameMode) {
            showMenu(3);
        }
        if (displayScale <= 0.0F) {
            displayScale = 1.0F;
        }
        // The stroke scale is inverse to the display scale. displayScale 1.5 gives 9 / 1.5 = 6,
        // and 0.5 gives 18. The guard above replaces zero or negative values with 1, giving 9, so
        // the division can never yield Infinity or a negative scale.
        ShapeSettings.strokeScale = 9.0F / displayScale;
    }

    static void setFadeOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.fadeOutAnimation = animation;
    }

    private void hideStickerControls() {
        // Only StickerView children have their controls hidden. Any other child of the container
        // is skipped.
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

    private void undoPath() {
        // pathCount can run ahead of drawingViews (collectPaths raises it without adding to the
        // list), so it is clamped before being used as an index.
        if (this.pathCount > drawingViews.size()) {
            this.pathCount = drawingViews.size();
        }
        int count = this.pathCount;
        if (count > 0) {
            count--;
            this.pathCount = count;
            // The view leaves the frame but stays in drawingViews, so the stroke is only hidden.
            // With 3 paths, the view at index 2 is removed, pathCount drops to 2 and undoneCount
            // rises by 1. At pathCount 0 nothing happens.
            drawingFrame.removeView((View) drawingViews.get(count));
            drawingFrame.invalidate();
            undoneCount++;
        }
    }

    static void callHideMenuButtons(CollageArtActivity activity) {
        activity.hideMenuButtons();
    }

    static void callShowFrameOptions(CollageArtActivity activity) {
        activity.showFrameOptions();
    }

    // This returns the shared array itself, so any change a caller makes is seen by every user of
    // it.
    static int[][] getLayoutIcons() {
        return layoutIcons;
    }

    private void showConfirmDialog() {
        DialogHelper.showDialog(this, null, getString(2131886209), getString(2131886208), true, true,
                (dialog, which) -> onConfirmDialogClick(dialog, which));
    }

    static int getSpacing(CollageArtActivity activity) {
        return activity.spacing;
    }

    static Button getSaveButton(CollageArtActivity activity) {
        return activity.saveButton;
    }

    static CircleSizePaint getCircleSizePaint(CollageArtActivity activity) {
        return activity.circleSizePaint;
    }

    // Side effect: this returns the first pathCount stored views followed by the current
    // drawingView, and then raises pathCount by one. With pathCount 2 the result is [v0, v1,
    // drawingView] and pathCount becomes 3, even if drawingViews still holds only 2 entries.
    private ArrayList collectPaths() {
        if (pathCount > drawingViews.size()) {
            pathCount = drawingViews.size();
        }
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < pathCount; i++) {
            list.add((DrawingView) drawingViews.get(i));
        }
        // Adding at index list.size() is a plain append, so the live drawingView is always last.
        list.add(list.size(), drawingView);
        pathCount++;
        return list;
    }

    static FrameLayout getDrawingFrame(CollageArtActivity activity) {
        return activity.drawingFrame;
    }

    static long getLastClickTime(CollageArtActivity activity) {
        return activity.lastClickTime;
    }
}
