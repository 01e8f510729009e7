/*
 * Downloads an ad description from a remote host, caches it in a private file, parses it into ad
 * views sorted by their type attribute into float, pop, back and roll lists, and lays them out in
 * one AbsoluteLayout. setActivity must be called first, since it creates the layout and the lists.
 * load then runs the fetch on a worker thread and hands the parsed tree to loadAds on the UI
 * thread. Roll ads share one holder view that a TimerHandler cycles through by calling run(), and
 * free closes every ad and stops that timer.
 */
package com.google.android.app;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.jaldatec.common.AdListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class Apps implements Runnable {
	/**
	 * Base address for the ad request; the ad.host system property overrides it, and load appends
	 * /ad.jsp? plus the query built by Util.getApkmoreInfo.
	 */
	static String host = System.getProperty("ad.host", "http://adhost.example/ad");
	/**
	 * Ads are split by type: parseUI fills all four lists, and free and each reload empty them.
	 */
	private Vector<APP_UI> app_float;
	private Vector<APP_UI> app_pop;
	private Vector<APP_UI> app_back;
	private Vector<APP_UI> app_roll;
	private Activity act;
	private AbsoluteLayout adLayout;

	/**
	 * Holder for the current roll ad, sized and placed once in loadAds; run() swaps its only
	 * child.
	 */
	private AbsoluteLayout rollView;
	AdListener listener;
	/**
	 * Index in app_roll of the ad that run() shows next.
	 */
	private int rollIndex;
	CloseListener closelistener;
	private TimerHandler timer;
	/**
	 * Must be called before any other method, because it creates the layout and lists that load,
	 * free and getView use; calling it again drops any ads already held.
	 */
	public void setActivity(Activity act){
		this.act=act;
		adLayout = new AbsoluteLayout(act);
		app_float=new Vector<APP_UI>();
		app_pop=new Vector<APP_UI>();
		app_back=new Vector<APP_UI>();
		app_roll=new Vector<APP_UI>();
		
	}
	public String getParams(){
		return "";
	}
	/**
	 * Closes every ad in all four lists before emptying them, then stops the roll timer so run()
	 * is no longer triggered; an exception is printed and skips the rest of the cleanup.
	 */
	public void free(){
		try {
			adLayout.removeAllViews();
			for(int i=0;i<app_back.size();i++){
				app_back.elementAt(i).close();
			}
			for(int i=0;i<app_float.size();i++){
				app_float.elementAt(i).close();
			}
			for(int i=0;i<app_pop.size();i++){
				app_pop.elementAt(i).close();
			}
			for(int i=0;i<app_roll.size();i++){
				app_roll.elementAt(i).close();
			}
			app_back.removeAllElements();
			app_float.removeAllElements();
			app_pop.removeAllElements();
			app_roll.removeAllElements();
			if(timer!=null){
				timer.stop();
				timer=null;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Layout mode: 1 places every ad at the top-left corner, 0 resolves each ad's own position
	 * against the screen; any other value parses ads but adds none to the layout.
	 */
	private int type=0;
	public void load(int type){
		this.type=type;
		rollIndex=0;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Waits 668 ms before the request; the network call and the file I/O run on
					// this worker thread, not the UI thread.
					Thread.sleep(668);
					StringBuffer sb = new StringBuffer();
					sb.append(host+"/ad.jsp?");
					sb.append(Util.getApkmoreInfo(act));
					String url = sb.toString();
					byte[] data = Util.getHttpData(url);
					// Only a response longer than nine bytes replaces the cached copy, so a null
					// or too-short reply keeps the earlier file.
					if (data != null && data.length > 9) {
						try {
							FileOutputStream fos = act.openFileOutput("backup.db", Context.MODE_PRIVATE);
							fos.write(data);
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// the last saved response is used when the download fails
					FileInputStream fis = act.openFileInput("backup.db");
					String text = new String(Util.inputStreamToBytes(fis));
					fis.close();
					app_back.removeAllElements();
					app_float.removeAllElements();
					app_pop.removeAllElements();
					app_roll.removeAllElements();
					if (text != null) {
						Element el = Element.parse(text);
						loadAds(el);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		 
	}
	private void loadAds(final Element el){
		try {
			act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Clears views, lists and the old timer before parsing again, so repeated
						// loads neither stack ads nor leave two timers calling run().
						adLayout.removeAllViews();
					   	app_back.removeAllElements();
						app_float.removeAllElements();
						app_pop.removeAllElements();
						app_roll.removeAllElements();
						if(rollView!=null){
							rollView.removeAllViews();
						}
						if(timer!=null){
							timer.stop();
	                   			timer=null;
						}
						parseUI(el);
						if(type==1){
							for(int i=0;i<app_float.size();i++){
								APP_UI ad=app_float.elementAt(i);
								// In this mode each ad is pinned at (0,0) with its own size.
								ad.view.setLayoutParams(new AbsoluteLayout.LayoutParams(ad.width, ad.height,0,0));
								adLayout.addView(ad.view);
								ad.setAdListener(listener);
								ad.setCloseListener(closelistener);
							}
							for(int i=0;i<app_pop.size();i++){
								APP_UI ad=app_pop.elementAt(i);
								ad.view.setLayoutParams(new AbsoluteLayout.LayoutParams(ad.width, ad.height,0,0));
								adLayout.addView(ad.view);
								ad.setAdListener(listener);
								ad.setCloseListener(closelistener);
							}
							// Only the first roll ad's size and its ALL_TIME value, with 15000
							// passed as the fallback, set the holder size and the first timer
							// delay.
							if(app_roll.size()>0){
								rollIndex=0;
	                   			rollView =new AbsoluteLayout(act);
	                   			APP_UI ad=app_roll.elementAt(rollIndex);
								for(int i=0;i<app_roll.size();i++){
									app_roll.elementAt(i).setAdListener(listener);
									app_roll.elementAt(i).setCloseListener(closelistener);
								}
								rollView.setLayoutParams(new AbsoluteLayout.LayoutParams(ad.width,ad.height,0,0));
								adLayout.addView(rollView);
								// The timer is given this instance, whose run() shows the next
								// roll ad each time it fires.
								timer=new TimerHandler(Apps.this, Util.getInt(ad.values.get("ALL_TIME"), 15000));
								timer.start();
							}
						}else if(type==0){
							// a position of -1 centers the ad, -2 aligns it to the right or bottom edge
							for(int i=0;i<app_float.size();i++){
								APP_UI ad=app_float.elementAt(i);
								// Example: a device width of 720 and an ad width of 320 give
								// x=(720-320)/2=200 for -1, or 720-320=400 for -2; the result is
								// written back into the ad.
								if (ad.x==-1) {									
									ad.x=(Util.getDeviceWidth(act)-ad.width)/2;
								}else if (ad.x==-2) {
									ad.x=Util.getDeviceWidth(act)-ad.width;
								}
								if (ad.y==-1) {
									ad.y=(Util.getDeviceHeight(act)-ad.height)/2;
								}else if (ad.y==-2) {
									ad.y=Util.getDeviceHeight(act)-ad.height;
								}
								ad.view.setLayoutParams(new AbsoluteLayout.LayoutParams(ad.width, ad.height,ad.x,ad.y));
								adLayout.addView(ad.view);
								ad.setAdListener(listener);
								ad.setCloseListener(closelistener);
							}
							for(int i=0;i<app_pop.size();i++){
								APP_UI ad=app_pop.elementAt(i);
								if (ad.x==-1) {									
									ad.x=(Util.getDeviceWidth(act)-ad.width)/2;
								}else if (ad.x==-2) {
									ad.x=Util.getDeviceWidth(act)-ad.width;
								}
								if (ad.y==-1) {
									ad.y=(Util.getDeviceHeight(act)-ad.height)/2;
								}else if (ad.y==-2) {
									ad.y=Util.getDeviceHeight(act)-ad.height;
								}
								ad.view.setLayoutParams(new AbsoluteLayout.LayoutParams(ad.width, ad.height,ad.x,ad.y));								
								adLayout.addView(ad.view);
								ad.setAdListener(listener);
								ad.setCloseListener(closelistener);
							}
							if(app_roll.size()>0){
								rollIndex=0;
	                   			rollView =new AbsoluteLayout(act);
	                   			int xm=0;
	                   			int ym=0;
	                   			int wm=0;
	                   			int hm=0;
								// The holder is as wide and tall as the largest roll ad, e.g.
								// widths 300 and 320 give 320; if every size is 0 it wraps its
								// content.
								for(int i=0;i<app_roll.size();i++){
									APP_UI ad=app_roll.elementAt(i);
									ad.setAdListener(listener);
									ad.setCloseListener(closelistener);
									if(ad.width>wm){
										wm=ad.width;
									}
									if(ad.height>hm){
										hm=ad.height;
									}
								}
								if (wm==0) {
									wm=AbsoluteLayout.LayoutParams.WRAP_CONTENT;
								}
								if(hm==0){
									hm=AbsoluteLayout.LayoutParams.WRAP_CONTENT;
								}
								if (xm==-1) {									
									xm=(Util.getDeviceWidth(act)-wm)/2;
								}else if (xm==-2) {
									xm=Util.getDeviceWidth(act)-wm;
								}
								if (ym==-1) {
									ym=(Util.getDeviceHeight(act)-hm)/2;
								}else if (ym==-2) {
									ym=Util.getDeviceHeight(act)-hm;
								}
								rollView.setLayoutParams(new AbsoluteLayout.LayoutParams(wm,hm,xm,ym));
								adLayout.addView(rollView);
								
								// Here the delay comes from the fixed string "8000" with 15000 as
								// the fallback, not from any ad's ALL_TIME.
								timer=new TimerHandler(Apps.this, Util.getInt("8000", 15000));
								timer.start();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Walks the tree depth first: an element tagged STR_APP becomes one ad and its children are
	 * not visited, while any other element is searched through its children. Ads whose view is
	 * null, or whose type matches none of the four kinds, are dropped.
	 */
	private void parseUI(Element el){
		if(el!=null){
			String tag=el.getTag();
			if(tag.equals(StringRes.STR_APP)){
				APP_UI ad=new APP_UI(act);
				ad.load(el);
				if(ad.view!=null){
					String type=el.getAttr(StringRes.STR_TYPE);
					if(type.equals(StringRes.STR_FLOAT)){
						app_float.addElement(ad);
					}else if(type.equals(StringRes.STR_POP)){
						app_pop.addElement(ad);
					}else if(type.equals(StringRes.STR_BACK)){
						app_back.addElement(ad);
					}else if(type.equals(StringRes.STR_ROLL)){
						app_roll.addElement(ad);
					}
				}
			}else{
				Element[] els=Element.getElements(el.getChildren());
				if(els!=null){
					int size=els.length;
					for(int i=0;i<size;i++){
						parseUI(els[i]);
					}
				}
			}
		}
	}
	/**
	 * Each call shows the roll ad at rollIndex in rollView, animates it according to its ANIM
	 * value and advances the index; it relies on loadAds having created rollView and filled
	 * app_roll.
	 */
	public void run() {
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
					rollView.removeAllViews();					
                	APP_UI ad=app_roll.elementAt(rollIndex);
					ad.view.setLayoutParams(new AbsoluteLayout.LayoutParams(ad.width, ad.height,0,0));
		   			rollView.addView(ad.view);
                	
                	rollView.clearAnimation();
				String animName = ad.values.get("ANIM");
				if(animName!=null){
					 Animation anim = null;
					 
					 // Only the suffix of ANIM picks the effect; an unknown suffix shows the ad
					 // with no animation.
					 if (animName.endsWith("rotate")) {
				    			anim = new RotateAnimation(0,360);
						 anim.setInterpolator(new AccelerateDecelerateInterpolator());
					 } else if (animName.endsWith("alpha")) {
						 anim = new AlphaAnimation(0,1);
						 anim.setInterpolator(new AccelerateDecelerateInterpolator());
					 } else if (animName.endsWith("scale")) {
	    				 anim = new ScaleAnimation(0,1,0,1);
	    				 anim.setInterpolator(new AccelerateDecelerateInterpolator());
					 } else if (animName.endsWith("translate")) {
						 // Slides the ad in from one ad height above its final place.
						 anim = new TranslateAnimation(0,0,-ad.height,0);
		    				 anim.setInterpolator(new AccelerateDecelerateInterpolator());
					 }
					 if (anim != null) {
						 anim.setDuration(Util.getInt(ad.values.get("DURATION"), 3000));
						 rollView.startAnimation(anim);
					 }
					 // The delay is updated only when ANIM is present; otherwise the previous
					 // delay stays.
					 timer.setDelay(Util.getInt(ad.values.get("ALL_TIME"), 15000));
				}
				// Wraps around, e.g. with three roll ads the index goes 0, 1, 2, 0.
				rollIndex=rollIndex+1;
				if(rollIndex>=app_roll.size()){
					rollIndex=0;
				}
	
	                    }catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	                }
	
	            });
	
	    }
	/**
	 * The layout all ads are added to; setActivity replaces it, and nothing else does.
	 */
	public AbsoluteLayout getView(){
		return adLayout;
	}
	public void setAdListener(AdListener listener){
		this.listener=listener;
	}
	public void setCloseListener(CloseListener closelistener){
		this.closelistener=closelistener;
	}
}
