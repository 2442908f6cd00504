/*
 * Shows an author's header (icon, name, article count, class) from intent extras and lists the
 * author's entries, parsed from a JSON string passed in the extra EXTRA_AUTHORPAGE_INFO. onCreate
 * binds the views and builds the adapter over the shared authorPageInfoList. It then calls
 * setData, which clears that list, fills it from the parsed JSON and notifies the adapter. Tapping
 * a row opens MagazineAuthorPageInfoListActivity with the row's newUrl under the key
 * authorInfoUrl, and that activity loads the URL in a web view.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.model.MagazineAuthorPageInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MagazineAuthorPageInfoActivity extends BaseActivity{

    /**
     * Intent key under which callers put the JSON text for the author's entry list; it is read
     * once in onCreate.
     */
    public static final String EXTRA_AUTHORPAGE_INFO = "com.dalreno.extra.authorPage_info";
    private static final String TAG = MagazineAuthorPageInfoActivity.class.getSimpleName();

    private static final String WEB_CACHE_DIRNAME = "web_cache";
    private String jsonString ;
    private AuthorInfoAdapter adapter;
    private ListView mInfoAuthorListView;
    private TextView mInfoAuthorName;
    private TextView mInfoAuthorArticle;
    private TextView mInfoAuthorClass;
    private ImageView mInfoAuthorIcon;
    private String url;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayOptions;
    /**
     * The adapter holds this same list by reference, and setData changes it in place, so the
     * ListView sees changes only after notifyDataSetChanged.
     */
    public List<MagazineAuthorPageInfo> authorPageInfoList = new ArrayList<MagazineAuthorPageInfo>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_author_info_list);
        // The views must be looked up before the setText and displayImage calls below, which would
        // otherwise hit null fields.
        initWidget();

        String authorName = getIntent().getStringExtra("author_name");
        String authorArticle = getIntent().getStringExtra("authorArticle");
        String authorClass = getIntent().getStringExtra("authorClass");
        String authorIcon =getIntent().getStringExtra("authorIcon");
        mImageLoader = ImageLoader.getInstance();
        mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        // Loads the icon asynchronously into the header image with thumbnail display options; the
        // URL comes straight from the authorIcon extra.
        mImageLoader.displayImage(authorIcon, mInfoAuthorIcon, mDisplayOptions);
        jsonString = getIntent().getStringExtra(EXTRA_AUTHORPAGE_INFO);
        // Name and class replace the layout's text only when their extra is present and non-empty,
        // while the article count below is set unconditionally.
        if (authorName != null && !"".equals(authorName)){
            mInfoAuthorName.setText(authorName);}

        mInfoAuthorArticle.setText(authorArticle);

        if (authorClass != null && !"".equals(authorClass)){
            mInfoAuthorClass.setText(authorClass);}

        adapter = new AuthorInfoAdapter(this,authorPageInfoList);
        mInfoAuthorListView.setAdapter(adapter);
        mInfoAuthorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem result, so the cast matches the
                // element type of authorPageInfoList.
                MagazineAuthorPageInfo selectInfo = (MagazineAuthorPageInfo) parent.getItemAtPosition(position);
                String authorInfoUrl = selectInfo.getNewUrl();
                //进入作者文章详情界面，传递文章详情的url
                Intent intent = new Intent(MagazineAuthorPageInfoActivity.this,MagazineAuthorPageInfoListActivity.class);
                intent.putExtra("authorInfoUrl", authorInfoUrl);
                startActivity(intent);
            }
        });
        // Must run after the adapter is created above. setData calls
        // adapter.notifyDataSetChanged, which would fail on a null adapter.
        setData();

    }

    private void initWidget() {
        mInfoAuthorIcon = (ImageView) findViewById(R.id.info_author_icon);
        mInfoAuthorName = (TextView) findViewById(R.id.info_author_name);
        mInfoAuthorArticle = (TextView) findViewById(R.id.info_author_article_count);
        mInfoAuthorClass = (TextView) findViewById(R.id.info_author_class);
        mInfoAuthorListView = (ListView) findViewById(R.id.author_info_list);
    }

    /**
     * Renders each entry as a two-line row: the title, and the entry's category name in the
     * TextView whose id names a date.
     */
    public class AuthorInfoAdapter extends BaseAdapter {

        private List<MagazineAuthorPageInfo> listData;
        private Context mContext;

        public AuthorInfoAdapter(Context context, List<MagazineAuthorPageInfo> list) {
            listData = list;
            mContext = context;

            mImageLoader = ImageLoader.getInstance();
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than failing.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData == null ? null : listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, because the data carries no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered, and its two TextViews are
            // cached in a ViewHolder tag so that recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.magazine_author_info_list_item, null, false);
                holder.tvAuthorInfoTitle = (TextView) convertView.findViewById(R.id.author_info_list_title);
                holder.tvAuthorInfoDate = (TextView) convertView.findViewById(R.id.author_info_list_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MagazineAuthorPageInfo itemData = listData.get(position);
            // A null element leaves a recycled row showing the text of the item it last displayed.
            if (itemData != null) {
                holder.tvAuthorInfoTitle.setText(itemData.getTitle());
                holder.tvAuthorInfoDate.setText(itemData.getCategoryName());
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tvAuthorInfoTitle;
            TextView tvAuthorInfoDate;
        }
    }

    /**
     * Clearing first keeps repeated calls from appending duplicates. For JSON whose content holds
     * three entries, the list ends with exactly those three, in order, and the adapter is
     * notified. If parsing yields null or a wrapper without content, nothing is added and the list
     * stays empty.
     */
    private void setData() {
        clearData();
        Type listType = new TypeToken<WrapperList<MagazineAuthorPageInfo>>() {}.getType();
        WrapperList<MagazineAuthorPageInfo> magazineInfoList = JSONUtils.fromJson(jsonString, listType);
        if (magazineInfoList == null || !magazineInfoList.hasContent()) {

        } else {
            int size = magazineInfoList.getContent().size();
            for (int i = 0; i < size; i++) {
                MagazineAuthorPageInfo magazineInfo = magazineInfoList.getContent().get(i);
                authorPageInfoList.add(magazineInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The null check is defensive, since the field is initialized at declaration.
     */
    public void clearData() {
        if (authorPageInfoList != null) {
            authorPageInfoList.clear();
        }
    }
}
