/*
 * Runs HTTP GET and POST requests off the main thread and reports each reply to an
 * OnOrderHandleListener on the main thread. Each get or post call builds a new AsyncTask that
 * shows a WaitDialog and calls VmatrixHttpClient in the background. It then reads a JSON reply
 * whose "Stats" field decides between onSuccess with the "Result" text and onFailure with a code
 * and message. The context is static and replaced by every getInstance call, so dialogs and toasts
 * use whichever context was passed last.
 */
package com.cn.pelleria.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cn.pelleria.R;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VmatrixHandlerLogic {
	private static VmatrixHandlerLogic mOrderHandlerLogic;
	/**
	 * Overwritten on each getInstance call; tasks read it both when they are built and when they
	 * run.
	 */
	private static Context mContext;

	private VmatrixHandlerLogic() {}
	
	public static VmatrixHandlerLogic getInstance(Context c){
		mContext = c;
		if(null == mOrderHandlerLogic){
			mOrderHandlerLogic = new VmatrixHandlerLogic();
		}
		return mOrderHandlerLogic;
	}
	
	public void get(String url, VmxParams params, OnOrderHandleListener listener) {
		new GetTask(url, params, listener).execute();
	}

	public void post(String url, VmxParams params, OnOrderHandleListener listener) {
		new PostTask(url, params, listener).execute();
	}
	
	class GetTask extends AsyncTask<Void, String, String> {
		private String mUrl;
		private VmxParams mParams;
		private OnOrderHandleListener mOnOrderHandleListener;
		private WaitDialog mDialog;
		
		public GetTask(String url, VmxParams params,
			OnOrderHandleListener listener) {
			mUrl = url;
			mParams = params;
			mOnOrderHandleListener = listener;
			mDialog = new WaitDialog(mContext, "", R.drawable.loading_animation);
			mDialog.setContent("");
		}
		
		/**
		 * Without a network only a toast shows and the dialog is skipped; the request still runs
		 * in doInBackground afterwards.
		 */
		@Override
		protected void onPreExecute() {
			if (AndroidUtil.isNetworkConnected(mContext)) {
				//有网络
				mDialog.show();
				super.onPreExecute();
			}else{
				//无网络
				BaseToast.show(mContext, mContext.getString(R.string.network_unconnection));
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			 return VmatrixHttpClient.get(mUrl, mParams.getParams());
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty or unparsable replies, and replies missing Stats or Result, all report code
			// "1000".
			if(!TextUtils.isEmpty(result)){
				try {
				    JSONObject json = new JSONObject(result);
				    Log.i("VMX", "url = "+mUrl+"  result = "+json.getString("Result"));
				    // "200" passes Result to onSuccess, "201" and "205" send fixed texts, and any
				    // other code, e.g. "206", passes Result as the message.
				    if(json.getString("Stats").equals("200")){
				        mOnOrderHandleListener.onSuccess(json.getString("Result"));
				    }else if(json.getString("Stats").equals("201")){
				    	mOnOrderHandleListener.onFailure(json.getString("Stats"),"参数有误，请求失败");
				    }else if(json.getString("Stats").equals("205")){
				    	mOnOrderHandleListener.onFailure(json.getString("Stats"),"系统错误，操作失败");
				    }else{
				    	mOnOrderHandleListener.onFailure(json.getString("Stats"), json.getString("Result"));
				    }
				} catch (JSONException e) {
					e.printStackTrace();
					mOnOrderHandleListener.onFailure("1000","返回失败");
				}
			}else{
				mOnOrderHandleListener.onFailure("1000","返回失败");
			}
			// Dismissed only after the listener has returned.
			mDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	class PostTask extends AsyncTask<Void, String, String> {
		private String mUrl;
		private VmxParams mParams;
		private OnOrderHandleListener mOnOrderHandleListener;
		private WaitDialog mDialog;

		public PostTask(String url, VmxParams params,OnOrderHandleListener listener) {
			mUrl = url;
			mParams = params;
			mOnOrderHandleListener = listener;
			mDialog = new WaitDialog(mContext, "",R.drawable.loading_animation);
		}

		@Override
		protected void onPreExecute() {
			if (AndroidUtil.isNetworkConnected(mContext)) {
				//有网络
				mDialog.show();
				super.onPreExecute();
			}else{
				//无网络
				BaseToast.show(mContext, mContext.getString(R.string.network_unconnection));
			}
		}

		/**
		 * Any exception from the client becomes an empty string, which onPostExecute reports as
		 * code "1000".
		 */
		@Override
		protected String doInBackground(Void... params) {
			String jsonObject = "";
			try {
				jsonObject = VmatrixHttpClient.post(mUrl, mParams.getParams());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!TextUtils.isEmpty(result)){
				try {
				    JSONObject json = new JSONObject(result);
				    Log.i("VMX", "url = "+mUrl+"   status = "+json.getString("Stats")+"  result = "+json.getString("Result"));
				    if(json.getString("Stats").equals("200")){
				    	mOnOrderHandleListener.onSuccess(json.getString("Result"));
				    }else if(json.getString("Stats").equals("201")){
				    	mOnOrderHandleListener.onFailure(json.getString("Stats"),"参数有误，请求失败");
				    }else if(json.getString("Stats").equals("205")){
				    	mOnOrderHandleListener.onFailure(json.getString("Stats"),"系统错误，操作失败");
				    }else{
				    	mOnOrderHandleListener.onFailure(json.getString("Stats"), json.getString("Result"));
				    }
				} catch (JSONException e) {
					e.printStackTrace();
					mOnOrderHandleListener.onFailure("1000","返回失败");
				}
			}else{
				mOnOrderHandleListener.onFailure("1000","返回失败");
			}
			mDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Exactly one of these runs per request, always from onPostExecute on the main thread, so
	 * listeners may touch views directly.
	 */
	public interface OnOrderHandleListener {
		void onSuccess(String msg);

		void onFailure(String errorCode, String msg);
	}
	
}
