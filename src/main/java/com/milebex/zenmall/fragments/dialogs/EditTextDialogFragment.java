/*
 * onCreateDialog reads the field id and hint from the arguments that newInstance set, shows the
 * hint as both the title and the input hint, and picks the keyboard through getInputType. Pressing
 * OK trims the text and passes it to a listener that is looked up at click time.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milebex.zenmall.R;
import com.milebex.zenmall.fragments.SettingsFragment;

/**
 * Asks for a new value of one profile field and hands it to the target fragment (or, failing
 * that, the parent fragment or the activity) as an OnValueChangedListener. Field ids are those of
 * SettingsFragment: 1 name, 2 phone, 3 about, 4 password, 5 e-mail. An empty value is not handed
 * on.
 */
public class EditTextDialogFragment extends DialogFragment {

    public static final String FIELD_ID = "field_id";
    public static final String HINT = "hint";

    /**
     * Implemented by whichever host should receive the edited value.
     */
    public interface OnValueChangedListener {
        void onValueChanged(int fieldId, String newValue);
    }

    public static EditTextDialogFragment newInstance(int fieldId, String hint) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        Bundle args = new Bundle();
        args.putInt(FIELD_ID, fieldId);
        args.putString(HINT, hint);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the OK click listener can capture it.
        final int fieldId = getArguments().getInt(FIELD_ID);
        String hint = getArguments().getString(HINT);

        View view = View.inflate(getActivity(), R.layout.edit_text_popup, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(hint);
        final EditText input = (EditText) view.findViewById(R.id.edit_field);
        input.setHint(hint);
        input.setInputType(getInputType(fieldId));

        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means input made only of spaces counts as empty and is dropped.
                        String value = input.getText().toString().trim();
                        // The listener is resolved at click time rather than at creation, so it is
                        // the host attached when OK is pressed.
                        OnValueChangedListener listener = getListener();
                        if (!TextUtils.isEmpty(value) && listener != null) {
                            listener.onValueChanged(fieldId, value);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private OnValueChangedListener getListener() {
        // Checked in order: the target fragment first, then the parent fragment, then the
        // activity.
        if (getTargetFragment() instanceof OnValueChangedListener) {
            return (OnValueChangedListener) getTargetFragment();
        } else if (getParentFragment() instanceof OnValueChangedListener) {
            return (OnValueChangedListener) getParentFragment();
        } else if (getActivity() instanceof OnValueChangedListener) {
            return (OnValueChangedListener) getActivity();
        }
        // With no listener found, the value is silently dropped.
        return null;
    }

    private int getInputType(int fieldId) {
        // The name field and any unknown id fall through to the default person-name text input.
        switch (fieldId) {
            case SettingsFragment.PHONE_FIELD:
                return InputType.TYPE_CLASS_PHONE;
            case SettingsFragment.ABOUT_FIELD:
                // The about field allows several lines and capitalises the start of each sentence.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            case SettingsFragment.PASS_FIELD:
                // The password field masks its characters.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case SettingsFragment.EMAIL_FIELD:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        }
    }
}
