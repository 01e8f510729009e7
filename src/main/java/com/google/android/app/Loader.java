package com.google.android.app;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.jaldatec.common.AdListener;

public class Loader implements CloseListener{
	private Activity act;
	Apps plugin_ad;
	private AbsoluteLayout all_View;
	public void onClose() {
		onPause();
		onResume();
	}
	public Loader(Activity act){
		this.act=act;
		all_View=new AbsoluteLayout(act);
		plugin_ad=new Apps();
		plugin_ad.setActivity(act);
		plugin_ad.setCloseListener(this);
	}
	void onPause() {
		try{
			if(type==0){
			all_View.removeAllViews();
			}
			plugin_ad.free();
			}catch(Exception e){
				e.printStackTrace();
			}
	}

	public void onResume() {
		try{
			if(type==0){
				all_View.removeAllViews();
				if(all_View.getParent()!=null)((ViewGroup)all_View.getParent()).removeView(all_View);
				all_View=new AbsoluteLayout(act);
				all_View.addView(plugin_ad.getView());
				plugin_ad.load(type);
				act.getWindow().addContentView(all_View, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}else if(type==1){
				plugin_ad.load(type);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	AbsoluteLayout getView(){
		if(type==1){
			return plugin_ad.getView();
		}else{
			return all_View;
		}
	}
	private int type=0;
	public void setType(int type){
		this.type=type;
	}
	public void setAdListener(AdListener listener) {
		plugin_ad.setAdListener(listener);
	}
}
