/*
 * Shows and edits the user's profile. onCreate calls initWidget to bind the views, then initData
 * fills them from the private profile preferences, works out the constellation from the stored
 * birth date and sets a click listener on every row. The nickname, school and real name rows open
 * separate edit screens. The birth and constellation rows open one date dialog. The portrait row
 * runs pick, then crop, then upload through onActivityResult. Every save goes through
 * requestUpdateMyProfile; onComplete writes the server's user back to preferences, and onException
 * shows the error.
 */
package com.dalreno.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.model.MyProfileInfo;
import com.dalreno.model.User;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.AccountsAPI;
import com.dalreno.provider.util.ProfilesUtils;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.TimeStampUtils;
import com.dalreno.util.UIUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonInfoActivity extends BaseLoginActivity implements View.OnClickListener, RequestListener {
	private static final String TAG = PersonInfoActivity.class.getSimpleName();
	
	/**
	 * Request code for the picture picker; it differs from REQUEST_CROP so onActivityResult can
	 * tell the two results apart.
	 */
	private static final int REQUEST_PICK_PORTRAIT = 0x100;
	
	/**
	 * Reused as the request body for every portrait upload; onActivityResult overwrites its fields
	 * each time instead of building a new object.
	 */
	private MyProfileInfo pEditMemberInfo=new MyProfileInfo();
	
	private RelativeLayout pPersonInfoIconLayout,pPersonInfoNickNameLayout,pPersonInfoBirthLayout,pPersonInfoConstellationLayout,pPersonInfoSchoolLayout,pPersonInfoRealNameLayout;
	
	private ImageView pPersonInfoIcon;
	
	/**
	 * Static, so it keeps the portrait view's drawable captured in initWidget beyond this activity
	 * instance.
	 */
	public static Drawable drawable;
	
	private TextView  pPersonInfoName, pPersonInfoUserId, pPersonInfoBirth,pPersonInfoXingzuo,pPersonInfoSchool,pPersonInfoRealName;
	
	/**
	 * Cached profile values; initData and createMyProfileInfo overwrite them, and the date dialog
	 * replaces birth and xingzuo.
	 */
	private String username,nickname,portrait,birth, xingzuo, school, realName;
	
	private final int REQUEST_CROP = 0x001;
	
	private RequestListenerWrapper pRequestListener;
	
	private File mPortraitFile;
	private Uri mPortraitUri;
	private File mTempUploadPortraitFile;
	/**
	 * File the crop screen writes to; startCrop sets it, and onActivityResult checks it exists
	 * before using the crop result.
	 */
	private File mCurrentCropOutputFile;
	
	SharedPreferences sharedPreferences;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayOptions;
	
	
	private static final int DATE_DIALOG = 2;
	private Calendar c = null;
	Dialog mDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		// initWidget must run first, because initData writes into the views and uses the
		// mImageLoader and mDisplayOptions it creates.
		initWidget();
		initData();
	}
	
	/**
	 * 从本地的sharedPreferences中读取个人资料并显示
	 */
	private void initData(){
		String prefsName = getString(R.string.prefs_profiles);
		String key = getString(R.string.pref_profiles_myprofile);
		sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
		// A missing key yields "", which the checks below treat the same as null.
		username = sharedPreferences.getString(MyProfilePreference.getUsername(key), "");
		nickname = sharedPreferences.getString(MyProfilePreference.getNicknameKey(key), "");
		portrait = sharedPreferences.getString(MyProfilePreference.getPortraitKey(key), "");
		birth = sharedPreferences.getString(MyProfilePreference.getBirthKey(key), "");
		xingzuo = sharedPreferences.getString(MyProfilePreference.getXingzuoKey(key),"");
		school = sharedPreferences.getString(MyProfilePreference.getSchoolNameKey(key),"");
		realName = sharedPreferences.getString(MyProfilePreference.getUserNameKey(key),"");
		
		pPersonInfoName.setText(nickname);
		pPersonInfoUserId.setText(username);
		// An empty school or real name shows a placeholder string resource instead of a blank row.
		if (school!=null && !school.equals("")) {
			pPersonInfoSchool.setText(school);
		}else {
			pPersonInfoSchool.setText(R.string.person_school_text);
		}
		
		if (realName!=null && !realName.equals("")) {
			pPersonInfoRealName.setText(realName);
		}else {
			pPersonInfoRealName.setText(R.string.person_realName_text);
		}
		
		if (birth!=null && !birth.equals("")) {
			Timestamp timestamp = TimeStampUtils.fromString(birth);
			String birthdayFormat = getString(R.string.myprofile_birthday_format);
			DateFormat df = TimeStampUtils.getCustomDateFormat(birthdayFormat);
			final String adjBirthday = df.format(timestamp);
			pPersonInfoBirth.setText(adjBirthday);
			// Expects birth to start with a yyyy-MM-dd date before any space; a date part ending
			// in -03-15 gives month 3 and day 15.
			String[] birthDay = birth.split(" ");
			String[] dateParts = birthDay[0].split("-");
			int month = Integer.parseInt(dateParts[1]);
			int day = Integer.parseInt(dateParts[2]);
			xingzuo = getAstro(month,day);
			pPersonInfoXingzuo.setText(xingzuo);
			
		}
		
		// portrait is used as the image URI; an empty value shows the default background set for
		// empty URIs in initWidget.
		mImageLoader.displayImage(portrait, pPersonInfoIcon, mDisplayOptions);
		pPersonInfoIconLayout.setOnClickListener(this);
		pPersonInfoNickNameLayout.setOnClickListener(this);
		pPersonInfoBirthLayout.setOnClickListener(this);
		pPersonInfoConstellationLayout.setOnClickListener(this);
		pPersonInfoSchoolLayout.setOnClickListener(this);
		pPersonInfoRealNameLayout.setOnClickListener(this);
	}
	
	/**
	 * 初始化界面中各个控件
	 */
	private void initWidget(){
		pPersonInfoIconLayout = (RelativeLayout) findViewById(R.id.icon_relative); // 头像
		pPersonInfoNickNameLayout = (RelativeLayout) findViewById(R.id.nickname_relative); // 昵称
		pPersonInfoIcon = (ImageView) findViewById(R.id.person_icon);
		pPersonInfoName = (TextView) findViewById(R.id.person_name);
		pPersonInfoUserId = (TextView) findViewById(R.id.person_user_id);
		pPersonInfoBirth = (TextView) findViewById(R.id.person_birth); // 生日
		pPersonInfoBirthLayout = (RelativeLayout) findViewById(R.id.birth_relative);
		pPersonInfoConstellationLayout = (RelativeLayout) findViewById(R.id.constellation_relative); // 星座生日
		pPersonInfoSchoolLayout=(RelativeLayout) findViewById(R.id.school_relative); //学校
		pPersonInfoSchool=(TextView) findViewById(R.id.person_school);
		pPersonInfoRealNameLayout=(RelativeLayout) findViewById(R.id.realName_relative);
		pPersonInfoRealName=(TextView) findViewById(R.id.person_realName);
		pPersonInfoXingzuo = (TextView) findViewById(R.id.person_xingzuo);
		
		// Taken before any image is loaded, so this is the drawable the layout itself supplies.
		drawable = pPersonInfoIcon.getDrawable();
		
		Drawable imageBackgroundDefault = getResources().getDrawable(R.color.imageBackgroundDefault);
		mImageLoader = ImageLoader.getInstance();
		// The same default background is shown while loading, for an empty URI and on failure.
		mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder()
				.showImageOnLoading(imageBackgroundDefault)
				.showImageForEmptyUri(imageBackgroundDefault)
				.showImageOnFail(imageBackgroundDefault)
				.build();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_relative:
			ImageUtils.pickPicture(this, REQUEST_PICK_PORTRAIT);
			break;
		case R.id.nickname_relative:
			Intent intent = new Intent(PersonInfoActivity.this,
					ModifyNickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.birth_relative:
			showDialog(DATE_DIALOG);
			break;
		// The constellation is derived from the birth date, so this row edits the birth date too.
		case R.id.constellation_relative:
			showDialog(DATE_DIALOG);
			break;
			
		case R.id.school_relative:
			Intent schoolIntent = new Intent(PersonInfoActivity.this,ModifySchoolNameActivity.class);
			startActivity(schoolIntent);
			break;
			
		case R.id.realName_relative:
			Intent realNameIntent = new Intent(PersonInfoActivity.this,ModifyRealNameActivity.class);
			startActivity(realNameIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Also refreshes the cached username, nickname, school and real name fields. It needs
	 * sharedPreferences, which initData sets. Birth and portrait are left unset for the caller to
	 * add.
	 */
	private MyProfileInfo createMyProfileInfo() {
		String key = getString(R.string.pref_profiles_myprofile);
		username = sharedPreferences.getString(MyProfilePreference.getUsername(key), "");
		nickname = sharedPreferences.getString(MyProfilePreference.getNicknameKey(key), "");
		school = sharedPreferences.getString(MyProfilePreference.getSchoolNameKey(key), "");
		realName = sharedPreferences.getString(MyProfilePreference.getUserNameKey(key), "");
		MyProfileInfo myProfileInfo = new MyProfileInfo();
		myProfileInfo.setMobile(username);
		myProfileInfo.setNickName(nickname);
		myProfileInfo.setSchoolName(school);
		myProfileInfo.setUserName(realName);
		return myProfileInfo;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG:
			// Reads birth at fixed offsets: characters 0–3 are the year, 5–6 the month and 8–9 the
			// day.
			if (birth!=null && !birth.equals("")) {
				c = Calendar.getInstance();
				// 设置DatePickerDialog组件的初始化日期
				int year = Integer.valueOf(birth.substring(0, 4));
				int month = Integer.valueOf(birth.substring(5, 7));
				int day = Integer.valueOf(birth.substring(8, 10));
				// 初始化DatePickerDialog中使用的Calendar对象
				c.set(Calendar.YEAR, year);
				// Calendar months count from 0, so a stored month of 3 is set as 2.
				c.set(Calendar.MONTH, month - 1);
				c.set(Calendar.DAY_OF_MONTH, day);
			} else {
				c = Calendar.getInstance();
			}
			// create the object
			mDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// The picker's month is 0-based as well, so month 2 and day 5 format
							// with a "-03-05" ending, the form sent in the request.
							String date = String.format(
									"%04d-%02d-%02d", year,
									month + 1, dayOfMonth);
							pPersonInfoBirth.setTag(date);
							// For month 2 and day 5, birth and the label get the display form
							// 3月5日; the full date stays in the view tag and in the request.
							birth = month + 1 + "月"
									+ dayOfMonth+ "日";
							pPersonInfoBirth.setText(month + 1 + "月" + dayOfMonth
									+ "日");
							xingzuo = getAstro(month + 1, dayOfMonth);
							pPersonInfoXingzuo.setText(xingzuo);
							
							// Sends the new birth date on top of the current preference values;
							// onComplete then stores the server's reply.
							MyProfileInfo mpi = createMyProfileInfo();
							mpi.setBirth(date);
							requestUpdateMyProfile(mpi);
						}
					}, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return mDialog;
	}

	/**
	 * Chooses a constellation by month and a cutoff day. The index starts at the month number and
	 * drops by one when the day falls before that month's cutoff. For month 3 and day 10, the
	 * cutoff arr[2] is 21 and 10 < 21, so the index is 2; day 25 keeps index 3. The index ranges
	 * from 0 to 12, so constellations is read at 13 positions.
	 */
	protected String getAstro(int month, int day) {
		String[] astro = getResources().getStringArray(
				R.array.constellations);
		int index = month;
		int[] arr = new int[]{20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
		if (day < arr[month - 1]) {
			index--;
		}
		return astro[index];
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PORTRAIT && resultCode == RESULT_OK) {
        	// A picked image is not used directly; it is cropped first and handled when
        	// REQUEST_CROP returns.
        	startCrop(ImageUtils.getPickedPicture(data));
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && mCurrentCropOutputFile != null && mCurrentCropOutputFile.exists()) {
        	// Shows the cropped file at once, before the upload finishes.
        	Uri uri = Uri.fromFile(mCurrentCropOutputFile);
        	mImageLoader.displayImage(uri.toString(), pPersonInfoIcon, mDisplayOptions);
			try {
				// The temporary copy goes in the upload_temp directory under the crop file's name;
				// onComplete deletes it after a successful save.
				File tempUploadPortraitFile = getTempUploadPortraitFile(mCurrentCropOutputFile);
				mTempUploadPortraitFile = ImageUtils.buildImageToUpload(this, uri, tempUploadPortraitFile);
				Log.e("mTempUploadPortraitFile个人中心 ==>>", ""+mTempUploadPortraitFile);
				
				// Read from preferences now, as an edit screen may have changed them since onCreate;
				// unset school and real name go empty, not as the placeholders their views show.
				MyProfileInfo stored = createMyProfileInfo();
				String mobile = stored.getMobile();
				String nick = stored.getNickName();
				String schoolName = stored.getSchoolName();
				String realName = stored.getUserName();
				
				pEditMemberInfo.setHeadPortrait(mTempUploadPortraitFile);
				pEditMemberInfo.setMobile(mobile);
				pEditMemberInfo.setNickName(nick);
				pEditMemberInfo.setSchoolName(schoolName);
				pEditMemberInfo.setUserName(realName);
				
				requestUpdateMyProfile(pEditMemberInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
	
	private File getTempUploadPortraitFile(File portraitFile) {
        File dir = AppEnvironment.getTemporaryDirectory(this, "upload_temp");
        return new File(dir, portraitFile.getName());
    }
    
    /**
     * If no output file can be made, nothing is launched and the picked image is dropped.
     */
    private void startCrop(Uri uri) {
        mCurrentCropOutputFile = getCropOutputFile();
        if (mCurrentCropOutputFile == null)
            return;
        // Asks the system crop screen for a square 640 by 640 image. Because return-data is false,
        // the image is written to the output file rather than returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentCropOutputFile));
        startActivityForResult(intent, REQUEST_CROP);
    }
    
    /**
     * Builds Pictures/teen/AVATAR_<yyyyMMdd_HHmmss>.JPG on shared external storage. It returns
     * null only when the directory is missing and can't be created. Names are only unique to the
     * second, so two crops in the same second share a file.
     */
    private static File getCropOutputFile() {
        File savedFile = null;

        String directory = Environment.DIRECTORY_PICTURES;
        File picturesDir = Environment.getExternalStoragePublicDirectory(directory);
        File teenDir = new File(picturesDir, "teen");
        if (!teenDir.exists() && !teenDir.mkdirs()) {
            Log.d(TAG, "create directory failed >> " + teenDir);
        } else {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            savedFile = new File(teenDir, "AVATAR_" + timestamp + ".JPG");
        }

        return savedFile;
    }
	
	@SuppressWarnings("unused")
	private static File fileFromContentUri(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        ContentResolver resolver = context.getContentResolver();
        
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String imagePath = CursorUtils.getStringOrThrow(cursor, MediaStore.Images.Media.DATA);
                return new File(imagePath);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
	
	/**
	 * True only when mPortraitFile is set and exists; otherwise a toast names the check that
	 * failed.
	 */
	private boolean checkParams() {
		boolean valid = false;
		
		if (mPortraitFile == null) {
			UIUtils.showToast(this, R.string.toast_portraitNotSpecified);
		} else if (!mPortraitFile.exists()) {
			UIUtils.showToast(this, R.string.toast_portraitFileNotExisted);
		} else {
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Each save shows a progress dialog that onComplete or onException dismisses; the wrapper
	 * routes the reply back to this activity.
	 */
	private void requestUpdateMyProfile(MyProfileInfo mpi) {
		showProgress(null, "正在保存...");
		AuthToken token = AccountUtils.getDefaultAccountAuthToken(this);
		pRequestListener = new RequestListenerWrapper(this);
		new AccountsAPI(this, token).updateMyProfile(mpi, this.pRequestListener);
	}
	
	@Override
	public void onComplete(Object response) {
		// The whole reply is parsed as a User and written to the stored profile, so the next
		// initData shows the server's values.
		User infoUser = JSONUtils.fromJson(response.toString(), User.class);
		Log.d("返回信息：", response.toString());
		ProfilesUtils.appendMyProfile(this, infoUser.getMemberCode(),infoUser.getMobile(),infoUser.getNickName(),infoUser.getHeadPortrait(),infoUser.getBirthday(),infoUser.getSchoolName(),infoUser.getUserName());
		dismissProgress();
		// 上传完成后删除临时头像文件
		if (mTempUploadPortraitFile != null) {
			boolean deleted = mTempUploadPortraitFile.delete(); // 方法返回true 表示删除成功
			if (deleted) {
				Log.d("delete_success", "删除成功");
			} else {
				Log.d("delete_fail", "删除失败");
			}
		}
	}

	@Override
	public void onException(RequestException e) {
		// Only reports the error; cached fields and views keep whatever was already applied
		// locally.
		UIUtils.showToast(this, e.getMessage());
		dismissProgress();
	}
	
}
