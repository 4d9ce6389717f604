package com.twm.pt.gamecashflow.model;

/**
 * Stand-in for GameCash's outcomes of a payment or a logout.
 */
public enum Result {
	PAY_SUCCESS, CANCEL, NOTIFY_TRANS_NO, UNKNOWN, LOGOUT_SUCCESS
}
