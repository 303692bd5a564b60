package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;
import androidx.core.widget.c_2;

import r6.b_2;
import r6.j_2;
import r6.k_2;

public class MaterialCheckBox extends g_2 {
  private static final int defStyleRes = j_2.j;
  /**
   * Order matters: a color state list picks the first matching row, and colors[i] below pairs with
   * row i.
   */
  private static final int[][] checkedStates =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private ColorStateList themeTintList;

  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, b_2.d);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(com.google.android.material.internal.g_2.f(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
    Context context2 = getContext();
    // Attributes are read through getContext(), the context handed to super, not the constructor
    // argument.
    TypedArray a =
        com.google.android.material.internal.g_2.k(
            context2, attrs, k_2.G1, defStyleAttr, defStyleRes);
    if (a.hasValue(k_2.H1)) {
      ColorStateList colorStateList =
          d7.c_2.a(context2, a, k_2.H1);
      c_2.c(this, colorStateList);
    }
    this.useMaterialThemeColors = a.getBoolean(k_2.I1, false);
    // The typed array must not be read after recycle, so every attribute is fetched before it.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once and cached, so later theme changes do not rebuild it.
    if (themeTintList == null) {
      int[][] states = checkedStates;
      int[] colors = new int[states.length];

      int defaultColor = x6.a_2.c(this, b_2.g);
      int checkedColor = x6.a_2.c(this, b_2.l);
      int disabledColor = x6.a_2.c(this, b_2.i);

      // The last argument per row is 1 for enabled checked, 0.54 for enabled unchecked and 0.38
      // for both disabled rows.
      colors[0] = x6.a_2.f(checkedColor, defaultColor, 1f);
      colors[1] = x6.a_2.f(checkedColor, disabledColor, 0.54f);
      colors[2] = x6.a_2.f(checkedColor, disabledColor, 0.38f);
      colors[3] = x6.a_2.f(checkedColor, disabledColor, 0.38f);
      themeTintList = new ColorStateList(states, colors);
    }
    return themeTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors && c_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      c_2.c(this, getMaterialThemeColorsTintList());
    } else {
      c_2.c(this, null);
    }
  }
}
