/*
 * Shows the signed-in user's nickname and portrait as a row on a preference screen. The
 * framework's initial-value step reads both values from SharedPreferences, under keys built by
 * adding a suffix to this preference's own key, and passes them to setMyProfile. setMyProfile
 * stores them and asks for a rebind. onBindView then checks on each bind whether the default
 * account holds an auth token. If it does, it shows the stored values; if not, it shows a fixed
 * guest label and a sample portrait.
 */
package com.dalreno.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.util.ImageUtils;

public class MyProfilePreference extends Preference {
    private String mNickname;
    private String mPortraitUri;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayOptions;
    public MyProfilePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyProfilePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyProfilePreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.preference_myprofile);
        setSelectable(true);
        // With a non-null default value, the framework still calls onSetInitialValue when nothing
        // is stored under the key itself. The stored profile lives under suffixed keys, not under
        // the key.
        setDefaultValue(this);

        // The colour resource becomes a plain drawable. It is used as the placeholder while
        // loading, for an empty portrait URI and when loading fails.
        Drawable background = getContext().getResources().getDrawable(R.color.imageBackgroundDefault);
        mImageLoader = ImageLoader.getInstance();
        mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder()
                .showImageOnLoading(background)
                .showImageForEmptyUri(background)
                .showImageOnFail(background)
                .build();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Any non-null object works here; onSetInitialValue ignores the value it receives.
        return this;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Both arguments are ignored and the derived keys are always read, with "" as the
        // fallback. For key "me", it reads "me_nickname" and "me_portrait".
        SharedPreferences prefs = getSharedPreferences();
        String key = getKey();
        String nickname = prefs.getString(getNicknameKey(key), "");
        String portraitUri = prefs.getString(getPortraitKey(key), "");
        setMyProfile(nickname, portraitUri);
    }

    /**
     * getUsername appends "_username" and getUserNameKey appends "_userName", so the two name
     * different stored entries.
     */
    public static final String getUsername(String key) {
        return key + "_username";
    }
    public static final String getNicknameKey(String key) {
        return key + "_nickname";
    }

    public static final String getPortraitKey(String key) {
        return key + "_portrait";
    }

    public static final String getBirthKey(String key){ return key + "_birth";}

    public static final String getXingzuoKey(String key){ return key + "_xingzuo";}

    public static final String getSchoolNameKey(String key){ return key + "_schoolName";}

    public static final String getUserNameKey(String key){ return key + "_userName";}

    /**
     * notifyChanged makes the framework rebind the row, so onBindView shows the new values.
     */
    public void setMyProfile(String nickname, String portraitUri) {
        mNickname = nickname;
        mPortraitUri = portraitUri;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Login is checked again on every bind rather than cached. Without a token, the stored
        // nickname and portrait are not shown at all.
        AccountManager am = AccountManager.get(getContext());
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        if(authToken != null){
            TextView nicknameText = (TextView) view.findViewById(R.id.nickname);
            nicknameText.setText(mNickname);

            ImageView portraitImage = (ImageView) view.findViewById(R.id.portrait);
            // An empty portrait URI falls back to the background drawable through
            // showImageForEmptyUri.
            mImageLoader.displayImage(mPortraitUri, portraitImage, mDisplayOptions);
        }else{
            TextView nicknameText = (TextView) view.findViewById(R.id.nickname);
            nicknameText.setText("游客点我");
            ImageView portraitImage = (ImageView) view.findViewById(R.id.portrait);
            portraitImage.setImageResource(R.drawable.sample_portrait);
        }

    }
}
