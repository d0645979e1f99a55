/*
 * Rates the device into one of four tiers (0 to 3) by adding points for a CPU timing of 20,000
 * SHA-1 hashes, total RAM, the per-app heap limit and the OpenGL ES version, then shifting the
 * middle bands by screen density and the tablet flag from DisplayUtils. beginTest(Context) runs
 * the steps in order: the timing and getMemoryInfo must set score and availableMegs before
 * calculateGlobalScore reads them. globalScore is static and reset to 0 before every return, so
 * repeated runs start fresh. The TextView overload shows the tier, timing, memory and GLES score.
 */
package com.lannora.unityPlugins.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Heavy Benchmark utility
 */
public class PhoneBenchMark {

	/**
	 * Tier codes returned by beginTest, from weakest to strongest.
	 */
	private final static int LOW_END = 0;
	private final static int MID_LOW_END = 1;
	private final static int MID_HIGH_END = 2;
	private final static int HIGH_END = 3;

	/**
	 * Running point total, built by calculateGlobalScore and cleared after use.
	 */
	private static int globalScore = 0;

	private static long tsLong;
	/**
	 * Timing result in whole tenths of a second, stored as text.
	 */
	private static String score;
	private static long availableMegs;


	private static String teststring = "This is a heavy benchmark utility";

	// 20k SHA-1 computations on a fixed String

	public static int beginTest(Context context) {
		tsLong = System.nanoTime();
		for (Integer i = 0; i < 20000; i++) {
			computeSHAHash(teststring);
		}

		// Elapsed nanoseconds are divided by 100,000,000 in long arithmetic, so 1.35 s
		// (1,350,000,000 ns) gives 13.
		score = Integer.valueOf(Math.round(Long.valueOf(System.nanoTime()
				- tsLong) / 100000000)).toString();

		// The GLES score returned here is not stored; calculateGlobalScore reads it again.
		getGpuInfo(context);
		getMemoryInfo(context);

		calculateGlobalScore(context);

		// A negative density only logs a message; the band checks below still use it.
		density = DisplayUtils.getDensity();
		isTablet = DisplayUtils.isTablet();

		if (density < 0)
			Log.d("BenchUnityPlugins",
					"Missing UnityActivity in native buildTest");

		// Example: 4 GB RAM (+4), heap limit over 200 (+1), timing 10 (+4) and GLES 3.2 (+6) total
		// 15, giving HIGH_END.
		if (globalScore >= 15) {
			globalScore = 0;
			return HIGH_END;
		} else if (globalScore >= 10 && globalScore <= 14) {
			globalScore = 0;
			if (isTablet) {
				if (density >= DisplayMetrics.DENSITY_XHIGH)
					return MID_LOW_END;
				else
					return MID_HIGH_END;
			} else {
				if (density > DisplayMetrics.DENSITY_XXHIGH)
					return MID_LOW_END;
				else
					return MID_HIGH_END;
			}
		} else if (globalScore > 6 && globalScore <= 9) {
			globalScore = 0;
			if (isTablet) {
				if (density >= DisplayMetrics.DENSITY_HIGH)
					return LOW_END;
				else
					return MID_LOW_END;
			} else {
				if (density > DisplayMetrics.DENSITY_XHIGH)
					return LOW_END;
				else
					return MID_LOW_END;
			}
		} else if (globalScore <= 6) {
			globalScore = 0;
			return LOW_END;
		}

		globalScore = 0;
		return LOW_END;
	}

	private static void calculateGlobalScore(Context context) {
		// Thresholds are in megabytes of total RAM; below 1000 adds nothing.
		if (availableMegs >= 4000) // 4 Gb
		{
			globalScore += 4;
		} else if (availableMegs >= 3000) // 3Go
		{
			globalScore += 3;
		} else if (availableMegs >= 2000) {
			globalScore += 2;
		} else if (availableMegs >= 1000) {
			globalScore += 1;
		}

		// One extra point when the per-app heap limit is over 200 MB.
		if (getMemoryClass(context) > 200) {
			++globalScore;
		}

		// Lower timings mean a faster CPU: under 9 adds 5, down to under 24 adding 2; 24 or more
		// adds nothing.
		if (Integer.valueOf(score) < 9) {
			globalScore += 5;
		} else if (Integer.valueOf(score) < 14) {
			globalScore += 4;
		} else if (Integer.valueOf(score) < 19) {
			globalScore += 3;
		} else if (Integer.valueOf(score) < 24) {
			globalScore += 2;
		}

		// Adds the GLES score, from 0 to 6.
		globalScore += getGpuInfo(context);
	}

	private static final String GLES10 = "1.0";
	private static final String GLES11 = "1.1";
	private static final String GLES20 = "2.0";
	private static final String GLES30 = "3.0";
	private static final String GLES31 = "3.1";
	private static final String GLES32 = "3.2";
	private static final String DEFAULT_MAX_GLES = GLES32;
	/**
	 * Reported versions above 3.2 are capped to this value and score as 3.2.
	 */
	private static final Float DEFAULT_MAX_GLES_VALUE = 3.2f;

	private static long getMemoryInfo(Context context) {

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		// totalMem is in bytes, so this is total device memory in MB, not free memory.
		availableMegs = mi.totalMem / (1024 * 1024);

		return availableMegs;
	}

	private static int getMemoryClass(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The per-app heap limit, in megabytes.
		return activityManager.getMemoryClass();
	}

	/**
	 * views needs at least four entries: tier, timing score, memory and GLES score.
	 */
	public static void beginTest(TextView[] views, Context context) {
		int bench = beginTest(context);

		switch (bench) {
		case LOW_END:
			views[0].setText("LOW_END");
			break;

		case MID_LOW_END:
			views[0].setText("MID_LOW_END ");
			break;

		case MID_HIGH_END:
			views[0].setText("MID_HIGH_END");
			break;

		case HIGH_END:
			views[0].setText("HIGH_END");
			break;
		}

		views[1].setText(score); // Global score
		views[2].setText(availableMegs + " MB / Heap limit : " + getMemoryClass(context)); // Memory
		views[3].setText("Class : " + getGpuInfo(context)); // GPU Info

		// beginTest(context) has already cleared it; this resets it once more.
		globalScore = 0;
	}

	/**
	 * Only the time spent matters: the digest and its Base64 text are computed and then dropped.
	 */
	public static void computeSHAHash(String text) {
		MessageDigest mdSha1 = null;
		try {
			mdSha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
			Log.e("Benchmark", "Error initializing SHA1");
		}
		try {
			mdSha1.update(text.getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] data = mdSha1.digest();

		Base64.encodeToString(data, 0, data.length, Base64.DEFAULT);
	}

	public static int getGpuInfo(Context context) {
		// Get GLES version
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getGlEsVersion gives text such as "3.0" or "3.2".
		String glES = am.getDeviceConfigurationInfo().getGlEsVersion();

		if (Float.valueOf(glES) > DEFAULT_MAX_GLES_VALUE)
			glES = DEFAULT_MAX_GLES; // Default

		int glesScore = 0;

		// Strings matching no case, such as "2.1", fall through to the default and score 0.
		switch (glES) {
		case GLES10:
		default:
			glesScore = 0;
			break;
		case GLES11:
			glesScore = 1;
			break;
		case GLES20:
			glesScore = 2;
			break;
		case GLES30:
			glesScore = 4;
			break;
		case GLES31:
			glesScore = 5;
			break;
		case GLES32:
			glesScore = 6;
			break;
		}

		return glesScore;
	}

	/**
	 * Both fields are refreshed from DisplayUtils on every beginTest call.
	 */
	private static int density;
	private static boolean isTablet;
}
