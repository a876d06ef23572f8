/*
 * Edits the message and look of a TextData: text, font, text color and opacity, background color
 * and opacity, and alignment. It hands the result to a TextConfirmListener. onCreateView fills a
 * working TextData from the "text_data" argument, or builds a default one placed a third of the
 * way down the screen, and wires every control to it. It also sizes the tool area to the measured
 * soft keyboard. The toolbar switches between the keyboard and three panels through showPanel,
 * which also updates the button icons. The confirm button passes textData on only when the message
 * is neither empty nor the placeholder "Preview Text".
 */
package app.editor.ui;

import app.util.AdsInitializer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.FontAdapter;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.widgets.collage.TextStickerEditText;
import com.garreza.fenlavio.widgets.textsticker.TextData;
import com.bramerel.frame.collageFunction.textsticker.MyPaint;

import java.io.IOException;

import app.font.FontLoader;

public class TextEditorFragment extends Fragment {
    Activity activity;
    ImageView alignButton;
    ImageView colorButton;
    ImageView styleButton;
    ImageView fontButton;
    ImageView keyboardButton;
    ImageView confirmButton;
    View backgroundPanel;
    /**
     * Kept so onDestroy can release the typefaces it cached.
     */
    FontAdapter fontAdapter;
    TextStickerEditText textInput;
    GridView colorGrid;
    View colorPanel;
    GridView textColorGrid;
    private String[] fontNames;
    GridView fontGrid;
    /**
     * The working TextData that every control edits. It is a fresh object filled by set() from the
     * argument or the default.
     */
    TextData textData;
    TextConfirmListener textConfirmListener;
    /**
     * The values 0 to 3 match showPanel's indexes: keyboard only, font grid, color panel and
     * background panel.
     */
    final int TAB_BACKGROUND;
    final int TAB_COLOR;
    final int TAB_FONT;
    final int TAB_NONE;
    /**
     * Counts align presses. setAlignment stores the reduced value back, so after each press it is
     * in 0..2.
     */
    int alignMode;
    View.OnClickListener toolbarClickListener;
    SeekBar.OnSeekBarChangeListener seekListener;
    View[] toolButtons;
    /**
     * The align button's plain icon, restored whenever another tool is chosen.
     */
    private int alignIcon;
    private View layoutRootView;
    /**
     * Kept so onDestroyView can remove the same listener instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Routes each toolbar tap by view id. The panel buttons hide the soft keyboard before opening
     * their panel, and the keyboard button closes the panels before toggling it.
     */
    class ToolbarClickListener implements View.OnClickListener {
        ToolbarClickListener() {
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.button_toolbox_font) {
                AdsInitializer.hideKeyboard(TextEditorFragment.this.getActivity());
                TextEditorFragment.this.showPanel(1);
            } else if (i == R.id.button_toolbox_keyboard) {
                TextEditorFragment.this.showPanel(0);
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (i == R.id.button_toolbox_style) {
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextEditorFragment.this.textInput.getWindowToken(), 0);
                TextEditorFragment.this.showPanel(2);
            } else if (i == R.id.button_toolbox_background) {
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextEditorFragment.this.textInput.getWindowToken(), 0);
                TextEditorFragment.this.showPanel(3);
            } else if (i == R.id.button_toolbox_align) {
                // Example: after two presses alignMode is 2; a third press makes it 3, 3 % 3 = 0
                // selects left, and setAlignment stores 0 again.
                TextEditorFragment.this.alignMode++;
                TextEditorFragment.this.setAlignment(TextEditorFragment.this.alignMode % 3);
            } else if (i == R.id.button_toolbox_confirm) {
                String msg = TextEditorFragment.this.textData.message;
                // The watcher turns an empty field into "Preview Text", so this test rejects both
                // a blank field and the placeholder in any letter case.
                if (msg.compareToIgnoreCase("Preview Text") != 0 && msg.length() != 0) {
                    if (msg.length() == 0) {
                        TextEditorFragment.this.textData.message = "Preview Text";
                    } else {
                        TextEditorFragment.this.textData.message = msg;
                    }
                    // The listener receives the fragment's own textData object.
                    if (TextEditorFragment.this.textConfirmListener != null) {
                        TextEditorFragment.this.textConfirmListener.onTextConfirmed(TextEditorFragment.this.textData);
                    }
                    ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextEditorFragment.this.textInput.getWindowToken(), 0);
                } else {
                    // activity is refilled from getActivity() if it is unset, so the toast has a
                    // context.
                    if (TextEditorFragment.this.activity == null) {
                        TextEditorFragment.this.activity = TextEditorFragment.this.getActivity();
                    }
                    Toast toast = Toast.makeText(TextEditorFragment.this.activity, TextEditorFragment.this.getString(R.string.message_text_protection), Toast.LENGTH_LONG);
                    // Halving the default offsets keeps the toast close to the screen center.
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }
        }
    }

    public interface TextConfirmListener {
        void onTextConfirmed(TextData textData);
    }

    /**
     * Keeps textData.message in step with the field on every edit.
     */
    class MessageTextWatcher implements TextWatcher {
        MessageTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            // Example: deleting the last character gives "" and stores "Preview Text", which the
            // confirm button then refuses.
            String msg = text.toString().compareToIgnoreCase("") != 0 ? text.toString() : "Preview Text";
            TextEditorFragment.this.textData.message = msg;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    }

    /**
     * One listener serves both opacity bars, which are told apart by id; values outside 0..255 are
     * ignored.
     */
    class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
        OpacitySeekListener() {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_opacity) {
                if (progress >= 0 && progress <= 255) {
                    // The alpha goes on the paint first, and then the paint's full color, now
                    // carrying that alpha, is pushed to the field.
                    TextEditorFragment.this.textData.textPaint.setAlpha(progress);
                    TextEditorFragment.this.textInput.setTextColor(TextEditorFragment.this.textData.textPaint.getColor());
                }
            } else if (id == R.id.seekbar_text_opacity_background && progress >= 0 && progress <= 255) {
                // The field shows getBackgroundColorFinal() rather than the raw alpha, so TextData
                // decides how background color and alpha combine.
                TextEditorFragment.this.textData.setBackgroundAlpha(progress);
                TextEditorFragment.this.textInput.setBackgroundColor(TextEditorFragment.this.textData.getBackgroundColorFinal());
            }
        }
    }

    /**
     * Only fixed values are set here; views are found in onCreateView.
     */
    public TextEditorFragment() {
        this.TAB_NONE = 0;
        this.TAB_FONT = 1;
        this.TAB_COLOR = 2;
        this.TAB_BACKGROUND = 3;
        this.alignMode = 0;
        this.toolbarClickListener = new ToolbarClickListener();
        this.seekListener = new OpacitySeekListener();
        // Filled in onCreateView with the keyboard, font, style and background buttons, in that
        // order.
        this.toolButtons = new View[4];
        this.alignIcon = R.drawable.ic_text_align;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_simple_text_editor, container, false);
        this.activity = getActivity();
        // Both bars share seekListener, which is attached before their progress is restored below.
        SeekBar sb = v.findViewById(R.id.seekbar_text_opacity);
        sb.setOnSeekBarChangeListener(this.seekListener);
        SeekBar backgroundSb = v.findViewById(R.id.seekbar_text_opacity_background);
        backgroundSb.setOnSeekBarChangeListener(this.seekListener);
        this.keyboardButton = v.findViewById(R.id.button_toolbox_keyboard);
        this.fontButton = v.findViewById(R.id.button_toolbox_font);
        this.styleButton = v.findViewById(R.id.button_toolbox_style);
        this.colorButton = v.findViewById(R.id.button_toolbox_background);
        this.alignButton = v.findViewById(R.id.button_toolbox_align);
        this.confirmButton = v.findViewById(R.id.button_toolbox_confirm);
        // The align and confirm buttons are not in toolButtons but share the same click listener.
        View[] view = this.toolButtons;
        view[0] = this.keyboardButton;
        view[1] = this.fontButton;
        view[2] = this.styleButton;
        view[3] = this.colorButton;
        this.keyboardButton.setOnClickListener(this.toolbarClickListener);
        this.fontButton.setOnClickListener(this.toolbarClickListener);
        this.styleButton.setOnClickListener(this.toolbarClickListener);
        this.colorButton.setOnClickListener(this.toolbarClickListener);
        this.alignButton.setOnClickListener(this.toolbarClickListener);
        this.confirmButton.setOnClickListener(this.toolbarClickListener);
        TextStickerEditText editText = v.findViewById(R.id.edittext_textsticker_message);
        this.textInput = editText;
        editText.setInputType(editText.getInputType() | 0x800b0);
        Bundle arg = getArguments();
        if (arg != null) {
            TextData bunText = (TextData) arg.getSerializable("text_data");
            if (bunText == null) {
                // The default text uses the text_min_size dimension.
                bunText = new TextData(this.activity.getResources().getDimension(R.dimen.text_min_size));
                int w = getResources().getDisplayMetrics().widthPixels;
                int h = getResources().getDisplayMetrics().heightPixels;
                Rect r = new Rect();
                // 12 is the length of "Preview Text", so the bounds cover the whole placeholder.
                bunText.textPaint.getTextBounds("Preview Text", 0, 12, r);
                // Example: a width of 1080 and bounds 301 wide give r.width()/2 = 150 by integer
                // division, so x = 540 - 150 = 390; a height of 1920 gives y = 640.
                bunText.xPos = (((float) w) / 2.0f) - ((float) (r.width() / 2));
                bunText.yPos = ((float) h) / 3.0f;
                this.textInput.setText("");
                this.textData = new TextData();
                this.textData.set(bunText);
            } else {
                this.textData = new TextData();
                this.textData.set(bunText);
                // The placeholder is kept out of the field, so the user starts with an empty box.
                if (!this.textData.message.equals("Preview Text")) {
                    this.textInput.setText(this.textData.message, TextView.BufferType.EDITABLE);
                }
                // Alignment is read back from the stored paint, so the field gravity and icons
                // match the saved text.
                setAlignment(MyPaint.alignValue(this.textData.textPaint));
                this.textInput.setTextColor(this.textData.textPaint.getColor());
                if (!this.textData.message.equals("Preview Text")) {
                    this.textInput.setText(this.textData.message);
                }
                // The font is reapplied by path to both TextData and the field; if the typeface
                // fails to load, the field keeps its current face.
                if (this.textData.getFontPath() != null) {
                    this.textData.setTextFont(this.textData.getFontPath(), this.activity);
                    Typeface fontFace = FontLoader.loadTypeface(this.activity, this.textData.getFontPath());
                    if (fontFace != null) {
                        this.textInput.setTypeface(fontFace);
                    }
                }
                // If these differ from the bars' current progress, setProgress runs seekListener,
                // which applies the same alpha again.
                backgroundSb.setProgress(this.textData.getBackgroundAlpha());
                sb.setProgress(this.textData.textPaint.getAlpha());
                this.textInput.setBackgroundColor(this.textData.getBackgroundColorFinal());
            }
        }
        this.colorPanel = v.findViewById(R.id.panel_text_color);
        this.backgroundPanel = v.findViewById(R.id.panel_text_background);
        this.fontGrid = v.findViewById(R.id.grid_text_font);
        // On IOException, fontNames stays unset and a message is shown.
        try {
            this.fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            AdsInitializer.showMessage(getContext(), "Không load được fonts");
        }
        this.fontAdapter = new FontAdapter(this.activity, R.layout.item_font_entry, this.fontNames);
        this.fontGrid.setAdapter(this.fontAdapter);
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Names are joined to the asset folder as "font_text/<name>"; textData gets the
                // path even when the typeface could not be loaded for display.
                Typeface tface = FontLoader.loadTypeface(TextEditorFragment.this.activity, "font_text/" + getFontNames(TextEditorFragment.this)[position]);
                if (tface != null) {
                    TextEditorFragment.this.textInput.setTypeface(tface);
                }
                TextEditorFragment.this.textData.setTextFont("font_text/" + getFontNames(TextEditorFragment.this)[position], TextEditorFragment.this.activity);
            }
        });
        final RelativeLayout keyboard = v.findViewById(R.id.layout_toolbox_keyboard);
        final RelativeLayout layoutRoot = v.findViewById(R.id.root_text_editor);
        this.keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The hidden part of the root view is taken as the soft keyboard's height.
                int height = layoutRoot.getHeight();
                Rect r = new Rect();
                layoutRoot.getWindowVisibleDisplayFrame(r);
                int heightDiff = height - (r.bottom - r.top);
                // Example: a root 1800 high and a visible frame 1100 tall give 700, so the
                // keyboard area becomes 700 high. Gaps of 150 or less are ignored. The height
                // check avoids another requestLayout when nothing changed, because each layout
                // pass fires this listener again.
                if (heightDiff > 150 && keyboard.getLayoutParams().height != heightDiff) {
                    keyboard.getLayoutParams().height = heightDiff;
                    keyboard.requestLayout();
                }
            }
        };
        this.layoutRootView = layoutRoot;
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardLayoutListener);
        // Focus is taken before showSoftInput below, which targets this field.
        this.textInput.requestFocus();
        this.textInput.addTextChangedListener(new MessageTextWatcher());
        this.textInput.setFocusableInTouchMode(true);
        this.textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false lets the EditText still handle the touch for cursor and focus.
                if (MotionEvent.ACTION_UP == arg1.getAction()) {
                    TextEditorFragment.this.showPanel(0);
                }
                return false;
            }
        });
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.textInput, 0);
        this.colorGrid = v.findViewById(R.id.grid_text_background);
        // The background grid's first swatch is TextData.bgColorSentinel. The text color grid's
        // first swatch is opaque white.
        this.colorGrid.setAdapter(new ColorAdapter(this.activity, TextData.bgColorSentinel));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The color is read from the grid's adapter by position, so position 0 stores
                // bgColorSentinel.
                TextEditorFragment.this.textData.setBackgroundColor(((Integer) TextEditorFragment.this.colorGrid.getItemAtPosition(position)).intValue());
                TextEditorFragment.this.textInput.setBackgroundColor(TextEditorFragment.this.textData.getBackgroundColorFinal());
            }
        });
        this.textColorGrid = v.findViewById(R.id.grid_text_color);
        this.textColorGrid.setAdapter(new ColorAdapter(this.activity, Color.WHITE));
        this.textColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The field shows the value that TextData.setTextColor returns.
                TextEditorFragment.this.textInput.setTextColor(TextEditorFragment.this.textData.setTextColor(((Integer) TextEditorFragment.this.textColorGrid.getItemAtPosition(position)).intValue()));
            }
        });
        return v;
    }

    /**
     * Gives the anonymous font click listener access to the private array.
     */
    static String[] getFontNames(TextEditorFragment textEditorFragment) {
        return textEditorFragment.fontNames;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the field on resume so typing goes to it.
        this.textInput.requestFocus();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed while the root view is still known, and both references are then
        // dropped.
        if (this.layoutRootView != null && this.keyboardLayoutListener != null) {
            this.layoutRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardLayoutListener);
        }
        this.layoutRootView = null;
        this.keyboardLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Each cached typeface slot is cleared and then the list itself, so the adapter holds none
        // after destroy.
        FontAdapter fontAdapter = this.fontAdapter;
        if (fontAdapter != null) {
            if (fontAdapter.typefaces != null) {
                int count = this.fontAdapter.typefaces.size();
                for (int i = 0; i < count; i++) {
                    this.fontAdapter.typefaces.set(i, null);
                }
            }
            this.fontAdapter.typefaces = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only while the fragment is visible is the keyboard toggled and then shown for the field.
        if (isVisible()) {
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.textInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 0 is left, 1 center and 2 right, and any other value falls back to left. alignIcon keeps the
     * icon that updateAlignIcons() later puts on the align button.
     */
    void setAlignment(int align) {
        // Storing align here restarts the align button's press counter from this value.
        this.alignMode = align;
        int iconId = R.drawable.ic_text_align_left_on;
        android.graphics.Paint.Align alignMode = android.graphics.Paint.Align.LEFT;
        this.alignIcon = R.drawable.ic_text_align_left;
        int gravity = Gravity.LEFT;
        if (align == 1) {
            gravity = Gravity.CENTER;
            iconId = R.drawable.ic_text_align_center_on;
            alignMode = android.graphics.Paint.Align.CENTER;
            this.alignIcon = R.drawable.ic_text_align_center;
        }
        if (align == 2) {
            gravity = Gravity.RIGHT;
            iconId = R.drawable.ic_text_align_right_on;
            alignMode = android.graphics.Paint.Align.RIGHT;
            this.alignIcon = R.drawable.ic_text_align_right;
        }
        // Setting both field gravity and paint alignment keeps the edit box and the drawn text
        // aligned the same way.
        this.textInput.setGravity(gravity);
        this.textData.textPaint.setTextAlign(alignMode);
        // The align button shows its highlighted variant, and the other four buttons are reset to
        // plain icons.
        this.alignButton.setImageResource(iconId);
        this.keyboardButton.setImageResource(R.drawable.ic_text_keyboard);
        this.fontButton.setImageResource(R.drawable.ic_text_font);
        this.styleButton.setImageResource(R.drawable.ic_text_color);
        this.colorButton.setImageResource(R.drawable.ic_text_background);
    }

    public void setOnTextConfirmListener(TextConfirmListener l) {
        this.textConfirmListener = l;
    }

    /**
     * 0, 1 and 2 highlight the keyboard, font or style button. Each case from 0 to 3 also puts
     * alignIcon back on the align button, and other values change nothing.
     */
    private void updateAlignIcons(int type) {
        switch (type) {
            case 0:
                this.keyboardButton.setImageResource(R.drawable.ic_text_keyboard_on);
                this.fontButton.setImageResource(R.drawable.ic_text_font);
                this.styleButton.setImageResource(R.drawable.ic_text_color);
                this.colorButton.setImageResource(R.drawable.ic_text_background);
                this.alignButton.setImageResource(this.alignIcon);
                return;
            case 1:
                this.keyboardButton.setImageResource(R.drawable.ic_text_keyboard);
                this.fontButton.setImageResource(R.drawable.ic_text_font_on);
                this.styleButton.setImageResource(R.drawable.ic_text_color);
                this.colorButton.setImageResource(R.drawable.ic_text_background);
                this.alignButton.setImageResource(this.alignIcon);
                return;
            case 2:
                this.keyboardButton.setImageResource(R.drawable.ic_text_keyboard);
                this.fontButton.setImageResource(R.drawable.ic_text_font);
                this.styleButton.setImageResource(R.drawable.ic_text_color_on);
                this.colorButton.setImageResource(R.drawable.ic_text_background);
                this.alignButton.setImageResource(this.alignIcon);
                return;
            case 3:
                this.keyboardButton.setImageResource(R.drawable.ic_text_keyboard);
                this.fontButton.setImageResource(R.drawable.ic_text_font);
                this.styleButton.setImageResource(R.drawable.ic_text_color);
                this.colorButton.setImageResource(R.drawable.ic_text_background);
                this.alignButton.setImageResource(this.alignIcon);
                return;
            default:
                return;
        }
    }

    void refreshAlignIcons(int type) {
        updateAlignIcons(type);
    }

    /**
     * 0 hides all three panels and leaves the keyboard area; 1 to 3 each show exactly one panel;
     * other values change nothing.
     */
    void showPanel(int panelIndex) {
        if (panelIndex == 0) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.backgroundPanel.setVisibility(View.GONE);
            refreshAlignIcons(0);
        } else if (panelIndex == 1) {
            this.fontGrid.setVisibility(View.VISIBLE);
            this.colorPanel.setVisibility(View.GONE);
            this.backgroundPanel.setVisibility(View.GONE);
            refreshAlignIcons(1);
        } else if (panelIndex == 2) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.VISIBLE);
            this.backgroundPanel.setVisibility(View.GONE);
            refreshAlignIcons(2);
        } else if (panelIndex == 3) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.backgroundPanel.setVisibility(View.VISIBLE);
            refreshAlignIcons(3);
        }
    }
}
