/*
 * Base fragment offering toasts, dialogs, input checks, a shake animation and a pressed-state
 * background maker. The host activity must implement BaseFragmentListener; onAttach checks this,
 * and addFragment, removeFragment and setTitle hand the call on to it. Touches on the fragment's
 * root view are consumed so they stop there. A volatile flag set by showToast and cleared by a
 * background thread lets only one toast show at a time.
 */
package com.rallato.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.app.R;
import com.rallato.app.custom.model.CommonMethod;

public class BaseFragment extends Fragment implements OnTouchListener {

	protected volatile boolean isShowToast = false;
	protected String 	fragmentTag = "";
	protected String 	fragmentTitle = "";
	
	/**
	 * These match Toast's own short and long duration values, so they are passed straight to
	 * setDuration.
	 */
	protected static final int TOAST_SHORT = 0;
	protected static final int TOAST_LONG  = 1;
	
	/**
	 * Set in onAttach; the fragment navigation and title methods depend on it being attached
	 * first.
	 */
	private BaseFragmentListener baseListener;
	
	public class FragmentCallback
	{
		public static final int BTN_RIGHT_CLICKED = 1;
	}
	
    public interface BaseFragmentListener {
        public void addFragment(BaseFragment f);
        public void removeFragment(BaseFragment f);
        public void setTitle(String str);
        public void showToast(String str);
    }
    
    public String getFragmentTag() {
		return fragmentTag;
	}
    
    public String getFragmentTitle() {
		return fragmentTitle;
	}

	public void setFragmentTag(String fragmentTag) {
		this.fragmentTag = fragmentTag;
	}
    
	public void setFragmentTitle(String fragmentTitle) {
		this.fragmentTitle = fragmentTitle;
	}

    protected String getText(EditText editText)
    {
    	return editText.getText().toString().trim();
    }
    
    protected String getText(TextView textView)
    {
    	return textView.getText().toString().trim();
    }

	protected int getScreenHeight() {
	    return getResources().getDisplayMetrics().heightPixels;
    }
	
	protected int getScreenWidth() {
	    return getResources().getDisplayMetrics().widthPixels;
    }
    
	/**
	 * Returns null if inflation fails, for example when there is no activity; showToast's catch
	 * then absorbs the resulting exception.
	 */
	protected View inflateView(int resource) {
		View v = null;
		try {
			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
		} catch (Exception e) {
			
		}
		
		return v;
	}
    
	public void showToast(String msg) {
        showToast(msg, TOAST_SHORT);
    }
	
    /**
     * Any toast requested while the flag is set is dropped, not queued.
     */
    public void showToast(String msg, int length) {
		try {
		    if (isShowToast == false) {
		        View view = inflateView(R.layout.toast);
		        TextView tv = (TextView) view.findViewById(R.id.toast_text);
		        tv.setText(msg);
		        Toast toast = new Toast(getActivity());
		        toast.setView(view);
		        toast.setDuration(length);
		        toast.show();
				
				final int type = length;
				// Blocks further toasts while this one is on screen
				isShowToast = true;
				// After about 2 s for short or 4 s for long the flag is cleared; any other length
				// value clears it at once.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (type == TOAST_SHORT) {
								Thread.sleep(2000);
							} else if (type == TOAST_LONG) {
								Thread.sleep(4000);
							}
						} catch (Exception e) {}
						isShowToast = false;
               }
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	
    public void callActivity(Class<?> startClass, Bundle b) {
        Intent intent = new Intent(getActivity(), startClass);
        // A null bundle is replaced by an empty one, so the started activity always gets a
        // non-null extras bundle.
        intent.putExtras(b == null ? new Bundle() : b);
        getActivity().startActivity(intent);
    }
    
    public void callActivityForResult(Class<?> startClass, Bundle b, int requestCode) {
        Intent intent = new Intent(getActivity(), startClass);
        intent.putExtras(b == null ? new Bundle() : b);
        startActivityForResult(intent, requestCode);
    }
	
	public void showAlert(String title, String msgStr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(msgStr);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Shakes the view sideways by 2 px while tinting it red, then restores the colour.
	 */
	protected void rock(final View view)
	{
		TranslateAnimation alphaAnimation = new TranslateAnimation(-2,  2, 0, 0);
		alphaAnimation.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				
				TranslateAnimation anim = new TranslateAnimation(0,  0, 0, 0);
				view.setAnimation(anim);
				
				// getClass() equality matches only exact EditText or TextView instances, not
				// subclasses, and the colours set are gray hint and black text rather than the
				// earlier colours.
				if(view.getClass() == EditText.class)
					((EditText)view).setHintTextColor(Color.GRAY);
				else if(view.getClass() == TextView.class)
					((TextView)view).setTextColor(Color.BLACK);
				
				return;
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		if(view.getClass() == EditText.class)
			((EditText)view).setHintTextColor(Color.RED);
		else if(view.getClass() == TextView.class)
			((TextView)view).setTextColor(Color.RED);
		
		alphaAnimation.setDuration(100);
		// Two reverse repeats give three 100 ms passes, -2 to 2, back, and again, about 300 ms in
		// all.
		alphaAnimation.setRepeatCount(2);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		
		view.startAnimation(alphaAnimation);
		alphaAnimation.startNow();
	}
	
	protected boolean isNotNil(String str)
	{
		if(str == null || "".equals(str))
			return false;
		
		return true;
	}
	
	/**
	 * Requires non-empty input of exactly 11 characters matching the digit pattern, plus
	 * CommonMethod.checkPhone's own check.
	 */
	protected boolean isCorrectPhone(String phone) {
		if (isNotNil(phone) && isNumber(phone) && phone.length() == 11  && CommonMethod.checkPhone(phone))
			return true;
		
		return false;
	}
	
	protected boolean isNumber(String str)
	{
		// The pattern accepts underscores as well as digits, so "12_4" matches.
		return CommonMethod.regexMatches(str, "^[0-9_]+$");
	}
	
	protected boolean isLetter(String str)
	{
		return CommonMethod.regexMatches(str, "^[A-Za-z_]+$");
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// A failed cast is rethrown with a message naming the activity, so the crash says what
	    	// the host is missing.
	    	baseListener = (BaseFragmentListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement BaseFragmentListener");
	    }
	}
	
	protected void addFragment(BaseFragment f)
	{
		baseListener.addFragment(f);
	}
	
	public void removeFragment(BaseFragment f)
	{
		baseListener.removeFragment(f);
	}
	
	public void setTitle(String str)
	{
		baseListener.setTitle(str);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    // Set before super so the root view has the listener from the start.
	    view.setOnTouchListener(this);
	    super.onViewCreated(view, savedInstanceState);    
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Returning true consumes every touch on the root view, so touches stop at this fragment.
	    return true;
	}

	/**
	 * One dialog is reused across calls; a title is set only when non-empty, so an earlier title
	 * stays when a later call passes none.
	 */
	protected ProgressDialog progDialog = null;
    protected void showProgressDialog(String title, String message) {
    	if (progDialog == null)
    	{
    		progDialog = new ProgressDialog(getActivity());
    	}
    	progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progDialog.setIndeterminate(false);
    	progDialog.setCancelable(false);
    	if (isNotNil(title))
    	{
    		progDialog.setTitle(title);
    	}
    	progDialog.setMessage(message);
    	progDialog.show();
    }
    
    protected void dismissProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }
	    
    protected void ifCallAlert(final String phoneNumber)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("提示").setMessage("呼叫号码【" + phoneNumber + "】？");
        builder.setCancelable(true);
        builder.setPositiveButton("呼叫", new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ACTION_CALL places the call without going through the dialer screen.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));
                startActivity(callIntent);
            }
        });
        builder.setNegativeButton("取消", new OnClickListener() {
            
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    // Builds a pressed-state copy by shifting each coloured channel by the normal/pressed blue difference
    private Drawable getDrawablePressed(Drawable drawableNormal) {  
        
        int w = drawableNormal.getIntrinsicWidth();  
        int h = drawableNormal.getIntrinsicHeight();  
      
        // An opaque source is drawn into RGB_565 and any other into ARGB_8888, but the result is
        // always rebuilt as ARGB_8888 below.
        Config config = drawableNormal.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888  
                : Config.RGB_565;  
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);  
        Canvas canvas = new Canvas(bitmap);
        drawableNormal.setBounds(0, 0, w, h);  
        drawableNormal.draw(canvas);
        
        int colorOrg = getResources().getColor(R.color.common_blue_normal);
        int colorDest = getResources().getColor(R.color.common_blue_press);
      
        int iOrgRed = Color.red(colorOrg);
        int iOrgGreen = Color.green(colorOrg);
        int iOrgBlue = Color.blue(colorOrg);
        
        int iDestRed = Color.red(colorDest);
        int iDestGreen = Color.green(colorDest);
        int iDestBlue = Color.blue(colorDest);
        
        // With a normal red of 50 and a pressed red of 30 the difference is 20, so a pixel red of
        // 200 becomes 180, 10 is clamped to 0, and 0 stays 0.
        int iDiffRed = iOrgRed - iDestRed;
        int iDiffGreen = iOrgGreen - iDestGreen;
        int iDiffBlue = iOrgBlue - iDestBlue;
        
        // Pixels are filled row by row, matching the stride w passed to createBitmap.
        int[] pixels = new int[w * h];
        int k = 0;
        for (int i = 0; i < h; i++) {  
        	for (int j = 0; j < w; j++) {
                int pixel = bitmap.getPixel(j, i);   
                
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int alpha = Color.alpha(pixel);
          
                // Channels already at zero are skipped, so black areas and unused channels keep
                // their value.
                if (red > 0) {
                	red = Math.max(0, Math.min(255, red - iDiffRed));
                }
                if (green > 0) {
                	green = Math.max(0, Math.min(255, green - iDiffGreen));
                }
                if (blue > 0) {
                	blue = Math.max(0, Math.min(255, blue - iDiffBlue));
                }
          
                pixel = Color.argb(alpha, red, green, blue);              
                pixels[k++] = pixel;
            }
        }
        
        bitmap = Bitmap.createBitmap(pixels, w, h, Config.ARGB_8888);
        return new BitmapDrawable(getResources(), bitmap);
        
	}
	
	protected StateListDrawable getStateBg(Drawable drawableNormal) {
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable picks the first matching state, so pressed must come before enabled,
		// and the empty set last serves as the fallback.
		bg.addState(new int[] { android.R.attr.state_pressed },
				getDrawablePressed(drawableNormal));
		bg.addState(new int[] { android.R.attr.state_enabled }, drawableNormal);
		bg.addState(new int[] {}, drawableNormal);
		return bg;
	}
}
