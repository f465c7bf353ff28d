/*
 * Confirms a user's name, title and birthday before claiming a member card, then records the claim
 * on the device. onCreate fills the form from saved settings and the launching intent and attaches
 * click handlers. The confirm button starts ToBeVipTask, which sends the card id, token and form
 * values to the server off the UI thread. On an __ok reply the form values are saved back to
 * settings and the intent's VipCard is appended to a per-token serialized list file, read through
 * openCardStream, before a dialog offers to open the card list.
 */
package com.yh78.membercard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.list_pojo.VipCard;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员卡信息确认
 */
public class VipCardConfim extends Activity {

	private Button btnBack, gender, confim;
	private TextView birthday;
	private EditText name;
	/**
	 * Card id from the cardid extra; it is sent as cardId and passed back when returning to the
	 * details screen.
	 */
	private String id;
	private VipCard vipCard;
	/**
	 * Birthday text that is shown and submitted; it starts from the saved USER_BIRTHDAY and is
	 * replaced on each date pick.
	 */
	private String myBirthday = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcardconfim);
		initView();
		initData();
		initEvents();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		gender = (Button) findViewById(R.id.gender);
		birthday = (TextView) findViewById(R.id.birthday);
		confim = (Button) findViewById(R.id.confim);
		name = (EditText) findViewById(R.id.name);
	}

	private void initData() {
		id = getIntent().getStringExtra("cardid");
		vipCard = (VipCard) getIntent().getSerializableExtra("vipcard");
		name.setText(ConfigUtils.getString(this, "USER_NICKNAME"));
		// A saved gender of "0" maps to 先生 and any other value shows 女士, matching the 0/1 codes
		// ToBeVipTask sends.
		if (ConfigUtils.getString(this, "USER_GENDER").equals("0")) {
			gender.setText("先生");
		} else {
			gender.setText("女士");
		}
		myBirthday = ConfigUtils.getString(this, "USER_BIRTHDAY");
		// The label keeps its layout text unless a birthday was saved.
		if (!StringUtil.isNull(myBirthday)) {
			birthday.setText(myBirthday);
		}
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("cardid", id);
				ChangeViewUtil
						.change(VipCardConfim.this,
								VipCardDetailsActivity.class, bundle);
			}
		});
		confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ToBeVipTask().execute(id);
			}
		});
		gender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text itself is the gender state, read later to choose the code sent
				// and saved.
				if (gender.getText().toString().equals("先生")) {
					gender.setText("女士");
				} else {
					gender.setText("先生");
				}
			}
		});
		birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar calendar = Calendar.getInstance();
				// The picker opens on today's date, not on the saved birthday.
				new DatePickerDialog(VipCardConfim.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based
								myBirthday = new StringBuilder().append(year)
										.append("-").append(monthOfYear + 1)
										.append("-").append(dayOfMonth)
										.toString();
								// Only the label and myBirthday change here; nothing is saved
								// until the server accepts the claim. Fields are not zero padded,
								// so month index 2 on day 5 gives year-3-5.
								birthday.setText(myBirthday);
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground builds the query and calls
	 * NetworkUtil.get, and onPostExecute handles the JSON reply on the UI thread.
	 */
	class ToBeVipTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "正在提交,请稍候!";

		@Override
		protected void onPreExecute() {
			// Each confirm click creates a new task, so each task builds and shows its own dialog.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(VipCardConfim.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			// Builds cardId=<id>&token=<token>&realname=<name>&birthday=<date>&gender=<0 or 1>
			// from raw text values.
			StringBuffer sb = new StringBuffer();
			sb.append("cardId=" + id);
			sb.append("&token="
					+ ConfigUtils.getString(VipCardConfim.this, "USER_TOKEN"));
			sb.append("&realname=" + name.getText().toString());
			sb.append("&birthday=" + myBirthday);
			if (gender.getText().toString().equals("先生")) {
				sb.append("&gender=0");
			} else {
				sb.append("&gender=1");
			}

			return NetworkUtil.get(
					"jsonMemberCard!tryOrder.action", sb.toString(),
					VipCardConfim.this, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// An __error reply shows its text; an __ok reply commits the form values and
				// stores the card.
				if (jsonObject.has("__error")) {
					mpDialog.dismiss();
					Toast.makeText(VipCardConfim.this,
							jsonObject.getString("__error"), Toast.LENGTH_LONG)
							.show();
				} else if (jsonObject.has("__ok")) {
					// Settings are written only after the server accepts, so initData shows these
					// values next time.
					if (gender.getText().toString().equals("先生")) {
						ConfigUtils.put(VipCardConfim.this, "USER_GENDER", "0");
					} else {
						ConfigUtils.put(VipCardConfim.this, "USER_GENDER", "1");
					}
					ConfigUtils.put(VipCardConfim.this, "USER_NICKNAME", name
							.getText().toString());
					ConfigUtils.put(VipCardConfim.this, "USER_BIRTHDAY",
							myBirthday);
					// Both branches keep the list in app-private storage: in huidiancache under the
					// files directory when external storage is mounted read-write, else in the
					// files directory itself.
					if (isSdCardEnable()) {
						List<VipCard> list = new ArrayList<VipCard>();
						File root = getFilesDir();
						File path = new File(root, "huidiancache");
						if (!path.exists()) {
							path.mkdirs();
						}
						File file = new File(path, ConfigUtils.getString(
								VipCardConfim.this, "USER_TOKEN")
								+ "card.dat");
						// Reading a freshly created empty file makes the ObjectInputStream
						// constructor hit end of stream; the EOFException is caught and the list
						// stays empty, so the first card starts a new list.
						if (!file.exists()) {
							file.createNewFile();
						}
						try {
							InputStream in = new FileInputStream(file);
							ObjectInputStream ins = openCardStream(in);
							// A class outside the allowed packages makes openCardStream throw
							// InvalidClassException, which this try does not catch; it reaches the
							// outer catch, which dismisses the dialog and writes nothing.
							list = (ArrayList<VipCard>) ins.readObject();
							ins.close();
						} catch (EOFException e) {
							e.printStackTrace();
						}
						list.add(vipCard);
						// The whole list is written back, replacing the previous file contents.
						OutputStream out = new FileOutputStream(file);
						ObjectOutputStream outs = new ObjectOutputStream(out);
						outs.writeObject(list);
						outs.flush();
						outs.close();
						mpDialog.dismiss();
					} else {
						List<VipCard> list = new ArrayList<VipCard>();
						// Any read failure here, including a missing file on the first claim,
						// leaves the list empty before the new card is added.
						try {
							FileInputStream in = VipCardConfim.this.openFileInput(ConfigUtils
									.getString(VipCardConfim.this, "USER_TOKEN")
									+ "card.dat");
							ObjectInputStream ins = openCardStream(in);
							list = (ArrayList<VipCard>) ins.readObject();
							ins.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						list.add(vipCard);
						OutputStream out = VipCardConfim.this.openFileOutput(
								ConfigUtils.getString(VipCardConfim.this,
										"USER_TOKEN") + "card.dat",
								Context.MODE_PRIVATE);
						ObjectOutputStream outs = new ObjectOutputStream(out);
						outs.writeObject(list);
						outs.flush();
						outs.close();
						mpDialog.dismiss();
					}
					// Shown only on success; 去看看 opens the card list and 关闭 just closes the
					// dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VipCardConfim.this);
					builder.setMessage("恭喜您，领取成功！");
					builder.setPositiveButton("去看看",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ChangeViewUtil.change(VipCardConfim.this,
											MemberCardListActivity.class);
								}
							});
					builder.setNegativeButton("关闭", null);
					AlertDialog ad = builder.create();
					ad.show();
				}
			} catch (Exception e) {
				// JSON parse errors and file errors from either branch land here.
				e.printStackTrace();
				mpDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	public boolean isSdCardEnable() {
		// Only MEDIA_MOUNTED passes, so a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private static ObjectInputStream openCardStream(InputStream in)
			throws IOException {
		// The prefix keeps the trailing dot, so only classes directly in VipCard's package match:
		// dordevia.huidian.list_pojo.VipCard gives dordevia.huidian.list_pojo.
		final String cardName = VipCard.class.getName();
		final String cardPackage = cardName.substring(0,
				cardName.lastIndexOf('.') + 1);
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String className = desc.getName();
				// Names starting with [ are array types, and java.lang. and java.util. cover
				// ArrayList and core types; any other class is rejected before it is loaded.
				if (!className.startsWith("[")
						&& !className.startsWith("java.lang.")
						&& !className.startsWith("java.util.")
						&& !className.startsWith(cardPackage)) {
					throw new InvalidClassException(className,
							"unexpected class in card data");
				}
				return super.resolveClass(desc);
			}
		};
	}
}
