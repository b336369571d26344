/*
 * Hosts a stack of fragments inside a single FrameLayout created in code. mFragments is that
 * stack. switchFragment hides the top screen and adds a new one; goBack removes the top, shows the
 * one below and hands it an optional result, and finishes the activity once one screen or none
 * remains. The container id and the stack are saved to the instance state and rebuilt in onCreate,
 * so a recreated activity keeps its screens. Back presses and activity results not tagged for a
 * fragment go to the top screen, and ActivityStack holds each instance from create to destroy.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.util.LogUtil;

import java.util.ArrayList;

/**
 * Activity基类: hosts a stack of BaseFragment screens. The first screen is the class named by the
 * "fragmentClazz" extra; the intent's extras become its arguments.
 */
public abstract class BaseActivity extends FragmentActivity implements LoginManager.Validator {
    public static final String EXTRA_FRAGMENT_CLAZZ = "fragmentClazz";
    public static final String EXTRA_NORMAL_LOGIN = "is_normal_login";
    private static final String TAG = "BaseActivity";
    private static final String STATE_CONTAINER_ID = "containerId";
    private static final String STATE_FRAGMENT_COUNT = "fragmentCount";
    private static final String STATE_FRAGMENT = "fragment";

    protected Context mContext;
    /**
     * Filled from the intent in onInitData, where subclasses may set it themselves; onInitViews
     * opens it only when it is non-null.
     */
    protected Class mFragmentClazz;
    private FrameLayout mContainer;
    /**
     * Screens in display order, the last one visible; only fragments added through switchFragment
     * are part of this stack.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityStack.getInstance().addActivity(this);
        mContainer = new FrameLayout(this);
        // A fresh id is generated on the first create and restored afterwards, so the fragments
        // the FragmentManager re-attaches find a container with the same id.
        mContainer.setId(savedInstanceState == null
                ? View.generateViewId() : savedInstanceState.getInt(STATE_CONTAINER_ID));
        setContentView(mContainer);
        // onInitData runs on every create, restored or not; only a fresh create shows the first
        // fragment, because a restore gets its fragments back from the manager.
        onInitData(getIntent());
        if (savedInstanceState == null) {
            onInitViews();
        } else {
            // Rebuilds the stack in saved order from the keys "fragment0", "fragment1" and so on;
            // for example, a saved count of 2 reads exactly those two keys.
            for (int i = 0; i < savedInstanceState.getInt(STATE_FRAGMENT_COUNT); i++) {
                mFragments.add(getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT + i));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, mContainer.getId());
        outState.putInt(STATE_FRAGMENT_COUNT, mFragments.size());
        for (int i = 0; i < mFragments.size(); i++) {
            // putFragment stores a reference the manager can resolve after recreation; the
            // fragments themselves are saved by the super call above.
            getSupportFragmentManager().putFragment(outState, STATE_FRAGMENT + i, mFragments.get(i));
        }
    }

    /**
     * 读取Intent数据
     */
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class) intent.getSerializableExtra(EXTRA_FRAGMENT_CLAZZ);
    }

    /**
     * 显示第一个Fragment
     */
    protected void onInitViews() {
        if (mFragmentClazz != null) {
            // All the intent extras, including the class and the login flag, become the first
            // fragment's arguments.
            switchFragment(mFragmentClazz, getIntent().getExtras());
        }
    }

    public void switchFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        // -1 means no dialog size is applied.
        switchFragment(fragmentClass, bundle, -1);
    }

    public void switchFragment(Class<? extends Fragment> fragmentClass, Bundle bundle, int dialogType) {
        Fragment fragment;
        try {
            // newInstance needs a public no-argument constructor; on failure the error is logged
            // and the stack is left unchanged.
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            LogUtil.error(TAG, "switchFragment: " + e);
            return;
        }
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // Only a non-negative dialogType reaches setFragmentSize, and only on a BaseFragment.
        if (dialogType >= 0 && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setFragmentSize(dialogType);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getCurrentFragment();
        if (current != null) {
            // The previous screen is hidden rather than removed, so its view and state are still
            // there for goBack.
            transaction.hide(current);
        }
        transaction.add(mContainer.getId(), fragment);
        // The commit runs later, but mFragments is updated at once, so getCurrentFragment returns
        // the new fragment straight away; allowing state loss lets a switch go through even after
        // the state has been saved.
        transaction.commitAllowingStateLoss();
        mFragments.add(fragment);
    }

    /**
     * 返回上一个Fragment，并把bundle交给它；没有上一个时关闭界面
     */
    public void goBack(Bundle bundle) {
        // With one screen left or none, back closes the activity instead of leaving an empty
        // container.
        if (mFragments.size() <= 1) {
            finishSelf();
            return;
        }
        removeCurrentFragment();
        // Size was at least 2, so after the removal the new top exists: it is the screen
        // switchFragment hid.
        Fragment previous = getCurrentFragment();
        getSupportFragmentManager().beginTransaction().show(previous).commitAllowingStateLoss();
        // The bundle is delivered only to a BaseFragment, through onFragmentResult; a null bundle
        // delivers nothing.
        if (bundle != null && previous instanceof BaseFragment) {
            ((BaseFragment) previous).onFragmentResult(bundle);
        }
    }

    public void removeCurrentFragment() {
        Fragment current = getCurrentFragment();
        if (current != null) {
            // Removed from the list first, so the stack's top moves to the screen below without
            // waiting for the commit.
            mFragments.remove(current);
            getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    public Fragment getCurrentFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    public void finishSelf() {
        finish();
    }

    public void setBackgroundTransparent() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean isValid() {
        // Answers LoginManager.Validator from the "is_normal_login" extra; it is false when the
        // extra is absent.
        return getIntent().getBooleanExtra(EXTRA_NORMAL_LOGIN, false);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // A BaseFragment on top decides for itself what back does; an empty stack or another
        // fragment type gets the default behaviour.
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An app answering a share (Weibo) starts this activity again: the screen reads the answer on resume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent and the answer
        // carried by the new one would never be read.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getCurrentFragment();
        // A request a fragment started itself (index in the upper bits) is delivered by the super call.
        if (current != null && (requestCode >> 16) == 0) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开宿主界面，args成为第一个Fragment的参数
     */
    protected static void launch(Context context, Class<? extends BaseActivity> host, Class<?> fragmentClass,
                                 Bundle args, boolean normalLogin) {
        Intent intent = new Intent(context, host);
        if (args != null) {
            // The args are copied first, so the fragment class and login flag written after them
            // override any same-named keys in args.
            intent.putExtras(args);
        }
        intent.putExtra(EXTRA_FRAGMENT_CLAZZ, fragmentClass);
        intent.putExtra(EXTRA_NORMAL_LOGIN, normalLogin);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Removed before the super call, so ActivityStack stops listing this activity before
        // teardown.
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
