package com.garreza.fenlavio.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the list screens: onCreate sets the layout, then runs initView, setupToolbarTitle and
 * initContent in that order.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    public enum ToolbarType {
        NONE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        setupToolbarTitle();
        initContent();
    }

    protected abstract ToolbarType getToolbarType();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void setupToolbarTitle();

    protected abstract void initContent();
}
