/*
 * Fragment base that inflates setLayout() as its view and, once that view exists, runs the
 * subclass's three init steps. It also offers a loading spinner, built once through
 * BaseActivity.newLoadingDialog and reused by every later show and dismiss, and an activity
 * launcher.
 */
package com.hfd.common.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates setLayout(); once the view exists, calls initView(), initData() and initClick() in that
 * order.
 */
public abstract class BaseFragment extends Fragment {
    private Dialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These run after super, when the view from onCreateView is in place, so fvbi works inside
        // them.
        initView();
        initData();
        initClick();
    }

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    public <T extends View> T fvbi(int id) {
        // requireView() throws IllegalStateException before onCreateView has returned or after the
        // view is destroyed.
        return requireView().findViewById(id);
    }

    /**
     * Unlike BaseActivity.showDialog this runs on the calling thread, so call it on the UI thread,
     * and only while attached, for requireContext().
     */
    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = BaseActivity.newLoadingDialog(requireContext());
        }
        loadingDialog.show();
    }

    /**
     * May be called from any thread: Dialog.dismiss() itself hands off to the dialog's UI thread.
     */
    public void dissmiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void toClass(Class<?> cls, Bundle bundle) {
        startActivity(new Intent(getActivity(), cls).putExtras(bundle));
    }
}
