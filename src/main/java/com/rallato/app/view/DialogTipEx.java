/*
 * A Dialog whose look and buttons are all read from a nested Builder: the Builder collects texts,
 * colors, text sizes, a corner radius and a bit set called option, then build() hands itself to
 * the dialog. onCreate fills layout v2_dialog_base_ex from those values. Title, message and up to
 * three buttons (cancel, no, yes, in that order) are shown or hidden. Corner rounding goes to
 * whichever pieces form the dialog's outer edges. A button tap or a cancel dismisses the dialog
 * and passes "yes", "no" or "cancel" with the Builder's user object to its MsgResultCallback.
 */
package com.rallato.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.rallato.app.R;
import com.rallato.app.utils.FNTools;

public class DialogTipEx extends Dialog implements View.OnClickListener
{
	public final static int DTE_BIT_CANCEL = 0x80;
	/**
	 * Has the same value as DTE_BIT_CANCEL, so its meaning depends on the receiver: hide reads
	 * 0x80 as the title divider, while the color and text-size setters read it as the cancel
	 * button.
	 */
	public final static int DTE_BIT_TITLE_DIVIDER = 0x80;
	public final static int DTE_BIT_YES = 0x20;
	public final static int DTE_BIT_NO = 0x40;
	public final static int DTE_BIT_TITLE = 0x08;
	public final static int DTE_BIT_MESSAGE = 0x10;
	/**
	 * Both divider bits together (0x100 | 0x200); setColor tests this mask to pick the divider
	 * color.
	 */
	public final static int DTE_BIT_OPT_DIVIDERS = 0x300;//分割线
	public final static int DTE_BIT_OPT_H_DIVIDER = 0x100;//水平分割线
	public final static int DTE_BIT_OPT_V_DIVIDER = 0x200;//垂直分割线
	/**
	 * Internal bit added by backgroundColor so that setColor writes background fields instead of
	 * text colors.
	 */
	private final static int DTE_BIT_BACKGROUND = 0x04;
	/**
	 * Bits 0x01 and 0x02 live in Builder.option and feed setCancelable and
	 * setCanceledOnTouchOutside.
	 */
	private final static int DTE_BIT_ISCANCEL = 0x01;
	private final static int DTE_BIT_ISOUTSIDEPUSHCANCEL = 0x02;
	/**
	 * Set in option only by hide(), which maps the public divider bits onto these three.
	 */
	private final static int DTE_BIT_HIDE_TITLE_DIVIDER = 0x400;
	private final static int DTE_BIT_HIDE_OPT_H_DIVIDER = 0x800;
	private final static int DTE_BIT_HIDE_OPT_V_DIVIDER = 0x1000;
	private final static int dialog_black_color = Color.parseColor("#3e3e39");

	private final static int button_text_size_sp = 16;

	Builder builder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_dialog_base_ex);
		// One pixel radius serves the title, the button backgrounds and the message background, so
		// all rounded corners match.
		int radius_px = FNTools.dipToPixels(builder.context, builder.radius_dp);//圆角
		boolean hasTitle = true;
		View title_red_line = findViewById(R.id.title_red_line);
		TextView tvTmp = (TextView) findViewById(R.id.dialog_title);
		CharSequence t = builder.titleText;
		// titleText has toString called on it, so it must not be null; when the check fails, the
		// title and its red divider are hidden and hasTitle is false.
		if (FNTools.emptyNai(t.toString(), 1))
		{
			tvTmp.setText(t);
			tvTmp.setTextColor(builder.headerColor);
			tvTmp.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
			// The radius goes in the first two corner slots; setOptBackground puts button radii in
			// the last two, so the title and the buttons round opposite edges.
			FNTools.setViewBackground(tvTmp, 0, 0, new int[] { radius_px, radius_px, 0, 0 }, new int[] { builder.titleBGColor }, 0);
		} else
		{
			hasTitle = false;
			tvTmp.setVisibility(View.GONE);
			title_red_line.setVisibility(View.GONE);
		}
		tvTmp = (TextView) findViewById(R.id.dialog_message);
		tvTmp.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.messageTextSize);
		tvTmp.setTextColor(builder.msgTextColor);
		// Plain text only scrolls. Only a SpannableStringBuilder swaps in LinkMovementMethod,
		// which also scrolls, so its link spans take taps. Other Spanned types take the plain
		// branch.
		tvTmp.setMovementMethod(ScrollingMovementMethod.getInstance());//支持滚动
		if (builder.message instanceof SpannableStringBuilder)
		{
			tvTmp.setMovementMethod(LinkMovementMethod.getInstance());//为了使用超链接 
			tvTmp.setText(builder.message, BufferType.SPANNABLE);
			// A highlight color of 0 is transparent, so tapping a link leaves no colored box
			// behind.
			tvTmp.setHighlightColor(0);//关闭点击文本后的背景色
		} else
		{
			tvTmp.setText(builder.message);
		}
		//Show/Hide the title_red_line
		if (bitYes(DTE_BIT_HIDE_TITLE_DIVIDER) || !hasTitle)
		{
			title_red_line.setVisibility(View.GONE);
		}
		//Show/Hide the middle divider lines
		for (int i = 0; i <= 2; i++)
		{
			// The dividers are found by the names sep0 to sep2, so each name must exist in the
			// layout, or separator is null. Only sep0, the horizontal line above the buttons,
			// reacts to the H-divider hide bit; all three take bottomLineColor.
			int id = getContext().getResources().getIdentifier("sep" + i, "id", getContext().getPackageName());
			View separator = findViewById(id);
			if (bitYes(DTE_BIT_HIDE_OPT_H_DIVIDER) && i == 0)
				separator.setVisibility(View.GONE);
			separator.setBackgroundColor(builder.bottomLineColor);
		}
		boolean hasBottom = true;
		// yesText starts with a default label, so this branch is taken only when the caller also
		// replaces the yes text.
		if (FNTools.emptyString(builder.yesText, 1) && FNTools.emptyString(builder.noText, 1) && FNTools.emptyString(builder.cancelText, 1))
		{
			findViewById(R.id.sep0).setVisibility(View.GONE);
			//下方按钮整体隐藏
			findViewById(R.id.dialog_bottom).setVisibility(View.GONE);
			hasBottom = false;
		} else
		{
			// The buttons are checked in screen order cancel, no, yes: goFirst keeps the first
			// visible one and goLast is moved on to each later visible one.
			View goFirst = null;//第一个和最后一个可见按钮，用于设置圆角
			View goLast = null;

			TextView btnCancel = (TextView) findViewById(R.id.cancelbutton);
			btnCancel.setOnClickListener(this);
			t = builder.cancelText;
			boolean isBVisible = FNTools.emptyNai(t.toString(), 1);
			btnCancel.setVisibility(isBVisible ? View.VISIBLE : View.GONE);
			if (isBVisible)
			{
				btnCancel.setTextColor(builder.cancelButtonTextColor);
				btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.cancelTextSize);
				btnCancel.setText(t);
				goFirst = goLast = btnCancel;
			}

			TextView btnNO = (TextView) findViewById(R.id.nobutton);
			btnNO.setOnClickListener(this);
			t = builder.noText;
			isBVisible = FNTools.emptyNai(t.toString(), 1);
			// sep1 sits between cancel and no, so it needs the no button visible, the cancel text
			// to pass the check, and the vertical-divider hide bit clear.
			findViewById(R.id.sep1).setVisibility(!bitYes(DTE_BIT_HIDE_OPT_V_DIVIDER) && isBVisible && FNTools.emptyNai(builder.cancelText.toString()) ? View.VISIBLE : View.GONE);
			btnNO.setVisibility(isBVisible ? View.VISIBLE : View.GONE);
			if (isBVisible)
			{
				btnNO.setTextColor(builder.noButtonTextColor);
				btnNO.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.noTextSize);
				btnNO.setText(t);
				if (goFirst == null)
					goFirst = btnNO;
				goLast = btnNO;
			}

			TextView btnYES = (TextView) findViewById(R.id.yesbutton);
			btnYES.setOnClickListener(this);
			t = builder.yesText;
			isBVisible = FNTools.emptyNai(t.toString(), 1);
			// sep2 sits before yes; testing the concatenated no and cancel text shows it when
			// either earlier button has text.
			findViewById(R.id.sep2).setVisibility(!bitYes(DTE_BIT_HIDE_OPT_V_DIVIDER) && isBVisible && FNTools.emptyNai(builder.noText.toString() + builder.cancelText.toString()) ? View.VISIBLE : View.GONE);
			btnYES.setVisibility(isBVisible ? View.VISIBLE : View.GONE);
			if (isBVisible)
			{
				btnYES.setTextColor(builder.yesButtonTextColor);
				btnYES.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.yesTextSize);
				btnYES.setText(t);
				if (goFirst == null)
					goFirst = btnYES;
				goLast = btnYES;
			}

			// The first visible button gets the left radius and the last the right; a lone button
			// gets both. Example: no and yes visible gives no (r, 0) and yes (0, r). This needs at
			// least one visible button, or goFirst is null.
			setOptBackground(findViewById(R.id.cancelbutton), goFirst.getId() == R.id.cancelbutton ? radius_px : 0, goLast.getId() == R.id.cancelbutton ? radius_px : 0, builder.cancelBGColor);
			setOptBackground(findViewById(R.id.nobutton), goFirst.getId() == R.id.nobutton ? radius_px : 0, goLast.getId() == R.id.nobutton ? radius_px : 0, builder.noBGColor);
			setOptBackground(findViewById(R.id.yesbutton), goFirst.getId() == R.id.yesbutton ? radius_px : 0, goLast.getId() == R.id.yesbutton ? radius_px : 0, builder.yesBGColor);
		}
		// With both a title and buttons the message sits in the middle and stays square. Otherwise
		// it rounds its top corners when there is no title and its bottom corners when there is no
		// button row.
		if (hasTitle && hasBottom)
		{
			FNTools.setViewBackground(findViewById(R.id.dialog_message), 0, builder.msgBGColor);
		} else
		{
			FNTools.setViewBackground(findViewById(R.id.dialog_message), 0, 0, new int[] { hasTitle ? 0 : radius_px, hasTitle ? 0 : radius_px, hasBottom ? 0 : radius_px, hasBottom ? 0 : radius_px }, new int[] { builder.msgBGColor }, 0);
		}

		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		// The default width and height of -1 fail these tests, so the window keeps the size from
		// its theme unless a positive pixel size was given.
		if (builder.width > 0)
			params.width = builder.width;
		if (builder.height > 0)
			params.height = builder.height;
		setCancelable(bitYes(DTE_BIT_ISCANCEL));
		setCanceledOnTouchOutside(bitYes(DTE_BIT_ISOUTSIDEPUSHCANCEL));
		// Back-key and outside-touch cancels are routed through onClick with the cancel button, so
		// the callback gets "cancel" exactly as for a tap.
		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				onClick(findViewById(R.id.cancelbutton));
			}
		});
		// The changed size only takes effect once the params are written back to the window.
		getWindow().setAttributes(params);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Corners go in the last two slots, right then left. A null color leaves the view's background
	 * as it is, an Integer gives a solid fill, a ColorStateList gives a per-state fill, and any
	 * other type is ignored.
	 */
	private void setOptBackground(View view, int leftRadius, int rightRadius, Object color)
	{
		if (color == null)
			return;
		if (color instanceof Integer)
		{
			FNTools.setViewBackground(view, 0, 0, new int[] { 0, 0, rightRadius, leftRadius }, new int[] { (Integer) color }, 0);
		} else if (color instanceof ColorStateList)
		{
			FNTools.setViewBackground(view, 0, 0, new int[] { 0, 0, rightRadius, leftRadius }, null, (ColorStateList) color, 0);
		}
	}

	public DialogTipEx(Context context)
	{
		// The dialog uses the R.style.alert theme. onCreate reads builder without a check, so a
		// dialog made with this constructor alone has no builder to build its content from.
		super(context, R.style.alert);
	}

	public DialogTipEx(Builder builder)
	{
		// builder.context must be set before build() is called, because the Dialog superclass is
		// created from it.
		this(builder.context);
		this.builder = builder;
	}

	boolean bitYes(int flag)
	{
		// False when there is no builder; otherwise tests one bit of option.
		return builder != null && FNTools.bitYes(builder.option, flag);
	}

	public static class Builder
	{
		private Context context = null;
		private CharSequence message = "";
		private CharSequence yesText = "确定";
		private CharSequence noText = "";
		private CharSequence cancelText = "";
		private CharSequence titleText = "";

		private int yesButtonTextColor = dialog_black_color;
		private int noButtonTextColor = dialog_black_color;
		private int cancelButtonTextColor = dialog_black_color;

		private int msgTextColor = dialog_black_color;
		private int headerColor = Color.parseColor("#f82c22");
		private int bottomLineColor = Color.parseColor("#cacaca");

		private int msgBGColor = Color.WHITE;
		private int titleBGColor = Color.WHITE;

		/**
		 * By default the dialog can be cancelled by the back key and by a touch outside it.
		 */
		private int option = DTE_BIT_ISCANCEL | DTE_BIT_ISOUTSIDEPUSHCANCEL;

		private int yesTextSize = button_text_size_sp;
		private int noTextSize = button_text_size_sp;
		private int cancelTextSize = button_text_size_sp;

		private int messageTextSize = button_text_size_sp;
		private int titleTextSize = button_text_size_sp;

		private int width = -1;
		private int height = -1;
		private int radius_dp = 10;

		private Object userObject = null;
		private MsgResultCallback callback = null;
		//按钮背景:
		private Object yesBGColor = FNTools.createColorStateList(String.format("S:%dC:%d", android.R.attr.state_pressed, Color.parseColor("#d7d7d8")), String.format("S:%dC:%d", -android.R.attr.state_pressed, Color.WHITE));//按钮
		private Object noBGColor = yesBGColor;
		private Object cancelBGColor = yesBGColor;

		public Builder setContext(Context context)
		{
			this.context = context;
			return this;
		}

		public Builder backgroundColor(int color, int flag)
		{
			// Example: backgroundColor(Color.RED, DTE_BIT_YES | DTE_BIT_NO) passes 0x64 to
			// setColor, which sets yesBGColor and noBGColor to red.
			return setColor(color, DTE_BIT_BACKGROUND | flag);
		}

		public Builder foregroundColor(int color, int flag)
		{
			return setColor(color, flag);
		}

		/**
		 * Only the three button backgrounds accept a ColorStateList; the title and message
		 * backgrounds stay plain ints.
		 */
		private Builder setColorStateList(ColorStateList color, int flag)
		{
			if (FNTools.bitYes(flag, DTE_BIT_YES))
			{
				yesBGColor = color;
			}
			if (FNTools.bitYes(flag, DTE_BIT_NO))
			{
				noBGColor = color;
			}
			if (FNTools.bitYes(flag, DTE_BIT_CANCEL))
			{
				cancelBGColor = color;
			}
			return this;
		}

		/**
		 * Each target bit in flag picks one field, and several bits set several fields in one
		 * call. The divider test runs in both branches, so a divider bit recolors the dividers for
		 * background and text calls alike.
		 */
		private Builder setColor(int color, int flag)
		{
			if (FNTools.bitYes(flag, DTE_BIT_BACKGROUND))
			{
				if (FNTools.bitYes(flag, DTE_BIT_YES))
				{
					yesBGColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_NO))
				{
					noBGColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_CANCEL))
				{
					cancelBGColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_TITLE))
				{
					titleBGColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_MESSAGE))
				{
					msgBGColor = color;
				}
			} else
			{
				if (FNTools.bitYes(flag, DTE_BIT_YES))
				{
					yesButtonTextColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_NO))
				{
					noButtonTextColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_CANCEL))
				{
					cancelButtonTextColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_MESSAGE))
				{
					msgTextColor = color;
				}
				if (FNTools.bitYes(flag, DTE_BIT_TITLE))
				{
					headerColor = color;
				}
			}
			if (FNTools.bitYes(flag, DTE_BIT_OPT_DIVIDERS))
			{
				bottomLineColor = color;
			}
			return this;
		}

		/**
		 * flag is ignored; a dp value of zero or less keeps the current radius.
		 */
		public Builder radiusDP(int dp, int flag)//所有圆角半径
		{
			if (dp > 0)//设置半径dp(单位为dp)
				radius_dp = dp;
			return this;
		}

		public Builder textSizeSP(int textsize_sp, int flag)
		{
			// A size of zero or less is ignored, leaving every targeted size unchanged.
			if (textsize_sp > 0)
			{
				if (FNTools.bitYes(flag, DTE_BIT_YES))
				{
					yesTextSize = textsize_sp;
				}
				if (FNTools.bitYes(flag, DTE_BIT_NO))
				{
					noTextSize = textsize_sp;
				}
				if (FNTools.bitYes(flag, DTE_BIT_CANCEL))
				{
					cancelTextSize = textsize_sp;
				}
				if (FNTools.bitYes(flag, DTE_BIT_MESSAGE))
				{
					messageTextSize = textsize_sp;
				}
				if (FNTools.bitYes(flag, DTE_BIT_TITLE))
				{
					titleTextSize = textsize_sp;
				}

			}
			return this;
		}

		public Builder hide(int flag)
		{
			// Hide bits are only ever added here, never cleared.
			if (FNTools.bitYes(flag, DTE_BIT_TITLE_DIVIDER))
			{
				option |= DTE_BIT_HIDE_TITLE_DIVIDER;
			}
			if (FNTools.bitYes(flag, DTE_BIT_OPT_H_DIVIDER))
			{
				option |= DTE_BIT_HIDE_OPT_H_DIVIDER;
			}
			if (FNTools.bitYes(flag, DTE_BIT_OPT_V_DIVIDER))
			{
				option |= DTE_BIT_HIDE_OPT_V_DIVIDER;
			}
			return this;
		}

		public Builder message(CharSequence message)
		{
			this.message = message;
			return this;
		}

		public Builder width(int pxWidth)
		{
			this.width = pxWidth;
			return this;
		}

		public Builder height(int pxHeight)
		{
			this.height = pxHeight;
			return this;
		}

		public Builder yesButtonText(String text)
		{
			yesText = text;
			return this;
		}

		public Builder noButtonText(String text)
		{
			noText = text;
			return this;
		}

		public Builder cancelButtonText(String text)
		{
			cancelText = text;
			return this;
		}

		public Builder titleText(String text)
		{
			titleText = text;
			return this;
		}

		public Builder cancelable(boolean cancel)
		{
			if (cancel)
			{
				option |= DTE_BIT_ISCANCEL;
			} else
			{
				option &= ~DTE_BIT_ISCANCEL;

			}
			return this;
		}

		public Builder outputPushClose(boolean outputcancel)
		{
			if (outputcancel)
			{
				option |= DTE_BIT_ISOUTSIDEPUSHCANCEL;
			} else
			{
				option &= ~DTE_BIT_ISOUTSIDEPUSHCANCEL;

			}
			return this;
		}

		public Builder myObject(Object object)
		{
			this.userObject = object;
			return this;
		}

		public Builder setCallback(MsgResultCallback callback)
		{
			this.callback = callback;
			return this;
		}

		public DialogTipEx build()
		{
			// The dialog keeps a reference to this builder, and onCreate reads it when the dialog
			// is first created, so builder changes made before then still apply.
			return new DialogTipEx(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The dialog is dismissed before the callback runs, for every view passed in.
		dismiss();
		if (v != null)
		{
			if (builder != null && builder.callback != null)
			{
				int id = v.getId();
				String temp = "";
				if (id == R.id.nobutton)
				{
					temp = "no";
				}
				if (id == R.id.yesbutton)
				{
					temp = "yes";
				}
				if (id == R.id.cancelbutton)
				{
					temp = "cancel";
				}

				// An id other than the three buttons leaves temp empty, and the callback is
				// skipped.
				if (FNTools.emptyNai(temp))
				{
					builder.callback.OnResult(temp, builder.userObject);
				}

			}
		}
	}
}
