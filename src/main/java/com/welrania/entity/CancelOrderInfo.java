/*
 * Empty entity with no fields or methods, so instances carry no data.
 */
package com.welrania.entity;

public class CancelOrderInfo {

}
