package com.garreza.fenlavio.feature.save;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.mainHome.StartHomeActivity;

import java.io.File;

import app.util.BitmapUtils2;

/**
 * Shows the saved image named by KEY_CHOOSE (a Uri string, or a plain file path), shares it
 * through a chooser, and goes back to the home screen, plainly or to edit the image again.
 */
public class SaveAndShareActivity extends AppCompatActivity {
    private static final int PREVIEW_SIZE = 1080;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);
        imagePath = getIntent().getStringExtra("KEY_CHOOSE");
        if (imagePath != null) {
            ((ImageView) findViewById(R.id.iv_saved_image)).setImageBitmap(imagePath.startsWith("/")
                    ? BitmapUtils2.decodeFile(imagePath, 0, PREVIEW_SIZE)
                    : BitmapUtils2.decodeUri(this, Uri.parse(imagePath), 0, PREVIEW_SIZE));
        }
        findViewById(R.id.btn_share).setOnClickListener(v -> share());
        findViewById(R.id.btn_home).setOnClickListener(v -> openHome(false));
        findViewById(R.id.btn_edit_again).setOnClickListener(v -> openHome(true));
    }

    private void share() {
        if (imagePath == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        // A plain path is shared through the app's file provider.
        send.putExtra(Intent.EXTRA_STREAM, imagePath.startsWith("/")
                ? BitmapUtils2.getShareUri(this, new File(imagePath), false) : Uri.parse(imagePath));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)));
    }

    /**
     * The home screen is started afresh (CLEAR_TOP recreates it) so that it reads editMore and
     * imagePath and reopens the editor, which opens imagePath as a Uri: a plain path goes as a
     * file Uri.
     */
    private void openHome(boolean editAgain) {
        Intent home = new Intent(this, StartHomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (editAgain && imagePath != null) {
            home.putExtra("editMore", true);
            home.putExtra("imagePath", imagePath.startsWith("/") ? Uri.fromFile(new File(imagePath)).toString() : imagePath);
        }
        startActivity(home);
        finish();
    }
}
