/*
 * Lists the user's thoughts on one event and sends new or edited ones. mThoughts and mAdapter are
 * filled together from the same reply, so a row's position is also its index in mThoughts. Tapping
 * a row sets mEditing and puts its text in the box; the send action then modifies that thought
 * instead of releasing a new one. A successful send clears the box and the editing state, then
 * reloads the list; onDestroy cancels both pending requests.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.model.Status;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's thoughts on one event: lists them, posts a new one, or edits the tapped one. The
 * event id is the host's "activity_id" extra.
 */
public class MyEventExperienceFragment extends BaseFragment implements RequestListener {

	/**
	 * 0 when the host's intent has no "activity_id"; it is still used as the event id in both the
	 * list and release requests.
	 */
	private long mActivityId;
	private FeedsAPI mAPI;
	private EditText mContentEdit;
	private ArrayAdapter<String> mAdapter;
	private List<Status> mThoughts = new ArrayList<Status>();
	/** The thought being edited; null posts a new one. */
	private Status mEditing;
	private RequestListenerWrapper mListRequestListener;
	private RequestListenerWrapper mSendRequestListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The host does not hand the id on, so it is read from the host's intent.
		mActivityId = getActivity().getIntent().getLongExtra("activity_id", 0);
		AccountManager am = AccountManager.get(getActivity());
		// Built once with the default account's token and shared by the list and send requests.
		mAPI = new FeedsAPI(getActivity(), am.getAuthToken(am.getDefaultAccount()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_event_experience, container, false);
		mContentEdit = (EditText) view.findViewById(R.id.experience_content);
		ListView listView = (ListView) view.findViewById(R.id.experience_list);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because mThoughts and the adapter hold the same items in the same order.
				mEditing = mThoughts.get(position);
				mContentEdit.setText(mEditing.getContent());
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loaded here, after onCreateView, so mAdapter exists when the answer fills it.
		loadThoughts();
	}

	private void loadThoughts() {
		mListRequestListener = new RequestListenerWrapper(this);
		mAPI.showExperiences(mActivityId, 0, 0, Constants.PAGE_COUNT, Constants.PAGE_START, mListRequestListener);
	}

	@Override
	public void onComplete(Object response) {
		Type type = new TypeToken<WrapperList<Status>>() {
		}.getType();
		WrapperList<Status> list = JSONUtils.fromJson(response.toString(), type);
		// Both lists are cleared together even when the reply is empty or cannot be parsed, so
		// they never fall out of step.
		mThoughts.clear();
		mAdapter.clear();
		if (list != null && list.hasContent()) {
			for (Status thought : list.getContent()) {
				mThoughts.add(thought);
				mAdapter.add(thought.getContent());
			}
		}
	}

	@Override
	public void onException(RequestException e) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_event_experience, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_send) {
			// Trimmed, so a box holding only spaces counts as empty and is not sent.
			String content = mContentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				UIUtils.showToast(getActivity(), R.string.feeds_experience_empty);
				return true;
			}
			// The progress shown here is dismissed only by mSendListener, on success or on
			// failure.
			showProgress(null, getString(R.string.prompt_waiting));
			// Kept in a field so onDestroy can cancel a send that is still in flight.
			mSendRequestListener = new RequestListenerWrapper(mSendListener);
			if (mEditing != null) {
				// A tapped thought is changed by its own id; otherwise a new one is released under
				// mActivityId.
				mAPI.modifyEvent(mEditing.getId(), content, null, mSendRequestListener);
			} else {
				mAPI.releaseEvent(mActivityId, content, null, mSendRequestListener);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private RequestListener mSendListener = new RequestListener() {
		@Override
		public void onComplete(Object response) {
			dismissProgress();
			mContentEdit.setText("");
			// Clearing mEditing means the next send releases a new thought.
			mEditing = null;
			loadThoughts();
		}

		@Override
		public void onException(RequestException e) {
			// On failure the text and mEditing stay, so pressing send again retries the same
			// change.
			dismissProgress();
			UIUtils.showToast(getActivity(), R.string.feeds_send_failed);
		}
	};

	@Override
	public void onDestroy() {
		// Cancelled before the fragment goes, so late answers do not reach its views.
		if (mListRequestListener != null) mListRequestListener.cancelRequest();
		if (mSendRequestListener != null) mSendRequestListener.cancelRequest();
		super.onDestroy();
	}
}
