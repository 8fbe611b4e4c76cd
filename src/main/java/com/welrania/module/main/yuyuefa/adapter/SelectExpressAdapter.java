/*
 * Supplies ListView rows for express companies, each showing order time, company, price table and
 * a radio button. Selection state lives on the ExpressCompanyDetailInfo items themselves:
 * refreshCheck flips one item's flag, getView reads the flags back into the radio buttons, and
 * getSelectData collects the selected ones. Flipping one item leaves the others alone, so several
 * can be selected at once.
 */
package com.welrania.module.main.yuyuefa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.entity.ExpressCompanyDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectExpressAdapter extends BaseAdapter{
	/**
	 * Replaced by the caller's list in the constructor and setList, so refreshCheck changes the
	 * caller's own item objects.
	 */
	private List<ExpressCompanyDetailInfo> expressList=new ArrayList<ExpressCompanyDetailInfo>();
	private TextView tv_selectexpress,tv_expresstimepoint,tv_pricetable;
	private RadioButton radiobtn;
	private Context context;
	private int checkedIndex = -1;
	ListView mListView;
	public SelectExpressAdapter(Context context, List<ExpressCompanyDetailInfo> expresslist) {
		this.expressList = expresslist;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return expressList.size();
	}

	@Override
	public Object getItem(int position) {
		return expressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setList.
		return position;
	}

	/**
	 * Every field of the row, including the radio state, is rebound from the item at this position
	 * on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linear = null;
		if (convertView == null) {
			linear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_selectexpresscompany_item, null);
			tv_selectexpress = (TextView) linear.findViewById(R.id.tv_selectexpress);
			tv_expresstimepoint=(TextView) linear.findViewById(R.id.tv_expresstimepoint);
			tv_pricetable=(TextView) linear.findViewById(R.id.tv_pricetable);
			radiobtn=(RadioButton) linear.findViewById(R.id.radio_select);
		} else {
			linear=(LinearLayout) convertView;
			// a recycled row must bind its own child views
			tv_selectexpress = (TextView) linear.findViewById(R.id.tv_selectexpress);
			tv_expresstimepoint=(TextView) linear.findViewById(R.id.tv_expresstimepoint);
			tv_pricetable=(TextView) linear.findViewById(R.id.tv_pricetable);
			radiobtn=(RadioButton) linear.findViewById(R.id.radio_select);
		}
		
		tv_expresstimepoint.setText(expressList.get(position).getOrdertime());
		radiobtn.setChecked(expressList.get(position).isSelected());
		tv_selectexpress.setText(expressList.get(position).getExpress());
		tv_pricetable.setText(expressList.get(position).getPricetable());
		
		return linear;
	}

	public void setList(List<ExpressCompanyDetailInfo> expresslist) {
		this.expressList = expresslist;
		// Redraws the rows against the new list right away.
		notifyDataSetChanged();
	}
	/**
	 * Flips the selected flag of the item at position. It does not notify the list, so the radio
	 * button shows the change on the next getView.
	 */
	public void refreshCheck(int position) {
		if (expressList.get(position).isSelected()) {
			expressList.get(position).setSelected(false);
		}else {
			expressList.get(position).setSelected(true);
		}
		
	}
	/**
	 * Returns a new list of selected items in list order; empty when none are selected.
	 */
	public List<ExpressCompanyDetailInfo> getSelectData() {
		List<ExpressCompanyDetailInfo> list_selected = new ArrayList<>();
		for (ExpressCompanyDetailInfo expressCompanyDetailInfo : expressList) {
			if (expressCompanyDetailInfo.isSelected()) {
				list_selected.add(expressCompanyDetailInfo);
			}
		}
		return list_selected;
	}

}
