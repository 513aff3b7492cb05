/*
 * Declares the operations a card implementation performs against a CardViewHost: reading and
 * setting corner radius, elevation, maximum elevation and background colour, reporting minimum
 * width and height, recomputing padding, and creating or releasing the host's drawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

// Draws and sizes a card's background on its host view.
public interface CardDelegate {

  ColorStateList getBackground(CardViewHost cardView);

  void setRadius(CardViewHost cardView, float Radius);

  void setBackgroundColor(CardViewHost cardView, ColorStateList color);

  void setMaxElevation(CardViewHost cardView, float max);

  void setElevation(CardViewHost cardView, float elevation);

  float getRadius(CardViewHost cardView);

  float getMaxElevation(CardViewHost cardView);

  float getMinWidth(CardViewHost cardView);

  float getMinHeight(CardViewHost cardView);

  void updatePadding(CardViewHost cardView);

  float getElevation(CardViewHost cardView);

  /**
   * Supplies colour, radius, elevation and maximum elevation together, with a Context, when the
   * drawable is first set up.
   */
  void initializeDrawable(CardViewHost cardView, Context context, ColorStateList backgroundColor,
      float radius, float elevation, float maxElevation);

  void initialize(CardViewHost cardView);

  void releaseDrawable(CardViewHost cardView);

  void cleanup();
}
