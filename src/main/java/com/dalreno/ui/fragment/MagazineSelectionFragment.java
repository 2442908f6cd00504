/*
 * Loads the list of magazine tags into a simple list each time the fragment resumes, replacing
 * what was shown. A tap starts a second, separate request for that tag's articles and, on success,
 * passes the raw reply as a string to MagazineSelectPageActivity. onResume and onPause also open
 * and close a StatService page, paired by the fragment's name.
 */
package com.dalreno.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.MagazineInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.MagazineSelectAPI;
import com.dalreno.net.api.MagazineSelectPageAPI;
import com.dalreno.ui.activity.MagazineSelectPageActivity;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

/**
 * Lists the magazine selection tags. The list is reloaded on every resume. Tapping a tag fetches
 * its articles, then opens MagazineSelectPageActivity.
 */
public class MagazineSelectionFragment extends BaseFragment implements RequestListener {
    /**
     * Used only as the log tag.
     */
    public static final String TAG = "BaiduMobstat_MagazineSelectionFragment";

    private RequestListenerWrapper mRequestListener;
    private ArrayAdapter<MagazineInfo> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magazine_page_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.magazine_page_content);
        // Each row shows the tag's name.
        adapter = new ArrayAdapter<MagazineInfo>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // simple_list_item_1 is a single TextView, so the cast holds; the text is set from
                // getName instead of the item's toString.
                tv.setText(getItem(position).getName());
                return tv;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MagazineInfo info = (MagazineInfo) parent.getItemAtPosition(position);
                // The tag's id is passed on as a Long; each tap sends a new request with its own
                // listener, separate from the list request.
                getInfoData(Long.valueOf(info.getId()));
            }
        });
        return view;
    }

    /**
     * Requests one tag's articles. On success it opens MagazineSelectPageActivity with the raw
     * response. Failures are ignored, so nothing opens; nor does an answer that comes after the
     * fragment has left.
     */
    public void getInfoData(Long tagId) {
        AccountManager am = AccountManager.get(getActivity());
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        MagazineSelectPageAPI api = new MagazineSelectPageAPI(getActivity(), authToken);

        // A fresh anonymous listener is made for each tap instead of using this fragment's
        // onComplete, so the article reply is never taken for a tag list.
        RequestListener listener = new RequestListener() {

            @Override
            public void onComplete(Object response) {
                // An answer can arrive after the fragment has been detached, when getActivity
                // would be null and the Intent could not be built.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MagazineSelectPageActivity.class);
                intent.putExtra(MagazineSelectPageActivity.EXTRA_SELECTPAGE_INFO, response.toString());
                startActivity(intent);
            }

            @Override
            public void onException(RequestException e) {

            }
        };
        // The fixed arguments 0, 0, 50 and 1 go with every tag; the wrapper is not kept in a
        // field.
        api.showMagazineSelectPage(tagId, 0l, 0l, 50, 1, new RequestListenerWrapper(listener));
    }

    public void getData() {
        AccountManager am = AccountManager.get(getActivity());
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        MagazineSelectAPI api = new MagazineSelectAPI(getActivity(), authToken);
        // Replaced on each load; it routes the answer to this fragment's onComplete.
        mRequestListener = new RequestListenerWrapper(this);
        api.showMagazineSelect(mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        Type type = new TypeToken<WrapperList<MagazineInfo>>() {
        }.getType();
        // A reply that does not parse gives null, and the list then shows nothing.
        WrapperList<MagazineInfo> wrapperList = JSONUtils.fromJson(response.toString(), type);
        // Cleared first, so repeated loads do not duplicate tags.
        adapter.clear();
        if (wrapperList != null && wrapperList.hasContent()) {
            adapter.addAll(wrapperList.getContent());
        }
    }

    @Override
    public void onException(RequestException e) {

    }

    @Override
    public void onResume() {
        Log.w(TAG, "MagazineSelectionFragment.onResume()");
        super.onResume();
        StatService.onPageStart(getActivity(), "MagazineSelectionFragment");
        // Reloading on every resume refreshes the tags after the user returns from an opened page.
        getData();
    }

    @Override
    public void onPause() {
        Log.w(TAG, "MagazineSelectionFragment.onPause()");
        super.onPause();
        StatService.onPageEnd(getActivity(), "MagazineSelectionFragment");
    }
}
