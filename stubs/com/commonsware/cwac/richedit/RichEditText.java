// Stand-in for CWAC RichEditText (not served by any registry here): an EditText that keeps the
// action-mode flag it is given.
package com.commonsware.cwac.richedit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RichEditText extends EditText {

	private boolean mActionModes;

	public RichEditText(Context context) {
		super(context);
	}

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RichEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void enableActionModes(boolean forceActionMode) {
		// Only stored; CWAC's version also sets up its formatting action modes.
		mActionModes = forceActionMode;
	}
}
