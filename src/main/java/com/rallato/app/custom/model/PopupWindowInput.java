/*
 * Builds a full-screen popup with a title bar and one text field from a MyInput item. The hosting
 * Context must implement IPopupWindowController, and the confirmed text goes back to it. The
 * constructor inflates the layout and wires the listeners once, and show then displays the popup
 * under an anchor view. On confirm the trimmed text is checked against the item's optional regex,
 * newlines become <br>, and the result goes to returnFront under "value" before the popup closes.
 */
package com.rallato.app.custom.model;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.domain.MyInput;

import java.util.HashMap;

/**
 *  输入框弹出菜单
 */
public class PopupWindowInput extends BasePopupWindow{
	/** 标题时候居顶的距离 */
	private int mTitleTop;
	/** 当前上下文 */
	private Context mContext;
	private LayoutInflater inflater;
	/** 底层弹出层 */
	private LinearLayout lltPopup;
	/** 返回 */
	private LinearLayout lltBack;
	/** 标题 */
	private TextView txtTitle;
	/** 确定 */
	private Button btnTitle;
	/** 标题层 */
	private RelativeLayout rltTitle;
	/** 输入框 */
	private EditText edtInput;
	/** 正则表达式 */
	private String regex;

	/**
	 * 构造函数
	 *
	 * @param ct 上下文
	 * @param mInput 输入项
	 * @param titleTop - 标题居顶的距离
	 */
	public PopupWindowInput(Context ct,MyInput mInput, int titleTop)
	{
		// Kept in dp and converted with dp2px, both for the title bar height and for the vertical
		// offset in show.
		mTitleTop = titleTop;
		mContext = ct;
		// 父窗口回调接口
		controller = (IPopupWindowController)mContext;
		// 初始化输入框弹出菜单UI
		initPopupWindow(mInput);
	}

	/**
	 * 初始化输入框弹出菜单UI
	 *
	 * @param input 输入项
	 */
	private void initPopupWindow(final MyInput input)
	{
		// Builds everything only when no popup window exists yet; the window itself is created
		// last, after all listeners are set.
		if(mPopupWindow == null)
		{
			inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lltPopup = (LinearLayout) inflater.inflate(R.layout.popup_input, null);
			// 标题层
			rltTitle = (RelativeLayout) lltPopup.findViewById(R.id.rlt_popup_input_title);
			// 设置标题层居顶高度
			ViewGroup.LayoutParams vlpRltTitle = rltTitle.getLayoutParams();
			vlpRltTitle.height = dp2px(mContext, mTitleTop);
			rltTitle.setLayoutParams(vlpRltTitle);
			// 返回
			lltBack = (LinearLayout) lltPopup.findViewById(R.id.llt_popup_input_title_cancel);
			// 标题
			txtTitle = (TextView) lltPopup.findViewById(R.id.txt_popup_input_title);
			txtTitle.setText(input.getHint());
			// 确定
			btnTitle = (Button) lltPopup.findViewById(R.id.btn_popup_input_title_ensure);
			btnTitle.setText(input.getText());
			// 输入框
			edtInput = (EditText) lltPopup.findViewById(R.id.edt_popup_input_edit);
			// 输入框提示
			edtInput.setHint(input.getHint());
			// 输入框初始值
			edtInput.setText(input.getValue());
			// -start- 将输入框字符限定在输入的规定的字符个数内
            InputFilter[] filters = new InputFilter[1];
            // LengthFilter caps the field at getSize() characters; it is installed after setText,
            // so it governs later edits.
            filters[0] = new InputFilter.LengthFilter(input.getSize()); 
            edtInput.setFilters(filters);
            // -end- 将输入框字符限定在输入的规定的字符个数内
            // 正则表达式
            if (isNotNil(input.getRegex())){
            	// Left null when the item has no regex, which skips the check on confirm.
            	regex = input.getRegex();
            }
            // 单行输入框
			if ("ipt".equals(input.getType())){
				edtInput.setSingleLine(true);
			}
			// 多行文本输入框
			else if ("txa".equals(input.getType()))
			{
                ViewGroup.LayoutParams vlpEdtInput = edtInput.getLayoutParams();
                // 高度为屏幕的一半，减去标题置顶的高度
                vlpEdtInput.height = mContext.getResources().getDisplayMetrics().heightPixels / 2 - dp2px(mContext, mTitleTop); 
                edtInput.setLayoutParams(vlpEdtInput);
                edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                edtInput.setGravity(Gravity.TOP);
                edtInput.setSingleLine(false);
				edtInput.setHorizontallyScrolling(false);
			}
			// 光标位于输入框的最后
			Editable etext = edtInput.getText();
			Selection.setSelection(etext, etext.length());
			// 数字
			if ("num".equals(input.getKeypad())){
				// This replaces any input type set above, including the multi-line one for "txa".
				edtInput.setInputType(InputType.TYPE_CLASS_PHONE);;
			}
			// 弹出软键盘
			edtInput.post(new Runnable() {
				public void run() {
					InputMethodManager mInputMethodManager = (InputMethodManager) edtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Posted so it runs once the field is in a window; toggleSoftInput shows the
					// keyboard if it is hidden.
					mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}); 
			//  设置键盘监听
			edtInput.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// 点回退取消弹出层
							if (mPopupWindow != null && mPopupWindow.isShowing()) {
								dismiss();
							}
						}
					// Returns false, so the back key event is not consumed after dismissing.
					return false;
				}
			});
			
			// 返回
			lltBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 点击取消隐藏弹出层
					dismiss();
				}
			});
			// 确定
			btnTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				    // Trimming happens before the regex check and before newline conversion, so
				    // leading and trailing line breaks never become <br>.
				    returnValue = edtInput.getText().toString().trim();
					boolean canReturn = true;
					// 校验正则表达式
					if (isNotNil(regex) 
							&& !CommonMethod.regexMatches(returnValue, regex)){
						// On a mismatch the popup stays open with its text, so the user can
						// correct it.
						canReturn = false;
						controller.showToast("输入的内容格式有误");
					}
					// 所有条件都满足 才能返回
					if(canReturn && mContext instanceof IPopupWindowController){
						// 若输入了回车，转换为<br>标签
						returnValue = returnValue.replace("\n", "<br>");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("value", returnValue);
						controller.returnFront(input, map);
						// 点击确认隐藏弹出层
						dismiss();
					}
				}
			});
			// 实例化弹出框
			mPopupWindow = new PopupWindow(lltPopup, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
	}
	
	/**
	 * 在父窗口控件下显示弹出框
	 * @param ut - 父窗口控件
	 */
	@Override
    public void show(View ut)
    {
		if (!mPopupWindow.isShowing())
		{
			mPopupWindow.setAnimationStyle(R.style.PopupInputAnimation);
			mPopupWindow.setFocusable(true);
			// 在anchor下显示弹出层
			mPopupWindow.showAsDropDown(ut, 0,dp2px(mContext, mTitleTop) * -1);
			mPopupWindow.update();
		}
    }
	
	/**
	 * 按屏幕密度换算像素值
	 */
	public static int dp2px(Context context, int dp) {
	    float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 45 dp at density 1.5 is 67.5 +
        // 0.5, giving 68.
        return (int) (dp * scale + 0.5f);
	}
}
