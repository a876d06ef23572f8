/*
 * Drives the text editor fragment and keeps the text stickers of one layer across recreation.
 * openEditor records the sticker to edit in `editing`, passes its data to the fragment as a
 * serialisable argument and hooks the confirm callback to onConfirmed. onConfirmed either updates
 * that sticker in place or adds a new view, then clears `editing` and removes the fragment. Saving
 * writes the data of every TextStickerView in child order, with the index of the one being edited.
 * Restoring rebuilds the views in that order, loads their fonts again, sets `editing` back and
 * reattaches the confirm callback to any editor fragment the system restored.
 */
package com.garreza.fenlavio.widgets.textsticker;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

import java.util.ArrayList;

import app.editor.ui.TextEditorFragment;
import app.util.AdsInitializer;

/**
 * Adds and edits the text stickers of a layer. The editor (TextEditorFragment) opens in the given
 * container; confirming it adds a TextStickerView to the layer, or updates the one being edited
 * (a tap on a selected text sticker edits it), and closes the editor.
 */
public class TextStickerHelper {
    /**
     * The tag finds the editor fragment again, both to close it and to reattach its listener after
     * recreation.
     */
    private static final String TAG = "text_editor_fragment";
    private static final String KEY_TEXTS = "text_sticker_data";
    private static final String KEY_EDITING = "text_sticker_editing";
    /**
     * The sticker the open editor will update; null while a new text is being added.
     */
    private TextStickerView editing;

    public void addText(FragmentActivity activity, ViewGroup layer, int containerId) {
        openEditor(activity, layer, containerId, null);
    }

    private void openEditor(FragmentActivity activity, ViewGroup layer, int containerId, TextStickerView view) {
        editing = view;
        TextEditorFragment editor = new TextEditorFragment();
        Bundle args = new Bundle();
        if (view != null) {
            // Only an edited sticker passes its data; a new text sends an empty bundle.
            args.putSerializable("text_data", view.getTextData());
        }
        editor.setArguments(args);
        editor.setOnTextConfirmListener(data -> onConfirmed(activity, layer, containerId, data));
        // replace swaps out whatever fragment the container held; commitAllowingStateLoss lets
        // this run even after the state has been saved.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, editor, TAG)
                .commitAllowingStateLoss();
    }

    private void onConfirmed(FragmentActivity activity, ViewGroup layer, int containerId, TextData data) {
        // The parent check means a sticker taken out of the layer while its editor was open is not
        // updated; its text is added as a new sticker instead.
        if (editing != null && editing.getParent() == layer) {
            editing.getTextData().set(data);
            editing.invalidate();
        } else {
            layer.addView(newView(activity, layer, containerId, data));
        }
        editing = null;
        closeEditor(activity);
    }

    private TextStickerView newView(FragmentActivity activity, ViewGroup layer, int containerId, TextData data) {
        TextStickerView view = new TextStickerView(activity, data);
        view.setTextAndStickerSelectedListner(new TextStickerView.OnStickerListener() {
            @Override
            public void onTextDecorSelected(TextDecorView selected) {
                // bringToFront reorders the layer's children, so the selected sticker draws above
                // the others and is also saved last.
                selected.bringToFront();
            }

            @Override
            public void onDataUpdated(BaseData unused) {
                // Captures this view, so a tap on a selected sticker reopens the editor for it;
                // the data argument is not read.
                openEditor(activity, layer, containerId, view);
            }
        });
        return view;
    }

    /**
     * Closes an open editor without keeping its text; false when none is open.
     */
    public boolean closeEditor(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment editor = manager.findFragmentByTag(TAG);
        if (editor == null || !editor.isAdded()) {
            return false;
        }
        AdsInitializer.hideKeyboard(activity);
        manager.beginTransaction().remove(editor).commitAllowingStateLoss();
        return true;
    }

    public boolean handleBack(FragmentActivity activity) {
        return closeEditor(activity);
    }

    /**
     * After the activity is recreated: an editor the system restored adds its text to this layer,
     * or updates the sticker it was editing.
     */
    public void restoreTexts(FragmentActivity activity, ViewGroup layer, int containerId) {
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (editor instanceof TextEditorFragment) {
            ((TextEditorFragment) editor).setOnTextConfirmListener(data -> onConfirmed(activity, layer, containerId, data));
        }
    }

    /**
     * Deselects every sticker of the layer; true if one was selected.
     */
    public static boolean clearSelection(ViewGroup layer) {
        boolean cleared = false;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof TextDecorView && ((TextDecorView) child).viewSelected) {
                ((TextDecorView) child).setViewSelected(false);
                cleared = true;
            }
        }
        return cleared;
    }

    public void onSaveInstanceState(Bundle bundle, ViewGroup layer, Object unused) {
        ArrayList<TextData> texts = new ArrayList<>();
        int editingIndex = -1;
        for (int i = 0; layer != null && i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof TextStickerView) {
                if (layer.getChildAt(i) == editing) {
                    // The index counts saved texts, not all children, matching the order
                    // onRestoreInstanceState uses; it stays -1 when nothing is being edited or the
                    // sticker is no longer in the layer.
                    editingIndex = texts.size();
                }
                texts.add(((TextStickerView) layer.getChildAt(i)).getTextData());
            }
        }
        bundle.putSerializable(KEY_TEXTS, texts);
        bundle.putInt(KEY_EDITING, editingIndex);
    }

    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(FragmentActivity activity, Bundle bundle, ViewGroup layer, int containerId,
                                       Object unused) {
        ArrayList<TextData> texts = bundle == null ? null : (ArrayList<TextData>) bundle.getSerializable(KEY_TEXTS);
        int editingIndex = bundle == null ? -1 : bundle.getInt(KEY_EDITING, -1);
        if (texts != null) {
            int index = 0;
            for (TextData data : texts) {
                // The typeface itself is not saved, so the font is loaded again from its path.
                if (data.getFontPath() != null) {
                    data.setTextFont(data.getFontPath(), activity);
                }
                TextStickerView view = newView(activity, layer, containerId, data);
                // Views are added in saved order, and the one at editingIndex becomes the target
                // of a restored editor.
                if (index++ == editingIndex) {
                    editing = view;
                }
                layer.addView(view);
            }
        }
        // Runs even with no saved texts, so a restored editor still gets its confirm listener.
        restoreTexts(activity, layer, containerId);
    }

    /**
     * Draws the text (and its background box) in text coordinates; the caller sets the canvas
     * matrix.
     */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        TextStickerView.draw(canvas, data);
    }
}
