/*
 * Loads a photo chosen by the "from" intent extra, shows it in a crop view or an eraser view
 * inside contentLayout, and saves the cut result before moving on to a screen picked by that same
 * source type. Tabs switch between brush erasing (tab 0, with BrushSettingsFragment) and
 * blurred-edge cropping (tab 1, with BlurSliderFragment), and each tab rebuilds the view from
 * currentBitmap. currentBitmap is the shared working image: the eraser listener, the tool switches
 * and the setters replace it, and the confirm button reads it. onCreate must bind views before
 * decoding, because the decoder branches on sourceType, and must create listeners before setupTabs
 * hands them to the fragments.
 */
package com.garreza.fenlavio.feature.cut;

import picker.ImagePickerHelper;
import app.util.AdsInitializer;
import app.util.BitmapUtils2;
import app.util.LoadingDialog;
import app.util.ScreenAnalyticsHelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.crop.CropView;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.feature.frame.FrameEditorActivity;
import com.garreza.fenlavio.feature.save.SaveAndShareActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CutActivity extends AppCompatActivity {
    /**
     * Working image that the confirm button crops; it is replaced whenever the eraser reports a
     * change, when crop mode snapshots the eraser, and by the public setters.
     */
    Bitmap currentBitmap;
    private Bitmap originalBitmap;
    /**
     * Public and static, so one matrix is shared by every instance and readable from any class;
     * updateImageMatrix resets and rebuilds it, and onDestroy resets it.
     */
    public static Matrix displayMatrix = new Matrix();
    /**
     * Set only by computeFitScale, so it keeps the default 0 until the first layout pass after a
     * crop view exists.
     */
    private float fitScale;
    ImagePickerHelper imagePicker;
    private int imageWidth;
    private int imageHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Width divided by height, used to derive the screen-width scaled height in loadAndScaleImage.
     */
    private double aspectRatio;
    /**
     * Makes computeFitScale do its work once, even though the layout listener fires on every
     * layout pass.
     */
    private boolean needsLayout = true;

    private CropView cropView;
    private EraserView eraserView;
    /**
     * Built only for source type 999, and shown as the first view by showEditBitmap.
     */
    private EraserView initialEraserView;
    /**
     * Cut outline rebuilt from the "points" extra for source type 999, or set by setMaskPath;
     * otherwise it stays null and the confirm button keeps the whole image.
     */
    private Path maskPath;
    /**
     * Received from the brush fragment through attachView and handed to each eraser view that
     * createEraser builds.
     */
    public UndoStateListener undoState;

    /**
     * Static copy of the working image, refreshed for source type 999 and in setInitialBitmap.
     */
    public static  Bitmap cachedBitmap;
    private float offsetX, offsetY;

    BrushSettingsFragment.BrushController sliderListener;
    BlurSliderFragment.ValueListener brushSizeListener;
    private EraserView.EraserChangeListener eraserChangeListener;

    ImageButton backButton, confirmButton;
    RelativeLayout contentLayout;
    TabLayout tabLayout;
    ImageView previewImage;
    FrameLayout canvasContainer;
    int sourceType;
    String selectedImagePath;
    int boundTop;
    int boundLeft;
    private LoadingDialog loadingDialog;
    /**
     * While true, back closes the activity; setInitialBitmap clears it, so back first returns to
     * the starting view and sets it true again.
     */
    boolean canFinish = true;
    BrushSettingsFragment sliderFragment;
    BlurSliderFragment brushSizeFragment;
    /**
     * The same object as sliderFragment, told to refresh itself when back leaves an editing
     * session.
     */
    RefreshListener editorPanel;
    /**
     * Read in onCreate and forwarded to the frame editor, together with the "typeItem" and
     * "package" extras, after a save from source types -3 or 975.
     */
    boolean openedFromShop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        AdsInitializer.init(this);

        // Must run before loadAndScaleImage, because it reads sourceType, which decodeSourceImage
        // branches on.
        bindViews();

        loadAndScaleImage();
        // A photo that can't be read closes the screen.
        if (originalBitmap == null) {
            finish();
            return;
        }

        // Listeners have to exist before setupTabs, which gives sliderListener and
        // brushSizeListener to the new fragments; if the order were swapped, the fragments would
        // get null controllers.
        setupClickListeners();
        createListeners();
        setupTabs(tabLayout);

        // Tabs start hidden; for source type 999, showEditBitmap shows them again, and
        // setInitialBitmap shows them for other sources.
        hideEditorTabs();
        // loadMaskPath shows sliderFragment, so it has to follow setupTabs. createEraser runs
        // while cropView is still null, so this first eraser is built without a path.
        if (sourceType == 999) {
            loadMaskPath();
            initialEraserView = createEraser(originalBitmap);
        }


        openedFromShop = getIntent().getExtras().getBoolean("shop", false);
        showEditBitmap(originalBitmap);


        // When the user picks a background image, the listener opens the frame editor with the
        // last saved cut as "selectedImagePath" and the picked file as "background", then closes
        // this screen.
        imagePicker = new ImagePickerHelper(this);

        imagePicker.setListener(new ImagePickerHelper.ImagePickerListener() {
            @Override
            public void onImageReady() {

                int maxSize = BitmapUtils2.computeSampleSize(CutActivity.this, 1, 1500.0F);
                Intent frameEditorIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                frameEditorIntent.putExtra("selectedImagePath", selectedImagePath);
                frameEditorIntent.putExtra("background", imagePicker.imagePath);
                frameEditorIntent.putExtra("MAX_SIZE", maxSize);
                frameEditorIntent.putExtra("selectedFrameRes", 0);
                frameEditorIntent.putExtra("selectedFrameType", 0);
                frameEditorIntent.putExtra("fromFrame", -2);
                // Called on this activity just before the frame editor starts; the same step
                // precedes every switch to FrameEditorActivity.
                BitmapUtils2.releaseContext(CutActivity.this);
                startActivity(frameEditorIntent);
                finish();
            }

            @Override
            public void onLoadFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onLoadStarted() {
                loadingDialog.show();
            }
        });
    }

    private void bindViews() {
        backButton = findViewById(R.id.imgBack);
        confirmButton = findViewById(R.id.tv_save_all);
        contentLayout = findViewById(R.id.layoutChoose);
        previewImage = findViewById(R.id.imgEditor);
        tabLayout = findViewById(R.id.tabs);
        canvasContainer = findViewById(R.id.frameImage);
        BitmapUtils2.setTabFont(tabLayout, this);
        // The listener runs after each layout pass of the canvas container; needsLayout and the
        // cropView check inside computeFitScale decide whether it does anything.
        canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::computeFitScale);
        // Defaults to 0, which takes the generic decoding branch and, on save, the external-file
        // and save-and-share path.
        sourceType = getIntent().getIntExtra("from", 0);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * For source types other than 999, the image is scaled to the screen width. For example, a
     * 1000x1500 photo on a 1080-pixel-wide screen gives aspectRatio 0.667 and a target height of
     * (int)(1080 / 0.667) = 1620, so 1080x1620.
     */
    private void loadAndScaleImage() {
        originalBitmap = decodeSourceImage();
        if (originalBitmap == null) {
            return;
        }
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        aspectRatio = (double) imageWidth / imageHeight;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Source type 999 keeps the decoded size and, instead of a toast and a rescale, seeds
        // currentBitmap and a cached copy.
        if (sourceType != 999) {
            int targetHeight = (int) ((double) screenWidth / aspectRatio);
            Toast.makeText(this, getResources().getString(R.string.toat_cut), Toast.LENGTH_LONG).show();
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, targetHeight, false);
        } else {
            currentBitmap = originalBitmap;
            cachedBitmap = Bitmap.createBitmap(currentBitmap);
        }

        // Sizes are read again after scaling, because updateImageMatrix and computeFitScale work
        // from the displayed size.
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        updateImageMatrix();
    }

    /**
     * Picks a decoder by sourceType: 975 reads a stream with an EXIF orientation taken from the
     * file, -3 and -6 decode mutably with the orientation taken from the "orientationImage" extra,
     * and 999 reads the internal file that saveBitmap writes. Any other type decodes the "path"
     * file and rotates it by degrees from exifToDegrees.
     */
    private Bitmap decodeSourceImage() {
        if (sourceType == 975) {
            try {
                String imagePath = getIntent().getStringExtra("path");
                int orientation = BitmapUtils2.readExifOrientation(imagePath);
                FileInputStream in = new FileInputStream(imagePath);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                // Width 500 to 1500 is left as is; smaller and larger widths go through the two
                // helper scalers before rotation.
                if (bmp.getWidth() < 500) {
                    bmp = BitmapUtils2.scaleThumbnail(bmp);
                }
                if (bmp.getWidth() > 1500) {
                    bmp = BitmapUtils2.scaleLarge(bmp);
                }
                return BitmapUtils2.rotateByExifWithPath(bmp, imagePath, orientation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (sourceType == -3 || sourceType == -6) {
            String imagePath = getIntent().getStringExtra("path");
            int rotation = 0;
            // Falls back to 0 when the extras carry no "orientationImage" key.
            rotation = getIntent().getExtras().getInt("orientationImage", rotation);
            try {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                // Asks the decoder for a mutable bitmap, so later drawing can change it in place.
                ops.inMutable = true;
                Bitmap bmp = BitmapFactory.decodeFile(imagePath, ops);
                if (bmp.getWidth() < 500) {
                    bmp = BitmapUtils2.scaleThumbnail(bmp);
                }
                if (bmp.getWidth() > 1500) {
                    bmp = BitmapUtils2.scaleLarge(bmp);
                }
                return BitmapUtils2.rotateByExifWithPath(bmp, imagePath, rotation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure in this branch, including a failed decode, ends with null, and onCreate
            // then closes the screen.
            return null;
        }
        // Reads the same internal file name that saveBitmap writes for source types -5, 999, -3,
        // -2 and -6.
        if (sourceType == 999) {
            FileInputStream in = null;
            try {
                in = openFileInput("tmp191119");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap originalBmp = BitmapFactory.decodeStream(in);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String imagePath = getFileStreamPath("tmp191119").getAbsolutePath();
            try {
                int orientation = BitmapUtils2.readExifOrientation(imagePath);
                originalBmp = BitmapUtils2.rotateByExifWithPath(originalBmp, imagePath, orientation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return originalBmp;

        }
        String imagePath = getIntent().getStringExtra("path");
        int rotation = getIntent().getIntExtra("orientationImage", 0);
        Bitmap original = BitmapFactory.decodeFile(imagePath);
        Bitmap rotated = BitmapUtils2.rotateBitmap(original, exifToDegrees(rotation));
        // Keeps the unrotated image when rotateBitmap returns null.
        return rotated == null ? original : rotated;
    }

    /**
     * Maps the standard EXIF orientation codes to clockwise degrees: 6 to 90, 3 to 180 and 8 to
     * 270; every other value, including 1 (upright), maps to 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == 6) {
            return 90;
        }
        if (exifOrientation == 3) {
            return 180;
        }
        return exifOrientation == 8 ? 270 : 0;
    }

    /**
     * Turns the "points" extra into a polyline: the first point is a moveTo and each later point a
     * lineTo, and the path is never closed explicitly. The translate then makes the outline
     * relative to the region's top-left corner, so a point at (boundLeft + 10, boundTop + 20)
     * becomes (10, 20). An empty list gives an empty path.
     */
    private void loadMaskPath() {
        boundLeft = getIntent().getExtras().getInt("boundLeft");
        boundTop = getIntent().getExtras().getInt("boundTop");
        ArrayList<Point> points = getIntent().getExtras().<Point>getParcelableArrayList("points");
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(-boundLeft, -boundTop);
        maskPath = new Path();
        maskPath.addPath(path, matrix);
        showFragment(sliderFragment);
    }

    /**
     * Type 0 reads the brush size and any other type reads the hardness, both from the "setting"
     * preferences, with a default of 50.
     */
    private int getStoredBrushSetting(int type) {
        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        if (type == 0) {
            return prefs.getInt("size", 50);
        }
        return prefs.getInt("hardness", 50);
    }

    /**
     * Uses the same type switch and keys as getStoredBrushSetting; apply writes asynchronously, so
     * a read made right away in memory still sees the new value.
     */
    private void saveBrushSetting(int type, int value) {
        SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
        if (type == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }

    private void setupClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the crop view's own outline when it has one; otherwise it uses maskPath,
                // and a null maskPath keeps the whole image.
                if (cropView == null || cropView.getPath() == null) {
                    saveBitmap(cropBitmapToPath(currentBitmap, maskPath));
                }else {
                    saveBitmap(cropBitmapToPath(currentBitmap, cropView.getPath()));
                }
                // Setting canFinish here means that if the save fails and the screen stays open,
                // back closes it instead of resetting.
                canFinish = true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void createListeners() {
        // Turns the brush fragment's callbacks into changes on the current eraserView, so these
        // fire safely only after createEraser has set that field. Primary turns restore mode on
        // and secondary turns it off, while size and hardness both update the eraser and redraw
        // the preview.
        sliderListener = new BrushSettingsFragment.BrushController() {
            @Override
            public void attachView(UndoStateListener listener) {
                undoState = listener;
            }

            @Override
            public void applyPrimary() {
                eraserView.setRestore(true);
            }

            @Override
            public void setActive(boolean enabled) {
                switchEraserMode(enabled);
            }

            @Override
            public void setHardness(int value) {
                eraserView.setBlurRadius(value);
                updateBrushPreview(1, value);
            }

            @Override
            public void applySecondary() {
                eraserView.setRestore(false);
            }

            @Override
            public void onHardnessReleased() {
                // Releasing either slider removes the brush preview that updateBrushPreview
                // stacked on the canvas.
                removeFromCanvas(previewImage);
            }

            @Override
            public void onSizeReleased() {
                removeFromCanvas(previewImage);
            }

            @Override
            public void setSize(int value) {
                eraserView.setStrokeWidth(value);
                updateBrushPreview(0, value);
            }
        };

        brushSizeListener = new BlurSliderFragment.ValueListener() {
            @Override
            public void onValueChanged(int value) {
                // Goes to the crop view that currently exists; switchToolMode(1) and
                // switchEraserMode(false) create a new one each time.
                cropView.applyBlur(value);
            }
        };

        eraserChangeListener = new EraserView.EraserChangeListener() {
            @Override
            public void onBitmapChanged(Bitmap bitmap) {
                // Keeps currentBitmap in step with each eraser edit, so confirm and the tab
                // switches work from the latest pixels.
                currentBitmap = bitmap;
            }
        };
    }

    /**
     * Makes new fragments each time it is called, so onBackPressed, which clears the tab listeners
     * first, ends up with fresh panels that read the stored brush settings again.
     */
    private void setupTabs(TabLayout tabLayout) {
        sliderFragment = BrushSettingsFragment.newInstance(getStoredBrushSetting(0), getStoredBrushSetting(1));
        sliderFragment.setController(sliderListener);
        editorPanel = sliderFragment;
        brushSizeFragment = new BlurSliderFragment();
        brushSizeFragment.setListener(brushSizeListener);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Intentionally empty: no action needed when tab is released
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Intentionally empty: no action needed when tab is re-selected
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchToolMode(tab.getPosition());
            }
        });
    }

    /**
     * Position 0 needs an existing cropView and position 1 an existing eraserView; other positions
     * do nothing. createEraser's return value is ignored, because the method also stores the new
     * eraser in eraserView.
     */
    private void switchToolMode(int mode) {
        if (mode == 0) {
            cropView.setStateBlur(false);
            removeFromCanvas(cropView);
            createEraser(currentBitmap);
            showView(eraserView);
            showFragment(sliderFragment);
        } else if (mode == 1) {
            // Snapshots the eraser's current result, so the blur crop starts from the erased
            // pixels rather than from the original.
            currentBitmap = eraserView.getCropBitmap();
            cropView = new CropView(this, currentBitmap);
            cropView.setPath(maskPath);
            cropView.setStateBlur(true);
            removeFromCanvas(eraserView);
            showView(cropView);
            showFragment(brushSizeFragment);
        }
    }

    /**
     * Type 0 draws a size preview and type 1 a hardness preview; both builders also store the
     * value in preferences. showView does not clear the layout for previewImage, so the preview
     * sits on top of the active editor view.
     */
    private void updateBrushPreview(int type, int value) {
        removeFromCanvas(previewImage);
        Bitmap preview = type == 0 ? createSizeBrushBitmap(value) : createBlurBrushBitmap(value);
        previewImage.setImageBitmap(preview);
        showView(previewImage);
    }

    /**
     * Cuts the bounding box of the path, clipped to the image, rather than a masked shape. For
     * example, a path spanning x 100..300 and y 50..250 gives a 200x200 copy. A null bitmap falls
     * back to originalBitmap and a null path returns the whole image. An empty region gives a
     * zero-size box, which Bitmap.createBitmap rejects, so the catch also returns the whole image.
     */
    private Bitmap cropBitmapToPath(Bitmap bitmap, Path path) {
        Bitmap target = bitmap != null ? bitmap : originalBitmap;
        if (path == null) {
            return target;
        }
        Region region = new Region();
        region.setPath(path, new Region(0, 0, target.getWidth(), target.getHeight()));
        Rect bounds = region.getBounds();
        try {
            return Bitmap.createBitmap(target, bounds.left, bounds.top, bounds.width(), bounds.height());
        } catch (Exception e) {
            return target;
        }
    }

    /**
     * Wraps the bitmap in a StickerView with resize and remove icons, builds the eraser with the
     * crop view's path when one exists, wires the change, undo and fragment listeners, and applies
     * the stored size and hardness. It assigns the eraserView field as well as returning it.
     */
    private EraserView createEraser(Bitmap bitmap) {
        Bitmap rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_resize_sticker);
        Bitmap removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_remove_sticker);
        StickerView stickerView = new StickerView(this, bitmap, null, rotateIcon, removeIcon, null, null);
        if (cropView != null) {
            eraserView = new EraserView(this, stickerView, cropView.getPath());
        } else {
            eraserView = new EraserView(this, stickerView);
        }
        eraserView.setOnEraserChange(eraserChangeListener);
        eraserView.setOnUndoStateListener(undoState);
        sliderFragment.setListener(eraserView.getOnUndoClickListener());
        eraserView.setStrokeWidth(getStoredBrushSetting(0));
        eraserView.setBlurRadius(getStoredBrushSetting(1));
        return eraserView;
    }

    /**
     * Draws a filled circle and then strokes its outline with a DST_IN paint. That stroke clears
     * the circle's rim, and its blur mask feathers the edge. For example, blurLevel 40 gives
     * radius 20, value 70 and ratio 0.03; with a stored size of 50, the bitmap is 100x100 and the
     * circle radius is 50 - 1.5 = 48.5. A blurLevel of 0 or 1 is raised to radius 4.
     */
    public Bitmap createBlurBrushBitmap(int blurLevel) {
        int radius = blurLevel / 2;
        if (radius < 1) {
            radius = 4;
        }
        int value = radius + 50;
        float innerCircleRatio = (100 - value) * 0.001f;
        int brushSize = getStoredBrushSetting(0) * 2;
        float centerX = brushSize / 2f;
        float centerY = brushSize / 2f;
        float radiusX = centerX - (innerCircleRatio * centerX);
        Bitmap brushBitmap = Bitmap.createBitmap(brushSize, brushSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(brushBitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radiusX, paint);

        Bitmap finalBitmap = Bitmap.createBitmap(brushBitmap.getWidth(), brushBitmap.getHeight(), brushBitmap.getConfig());
        Canvas finalCanvas = new Canvas(finalBitmap);
        Path circlePath = new Path();
        circlePath.addCircle(centerX, centerY, radiusX, Path.Direction.CW);
        finalCanvas.drawBitmap(brushBitmap, 0f, 0f, null);
        finalCanvas.drawPath(circlePath, createBrushPaint(value));
        // Saves hardness as twice the halved level, so odd levels round down (41 is stored as 40),
        // and levels 0 and 1 are stored as 8.
        saveBrushSetting(1, 2 * radius);
        return finalBitmap;
    }

    /**
     * The argument arrives as radius + 50, so it is at least 51. It gets a blur only below 100,
     * with radius size * (100 - value) * 1.8 / 200; for example, size 50 and value 70 give 13.5.
     * At 100 or above, the edge is left hard.
     */
    private Paint createBrushPaint(int innerCircleRatio) {
        int size = getStoredBrushSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (innerCircleRatio < 100 && innerCircleRatio > 0) {
            float blurRadius = innerCircleRatio <= 0 ? (size * 1.8f) / 2f : (size * (100 - innerCircleRatio) * 1.8f) / 200f;
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
        return paint;
    }

    /**
     * Sizes below 5 are raised to 5. The bitmap is 10 pixels wider than the circle's diameter,
     * leaving a 5-pixel margin on each side; size 30 gives a 40x40 bitmap with a radius-15 circle
     * at (20, 20). The clamped size is what gets stored.
     */
    public Bitmap createSizeBrushBitmap(int size) {
        if (size < 5) {
            size = 5;
        }
        int bitmapSize = size + 10;
        Bitmap brushBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(brushBitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(brushBitmap.getWidth() / 2f, brushBitmap.getHeight() / 2f, size / 2f, paint);
        saveBrushSetting(0, size);
        return brushBitmap;
    }

    /**
     * Runs only once, and only after a crop view exists. For example, screen height 2000, a
     * 1400-pixel container and an image height of 1620 give fitScale 600 / 1620 = 0.370 and
     * offsetX (1080 - 400) / 2 = 340. offsetY turns negative when the image is taller than the
     * space left after the container and tabs.
     */
    private void computeFitScale() {
        if (cropView != null && needsLayout) {
            int availableHeight = screenHeight - canvasContainer.getHeight();
            fitScale = (float)availableHeight / imageHeight;
            offsetX = ((screenWidth - imageWidth * fitScale) / 2f);
            offsetY = ((screenHeight - canvasContainer.getHeight() - tabLayout.getHeight() - imageHeight) / 2f);
            updateImageMatrix();
            needsLayout = false;
        }
    }

    /**
     * Images taller than the screen are scaled by fitScale and centred horizontally. Source type
     * 999 is centred with 200 pixels taken from the height; an 800x1000 image on a 1080x2000
     * screen moves by (140, 400). Other sources move down by offsetY only.
     */
    private void updateImageMatrix() {
        displayMatrix.reset();

        if (imageHeight > screenHeight) {
            displayMatrix.postScale(fitScale, fitScale);
            displayMatrix.postTranslate(offsetX, 0);
        } else {
            if (sourceType == 999) {
                float translateX = (screenWidth - imageWidth);
                float translateY = (screenHeight - imageHeight - 200);
                displayMatrix.postTranslate(translateX / 2f, translateY / 2f);
            } else {
                displayMatrix.postTranslate(0, offsetY);
            }
        }
    }


    /**
     * Tabs and the fragment panel are always shown or hidden together.
     */
    private void showEditorTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_panel_container).setVisibility(View.VISIBLE);
    }

    private void hideEditorTabs() {
        tabLayout.setVisibility(View.GONE);
        findViewById(R.id.fragment_panel_container).setVisibility(View.GONE);
    }

    /**
     * true shows the existing eraser again. false snapshots the eraser into a new CropView with
     * maskPath and translate mode on, which drops the previous crop view and any blur it held.
     */
    public void switchEraserMode(boolean showEraser) {
        if (showEraser) {
            contentLayout.removeAllViews();
            showView(eraserView);
        } else {
            contentLayout.removeAllViews();
            currentBitmap = eraserView.getCropBitmap();
            cropView = new CropView(this, currentBitmap);
            cropView.setPath(maskPath);
            cropView.setTranslate(true);
            showView(cropView);
        }
    }

    private void startSaveAndShare(String path) {
        Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
        Bundle args = new Bundle();
        args.putString("KEY_CHOOSE", path);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Every view except the brush preview clears the layout first, so at most one editor view plus
     * the preview is on screen at a time.
     */
    private void showView(View view) {
        if (view != previewImage) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(view);
    }

    private void removeFromCanvas(View view) {
        contentLayout.removeView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999, the one pickImageFromGallery uses, with a successful result
        // reaches the picker.
        boolean pick = requestCode == 999 && resultCode == RESULT_OK;
        if (pick) {
            imagePicker.handleResult(data, 999);
        }
    }

    /**
     * Replaces whatever panel is showing; commit is asynchronous, so the fragment is attached on a
     * later main-thread pass.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.fragment_panel_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // canFinish is false only after setInitialBitmap. In that case back rebuilds the starting
        // view from originalBitmap, hides the tabs and reselects tab 0 before setupTabs adds its
        // listener again.
        if (canFinish) {
            finish();
        } else {
            updateImageMatrix();
            showEditBitmap(originalBitmap);
            editorPanel.onUpdate();
            canFinish = true;
            hideEditorTabs();
            tabLayout.setVisibility(View.GONE);
            // The next cut starts on the brush tab again, with only the listener setupTabs adds.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.getTabAt(0).select();
            setupTabs(tabLayout);
        }
    }

    @Override
    protected void onDestroy() {
        // The matrix is static and outlives this activity, so it is reset here; the view bitmaps
        // are recycled only if those views were created.
        super.onDestroy();
        if (displayMatrix != null) {
            displayMatrix.reset();
        }

        if (cropView != null) {
            cropView.recycleBitmaps();
        }

        if (eraserView != null) {
            eraserView.recycleBitmaps();
        }
    }

    /**
     * Source type 999 shows the eraser built in onCreate, together with the tabs; other sources
     * get a fresh CropView over the given bitmap, which also becomes currentBitmap.
     */
    private void showEditBitmap(Bitmap bitmap) {
        contentLayout.removeAllViews();
        if (sourceType == 999) {
            showView(initialEraserView);
            showEditorTabs();
        } else {
            cropView = new CropView(this, bitmap);
            currentBitmap = bitmap;
            showView(cropView);
        }
    }

    /**
     * Logs the screen and then opens a chooser for any image content with request code 999. If no
     * app can handle it, a toast is shown instead of a crash.
     */
    public void pickImageFromGallery() {
        ScreenAnalyticsHelper.logScreen(this, "Home-Frame");
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction("android.intent.action.GET_CONTENT");
        try {
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 999);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_gallery_app_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a full-quality PNG on a background thread, then sends the user on
     * according to sourceType. A failed write returns null, and the screen stays open with only
     * the dialog dismissed.
     */
    void saveBitmap(Bitmap bitmap) {
        new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Avoids showing a dialog on an activity that is already closing.
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            protected String doInBackground(Bitmap... bitmaps) {
                String path = "";
                try {
                    FileOutputStream outputStream;
                    // These source types write to the app's internal file and leave path empty;
                    // all other types write a timestamp-named file under the app folder in
                    // external storage and return that path.
                    if (sourceType == -5 || sourceType == 999 ||
                            sourceType == -3 || sourceType == -2 ||
                            sourceType == -6) {
                        outputStream = openFileOutput("tmp191119", MODE_PRIVATE);
                    } else {
                        path = Environment.getExternalStorageDirectory().toString()
                                + "/" + getString(R.string.folder_name) + "/"
                                + String.valueOf(System.currentTimeMillis()) + ".png";
                        outputStream = new FileOutputStream(new File(path));
                    }
                    bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                loadingDialog.dismiss();
                if (path == null) {
                    return;
                }
                // Routing: -2 returns RESULT_OK and closes. -3 and 975 open the frame editor with
                // blur, effect and glitch hidden, plus the shop extras when the screen was opened
                // from the shop. -6 opens the frame editor plainly, -4 opens the gallery and stays
                // on screen, 999 returns the path under "bitmap", and any other type goes to
                // save-and-share.
                selectedImagePath = path;
                int maxSize;
                if (sourceType == -2) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (sourceType != -3 && sourceType != 975) {
                    if (sourceType == -6) {
                        maxSize = BitmapUtils2.computeSampleSize(CutActivity.this, 1, 1500.0F);
                        Intent frameEditorIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                        frameEditorIntent.putExtra("selectedImagePath", path);
                        frameEditorIntent.putExtra("MAX_SIZE", maxSize);
                        frameEditorIntent.putExtra("fromFrame", -6);
                        frameEditorIntent.putExtra("shop", false);
                        BitmapUtils2.releaseContext(CutActivity.this);
                        startActivity(frameEditorIntent);
                        finish();
                    } else if (sourceType == -4) {
                        // The activity is not finished here; the picked image comes back through
                        // onActivityResult and the picker listener set in onCreate.
                        pickImageFromGallery();
                    } else if (sourceType == 999) {
                        Intent intent = new Intent();
                        intent.putExtra("bitmap", path);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        startSaveAndShare(path);
                        finish();
                    }
                } else {
                    maxSize = BitmapUtils2.computeSampleSize(CutActivity.this, 1, 1500.0F);
                    Intent frameEditorIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                    frameEditorIntent.putExtra("selectedImagePath", path);
                    frameEditorIntent.putExtra("MAX_SIZE", maxSize);
                    frameEditorIntent.putExtra("selectedFrameRes", 0);
                    frameEditorIntent.putExtra("selectedFrameType", 0);
                    frameEditorIntent.putExtra("fromFrame", -3);
                    frameEditorIntent.putExtra("hideBlur", true);
                    frameEditorIntent.putExtra("hideEffect", true);
                    frameEditorIntent.putExtra("hideGlitch", true);
                    if (openedFromShop) {
                        frameEditorIntent.putExtra("shop", true);
                        frameEditorIntent.putExtra("typeItem", getIntent().getExtras().getString("typeItem"));
                        frameEditorIntent.putExtra("package", getIntent().getExtras().getString("package"));
                    } else {
                        frameEditorIntent.putExtra("shop", false);
                    }
                    BitmapUtils2.releaseContext(CutActivity.this);
                    startActivity(frameEditorIntent);
                    finish();
                }
            }
        }.execute(bitmap);
    }

    public void setMaskPath(Path path) {
        this.maskPath = path;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    /**
     * Takes copies of the bitmap, shows the tabs and enters erase mode, so a crop view must
     * already exist, because switchToolMode(0) calls it. Clearing canFinish makes back reset the
     * screen instead of closing it.
     */
    public void setInitialBitmap(Bitmap bitmap) {
        currentBitmap = Bitmap.createBitmap(bitmap);
        cachedBitmap = Bitmap.createBitmap(bitmap);
        showEditorTabs();
        switchToolMode(0);
        canFinish = false;
    }
}
