package git.hub.font.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import git.hub.font.billing.BillingHelper;
import git.hub.font.installer.InstallerFactory;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;

/**
 * The settings screen. Support-v4 has no preference fragment, so the preferences are shown by a
 * platform PreferenceFragment placed into this fragment's view; they are written to the default
 * preferences that Pref reads. Help, points and expert files open through the intents in
 * res/xml/preferences.xml.
 */
public class SettingsFragment extends Fragment implements Preference.OnPreferenceClickListener {
    private BillingHelper mBillingHelper;
    private PreferenceFragment mPreferenceFragment;

    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The platform FragmentManager finds the container by this id, so it must be set before
        // onActivityCreated commits into it.
        View view = new FrameLayout(getActivity());
        view.setId(R.id.preferences_container);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new helper on each activity creation; onDestroy unbinds it.
        mBillingHelper = new BillingHelper(getActivity());
        mBillingHelper.initBilling();

        // Replaced on every creation, so a copy restored by the platform manager is dropped.
        mPreferenceFragment = new PreferencesFragment();
        android.app.FragmentManager fm = getActivity().getFragmentManager();
        fm.beginTransaction().replace(R.id.preferences_container, mPreferenceFragment).commit();
        // Runs the replace now so the preferences are added; otherwise the findPreference calls
        // below would not find them.
        fm.executePendingTransactions();
        mPreferenceFragment.findPreference("donate").setOnPreferenceClickListener(this);
        mPreferenceFragment.findPreference("restore_default_fonts").setOnPreferenceClickListener(this);
        // On later creations the donated state comes from Pref. updateDonatePreference covers the
        // moment of the donation itself.
        if (Pref.isDonated(getActivity())) {
            updateDonatePreference();
        }
    }

    /**
     * BillingHelper calls this (through SettingsActivity) right after a donation, before it
     * records the donation.
     */
    public void updateDonatePreference() {
        // mPreferenceFragment is null until onActivityCreated has run.
        Preference donate = mPreferenceFragment.findPreference("donate");
        donate.setTitle(R.string.help_further);
        donate.setSummary(R.string.donate_thanks);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only two preferences get this listener, so any other key is restore_default_fonts.
        if ("donate".equals(preference.getKey())) {
            mBillingHelper.showDonateDialog();
        } else {
            // InstallerFactory gives a fresh installer on each click.
            InstallerFactory.getInstaller(getActivity()).restore(getActivity());
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on, whatever its requestCode.
        mBillingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBillingHelper.unbindBilling();
    }
}
