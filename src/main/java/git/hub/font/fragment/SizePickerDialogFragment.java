/*
 * Dialog for picking a whole text size from 1 to 100. The starting size travels in the arguments
 * and survives recreation, while the listener lives only in a field. The caller sets that field
 * after newInstance, the positive button hands the listener the picker's value, and onDestroy
 * drops it.
 */
package git.hub.font.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;

import git.hub.font.paid.R;

/**
 * Dialog around a number picker for a text size in sp; reports the chosen size (above 0) to a
 * listener set by the caller, not through arguments.
 */
public class SizePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private NumberPicker mPicker;
    private OnSizeSelectedListener mListener;
    private int mSize;

    public interface OnSizeSelectedListener {
        void onSizeSelected(int size);
    }

    public static SizePickerDialogFragment newInstance(final int size) {
        SizePickerDialogFragment fragment = new SizePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("size_key", size);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments mSize stays 0, which is below the picker's minimum of 1.
            mSize = arguments.getInt("size_key");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPicker = new NumberPicker(getActivity());
        mPicker.setMinValue(1);
        mPicker.setMaxValue(100);
        mPicker.setValue(mSize);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mPicker)
        .setTitle(R.string.pick_text_size_title)
        .setPositiveButton(R.string.pick_button, this)
        .setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is not kept across recreation; the caller sets it again each time.
        if (mListener != null) {
            // Reports the picker's current value, not mSize, which still holds the starting size.
            mListener.onSizeSelected(mPicker.getValue());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the caller's listener, so the fragment holds no reference to it once it is
        // destroyed.
        mListener = null;
        super.onDestroy();
    }

    public void setOnSizeSelectedListener(OnSizeSelectedListener listener) {
        mListener = listener;
    }
}
