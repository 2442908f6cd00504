/*
 * Static helpers that drive a BaseActivity's support action bar. The title, subtitle and logo
 * setters all write into one custom view from actionbar_title. getCustomView inflates and installs
 * that view on first use and reuses it afterwards, so these setters can be called in any order.
 * inflateCustomView instead always replaces the custom view, choosing the layout and whether the
 * bar shows by a type code. Every method except hasActionBar dereferences the action bar, so an
 * activity without one should be checked with hasActionBar first.
 */
package com.dalreno.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreno.R;

public final class ActionBarCompat {
    public static boolean hasActionBar(BaseActivity activity) {
        return activity.getSupportActionBar() != null;
    }

    /*
     * disable the title and the logo
     */
    public static void setup(BaseActivity activity) {
        ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
    }

    public static void setHomeAsUpIndicator(BaseActivity activity, int drawableResId) {
        // Resolves the resource and delegates. An unknown id throws from getResources rather than
        // disabling the indicator.
        setHomeAsUpIndicator(activity, activity.getResources().getDrawable(drawableResId));
    }

    /**
     * If the drawable is null, set it disable
     */
    public static void setHomeAsUpIndicator(BaseActivity activity, Drawable drawable) {
        ActionBar ab = activity.getSupportActionBar();
        // The up affordance is enabled exactly when a drawable is given. Passing null both clears
        // the indicator and turns home-as-up off.
        ab.setDisplayHomeAsUpEnabled(drawable != null);
        ab.setHomeAsUpIndicator(drawable);
    }

    public static void setTitle(BaseActivity activity, int titleId) {
        setTitle(activity, activity.getResources().getString(titleId));
    }

    public static void setLogo(BaseActivity activity, int logoId) {
        setLogo(activity, activity.getResources().getDrawable(logoId));
    }
    /**
     * If the logo is null, hide it
     */
    public static void setLogo(BaseActivity activity, Drawable logo) {
        // The logo lives in the shared custom view, which this lookup creates on first use.
        ImageView logoView = (ImageView) getCustomView(activity).findViewById(R.id.actionbar_logo);
        logoView.setVisibility(logo != null ? View.VISIBLE : View.GONE);
        logoView.setImageDrawable(logo);
    }

    public static void setTitle(BaseActivity activity, CharSequence title) {
        TextView tlView = (TextView) getCustomView(activity).findViewById(R.id.actionbar_title);
        // A null or empty title sets the view to GONE, so it leaves no gap in the bar.
        // AlbumPreviewActivity's "3/5"-style titles always show.
        tlView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tlView.setText(title);
    }

    private static View getCustomView(BaseActivity activity) {
        ActionBar ab = activity.getSupportActionBar();
        View titleView = ab.getCustomView();

        // Only the first call inflates and installs a view, and later calls return that same view.
        // A custom view installed by other code, such as inflateCustomView, is reused as it is and
        // must contain the ids the setters look up.
        if (titleView == null) {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            // Inflated without a parent. The centered wrap-content params are applied when it is
            // set as the custom view.
            titleView = activity.getLayoutInflater().inflate(R.layout.actionbar_title, null);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(titleView, layoutParams);
        }

        return titleView;
    }
    
    /**
     * Type 1 shows the bar and type 3 hides it, and both use actionbar_title. Type 2 shows the bar
     * and uses actionbar_title1. Any other type re-installs whatever custom view is current, which
     * may be null.
     */
    public static View inflateCustomView(BaseActivity activity, int type) {
        ActionBar ab = activity.getSupportActionBar();
        View titleView = ab.getCustomView();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        if(type == 1){
        	if(!ab.isShowing()){
        		ab.show();
        	}
            titleView = layoutInflater.inflate(R.layout.actionbar_title, null);
        } 
        if(type == 2){
        	if(!ab.isShowing()){
        		ab.show();
        	}
            titleView = layoutInflater.inflate(R.layout.actionbar_title1, null);
            type = 1;
        } 
        if(type == 3){
        	if(ab.isShowing()){
        		ab.hide();
        	}
            titleView = layoutInflater.inflate(R.layout.actionbar_title, null);
        }
        // Unlike getCustomView, this always replaces the existing custom view. Views returned
        // earlier by getCustomView are therefore no longer in the bar.
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(titleView, layoutParams);

        return titleView;
    }
    public static void setSubtitle(BaseActivity activity, int resId) {
        setSubtitle(activity, activity.getResources().getString(resId));
    }

    public static void setSubtitle(BaseActivity activity, CharSequence subtitle) {
        TextView tlView =
                (TextView) getCustomView(activity).findViewById(R.id.actionbar_subtitle);
        // A null or empty subtitle hides the view. AboutTeenActivity passes null to remove the
        // line.
        tlView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        tlView.setText(subtitle);
    }

    /**
     * Each call flips the current state. AlbumPreviewActivity calls it on every photo tap, so taps
     * alternate between full screen and bar shown.
     */
    public static void toggleVisibility(BaseActivity activity) {
        ActionBar ab = activity.getSupportActionBar();
        if (ab.isShowing()) {
            ab.hide();
        } else {
            ab.show();
        }
    }

    public static boolean isShowing(BaseActivity activity) {
        return activity.getSupportActionBar().isShowing();
    }
}
