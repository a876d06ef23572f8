/*
 * Fixes the lifecycle order for subclasses: the host context is captured at attach, the layout is
 * inflated without being attached, and the three init hooks run only once the view exists.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId, then runs initData, initViews and initListeners. context is the host,
 * set when the fragment is attached.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; true would add it twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initViews(view);
        initListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initViews(View view);

    protected abstract void initListeners();
}
