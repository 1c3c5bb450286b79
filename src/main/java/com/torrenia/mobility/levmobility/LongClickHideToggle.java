/*
 * Long-press handler that hides the given layout and then clicks the given toggle. It returns true
 * so Android treats the long press as consumed and sends no ordinary click afterwards.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class LongClickHideToggle implements View.OnLongClickListener {
  public final LinearLayout layout;
  public final ToggleButton toggle;

  public LongClickHideToggle(DialogFactory factory, LinearLayout layout, ToggleButton toggle) {
    this.layout = layout;
    this.toggle = toggle;

  }

  @Override
  public boolean onLongClick(View view) {
    layout.setVisibility(View.GONE);
    toggle.performClick();
    return true;
  }
}
