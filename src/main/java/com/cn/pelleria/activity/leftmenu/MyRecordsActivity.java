/*
 * Lists the member's consumption records. init posts the stored member id, parses the reply with
 * Gson as a JSON array of RecordEntity, and hands the list to RecordsAdapter. An empty reply, an
 * empty array or error code "206" shows the no-records text together with the reload area; any
 * other failure shows only the reload area. The adapter builds each row from two styled text
 * spans.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.entity.RecordEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyRecordsActivity extends BaseActivity {

    private Context        mContext;
    private ListView       mRecordList;
    private TextView       mEmptyView;
    private RecordsAdapter mRecordsAdapter;

    /**
     * Hidden in initView and shown again only when loading fails or finds no records.
     */
    private LinearLayout mReloadLayout;
    private TextView     mReloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myrecord_layout);
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void initView() {
        setTitle("消费记录");
        mRecordList = (ListView) findViewById(R.id.record_list);
        mEmptyView = (TextView) findViewById(R.id.loading_null);
        mEmptyView.setText(getString(R.string.message_null_records));
        mReloadLayout = (LinearLayout) findViewById(R.id.loading_reload_layout);
        mReloadView = (TextView) findViewById(R.id.loading_reload);
        mReloadLayout.setVisibility(View.GONE);
        mReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        super.initView();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
    }

    @Override
    protected void init() {
        super.init();
        // The adapter starts with a null list, and getCount reports 0 for it, so the list stays
        // empty until setData runs.
        mRecordsAdapter = new RecordsAdapter(null);
        mRecordList.setAdapter(mRecordsAdapter);
        String memberID = AppData.getInstance().getString("memberid", "");
        VmxParams params = new VmxParams();
        params.put("memberId", memberID);
        VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appConsumption/appFindConsumptionList.do", params, new VmatrixHandlerLogic.OnOrderHandleListener() {
            @Override
            public void onSuccess(String msg) {
                mReloadLayout.setVisibility(View.GONE);
                // An empty reply is treated the same as an empty array: the reload area appears
                // and the no-records text becomes the list's empty view.
                if (TextUtils.isEmpty(msg)) {
                    mReloadLayout.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecordList.setEmptyView(mEmptyView);
                } else {
                    Gson gson = new Gson();
                    // The generic ArrayList<RecordEntity> type is captured through a TypeToken
                    // subclass, because a class literal cannot carry the element type for Gson.
                    java.lang.reflect.Type type = new TypeToken<ArrayList<RecordEntity>>() {
                    }.getType();
                    List<RecordEntity> entity = gson.fromJson(msg, type);
                    if (entity.size() > 0) {
                        mRecordsAdapter.setData(entity);
                        mRecordsAdapter.notifyDataSetChanged();
                        // The empty view is cleared so the populated list is not swapped for the
                        // no-records text.
                        mRecordList.setEmptyView(null);
                    } else {
                        mReloadLayout.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.VISIBLE);
                        mRecordList.setEmptyView(mEmptyView);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                // Code "206" is handled as "no records" rather than as an error, so it shows the
                // empty text as well as the reload area.
                if (errorCode.equals("206")) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mReloadLayout.setVisibility(View.VISIBLE);
                    mRecordList.setEmptyView(mEmptyView);
                } else {
                    mReloadView.setVisibility(View.VISIBLE);
                    mReloadLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Keeps the list reference exactly as given to the constructor or setData. addData appends to
     * that list, so a mutable list must already be set, since the constructor is passed null.
     */
    public class RecordsAdapter extends BaseAdapter {

        private List<RecordEntity> mList;

        public RecordsAdapter(List<RecordEntity> list) {

            mList = list;

        }

        public void setData(List<RecordEntity> list) {
            mList = list;
        }

        public void addData(List<RecordEntity> list) {
            mList.addAll(list);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyRecordsActivity.this).inflate(R.layout.activity_myrecord_item_layout, null);
                holder = new ViewHolder();
                holder.mSunmemberView = (TextView) convertView.findViewById(R.id.record_sunmember);
                holder.mPlaceView = (TextView) convertView.findViewById(R.id.record_place);
                holder.mMoneyView = (TextView) convertView.findViewById(R.id.record_money);
                holder.mTimeView = (TextView) convertView.findViewById(R.id.record_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecordEntity entity = mList.get(position);
            String sub_member = "";
            String arrive_place_name = "";
            // Type "3" shows only the place line. Type "2" also shows a line prefixed with
            // getDaodian. Any other type shows only the place line, with one space before the
            // suffix where type "3" has two.
            if (entity.getType().equals("3")) {
                holder.mSunmemberView.setVisibility(View.GONE);
                arrive_place_name = entity.getShopName() + "  消费";
            } else if (entity.getType().equals("2")) {
                holder.mSunmemberView.setVisibility(View.VISIBLE);
                sub_member = entity.getDaodian() + " 在  ";
                arrive_place_name = entity.getShopName() + " 消费";
            } else {
                holder.mSunmemberView.setVisibility(View.GONE);
                arrive_place_name = entity.getShopName() + " 消费";
            }

            // The shop name is styled with record_style1 and the rest with record_style0. For shop
            // "ABC" and type "3", "ABC  消费" has length 7, so style1 covers 0 to 3 and style0
            // covers 3 to 7.
            SpannableString sp = new SpannableString(arrive_place_name);
            int h = sp.length();
            Log.i("records", "h = " + h);
            int i = entity.getShopName().length();
            Log.i("records", "i = " + i);
            sp.setSpan(new TextAppearanceSpan(mContext, R.style.record_style0), entity.getShopName().length(),
                    sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new TextAppearanceSpan(mContext, R.style.record_style1), 0, entity.getShopName().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int j = sp.length() - entity.getShopName().length();
            Log.i("records", "j = " + j);
            // The same two-style split is applied to the second line at the getDaodian length.
            // When this line is skipped, a recycled row's old text stays in the view, which is
            // hidden.
            if (!TextUtils.isEmpty(sub_member)) {
                SpannableString sp0 = new SpannableString(sub_member);
                int k = entity.getShopName().length();
                Log.i("records", "k = " + k);
                sp0.setSpan(new TextAppearanceSpan(mContext, R.style.record_style0), entity.getDaodian().length(),
                        sp0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp0.setSpan(new TextAppearanceSpan(mContext, R.style.record_style1), 0, entity.getDaodian().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int l = sp0.length() - entity.getShopName().length();
                Log.i("records", "l = " + l);
                holder.mSunmemberView.setText(sp0, TextView.BufferType.SPANNABLE);
            }
            holder.mPlaceView.setText(sp, TextView.BufferType.SPANNABLE);

            // The amount is placed into the common_yuan format string, so the currency text comes
            // from resources.
            holder.mMoneyView.setText(getString(R.string.common_yuan, entity.getConsumption()));
            holder.mTimeView.setText(entity.getConsumptionTime());
            return convertView;
        }

        class ViewHolder {
            TextView mSunmemberView;
            TextView mPlaceView;
            TextView mMoneyView;
            TextView mTimeView;
        }
    }

}
