/*
 * Shows the daily horoscope for the sign that matches the birthday saved in the user's profile.
 * initData reads that birthday from the profile preferences and turns month and day into an index.
 * The index selects the sign name from the constellations array and the icons from two matching
 * drawable arrays. The sign name is sent through ConstellationAPI, and onComplete copies the
 * returned fields into the text views. The menu entry sends the user to PersonInfoActivity, and
 * onResume and onPause report page visits to Baidu Mobile Stat.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalreno.R;
import com.dalreno.model.ConstellationInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.ConstellationAPI;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.JSONUtils;

/**
 * 星座
 */
public class ConstellationActivity extends BaseActivity implements RequestListener {
	/**
	 * Used only as the log tag for the lifecycle messages in onResume and onPause.
	 */
	public static final String STAT_TAG = "BaiduMobstat_"+ConstellationActivity.class.getSimpleName();
	private TextView mConstellationBeware;
	private TextView mConstellationCareer;
	private TextView mConstellationDate;
	private TextView mConstellationHealth;
	private ImageView mConstellationIcon;
	private TextView mConstellationLuckColor;
	private TextView mConstellationLuckSign;
	private TextView mConstellationLove;
	private TextView mConstellationOverview;
	private TextView mConstellationWealth;
	private ImageView mConstellationTextIcon;
	private TextView mConstellationDateText;

	private RequestListenerWrapper mRequestListener;

	/**
	 * Sign name looked up by index in initData and passed to the API request.
	 */
	private String name;
	// 声明SharedPreferences
	SharedPreferences sharedPreferences;
	/**
	 * Raw birthday text read from the profile preferences.
	 */
	private String birth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation);
		// The widgets must be looked up before initData runs, because initData writes the icons
		// into the image views.
		initWidget();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.constellation_setting, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.set_constellation);
		// The menu item uses a custom TextView as its action view, which takes the click itself.
		// The listener forwards that click to onOptionsItemSelected so that it is handled like a
		// normal menu selection.
		final TextView tvItem = (TextView) MenuItemCompat.getActionView(item);
		tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(item);
			}
		});

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_constellation:
			Intent intent = new Intent(this, PersonInfoActivity.class);
			startActivity(intent);
			// This screen is removed from the back stack, so leaving the profile screen does not
			// return to the horoscope that is on display now.
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 初始化控件
	private void initWidget() {
		// 星座的Icon
		mConstellationIcon = (ImageView) findViewById(R.id.constellation_icon);
		mConstellationTextIcon = (ImageView) findViewById(R.id.constellation_text_icon);

		// 星座的日期
		mConstellationDateText = (TextView) findViewById(R.id.constellation_date_text);
		mConstellationDate = (TextView) findViewById(R.id.constellation_date);
		// 星座幸运颜色
		mConstellationLuckColor = (TextView) findViewById(R.id.constellation_luck_color);
		// 注意对象
		mConstellationBeware = (TextView) findViewById(R.id.constellation_beware);
		// 幸运星座
		mConstellationLuckSign = (TextView) findViewById(R.id.constellation_luckysign);
		// 星座概述
		mConstellationOverview = (TextView) findViewById(R.id.constellation_overview);
		// 星座爱情
		mConstellationLove = (TextView) findViewById(R.id.constellation_love);
		// 星座事业
		mConstellationCareer = (TextView) findViewById(R.id.constellation_career);
		// 星座健康
		mConstellationHealth = (TextView) findViewById(R.id.constellation_health);
		// 星座财富
		mConstellationWealth = (TextView) findViewById(R.id.constellation_wealth);
	}

	/**
	 * Reads the resource id at the given position of the constellation_drawables typed array,
	 * returning 0 when that slot holds no resource. The array is recycled before returning.
	 */
	private int getDrawableResourceFromArray(int position, int id) {
		TypedArray constellationDrawables = getResources().obtainTypedArray(R.array.constellation_drawables);
		int constellationDrawableResource = constellationDrawables.getResourceId(position, 0);
		constellationDrawables.recycle();
		return constellationDrawableResource;
	}

	/**
	 * Works like getDrawableResourceFromArray but reads constellation_text_drawables. The same
	 * index must therefore point at the same sign in both arrays.
	 */
	private int getDrawableTextResourceFromArray(int position, int id) {
		TypedArray constellationDrawables = getResources().obtainTypedArray(R.array.constellation_text_drawables);
		int constellationDrawableResource = constellationDrawables.getResourceId(position, 0);
		// 记得回收
		constellationDrawables.recycle();
		return constellationDrawableResource;
	}

	// 初始化数据
	private void initData() {
		String prefsName = getString(R.string.prefs_profiles);
		String key = getString(R.string.pref_profiles_myprofile);
		sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// The birthday key is built from the profile key, and an absent value reads as an
			// empty string.
			birth = sharedPreferences.getString(MyProfilePreference.getBirthKey(key), "");
			if (birth != null && !birth.equals("")){
			// 切割获取的日期
			String[] birthDay = birth.split(" ");
			// The text before the first space is split on hyphens into year, month and day. Only
			// parts 1 and 2 are used, and the year is ignored.
			String[] dateParts = birthDay[0].split("-");
			int month = Integer.parseInt(dateParts[1]);
			int day = Integer.parseInt(dateParts[2]);
			int index = getAstro(month, day);
			// 获取星座信息
			String[] astro = getResources().getStringArray(R.array.constellations);
			if (astro != null && !astro.equals("")) {
				name = astro[index];
				// 给星座ICON赋图
				mConstellationIcon.setImageResource(getDrawableResourceFromArray(index, R.array.constellation_drawables));
				// 给星座（半身）ICON赋图
				mConstellationTextIcon.setImageResource(getDrawableTextResourceFromArray(index,
						R.array.constellation_text_drawables));
			}
			// The listener wraps this activity, which implements RequestListener, for the
			// asynchronous sign request.
			mRequestListener = new RequestListenerWrapper(this);
			new ConstellationAPI(this).constellation(name, mRequestListener);
		} else {
			// With no saved birthday, a fixed value with month 1 and day 1 is used instead.
			// getAstro(1, 1) gives index 0, because 1 < 20. The icons are not set in this branch.
			birth = "2015-01-01 00:00:00";
			// 切割获取的日期
			String[] birthDay = birth.split(" ");
			String[] dateParts = birthDay[0].split("-");
			int month = Integer.parseInt(dateParts[1]);
			int day = Integer.parseInt(dateParts[2]);
			int index = getAstro(month, day);
			// 获取星座信息
			String[] astro = getResources().getStringArray(R.array.constellations);
			if (astro != null && !astro.equals("")) {
				name = astro[index];
			}
			mRequestListener = new RequestListenerWrapper(this);
			new ConstellationAPI(this).constellation(name, mRequestListener);
		}
		}
		
	}

	/**
	 * The table holds, for each month, the first day that belongs to the next sign. A day before
	 * that cutoff maps to month - 1, and a day on or after it maps to month. For example, month 3
	 * day 10 gives 2 because 10 < 21, while month 3 day 25 gives 3.
	 */
	protected int getAstro(int month, int day) { return (day < (new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 })[month - 1]) ? month - 1 : month; }

	// 请求成功
	@Override
	public void onComplete(Object data) {
		// A response that parses to nothing changes nothing; otherwise every field is assumed present.
		ConstellationInfo model = JSONUtils.fromJson(data.toString(), ConstellationInfo.class);
		// The raw response is logged before parsing, so it is recorded even when it parses to
		// nothing.
		Log.d("返回信息：",data.toString());
		if (model == null) {
			return;
		}
		// title
		String titleinfo = model.getTitle().toString();
		// Characters 7 to 11 fill the date label and the rest fills the date line; a title shorter
		// than 12 characters leaves both as they are.
		if (titleinfo.length() >= 12) {
			mConstellationDateText.setText(titleinfo.substring(7, 12));
			mConstellationDate.setText(titleinfo.substring(12));
		}
		// luckycolor
		mConstellationLuckColor.setText(model.getLuckycolor().toString());
		// dikeconstellation
		mConstellationBeware.setText(model.getDikeconstellation().toString());
		// luckysign
		mConstellationLuckSign.setText(model.getLuckysign().toString());
		// overview
		mConstellationOverview.setText(model.getOverview().toString());
		// love
		mConstellationLove.setText(model.getLove().toString());
		// career
		mConstellationCareer.setText(model.getCareer().toString());
		// wealth
		mConstellationWealth.setText(model.getWealth().toString());
		// health
		mConstellationHealth.setText(model.getHealth().toString());


	}

	// 请求失败
	@Override
	public void onException(RequestException e) {

	}
	@Override
	public void onResume()
	{
		Log.w(STAT_TAG,"ConstellationActivity.OnResume()");
		super.onResume();
		// Must pair with onPageEnd in onPause, under the same page name, for the visit to be
		// counted.
		StatService.onPageStart(this, "ConstellationActivity");//页面名称
	}

	@Override
	public void onPause()
	{
		Log.w(STAT_TAG,"ConstellationActivity.onPause()");
		super.onPause();
		// Closes the page visit that onPageStart opened in onResume.
		StatService.onPageEnd(this, "ConstellationActivity");//页面名称
	}
}
