/*
 * Combines six NumberPickers (year, month, day, a start hour, an end hour and minute) into one
 * view for choosing a moment no earlier than the moment the view was built. initData takes that
 * moment as the base and builds the labels. initViews wires the pickers into a cascade:
 * resetMothPicker feeds resetDayPicker, which feeds resetHourPicker, which feeds resetMinutePicker
 * and resetHourPicker2. Each level's lower bound is raised to the base only while every higher
 * level sits on it. The mSelected*Index fields are the shared state, because each picker's value
 * is that index. Setters only store indexes, refresh validates them and rebuilds every picker, and
 * each picker change is reported through OnValueChangeListener.
 */
package com.welrania.ui.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvetec.express.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

public class DatePickerLayout extends FrameLayout {

    /**
     * mHourPicker2 is the end hour: its values run up to 24, and resetHourPicker2 ties it to the
     * start hour.
     */
    private NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mHourPicker2, mMinPicker;

    /**
     * Zero-based month as Calendar.MONTH gives it; the month picker's value equals this index and
     * its labels show index + 1.
     */
    private int mSelectedMonthIndex;

    /**
     * Zero-based day of month; getMonthOfDay and the listener report index + 1.
     */
    private int mSelectedDayIndex;

    /**
     * Start hour is 0..23; the end hour can reach 24 and is reset to start + 1 whenever
     * resetHourPicker2 runs.
     */
    private int mSelectedHourIndex, mSelectedHourNextIndex;

    private int mSelectedMinuteIndex;

    /**
     * Offset from YEAR_BASE in 0..YEAR_COUNT; 0 means the base year, which every "current" check
     * tests.
     */
    private int mSelectedYearIndex;

    /**
     * Label list i names picker value min + i, so after each rebuild its length must equal max -
     * min + 1 of its picker.
     */
    private ArrayList<String> mYearShowArr = new ArrayList<>();
    private ArrayList<String> mMonthShowArr = new ArrayList<>();
    private ArrayList<String> mDayShowArr = new ArrayList<>();
    private ArrayList<String> mHourShowArr = new ArrayList<>();
    private ArrayList<String> mHourShowArr2 = new ArrayList<>();
    private ArrayList<String> mMinShowArr = new ArrayList<>();

    /**
     * One-based numbers of the 31-day months, matched against mSelectedMonthIndex + 1 in
     * resetDayPicker.
     */
    private static final ArrayList<Integer> mBigMonth = new ArrayList<Integer>() {{
        add(1);
        add(3);
        add(5);
        add(7);
        add(8);
        add(10);
        add(12);
    }};

    /**
     * These flags record whether the previous selection sat on the construction moment at each
     * level. Lower pickers are rebuilt only when the selection crosses that boundary, not on every
     * scroll; the day picker, whose length follows the month and year, on every change of those.
     */
    private boolean isLastSelectCurrentMonth = false;
    private boolean isLastSelectCurrentYear = false;
    private boolean isLastSelectCurrentDay = false;
    private boolean isLastSelectCurrentHour = false;
    private boolean isLastSelectCurrentHourNext = false;
    private boolean isLastSelectCurrentMin = false;

    /**
     * May stay null; callBackValueChange checks before calling it.
     */
    private OnValueChangeListener mValueChangeLisnter;

    /**
     * Used as the year picker's max index, so eleven years are offered, YEAR_BASE through
     * YEAR_BASE + 10, matching the labels built in initData.
     */
    private static final int YEAR_COUNT = 10;

    /**
     * Snapshot of the construction time, taken once in initData. HOUR_BASE_NEXT is the exception:
     * resetHourPicker2 rewrites it on every call.
     */
    private int YEAR_BASE;
    private int MONTH_BASE;
    private int DAY_BASE;
    private int HOUR_BASE;
    private int HOUR_BASE_NEXT;
    private int MIN_BASE;

    public DatePickerLayout(Context context) {
        super(context);
        // initData must run first, because initViews reads the base indexes and the year labels
        // that it fills.
        initData();
        initViews();
    }

    public DatePickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
        initViews();
    }

    public DatePickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
        initViews();

    }

    private void initViews() {
        // Inflated with no parent, so the root's own layout attributes are dropped and addView at
        // the end gives it FrameLayout's default parameters.
        View layout = LayoutInflater.from(getContext()).inflate(
                R.layout.date_pick_layout, null);


        mYearPicker = (NumberPicker) layout.findViewById(R.id.year_picker);
        // With the text field unable to take focus, values change only by scrolling, never by
        // typed input.
        mYearPicker.getInputeditText().setFocusable(false);

        mMonthPicker = (NumberPicker) layout.findViewById(R.id.month_picker);
        mMonthPicker.getInputeditText().setFocusable(false);

        mDayPicker = (NumberPicker) layout.findViewById(R.id.day_picker);
        mDayPicker.getInputeditText().setFocusable(false);

        mHourPicker = (NumberPicker) layout.findViewById(R.id.hour_picker);
        mHourPicker.getInputeditText().setFocusable(false);
        mHourPicker2 = (NumberPicker) layout.findViewById(R.id.hour_picker2);
        mHourPicker2.getInputeditText().setFocusable(false);
        mMinPicker = (NumberPicker) layout.findViewById(R.id.minute_picker);
        mMinPicker.getInputeditText().setFocusable(false);

        mYearPicker.setMinValue(0);
        mYearPicker.setMaxValue(YEAR_COUNT);
        mYearPicker.setValue(mSelectedYearIndex);
        mYearPicker.setDisplayedValues(mYearShowArr.toArray(new String[mYearShowArr.size()]));
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelectedYearIndex = newVal;
                // Back in the current year, a selection now in the past is pulled back to now first.
                isIllegal();
                // Computed after isIllegal, so if it pulled the selection back to the base these
                // flags all come out true.
                boolean isCurrentYear = (mSelectedYearIndex == 0);
                boolean isCurrentYearMonth = isCurrentYear && (mSelectedMonthIndex == MONTH_BASE);
                boolean isCurrentYearMonthDay = isCurrentYearMonth && (mSelectedDayIndex == DAY_BASE);
                boolean isCurrentYearMonthDayHour = isCurrentYearMonthDay && (mSelectedHourIndex == HOUR_BASE);
                boolean isCurrentYearMonthDayHourMine = isCurrentYearMonthDayHour && (mSelectedMinuteIndex == MIN_BASE);
                // Leaving the base year lowers the month minimum to 0; entering it raises the
                // minimum to MONTH_BASE. Both go through resetMothPicker, which rebuilds the days
                // and, on a boundary change, the hours and minutes.
                if (isLastSelectCurrentYear && !isCurrentYear) {
                    isLastSelectCurrentYear = false;
                    resetMothPicker(false, isCurrentYearMonth, isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMine, false);
                } else if (!isLastSelectCurrentYear && isCurrentYear) {
                    isLastSelectCurrentYear = true;
                    resetMothPicker(true, isCurrentYearMonth, isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMine, false);
                } else {
                    isLastSelectCurrentYear = isCurrentYear;
                    // February's day count depends on the year.
                    resetDayPicker(isCurrentYearMonth, isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMine, false);
                }
                callBackValueChange();
            }
        });

        // All flags true, so on first display every picker starts bounded by the base moment; the
        // flags start false, so every boundary branch below fires once and sets them.
        resetMothPicker(true, true, true, true, true, false);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelectedMonthIndex = newVal;
                // Back in the current month, a selection now in the past is pulled back to now first.
                isIllegal();
                boolean isCurrentYearMonth = (mSelectedYearIndex == 0) && (mSelectedMonthIndex == MONTH_BASE);
                boolean isCurrentYearMonthDay = isCurrentYearMonth && (mSelectedDayIndex == DAY_BASE);
                boolean isCurrentYearMonthDayHour = isCurrentYearMonthDay && (mSelectedHourIndex == HOUR_BASE);
                boolean isCurrentYearMonthDayHourMine = isCurrentYearMonthDayHour && (mSelectedMinuteIndex == MIN_BASE);
                // The first argument is true, so the end hour's minimum becomes the current start
                // hour + 1 rather than 2.
                resetHourPicker2(true, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMine, false);

                // This listener tracks the combined year-and-month boundary in
                // isLastSelectCurrentMonth.
                if (isLastSelectCurrentMonth && !isCurrentYearMonth) {
                    isLastSelectCurrentMonth = false;
                    resetDayPicker(false, isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMine, false);
                } else if (!isLastSelectCurrentMonth && isCurrentYearMonth) {
                    isLastSelectCurrentMonth = true;
                    resetDayPicker(true, isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMine, false);
                } else {
                    isLastSelectCurrentMonth = isCurrentYearMonth;
                    // The day count depends on the month.
                    resetDayPicker(isCurrentYearMonth, isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMine, false);
                }
                callBackValueChange();
            }
        });
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelectedDayIndex = newVal;
                boolean isCurrentYearMonth = (mSelectedYearIndex == 0) && (mSelectedMonthIndex == MONTH_BASE);
                boolean isCurrentYearMonthDay = isCurrentYearMonth && (mSelectedDayIndex == DAY_BASE);
                boolean isCurrentYearMonthDayHour = isCurrentYearMonthDay && (mSelectedHourIndex == HOUR_BASE);
                boolean isCurrentYearMonthDayHourMin = isCurrentYearMonthDayHour && (mSelectedMinuteIndex == MIN_BASE);
                // End hour is rebuilt on every day change; inside the branches below it is rebuilt
                // again after the start hour is rebuilt, so it follows the clamped start hour.
                resetHourPicker2(true, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, false);

                // Leaving the base day frees the hour and minute ranges; returning to it bounds
                // them by HOUR_BASE and MIN_BASE.
                if (!isCurrentYearMonthDay && isLastSelectCurrentDay) {
                    isLastSelectCurrentDay = false;
                    resetHourPicker(false, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, false);
                    resetHourPicker2(true, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, false);
                    resetMinutePicker(false, false);
                } else if (isCurrentYearMonthDay && !isLastSelectCurrentDay) {
                    isLastSelectCurrentDay = true;
                    resetHourPicker(true, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, false);
                    resetHourPicker2(true, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, false);
                    resetMinutePicker(true, false);
                } else {
                    isLastSelectCurrentDay = isCurrentYearMonthDay;
                }
                callBackValueChange();

            }
        });
        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelectedHourIndex = newVal;
                // The start hour is "current" only when year, month, day and hour all equal the
                // base.
                boolean isCurrentMonthDayHour = (mSelectedYearIndex == 0)
                        && (mSelectedMonthIndex == MONTH_BASE)
                        && (mSelectedDayIndex == DAY_BASE)
                        && (mSelectedHourIndex == HOUR_BASE);
                // Passes true for the minute flag; resetHourPicker2 only uses it to forward
                // nothing further, and its first argument true sets the end-hour minimum to start
                // + 1.
                resetHourPicker2(true, isCurrentMonthDayHour, true, false);

                if (!isCurrentMonthDayHour && isLastSelectCurrentHour) {
                    isLastSelectCurrentHour = false;
                    resetMinutePicker(false, false);
                } else if (isCurrentMonthDayHour && !isLastSelectCurrentHour) {
                    isLastSelectCurrentHour = true;
                    resetMinutePicker(true, false);
                } else {
                    isLastSelectCurrentHour = isCurrentMonthDayHour;
                }
                callBackValueChange();
            }
        });
        mHourPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelectedHourNextIndex = newVal;
                // HOUR_BASE_NEXT was last set to start hour + 1 by resetHourPicker2, so this tests
                // whether the end hour sits exactly one hour after the start on the base day.
                boolean isCurrentMonthDayHour = (mSelectedYearIndex == 0)
                        && (mSelectedMonthIndex == MONTH_BASE)
                        && (mSelectedDayIndex == DAY_BASE)
                        && (mSelectedHourNextIndex == HOUR_BASE_NEXT);

                if (!isCurrentMonthDayHour && isLastSelectCurrentHourNext) {
                    isLastSelectCurrentHourNext = false;
                    resetMinutePicker(false, false);
                } else if (isCurrentMonthDayHour && !isLastSelectCurrentHourNext) {
                    isLastSelectCurrentHourNext = true;
                    resetMinutePicker(true, false);
                } else {
                    isLastSelectCurrentHourNext = isCurrentMonthDayHour;
                }
                callBackValueChange();
            }
        });
        mMinPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelectedMinuteIndex = newVal;
                callBackValueChange();
            }
        });
        addView(layout);
    }

    /**
     * Reports the absolute year, the zero-based month, the one-based day and both hours; for
     * example indexes (0, 4, 9, 14, 15) give (YEAR_BASE, 4, 10, 14, 15). The minute is not passed.
     */
    private void callBackValueChange() {
        if (mValueChangeLisnter != null) {
            mValueChangeLisnter.onValueChange(YEAR_BASE + mSelectedYearIndex, mSelectedMonthIndex,
                    mSelectedDayIndex + 1, mSelectedHourIndex,mSelectedHourNextIndex);
        }
    }

    /**
     * On the base hour the range is MIN_BASE..59, otherwise 0..59; the selection is then pulled
     * into that range.
     */
    private void resetMinutePicker(boolean isCurrent, boolean isInit) {
        int max = 60, min = 0;
        if (isCurrent) {
            min = MIN_BASE;
            if (min >= max)
                min = max - 1;
        }

        if (mSelectedMinuteIndex > 59) {
            mSelectedMinuteIndex = 59;
        }

        // Clearing the labels first keeps the picker from indexing the old array, which may be
        // shorter than the new range, while min and max change.
        mMinPicker.setDisplayedValues(null);
        mMinPicker.setMinValue(min);
        mMinPicker.setMaxValue(59);
        resetMinuteShowArr(min, 59);
        mMinPicker.setDisplayedValues(mMinShowArr.toArray(new String[mMinShowArr.size()]));

        // For example, MIN_BASE 45 with a selected minute of 10 gives 45; getCheckedValue accepts
        // its bounds in either order.
        mSelectedMinuteIndex = getCheckedValue(59, min, mSelectedMinuteIndex);
        mMinPicker.setValue(mSelectedMinuteIndex);
    }


    private void resetHourPicker(boolean isCurrentYearMonthDay,
                                 boolean isCurrentYearMonthDayHour, boolean isCurrentYearMonthDayHourMin, boolean isInit) {
        // Outside the base day the start hour ranges 1..23; on it, HOUR_BASE..23.
        int max = 24, min = 1;
        if (isCurrentYearMonthDay) {
            min = HOUR_BASE;
            if (min >= max)
                min = max - 1;
        }
        // On a refresh the minutes are rebuilt unconditionally; otherwise only when the start hour
        // crosses the base-hour boundary.
        if (isInit) {
            isLastSelectCurrentHour = isCurrentYearMonthDay;
            resetMinutePicker(isCurrentYearMonthDayHour, isInit);
        } else if (!isCurrentYearMonthDayHour && isLastSelectCurrentHour) {
            isLastSelectCurrentHour = false;
            resetMinutePicker(isCurrentYearMonthDayHour, isInit);
        } else if (isCurrentYearMonthDayHour && !isLastSelectCurrentHour) {
            isLastSelectCurrentHour = true;
            resetMinutePicker(isCurrentYearMonthDayHour, isInit);
        } else {
            isLastSelectCurrentHour = isCurrentYearMonthDay;
        }

        if (mSelectedHourIndex > 23) {
            mSelectedHourIndex = 23;
        }

        mHourPicker.setDisplayedValues(null);
        mHourPicker.setMinValue(min);
        mHourPicker.setMaxValue(23);
        resetHourShowArr(min, 23);
        mHourPicker.setDisplayedValues(mHourShowArr.toArray(new String[mHourShowArr.size()]));

        // Bounds are passed as (min, max) here, which works because getCheckedValue sorts them.
        mSelectedHourIndex = getCheckedValue(min, 23, mSelectedHourIndex);
        mHourPicker.setValue(mSelectedHourIndex);

        // Must follow the clamp above, since resetHourPicker2 derives the end hour from
        // mSelectedHourIndex.
        resetHourPicker2(isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, isInit);
    }

    // The second hour picker always starts one hour after the selected start hour.
    private void resetHourPicker2(boolean isCurrentYearMonthDay,
                                 boolean isCurrentYearMonthDayHour, boolean isCurrentYearMonthDayHourMin, boolean isInit) {
        // The end hour is always reset to start + 1, discarding any earlier end-hour choice
        // including one from setHour2.
        int max = 25, min = 2;
        mSelectedHourNextIndex=mSelectedHourIndex+1;
        HOUR_BASE_NEXT=mSelectedHourIndex+1;
        // When the flag is set the minimum is start + 1, capped at 24; for example a start hour of
        // 23 leaves the single value 24. Otherwise the range is 2..24.
        if (isCurrentYearMonthDay) {
            min = HOUR_BASE_NEXT;
            if (min >= max)
                min = max - 1;
        }
        if (isInit) {
            isLastSelectCurrentHourNext = isCurrentYearMonthDay;
            resetMinutePicker(isCurrentYearMonthDayHour, isInit);
        } else if (!isCurrentYearMonthDayHour && isLastSelectCurrentHourNext) {
            isLastSelectCurrentHourNext = false;
            resetMinutePicker(isCurrentYearMonthDayHour, isInit);
        } else if (isCurrentYearMonthDayHour && !isLastSelectCurrentHourNext) {
            isLastSelectCurrentHourNext = true;
            resetMinutePicker(isCurrentYearMonthDayHour, isInit);
        } else {
            isLastSelectCurrentHourNext = isCurrentYearMonthDay;
        }

        if (mSelectedHourNextIndex > 24) {
            mSelectedHourNextIndex = 24;
        }

        mHourPicker2.setDisplayedValues(null);
        mHourPicker2.setMinValue(min);
        mHourPicker2.setMaxValue(24);
        resetHourShowArr2(min, 24);
        mHourPicker2.setDisplayedValues(mHourShowArr2.toArray(new String[mHourShowArr2.size()]));

        mSelectedHourNextIndex = getCheckedValue(min, 24, mSelectedHourNextIndex);
        mHourPicker2.setValue(mSelectedHourNextIndex);
    }

    /**
     * Month range is MONTH_BASE..11 in the base year and 0..11 otherwise; the selection is clamped
     * into it after the day picker is rebuilt.
     */
    private void resetMothPicker(boolean isCurrentYear, boolean isCurrentYearMonth,
                                 boolean isCurrentYearMonthDay, boolean isCurrentYearMonthDayHour,
                                 boolean isCurrentYearMonthDayHourMin, boolean isInit) {
        int max = 12, min = 0;
        if (isCurrentYear) {
            min = MONTH_BASE;
        }

        if (mSelectedMonthIndex > 11) {
            mSelectedMonthIndex = 11;
        }
        isLastSelectCurrentMonth = isCurrentYearMonth;
        // Runs before the month clamp, so the day count is computed from the month index as it
        // stood before that clamp.
        resetDayPicker(isCurrentYearMonth, isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, isInit);

        mMonthPicker.setDisplayedValues(null);
        mMonthPicker.setMinValue(min);
        mMonthPicker.setMaxValue(11);
        // Labels start at min + 1 because month value 0 is shown as month 1.
        resetMonthShowArr(min + 1, max);
        mMonthPicker.setDisplayedValues(mMonthShowArr.toArray(new String[mMonthShowArr
                .size()]));

        mSelectedMonthIndex = getCheckedValue(11, min, mSelectedMonthIndex);
        mMonthPicker.setValue(mSelectedMonthIndex);
    }

    private void resetDayPicker(boolean isCurrentYearMonth, boolean isCurrentYearMonthDay,
                                boolean isCurrentYearMonthDayHour, boolean isCurrentYearMonthDayHourMin, boolean isInit) {
        int min = 0;
        int max;
        // Day count: 31 for the months in mBigMonth, 29 or 28 for February by isLeapYear, 30 for
        // the rest; picker values are 0..count - 1.
        int selectMonth = mSelectedMonthIndex + 1;
        if (mBigMonth.contains(selectMonth)) {
            max = 31;
        } else if (selectMonth == 2) {
            if (isLeapYear(mSelectedYearIndex + YEAR_BASE)) {
                max = 29;
            } else {
                max = 28;
            }
        } else {
            max = 30;
        }


        // In the base year and month, days before the base day are removed.
        if (isCurrentYearMonth) {
            min = DAY_BASE;
        }

        // Hours are rebuilt only when the day crosses the base-day boundary, or unconditionally on
        // a refresh.
        if (!isCurrentYearMonthDay && isLastSelectCurrentDay) {
            isLastSelectCurrentDay = false;
            resetHourPicker(isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, isInit);
        } else if (isCurrentYearMonthDay && !isLastSelectCurrentDay) {
            isLastSelectCurrentDay = true;
            resetHourPicker(isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, isInit);
        } else if (isInit) {
            isLastSelectCurrentDay = isCurrentYearMonthDay;
            resetHourPicker(isCurrentYearMonthDay, isCurrentYearMonthDayHour, isCurrentYearMonthDayHourMin, isInit);
        } else {
            isLastSelectCurrentDay = isCurrentYearMonthDay;
        }

        // For example, day index 30 (the 31st) in a 30-day month becomes 29, the 30th.
        if (mSelectedDayIndex > max - 1) {
            mSelectedDayIndex = max - 1;
        }

        mDayPicker.setDisplayedValues(null);
        mDayPicker.setMinValue(min);
        mDayPicker.setMaxValue(max - 1);
        resetDayShowArr(min + 1, max);
        mDayPicker.setDisplayedValues(mDayShowArr.toArray(new String[mDayShowArr.size()]));

        mSelectedDayIndex = getCheckedValue(max - 1, min, mSelectedDayIndex);
        mDayPicker.setValue(mSelectedDayIndex);
    }

    /**
     * Fills labels for start..end inclusive, formatting each number with the month string
     * resource; the next three methods do the same for days and hours.
     */
    private void resetMonthShowArr(int start, int end) {
        mMonthShowArr.clear();
        for (int i = start; i < end + 1; i++) {
            mMonthShowArr.add(getContext().getString(R.string.month, i));
        }
    }

    private void resetDayShowArr(int start, int end) {
        mDayShowArr.clear();
        for (int i = start; i < end + 1; i++) {
            mDayShowArr.add(getContext().getString(R.string.day, i));
        }
    }

    private void resetHourShowArr(int start, int end) {
        mHourShowArr.clear();
        for (int i = start; i < end + 1; i++) {
            mHourShowArr.add(getContext().getString(R.string.hour, i));
        }
    }
    private void resetHourShowArr2(int start, int end) {
        mHourShowArr2.clear();
        for (int i = start; i < end + 1; i++) {
            mHourShowArr2.add(getContext().getString(R.string.hour, i));
        }
    }

    private void resetMinuteShowArr(int start, int end) {
        mMinShowArr.clear();
        for (int i = start; i < end + 1; i++) {
            mMinShowArr.add(getContext().getString(R.string.minute, i));
        }
    }

    /**
     * Gregorian rule: divisible by 4, except years divisible by 100 that are not divisible by 400.
     */
    private boolean isLeapYear(int year) {
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the clock once; every selected index starts at the base moment and the end hour at
     * base hour + 1.
     */
    private void initData() {
        Calendar calender = Calendar.getInstance();
        YEAR_BASE = calender.get(Calendar.YEAR);
        mSelectedMonthIndex = calender.get(Calendar.MONTH);
        MONTH_BASE = mSelectedMonthIndex;
        mSelectedDayIndex = calender.get(Calendar.DAY_OF_MONTH) - 1;
        DAY_BASE = mSelectedDayIndex;
        mSelectedHourIndex = calender.get(Calendar.HOUR_OF_DAY);
        HOUR_BASE = mSelectedHourIndex;
        HOUR_BASE_NEXT=HOUR_BASE+1;
        mSelectedMinuteIndex = calender.get(Calendar.MINUTE);
        MIN_BASE = mSelectedMinuteIndex;

        // Inclusive upper bound gives YEAR_COUNT + 1 labels, one for each year picker value
        // 0..YEAR_COUNT.
        for (int i = YEAR_BASE, count = (YEAR_BASE + YEAR_COUNT); i <= count; i++) {
            mYearShowArr.add(getContext().getString(R.string.year, i));
        }
        resetMonthShowArr(1, 12);
        resetHourShowArr(0, 23);
        resetHourShowArr2(1,24);
        resetMonthShowArr(0, 59);
    }

    /**
     * Converts the stored offset back to an absolute year.
     */
    public int getYear() {
        return YEAR_BASE + mSelectedYearIndex;
    }

    /**
     * Only stores the index; the year picker is not moved until refresh.
     */
    public void setYear(int year) {
        int index = year - YEAR_BASE;
        if (index < 0 || index > mYearPicker.getMaxValue()) {
            throw new IllegalArgumentException("set year is illegal");
        }
        mSelectedYearIndex = index;

    }

    public int getMonth() {
        return mSelectedMonthIndex;
    }

    /**
     * Takes a zero-based month, checked against the month picker's max of 11, and stores it
     * without updating the picker.
     */
    public void setMonth(int month) {
        int index = month;
        if (index < 0 || index > mMonthPicker.getMaxValue()) {
            throw new IllegalArgumentException("set month is illegal");
        }
        mSelectedMonthIndex = index;
    }

    /**
     * Converts the zero-based index to the calendar day.
     */
    public int getMonthOfDay() {
        return mSelectedDayIndex + 1;
    }

    public int getHour() {
        return mSelectedHourIndex;
    }

    /**
     * Stored unchecked; resetHourPicker clamps it into the start-hour range when refresh rebuilds
     * the pickers.
     */
    public void setHour(int hour) {
        mSelectedHourIndex = hour;
    }
    /**
     * resetHourPicker2 overwrites this with start hour + 1, and refresh reaches resetHourPicker2.
     */
    public void setHour2(int hour) {
        mSelectedHourNextIndex = hour;
    }
    public int getMinute() {
        return mSelectedMinuteIndex;
    }

    /**
     * Stored unchecked; resetMinutePicker clamps it on refresh.
     */
    public void setMinute(int minute) {
        mSelectedMinuteIndex = minute;
    }

    /**
     * Checked against the day picker's current max, which reflects the month last built, not one
     * just stored by setMonth.
     */
    public void setMonthOfDay(int day) {
        int index = day - 1;
        if (index < 0 || index > mDayPicker.getMaxValue()) {
            throw new IllegalArgumentException("set month of day is illegal");
        }
        mSelectedDayIndex = index;
    }

    /**
     * Clamps value into the range spanned by the two bounds, in either order; for example (11, 4,
     * 2) gives 4 and (11, 4, 15) gives 11.
     */
    private int getCheckedValue(int max, int min, int value) {
        int temp_max = Math.max(max, min);
        int temp_min = Math.min(max, min);
        if (value <= temp_max) {
            value = value < temp_min ? temp_min : value;
        } else {
            value = temp_max;
        }
        return value;
    }

    /**
     * Two-digit zero padding, so that both strings in isIllegal match the fixed-width yyyyMMddHHmm
     * pattern; 5 becomes "05".
     */
    private String getDates(int number) {
        return number >= 10 ? String.valueOf(number) : "0" + number;
    }

    /**
     * If the selection is earlier than the construction moment, it is reset to that moment and
     * listeners are notified. Both strings turn the month and day indexes back into the calendar
     * month and day, so the parsed dates keep their order across a month's end.
     */
    private void isIllegal() {
        // For example, base index values month 2, day 8, hour 9, minute 5 become the digits 03,
        // 09, 09, 05 after the year.
        StringBuffer baseStr = new StringBuffer();
        baseStr.append(YEAR_BASE)
                .append(getDates(MONTH_BASE + 1))
                .append(getDates(DAY_BASE + 1))
                .append(getDates(HOUR_BASE))
                .append(getDates(MIN_BASE));

        StringBuffer newStr = new StringBuffer();
        newStr.append((YEAR_BASE + mSelectedYearIndex))
                .append(getDates(mSelectedMonthIndex + 1))
                .append(getDates(mSelectedDayIndex + 1))
                .append(getDates(mSelectedHourIndex))
                .append(getDates(mSelectedMinuteIndex));

        long base = getTime(baseStr.toString());
        long current = getTime(newStr.toString());
        // Resets the indexes only; the pickers show the new values once the reset methods that
        // follow set them.
        if (current < base) {
            mSelectedYearIndex = 0;
            mSelectedMonthIndex = MONTH_BASE;
            mSelectedDayIndex = DAY_BASE;
            mSelectedHourIndex = HOUR_BASE;
            mSelectedHourNextIndex = HOUR_BASE_NEXT;
            mSelectedMinuteIndex = MIN_BASE;
            callBackValueChange();
        }
    }

    /**
     * Parses a yyyyMMddHHmm string into epoch milliseconds; on a ParseException it prints the
     * trace and returns 0, which compares as earlier than any parsed base.
     */
    private long getTime(String timeStr) {
        long timeLong;
        try {
            Calendar c = Calendar.getInstance();
            String formatStr = "yyyyMMddHHmm";
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
            Date date = sdf.parse(timeStr);
            c.setTime(date);
            timeLong = c.getTimeInMillis();
        } catch (ParseException e) {
            timeLong = 0;
            e.printStackTrace();
        }
        return timeLong;
    }

    /**
     * Call after the setters. It first pulls a past selection back to the base, then sets each
     * flag to match the selection so that no boundary branch fires, and rebuilds every picker
     * through the isInit path.
     */
    public void refresh() {
        isIllegal();
        isLastSelectCurrentYear = mSelectedYearIndex == 0;
        isLastSelectCurrentMonth = isLastSelectCurrentYear
                && mSelectedMonthIndex == MONTH_BASE;
        isLastSelectCurrentDay = isLastSelectCurrentMonth
                && mSelectedDayIndex == DAY_BASE;
        isLastSelectCurrentHour = isLastSelectCurrentDay
                && mSelectedHourIndex == HOUR_BASE;
        isLastSelectCurrentHourNext = isLastSelectCurrentDay
                && mSelectedHourNextIndex == HOUR_BASE_NEXT;
        isLastSelectCurrentMin = isLastSelectCurrentHour
                && mSelectedMinuteIndex == MIN_BASE;

        // Only the year picker is set directly; resetMothPicker sets the month, day, hour,
        // end-hour and minute pickers.
        mYearPicker.setValue(mSelectedYearIndex);
        resetMothPicker(isLastSelectCurrentYear, isLastSelectCurrentMonth,
                isLastSelectCurrentDay, isLastSelectCurrentHour, isLastSelectCurrentMin, true);

    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mValueChangeLisnter = listener;
    }

    /**
     * Receives the absolute year, zero-based month, one-based day, start hour and end hour.
     */
    public interface OnValueChangeListener {
        void onValueChange(int year, int month, int day, int hour,int hour2);
    }
}
