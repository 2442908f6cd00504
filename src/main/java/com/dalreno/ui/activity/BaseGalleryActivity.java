/*
 * Abstract base for image pickers over the device's external image store. It keeps the chosen
 * images as a map from MediaStore row id to content Uri, capped at a maximum taken from the
 * launching intent. onCreate reads the cap and then fills the selection from an optional initial
 * Uri list. Subclasses change the selection through setImageChecked and read it through
 * isItemChecked, and each change rebuilds the options menu so the finish item shows the current
 * count. Choosing finish puts the selected Uris into the launching intent under EXTRA_DATA and
 * returns RESULT_OK.
 */
package com.dalreno.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import com.dalreno.R;
import com.dalreno.util.UIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础版的本地相册浏览界面
 *
 */
abstract class BaseGalleryActivity extends BaseActivity {
    private static final String TAG = BaseGalleryActivity.class.getSimpleName();

    /** 指定用户选取的数量，intent的Extra Name */
    public static final String EXTRA_MAX_CHOICE = "com.dalreno.extra.gallery.max_choice";
    /** 初始化方法中传入被选中的图片列表，intent的Extra Name */
    public static final String EXTRA_INIT_CHOICE_LIST = "com.dalreno.extra.gallery.init_choice_list";

    static final String EXTRA_SLASH = "com.dalreno.extra.gallery";

    /** 图片排序方式 */
    static final String SORT_ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
    /** 表内容的Uri */
    static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * A LinkedHashMap keeps insertion order, so the returned list follows the order in which
     * images were picked.
     */
    private Map<Long, Uri> mCheckedImages;
    /**
     * Upper limit on the number of selections; it is 0 when the intent gives none, which refuses
     * every new selection.
     */
    private int mMaxChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cap must be read before updateCheckedImages, which uses it to trim the initial list.
        mMaxChoice = getMaxChoice();
    	updateCheckedImages(getInitChoiceList());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shouldShowOptionsMenu())
            getMenuInflater().inflate(R.menu.gallery_picker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_finish);
        if (item != null) {
            int count = getCheckedImagesCount();
            // With nothing selected the finish item is disabled and shows the plain title;
            // otherwise the count and the cap are formatted through percent_redundant and
            // appended.
            boolean enabled = count != 0;
            String title = getString(R.string.finish);
            if (enabled)
                title += getString(R.string.percent_redundant, count, mMaxChoice);
            item.setEnabled(enabled);
            item.setTitle(title);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // finish runs only when up-navigation does not handle the tap itself.
            if (!onSupportNavigateUp())
            	finish();
            break;
        case R.id.action_finish:
            ArrayList<Uri> uris = getCheckedImages();
            // getCheckedImages returns null when nothing is selected, and the item is disabled in
            // that state anyway.
            if (uris != null && !uris.isEmpty()) {
                Intent intent = getIntent();
                // The launching intent itself is reused as the result intent.
                intent.putParcelableArrayListExtra(EXTRA_DATA, uris);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getMaxChoice() {
        return getIntent().getIntExtra(EXTRA_MAX_CHOICE, 0);
    }

    protected ArrayList<Uri> getInitChoiceList() {
        return getIntent().getParcelableArrayListExtra(EXTRA_INIT_CHOICE_LIST);
    }

    /**
     * 获取选中的图片列表
     * @return 选中的图片列表
     */
    protected ArrayList<Uri> getCheckedImages() {
        // Each call builds a new list, so changing it does not change the map.
        return !mCheckedImages.isEmpty() ? new ArrayList<Uri>(mCheckedImages.values()) : null;
    }

    /**
     * 获取选中的图片数量
     * @return 选中的图片数量
     */
    protected int getCheckedImagesCount() {
        return mCheckedImages.size();
    }

    /**
     * 判断条目是否已选
     * @param rowId 数据库中的rowId
     * @return 是否已选
     */
    protected boolean isItemChecked(Long rowId) {
        // A row id that is not in the map gives null, so the result is false.
        return mCheckedImages.get(rowId) != null;
    }

    /**
     * 选中条目，如果选中项已达到可选中的上限，将不选中并提示
     * @param rowId 数据库中的rowId
     * @param isChecked 是否选中
     * @return 返回是否真的选中
     */
    protected boolean setImageChecked(long rowId, boolean isChecked) {
        if (isChecked) {
            // Adding is refused once the count reaches the cap: with a cap of 9 and 9 selected,
            // the tenth shows the warning and returns false. Unchecking is never limited.
            if (getCheckedImagesCount() >= mMaxChoice) {
                String msg = getString(R.string.gallery_overflow_warning, mMaxChoice);
                UIUtils.showToast(BaseGalleryActivity.this, msg);
                return false;
            }
            // The Uri is built by appending the row id to EXTERNAL_CONTENT_URI.
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            mCheckedImages.put(rowId, uri);
        }
        else
            mCheckedImages.remove(rowId);
        // Rebuilding the menu makes onPrepareOptionsMenu compute the finish title again.
        supportInvalidateOptionsMenu();
        return true;
    }

    /**
     * 更新当前已选列表
     * @param list 源列表
     */
    protected void updateCheckedImages(List<Uri> list) {
        // The map is created here, so onCreate must run this before any other selection method
        // uses it.
        if (mCheckedImages == null)
            mCheckedImages = new LinkedHashMap<Long, Uri>();
        // A null or empty list leaves the current selection as it is.
        if (list == null || list.isEmpty())
            return;
		mCheckedImages.clear();
		// Only the first mMaxChoice Uris are kept: with a cap of 2 and 3 Uris, i is 1 and 2 for
		// the first two, and the third sees 3 > 2 and stops.
		int i = 1;
		for (Uri uri : list) {
			if (i++ > mMaxChoice)
				break;
			// The last path segment must be a numeric row id, as in Uris built by setImageChecked;
			// otherwise parseLong throws NumberFormatException.
			long rowId = Long.parseLong(uri.getLastPathSegment());
			mCheckedImages.put(rowId, uri);
		}
    }

}
