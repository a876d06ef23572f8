/*
 * A brush settings panel with size and hardness sliders, undo and redo buttons and three option
 * buttons, which forward to a BrushController or an UndoListener supplied from outside. The
 * controller must be set before onCreateView, because selecting the first option there calls it.
 * setController also hands this fragment to the controller through attachView, so the controller
 * can switch undo and redo on and off. A local broadcast swaps which controller call the first two
 * buttons make, then clicks the selected one again so the controller matches the new mapping.
 */
package com.garreza.fenlavio.feature.cut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garreza.fenlavio.R;

public class BrushSettingsFragment extends Fragment implements UndoStateListener, RefreshListener {
    SeekBar sizeSeekBar, hardnessSeekBar;
    TextView sizeLabel, hardnessLabel;
    Context context;
    /**
     * Starting slider values, read from the arguments in onCreate.
     */
    int size, hardness;
    View rootView;

    ImageView undoView, redoView;


    UndoListener listener;

    BrushController controller;
    LinearLayout firstOption, secondOption, thirdOption;

    TextView firstLabel, secondLabel;
    ImageButton thirdButton, firstButton, secondButton;
    private FragmentActivity activity;
    private ToggleReceiver receiver;
    boolean toggled = false;

    public BrushSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The starting values go into the arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static BrushSettingsFragment newInstance(int size, int hardness) {
        BrushSettingsFragment fragment = new BrushSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Listens for the toggle action through LocalBroadcastManager with the activity captured in
     * onCreate; onDestroyView unregisters it, so each created view registers a fresh receiver.
     */
    private void registerReceiver() {
        receiver = new ToggleReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("toggle-broadcastintent");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    private void setupSeekBars() {

        // These listeners are attached after the initial setProgress calls, so starting values are
        // not forwarded; every later change reaches the controller. The arguments follow the bars,
        // so a panel shown again starts at their values and its restored state changes nothing.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeLabel.setText(String.valueOf(progress));
                if (getArguments() != null) getArguments().putInt("size", progress);
                controller.setSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Called once when a drag ends, after the stream of setSize calls.
                controller.onSizeReleased();
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessLabel.setText(String.valueOf(progress));
                if (getArguments() != null) getArguments().putInt("hardness", progress);
                controller.setHardness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controller.onHardnessReleased();
            }
        });
    }

    /**
     * Mode A handlers: the second button and option apply the secondary setting and the first ones
     * apply the primary, the reverse of the mapping set in onCreateView.
     */
    private void onBrushModeA(View view) {
        controller.applySecondary();
        selectSecond();
    }

    private void onBrushModeB(View view) {
        controller.applySecondary();
        selectSecond();
    }

    private void onBrushModeC(View view) {
        controller.applyPrimary();
        selectFirst();
    }

    private void onBrushModeD(View view) {
        controller.applyPrimary();
        selectFirst();
    }

    /**
     * Handlers for the toggle being off: first applies the secondary setting and second the
     * primary, the same mapping as in onCreateView.
     */
    private void onEraseModeA(View view) {
        controller.applySecondary();
        selectFirst();
    }

    private void onEraseModeB(View view) {
        controller.applyPrimary();
        selectSecond();
    }

    private void onEraseModeC(View view) {
        controller.applySecondary();
        selectFirst();
    }

    private void onEraseModeD(View view) {
        controller.applyPrimary();
        selectSecond();
    }

    public void selectSecond() {
        clearSelection();
        secondButton.setSelected(true);
    }

    /**
     * Clearing the selection always sets the controller active; selectThird turns it off again
     * afterwards.
     */
    public void clearSelection() {
        secondButton.setSelected(false);
        firstButton.setSelected(false);
        thirdButton.setSelected(false);
        controller.setActive(true);
    }

    public void setController(BrushController controller) {
        this.controller = controller;
        controller.attachView(this);
    }

    public void setListener(UndoListener listener) {
        this.listener = listener;
    }

    /**
     * The third option deactivates the controller and disables both undo and redo.
     */
    public void selectThird() {
        clearSelection();
        thirdButton.setSelected(true);
        controller.setActive(false);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (undoView != null) undoView.setEnabled(enabled);
    }

    @Override
    public void onUpdate() {
        if (thirdButton != null)
            thirdButton.setImageResource(R.drawable.ic_brush_fill);
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if(redoView != null) {
            redoView.setEnabled(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            size = getArguments().getInt("size");
            hardness = getArguments().getInt("hardness");
        }

        // Kept for registering and unregistering the broadcast receiver.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_brush_settings, container, false);
        context = getContext();
        hardnessLabel = rootView.findViewById(R.id.hardness_label);
        sizeLabel = rootView.findViewById(R.id.size_label);
        sizeSeekBar = rootView.findViewById(R.id.size_seekbar);
        hardnessSeekBar = rootView.findViewById(R.id.hardness_seekbar);
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        sizeLabel.setText(String.valueOf(size));
        hardnessLabel.setText(String.valueOf(hardness));
        undoView = rootView.findViewById(R.id.undo);
        redoView = rootView.findViewById(R.id.redo);
        firstOption = rootView.findViewById(R.id.first_option);
        secondOption = rootView.findViewById(R.id.second_option);
        thirdOption = rootView.findViewById(R.id.third_option);
        thirdButton = rootView.findViewById(R.id.third_button);
        firstButton = rootView.findViewById(R.id.first_button);
        secondButton = rootView.findViewById(R.id.second_button);
        firstLabel = rootView.findViewById(R.id.first_label);
        secondLabel = rootView.findViewById(R.id.second_label);
        // Starts with the first option selected, which calls controller.setActive(true).
        selectFirst();
        // Undo and redo start disabled; setUndoEnabled and setRedoEnabled change them later.
        undoView.setEnabled(false);
        redoView.setEnabled(false);
        undoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUndo();
                }
            }
        });
        redoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRedo();
                }
            }
        });

        // Attaching again here lets the controller reach this view's undo and redo buttons, which
        // did not exist if setController ran first.
        if (controller != null) controller.attachView(this);

        // Default mapping: the first controls apply the secondary setting and the second controls
        // the primary; applyMode replaces these listeners.
        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.applySecondary();
                selectFirst();
            }
        });

        secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.applyPrimary();
                selectSecond();
            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.applySecondary();
                selectFirst();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.applyPrimary();
                selectSecond();
            }
        });

        // The third controls keep these listeners in every mode.
        thirdOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectThird();
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectThird();
            }
        });
        setupSeekBars();
        registerReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * All four first and second listeners are replaced, then the first button is clicked again if
     * it is selected, or else the second, so the controller gets the call of the new mapping. If
     * the third option was selected, the second button is clicked, which leaves the third option.
     */
    public void applyMode(boolean modeA) {
        if (modeA) {
            secondButton.setOnClickListener(view -> onBrushModeA(view));
            secondOption.setOnClickListener(view -> onBrushModeB(view));
            firstButton.setOnClickListener(view -> onBrushModeC(view));
            firstOption.setOnClickListener(view -> onBrushModeD(view));
        } else {
            firstOption.setOnClickListener(view -> onEraseModeA(view));
            secondOption.setOnClickListener(view -> onEraseModeB(view));
            firstButton.setOnClickListener(view -> onEraseModeC(view));
            secondButton.setOnClickListener(view -> onEraseModeD(view));
        }
        if (firstButton.isSelected()) {
            firstButton.performClick();
        } else {
            secondButton.performClick();
        }
    }

    public void selectFirst() {
        clearSelection();
        firstButton.setSelected(true);
    }

    /**
     * Receives brush choices from this panel; attachView gives it the panel as an
     * UndoStateListener.
     */
    public interface BrushController {
        void applySecondary();

        void onSizeReleased();

        void onHardnessReleased();

        void setSize(int size);

        void setHardness(int value);

        void applyPrimary();

        void setActive(boolean active);

        void attachView(UndoStateListener stateListener);
    }

    class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                final String action = intent.getAction();
                if (action.equals("toggle-broadcastintent") ) {
                    // isToggle defaults to false, so a broadcast without the extra selects the
                    // default mapping.
                    boolean isToggle = intent.getBooleanExtra("isToggle", false);
                    applyMode(isToggle);
                }
            }
        }
    }
}
