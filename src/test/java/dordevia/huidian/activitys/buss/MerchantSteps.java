package dordevia.huidian.activitys.buss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.user.UserMainActivity;
import dordevia.huidian.common.ConfigUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Steps the back-office tests share: the merchant signed in, 我的商务 opened, taps, texts, photos. */
class MerchantSteps {

	static final String TOKEN = "7c41e9b2d05a3f86";

	/** The stand-in's merchant account (an activated shop account that owns stores 1 and 2). */
	static JSONObject account() throws Exception {
		JSONArray accounts = Host.server.data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("token").equals(TOKEN)) {
				return accounts.getJSONObject(i);
			}
		}
		throw new AssertionError("no merchant account");
	}

	/**
	 * Starts the app, stores the keys LoginActivity stores after the merchant signs in, opens the
	 * settings tab, then the user centre as LoginActivity does after a sign-in, and taps 我的商务.
	 */
	static Activity openBuss() throws Exception {
		Host.startApp();
		JSONObject a = account();
		Context c = RuntimeEnvironment.getApplication();
		ConfigUtils.put(c, "USER_UID", a.getString("uid"));
		ConfigUtils.put(c, "USER_ID", a.getString("userName"));
		ConfigUtils.put(c, "USER_TOKEN", a.getString("token"));
		ConfigUtils.put(c, "USER_GENDER", String.valueOf(a.getInt("gender")));
		ConfigUtils.put(c, "USER_NICKNAME", a.getString("nickname"));
		ConfigUtils.put(c, "USER_BIRTHDAY", "");
		Host.menu(11);
		ChangeViewUtil.change(Host.screen(), UserMainActivity.class);
		Host.settle();
		return item(0);
	}

	/** Taps item i of the current screen's grid (UserMainActivity, BussMainActivity). */
	static Activity item(int i) {
		GridView grid = (GridView) Host.screen().findViewById(R.id.funGrid);
		grid.performItemClick(grid.getChildAt(i), i, i);
		Host.settle();
		return Host.screen();
	}

	/** Taps row i of a list screen. */
	static Activity row(Activity list, int i) {
		ListView view = (ListView) list.findViewById(android.R.id.list);
		view.performItemClick(null, i, i);
		Host.settle();
		return Host.screen();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Opens a combo picker (city, CBD, goods type) and taps its group, then the child (-1: the group itself). */
	static void pick(Activity a, int id, int group, int child) {
		a.findViewById(id).performClick();
		ExpandableListView list = ReflectionHelpers.getField(a.findViewById(id), "listView");
		list.performItemClick(null, group, group);
		if (child >= 0) {
			list.performItemClick(null, group + 1 + child, group + 1 + child);
		}
		Host.settle();
	}

	/** The user picks a picture in the gallery: the pick's result reaches the activity that started it. */
	static Intent galleryPhoto(Activity starter) {
		Intent pick = shadowOf(starter).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(starter).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Host.settle();
		return crop(starter);
	}

	/**
	 * The user taps the form's camera and takes a photo: the camera writes the file it was given
	 * (handed over as a media URI) and answers without data.
	 */
	static Intent cameraPhoto(Activity form, Activity starter) {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		form.findViewById(R.id.btnCamera).performClick();
		Intent capture = shadowOf(starter).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(MediaProvider.PHOTO, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(starter).receiveResult(capture, Activity.RESULT_OK, null);
		Host.settle();
		return crop(starter);
	}

	/** Taps the form's 预览: PriviewActivity shows the cropped photo that the form keeps, 320x320. */
	static void preview(Activity form) throws Exception {
		form.findViewById(R.id.btnPrievew).performClick();
		Intent intent = Host.nextStarted();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), intent.getSerializableExtra("img"));
		ImageView img = (ImageView) Host.launch(intent).findViewById(R.id.img);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
		assertEquals(320, shown.getHeight());
	}

	/** The cropper answers with a 320x320 bitmap; returns the crop request. */
	private static Intent crop(Activity starter) {
		Intent crop = shadowOf(starter).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 90, 40));
		shadowOf(starter).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		Host.settle();
		return crop;
	}

	/** The device's media provider, as far as handing a file to the camera uses it: the file's media URI. */
	public static class MediaProvider extends ContentProvider {
		static final Uri PHOTO = Uri.parse("content://media/external/images/media/8");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** What a browser gets at the url. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
