/*
 * A full-screen popup lets the user pick a date and an hour range, then reports the choice as
 * text. Each constructor first fills the fields, from a date string or from the current time, and
 * then calls initView, which copies those fields into the DatePickerLayout, so that order must
 * hold. The layout calls onValueChange with new values, which overwrite the fields. Confirm
 * dismisses the popup and may send a string such as "2020-05-03 08点-10点", while cancel only
 * dismisses it.
 */
package com.welrania.ui.timeview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pelvetec.express.R;
import com.welrania.tools.CommonTools;

import java.util.Calendar;

/**
 * 时间选择框
 */
public class SelectDatePopwindow extends PopupWindow implements View.OnClickListener,
		DatePickerLayout.OnValueChangeListener {
	private IOnDateChangeListener listener;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int hour2;
	private int minute;
	private DatePickerLayout datePicker;
	/**
	 * Set by setDefaultDate and onValueChange; setData leaves it alone, so a popup seeded from a
	 * valid string sends nothing on confirm until the picker reports a change.
	 */
	private boolean hasChanged = false;

	public SelectDatePopwindow(Context mContext, IOnDateChangeListener listener) {
		super(mContext);
		this.listener = listener;
		// Without a date the picker starts at the current time.
		setDefaultDate();
		initView(mContext);
	}

	public SelectDatePopwindow(Context context, IOnDateChangeListener listener, String date) {
		super(context);
		this.listener = listener;
		setData(date);
		initView(context);
	}

	/**
	 * @param date
	 *            时间，前10位为 yyyy-MM-dd，其后为以"-"分隔的起止小时；为空、不含"-"或不足10位时默认显示当前时间，
	 *            无结束小时时为开始小时后一小时
	 */
	public void setData(String date) {
		if (TextUtils.isEmpty(date) || !date.contains("-") || date.replaceAll(" ", "").trim().length() < 10) {
			setDefaultDate();
			return;
		}
		String noSpaces = date.replaceAll(" ", "").trim();

		// Assumes the first ten characters are yyyy-MM-dd, so "2020-05-03" splits into "2020",
		// "05" and "03".
		String[] dayParts = noSpaces.subSequence(0, 10).toString().split("-");
		year = CommonTools.string2int(dayParts[0]);
		// Stored zero-based like Calendar.MONTH: "05" gives 4, and "00" gives (0 - 1 + 12) % 12 =
		// 11.
		month = (CommonTools.string2int(dayParts[1]) - 1 + 12) % 12;
		day = CommonTools.string2int(dayParts[2]);

		// After spaces are removed, "2020-05-03 08-10" leaves "08-10" here, giving hour 8 and
		// hour2 10; without an end hour, hour2 is the hour after hour.
		String[] hourParts = noSpaces.subSequence(10, noSpaces.length()).toString().split("-");
		hour = CommonTools.string2int(hourParts[0]);
		hour2 = hourParts.length > 1 ? CommonTools.string2int(hourParts[1]) : hour + 1;
	}

	private void setDefaultDate() {
		hasChanged = true;
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		// The end hour does not wrap, so at 23:xx hour2 becomes 24.
		hour2 = c.get(Calendar.HOUR_OF_DAY) + 1;
		minute = c.get(Calendar.MINUTE);
	}

	private void initView(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_select_date, null);
		datePicker = (DatePickerLayout) view.findViewById(R.id.datepickerLayout);
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.popwindow_bg));
		setBackgroundDrawable(dw);
		view.findViewById(R.id.time_queding).setOnClickListener(this);
		view.findViewById(R.id.time_cancel).setOnClickListener(this);
		datePicker.setOnValueChangeListener(this);
		// 初始化时间
		datePicker.setYear(year);
		datePicker.setMonth(month);
		datePicker.setMonthOfDay(day);
		datePicker.setHour(hour);
		datePicker.setHour2(hour2);
		datePicker.setMinute(minute);

		// Called after every setter so the picker redraws with the complete set of values.
		datePicker.refresh();
	}

	public interface IOnDateChangeListener {
		void onDateChange(String date);
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time_queding) {
			this.dismiss();
			// A missing listener or an unchanged selection only dismisses the popup.
			if (listener != null && hasChanged) {

				StringBuilder sb = new StringBuilder();
				// month + 1 turns the zero-based month back into a calendar month, so 4 is written
				// as "05".
				sb.append(year).append("-").append(getDates(month + 1));
				sb.append("-").append(getDates(day)).append(" ");
				sb.append(getDates(hour)).append("点").append("-").append(getDates(hour2)).append("点");
				listener.onDateChange(sb.toString());
			}
		} else if (v.getId() == R.id.time_cancel) {
			this.dismiss();
		}
	}

	private String getDates(int date) {
		// Pads single digits to two, so 5 gives "05" and 12 stays "12".
		return date >= 10 ? String.valueOf(date) : "0" + date;
	}

	@Override
	public void onValueChange(int year, int month, int day, int hour, int hour2) {
		hasChanged = true;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.hour2 = hour2;
	}
}
