package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.HashMap;
import java.util.Map;

import social.SocialNetwork;

/**
 * Stand-in for the Facebook SDK's web dialog: it shows the request's message, and showing it
 * sends the request through SocialNetwork.FACEBOOK, where it is recorded.
 */
public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private final Builder builder;

	private WebDialog(Builder builder) {
		super(builder.context);
		this.builder = builder;
		TextView message = new TextView(builder.context);
		message.setText(builder.parameters.getString("message"));
		setContentView(message);
	}

	/**
	 * This completes at once with an empty Bundle and no error, whereas the SDK's dialog waits for
	 * the user and returns the dialog's values.
	 */
	@Override
	public void show() {
		super.show();
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("action", builder.action);
		for (String key : builder.parameters.keySet()) {
			request.put(key, builder.parameters.get(key));
		}
		SocialNetwork.FACEBOOK.sent.add(request);
		if (builder.listener != null) {
			builder.listener.onComplete(new Bundle(), null);
		}
	}
}
