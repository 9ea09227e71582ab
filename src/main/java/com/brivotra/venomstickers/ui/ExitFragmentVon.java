package com.brivotra.venomstickers.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivotra.venomstickers.R;

/**
 * Asks whether to leave the app. Exit finishes the start screen; Stay closes the dialog and, where
 * the sticker list brought the start screen back, opens the list again.
 */
public class ExitFragmentVon extends DialogFragment {

    public static ExitFragmentVon newInstance() {
        return new ExitFragmentVon();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.exit, (dialog, which) -> requireActivity().finish())
                .setNegativeButton(R.string.stay, (dialog, which) -> stay())
                .create();
    }

    private void stay() {
        StartActivityVon activity = (StartActivityVon) requireActivity();
        if (activity.getIntent().getIntExtra(StartActivityVon.BUNDLE_EXIT, 8) == 1) {
            activity.openEntryActivity();
        }
    }
}
