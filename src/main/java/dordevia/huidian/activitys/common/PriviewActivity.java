/*
 * Shows an image file passed in the intent extra "img" as a Serializable File; the back button and
 * the back key both just finish the activity.
 */
package dordevia.huidian.activitys.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import dordevia.huidian.R;

import java.io.File;

public class PriviewActivity extends Activity {
	Button btnBack;
	ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_priview_layout);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		img = (ImageView) findViewById(R.id.img);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initData() {
		Intent i = getIntent();
		// Without the extra, the ImageView keeps whatever the layout gives it.
		if (i.hasExtra("img")) {
			File file = (File) i.getSerializableExtra("img");
			img.setImageURI(Uri.fromFile(file));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back press closes the screen; key repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	private void back() {
		finish();
	}
}
