/*
 * Shows which groups of runtime permissions (phone, storage, camera, location) are about to be
 * requested, then tells the host how the dialog was closed. The permission list comes from the
 * constructor, or from saved state when the framework recreates the fragment. onCreateView
 * inflates the layout and shows only the rows that match entries in the list. The next button sets
 * a flag before dismissing, and onDismiss uses that flag to call either doGetPerms or
 * permDialogDismiss on the controller.
 */
package com.rallato.app.custom.model;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallato.app.R;

import java.util.ArrayList;
import java.util.List;

public class PermDialog extends DialogFragment  {

	private LinearLayout lltPhone;
	private LinearLayout lltStorage;
	private LinearLayout lltCamera;
	private LinearLayout lltLocation;
	
	/**
	 * Callback target, taken from the constructor's context or from the attached activity in
	 * onAttach; onDismiss calls it on every close.
	 */
	private IController controller;
	
	private List<String> permList;
	
	/**
	 * Set only by the next button, so a close by the back key or any other route counts as not
	 * continuing.
	 */
	private boolean isNext = false;
	
	public interface IController {
		void permDialogDismiss();
		void doGetPerms();
	}
	
	/**
	 * The cast throws ClassCastException if the context does not implement IController.
	 */
	public PermDialog (Context mContext , List<String> permList) {
		controller = (IController) mContext;
		this.permList = permList;
	}
	
	/**
	 * Used when the framework recreates the fragment; controller and permList are then filled in
	 * by onAttach and onCreate.
	 */
	public PermDialog() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fills the controller only when it is still null, so one passed to the constructor is
		// kept.
		if (controller == null && activity instanceof IController) {
			controller = (IController) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the list only after recreation, when the constructor did not supply it.
		if (permList == null && savedInstanceState != null) {
			permList = savedInstanceState.getStringArrayList("permList");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (permList != null) {
			// putStringArrayList needs an ArrayList, so the list is copied into one whatever its
			// own type.
			outState.putStringArrayList("permList", new ArrayList<String>(permList));
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_perm, container);
        Button btnNext = (Button) view.findViewById(R.id.btnNext);
        
        btnNext.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag must be set before dismiss(), because onDismiss reads it during that
				// call.
				isNext = true;
				PermDialog.this.dismiss();
			}
        
        });
        
        lltPhone = (LinearLayout) view.findViewById(R.id.lltPhone);
        lltStorage = (LinearLayout) view.findViewById(R.id.lltStorage);
        lltCamera = (LinearLayout) view.findViewById(R.id.lltCamera);
        lltLocation = (LinearLayout) view.findViewById(R.id.lltLocation);
        
        // Must run after the four rows are looked up, since it changes their visibility.
        initPermShowList();
        return view;  
    }
	
	@Override
	public void onStart() {
	     super.onStart();
	     getDialog().setCanceledOnTouchOutside( false );
	     DisplayMetrics dm = new DisplayMetrics();  
         getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
         // Width is screen width minus 48 dp and height stays as set; for example, 1080 px at
         // density 3 gives 1080 - 144 = 936 px.
         getDialog().getWindow().setLayout(dm.widthPixels - dp2px(48), getDialog().getWindow().getAttributes().height);
	     getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));//去除根布局白色框
	}
	
	@Override  
    public void onDismiss(DialogInterface dialog) {   
		super.onDismiss(dialog);
		if (isNext) {
			controller.doGetPerms();
		} else {
			controller.permDialogDismiss();
		}
    } 
	
	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel; 48 dp at density 2.625
	 * gives 126.5, which becomes 126.
	 */
	private int dp2px(int dp){
		float density = getResources().getDisplayMetrics().density; 
        return (int)(dp * density + 0.5f); 
	}
	
	/**
	 * Hides all four rows first, then shows a row for each matching permission. Several
	 * permissions from one group still show that row once, and unknown strings show nothing.
	 * permList must be set before this runs.
	 */
	private void initPermShowList() {
		lltPhone.setVisibility(View.GONE);
        lltStorage.setVisibility(View.GONE);
        lltCamera.setVisibility(View.GONE);
        lltLocation.setVisibility(View.GONE);
        for (String perm : permList) {
        	if (perm.equals("android.permission.READ_PHONE_STATE") || perm.equals("android.permission.CALL_PHONE")) {
        		lltPhone.setVisibility(View.VISIBLE);
        	}
        	if (perm.equals("android.permission.WRITE_EXTERNAL_STORAGE") || perm.equals("android.permission.READ_EXTERNAL_STORAGE")) {
        		lltStorage.setVisibility(View.VISIBLE);
        	}
        	if (perm.equals("android.permission.CAMERA")) {
        		lltCamera.setVisibility(View.VISIBLE);
        	}
        	if (perm.equals("android.permission.ACCESS_COARSE_LOCATION") || perm.equals("android.permission.ACCESS_FINE_LOCATION")) {
        		lltLocation.setVisibility(View.VISIBLE);
        	}
        } 
	}
}
