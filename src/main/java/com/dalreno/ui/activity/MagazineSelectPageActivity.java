/*
 * Lists magazine selection entries parsed from a JSON string passed in the extra
 * EXTRA_SELECTPAGE_INFO. onCreate reads the JSON, wires SelectPageInfoListAdapter to the shared
 * selectPageInfoList and registers a row click handler. It then calls setData, which clears the
 * list, fills it from the parsed wrapper and notifies the adapter. Tapping a row opens
 * MagazineSelectPageInfoActivity with the row's newUrl under the key magazineUrl.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.model.MagazineSelectPageInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MagazineSelectPageActivity extends BaseActivity {

    /**
     * Intent key for the JSON text of the entry list; it is read once in onCreate.
     */
    public static final String EXTRA_SELECTPAGE_INFO = "com.dalreno.extra.selectPage_info";
    public SelectPageInfoListAdapter adapter;
    private ListView mListView;
    private String jsonString;
    private TextView tv;
    /**
     * The adapter holds this list by reference, and setData changes it in place, relying on
     * notifyDataSetChanged to refresh the ListView.
     */
    public List<MagazineSelectPageInfo> selectPageInfoList = new ArrayList<MagazineSelectPageInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_page_list);

        mListView = (ListView) findViewById(R.id.magazine_page_content);
        jsonString = getIntent().getStringExtra(EXTRA_SELECTPAGE_INFO);
        Log.d("rerspone_page------------------", jsonString);
        // The adapter must exist before setData runs, because setData calls notifyDataSetChanged
        // on it.
        adapter = new SelectPageInfoListAdapter(this,selectPageInfoList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem result, which is an element of
                // selectPageInfoList.
                MagazineSelectPageInfo selectInfo = (MagazineSelectPageInfo) parent.getItemAtPosition(position);
                String magazineUrl = selectInfo.getNewUrl();
                //进入杂志选刊详情界面，传递杂志选刊详情的url
                Intent intent = new Intent(MagazineSelectPageActivity.this,MagazineSelectPageInfoActivity.class);
                intent.putExtra("magazineUrl", magazineUrl);
                startActivity(intent);
            }
        });

        setData();
    }

    // 在ListActivity Adapter ListView中添加选刊详情数据
    public class SelectPageInfoListAdapter extends BaseAdapter {

        private List<MagazineSelectPageInfo> listData;
        private Context mContext;

        public SelectPageInfoListAdapter(Context context, List<MagazineSelectPageInfo> list) {
            listData = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData == null ? null : listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as row ids, because the data carries no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered, and the ViewHolder stored
            // as its tag lets recycled rows reuse the TextViews already looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.magazine_selection_list_item_info, null, false);
                holder.tvSelectPageTitle = (TextView) convertView.findViewById(R.id.select_info_list_title);
                holder.tvSelectPageDate = (TextView) convertView.findViewById(R.id.select_info_list_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MagazineSelectPageInfo itemData = listData.get(position);
            // The second TextView, whose id names a date, shows the category name. A null element
            // leaves a recycled row with the previous item's text.
            if (itemData != null) {
                holder.tvSelectPageTitle.setText(itemData.getTitle());
                holder.tvSelectPageDate.setText(itemData.getCategoryName());
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvSelectPageTitle;
            TextView tvSelectPageDate;

        }
    }
    /**
     * Clearing first keeps repeated calls from duplicating rows. For a parsed wrapper holding two
     * entries, the list ends with those two, in order. A null result or a wrapper with no content
     * adds nothing, leaving the list empty.
     */
    private void setData() {
        clearData();
        Type listType = new TypeToken<WrapperList<MagazineSelectPageInfo>>() {}.getType();
        WrapperList<MagazineSelectPageInfo> selectInfoList = JSONUtils.fromJson(jsonString, listType);
        if (selectInfoList == null || !selectInfoList.hasContent()) {

        } else {
            int size = selectInfoList.getContent().size();
            for (int i = 0; i < size; i++) {
                MagazineSelectPageInfo magazineInfo = selectInfoList.getContent().get(i);
                selectPageInfoList.add(magazineInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The null check is defensive, since the field is initialized at declaration.
     */
    public void clearData() {
        if (selectPageInfoList != null) {
            selectPageInfoList.clear();
        }
    }
}
