/*
 * Dialog that lists menu titles from a Bundle. Tapping one reports the matching id and the mode to
 * the target fragment, which must implement OptionMenuListener.
 */
package com.zalvavik.whitelabel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class OptionMenuDialogFragment extends DialogFragment {

    public interface OptionMenuListener {
        void onOptionMenuItemSelected(int itemId, int mode);
    }

    public static OptionMenuDialogFragment newInstance(Bundle menu, int mode) {
        OptionMenuDialogFragment dialog = new OptionMenuDialogFragment();
        // Writes the mode into the caller's own Bundle, which then becomes the arguments.
        menu.putInt("mode", mode);
        dialog.setArguments(menu);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle menu = getArguments();
        // titles and ids must be parallel lists of equal length, as MenuUtil builds them, because
        // which indexes both.
        return new AlertDialog.Builder(getActivity()).setItems(menu.getStringArrayList("titles").toArray(new String[0]), (dialog, which) ->
                ((OptionMenuListener) getTargetFragment()).onOptionMenuItemSelected(menu.getIntegerArrayList("ids").get(which), menu.getInt("mode"))).create();
    }
}
