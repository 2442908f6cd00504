// Stand-in for the support-v4 PreferenceFragment backport: platform preferences listed in a support Fragment.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Unlike the platform PreferenceFragment, this one never passes stop, destroy or activity results
 * on to the PreferenceManager.
 */
public abstract class PreferenceFragment extends Fragment {
    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor is hidden API, so it is reached by reflection.
        try {
            mPreferenceManager = PreferenceManager.class.getConstructor(Activity.class, int.class)
                    .newInstance(getActivity(), 100);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bind sets the adapter and hands item clicks to Preference.performClick.
        if (mScreen != null) {
            mScreen.bind(mList);
        }
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    /**
     * The platform version re-binds the list when a screen is added after the view exists; here
     * binding happens only in onActivityCreated.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        // inflateFromResource is hidden API too; it merges into the current screen.
        try {
            mScreen = (PreferenceScreen) PreferenceManager.class
                    .getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class)
                    .invoke(mPreferenceManager, getActivity(), preferencesResId, mScreen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        return mScreen == null ? null : mScreen.findPreference(key);
    }

    public ListView getListView() {
        return mList;
    }
}
