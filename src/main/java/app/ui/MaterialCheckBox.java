/*
 * A check box that can tint its button with colors drawn from the Material theme. The constructor
 * wraps the context so theme attributes resolve, applies an explicit buttonTint from XML when one
 * is given and reads the useMaterialThemeColors flag. When the flag is on and no tint is set by
 * attach time, or when setUseMaterialThemeColors(true) is called, it builds a four-state tint list
 * from the theme once and caches it.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

public class MaterialCheckBox extends AppCompatCheckBox {
  private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
  /**
   * Rows pair by index with colors[0..3] in getMaterialThemeColorsTintList, and the first matching
   * row wins; a negative id means the state must be absent, e.g. row 1 matches an enabled,
   * unchecked box.
   */
  private static final int[][] checkedStates =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  /**
   * Built on first use and then kept, so later theme changes do not reach it.
   */
  private ColorStateList themeTintList;

  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(ThemeEnforcement.createThemedContext(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
    Context context2 = getContext();
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context2, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defStyleRes);
    if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      ColorStateList colorStateList =
          com.google.android.material.resources.MaterialResources.getColorStateList(context2, a, R.styleable.MaterialCheckBox_buttonTint);
      CompoundButtonCompat.setButtonTintList(this, colorStateList);
    }
    this.useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
    // recycle returns the TypedArray to the system; it must not be read after this line.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (themeTintList == null) {
      int[][] states = checkedStates;
      int[] colors = new int[states.length];

      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);

      // layer() blends the second color over colorSurface at the given opacity: checked and
      // enabled gets colorControlActivated at full strength, unchecked and enabled gets
      // colorOnSurface at 0.54, and both disabled states get it at 0.38.
      colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      themeTintList = new ColorStateList(states, colors);
    }
    return themeTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Only when no tint list is set, so a buttonTint from XML or an earlier setButtonTintList call
    // wins over the theme colors.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      // Turning the flag off clears any tint, including one that came from an XML buttonTint.
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
