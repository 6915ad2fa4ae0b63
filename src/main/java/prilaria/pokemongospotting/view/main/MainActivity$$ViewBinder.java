/*
 * Binds MainActivity's annotated view fields: each required id is looked up in the source and cast
 * to the field's type. The map FAB's click is wired to addMarker through a debouncing listener.
 * bind returns an unbinder that undoes this work. The unbinder keeps the FAB view so it can clear
 * that click listener, then nulls the target's fields. unbind works once and throws on a second
 * call, because it clears its own target reference.
 */
package prilaria.pokemongospotting.view.main;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.gms.ads.AdView;

import prilaria.pokemongospotting.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so the FAB view can be recorded on it further down.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field and ends up in the error raised when the required
    // view is missing from the layout.
    view = finder.findRequiredView(source, R.id.main_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.main_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.main_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.main_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.main_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.main_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.adview_mapfragment, "field 'mapfragmentAdView'");
    target.mapfragmentAdView = finder.castView(view, R.id.adview_mapfragment, "field 'mapfragmentAdView'");
    view = finder.findRequiredView(source, R.id.map_fab, "field 'floatingMapButton' and method 'addMarker'");
    target.floatingMapButton = finder.castView(view, R.id.map_fab, "field 'floatingMapButton'");
    // Kept on the unbinder so the listener can still be removed after target.floatingMapButton has
    // been nulled.
    unbinder.mapFabView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one tap
    // triggers one addMarker call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMarker();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    private T target;

    View mapFabView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the "still bound" flag; it is cleared after the first unbind, so a
      // second call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.viewPager = null;
      target.toolbar = null;
      target.tabLayout = null;
      target.mapfragmentAdView = null;
      // The listener is detached from the stored view, since it holds a reference to the target
      // activity.
      mapFabView.setOnClickListener(null);
      target.floatingMapButton = null;
    }
  }
}
