/*
 * Changes a view's visibility, fading it in or out only when the value actually changes, and
 * supplies an animation that grows or shrinks a view's height or width toward a target size. The
 * fading methods set visibility first, then start the enter animation for VISIBLE and the out
 * animation for any other value.
 */
package com.youdao.dict.common.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.youdao.dict.R;

public class AnimUtils {

    public static void setVisibilityWithAnim(View v,int visibility){
    	// Returning early keeps the fade from replaying when the view already has the requested
    	// visibility.
    	if (v.getVisibility() == visibility) {
    		return;
    	}
        v.setVisibility(visibility);
        if (View.VISIBLE == visibility) {
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.enter_alpha));
        } else {
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.out_alpha));
        }
    }
    
    public static void setVisibilityWithAnim(View v,int visibility,int enter, int out){
    	if (v.getVisibility() == visibility) {
    		return;
    	}
    	v.setVisibility(visibility);
    	if (View.VISIBLE == visibility) {
    		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), enter));
    	} else {
    		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), out));
    	}
    }

    public static void setVisibilityWithAnim(View v,int visibility,int dura){
    	if (v.getVisibility() == visibility) {
    		return;
    	}
        v.setVisibility(visibility);
        Animation animation;
        if (View.VISIBLE == visibility) {
            animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.enter_alpha);
        } else {
            animation =  AnimationUtils.loadAnimation(v.getContext(), R.anim.out_alpha);
        }
        // A dura of -1 keeps the duration defined in the animation resource; any other value
        // replaces it in milliseconds.
        if(dura != -1)
            animation.setDuration(dura);
        v.startAnimation(animation);
    }

    public static void setVisibilityWithoutAnim(View v, int visibility) {
    	// Detaching any animation first lets the new visibility take effect without a fade.
    	v.setAnimation(null);
    	v.setVisibility(visibility);
    }
    
    public static class ExpandAnimation extends Animation{
    	View view;
    	public int target;
    	boolean vertical;
    	boolean isExpand;
    	public ExpandAnimation(View view, int target, boolean isExpand, boolean vertical){
    		this.view = view;
    		this.target = target;
    		this.isExpand = isExpand;
    		this.vertical = vertical;
    	}
    	
    	@Override
    	protected void applyTransformation(float interpolatedTime, Transformation t) {
    		// Example: with target 200 at interpolatedTime 0.25, expanding gives 50 and collapsing
    		// gives 150.
    		int value = isExpand? (int)(target * interpolatedTime) : 
    		    (int)(target * (1- interpolatedTime));
    		if(vertical){
    			view.getLayoutParams()
    					.height = value;
    		}else{
    			view.getLayoutParams()
    					.width = value;
    		}
    		// Below 10 pixels the view is set GONE, so a nearly collapsed view takes no space; it
    		// turns VISIBLE again from 10 upward.
    		if(value < 10){
        		view.setVisibility(View.GONE);    			
    		}else{
        		view.setVisibility(View.VISIBLE);
    		}
    		view.requestLayout();
    	}
    	
    	@Override
    	public void initialize(int width, int height, int parentWidth,
    			int parentHeight) {
    		super.initialize(width, height, parentWidth, parentHeight);
    	}
    	
    	@Override
    	public boolean willChangeBounds() {
    		return true;
    	}
    }
}
