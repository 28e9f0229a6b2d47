/*
 * Links HboActivity's viewpager field to the view with id viewpager inside a given root view, and
 * drops its reference to the activity on unbind.
 */
package lannetra.assistant.chenger.propors;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ybq.parallaxviewpager.ParallaxViewPager;

import lannetra.assistant.chenger.R;

public class HboActivity_ViewBinding<T extends HboActivity> implements Unbinder {
  protected T target;

  public HboActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field if the view is missing or is
    // not a ParallaxViewPager.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ParallaxViewPager.class);
  }

  @Override
  public void unbind() {
    // Only the activity reference is cleared; the activity's viewpager field keeps its view.
    this.target = null;
  }
}
