package com.galrolor.agriculture.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrolor.agriculture.data.ApiService;
import com.galrolor.agriculture.retrofit.RetrofitClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * 所有Fragment的基类：onCreateView 加载 getLayoutId()，onViewCreated 依次 initData、initView、initListener、start；
 * 第一次可见时 lazyLoad。
 */
public abstract class BaseFragment extends Fragment {
    private final CompositeDisposable composite = new CompositeDisposable();
    private ApiService api;
    private boolean loaded;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public abstract void lazyLoad();

    public void start() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // EventBus throws for a fragment without @Subscribe methods: only the others stay registered
            EventBus.getDefault().register(this);
        } catch (EventBusException ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView();
        initListener();
        start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            lazyLoad();
        }
    }

    public CompositeDisposable getComposite() {
        return composite;
    }

    public ApiService getApi() {
        if (api == null) api = RetrofitClient.getInstance().create(ApiService.class);
        return api;
    }

    @Override
    public void onDestroy() {
        composite.dispose();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
