/*
 * Builds each command's URL from SERVER, which is read once when the class loads.
 */
package com.welrania.net;

/**
 * Addresses of the server's commands.
 *
 * The server's address is the system property "mailroom.server" (by default this machine).
 */
public class Urls {

	public static final String SERVER = System.getProperty("mailroom.server", "http://127.0.0.1:8086/");

	public enum CmdGet {
		ACTC, EDITION, LOGIN, REGISTER, CHECKMOBILE, VERIFY, PASSWDMODIFY, CLASUE,
		AD, MESSAGE, ACCOUNT, EXPRESS, QUERY, QUERYLIST,
		DISPATCH, ORDER, EVALUATE, SEARCHEVALUATE, TAKING, HasBeen, PROBLEM,
		SELECTMAILROOM, SELECTEXP, PRICELIST, PUTORDER, TakingDetail, CancelOrder, StayPay, PRICE, PAYCHARGE, PayResponse,
		PERFECT, IMAGEFILE, BIND, DELBIND, BINDING, FEEDBACK,
		DIZHIBO_SELECT, DIZHIBO_Add, DIZHIBO_Edit, DIZHIBO_Deladdress,
		SHOUFASHI, SHOUFASHI_SEARCH, SHOUFASHI_ADD, SHOUFASHI_DELETE;

		/**
		 * The constant's name is used as written, so SHOUFASHI_SEARCH maps to SERVER +
		 * "api/SHOUFASHI_SEARCH" and HasBeen to "api/HasBeen". Renaming a constant changes its
		 * address.
		 */
		public final String url = SERVER + "api/" + name();
	}
}
