/*
 * Shows one member's profile and lets the signed-in user request, change or end a
 * primary/secondary card link with that member. init reads the "Source" extra to decide where the
 * profile comes from: a JSON map passed in the Intent, or a server fetch. Either way the data goes
 * through AssignmentData, which fills the views and stores mMemberId. The "Mtype" extra decides
 * which controls stay visible and whether mSetMoneyMark becomes "FatherSetMoney". Taps lead either
 * to the amount popup (showAddMember, whose buttons popWindowClick handles) or to the confirm
 * dialog (addMemberdiaLog), and both end in posts that pair the stored "memberid" with mMemberId.
 */
package com.cn.pelleria.activity.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmatrixHandlerLogic.OnOrderHandleListener;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AlertDialogF;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.DialogTools;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.ImageUtil;
import com.cn.pelleria.utils.ImageUtil.ImageCallback;

import java.util.List;
import java.util.Map;

/**
 * Activity and click listener for the fixed views; the popup buttons use popWindowClick instead.
 */
public class MemberDetailActivity extends BaseActivity implements OnClickListener {
	
	private ImageView mThumbView;
	private TextView mNameTv,mIntegralTv,mAddressTv,mSignatureTv,mPlaceTv;
	private LinearLayout mMemberLayout,mEndMemberLayout;  
	private TextView mTitleTv,mTitleLeft;
	/**
	 * Reused while non-null, so onClick sets it to null before showAddMember to force a new popup
	 * built around the newly inflated layout.
	 */
	private PopupWindow mPopupAddMember;
	TableRow mMemberTable,mSetMoneyTable;
	private TextView mSonMember,mFatherMember,mMoneyMember,mEndMember,mSetMoneyText;
	private EditText mMoneyNumber;
	private ImageView mRightIv,mSetMoneyImage;
	RelativeLayout mRelativeTitle;
	/**
	 * Only ever compared with "FatherSetMoney"; any other value, including this initial one, makes
	 * the popup's confirm button send a "Father" request.
	 */
	String mSetMoneyMark="10010";
	/**
	 * Id of the member on screen, set by AssignmentData and used as pid or subid in every post; it
	 * stays empty until profile data has arrived.
	 */
	String mMemberId = "";
	/**
	 * onActivityResult answers a non-cancelled result for this code by reopening the amount popup.
	 */
	private static final int REQUEST_TO_PERFECT_INFO = 1001;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_member_detail);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initView() {
		mThumbView = (ImageView) findViewById(R.id.thumbPic);
		mNameTv = (TextView) findViewById(R.id.name_tv); 
		mIntegralTv = (TextView) findViewById(R.id.integral_tv); 
		mAddressTv = (TextView) findViewById(R.id.address_tv); 
		mSignatureTv = (TextView) findViewById(R.id.signature_tv ); 
		mPlaceTv = (TextView) findViewById(R.id.place_tv); 
		mMemberLayout = (LinearLayout) findViewById(R.id.member_layout); 
		mSonMember = (TextView) findViewById(R.id.son_member);
		mFatherMember = (TextView) findViewById(R.id.father_member);
		// Taken from the base class title bar; INVISIBLE rather than GONE keeps its space in the
		// title layout.
		mRightIv = (ImageView) mTitleView.findViewById(R.id.other_title_right_report); 
		mRightIv.setVisibility(View.INVISIBLE); 
		mEndMemberLayout = (LinearLayout) findViewById(R.id.end_member_layout); 
		mSetMoneyTable = (TableRow) findViewById(R.id.set_money_table); 
		mSetMoneyText = (TextView) findViewById(R.id.set_money_text); 
		mSetMoneyImage = (ImageView) findViewById(R.id.set_money_iv); 
		mEndMember = (TextView) findViewById(R.id.end_member); 
	}

	@Override
	public void initEvents() { 
		mRightIv.setOnClickListener(this); 
		mSonMember.setOnClickListener(this);
		mFatherMember.setOnClickListener(this);
		mEndMember.setOnClickListener(this);
	}

	@Override
	public void init() {
		super.init(); 
		// From AddMemberActivity the profile already arrives as JSON in "Data", so no request is
		// made; "Mtype" is parsed to an int to pick the layout.
		if("AddMemberActivity".equals(getIntent().getStringExtra("Source"))){ 
			int num = Integer.valueOf(getIntent().getStringExtra("Mtype")); 
			Map<String, Object> map =  GsonTools.getMapData(getIntent().getStringExtra("Data"));
			AssignmentData(map); 
			// Mtype 1 hides the add buttons and the edit icon and gives the balance no listener,
			// so it stays read-only. Mtype 2 makes the balance open the popup in FatherSetMoney
			// mode. Mtypes 3 and 4 hide all actions and announce a pending request. Mtype 5 hides
			// only the end-relation block.
			switch (num) {
			case 1: 
				mSonMember.setVisibility(View.GONE);
				mFatherMember.setVisibility(View.GONE); 
				mSetMoneyImage.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mSetMoneyMark = "FatherSetMoney";
				mSonMember.setVisibility(View.GONE);
				mFatherMember.setVisibility(View.GONE); 
				mSetMoneyText.setOnClickListener(this);
				break;
			case 3:
				mSonMember.setVisibility(View.GONE);
				mFatherMember.setVisibility(View.GONE);  
				mEndMemberLayout.setVisibility(View.GONE);
				// Tells the user that a card-link request is already pending and can be seen in
				// the message centre.
				DialogTools.showMemberDialog(this, "您或对方已申请主副卡关系，请在消息中心查看。");
				break;
			case 4:
				mSonMember.setVisibility(View.GONE);
				mFatherMember.setVisibility(View.GONE);  
				mEndMemberLayout.setVisibility(View.GONE);
				DialogTools.showMemberDialog(this, "您或对方已申请主副卡关系，请在消息中心查看。");
				break; 
			case 5:  
				mEndMemberLayout.setVisibility(View.GONE);
			default:
				break;
			}
		}else if("FragmentFriend".equals(getIntent().getStringExtra("Source"))){
 			mSonMember.setVisibility(View.GONE);
			mFatherMember.setVisibility(View.GONE);  
			// "1" keeps the balance read-only; any other value, for example "2", wires the balance
			// text to the popup in FatherSetMoney mode.
			if("1".equals(getIntent().getStringExtra("Mtype").toString())){
				mSonMember.setVisibility(View.GONE);
				mFatherMember.setVisibility(View.GONE); 
				mSetMoneyImage.setVisibility(View.INVISIBLE);
			}else{
				mSetMoneyMark = "FatherSetMoney";
				mSonMember.setVisibility(View.GONE);
				mFatherMember.setVisibility(View.GONE); 
				mSetMoneyText.setOnClickListener(this);
			}  
			// Signed-in member's id from app storage, or "" when none is stored.
			String memberID = AppData.getInstance().getString("memberid", "");
			VmxParams params = new VmxParams();
			params.put("memberId", memberID);
			params.put("mType",getIntent().getStringExtra("Mtype"));
			params.put("cMemberId",getIntent().getStringExtra("CMemberId"));
			// Asynchronous: views are filled only on success, and on failure the server message is
			// toasted while the layout defaults stay and mMemberId remains "".
			VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/appMyMember.do", params,
					new OnOrderHandleListener() {
						@Override
						public void onSuccess(String data) {
							Map<String, Object> map =  GsonTools.getMapData(data);
							AssignmentData(map); 
						}

						@Override
						public void onFailure(String code, String msg) {
							BaseToast.show(MemberDetailActivity.this, msg);
						}
					});
		}  
	}
	
	/**
	 * Copies a profile map into the views. MemberId and MemberName are read with toString, so both
	 * must be present, while other keys go through string concatenation and show the text "null"
	 * when missing.
	 */
	private void AssignmentData(Map<String, Object> map){ 						 
		// The tag holds the same image string handed to the loader just below.
		mThumbView.setTag(""+map.get("ImgView"));
		// The default avatar is the placeholder, and 90 by 90 is the requested thumbnail size.
		ImageUtil.setThumbnailView(""+map.get("ImgView"), 
				new ImageCallback() {
					@Override
					public void loadImage(ImageView imgView, Bitmap bitmap) {
						imgView.setImageBitmap(bitmap);
					}
				},
				R.drawable.deafult_avatar,
				mThumbView, MemberDetailActivity.this, false, 90, 90);

		mMemberId = map.get("MemberId").toString();
		mNameTv.setText(map.get("MemberName").toString());  
		// A missing or empty score shows "0"; any other value is shown as its string form.
		if(map.get("MemberScore") == null || TextUtils.isEmpty(""+map.get("MemberScore"))){
			mIntegralTv.setText("0");
		}else{
			mIntegralTv.setText(""+map.get("MemberScore"));
		}
		mAddressTv.setText(""+map.get("Province"));
		mSignatureTv.setText(""+map.get("Signature"));
		String str ="";
		// Balance shown on the amount row; after a FatherSetMoney update it is overwritten locally
		// with the typed amount.
		mSetMoneyText.setText(""+map.get("Balance"));
		// Each entry's BrandCNName is followed by a newline, so brands "A" and "B" give "A\nB\n".
		// A BrandList that is not a List leaves the text empty.
		if(map.get("BrandList") instanceof List){
			List<Map<String, String>> list= (List<Map<String, String>>) map.get("BrandList");
			for (int i = 0; i < list.size(); i++) {
				str += list.get(i).get("BrandCNName").toString()+"\n";
			}
		}
		mPlaceTv.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only reaches here when init gave the balance text a listener, that is in
			// FatherSetMoney setups.
			case R.id.set_money_text: 
				if (mPopupAddMember != null) {
					mPopupAddMember = null;
				}
				showAddMember();
				break; 
			case R.id.end_member:
				 // The message text depends on whether Mtype is "1", but both paths confirm with
				 // the "Delete" action.
				 if("1".equals(getIntent().getStringExtra("Mtype").toString())){
	            	addMemberdiaLog(getString(R.string.member_cancel_relation), getString(R.string.dialog_member_cancels_content), "Delete");
            	 }else{
            		 addMemberdiaLog(getString(R.string.member_cancel_relation), getString(R.string.dialog_member_cancel_content), "Delete");
            	 } 
				break;
			// Opens the popup in "Father" mode, since mSetMoneyMark is not "FatherSetMoney" on
			// this path, and only after vertifyInfo returns true.
			case R.id.son_member:
				if (mPopupAddMember != null) {
					mPopupAddMember = null;
				}
				if(MyInformationCache.getInstance().vertifyInfo(MemberDetailActivity.this)){
					showAddMember();
				} 
				break;
			case R.id.father_member:
				// Confirming sends a "Son" request, which carries a zero balance and needs no
				// amount popup.
				addMemberdiaLog(getString(R.string.app_tip), getString(R.string.dialog_member_add_content), "Son");
				break;
			case R.id.home_left_tv:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Inflates a new popup layout on every call and points mMemberTable, mMoneyMember and
	 * mMoneyNumber at it, so popWindowClick always reads the amount from the latest layout.
	 */
	private void showAddMember(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.member_detail_pop_layout, null); 
		TextView memberNameTv = (TextView) layout.findViewById(R.id.member_name_tv);
		memberNameTv.setText(mNameTv.getText().toString()); 
		mMemberTable = (TableRow) layout.findViewById(R.id.member_table); 
		mMoneyMember = (TextView) layout.findViewById(R.id.money_member); 
		mMoneyNumber = (EditText) layout.findViewById(R.id.money_number); 
		TextView mLumpSum = (TextView) layout.findViewById(R.id.lump_sum); 
		// Stored "money" is shown as the upper limit, and popWindowClick checks the entered amount
		// against it.
		String money = AppData.getInstance().getString("money", "");
		mLumpSum.setText(getString(R.string.message_faild_money)+" "+money+"元");
		TextView addOk = (TextView) layout.findViewById(R.id.add_ok);
		TextView addNo = (TextView) layout.findViewById(R.id.add_no);
		// Balance edits hide the member row and leave only the amount entry.
		if("FatherSetMoney".equals(mSetMoneyMark)){ 
			mMemberTable.setVisibility(View.GONE);
		}
		mMoneyMember.setOnClickListener(new popWindowClick());
		addOk.setOnClickListener(new popWindowClick());
		addNo.setOnClickListener(new popWindowClick());
		// Built only when the field is null; it fills the screen, and being focusable lets the
		// amount field take keyboard input.
		if (mPopupAddMember == null) { 
			mPopupAddMember = new PopupWindow(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			mPopupAddMember.setBackgroundDrawable(new BitmapDrawable());
			// 处理事件穿透
			mPopupAddMember.setFocusable(true);
			mPopupAddMember.setTouchable(true);
			mPopupAddMember.setOutsideTouchable(false);
			mPopupAddMember.setContentView(layout);
			mPopupAddMember.setAnimationStyle(R.style.popuStyle);
		}
		// Anchored just below the member block.
		mPopupAddMember.showAsDropDown(mMemberLayout);
	}
	
	/**
	 * Holds no state of its own: each button gets a new instance, and all of them read the outer
	 * activity's fields.
	 */
	public class popWindowClick implements OnClickListener { 
		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
			case R.id.money_number: 
				MemberDetailActivity.this.showSoftInput(
						MemberDetailActivity.this, mMoneyNumber); 
				break;
			case R.id.add_ok: 
				// Empty input and a lone "." are rejected. A stored limit, when present, caps the
				// amount: with money "50", input "80" is refused and "30" goes on. With no stored
				// limit, any number passes.
				String money = AppData.getInstance().getString("money", "");
				// Both branches check the same things and differ only in the request type passed
				// to addMember.
				if("FatherSetMoney".equals(mSetMoneyMark)){
					if(TextUtils.isEmpty(mMoneyNumber.getText().toString()) || ".".equals(mMoneyNumber.getText().toString())){ 
						BaseToast.show(MemberDetailActivity.this, getString(R.string.message_set_money));
					}else if(!TextUtils.isEmpty(money) && Double.valueOf(mMoneyNumber.getText().toString())>Double.valueOf(money)){ 
						BaseToast.show(MemberDetailActivity.this, getString(R.string.message_faild_money));
					}else{
						addMember("FatherSetMoney");
					}
				}else{
					if(TextUtils.isEmpty(mMoneyNumber.getText().toString()) || ".".equals(mMoneyNumber.getText().toString())){ 
						BaseToast.show(MemberDetailActivity.this, getString(R.string.message_set_money));
					}else if(!TextUtils.isEmpty(money) && Double.valueOf(mMoneyNumber.getText().toString())>Double.valueOf(money)){ 
						BaseToast.show(MemberDetailActivity.this, getString(R.string.message_faild_money));
					}else{
						addMember("Father");
					}
				} 
				break;
			case R.id.add_no:
				// Dismissing keeps the object, so the next showAddMember would reuse it unless a
				// caller first sets it to null.
				mPopupAddMember.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/***
	 * 会员关系提示框
	 * @param title
	 * @param str
	 * @param mark
	 */
	private void addMemberdiaLog(String title,String str,final String mark){
		// Builds the confirm dialog: the negative button only closes it, and the positive button
		// runs the action named by mark and then closes it.
		Dialog mAlertDialog = new AlertDialogF.Builder(
				MemberDetailActivity.this)
                .setTitle(title).setMessage(str)
                .setNegativeButton(R.string.common_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                if("Son".equals(mark)){
                                	addMember(mark);
                                }else if("Delete".equals(mark)){
                        			String memberID = AppData.getInstance().getString("memberid", "");
                        			VmxParams params = new VmxParams();
                        			// The id order follows Mtype. With "1" the member on screen is
                        			// pid and the user is subid, otherwise the roles swap; for
                        			// example, user "7" viewing member "9" with Mtype "2" sends
                        			// pid=7 and subid=9.
                        			if("1".equals(getIntent().getStringExtra("Mtype")))
                        			{ 
                        				params.put("pid",mMemberId);
                        				params.put("subid",memberID);
                        			}else{
                        				params.put("pid",memberID);
                        				params.put("subid",mMemberId);
                        			}
                        			VmatrixHandlerLogic.getInstance(MemberDetailActivity.this).post("http://203.0.113.10/vmatrix/appMember/appDeleteSubMemeber.do", params,
                        					new OnOrderHandleListener() {
                        						@Override
                        						public void onSuccess(String data) {  
                        							BaseToast.show(MemberDetailActivity.this, "删除成功");
                        							// The popup may never have been created or may
                        							// already be closed, so both are checked before
                        							// dismissing.
                        							if(mPopupAddMember!=null&&mPopupAddMember.isShowing()){
                        								mPopupAddMember.dismiss();
                        							}
                        							// Result code 1000 tells the caller the relation was
                        							// deleted.
                        							MemberDetailActivity.this.setResult(1000);
                        	                    	MemberDetailActivity.this.finish();
                        						}

                        						@Override
                        						public void onFailure(String code, String msg) {
                        							BaseToast.show(MemberDetailActivity.this, msg);
                        						}
                        					});
                                }
                                // Runs at once after the post is queued; the delete result arrives
                                // later through the listener.
                                dialog.dismiss(); 
                            }
                        }).create();

		mAlertDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
		});
		// Touches outside do not close the dialog, so the user must pick a button.
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}
	
	/**
	 * Builds the endpoint and parameters for one of the three request types used by callers,
	 * "Son", "Father" or "FatherSetMoney", and posts them.
	 */
	private void addMember(final String type){
		String url = "";
		String memberID = AppData.getInstance().getString("memberid", "");
		VmxParams params = new VmxParams(); 
		// The member on screen becomes pid and the user becomes subid, with applyType "1" and a
		// fixed balance of "0".
		if("Son".equals(type)){ 
			url = "http://203.0.113.10/vmatrix/appMember/appAddSubMemeberSecond.do";
			params.put("pid",mMemberId); 
			params.put("subid",memberID); 
			params.put("applyType","1"); 
			params.put("availableBalance","0"); 
		}else if("Father".equals(type)){ 
			url = "http://203.0.113.10/vmatrix/appMember/appAddSubMemeberSecond.do";
			params.put("pid",memberID); 
			params.put("subid",mMemberId); 
			params.put("applyType","0");  
			if(TextUtils.isEmpty(mMoneyNumber.getText().toString()))
			{ 
				return;
			}else{
			params.put("availableBalance",mMoneyNumber.getText().toString()); 
			}
		}else if("FatherSetMoney".equals(type)){
			// Uses a separate balance-update endpoint, with the same pid and subid order as
			// "Father".
			url = "http://203.0.113.10/vmatrix/appMember/updateAvailableBalance.do"; 
			params.put("pid",memberID); 
			params.put("subid",mMemberId); 
			params.put("availableBalance",mMoneyNumber.getText().toString());
		}
		
		VmatrixHandlerLogic.getInstance(MemberDetailActivity.this).post(url, params,
				new OnOrderHandleListener() {
					@Override
					public void onSuccess(String data) {  
						// Only the popup-based types close the popup; a "Son" request comes from
						// the dialog, and there the popup may not exist.
						if("Father".equals(type) || "FatherSetMoney".equals(type)){
							mPopupAddMember.dismiss();
						}
						if("FatherSetMoney".equals(type)){
							 // Shows the typed text as the new balance without refetching, so
							 // input "20" appears exactly as "20".
							 mSetMoneyText.setText(mMoneyNumber.getText().toString()); 
							BaseToast.show(MemberDetailActivity.this, "修改成功");
						}else{
							// New link requests wait for the other member, so the activity closes
							// after this notice.
							BaseToast.show(MemberDetailActivity.this, "您的请求已发送给对方");
							finish();
						}
						
					}

					@Override
					public void onFailure(String code, String msg) {
						BaseToast.show(MemberDetailActivity.this, msg);
					}
				});
	}
	
	/**
	 * 显示软键盘（通用函数）
	 * @param mContext
	 * @param view 指定的view，不传为获取getCurrentFocus
	 */
	public static void showSoftInput(Activity mContext,View view){
		if(view==null){
			view = mContext.getCurrentFocus();
		}
        // Shows the keyboard only when a view exists; flag 0 asks for no extra behaviour.
        if (view != null) {
        	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }   
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped without calling super; any other result is handled below
		// and then passed on to the base class.
		if (resultCode == RESULT_CANCELED) {
		} else {
			switch (requestCode) { 
			
			case REQUEST_TO_PERFECT_INFO:
				// Reopens the amount popup for the perfect-info request code.
				showAddMember();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
