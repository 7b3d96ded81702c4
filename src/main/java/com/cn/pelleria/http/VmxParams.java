/*
 * Collects request parameters as ordered name-value pairs; every value goes through
 * String.valueOf, so a null value is stored as the text "null".
 */
package com.cn.pelleria.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VmxParams {
	private List<BasicNameValuePair> mList;
	
	public VmxParams(){
		mList = new ArrayList<BasicNameValuePair>();
	}

	public void put(String key,Object value){
		mList.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	
	public List<BasicNameValuePair> getParams(){
		return mList;
	}
}
