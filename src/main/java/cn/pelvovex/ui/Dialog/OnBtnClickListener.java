/*
 * Callback type that BPMessageDialog runs for the button at the matching index.
 */
package cn.pelvovex.ui.Dialog;

public interface OnBtnClickListener {
	void onBtnClick();
}
