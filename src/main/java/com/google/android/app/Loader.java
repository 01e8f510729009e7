/*
 * Wraps an Apps instance for an Activity and rebuilds the ad view on resume, so a close reported
 * by any ad tears down and reloads all ads. setType picks the mode before onResume: 0 adds a fresh
 * container to the window itself, and 1 leaves placing getView() to the caller.
 */
package com.google.android.app;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.jaldatec.common.AdListener;

public class Loader implements CloseListener{
	private Activity act;
	Apps apps;
	private AbsoluteLayout container;
	/**
	 * Closing one ad frees all ads and loads the whole set again.
	 */
	public void onClose() {
		onPause();
		onResume();
	}
	public Loader(Activity act){
		this.act=act;
		container=new AbsoluteLayout(act);
		apps=new Apps();
		apps.setActivity(act);
		apps.setCloseListener(this);
	}
	void onPause() {
		try{
			if(type==0){
			container.removeAllViews();
			}
			apps.free();
			}catch(Exception e){
				e.printStackTrace();
			}
	}

	public void onResume() {
		try{
			if(type==0){
				// Emptying the old container detaches the shared ads layout, which cannot be added
				// to the new container while it still has a parent.
				container.removeAllViews();
				if(container.getParent()!=null)((ViewGroup)container.getParent()).removeView(container);
				container=new AbsoluteLayout(act);
				container.addView(apps.getView());
				apps.load(type);
				act.getWindow().addContentView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}else if(type==1){
				apps.load(type);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	AbsoluteLayout getView(){
		if(type==1){
			return apps.getView();
		}else{
			return container;
		}
	}
	private int type=0;
	public void setType(int type){
		this.type=type;
	}
	public void setAdListener(AdListener listener) {
		apps.setAdListener(listener);
	}
}
