package app.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the home screens. onCreate hands the screen set-up to onCreateScreen; nothing here
 * touches a Context before onCreate, so a screen object may also be built as a plain presenter.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateScreen(savedInstanceState);
    }

    public abstract void onCreateScreen(Bundle savedInstanceState);

    public abstract String getScreenTitle();

    public abstract int getActivityId();
}
