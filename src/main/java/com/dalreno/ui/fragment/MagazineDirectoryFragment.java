/*
 * Shows a two-level magazine category directory and opens a category page when a grid cell is
 * tapped. Each onResume calls getData, which asks MagazineDirectoryAPI for all categories;
 * onComplete keeps the raw text, and setData sorts the parsed MagazineInfo items into listGrade0
 * and listGrade1 by grade. ListViewAdapter makes one row per grade-0 item, and each row's GridView
 * gets a GridViewAdapter over the grade-1 items whose parent equals that item's id. A tap in a
 * grid calls getDirPageData with the cell's category id, which requests that page and starts
 * MagazineDirPageActivity with the response.
 */
package com.dalreno.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.MagazineInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.MagazineDirPageAPI;
import com.dalreno.net.api.MagazineDirectoryAPI;
import com.dalreno.ui.activity.MagazineDirPageActivity;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MagazineDirectoryFragment extends BaseFragment implements RequestListener {
    public static final String STAT_TAG = "BaiduMobstat_MagazineDirectoryFragment";

    // 数据接口调用
    private RequestListenerWrapper mRequestListener;
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;

    /**
     * Raw text of the last directory response; setData parses this field, so onComplete sets it
     * before calling setData.
     */
    String resultData;
    
    /**
     * Both are assigned by each GridViewAdapter constructor, so they stay null until a grid row is
     * bound and are set again for every row bound.
     */
    private DisplayImageOptions mDisplayOptions;
    private ImageLoader mImageLoader;

    // 杂志的标签
    List<MagazineInfo> listGrade0 = new ArrayList<MagazineInfo>();
    /**
     * Grade-1 items are kept in one flat list; each row finds its children by scanning it for a
     * matching parent id.
     */
    List<MagazineInfo> listGrade1 = new ArrayList<MagazineInfo>();

    /**
     * Refills both lists from resultData by grade, and items of any other grade are dropped;
     * grades 0, 1 and 2 put one item in each list and skip the third.
     */
    private void setData() {
        // The lists are emptied first, so an unparsable or empty response leaves both empty and
        // the directory shows no rows.
        clearData();
        // 将返回数据封装为杂志对象
        Type type = new TypeToken<WrapperList<MagazineInfo>>() {
        }.getType();
        WrapperList<MagazineInfo> wrapperList = JSONUtils.fromJson(resultData, type);

        if (wrapperList != null && wrapperList.hasContent()) {
            int size = wrapperList.getContent().size();
            for (int i = 0; i < size; i++) {
                MagazineInfo info = wrapperList.getContent().get(i);
                int grade = info.getGrade();
                switch (grade) {
                    case 0:
                        listGrade0.add(info);
                        break;
                    case 1:
                        listGrade1.add(info);
                        break;
                }
            }
        }
        // Only the outer adapter is notified, also when the lists were only emptied. The grids get
        // fresh adapters when their rows are next bound.
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_magazine_list, container, false);

        mListView = (ListView) view.findViewById(R.id.magazine_list_content);
        mListView.setDividerHeight(0);

        // 初始化标签列表页面
        mListViewAdapter = new ListViewAdapter(listGrade0, listGrade1, getActivity());

        // ListViewAdapter holds listGrade0 and listGrade1 themselves, so later setData calls reach
        // it without setting a new adapter.
        mListView.setAdapter(mListViewAdapter);
        return view;
    }

    /**
     * Requests the whole directory in one call with fixed arguments 0, 0, 50 and 1; the reply
     * comes to this fragment's onComplete. onResume calls it, so every return to the fragment
     * reloads the directory.
     */
    public void getData() {
        // 获取用户信息
        AccountManager am = AccountManager.get(getActivity());
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        MagazineDirectoryAPI api = new MagazineDirectoryAPI(getActivity(), authToken);
        mRequestListener = new RequestListenerWrapper(this);
        // 请求数据
        api.showMagazine(0l, 0l, 50, 1, mRequestListener);
    }

    /**
     * Empties both lists in place so ListViewAdapter keeps referring to the same list objects.
     */
    public void clearData() {
        if (listGrade0 != null) {
            listGrade0.clear();
        }
        if (listGrade1 != null) {
            listGrade1.clear();
        }
    }

    @Override
    public void onComplete(Object response) {
        // Stored first because setData reads resultData rather than taking the response as an
        // argument.
        resultData = response.toString();
        setData();
    }

    /**
     * A failed directory request leaves both lists and the rows as they were.
     */
    @Override
    public void onException(RequestException e) {

    }

    /**
     * Page timing started here is closed by onPageEnd in onPause; getData then reloads the
     * directory.
     */
    @Override
    public void onResume() {
        Log.w(STAT_TAG, "MagazineDirectoryFragment.OnResume()");
        super.onResume();
        // 统计
        StatService.onPageStart(getActivity(), "MagazineDirectoryFragment");
        getData();
    }

    @Override
    public void onPause() {
        Log.w(STAT_TAG, "MagazineDirectoryFragment.onPause()");
        super.onPause();
        // 统计事件结束
        StatService.onPageEnd(getActivity(), "MagazineDirectoryFragment");
    }

    /**
     * ListView的Adapter
     */
    public class ListViewAdapter extends BaseAdapter {

        /**
         * These are the fragment's own listGrade0 and listGrade1 objects, not copies.
         */
        private List<MagazineInfo> grade0;
        private List<MagazineInfo> grade1;
        private Context mContext;

        public ListViewAdapter(List<MagazineInfo> list0, List<MagazineInfo> list1, Context context) {

            this.grade0 = list0;
            this.grade1 = list1;
            this.mContext = context;

        }

        /**
         * One row per grade-0 item; grade-1 items appear only inside the rows' grids.
         */
        @Override
        public int getCount() {

            return grade0 == null ? 0 : grade0.size();
        }

        @Override
        public Object getItem(int position) {

            return grade0 == null ? null : grade0.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Built fresh on every bind, so a recycled row's grid shows only the children of the
            // parent it is now bound to.
            List<MagazineInfo> matchedGrade1List = new ArrayList<MagazineInfo>();
            // A row is inflated only when there is none to recycle; its holder is stored as the
            // tag for reuse.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_magazine_list_item,
                        null, false);
                holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 取出二级标签匹配相应一级标签
            MagazineInfo magazineInfo = grade0.get(position);
            // Scans every grade-1 item for each bound row; for a parent with id 5 and grade-1
            // parents 5, 3, 5, the first and third are collected in list order.
            int id = magazineInfo.getId();
            for (int i = 0, size = grade1.size(); i < size; i++) {
                int parentId = grade1.get(i).getParent();
                if (id == parentId) {
                    matchedGrade1List.add(grade1.get(i));
                }
            }

            if (magazineInfo != null) {
            	
                if (holder.gridView != null) {
                	
                    // A new grid adapter is made on every bind, and its constructor also resets
                    // the fragment's image loader fields.
                    GridViewAdapter gridViewAdapter = new GridViewAdapter(mContext, matchedGrade1List);
                    holder.gridView.setAdapter(gridViewAdapter);
                    
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // getItemAtPosition goes through the grid's adapter, so this is the
                            // grade-1 category shown in the tapped cell.
                            MagazineInfo info = (MagazineInfo) parent.getItemAtPosition(position);
                            int categoryId = info.getId();
                            // The category id, not the cell position, picks the page to load.
                            getDirPageData(categoryId);
                        }
                    });
                    
                }
            }

            return convertView;
        }
        
        /**
         * Loads one category page by id and opens MagazineDirPageActivity with the raw response.
         * Failures are ignored, so nothing opens; nor does an answer that comes after the fragment
         * has left.
         */
        public void getDirPageData(int id) {
            
            // Each request uses the token of whatever account is the default at call time.
            AccountManager am = AccountManager.get(getActivity());
            AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
            MagazineDirPageAPI api = new MagazineDirPageAPI(getActivity(), authToken);

            RequestListener listener = new RequestListener() {

                @Override
                public void onComplete(Object response) {
                    Log.d("DirPageResponse", response.toString());
                    // When the fragment is no longer attached, getActivity can return null and
                    // startActivity would throw IllegalStateException, so the response is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), MagazineDirPageActivity.class);
                    // The raw response text goes to the activity unparsed, as one string extra.
                    intent.putExtra("com.dalreno.extra.dirPage_info", response.toString());
                    startActivity(intent);
                }

                @Override
                public void onException(RequestException e) {
                    
                }
            };
            
            RequestListenerWrapper requestListener = new RequestListenerWrapper(listener);
            // Only the category id is sent, with none of the paging arguments getData uses.
            api.showMagazineDirPage(id, requestListener);
        }

        private class ViewHolder {

            GridView gridView;
        }
    }

    /**
     * Shows one cell per grade-1 child of a single grade-0 row, over the matched list
     * ListViewAdapter built for that bind.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<MagazineInfo> grade1;

        public GridViewAdapter(Context context, List<MagazineInfo> data) {

            this.mContext = context;
            this.grade1 = data;

            // These write the enclosing fragment's shared fields, which every new grid adapter
            // assigns again.
            mImageLoader = ImageLoader.getInstance();
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        }

        @Override
        public int getCount() {

            return grade1 == null ? 0 : grade1.size();
        }

        @Override
        public Object getItem(int position) {

            return grade1 == null ? null : grade1.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A cell is inflated only when there is none to recycle; its holder is stored as the
            // tag so reuse skips the lookups.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_magazine_grid_item, null,
                        false);

                holder.imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
                holder.textView = (TextView) convertView.findViewById(R.id.ItemText);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // This is the adapter's own field, the matched child list, not the fragment's
            // listGrade1.
            if (grade1 != null) {

                MagazineInfo magazineInfo = grade1.get(position);

                if (holder.imageView != null) {

                    String imageUrl = magazineInfo.getLogo();
                    // A null logo shows the bundled default thumbnail directly instead of going
                    // through the image loader.
                    if (imageUrl != null) {
                        mImageLoader.displayImage(imageUrl, holder.imageView, mDisplayOptions);
                    } else {
                        holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.default_thumbnail));
                    }
                }

                if (holder.textView != null) {

                    // The category name is the cell label.
                    holder.textView.setText(magazineInfo.getName());
                }
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            TextView textView;
        }
    }

}
