/*
 * Builds a vertical message box entirely in code: a bold centred title, a content text that takes
 * the spare height, and a row of equal-width buttons. Callers set the fields through the setters
 * before the dialog is first shown, because onCreate reads them once when it builds the views;
 * onStart then sizes the window as fractions of the screen on every start. Each button finds its
 * text and listener at its own index, so texts, listeners and button count are matched only by
 * position.
 */
package cn.pelvovex.ui.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// a message with up to two buttons, built in code
public class BPMessageDialog extends Dialog {
	private String mTitle = "";
	private String mContent = "";
	private int mStyle = 0;
	/**
	 * Number of buttons made in onCreate; any count is accepted, and 0 leaves the button row
	 * empty.
	 */
	private int mBtnNum = 1;
	private float mTitleTextSize = 20;
	/**
	 * Fractions of the screen's pixel width and height applied in onStart; 0.5 on a
	 * 1080-pixel-wide screen gives a 540-pixel-wide window.
	 */
	private float mWidthScale = 0.5f;
	private float mHeightScale = 0.5f;
	/**
	 * Matched to buttons by index; a button past the end of either array still works, as onCreate
	 * shows.
	 */
	private String[] mBtnTexts = {};
	private OnBtnClickListener[] mListeners = {};
	
	public BPMessageDialog(Context context) {
		super(context);
		// Called in the constructor because a window feature must be requested before any content
		// is set; the dialog draws its own title view instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void title(String title) {
		mTitle = title;
	}
	
	public void content(String content) {
		mContent = content;
	}
	
	// 0: the content centred; 1: the content from the left
	public void style(int style) {
		// Any value other than 0 takes the left-aligned branch in onCreate.
		mStyle = style;
	}
	
	public void btnNum(int num) {
		mBtnNum = num;
	}
	
	public void titleTextSize(float size) {
		mTitleTextSize = size;
	}
	
	public void widthScale(float scale) {
		mWidthScale = scale;
	}
	
	public void heightScale(float scale) {
		mHeightScale = scale;
	}
	
	public void btnText(String... texts) {
		mBtnTexts = texts;
	}
	
	// one listener a button, in the buttons' order
	public void setOnBtnClickListener(OnBtnClickListener... listeners) {
		mListeners = listeners;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		
		TextView the_title = new TextView(getContext());
		the_title.setText(mTitle);
		the_title.setTextSize(mTitleTextSize);
		the_title.setTypeface(Typeface.DEFAULT_BOLD);
		the_title.setGravity(Gravity.CENTER);
		layout.addView(the_title);
		
		TextView the_content = new TextView(getContext());
		the_content.setText(mContent);
		the_content.setGravity(mStyle == 0 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
		// Height 0 with weight 1 lets the content fill whatever height the title and the button
		// row leave.
		layout.addView(the_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		
		LinearLayout the_buttons = new LinearLayout(getContext());
		for (int i = 0; i < mBtnNum; i++) {
			// Copied to a final local so each anonymous listener keeps its own button index.
			final int index = i;
			Button the_button = new Button(getContext());
			// A button with no supplied text is labelled "确定".
			the_button.setText(i < mBtnTexts.length ? mBtnTexts[i] : "确定");
			the_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The array is read at click time, so a later setOnBtnClickListener still
					// takes effect; a missing or null entry makes the click do nothing here.
					if(index < mListeners.length && mListeners[index] != null)
						mListeners[index].onBtnClick();
				}
			});
			the_buttons.addView(the_button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(the_buttons);
		
		setContentView(layout);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Worked example: a scale of 0.5 on 1920 pixel rows gives 960 after the cast truncates,
		// and a changed scale applies from the next start.
		getWindow().setLayout((int) (metrics.widthPixels * mWidthScale), (int) (metrics.heightPixels * mHeightScale));
	}
}
