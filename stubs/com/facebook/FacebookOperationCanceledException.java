package com.facebook;

/** Stand-in for the Facebook SDK's error of a cancelled dialog. */
public class FacebookOperationCanceledException extends FacebookException {
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
