package com.galrolor.agriculture.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galrolor.agriculture.data.ApiService;
import com.galrolor.agriculture.retrofit.RetrofitClient;
import com.galrolor.agriculture.utils.MaterialDialogUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * 所有页面的基类：setContentView(layoutId())，再依次 initData、initView、initListener、start。
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final CompositeDisposable composite = new CompositeDisposable();
    private ApiService api;
    private MaterialDialog dialog;

    public abstract int layoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public void start() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        initData();
        initView();
        initListener();
        start();
    }

    public CompositeDisposable getComposite() {
        return composite;
    }

    public ApiService getApi() {
        if (api == null) api = RetrofitClient.getInstance().create(ApiService.class);
        return api;
    }

    public void showDialog(String msg) {
        dismissDialog();
        dialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, msg, true).show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * true：白底深色状态栏文字；false：透明状态栏，内容延伸到状态栏下
     */
    public void setStatusBarColor(boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = getWindow().getDecorView();
        if (light) {
            getWindow().setStatusBarColor(Color.WHITE);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        composite.dispose();
        super.onDestroy();
    }
}
