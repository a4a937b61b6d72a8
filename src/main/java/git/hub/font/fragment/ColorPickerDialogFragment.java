/*
 * Shows an alert dialog holding a colour picker with linked saturation/value and opacity bars,
 * started at the colour given to newInstance, and reports the chosen colour to one listener.
 * newInstance stores the colour and a pick type in the arguments. onCreate reads the colour on
 * first creation, and onCreateDialog builds the picker and picks the title from the type. onClick
 * turns the pressed button into a colour for the listener.
 */
package git.hub.font.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import git.hub.font.paid.R;

public class ColorPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    
    private ColorPicker mColorPicker;
    /**
     * Held only in this field and not in the arguments, so a recreated fragment reports to nobody
     * until setOnColorSelectedListener is called again; onDestroy clears it.
     */
    private ColorPicker.OnColorSelectedListener mListener;
    private int mColor;
    
    private SVBar mSvBar;
    private OpacityBar mOpacityBar;
    
    public static ColorPickerDialogFragment newInstance(final int color) {
        // Pick type 2 is the default and gives the text-colour title.
        return newInstance(2, color);
    }
    
    public static ColorPickerDialogFragment newInstance(final int pickType, final int color) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("color_key", color);
        bundle.putInt("pick_type", pickType);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // The colour is read only on first creation; after recreation mColor keeps its default 0,
        // and onCreateDialog then skips setting the picker.
        if (savedInstanceState == null && arguments != null) {
            if (arguments.containsKey("color_key")) {
                mColor = arguments.getInt("color_key");
            }
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pick_color, null, false);
        mColorPicker = (ColorPicker)contentView.findViewById(R.id.picker);
        mSvBar = (SVBar)contentView.findViewById(R.id.svbar);
        mOpacityBar = (OpacityBar)contentView.findViewById(R.id.opacitybar);
        
        // Linking the bars to the picker lets their saturation, value and opacity changes feed
        // into the picker's colour.
        mColorPicker.addSVBar(mSvBar);
        mColorPicker.addOpacityBar(mOpacityBar);
        
        if (savedInstanceState == null) {
            mColorPicker.setColor(mColor);
            // Setting the old centre colour as well keeps the starting colour visible for
            // comparison with the new pick.
            mColorPicker.setOldCenterColor(mColor);
        }
        
        final int defaultType = 2;
        int type = defaultType;
        if (getArguments() != null) {
            type = getArguments().getInt("pick_type", defaultType);
        }
        // Any type other than 2, such as a background pick, gets the background title.
        boolean isTextColor = type == 2;
        int titleId = isTextColor ? R.string.pick_text_color_title : R.string.pick_bg_color_title;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons call back into onClick on this fragment; the negative button acts as the
        // clear action.
        builder.setView(contentView)
        .setTitle(titleId)
        .setPositiveButton(R.string.pick_button, this)
        .setNegativeButton(R.string.clear_color, this);
        return builder.create();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // White stands for a cleared colour, and any button value other than positive also ends
        // with white, so the listener is always called with some colour.
        int clearColor = Color.WHITE;
        int resultColor = Color.WHITE;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                resultColor = mColorPicker.getColor();
                break;
            
            case DialogInterface.BUTTON_NEGATIVE:
                resultColor = clearColor;
                break;
            
            default:
                break;
        }
        if (mListener != null) {
            mListener.onColorSelected(resultColor);
        }
    }
    
    @Override
    public void onDestroy() {
        mListener = null;
        super.onDestroy();
    }
    
    public void setOnColorSelectedListener(ColorPicker.OnColorSelectedListener listener) {
        mListener = listener;
    }
}
