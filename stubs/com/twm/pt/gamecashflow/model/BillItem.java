package com.twm.pt.gamecashflow.model;

/**
 * Stand-in for GameCash's bill: the goods (extra info) and the order it was paid under.
 */
public class BillItem {
	private final String extraInfo;
	private final String trans_no;

	public BillItem(String extraInfo, String trans_no) {
		this.extraInfo = extraInfo;
		this.trans_no = trans_no;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getTrans_no() {
		return trans_no;
	}

	public String toString() {
		return "BillItem[extraInfo=" + extraInfo + ", trans_no=" + trans_no + "]";
	}
}
