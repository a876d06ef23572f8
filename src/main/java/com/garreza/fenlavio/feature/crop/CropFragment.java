/*
 * Hosts a crop screen: a CropOverlayView built over the bitmap given to setBitmap, a strip of
 * eleven mode buttons and three action buttons, with results sent to a CropCallback. onStart
 * rebuilds the overlay, fills the buttons array, wires every button to one shared listener and
 * selects mode 0. myClickHandler tells the buttons apart by view id, maps each mode button to
 * overlay mode 0 to 10 and highlights it. The action buttons send either the overlay's four edge
 * positions or a cancel to the callback.
 */
package com.garreza.fenlavio.feature.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garreza.fenlavio.R;

import cropper.CropOverlayView;

public class CropFragment extends Fragment {
    Activity activity;

    Bitmap bitmap;
    Button[] buttons;
    Context context;
    CropOverlayView cropOverlay;
    String sourceName;
    String extraName;
    /**
     * Set true in onStart; until then notifyCancel and notifyCrop do nothing, while requestCancel
     * calls the callback regardless.
     */
    boolean ready = false;
    View.OnClickListener clickListener = new ButtonClickListener();
    int selectedMode = 0;

    CropCallback callback;

    class ButtonClickListener implements View.OnClickListener {
        ButtonClickListener() {
        }

        
        public void onClick(View view) {
            CropFragment.this.myClickHandler(view);
        }
    }

    private void notifyCancel() {
        if (this.ready) {
            this.callback.onCancel();
        }
    }

    /**
     * Reads the overlay's left, top, right and bottom at the moment of the tap and passes them in
     * that order to onCrop.
     */
    private void notifyCrop() {
        if (this.ready) {
            this.callback.onCrop(this.cropOverlay.getLeftPos(), this.cropOverlay.getTopPos(), this.cropOverlay.getRightPos(), this.cropOverlay.getBottomPos());
        }
    }

    public void requestCancel() {
        this.callback.onCancel();
    }

    /**
     * Back closes the crop as its cancel button does.
     */
    public void onBack() {
        requestCancel();
    }

    public void setBitmap(Bitmap bitmap2) {
        this.bitmap = bitmap2;
    }

    public void setCallback(CropCallback cropCallback) {
        this.callback = cropCallback;
    }

    public interface CropCallback {
        void onCancel();

        void onCrop(int i, int i2, int i3, int i4);
    }

    /**
     * n indexes buttons, so it must be 0 to 10 and onStart must already have filled the array;
     * every button is reset to the pager-title color before the chosen one gets the text color.
     */
    void highlightMode(int n) {
        for (int i = 0; i < this.buttons.length; i++) {
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_pager_title));
        }
        buttons[n].setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text));
    }

    /**
     * Mode numbers match each button's slot in buttons; e.g. circleButton sits in slot 7 and sets
     * mode 7, so the two orders must stay in step.
     */
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.freeButton) {
            cropOverlay.setMode(0);
            highlightMode(0);

        } else if (id == R.id.closeButton) {
            cropOverlay.setMode(1);
            highlightMode(1);

        } else if (id == R.id.starButton) {
            cropOverlay.setMode(2);
            highlightMode(2);

        } else if (id == R.id.lineButton) {
            cropOverlay.setMode(3);
            highlightMode(3);

        } else if (id == R.id.polygonButton) {
            cropOverlay.setMode(4);
            highlightMode(4);

        } else if (id == R.id.plusButton) {
            cropOverlay.setMode(5);
            highlightMode(5);

        } else if (id == R.id.minusButton) {
            cropOverlay.setMode(6);
            highlightMode(6);

        } else if (id == R.id.circleButton) {
            cropOverlay.setMode(7);
            highlightMode(7);

        } else if (id == R.id.diamondButton) {
            cropOverlay.setMode(8);
            highlightMode(8);

        } else if (id == R.id.fillButton) {
            cropOverlay.setMode(9);
            highlightMode(9);

        } else if (id == R.id.borderButton) {
            cropOverlay.setMode(10);
            highlightMode(10);

        } else if (id == R.id.bt_redo || id == R.id.btn_undo) {
            notifyCrop();

        } else if (id == R.id.btn_save) {
            notifyCancel();

        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance is retained across configuration changes, so bitmap and callback
        // survive while onStart rebuilds the views.
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.fragment_crop_color, container, false);

        HorizontalScrollView horizontalScrollView = v.findViewById(R.id.layout_tabmode);
        final LinearLayout linearLayout = v.findViewById(R.id.toollist);
        // After 500 ms the tool strip scrolls right by the first tool's measured width, and the
        // post at 1500 ms returns it to the left edge.
        horizontalScrollView.postDelayed(new Runnable() {
            public void run() {
                horizontalScrollView.scrollTo(linearLayout.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500);
        horizontalScrollView.postDelayed(new Runnable() {
            public void run() {
                horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        }, 1500);

        return v;
    }

    /**
     * Runs on every start: clears the name fields, marks the fragment ready and removes any
     * earlier overlay so the layout holds only one.
     */
    public void onStart() {
        super.onStart();
        this.sourceName = null;
        this.extraName = null;
        this.ready = true;
        RelativeLayout relativeLayout = getView().findViewById(R.id.cropOverlay);
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        // The overlay gets the full screen width and the screen height less 156 px; e.g. a
        // 1080×2340 display gives 1080×2184.
        int deviceHeight = getResources().getDisplayMetrics().heightPixels - 156;
        if (this.cropOverlay != null) {
            relativeLayout.removeView(this.cropOverlay);
        }
        this.cropOverlay = new CropOverlayView(this.context, this.sourceName, deviceWidth, deviceHeight, this.bitmap, 1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relativeLayout.addView(cropOverlay, layoutParams);
        // Slot order here defines the mode numbers used by myClickHandler and highlightMode.
        this.buttons = new Button[11];
        this.buttons[0] = getView().findViewById(R.id.freeButton);
        this.buttons[1] = getView().findViewById(R.id.closeButton);
        this.buttons[2] = getView().findViewById(R.id.starButton);
        this.buttons[3] = getView().findViewById(R.id.lineButton);
        this.buttons[4] = getView().findViewById(R.id.polygonButton);
        this.buttons[5] = getView().findViewById(R.id.plusButton);
        this.buttons[6] = getView().findViewById(R.id.minusButton);
        this.buttons[7] = getView().findViewById(R.id.circleButton);
        this.buttons[8] = getView().findViewById(R.id.diamondButton);
        this.buttons[9] = getView().findViewById(R.id.fillButton);
        this.buttons[10] = getView().findViewById(R.id.borderButton);
        for (Button button : this.buttons) {
            button.setOnClickListener(this.clickListener);
        }
        getView().findViewById(R.id.bt_redo).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.btn_undo).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.btn_save).setOnClickListener(this.clickListener);
        // Every start returns to mode 0 with freeButton highlighted, whatever mode was chosen
        // before.
        highlightMode(0);
        this.cropOverlay.setMode(0);
    }
}
