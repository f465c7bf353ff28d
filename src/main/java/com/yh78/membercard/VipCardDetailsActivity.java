/*
 * Shows one membership card's details and lets the user claim it. onCreate takes the card either
 * as a serialized VipCard extra, shown at once, or as a card id, which InitDataById fetches as
 * JSON and parses into a fresh VipCard; both paths fill the same text views and pick a background
 * from the template number. The back button reopens the screen named by the static index_jump, and
 * the claim button passes the card to VipCardConfim when a user token is stored, or to
 * LoginActivity otherwise. ToBeVipTask sends a claim with that token and, on success, appends the
 * card to a per-token list serialized to a file and read back through openCardStream's class
 * filter. The static json and cache_id fields are shared by every instance in the process, so a
 * repeated id skips the network.
 */
package com.yh78.membercard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.hot.ProductDetails;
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
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipCardDetailsActivity extends Activity {
	private TextView title;
	private TextView company_name;
	private TextView tel;
	private TextView holder;
	private TextView cardNumber;
	private TextView description;
	private TextView rules;
	private TextView toBeVip;
	private ImageView image;
	private Button back;
	private VipCard vipCard;
	private String id = "0";
	/**
	 * Id whose response is currently held in json; empty when nothing is cached. Being static, it
	 * outlives this activity instance.
	 */
	private static String cache_id = "";
	private String token;
	/**
	 * Origin screen code read by the back button: 0, 1 and 5 each have a target, and any other
	 * value makes back do nothing. Static, so a newer instance overwrites it for all.
	 */
	private static int index_jump;
	private Bundle bundle;
	private ImageDownloader imageDownloader;
	private ImageView image_halfAlpha;
	private LinearLayout layout_image_background;
	/**
	 * Last card JSON fetched, valid for the id in cache_id.
	 */
	private static String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vipcard_detail);

		findView();

		bundle = getIntent().getExtras();
		// Prefers index_back over index_jump, and falls back to 0 when neither key is present.
		index_jump = bundle.getInt("index_back", bundle.getInt("index_jump"));

		// A vipcard extra takes precedence over cardid; with neither, the views keep their layout
		// text and id stays "0".
		if (bundle.containsKey("vipcard")) {
			initDataByCard();
		} else if (bundle.containsKey("cardid")) {
			id = bundle.getString("cardid");
			// The fetch is asynchronous, so vipCard stays null until its result is parsed, and a
			// claim tap before then passes a null card.
			initDataById();
		}

		initEvent();

	}

	private void initDataByCard() {
		vipCard = (VipCard) getIntent().getSerializableExtra("vipcard");
		// Taken from the card itself so the claim button sends the matching cardid.
		id = vipCard.getId();

		company_name.setText(vipCard.getTitle());
		tel.setText(vipCard.getSubtitle());
		description.setText(vipCard.getDescription());
		rules.setText(vipCard.getRules());

		if (!StringUtil.isNull(vipCard.getImageURL())) {
			imageDownloader = new ImageDownloader(this);
			imageDownloader.download(vipCard.getImageURL(), image);
		}
		// ImageView.setAlpha(int) uses a 0 to 255 scale, so 100 makes the overlay about 39%
		// opaque.
		image_halfAlpha.setAlpha(100);
		// Same template mapping as in InitDataById. A missing template, like a number outside 0 to
		// 8, leaves the background from the layout; a non-numeric one is not caught.
		switch (StringUtil.isNull(vipCard.getTemplate()) ? -1 : Integer.parseInt(vipCard.getTemplate())) {
		case 0:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_0);
			break;

		case 1:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_1);
			break;

		case 2:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_2);
			break;

		case 3:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_3);
			break;

		case 4:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_4);
			break;
		case 5:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_5);
			break;

		case 6:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_6);
			break;

		case 7:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_7);
			break;

		case 8:
			layout_image_background
					.setBackgroundResource(R.drawable.mc_card_bg_8);
			break;

		}
	}

	private void initDataById() {
		// The id is passed as params[0], while doInBackground also compares the id field itself
		// with cache_id.
		new InitDataById().execute(id);

	}

	private void findView() {
		title = (TextView) this.findViewById(R.id.title);
		company_name = (TextView) this.findViewById(R.id.text_vipcard_name);
		tel = (TextView) this.findViewById(R.id.text_vipcard_tel);
		holder = (TextView) this.findViewById(R.id.text_vipcard_holder);
		cardNumber = (TextView) this
				.findViewById(R.id.text_vipcard_cardNumber);
		description = (TextView) this
				.findViewById(R.id.text_vipcard_description);
		rules = (TextView) this.findViewById(R.id.text_vipcard_rules);
		toBeVip = (TextView) this.findViewById(R.id.button_vipcard_detail);
		back = (Button) this.findViewById(R.id.btnBack);
		image = (ImageView) this.findViewById(R.id.image_card_detail);
		image_halfAlpha = (ImageView) this
				.findViewById(R.id.image_vipcard_halfAlpha);
		layout_image_background = (LinearLayout) this
				.findViewById(R.id.layout_image_background);
	}

	private void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each origin screen is reopened and its static handler sent message 0; code 5
				// sends no message.
				if (index_jump == 0) {
					ChangeViewUtil.change(VipCardDetailsActivity.this,
							ShangXunActivity.class);
					ShangXunActivity.handler2.sendEmptyMessage(0);
				} else if (index_jump == 1) {
					ChangeViewUtil.change(VipCardDetailsActivity.this,
							ShangXunActivity1.class);
					ShangXunActivity1.handler.sendEmptyMessage(0);
				} else if (index_jump == 5) {
					ChangeViewUtil.change(VipCardDetailsActivity.this,
							ProductDetails.class);
				}
			}
		});
		toBeVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Read at tap time, so a login completed after onCreate is picked up.
				token = ConfigUtils.getString(VipCardDetailsActivity.this,
						"USER_TOKEN");
				System.out.println("VipCardDetailsActivity中获得的id为："
						+ VipCardDetailsActivity.this.id);
				if (token != null && !token.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putString("cardid", id);
					bundle.putSerializable("vipcard", vipCard);
					bundle.putBoolean("isDestroy", false);
					ChangeViewUtil.change(VipCardDetailsActivity.this,
							VipCardConfim.class, bundle);

				} else {
					// Writes into the bundle this activity was started with, so it still carries
					// "vipcard" or "cardid" alongside the new entries.
					// LoginActivity rewrites index_jump on the way back: the origin travels as index_back.
					bundle.putInt("index_back", index_jump);
					bundle.putInt("index_jump", 5);
					bundle.putBoolean("isDestroy", true);
					ChangeViewUtil.change(VipCardDetailsActivity.this,
							LoginActivity.class, bundle);
				}
			}
		});

	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; ToBeVipTask uses it to choose between
	 * two files in the app's internal files directory.
	 */
	public boolean isSdCardEnable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

	}

	/**
	 * Wraps the stream so that deserializing only resolves ArrayList, classes directly in
	 * java.lang, and classes under VipCard's package; any other class, and every proxy class,
	 * raises InvalidClassException before it is loaded.
	 */
	private ObjectInputStream openCardStream(InputStream in)
			throws IOException {
		final String cardName = VipCard.class.getName();
		// Keeps the trailing dot, so a sibling package whose name merely starts with the same
		// letters does not match, while subpackages do.
		final String cardPackage = cardName.substring(0,
				cardName.lastIndexOf('.') + 1);
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// "java.lang." is ten characters, so its last dot is at index 9: java.lang.String
				// passes, but java.lang.reflect.Proxy has its last dot at 17 and is refused.
				boolean langClass = name.startsWith("java.lang.")
						&& name.lastIndexOf('.') == 9;
				if (!name.equals(ArrayList.class.getName()) && !langClass
						&& !name.startsWith(cardPackage)) {
					throw new InvalidClassException(name,
							"unexpected class in card data");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy",
						"unexpected class in card data");
			}
		};
	}

	/**
	 * Loads a card by id in the background and fills the views on the UI thread, reusing the
	 * static cached JSON when the id has not changed.
	 */
	class InitDataById extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "正在加载,请稍候!";

		@Override
		protected void onPreExecute() {
			// Each AsyncTask object runs once, so the dialog is built here on its single run.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(VipCardDetailsActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// 把json缓存起来
			if (!cache_id.equals(VipCardDetailsActivity.this.id)) {
				json = NetworkUtil.get("jsonMemberCard!findMemberCardById.action",
						"cardId=" + params[0], VipCardDetailsActivity.this,
						false);
			}
			// 取失败(null)时不记下id，下次再取
			cache_id = json == null ? "" : VipCardDetailsActivity.this.id;
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// A fresh object, so only keys present and non-null in the response are set; the
				// rest keep VipCard's defaults.
				vipCard = new VipCard();

				// A null result from a failed fetch cannot be parsed and goes to the catch,
				// leaving the layout text in place.
				JSONObject jsonObj = new JSONObject(result);
				if (!jsonObj.isNull("cardNumLength")) {
					vipCard.setCardNumLength(jsonObj.getString("cardNumLength"));
				}
				if (!jsonObj.isNull("description")) {
					vipCard.setDescription(jsonObj.getString("description"));
				}
				// company must be an object: if it is absent, getJSONObject throws and nothing
				// below runs, so no field is shown.
				if (!jsonObj.getJSONObject("company").isNull("address")) {
					vipCard.setCompany_address(jsonObj.getJSONObject("company")
							.getString("address"));
				}
				if (!jsonObj.getJSONObject("company").isNull("id")) {
					vipCard.setCompany_id(jsonObj.getJSONObject("company")
							.getString("id"));
				}
				if (!jsonObj.isNull("id")) {
					vipCard.setId(jsonObj.getString("id"));
				}
				if (!jsonObj.isNull("imageURL")) {
					vipCard.setImageURL(jsonObj.getString("imageURL"));
				}
				if (!jsonObj.isNull("rules")) {
					vipCard.setRules(jsonObj.getString("rules"));
				}
				if (!jsonObj.isNull("subtitle")) {
					vipCard.setSubtitle(jsonObj.getString("subtitle"));
				}
				if (!jsonObj.isNull("template")) {
					vipCard.setTemplate(jsonObj.getString("template"));
				}
				if (!jsonObj.isNull("title")) {
					vipCard.setTitle(jsonObj.getString("title"));
				}

				company_name.setText(vipCard.getTitle());
				tel.setText(vipCard.getSubtitle());
				description.setText(vipCard.getDescription());
				rules.setText(vipCard.getRules());

				if (!StringUtil.isNull(vipCard.getImageURL())) {
					imageDownloader = new ImageDownloader(
							VipCardDetailsActivity.this);
					imageDownloader.download(vipCard.getImageURL(), image);
				}
				image_halfAlpha.setAlpha(100);
				// Unlike initDataByCard, a missing template reaches parseInt(null) and throws; the
				// texts and image already set stay, and the catch dismisses the dialog.
				switch (Integer.parseInt(vipCard.getTemplate())) {
				case 0:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_0);
					break;

				case 1:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_1);
					break;

				case 2:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_2);
					break;

				case 3:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_3);
					break;

				case 4:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_4);
					break;
				case 5:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_5);
					break;

				case 6:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_6);
					break;

				case 7:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_7);
					break;

				case 8:
					layout_image_background
							.setBackgroundResource(R.drawable.mc_card_bg_8);
					break;

				}
				mpDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				mpDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Sends a claim for the card id in params[0] and, when the server answers with __ok, records
	 * the card locally and offers to open MemberCardListActivity.
	 */
	class ToBeVipTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "正在提交,请稍候!";

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(VipCardDetailsActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			// token is the field set by the claim button's most recent tap.
			return NetworkUtil.get("jsonMemberCard!tryOrder.action",
					"cardId=" + id + "&token=" + token,
					VipCardDetailsActivity.this, false);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				JSONObject jsonObject = new JSONObject(result);
				// __error is checked first, so it wins when a response carries both keys.
				if (jsonObject.has("__error")) { // 出错啦！~
					mpDialog.dismiss();
					Toast.makeText(VipCardDetailsActivity.this,
							jsonObject.getString("__error"), Toast.LENGTH_LONG)
							.show();
				} else if (jsonObject.has("__ok")) {
					// 成功领取到会员卡。读出之前领取的卡片集合（存在应用私有目录），并将本次领取的卡片添加进去。

					if (isSdCardEnable()) { // 如果sd卡可用，将卡片数据保存到应用私有目录的huidiancache下

						// Mounted storage selects huidiancache/<token>card.dat under getFilesDir;
						// otherwise the list lives in <token>card.dat at that directory's root, so
						// which list is extended depends on the storage state at claim time.
						List<VipCard> list = new ArrayList<VipCard>();

						File root = getFilesDir();
						File path = new File(root, "huidiancache");
						if (!path.exists()) {
							path.mkdirs();
						}

						// One file per token, so each signed-in user keeps a separate list.
						File file = new File(path, token + "card.dat");
						if (!file.exists()) {
							// A newly created file is empty, so the read below hits EOFException
							// and the list starts empty.
							file.createNewFile();
						}

						// Only EOFException is handled here; a class refused by openCardStream or
						// a corrupt file escapes to the outer catch, so nothing is saved and no
						// success dialog appears.
						try {
							InputStream in = new FileInputStream(file);
							ObjectInputStream ins = openCardStream(in);
							list = (ArrayList<VipCard>) ins.readObject();
							ins.close();
						} catch (EOFException e) {
							e.printStackTrace();
						}

						// There is no duplicate check: claiming the same card twice stores it
						// twice.
						list.add(vipCard);

						// FileOutputStream without append truncates, so the whole list is
						// rewritten each time.
						OutputStream out = new FileOutputStream(file);
						ObjectOutputStream outs = new ObjectOutputStream(out);
						outs.writeObject(list);
						outs.flush();
						outs.close();

						mpDialog.dismiss();
					} else { // 如果sd卡不可用，将数据保存到手机

						List<VipCard> list = new ArrayList<VipCard>();
						// Any read failure here, including a missing file or a refused class, is
						// swallowed and the list starts empty, so the write below replaces the old
						// file with just this card.
						try {
							FileInputStream in = VipCardDetailsActivity.this
									.openFileInput(token + "card.dat");
							ObjectInputStream ins = openCardStream(in);
							list = (ArrayList<VipCard>) ins.readObject();
							ins.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						list.add(vipCard);

						// MODE_PRIVATE replaces the file's previous contents rather than
						// appending.
						OutputStream out = VipCardDetailsActivity.this
								.openFileOutput(token + "card.dat",
										Context.MODE_PRIVATE);
						ObjectOutputStream outs = new ObjectOutputStream(out);
						outs.writeObject(list);
						outs.flush();
						outs.close();

						mpDialog.dismiss();
					}

					// Shown after either save branch; the positive button opens the card list.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VipCardDetailsActivity.this);
					builder.setMessage("恭喜您，领取成功！");
					builder.setPositiveButton("去看看",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChangeViewUtil.change(
											VipCardDetailsActivity.this,
											MemberCardListActivity.class);
								}
							});
					// A null listener just closes the dialog and keeps this screen.
					builder.setNegativeButton("关闭", null);

					builder.create().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mpDialog.dismiss();
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

}
