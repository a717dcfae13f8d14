/*
 * Holds stateless static helpers used across the app. They decode an encoded route polyline into
 * map points, download URLs to a file or into memory, and decode and downscale bitmaps from files,
 * byte arrays, content URIs or resources. Others save bitmaps as JPEG, launch Google Maps
 * navigation and check connectivity with a ping. The bitmap helpers share one pattern: a
 * bounds-only decode to learn the size, a second decode from a fresh stream with a coarse sample
 * size, then an exact fit-inside scale computed with a Matrix. The I/O and decoding helpers mostly
 * log failures and return null or false rather than throwing.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Utility {

	/**
	 * Each character minus 63 is a 5-bit chunk, lowest chunk first, and 0x20 marks that more
	 * chunks follow. The low bit of the assembled value gives the sign, with odd values mapped
	 * through ~(result >> 1). Each value is a delta added to the running lat or lng in units of
	 * 1e-5 degrees. For example "A" is 2, even, so the delta is +1 (0.00001), while "@" is 1, odd,
	 * giving -1. An empty string yields an empty list. Input that ends mid-value or after a
	 * latitude throws StringIndexOutOfBoundsException from charAt.
	 */
	public static List<LatLng> decodeGooglePolyline(String polygonStr) {

		List<LatLng> polyPoints = new ArrayList<>();
		int index = 0, len = polygonStr.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = polygonStr.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = polygonStr.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			polyPoints.add(new LatLng(
					lat * 1.0 / 1E5, lng * 1.0 / 1E5));
		}

		return polyPoints;
	}

	/**
	 * Only builds a path of the form <cache dir>/download_<current millis>; no file is created,
	 * and two calls in the same millisecond return the same path.
	 */
	public static String createCacheFile(Context context) {
		Timestamp stamp = new Timestamp(System.currentTimeMillis());
		return String.format("%s/download_%d",context.getCacheDir(), stamp.getTime());
	}

	/**
	 * Copies the URL's body to filePath in 1 KB chunks, creating or overwriting the file. Returns
	 * true once all bytes are written and flushed, and false after printing the stack trace for a
	 * bad URL, an unopenable file or a read or write error.
	 */
	public static boolean downloadFile(String url, String filePath) {
		try {

			URL u = new URL(url);
			InputStream is = u.openStream();
			OutputStream os = new BufferedOutputStream(new FileOutputStream(filePath));

			byte[] buffer = new byte[1024];
			int r;

			while ((r = is.read(buffer)) != -1) {
				os.write(buffer, 0, r);
			}
			is.close();

			os.flush();
			os.close();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads the whole response body into memory and returns the filled buffer, or null on any I/O
	 * error, so callers must check for null before use.
	 */
	public static ByteArrayOutputStream readStream(String url) {
		try {
			URL u = new URL(url);
			InputStream is = u.openStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int r;

			while ((r = is.read(buffer)) != -1) {
				os.write(buffer, 0, r);
			}
			os.close();
			is.close();

			return os;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * With both requested dimensions non-zero, the file is decoded twice. getBitmapSize consumes
	 * and closes the first stream to read bounds only, so a new stream is opened for the sized
	 * decode. If either dimension is 0 the image is decoded at full size. A width of -1 means the
	 * bounds could not be read, and any exception, such as a missing file, is logged and gives
	 * null.
	 */
	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight)
	{
		try
		{
			FileInputStream reader = new FileInputStream(path);
			if (reqWidth != 0 && reqHeight != 0)
			{
				int oriSize[] = getBitmapSize(reader);
				if (oriSize[0] == -1)
					return null;
				return getResizedBitmap(new FileInputStream(path), oriSize[0], oriSize[1], reqWidth, reqHeight);
			}
			else
				return getBitmap(reader);

		}
		catch (Exception e)
		{
			Log.e("Image", e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Same flow as the file overload, using a fresh ByteArrayInputStream over the same array for
	 * the second pass.
	 */
	public static Bitmap loadBitmap(byte[] data, int reqWidth, int reqHeight)
	{
		try
		{
			InputStream reader = new ByteArrayInputStream(data);
			if (reqWidth != 0 && reqHeight != 0)
			{
				int oriSize[] = getBitmapSize(reader);
				if (oriSize[0] == -1)
					return null;
				return getResizedBitmap(new ByteArrayInputStream(data), oriSize[0], oriSize[1], reqWidth, reqHeight);
			}
			else
				return getBitmap(reader);

		}
		catch (Exception e)
		{
			Log.e("Image", e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Returns {width, height} from a bounds-only decode, which allocates no pixels; {-1, -1} stays
	 * in place if closing the stream throws.
	 */
	private static int[] getBitmapSize(InputStream reader)
	{
		int oriSize[] = new int[] {-1, -1};

		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(reader, null, options);
			reader.close();

			oriSize[0] = options.outWidth;
			oriSize[1] = options.outHeight;

		} catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
		}

		return oriSize;
	}

	private static Bitmap getResizedBitmap(InputStream reader, int oriWidth, int oriHeight, int reqWidth, int reqHeight)
	{
		Bitmap b = null;

		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Integer ratios give a coarse sample size from the larger shrink factor: 4000x3000
			// into 800x800 gives 5 and 3, so 5. A target larger than the source gives 0, which the
			// decoder treats as no subsampling.
			int widthScale = oriWidth / reqWidth;
			int heightScale = oriHeight / reqHeight;
			o.inSampleSize = Math.max(widthScale, heightScale);
			b = BitmapFactory.decodeStream(reader, null, o);
			reader.close();

			Matrix matrix = new Matrix();
			// The CENTER fit yields one uniform scale that makes the decoded image fit inside
			// reqWidth x reqHeight with its aspect ratio kept. For example, a decoded 1000x750
			// into 800x800 scales by 0.8 to 800x600. Only the scale entries of the matrix are
			// used; its translation is ignored.
			matrix.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
			float mScale[] = new float[9];
			matrix.getValues(mScale);

			b = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*mScale[Matrix.MSCALE_X]), (int)(b.getHeight()*mScale[Matrix.MSCALE_Y]), true);

		} catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
		}

		return b;
	}

	private static Bitmap getBitmap(InputStream reader)
	{
		Bitmap b = null;

		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			b = BitmapFactory.decodeStream(reader, null, o);
			reader.close();

		} catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
		}

		return b;
	}

	/**
	 * Writes the bitmap as JPEG at quality 80, overwriting the file; true means no exception was
	 * thrown while opening or compressing.
	 */
	public static boolean saveBitmap(Bitmap b, String file)
	{
		try
		{
			FileOutputStream output = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 80, output);

			return true;
		}
		catch (Exception e)
		{
			Log.e("Image", e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Scales the bitmap in memory to fit inside reqWidth x reqHeight with aspect ratio kept; it
	 * enlarges as well as shrinks, so 200x100 into 400x400 becomes 400x200.
	 */
	public static Bitmap resizeBitmap(Bitmap b, int reqWidth, int reqHeight)
	{
		int w = b.getWidth();
		int h = b.getHeight();

		Matrix matrix = new Matrix();

		matrix.setRectToRect(new RectF(0, 0, w, h), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
		float mScale[] = new float[9];
		matrix.getValues(mScale);

		b = Bitmap.createScaledBitmap(b, (int)(w*mScale[Matrix.MSCALE_X]), (int)(h*mScale[Matrix.MSCALE_Y]), true);
		w = b.getWidth();
		h = b.getHeight();
		return b;
	}

	/**
	 * Runs the whole pipeline for a content URI. It decodes bounds only, then reopens the stream
	 * because the first one was consumed. It then subsamples coarsely, scales exactly to fit
	 * inside the box and writes JPEG at quality 80 to saveAs. Returns false if the URI cannot be
	 * opened or read or the output file cannot be written.
	 */
	public static boolean resizeBitmap(Context context, Uri imageURI, String saveAs, int reqWidth, int reqHeight)
	{
		try
		{
			Bitmap b = null;

			InputStream reader = context.getContentResolver().openInputStream(imageURI);

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(reader, null, o);
			reader.close();

			int oriWidth = o.outWidth;
			int oriHeight = o.outHeight;

			reader = context.getContentResolver().openInputStream(imageURI);

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			int widthScale = oriWidth / reqWidth;
			int heightScale = oriHeight / reqHeight;
			o2.inSampleSize = Math.max(widthScale, heightScale);
			b = BitmapFactory.decodeStream(reader, null, o2);

			Matrix matrix = new Matrix();
			matrix.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
			float mScale[] = new float[9];
			matrix.getValues(mScale);

			b = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*mScale[Matrix.MSCALE_X]), (int)(b.getHeight()*mScale[Matrix.MSCALE_Y]), true);

			try
			{
				FileOutputStream output = new FileOutputStream(saveAs);
				b.compress(Bitmap.CompressFormat.JPEG, 80, output);

				return true;
			}
			catch (Exception e)
			{
				Log.e("Image", e.getMessage(), e);
			}
		}
		catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Builds a Google Maps directions URL to the given point and opens it in the Maps app. A
	 * comma-separated placeIds adds one waypoint per id, each given the text HK and paired by
	 * position with its place id, so "a,b" becomes &waypoints=HK|HK&waypoint_place_ids=a|b. The
	 * parameters take lng before lat, while the URL puts lat first.
	 */
	public  static void navigateByGoogleWaze(Context context, double lng, double lat, String placeIds)
	{
		String waypoints = "", waypoint_place_ids = "";

		if (placeIds != null && placeIds.length() > 0 && !placeIds.equals(""))
		{
			String pids[] = placeIds.split(",");
			waypoints = "&waypoints=";
			waypoint_place_ids = "&waypoint_place_ids=";

			for (int i = 0; i < pids.length; i++)
			{
				waypoints += "HK";
				waypoint_place_ids += pids[i];

				if (i < pids.length - 1) {
					waypoints += "|";
					waypoint_place_ids += "|";
				}
			}
		}

		// %f writes six decimal places using the default locale.
		String url = String.format("https://www.google.com/maps/dir/?api=1&destination=%f,%f%s%s&travelmode=driving&dir_action=navigate", lat, lng, waypoints, waypoint_place_ids);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		context.startActivity(intent);
	}

	/**
	 * Asks for confirmation in a dialog titled with taxiId. Only the positive button starts
	 * turn-by-turn navigation to lat,lng in the Maps app; the negative button just dismisses.
	 */
	public static void navigateByGoogle(final Context context, final double lng, final double lat, String info, String taxiId) {

		new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
				.setTitle(taxiId)
				.setMessage(info)
				.setIcon(android.R.drawable.ic_dialog_map)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Launch Google Maps
						String uri = String.format("google.navigation:q=%f,%f", lat, lng);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						intent.setPackage("com.google.android.apps.maps");
						context.startActivity(intent);
					}
				})
				.setNegativeButton("否", null)
				.show();
	}

	/**
	 * Same confirmation flow, but navigation targets the address text, placed into the URI as
	 * given.
	 */
	public static void navigateByGoogle(final Context context, final String address, String info, String taxiId) {

		new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
				.setTitle(taxiId)
				.setMessage(info)
				.setIcon(android.R.drawable.ic_dialog_map)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Launch Google Maps
						String uri = String.format("google.navigation:q=%s", address);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						intent.setPackage("com.google.android.apps.maps");
						context.startActivity(intent);
					}
				})
				.setNegativeButton("否", null)
				.show();
	}

	public static boolean isOnline() {     // pings a public DNS server
		Runtime runtime = Runtime.getRuntime();
		try {
			// waitFor blocks the calling thread until the single ping exits; only exit code 0
			// counts as online, and a failure to start the process or an interrupt also gives
			// false.
			Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
			int     exitValue = ipProcess.waitFor();
			return (exitValue == 0);
		} catch (IOException e)          { e.printStackTrace(); }
		catch (InterruptedException e) { e.printStackTrace(); }
		return false;
	}

	public static Bitmap createThumb(Resources res, int resId, int reqWidth, int reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		options.inSampleSize = inSampleSize;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

}
