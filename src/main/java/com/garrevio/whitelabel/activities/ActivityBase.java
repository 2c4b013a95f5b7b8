/*
 * Base for the app's screens that keeps the shared context stack in step with the screen
 * lifecycle, and offers a styled info dialog and a way to clear fragments. A screen is pushed on
 * create and again on resume, so the screen that resumed last is at the top. It is removed on
 * destroy, and ProgressStack reads that top to place its dialog. MainActivity, StartActivity and
 * F1StartActivity set the injected fields by calling inject before super.onCreate.
 */
package com.garrevio.whitelabel.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.garrevio.whitelabel.NetworkStateObservable;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.views.DialogHelper;

import javax.inject.Inject;

/** Every screen: it is the context stack's front screen while it is in front. */
public abstract class ActivityBase extends AppCompatActivity {
    @Inject NetworkStateObservable networkStateObservable;
    @Inject CallbackManager callbackManager;

    /**
     * Looked up through the app component on each call; push and remove pair up only if every
     * lookup yields the same stack, and DI.init must have run first.
     */
    private ContextStack<ActivityBase> contextStack() {
        return DI.getAppComponent().contextStack.get();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextStack().push(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushing again on resume moves a screen that was behind back to the top, e.g. once the
        // screen opened over it closes.
        contextStack().push(this);
    }

    @Override
    protected void onDestroy() {
        // Removed so a destroyed screen no longer sits in the stack for ProgressStack to draw on.
        contextStack().remove(this);
        super.onDestroy();
    }

    public void showInfoDialog(int titleResId, int messageResId, @Nullable MaterialDialog.SingleButtonCallback onOk) {
        MaterialDialog.Builder builder = DialogHelper.builderWithAppStyle(this)
                .title(titleResId).content(messageResId).positiveText(R.string.ok);
        // With onOk null the dialog still gets its OK button, only without a callback.
        if (onOk != null) builder.onPositive(onOk);
        builder.show();
    }

    /** Closes the dialogs and pages opened over this screen's own. */
    public void removeAllFragmentsOnTop() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            // dismissAllowingStateLoss lets this run even after the screen's state has been saved.
            if (fragment instanceof DialogFragment) ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, and the Immediate
        // form finishes before returning.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
