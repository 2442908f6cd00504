/*
 * Lets the user edit their real name and keeps it in the local profile preferences. onCreate reads
 * the stored username and the value under getUserNameKey, then pre-fills the field with that
 * value. Save validates the text and sends an update that carries only the mobile (the stored
 * username) and the new name. On success onComplete stores the name under the same key and opens
 * PersonInfoActivity. The realName field carries the value from the click to the reply.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.model.MyProfileInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.AccountsAPI;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.UIUtils;

public class ModifyRealNameActivity extends BaseActivity implements View.OnClickListener, RequestListener{

	private EditText mModifyName;
	private Button mModifySave;
	String prefsName;
	String key;
	SharedPreferences sharedPreferences;
	private String username;
	private String realName;
	private RequestListenerWrapper pRequestListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_realname);
		
		initWidget();
		mModifySave.setOnClickListener(this);
		
		prefsName=getString(R.string.prefs_profiles);
		key=getString(R.string.pref_profiles_myprofile);
		sharedPreferences=getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		username=sharedPreferences.getString(MyProfilePreference.getUsername(key), "");
		// The name is read from getUserNameKey, while username comes from getUsername; they are
		// two separate preference keys.
		realName=sharedPreferences.getString(MyProfilePreference.getUserNameKey(key), "");

		if (realName != null && !realName.equals("")) {
			mModifyName.setText(realName);
		}
	}
	
	private void initWidget() {
		mModifyName=(EditText) findViewById(R.id.modify_realName_edit);
		mModifySave=(Button) findViewById(R.id.modify_realName_save);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_realName_save:
			if(checkParams()){
				
				realName=mModifyName.getText().toString();
				
				MyProfileInfo myProfileInfo=new MyProfileInfo();
				myProfileInfo.setMobile(username);		
				myProfileInfo.setUserName(realName);
				
				requestUpdateMyProfile(myProfileInfo);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The local realName shadows the field, so checking leaves the field untouched until onClick
	 * assigns it. Only an empty string fails; spaces pass.
	 */
	private boolean checkParams(){
		boolean result = false; 
		String realName = mModifyName.getText().toString();
				
		if (TextUtils.isEmpty(realName)) {
			UIUtils.showToast(ModifyRealNameActivity.this, R.string.toast_realName_not_null);
		} else {
			result = true;
		}
		
		return result;
	}
	
	private void requestUpdateMyProfile(MyProfileInfo mpi){
		final String waiting = "正在保存...";
		showProgress(null, waiting);
		// Each save builds a new wrapper and API object around the default account's token; this
		// activity receives the reply.
		AuthToken token=AccountUtils.getDefaultAccountAuthToken(this);
		pRequestListener=new RequestListenerWrapper(this);
		AccountsAPI myProfileAPI=new AccountsAPI(this, token);
		myProfileAPI.updateMyProfile(mpi, pRequestListener);
	}

	@Override
	public void onComplete(Object response) {
		dismissProgress();
		// Stores the value the request sent. commit blocks until it is written, so the stored
		// value is in place before PersonInfoActivity starts.
		SharedPreferences.Editor editor = sharedPreferences.edit();
        if(realName != null) {
        	editor.putString(MyProfilePreference.getUserNameKey(key), realName);
        }
        editor.commit();
		Intent intent=new Intent(this,PersonInfoActivity.class);
		startActivity(intent);	
		finish();
	}

	@Override
	public void onException(RequestException e) {
		dismissProgress();
		UIUtils.showToast(ModifyRealNameActivity.this, e.getMessage());
		
	}
	
	/**
	 * Every finish, including the one after saving, slides with left_in/right_out; the Up action
	 * gets the same animation below.
	 */
	@Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
	
	@Override
    public boolean onSupportNavigateUp() {
        boolean result = super.onSupportNavigateUp();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        return result;
    }
}
