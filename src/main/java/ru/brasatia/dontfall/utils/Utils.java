/*
 * Independent static helpers shared by the screens: saving and loading of the results JSON, a font
 * and a tone generator each created on first use and kept for the process, a random range, dp
 * conversion, a connectivity check and a log of the app's signing key hash. Nothing here is
 * released, so the first getFont call needs a Context whose assets hold the font.
 */
package ru.brasatia.dontfall.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Utils {
	private static final String TAG = "Utils";
	private static final String RESULTS = "results.json";
	private static final String FONT = "fonts/DejaVuSans.ttf";
	private static final Random random = new Random();
	/**
	 * Loaded from the assets on the first getFont call, then reused by every later call.
	 */
	private static Typeface font;
	private static ToneGenerator tone;

	/**
	 * Logs the key hash of each signature of the app, which Facebook asks for when the app is
	 * registered.
	 */
	public static void getFBKeyHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					// "SHA" is the Java name for SHA-1; one hash is logged per signature, Base64
					// without line breaks.
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		} catch (NoSuchAlgorithmException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Loads the saved results into the shared ResultsSaveJson; without a file it stays as it is.
	 */
	public static void getFile(Context context) {
		File file = new File(context.getFilesDir(), RESULTS);
		// With no such file, or a directory of that name, the shared results stay as they are and
		// nothing is logged.
		if (!file.isFile()) {
			return;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			ResultsSaveJson saved = new Gson().fromJson(reader, ResultsSaveJson.class);
			reader.close();
			if (saved != null) {
				// An empty file parses to null and changes nothing; otherwise the parsed object is
				// passed to its own setResult.
				saved.setResult(saved);
			}
		} catch (IOException e) {
			Log.w(TAG, e);
		} catch (JsonParseException e) {
			Log.w(TAG, e);
		}
	}

	public static void saveFile(Context context) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), RESULTS)), "UTF-8");
			// The whole file is rewritten from the shared results on every save.
			writer.write(new Gson().toJson(ResultsSaveJson.getInstance()));
			writer.close();
		} catch (IOException e) {
			Log.w(TAG, e);
		}
	}

	public static Typeface getFont(Context context) {
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), FONT);
		}
		return font;
	}

	/**
	 * A random number from from to to, both included.
	 */
	public static int getRandom(int from, int to) {
		// getRandom(1, 4) calls nextInt(4), giving 0 to 3, so the result is 1 to 4; equal bounds
		// always return from, and from above to makes nextInt throw IllegalArgumentException.
		return from + random.nextInt(to - from + 1);
	}

	public static int getDp(int dp, Context context) {
		// 10 dp at density 2.0 gives 20 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the manager returns null, which reads as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The short sound of a step.
	 */
	public static void beep() {
		if (tone == null) {
			// Created once, on the music stream at half the maximum volume.
			tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
		}
		// Plays a 100 ms beep.
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
	}

	public static void stopBeep() {
		if (tone != null) {
			tone.stopTone();
		}
	}
}
