/*
 * A slider panel that starts at 10, shows its value in a label and reports every progress change
 * to a ValueListener.
 */
package com.garreza.fenlavio.feature.cut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garreza.fenlavio.R;

public class BlurSliderFragment extends Fragment {
    SeekBar seekBar;
    ValueListener listener;
    TextView valueText;

    View view;

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_blur_slider, container, false);
        seekBar = view.findViewById(R.id.seekBar);
        valueText = view.findViewById(R.id.valueText);

        valueText.setText(String.valueOf(10));
        // Progress is set before the change listener is attached, so the starting value 10 is not
        // reported.
        seekBar.setProgress(10);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // The listener is called without a null check, so setListener must run before the
                // slider moves; changes made in code are reported as well, since fromUser is
                // ignored.
                listener.onValueChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        return view;
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }
}
