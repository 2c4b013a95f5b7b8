/*
 * Builds an alert dialog from two values kept in its argument Bundle. The agent name is formatted
 * into the positive button's label, and a flag adds a collection button. Button taps are reported
 * only through the callbacks object that getInstance sets.
 */
package com.garrevio.whitelabel.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrevio.whitelabel.R;

/** Lets the user choose between the store's delivery agent and collecting the order. */
public class OrderMethodPickerDialog extends DialogFragment {
    /**
     * Both methods are called from the button listeners, after which AlertDialog dismisses itself.
     */
    public interface DeliveryPickerDialogCallbacks {
        void onDeliveryAgentSelected();

        void onCollectionSelected();
    }

    private static final String AGENT_NAME = "agentName";
    private static final String CAN_COLLECT = "canCollect";

    private DeliveryPickerDialogCallbacks callbacks;

    /**
     * Agent name and flag go into the arguments Bundle, which the framework keeps with the
     * fragment; the callbacks are a plain field set only here.
     */
    public static OrderMethodPickerDialog getInstance(String agentName, boolean canCollect, DeliveryPickerDialogCallbacks callbacks) {
        OrderMethodPickerDialog dialog = new OrderMethodPickerDialog();
        Bundle args = new Bundle();
        args.putString(AGENT_NAME, agentName);
        args.putBoolean(CAN_COLLECT, canCollect);
        dialog.setArguments(args);
        dialog.callbacks = callbacks;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setPositiveButton(getString(R.string.startup_availability_delivery_agent, args.getString(AGENT_NAME)),
                        (dialog, which) -> callbacks.onDeliveryAgentSelected());
        // Bundle.getBoolean returns false for a missing key, so without CAN_COLLECT the dialog
        // offers only the agent button.
        if (args.getBoolean(CAN_COLLECT)) {
            builder.setNegativeButton(R.string.order_method_picker_collection, (dialog, which) -> callbacks.onCollectionSelected());
        }
        return builder.create();
    }
}
