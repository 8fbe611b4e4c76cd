/*
 * Shows an approval screen listing ten generated employee rows. onCreate sets the title, attaches
 * MyAdapter to the ListView and then calls getJia, which stores the rows in mShenPiData. MyAdapter
 * reads the row count and each row's fields from mShenPiData.Row by position and binds them into
 * recycled item views through ViewHolder.
 */
package com.welrania.module.me.shenpi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.base.LoadingAct;
import com.welrania.module.me.data.ShenPi_YuanGongData;
import com.welrania.module.me.data.ShenPi_YuanGongRow;
import com.welrania.ui.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class MeShenPi_YGActivity extends LoadingAct {

	MyTitleView myTitleView;
	 ListView lv;
	private MyAdapter mMyAdapter;
	private ShenPi_YuanGongData mShenPiData;
	/**
	 * After getJia this refers to the same list object as mShenPiData.Row.
	 */
	List<ShenPi_YuanGongRow> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_shenpi_yuangong);
		myTitleView = (MyTitleView) findViewById(R.id.title);
		myTitleView.setContent("我的审批", true, false, null);

		lv = (ListView) findViewById(R.id.shenpi_yuangong_row);

		// The adapter is attached before getJia runs. getCount returns 0 while mShenPiData or its
		// Row is null; the list counts its rows again when it is attached to the window.
		mMyAdapter = new MyAdapter();
		lv.setAdapter(mMyAdapter);
		getJia();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * Each call replaces mShenPiData and list with new objects, then builds ten rows numbered 0
	 * to 9. For example, row 3 gets Phone "1234567893". The return value is the same object held
	 * in mShenPiData.
	 */
	public ShenPi_YuanGongData getJia() {
		mShenPiData = new ShenPi_YuanGongData();
		list = new ArrayList<ShenPi_YuanGongRow>();
		for (int i = 0; i < 10; i++) {
			ShenPi_YuanGongRow lShenPi_YuanGongRow = new ShenPi_YuanGongRow();
			lShenPi_YuanGongRow.Name = "李四" + i;
			lShenPi_YuanGongRow.Phone = "123456789" + i;
			lShenPi_YuanGongRow.Address = "";
			lShenPi_YuanGongRow.OrderNumber = "示例路与样本大道交汇" + i;
			lShenPi_YuanGongRow.Time = "时间" + i;
			lShenPi_YuanGongRow.Status = "1";
			list.add(lShenPi_YuanGongRow);
		}
		mShenPiData.Row = list;
		return mShenPiData;
	}

	/**
	 * Reads rows straight from mShenPiData, so the list shows whatever getJia last stored there.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mShenPiData != null) {
				if (mShenPiData.Row != null) {
					return mShenPiData.Row.size();
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Fixed values here mean callers must read a row from mShenPiData.Row by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Item views are only inflated when there is no recycled view; a null parent means
			// inflate does not apply the item root's layout parameters.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(
								R.layout.activity_me_shenpi_yuangong_adapter_dai_wei,
								null);

				mViewHolder = new ViewHolder();

				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.me_shenpi_name);
				mViewHolder.phone = (TextView) convertView
						.findViewById(R.id.me_shenpi_phone);
				mViewHolder.ordernumber = (TextView) convertView
						.findViewById(R.id.me_shenpi_ordertime);
				mViewHolder.orderTime = (TextView) convertView
						.findViewById(R.id.me_shenpi_time);
				mViewHolder.Status = (TextView) convertView
						.findViewById(R.id.me_shenpi_status);
				mViewHolder.Address = (TextView) convertView
						.findViewById(R.id.me_shenpi_address);
				// The holder travels with the view, so a recycled view skips the findViewById
				// lookups below.
				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Each field is read by position, which stays below Row.size() because getCount
			// reports that size.
			mViewHolder.name
					.setText(mShenPiData.Row.get(position).Name);
			mViewHolder.phone
					.setText(mShenPiData.Row.get(position).Phone);
			mViewHolder.ordernumber
					.setText(mShenPiData.Row.get(position).OrderNumber);
			mViewHolder.orderTime
					.setText(mShenPiData.Row.get(position).Time);
			mViewHolder.Status
					.setText(mShenPiData.Row.get(position).Status);
			mViewHolder.Address.setText(mShenPiData.Row.get(position).Address);
			return convertView;
		}

	}

	/**
	 * Caches the six text views of one item view so binding can fill them directly.
	 */
	class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView ordernumber;
		public TextView orderTime;
		public TextView Status;
		public TextView Address;
	}

}
