/*
 * Keeps one progress dialog on the context stack's front screen in step with a map of tagged
 * messages. Each add or remove refreshes it. The dialog is dropped when no tags are left or the
 * front screen has changed, and is then shown again on the current front screen with the newest
 * message.
 */
package com.garrevio.whitelabel.contextstack;

import android.app.ProgressDialog;
import android.content.Context;

import com.garrevio.whitelabel.activities.ActivityBase;

import java.util.LinkedHashMap;

/**
 * Work in progress, by tag: while any is held, a progress dialog on the screen in front shows the
 * newest message; it goes when the last tag is removed.
 */
public class ProgressStack {
    private final Context context;
    private final ContextStack<ActivityBase> contextStack;
    private final LinkedHashMap<String, String> messages = new LinkedHashMap<>();
    private ProgressDialog dialog;

    public ProgressStack(Context context, ContextStack<ActivityBase> contextStack) {
        this.context = context;
        this.contextStack = contextStack;
    }

    public void add(String message, String tag) {
        // Removing first moves a re-added tag to the end, since put keeps an existing key's place;
        // e.g. adding A as x, B as y, then C as x shows C, and removing x then shows B.
        messages.remove(tag);
        messages.put(tag, message);
        refresh();
    }

    public void add(int messageResId, String tag) {
        add(context.getString(messageResId), tag);
    }

    public void remove(String tag) {
        messages.remove(tag);
        refresh();
    }

    private void refresh() {
        ActivityBase activity = contextStack.peek();
        if (dialog != null && (messages.isEmpty() || dialog.getOwnerActivity() != activity)) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
        // No dialog is shown while no screen is in front or while the front one is finishing.
        if (messages.isEmpty() || activity == null || activity.isFinishing()) return;
        String newest = null;
        // The last value in insertion order is the newest message.
        for (String message : messages.values()) newest = message;
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage(newest);
            dialog.show();
        } else {
            dialog.setMessage(newest);
        }
    }
}
