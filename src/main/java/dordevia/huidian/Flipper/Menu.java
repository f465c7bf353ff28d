/*
 * Inflates a menu layout holding two grids of icon-and-label cells. A tapped cell is reported to
 * one registered listener as a single index: 0 to 5 for the first grid and 6 to 11 for the second.
 * Each adapter reads its image array and name array at the same position. The name array sets the
 * count, so the image array must be at least as long.
 */
package dordevia.huidian.Flipper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;

public class Menu{
	
	
	private View view;
	private GridView gridView1;
	private MyAdapter1 adapter1;
	private GridView gridView2;
	private MyAdapter2 adapter2;
	private Context context;
	private onChangeViewListener onChangeViewListener;
	
	private int[] images_1 = new int[]{
			R.drawable.icon_type_home,
			R.drawable.icon_home_mycard,
			R.drawable.ico_credit_card,
			R.drawable.ico_home_guide,
			R.drawable.ico_home_chain,
			R.drawable.im_tab_friends,
	};
	
	private int[] images_2 = new int[]{
			R.drawable.icon_tab_nearby,
			R.drawable.im_contact,
			R.drawable.im_tab_chat,
			R.drawable.icon_tab_favor,
			R.drawable.icon_tab_search,
			R.drawable.icon_tab_setting,
	};
	
	private String[] name_1 = new String[]{
			"优惠资讯",
			"会员卡",
			"外卖",
			"导航",
			"连锁品牌",
			"活动专区",
	};
	
	private String[] name_2 = new String[]{
			"我的周边",
			"我的卡包",
			"我的关注",
			"我的收藏",
			"搜索",
			"设置",
	};
	
	public Menu(Context context, FlipperView root){
		this.context=context;
		view = LayoutInflater.from(context).inflate(R.layout.menu_huidian, null);
		findView();
		// findView must run first, because initView and setListener use the grids it looks up.
		initView();
		setListener();
		
	}
	
	private void findView(){
		gridView1=(GridView)view.findViewById(R.id.gridView1_menu);
		gridView2=(GridView)view.findViewById(R.id.gridView2_menu);
	}
	
	private void initView(){
		adapter1 = new MyAdapter1();
		adapter2 = new MyAdapter2();
		gridView1.setAdapter(adapter1);
		gridView2.setAdapter(adapter2);
		gridView1.setLongClickable(false);
		gridView2.setLongClickable(false);
		gridView1.clearFocus();
		gridView2.clearFocus();
		gridView1.onTouchModeChanged(false);
		gridView2.onTouchModeChanged(false);
	}
	
	private void setListener(){
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	// Clicks made before a listener is set are dropped.
		    	if(onChangeViewListener!=null){
		    		onChangeViewListener.onChangeView(position);
		    	}
		    }
		});
		
		// 第二组菜单的序号接在第一组的6项之后
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	if(onChangeViewListener!=null){
		    		// Example: the third cell of the second grid, position 2, is reported as 8.
		    		onChangeViewListener.onChangeView(position+6);
		    	}		    		
		    }
		});
	}
	
	
	public View getView() {
		return view;
	}

	class MyAdapter1 extends BaseAdapter{
		@Override
		public int getCount() {
			// The count comes from the names, while images_1 is indexed by the same position.
			return name_1.length;
		}
		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click handlers use only the position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not used.
			View view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.img_gridview_item);
			TextView textview = (TextView)view.findViewById(R.id.text_gridview_item);
			imageView.setImageResource(images_1[position]);
			textview.setText(name_1[position]);
			return view;
		}
	}
	
	/**
	 * Same as MyAdapter1, but over images_2 and name_2.
	 */
	class MyAdapter2 extends BaseAdapter{

		@Override
		public int getCount() {
			return name_2.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.img_gridview_item);
			TextView textview = (TextView)view.findViewById(R.id.text_gridview_item);
			imageView.setImageResource(images_2[position]);
			textview.setText(name_2[position]);
			return view;
		}
		
	}
	/**
	 * The argument is the combined 0 to 11 index, not a view id.
	 */
	public interface onChangeViewListener{
		public void onChangeView(int textviewid);
	}
	/**
	 * Replaces any earlier listener; null turns reporting off.
	 */
	public void setOnChangeViewListener(onChangeViewListener onChangeViewListener) {
		this.onChangeViewListener = onChangeViewListener;
	}
}
