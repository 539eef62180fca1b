/*
 * Shows the signed-in user's profile page: an avatar, a display name, entries that open the
 * income, exchange and gift-record screens, and a logout link. The avatar choice is stored per uid
 * through ConfigUtil. The picker dialog's grid adapter writes a new index there on each tap, and
 * updateHeadImg reads it back, so the page and the grid agree only through that stored value.
 * Logout goes through XLUserUtil with mUserListener, whose logout callback clears local login
 * state and closes the activity whatever the error code. mDialog also acts as a guard, so at most
 * one avatar picker is open at a time.
 */
package com.cyvolio.xlgameass.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Constant;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterActivity extends BaseActivity {
	public static final String TAG = "PersonalCenterActivity";
	private ImageView mImgHead;
	private TextView mTextNickname;
	private View mViewGoldIncome;//金币收益
	private View mViewGoldExchange;//金币兑换
	private View mViewGift;//礼包记录
	private TextView mTextLogout;//注销按钮	
	private ImageLoader imageLoader;
	/**
	 * Non-null only while the avatar picker is showing; the dismiss listener sets it back to null,
	 * which lets the next avatar tap open a new picker.
	 */
	private AlertDialog mDialog;
	
	/**
	 * Only the logout callbacks do any work; every other callback returns false.
	 */
	private XLOnUserListener mUserListener = new XLOnUserListener() {
		// Both branches clear AssLogInManager state and finish the activity, so a failed logout
		// still signs the user out locally. Only the toast differs: a non-zero code shows the code
		// and its XLErrorCode description. The method always returns true.
		public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userdata) {
			Log.i(TAG, "PersonalCenterActivityonUserLogout entering...");
			if (errorCode == 0) {
				AssLogInManager.getInstance().logOut();
				Utils.showToast(getApplicationContext(), "注销成功", 0);
				finish();
			} else {
				AssLogInManager.getInstance().logOut();
				Utils.showToast(getApplicationContext(),
						"心跳失败：" + errorCode + " " + XLErrorCode.getErrorDesc(errorCode), 0);
				finish();
			}
			return true;
		}

		@Override
		public boolean onHighSpeedCatched(int arg0, XLUserInfo arg1, XLHspeedCapacity arg2, Object arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onLixianCatched(int arg0, XLUserInfo arg1, XLLixianCapacity arg2, Object arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserActivated(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserInfoCatched(int arg0, List<XLUserInfo.USERINFOKEY> arg1, XLUserInfo arg2, Object arg3,
				int arg4) {
			return false;
		}

		@Override
		public boolean onUserLogin(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserLogout(int arg0, XLUserInfo arg1, Object arg2, int arg3) {
			// This SDK-facing overload drops the trailing int and forwards to the three-argument
			// handler above.
			return onUserLogout(arg0, arg1, arg2);
		}

		@Override
		public boolean onUserPing(int arg0, Object arg1, String arg2, int arg3) {
			return false;
		}

		@Override
		public boolean onUserPreVerifyedCode(int arg0, Object arg1, String arg2, int arg3) {
			return false;
		}

		@Override
		public boolean onUserSessionidLogin(int arg0, String arg1, XLUserInfo arg2, Object arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserThirdLogin(int arg0, XLUserInfo arg1, int arg2, Object arg3, String arg4, int arg5) {
			return false;
		}

		@Override
		public boolean onUserTokenLogin(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserVerifyCodeUpdated(int arg0, String arg1, int arg2, byte[] arg3, Object arg4, int arg5) {
			return false;
		}

		@Override
		public boolean onUserVerifyedCode(int arg0, Object arg1, String arg2, int arg3) {
			return false;
		}
	};
	
	public PersonalCenterActivity(){
		mImgHead = null;
		mTextNickname = null;
		mViewGoldIncome = null;
		mViewGoldExchange = null;
		mViewGift = null;
		mTextLogout = null;
		imageLoader = null;	
		mDialog = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//set no title
		setContentView(R.layout.activity_personal_center);
		
		setHeader("返回");
		setTitle("个人中心");
		mImgHead = (ImageView)findViewById(R.id.head_img);
		mTextNickname = (TextView)findViewById(R.id.nickname);
		mViewGoldIncome = findViewById(R.id.income_list);
		mViewGoldExchange = findViewById(R.id.exchange_list);
		mViewGift = findViewById(R.id.gotten_gifts_list);
		
		//添加按钮点击监听器，并且在监听器中添加处理过程
		mImgHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a picker is already open, so dialogs are not stacked.
				if (mDialog == null) {
					showChangeHeadImg();
				}
			}
		});
		
		mViewGoldIncome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, GoldCoinIncomeActivity.class);
				PersonalCenterActivity.this.startActivity(intent);				
			}
		});
		
		mViewGoldExchange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, XLDuibaActivity.class);
				intent.putExtra("TYPE", 1);
				PersonalCenterActivity.this.startActivity(intent);				
			}
		});		
		
		mViewGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, GiftRecordsActivity.class);
				PersonalCenterActivity.this.startActivity(intent);
			}
		});
		
		// Name and avatar are filled only for a logged-in user; otherwise the layout's defaults
		// stay.
		if (AssLogInManager.getInstance().isLogIn()) {
			updateHeadImg();
			// Type 2 shows the stored nickname and type 1 shows a masked phone number. Any other
			// type leaves the name view as the layout set it.
			if (ConfigUtil.getType() == 2) {
				mTextNickname.setText(ConfigUtil.getNickName());
			} else if (ConfigUtil.getType() == 1) {
				String phoneNo = ConfigUtil.getPhoneNo();
				// Only an 11-character value is masked. For example, "13812345678" keeps
				// characters 0–2 and 7–10 and becomes "138****5678". Other lengths leave the text
				// unchanged.
				if (phoneNo.length() == 11) {
					
					String finalPhoneNo = phoneNo.substring(0, 3) 
										+ "****" + phoneNo.substring(7);
					mTextNickname.setText(finalPhoneNo);
				}
			}
		}
		
		mTextLogout = (TextView)findViewById(R.id.logout_text);		
		mTextLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null argument passes no user data; the outcome is reported to
				// mUserListener's logout callback.
				XLUserUtil.getInstance().userLogout(mUserListener, null);
			}
		});
	}
	@Override
	public void finish(){
		super.finish();
	}
	
	/**
	 * Reads the stored avatar index for the current uid. -1 means nothing was chosen and falls
	 * back to headimg1. Any other value indexes Constant.HEADIMGS directly, so it must lie within
	 * that array's bounds.
	 */
	private void updateHeadImg(){
		mImgHead.setImageBitmap(null);
		int uid = ConfigUtil.getUid();
		int imgID = ConfigUtil.getHeadImgID(uid);
		if (imgID == -1) {
			mImgHead.setImageResource(R.drawable.headimg1);
		}
		else {
			mImgHead.setImageResource(Constant.HEADIMGS[imgID]);
		}
	}

	
	/**
	 * Builds the bottom avatar picker: a full-width dialog holding a grid of Constant.HEADIMGS
	 * that saves and applies the tapped avatar immediately.
	 */
	public void showChangeHeadImg() {
		AlertDialog.Builder changeDia = new AlertDialog.Builder(PersonalCenterActivity.this);
		mDialog = changeDia.create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i(TAG, "onDismiss entering...");
				mDialog.dismiss();
				mDialog = null;
			}
		});
		
		// The custom layout is installed after show(), once the dialog's window content has been
		// created, so it replaces the empty AlertDialog content.
		mDialog.show();
		
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.change_head);
		GridView gridView = (GridView)window.findViewById(R.id.gridView);
		//添加Item到网格中
		final PictureAdapter picAdapter = new PictureAdapter(Constant.HEADIMGS, PersonalCenterActivity.this);
		gridView.setAdapter(picAdapter);		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override	
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// changeState persists the new index first; updateHeadImg then re-reads it, so the
				// page avatar matches the grid.
				picAdapter.changeState(position);	
				updateHeadImg();
			}	
		});
		
		WindowManager  m =  this.getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		Log.i(TAG, "before, width=" + p.width + ", height=" + p.height);
		// Width is set to the full display width. Together with bottom gravity and the rising
		// animation, this makes the dialog slide up as a bottom panel.
		p.width = (int) (d.getWidth());    //宽度设置为屏幕宽度
		Log.i(TAG, "after, width=" + p.width + ", height=" + p.height);
		
		window.setAttributes(p);     //设置生效
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.rising_style);
	}
	
	/**
	 * Model for one grid cell: a drawable id plus a selection flag. The adapter always passes an
	 * empty title.
	 */
	class Picture {
		private String title;// 标题
		private int imageId;// 图片ID
		
		private Boolean isSelected;//是否被选中
		
		public Picture() {
			super();
		}
		
		public Picture(String title, int imageId) {
			this.title = title;
			this.imageId = imageId;
			this.isSelected = false;
		}
		
		
		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public int getImageId() {
			return imageId;
		}
		
		public void setImageId(int imageId) {
			this.imageId = imageId;
		}
		public Boolean getSelected() {
			return isSelected;
		}

		public void setSelected(Boolean flag) {
			this.isSelected = flag;
		}
	}
	
	/**
	 * Caches a cell's child views in the view's tag, so recycled cells skip findViewById.
	 */
	class ViewHolder {
		public ImageView image;
		public ImageView selected;
		public ImageView unselected;
	}
	
	class PictureAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Picture> pictures = new ArrayList<Picture>();// 图片集合
		/**
		 * Position of the cell currently marked as selected; -1 until getView or changeState marks
		 * one.
		 */
		private int lastPosi = -1;
		
		/**
		 * Adds one Picture per drawable id in array order. Grid position therefore equals the
		 * array index, and changeState stores that index as the avatar ID.
		 */
		public PictureAdapter(int[] images, Context context) {
			 inflater = LayoutInflater.from(context);
			 for (int i = 0; i < images.length; i++) {
				 Picture picture = new Picture("", images[i]);
				 pictures.add(picture);
			}
		}
		
		@Override
		public int getCount() {
			return pictures != null ? pictures.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.headimg_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.headimg);
				viewHolder.selected = (ImageView) convertView.findViewById(R.id.selected);
				viewHolder.unselected = (ImageView) convertView.findViewById(R.id.unselected);
				//将viewHolder存储在View中
				convertView.setTag(viewHolder);
			} else{
				//将View中的ViewHolder取出
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Selection is re-derived from the stored ID on every bind. The stored index marks its
			// cell; with no stored index (-1), cell 0 is marked. This step only sets flags to
			// true; clearing a flag happens in changeState.
			Picture pic = pictures.get(position);			
			
			int uid = ConfigUtil.getUid();
			int index = ConfigUtil.getHeadImgID(uid);
			if (index != -1 && (index == position)) {
				pic.setSelected(true);
				lastPosi = position;
			} else if (index == -1 && position == 0) {
				pic.setSelected(true);
				lastPosi = position;
			}
			
			// Clears any bitmap left on a recycled view before the cell's drawable is set.
			viewHolder.image.setImageBitmap(null);
			viewHolder.image.setImageResource(pic.getImageId());
			// The selected and unselected overlays are always shown in opposite states.
			if (pic.getSelected() == true) {
				viewHolder.selected.setVisibility(View.VISIBLE);
				viewHolder.unselected.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.selected.setVisibility(View.INVISIBLE);
				viewHolder.unselected.setVisibility(View.VISIBLE);
			}
			return convertView;}
		
		/**
		 * Tapping the cell that is already marked does nothing and writes nothing. Otherwise it
		 * unmarks the previous cell, marks the new one, saves the position for the current uid,
		 * and redraws the grid. For example, with lastPosi 2, tapping 5 clears cell 2, marks cell
		 * 5, sets lastPosi to 5 and stores ID 5.
		 */
		public void changeState(int position) {
			if (lastPosi == position) {
				return;
			}
			if (lastPosi != -1) {
				pictures.get(lastPosi).setSelected(false);
			}
			pictures.get(position).setSelected(true);
			lastPosi = position;
			
			int uid = ConfigUtil.getUid();
			ConfigUtil.setHeadImgID(uid, position);
			
			notifyDataSetChanged();
		}
	}
}
