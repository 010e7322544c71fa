/*
 * Shows a text-entry dialog for the game: a title above one EditText whose keyboard type, flag,
 * return key and length limit come from indices and numbers passed to the constructor. When any
 * editor action fires, the current text goes back to the game library through
 * nativeeditboxcallback and the dialog closes.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Cocos2dxEditBoxDialog extends Dialog {
	// the engine's codes, in its order
	private static final int[] INPUT_MODES = {
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
		InputType.TYPE_CLASS_PHONE,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
		InputType.TYPE_CLASS_TEXT
	};
	/**
	 * Indexed by mInputFlag and OR-ed onto the mode; index 0 with mode 6 gives TYPE_CLASS_TEXT |
	 * TYPE_TEXT_VARIATION_PASSWORD.
	 */
	private static final int[] INPUT_FLAGS = {
		InputType.TYPE_TEXT_VARIATION_PASSWORD,
		InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
		InputType.TYPE_TEXT_FLAG_CAP_WORDS,
		InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
		InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
	};
	/**
	 * Indexed by mReturnType to choose the keyboard's action key; index 1 gives the Done key.
	 */
	private static final int[] RETURN_TYPES = {
		EditorInfo.IME_ACTION_UNSPECIFIED,
		EditorInfo.IME_ACTION_DONE,
		EditorInfo.IME_ACTION_SEND,
		EditorInfo.IME_ACTION_SEARCH,
		EditorInfo.IME_ACTION_GO
	};
	
	private final String mTitle;
	private final String mContent;
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	/**
	 * A limit of 0 or less installs no length filter.
	 */
	private final int mMaxLength;
	
	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		super(context);
		mTitle = title;
		mContent = content;
		mInputMode = inputMode;
		mInputFlag = inputFlag;
		mReturnType = returnType;
		mMaxLength = maxLength;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView the_title = new TextView(getContext());
		the_title.setText(mTitle);
		layout.addView(the_title);
		
		final EditText the_edit = new EditText(getContext());
		// The indices are used as given, so a value past a table's end throws
		// ArrayIndexOutOfBoundsException when the dialog is first shown.
		the_edit.setInputType(INPUT_MODES[mInputMode] | INPUT_FLAGS[mInputFlag]);
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen extract
		// editor, so the dialog stays in view.
		the_edit.setImeOptions(RETURN_TYPES[mReturnType] | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if(mMaxLength > 0)
			the_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		// Set after the filter, so the filter also cuts the initial content; with a limit of 5,
		// "123456789" becomes "12345".
		the_edit.setText(mContent);
		layout.addView(the_edit);
		
		setContentView(layout);
		
		the_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for every action id, and it is the only path that sends text back to the
				// game.
				Cocos2dxHelper.nativeeditboxcallback(the_edit.getText().toString());
				dismiss();
				return true;
			}
		});
	}
}
