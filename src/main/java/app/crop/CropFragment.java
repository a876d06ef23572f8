/*
 * Hosts a CropView where the user traces over a bitmap scaled to fit the screen, and reports the
 * outcome through CropCallback. The host must call setSourceBitmap and setCallback before the view
 * is created, because onCreateView scales and centers that bitmap and builds the CropView from it.
 * The swipe control writes the current cropped bitmap as a PNG to an internal file and starts
 * CutActivity for a result, passing the traced points and bounds. When a matching OK result comes
 * back, the same file is decoded back into the CropView. Confirm passes the final bitmap to the
 * callback if the crop is valid, and otherwise reports a close.
 */
package app.crop;

import app.util.BitmapUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.feature.cut.CutActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles clicks for the panel buttons and also acts as the CropView's listener, which calls
 * showControls to reveal the bottom panel.
 */
public class CropFragment extends Fragment implements View.OnClickListener, CropView.CropListener {
    LinearLayout cropContainer;
    private CropView cropView;
    LinearLayout.LayoutParams cropParams;
    private View rootView;
    private Bitmap sourceBitmap;
    private CropCallback callback;

    private ImageButton confirmButton;
    private final int resultOk = -1; // RESULT_OK = -1 which equivalent to Activity.RESULT_OK;
    /**
     * Passed to startActivityForResult for CutActivity; onActivityResult ignores any result that
     * carries a different code.
     */
    private final int requestCode = 2312;
    private FragmentActivity activity;



    /**
     * onClosed receives true from closeCrop and false from the close button or from confirming an
     * invalid crop.
     */
    public interface CropCallback {
        void onCropped(Bitmap bitmap);
        void onClosed(boolean isFromCloseButton);
    }

    /**
     * new instance of this fragment
     */
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        Bundle bundle = new Bundle();
        // Attaches an empty bundle so getArguments in onCreate returns a bundle rather than null.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showControls() {
        // Reveals the swipe trigger and the bottom panel, which onCreateView starts invisible and
        // a reset hides again.
        this.rootView.findViewById(R.id.cropBottomPanelSwipe).setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * trigger event when close button is clicked
     */
    public void closeCrop() {
        // Passes true to tell the host apart from the close button, which passes false.
        if (callback != null)
            callback.onClosed(true);
    }

    private LinearLayout bottomPanel;
    private LinearLayout toolPanel;

    private AppCompatSeekBar seekBar;
    private TextView valueText;
    private int lastResult = -1;

    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Clamps the image count to at least one, so progress 0 or 1 both display "1" and set
            // a count of 1.
            if (progress <= 1) {
                valueText.setText(String.valueOf(1));
                cropView.setImageCount(1);
            } else {
                valueText.setText(String.valueOf(progress));
                cropView.setImageCount(progress);

            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    };

    /**
     * set source bitmap before show on this fragment
     */
    public void setSourceBitmap(Bitmap source) {
        // Must be set before onCreateView runs, which replaces this field with the scaled copy.
        this.sourceBitmap = source;
    }

    /**
     * set callback to trigger events onCropped / onClosed
     */
    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get params from arguments
        Bundle bundle = getArguments();
        this.activity = getActivity();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.requestCode && resultCode == this.resultOk) {
            if (data != null && cropView != null) {
                // Reads the internal file that the swipe handler wrote before starting
                // CutActivity; an IOException is only logged and leaves the crop view unchanged.
                try (FileInputStream fis = activity.openFileInput("tmp191119")) {
                    // Load an image from internal storage

                    Bitmap img = BitmapFactory.decodeStream(fis);
                    cropView.setCroppedBitmap(img);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, including sourceBitmap and callback, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
        this.activity = getActivity();
        this.rootView = inflater.inflate(R.layout.layout_crop_view, container, false);
        this.confirmButton = this.rootView.findViewById(R.id.cropConfirmButton);

        rootView.findViewById(R.id.cropCloseButton).setOnClickListener(this);

        rootView.findViewById(R.id.cropResetButton).setOnClickListener(this);
        rootView.findViewById(R.id.cropBottomPanelSwipe).setOnClickListener(this);


        this.cropContainer = this.rootView.findViewById(R.id.cropContainer);
        FrameLayout topPanel = this.rootView.findViewById(R.id.cropFrame);
        this.bottomPanel = this.rootView.findViewById(R.id.cropBottomPanel);
        this.toolPanel = this.rootView.findViewById(R.id.ll_tool);
        this.seekBar = this.rootView.findViewById(R.id.sb_spread);
        this.valueText = this.rootView.findViewById(R.id.tv_value);
        this.seekBar.setOnSeekBarChangeListener(this.progressListener);

        this.confirmButton.setOnClickListener(this);

        Toast.makeText(activity, getResources().getString(R.string.tracing_hint), Toast.LENGTH_LONG).show();
        // fit the bitmap into the screen minus the vertical margins and center it
        int wWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int wHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        int minMargin = (int) getResources().getDimension(R.dimen.crop_min_margin);
        // Reserves the minimum margin at both top and bottom before fitting the bitmap.
        wHeight -= minMargin * 2;
        sourceBitmap = BitmapUtils.scaleToFit(this.sourceBitmap, wWidth, wHeight);
        // Splits the leftover space evenly on each side; for example, a 1080x1920 window with a 40
        // px margin leaves 1840 px, so a scaled 1080x1350 bitmap gives dHeight 245, dWidth 0, and
        // top and bottom margins of 285.
        int dHeight = (wHeight - sourceBitmap.getHeight()) / 2;
        int dWidth = (wWidth - sourceBitmap.getWidth()) / 2;
        // Passes this fragment as the CropView's listener so that showControls can be called back.
        cropView = new CropView(getContext(), this.sourceBitmap, this);
        this.cropParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.cropParams.setMargins(dWidth, minMargin + dHeight, dWidth, minMargin + dHeight);
        this.cropContainer.addView(cropView, this.cropParams);

        // Raises the top panel above the crop view, which was added to the layout after it.
        topPanel.bringToFront();
        bottomPanel.setVisibility(View.INVISIBLE);
        // Starts at five images and sets the label explicitly, so it reads "5" from the first
        // frame.
        this.seekBar.setProgress(5);
        valueText.setText("5");
        return this.rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references so later clicks or results find cropView null and do nothing, and
        // no callback reaches a detached host.
        this.callback = null;
        this.cropView = null;
        this.rootView = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cropCloseButton) {
            // close button is clicked.
            if (callback != null)
                callback.onClosed(false);
        } else if (id == R.id.cropResetButton) {
            if (cropView != null) {
                cropView.reset();
                // Hides the bottom panel again until the CropView calls showControls after a new
                // trace.
                rootView.findViewById(R.id.cropBottomPanel).setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.cropBottomPanelSwipe) {
            if (cropView != null) {
                Bitmap bitmap = cropView.getCroppedBitmap();
                // putParcelableArrayListExtra needs an ArrayList, so the list returned here must
                // be one at runtime or the cast throws.
                ArrayList<Point> pointsList = (ArrayList<Point>) cropView.getPointsList();
                try (FileOutputStream fos = activity.openFileOutput("tmp191119",
                            Context.MODE_PRIVATE)) {
                    // PNG is lossless, so the quality value has no effect; if any exception
                    // occurs, it is logged and the method returns without starting CutActivity.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Sends the traced path, the point list and the crop bounds so CutActivity can
                // work on the file that was just written.
                Intent intent = new Intent(activity, CutActivity.class);
                intent.putParcelableArrayListExtra("crop_path", pointsList);
                intent.putExtra("from", 999);
                intent.putParcelableArrayListExtra("points", cropView.getListPoint());
                intent.putExtra("boundLeft", cropView.getBoundLeft());
                intent.putExtra("boundTop", cropView.getBoundTop());
                startActivityForResult(intent, requestCode);


            }
        } else if (id == R.id.cropConfirmButton) {
            if (cropView == null) return;
            // An invalid crop is reported as a close with false instead of sending a bitmap.
            if (cropView.isCropValid()) {
                Bitmap cropped = cropView.getFinalBitmap();
                if (callback != null)
                    callback.onCropped(cropped);
            } else {
                if (callback != null)
                    callback.onClosed(false);
            }
        }
    }
}
