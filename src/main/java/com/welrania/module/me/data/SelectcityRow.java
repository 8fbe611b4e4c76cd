package com.welrania.module.me.data;

/**
 * A row of SelectCityData; nothing reads its fields.
 */
public class SelectcityRow {
}
