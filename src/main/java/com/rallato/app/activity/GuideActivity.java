/*
 * Full-screen intro pager with one center-cropped ImageView per bitmap in GuideImageUtils.imgs.
 * The user leaves through the skip image, through back on the last page, or by dragging past the
 * last page; all three call intoApp. With no local member, intoApp opens the login screen with
 * enterChannel and nextIntent and finishes. Otherwise it logs in with the stored user name and
 * password through the base login flow, with isAutoLogin set.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.frame.GuideImageUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseLoginActivity {

    @ViewById
    ViewPager guideViewPager;
    
    /**
     * Stays -1 when the caller passes no channel.
     */
    @Extra
	int enterChannel = -1;
	
	@Extra
	Intent nextIntent;
    
    private List<View> views;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    }
    
    @AfterViews
    void afterViews(){
    	isAutoLogin = true;	//直接回调登录
    	
    	views = new ArrayList<>();
    	
    	for(Bitmap guideBmp : GuideImageUtils.imgs){
    		ImageView imageView = new ImageView(this);
    		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		imageView.setImageBitmap(guideBmp);
    		views.add(imageView);
    	}
    	
    	GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(views);
    	guideViewPager.setAdapter(guidePagerAdapter);
    	guideViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Click(R.id.imgPass)
	void onImgPassClicked(View v) {
    	intoApp();
    }
    
    private void intoApp(){
    	Member member = MyApplication.getInstance().getLocalMember();
    	if (member == null){
    		//未登录，去登录页
    		LoginActivityV2_
			.intent(this)
			.enterChannel(enterChannel)
			.nextIntent(nextIntent)
			.start();
    		
    		finish();
    	}else{
    		//正常进入 去自动登录流程
			String userId = loginPrefs.userName().get();
			String password = loginPrefs.password().get();
			// If either stored value is empty, nothing happens and the guide stays open.
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
				doLogin(userId, password);
			}
        }
    }
	
	
    //监听系统的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back is consumed on every page but acts only on the last one; with 3 pages that is
        	// item 2.
        	if(guideViewPager.getCurrentItem() + 1 == views.size()){
        		intoApp();
        	}
        	
        	result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	
	class GuidePagerAdapter extends PagerAdapter {

		public List<View> mViews;
		
		public GuidePagerAdapter(List<View> views) {
			mViews = views;
		}
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check is enough to
			// match a page to its object.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position), 0);
			return mViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mViews.get(position));
		}
	}
	
	
	 /**
	  * Counts onPageScrolled calls made while the last page is the one reported, which happens
	  * while the user keeps dragging beyond it.
	  */
	 private int lastpageScrollCount = 0; 
	 //pager1滑到pagerXX（最后一张pager）继续滑动一次
	 public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	        @Override 
	        public void onPageScrollStateChanged(int arg0) {
	        	LogUtils.showI(arg0 +"," + lastpageScrollCount);
	            
	            if( guideViewPager.getCurrentItem() + 1 ==  views.size()){
	            	// State 0 is SCROLL_STATE_IDLE. Reaching idle on the last page after more than
	            	// one such scroll call enters the app; otherwise the count resets. Example
	            	// with 3 pages: a drag on item 2 reports position 2 several times, the count
	            	// passes 1, and releasing calls intoApp.
	            	if(arg0 == 0 && lastpageScrollCount > 1){
	            		intoApp();
	            	}else{
	            		lastpageScrollCount = 0;
	            	}
				}
	        } 
	 
	        @Override 
	        public void onPageScrolled(int arg0, float arg1, int arg2) { 
	        	LogUtils.showI(arg0 +"," + arg1 +"," + arg2);
	        	
	        	// Any earlier position resets the count, so only drags on the last page add up.
	        	if(arg0+1 == views.size()){
	        		++lastpageScrollCount;
	        	}else{
	        		lastpageScrollCount = 0;
	        	}
	        } 
	 
	        @Override 
	        public void onPageSelected(int arg0) {
	        } 
	    } 
	
}
