package com.welrania.module.me.data;

/**
 * A row of ShouFaShiData; nothing reads its fields.
 */
public class ShouFaShiRow {
}
