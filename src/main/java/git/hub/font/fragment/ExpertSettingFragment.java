/*
 * Manages a list of system font file names for the expert setting, stored in Pref as a set and
 * loaded from a resource array when none is stored. A name can be added only if it is not listed
 * yet and a file of that name exists under /system/fonts. A long press on a row enters a modal
 * multi-choice action mode whose delete action asks for confirmation and then removes the checked
 * names. The list is written back to Pref on each onPause, and a long press on the tips view hides
 * it for good.
 */
package git.hub.font.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import git.hub.font.adapter.ExpertTtfAdapter;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpertSettingFragment extends Fragment implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener, AbsListView.MultiChoiceModeListener {
    private View mTipsView;
    private View mAddBtn;
    private ListView mListView;
    private EditText mEditText;
    private ActionMode mActionMode;
    private ExpertTtfAdapter mAdapter;
    private boolean mShowDeleteDialog;
    /**
     * Snapshot of the checked names taken when delete is tapped, used once the dialog is
     * confirmed.
     */
    private Set<String> mSelectedItems;
    /**
     * Number of checked rows shown in the action-mode title; raised and lowered per check change,
     * and reset when the mode ends.
     */
    private int mSelectedItemsCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expert_setting, container, false);
        mTipsView = view.findViewById(R.id.expert_tips_view);
        mListView = (ListView) view.findViewById(R.id.expert_custom_font_list);
        mAddBtn = view.findViewById(R.id.expert_font_add_btn);
        mEditText = (EditText) view.findViewById(R.id.expert_font_add_edit);

        boolean showTips = Pref.isShowExpertTipsView(getActivity());
        if (showTips) {
            mTipsView.setVisibility(View.VISIBLE);
        } else {
            mTipsView.setVisibility(View.GONE);
        }

        mAddBtn.setOnClickListener(this);
        mEditText.addTextChangedListener(this);
        mTipsView.setOnLongClickListener(this);

        mAdapter = new ExpertTtfAdapter(getActivity());
        mAdapter.setData(getCustomTtfFiles());
        mListView.setAdapter(mAdapter);

        // Stays disabled until the field holds non-blank text, which afterTextChanged tracks.
        mAddBtn.setEnabled(false);
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Switching to modal multi-choice and then checking the row starts the action mode
                // and calls onItemCheckedStateChanged for that row.
                enterActionMode();
                mListView.setItemChecked(position, true);
                return true;
            }
        });
        return view;
    }

    private List<String> getCustomTtfFiles() {
        List<String> result = new ArrayList<String>();
        Activity activity = getActivity();
        Set<String> customList = Pref.getExpertsFontFiles(getActivity());

        // A missing or empty stored set falls back to the default names from resources.
        if (customList == null || customList.isEmpty()) {
            String[] resultArray = activity.getResources()
                    .getStringArray(R.array.expert_default_font_files);
            result = Arrays.asList(resultArray);
        } else {
            result.addAll(customList);
        }

        // Sorted because the stored set has no order, so the list reads the same on every load.
        Collections.sort(result);
        return result;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.expert_tips_view:
                mTipsView.setVisibility(View.GONE);
                Pref.hideExpertTipsView(getActivity());
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expert_font_add_btn:
                addCustomFontName();
                break;

            default:
                break;
        }
    }

    private void addCustomFontName() {
        String fontFile = mEditText.getText().toString().trim();
        // The duplicate check runs first, and only then is the name resolved as a file directly
        // under /system/fonts.
        if (!mAdapter.contains(fontFile)) {
            File customTtf = new File("/system/fonts/" + fontFile);
            if (customTtf.exists()) {
                mAdapter.add(fontFile);
                UIUtils.Toast.makeText(getActivity(), R.string.expert_custom_font_added,
                        200).show();
            } else {
                UIUtils.Toast.makeText(getActivity(), R.string.expert_custom_font_no_system_font,
                        100).show();
            }

        } else {
            UIUtils.Toast.makeText(getActivity(), R.string.expert_custom_font_exist,
                    100).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed like addCustomFontName, so whitespace alone keeps the button disabled.
        String fontFile = mEditText.getText().toString().trim();
        if (fontFile.length() == 0) {
            mAddBtn.setEnabled(false);
        } else {
            mAddBtn.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds and deletions reach Pref only here, on each pause.
        saveFontFiles();
    }

    private void saveFontFiles() {
        List<String> files = mAdapter.getData();
        // Duplicates and order are dropped by the set; getCustomTtfFiles sorts again on load.
        Set<String> newFiles = new HashSet<String>(files.size());
        newFiles.addAll(files);
        Pref.setExpertsFontFiles(getActivity(), newFiles);
    }
    
    protected void enterActionMode() {
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        // The menu from R.menu.downloads supplies the action_delete item.
        getActivity().getMenuInflater().inflate(R.menu.downloads, menu);
        if (mSelectedItemsCount > 0) {
            mode.setTitle(getModeTitle());
        }
        return true;
    }
    
    private CharSequence getModeTitle() {
        return mSelectedItemsCount + " selected";
    }
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Taken from the adapter's own selection, which onItemCheckedStateChanged keeps in
                // step with the list's checks.
                mSelectedItems = mAdapter.getCurrentCheckedItems();
                showDeleteFontsConfirmDialog();
                handled = true;
            default:
                break;
        }
        // Only the delete action counts as handled.
        return handled;
    }
    
    private void showDeleteFontsConfirmDialog() {
        mShowDeleteDialog = true;
        final Dialog dialog = new MaterialDialog.Builder(getActivity())
            .title(R.string.dialog_delete_title)
            .content(R.string.dialog_delete_message)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .callback(new MaterialDialog.SimpleCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    // Only the positive button deletes; cancelling leaves the list and the action
                    // mode as they were.
                    deleteSelectedFonts();
                }
            }).build();
        dialog.show();
    }
    
    /**
     * Removes by name, so every entry equal to a selected name goes; the action mode then ends,
     * which clears the checked rows and the count.
     */
    protected void deleteSelectedFonts() {
        List<String> newFontFiles = new ArrayList<String>(mAdapter.getData());
        newFontFiles.removeAll(mSelectedItems);
        mAdapter.setData(newFontFiles);
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the adapter's selection and the count here means the next action mode starts
        // from zero.
        mAdapter.clearSelection();
        mSelectedItemsCount = 0;
        mActionMode = null;
    }
    
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Each check change updates the count and the adapter's selection together, e.g. checking
        // two rows gives the title "2 selected".
        if (checked) {
            mSelectedItemsCount++;
            mAdapter.setNewSelection(position, checked);
        } else {
            mSelectedItemsCount--;
            mAdapter.removeSelection(position);
        }
        mode.setTitle(getModeTitle());
    }
}
