package com.garreza.fenlavio.feature.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.fenlavio.feature.crop.CropFragment;
import com.garreza.fenlavio.feature.erasersticker.StickerChangeListener;
import com.garreza.fenlavio.feature.erasersticker.StickerFragmentHelper;
import com.garreza.fenlavio.feature.erasersticker.StickerItem;
import com.garreza.fenlavio.feature.erasersticker.StickerView;
import com.garreza.fenlavio.widgets.textsticker.TextDecorView;
import com.garreza.fenlavio.widgets.textsticker.TextStickerView2;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import gallery.GalleryLauncher;
import layouts.PhotoLayer;
import stickerstore.StickerStoreManager;
import storage.StorageUtils;
import tools.AppHelper;
import app.util.ColorPalettes;
import tools.MemoryLogger;
import app.util.PatternPicker;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends FragmentActivity implements StickerChangeListener, View.OnClickListener {
    public static boolean IS_PEN_LOCKED = false;
    android.widget.SeekBar seekBarBorder;
    private android.widget.SeekBar contrastSeekBar;
    private android.widget.TextView headerText;
    private android.view.View bottomBar;
    android.view.View cornerView;
    android.view.View bottomPanel;
    android.widget.LinearLayout colorLayout;
    android.widget.LinearLayout blurModeLayout;
    private android.widget.LinearLayout bottomLayout;
    StickerFragmentHelper eraserStickerManager;
    private StickerView currentSticker;
    android.widget.FrameLayout stickerContainer;
    private android.widget.RelativeLayout eraserOverlay;
    TextStickerView2 textStickerView;
    private android.widget.LinearLayout blurPanel;
    float scaleFactor;
    private android.widget.RelativeLayout focalZoomPanel;
    android.widget.ViewFlipper viewFlipper;
    int canvasWidth;
    CollageCanvasView canvasView;
    private AlertDialog dialog;
    android.widget.LinearLayout layoutPanel;
    private android.widget.LinearLayout toolsLayout;
    private StickerStoreManager bitmapLoader;
    private int lastClickedId;
    private android.graphics.Bitmap previewBitmap;
    android.view.ViewGroup container;
    private android.graphics.Bitmap overlayBitmap;
    CropFragment cropFragment;
    private android.widget.TextView statusText;
    private androidx.recyclerview.widget.RecyclerView colorRecycler;
    int canvasHeight2;
    private android.widget.Button applyButton;
    private android.widget.Button undoButton;
    private android.widget.Button backgroundButton;
    android.widget.Button buttonTool;
    private android.widget.Button buttonReset;
    PatternPicker sourceImage;
    private android.widget.Button applyButton2;
    private android.widget.FrameLayout previewFrame;
    private android.widget.FrameLayout eraserContainer;
    private android.widget.LinearLayout bottomBar3;
    android.widget.SeekBar cornerSeekBar;
    private android.widget.RelativeLayout eraserOverlayPanel;
    private android.widget.FrameLayout mainFrame;
    android.widget.SeekBar saturationSeekBar;
    private android.widget.SeekBar brushSeekBar;
    private final int maxBorderWidth;
    private final int maxCornerRadius;
    private final int maxSpacing;
    private final int previewSize;
    private final int thumbnailSize;
    private boolean finishOnBack;
    int maxButtons;
    android.app.Activity hostActivity;
    FragmentActivity hostFragment;
    private int currentIndex;
    android.content.Context appContext;
    android.content.DialogInterface.OnClickListener clickListener;
    android.graphics.Matrix drawMatrix;
    float startX;
    float currentScale;
    boolean effectPanelShown;
    int activeIndex;
    boolean isAnimating;
    int closeViewId;
    private int selectedColor;
    private StickerView.EditModeListener stageChangeListener;

    // Every child added to the watched container is cast to TextDecorView, so only TextDecorView
    // children may be added there or the cast throws.
    class ChildChangeListener implements android.view.ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(android.view.View parent, android.view.View child) {
            ((TextDecorView) child).setOnDecorateViewTouchUp(new TextDecorView.TextTouchUpListener() {
                @Override
                public void onTouchUp(BaseData data) {
                    // Null in multi-photo layouts, so the saved matrix is then left as it was;
                    // applyMatrixToStickers later rebases from this saved value.
                    android.graphics.Matrix matrix = CollageArtActivity.this.getCurrentMatrix();
                    if (matrix != null) {
                        data.setImageSaveMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(android.view.View parent, android.view.View child) {
        }
    }

    class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            int i = canvasView.activePiece;
            CollageCanvasView.applyRegion(canvasView, i, canvasWidth, canvasWidth);
            // Clears the selected state that the click handler set before opening this dialog.
            CollageArtActivity.getConfirmButton(CollageArtActivity.this).setSelected(false);
        }
    }

    class CancelClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
        }
    }

    // Rebases each text sticker onto the photo. Null matrix, a missing or empty container,
    // non-TextDecorView children and stickers with no saved matrix are all left untouched.
    void applyMatrixToStickers(android.graphics.Matrix matrix) {
        if (matrix != null) {
            android.view.ViewGroup viewGroup = stickerContainer;
            if (!(viewGroup == null || viewGroup.getChildCount() <= 0)) {
                int childCount = stickerContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (stickerContainer.getChildAt(i) instanceof TextDecorView) {
                        TextDecorView decorView = (TextDecorView) stickerContainer.getChildAt(i);
                        BaseData data = decorView.getData();
                        MyMatrix saveMatrix = data.getImageSaveMatrix();
                        if (saveMatrix != null) {
                            decorView.setMatrix(saveMatrix);
                            MyMatrix newMatrix = new MyMatrix(data.getCanvasMatrix());
                            // postConcat puts the photo matrix after the sticker's own canvas
                            // transform, so the sticker is placed on the photo first and then
                            // moves with it.
                            newMatrix.postConcat(matrix);
                            decorView.setMatrix(newMatrix);
                            decorView.postInvalidate();
                        }
                    }
                }
            }
        }
    }

    // Tool 10 with id -1 and flipper child 9 is the state onBackPressed treats as the default
    // panel.
    void showDefaultPanel() {
        setToolAndColor(10, -1);
        viewFlipper.setDisplayedChild(9);
        selectTool(-1);
    }

    // A first layer with exactly one curve gets a centered toast (gravity 17 is Gravity.CENTER)
    // and no dialog.
    void showConfirmDialog() {
        if (((PhotoLayer) canvasView.layerList.get(0)).curves.length == 1) {
            android.widget.Toast toast = android.widget.Toast.makeText(appContext, 2131886162, 1);
            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        // Cancelable dialog. The positive button applies the region to the active piece.
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.e(2131886206).b(true).j(getString(2131886428), new ConfirmClickListener()).g(getString(2131886398), new CancelClickListener());
        dialog = builder.create();
        dialog.show();
    }

    // A missing id list counts as one photo. An empty array gives 0.
    int getPhotoCount(android.os.Bundle args) {
        long[] ids = args.getLongArray("photo_id_list");
        return ids == null ? 1 : ids.length;
    }

    // Returns null unless the canvas, its layers and the selected layer's curves exist and the
    // first curve is set. layerList must hold selectedIndex, or get throws before any null check
    // helps.
    android.graphics.Matrix getCurrentMatrix() {
        if (canvasView == null || canvasView.layerList == null || ((PhotoLayer) canvasView.layerList.get(canvasView.selectedIndex)).curves == null) {
            return null;
        }
        if (((PhotoLayer) canvasView.layerList.get(canvasView.selectedIndex)).curves[0] == null) {
            return null;
        }
        // Stickers follow the photo only when the layout holds a single photo
        if (((PhotoLayer) canvasView.layerList.get(canvasView.selectedIndex)).curves.length > 1) return null;
        // The result is the shared drawMatrix field, overwritten on every call, so a caller that
        // keeps the reference sees the next call's value. It is the piece matrix followed by the
        // canvas animMatrix.
        android.graphics.Matrix m = drawMatrix;
        m.set(((PhotoLayer) canvasView.layerList.get(canvasView.selectedIndex)).curves[0].matrix);
        m.postConcat(canvasView.animMatrix);
        return drawMatrix;
    }

    // Order matters: the lock flips, the pieces are reapplied, and only then is the matrix read,
    // so stickers follow the updated photo rather than the old one.
    void toggleEditMode() {
        switchPanel(10);
        IS_PEN_LOCKED = !IS_PEN_LOCKED;
        updateGridLockIcon();
        CollageCanvasView.applyAll(canvasView);
        applyMatrixToStickers(getCurrentMatrix());
        canvasView.invalidate();
    }

    // The two shared bitmaps are decoded once, on first use, and reused by every sticker added
    // later.
    @Override
    public void onItemChanged(StickerItem item, int position) {
        if (previewBitmap == null) {
            previewBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), 2131231460);
        }
        if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), 2131231570);
        }
        // Type 0 loads from assets and type 2 from a file; other types add nothing. A failed load
        // shows a toast and adds no sticker.
        if (item.getType() == 0) {
            android.graphics.Bitmap bitmap = StorageUtils.loadAssetBitmap(this, item.pathAssets, -1);
            if (bitmap != null) {
                StickerView sticker = new StickerView(hostActivity, bitmap, null, previewBitmap, overlayBitmap, item.pathAssets, null);
                sticker.setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerContainer));
                sticker.setStickerViewEditModeListener(stageChangeListener);
                stickerContainer.addView(sticker);
                fitSticker(sticker);
            } else {
                android.widget.Toast.makeText(this, getString(2131886473), 1).show();
            }
        } else if (item.getType() == 2) {
            android.graphics.Bitmap bitmap = StorageUtils.loadFileBitmap(item.path, -1);
            if (bitmap != null) {
                StickerView sticker = new StickerView(hostActivity, bitmap, null, previewBitmap, overlayBitmap, item.resId, item.path);
                sticker.setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerContainer));
                sticker.setStickerViewEditModeListener(stageChangeListener);
                stickerContainer.addView(sticker);
                fitSticker(sticker);
            } else {
                android.widget.Toast.makeText(this, getString(2131886473), 1).show();
            }
        }
    }

    // The eraser is closed and the current sticker deselected before any dispatch, so every button
    // starts from that state.
    public void myClickHandler(android.view.View v) {
        closeEraser(false);
        StickerView sticker = currentSticker;
        if (sticker != null) {
            sticker.setViewSelected(false);
        }
        int id = v.getId();
        // When id equals lastClickedId, tool 10 is chosen instead of the button's own tool. Tool
        // 10 is the same state showDefaultPanel sets.
        if (lastClickedId == id) {
            setToolAndColor(10, id);
        } else if (id == 2131362036) {
            setToolAndColor(0, id);
        } else if (id == 2131362039) {
            setToolAndColor(4, id);
        } else if (id == 2131362014) {
            canvasView.loadImage(currentIndex, false);
            setToolAndColor(5, id);
            canvasView.startProgressAnimation();
        } else if (id == 2131362016) {
            canvasView.loadImage(currentIndex, true);
            setToolAndColor(6, id);
        } else if (id == 2131362013) {
            setToolAndColor(2, id);
        } else if (id == 2131362034) {
            setToolAndColor(3, id);
        } else if (id == 2131362015) {
            setToolAndColor(7, id);
        } else if (id == 2131362031) {
            // A two-curve layout swaps its pieces at once. Any other count opens bottomPanel, and
            // isAnimating records that so back or the close click hides it again.
            if (((PhotoLayer) canvasView.layerList.get(canvasView.selectedIndex)).curves.length == 2) {
                CollageCanvasView.swapPieces(canvasView, 0, 1);
            } else {
                bottomPanel.setVisibility(0);
                isAnimating = true;
            }
        } else if (id == 2131362019) {
            applyButton.setSelected(true);
            showConfirmDialog();
        } else if (id == 2131362018) {
            // Crop needs an active piece (activePiece >= 0). Its bitmap always comes from layer 0,
            // whatever selectedIndex is.
            if (!(canvasView == null || canvasView.activePiece < 0)) {
                showCropFragment(((PhotoLayer) canvasView.layerList.get(0)).curves[canvasView.activePiece].getBitmap());
            }
        } else if (id == 2131362071) {
            // With finishOnBack set, a later back press from the default panel finishes the
            // activity without the exit dialog.
            finishOnBack = true;
            setToolAndColor(10, id);
            new SaveTask().execute2(3);
        } else if (id == 2131362011) {
            showExitConfirmDialog();
        } else if (id == 2131361987) {
            // Each ratio button stores a pair (startX, currentScale) before relayoutPieces runs,
            // in this order: 1/1, 2/1, 1/2, 3/2, 2/3, 4/3, 3/4, 4/5, 5/7, 16/9, 9/16. Highlight
            // indexes 0 to 10 follow the same order.
            startX = 1.0f;
            currentScale = 1.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(0);
        } else if (id == 2131361991) {
            startX = 2.0f;
            currentScale = 1.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(1);
        } else if (id == 2131361988) {
            startX = 1.0f;
            currentScale = 2.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(2);
        } else if (id == 2131361994) {
            startX = 3.0f;
            currentScale = 2.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(3);
        } else if (id == 2131361992) {
            startX = 2.0f;
            currentScale = 3.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(4);
        } else if (id == 2131361997) {
            startX = 4.0f;
            currentScale = 3.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(5);
        } else if (id == 2131361995) {
            startX = 3.0f;
            currentScale = 4.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(6);
        } else if (id == 2131361998) {
            startX = 4.0f;
            currentScale = 5.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(7);
        } else if (id == 2131362000) {
            startX = 5.0f;
            currentScale = 7.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(8);
        } else if (id == 2131361989) {
            startX = 16.0f;
            currentScale = 9.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(9);
        } else if (id == 2131362005) {
            startX = 9.0f;
            currentScale = 16.0f;
            CollageCanvasView.relayoutPieces(canvasView, canvasWidth, canvasHeight2);
            highlightToolButton(10);
        } else if (id == 2131362260) {
            bottomPanel.setVisibility(4);
            isAnimating = false;
        } else if (id == 2131362261) {
            cornerView.setVisibility(4);
            effectPanelShown = false;
        } else if (id == 2131362256) {
            showColorPanel();
        } else if (id == 2131361977) {
            if (AppHelper.isNetworkAvailable(this)) {
                String[] colorPalettes = ColorPalettes.BIN_EXTENSIONS;
            }
            android.widget.Toast.makeText(this, getString(2131886200), 1).show();
        } else if (id == 2131362050) {
            // The text sticker helper is created on first use. After adding text, the default
            // panel is shown and tool 9 is selected.
            if (textStickerView == null) {
                textStickerView = new TextStickerView2();
            }
            textStickerView.addText(hostFragment, stickerContainer, closeViewId);
            showDefaultPanel();
            selectTool(9);
        } else if (id == 2131362048) {
            setToolAndColor(8, id);
        } else if (id == 2131362049) {
            setToolAndColor(1, id);
        }
        // This second chain is separate from the one above, so a click can match one branch in
        // each. An id equal to lastClickedId still gets its action here after the tool-10 switch.
        if (id == 2131362020) {
            CollageCanvasView.rotatePieceOf(canvasView, 0);
        } else if (id == 2131362017) {
            undoButton.setSelected(true);
            CollageCanvasView.rotatePieceOf(canvasView, 1);
        } else if (id == 2131362027) {
            CollageCanvasView.rotatePieceOf(canvasView, 3);
        } else if (id == 2131362030) {
            CollageCanvasView.rotatePieceOf(canvasView, 2);
        } else if (id == 2131362021) {
            CollageCanvasView.rotatePieceOf(canvasView, 4);
        } else if (id == 2131362022) {
            CollageCanvasView.rotatePieceOf(canvasView, 5);
        } else if (id == 2131362028) {
            CollageCanvasView.rotatePieceOf(canvasView, 6);
        } else if (id == 2131362029) {
            CollageCanvasView.rotatePieceOf(canvasView, 7);
        } else if (id == 2131362032) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 8));
        } else if (id == 2131362033) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 9));
        } else if (id == 2131362037) {
            // Toggles the view between VISIBLE (0) and GONE (8) and swaps the button's top
            // drawable to match.
            if (findViewById(2131362333).getVisibility() == 0) {
                findViewById(2131362333).setVisibility(8);
                buttonReset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131231515, 0, 0);
            } else {
                findViewById(2131362333).setVisibility(0);
                buttonReset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131231511, 0, 0);
            }
        } else if (id == 2131362024) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 10));
        } else if (id == 2131362025) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 11));
        } else if (id == 2131362026) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 12));
        } else if (id == 2131362023) {
            showToast(CollageCanvasView.rotatePieceOf(canvasView, 13));
        } else if (id == 2131362035) {
            // IS_PEN_LOCKED is static, so the lock is shared by all instances in the process.
            // While it is locked this button only shows a dialog, and toggleEditMode runs only
            // when unlocked.
            if (IS_PEN_LOCKED) {
                new AlertDialog.Builder(appContext).e(2131886178).j("Ok", clickListener).g("cancel", clickListener).l();
            } else {
                toggleEditMode();
            }
        } else if (id == 2131362038) {
            // Request code 244 is the one onActivityResult routes to the image picker.
            GalleryLauncher.open(hostActivity, 244, "beauty.fenlavio.sweet.live.filter.cat.face.camera" + getString(2131886283));
        } else if (id == 2131362040) {
            canvasView.cycleMode();
            if (buttonTool == null) {
                buttonTool = (android.widget.Button) findViewById(2131362040);
            }
            // The mode after cycleMode picks the icon and label. Any mode other than 0 or 1 gets
            // the third set, and mode 1 also resets the highlight to button 0.
            int mode = canvasView.mode;
            if (mode == 0) {
                buttonTool.setCompoundDrawablesWithIntrinsicBounds(0, 2131231576, 0, 0);
                buttonTool.setText(2131886311);
            } else if (mode == 1) {
                buttonTool.setCompoundDrawablesWithIntrinsicBounds(0, 2131231523, 0, 0);
                buttonTool.setText(2131886301);
                highlightToolButton(0);
            } else {
                buttonTool.setCompoundDrawablesWithIntrinsicBounds(0, 2131231454, 0, 0);
                buttonTool.setText(2131886466);
            }
            buttonTool.setTextColor(ContextCompat.getColor(this, 2131099863));
        }
        // Runs after every click, whichever branch handled it.
        MemoryLogger.logMemoryInfo();
        AppHelper.releaseContext(appContext);
    }

    // Only request 244 with RESULT_OK (-1) and a non-null sourceImage reaches the panel code at
    // the end. Every 2311 path returns early.
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 244 && resultCode == -1) {
            // sourceImage is created lazily here. If it is still null afterwards, the result is
            // dropped.
            if (sourceImage == null) initFilterList();
            if (sourceImage != null) {
                sourceImage.onActivityResult(resultCode, data);
            } else {
                return;
            }
        } else if (requestCode == 2311 && resultCode == -1 && data != null) {
            String stickerName = data.getStringExtra("is_use_sticker");
            boolean downloadCompleted = data.getBooleanExtra("is_download_completed", false);
            // A finished download reloads the named stickers and jumps to the page loadStickers
            // returns. Otherwise a non-empty name only selects that sticker.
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
        android.view.View imgBack = findViewById(2131362014);
        // The back view is restored only if it exists and is hidden. The seek bar gets
        // currentIndex * 4, so index 3 gives 12.
        if (!(imgBack == null || imgBack.getVisibility() == 0)) {
            seekBarBorder.setProgress(currentIndex * 4);
            imgBack.setVisibility(0);
        }
        switchPanel(5);
    }

    // Back is consumed by the first handler that claims it. With the eraser container hidden the
    // order is text sticker, PatternPicker, crop, text editor, sticker fragment, sticker
    // selection, panels, active piece, effect panel, and finally leaving.
    @Override
    public void onBackPressed() {
        if (!eraserContainer.isShown()) {
            if (eraserStickerManager == null) {
                eraserStickerManager = new StickerFragmentHelper();
            }
            if (textStickerView == null) {
                textStickerView = new TextStickerView2();
            }
            if (textStickerView.handleBack(hostFragment)) return;
            // A true result from isSupported consumes the back press.
            if (PatternPicker.isSupported(this)) return;
            if (cropFragment == null || !cropFragment.isVisible()) {
                TextStickerView2 textStickerView2 = textStickerView;
                if (textStickerView2 == null || !textStickerView2.closeEditor(hostFragment)) {
                    StickerFragmentHelper stickerFragmentHelper = eraserStickerManager;
                    if (stickerFragmentHelper != null && stickerFragmentHelper.tryDismissFragment()) {
                        return;
                    }
                    if (stickerContainer == null || !TextStickerView2.deselectAll(stickerContainer)) {
                        if (layoutPanel.getVisibility() == 0) {
                            showColorPanel();
                        } else if (isAnimating) {
                            bottomPanel.setVisibility(4);
                            isAnimating = false;
                        } else if (canvasView == null || canvasView.activePiece < 0) {
                            if (effectPanelShown) {
                                cornerView.setVisibility(4);
                                effectPanelShown = false;
                            } else if (viewFlipper == null || viewFlipper.getDisplayedChild() == 9) {
                                android.view.View view = container;
                                if (view == null || view.getVisibility() != 0) {
                                    if (finishOnBack) {
                                        hostActivity.finish();
                                    } else {
                                        showExitConfirmDialog();
                                    }
                                } else {
                                    container.setVisibility(4);
                                }
                            } else {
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
            bottomBar3.setVisibility(0);
            bottomLayout.setVisibility(8);
        } else if (eraserOverlayPanel.isShown()) {
            closeEraser(false);
        } else if (bottomBar3.isShown()) {
            if (currentSticker != null) {
                currentSticker.setViewSelected(false);
            }
        } else if (eraserOverlay.isShown()) {
            bottomBar3.setVisibility(0);
            eraserOverlay.setVisibility(8);
        } else if (focalZoomPanel.isShown()) {
            bottomBar3.setVisibility(0);
            focalZoomPanel.setVisibility(8);
        } else if (blurPanel.isShown()) {
            bottomBar3.setVisibility(0);
            blurPanel.setVisibility(8);
        }
    }

    public void onClickPent(android.view.View v) {
        int id = v.getId();
        if (id == 2131361982) {
            // Showing bottomBar hides colorRecycler, and showing the other panel hides bottomBar.
            if (bottomBar.getVisibility() == 0) {
                bottomBar.setVisibility(8);
            } else {
                bottomBar.setVisibility(0);
                colorRecycler.setVisibility(8);
            }
        } else if (id == 2131361967) {
            if (findViewById(2131362350).getVisibility() == 0) {
                findViewById(2131362350).setVisibility(8);
            } else {
                findViewById(2131362350).setVisibility(0);
                bottomBar.setVisibility(8);
            }
        } else if (id == 2131361968) {
            removeLastView();
        } else if (id == 2131361969) {
            drawNextPen();
        } else if (id == 2131361966) {
            Log.e("pentouch", "dv btn_ok_pent");
            // Passes the id of the button that opens tool 8, not this button's own id.
            setToolAndColor(10, 2131362048);
        }
    }
}
