// Stands in for the bundle library's BaseFragment (com.cytavel.bundlelibrary.business.fragments): inflates
// getContentViewId(), hands the view to initView, and shows a loading spinner over the content.
package com.cytavel.bundlelibrary.business.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private ProgressBar loadingView;

    public abstract int getContentViewId();

    public void initView(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = null;
        initView(view, savedInstanceState);
    }

    public void showLoading() {
        View root = getView();
        if (loadingView == null && root instanceof ViewGroup) {
            loadingView = new ProgressBar(root.getContext());
            ((ViewGroup) root).addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
