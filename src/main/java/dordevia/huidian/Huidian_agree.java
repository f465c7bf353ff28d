/*
 * Shows the agreement screen and inflates its options menu; the back button switches to the logon
 * screen through ChangeViewUtil.
 */
package dordevia.huidian;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.activitys.user.LogonActivity;

public class Huidian_agree extends Activity { 
	private Button btnback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huidian_agree);
		// Must be found before initEvent runs, because the listener is attached to this field.
		btnback=(Button) findViewById(R.id.btnBack);
		initEvent();
 
	}
	public void initEvent(){
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeViewUtil.change(Huidian_agree.this, LogonActivity.class);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_huidian_agree, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

}
