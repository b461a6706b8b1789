/*
 * Guide page that inflates its own layout into itself and plays a chained animation when
 * playGuide2 is called. Each step starts the next one from an animator's onAnimationEnd. view3
 * grows; views 4 to 6 and then view7 scale in; after an 800 ms pause group1 slides off to the
 * left. Then views 8 and 9 scale in, the four spell views spread apart while view9 fades out, and
 * three explanation views fade in. Finally view10 scales in, and after another 800 ms pause the
 * page-4 listener is called. The @ViewId fields are filled in onFinishInflate, so playGuide2 must
 * not run before inflation.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

public class Guide2Version6View extends RelativeLayout {

    /**
     * Container that moveToLeft slides off screen before the spelling part of the sequence.
     */
    @ViewId(R.id.guide2_group1) private View mGuide2group1;
    
    @ViewId(R.id.guide2_view3) private View mGuide2View3;
    @ViewId(R.id.guide2_view4) private View mGuide2View4;
    @ViewId(R.id.guide2_view5) private View mGuide2View5;
    @ViewId(R.id.guide2_view6) private View mGuide2View6;
    @ViewId(R.id.guide2_view7) private View mGuide2View7;
    @ViewId(R.id.guide2_view8) private View mGuide2View8;
    @ViewId(R.id.guide2_view9) private View mGuide2View9;
    @ViewId(R.id.guide2_view10) private View mGuide2View10;

    /**
     * Four views that onWordDisperse pushes apart horizontally.
     */
    @ViewId(R.id.guide2_spell1_group1) private View mGuide2Spell1Group1;
    @ViewId(R.id.guide2_spell2_group1) private View mGuide2Spell2Group1;
    @ViewId(R.id.guide2_spell3_group1) private View mGuide2Spell3Group1;
    @ViewId(R.id.guide2_spell4_group1) private View mGuide2Spell4Group1;

    /**
     * Three views that onExplainIn fades in together.
     */
    @ViewId(R.id.guide2_spell1_group2) private View mGuide2Spell1Group2;
    @ViewId(R.id.guide2_spell2_group2) private View mGuide2Spell2Group2;
    @ViewId(R.id.guide2_spell3_group2) private View mGuide2Spell3Group2;

    /**
     * Optional; when it is null, the sequence ends after view10 without notifying anyone.
     */
    private onStartPage4AnimListener mShowPage4Listener;
    
    public Guide2Version6View(Context context) {
        super(context);
    }

    public Guide2Version6View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Guide2Version6View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true makes the layout's views children of this view.
        // Injector.inject then resolves the @ViewId fields against them, so it must run after the
        // inflate.
        inflater.inflate(R.layout.view_guide2_version_6, this, true);
        Injector.inject(this, this);
    }
    
    public void playGuide2() {
        // Only views 4 to 7 are hidden here. The other views revealed later rely on the visibility
        // set in the layout.
        mGuide2View4.setVisibility(View.GONE);
        mGuide2View5.setVisibility(View.GONE);
        mGuide2View6.setVisibility(View.GONE);
        mGuide2View7.setVisibility(View.GONE);
        // view3 grows from 1x to 1.5x on both axes over 600 ms with a linear interpolator, and its
        // end starts the next step.
        ObjectAnimator scaleXBig = ObjectAnimator.ofFloat(mGuide2View3, "scaleX", 1f, 1.5f);
        scaleXBig.setDuration(600);
        ObjectAnimator scaleYBig = ObjectAnimator.ofFloat(mGuide2View3, "scaleY", 1f, 1.5f);
        scaleYBig.setDuration(600);
        AnimatorSet scaleBig = new AnimatorSet();
        scaleBig.setInterpolator(new LinearInterpolator());
        scaleBig.playTogether(scaleXBig, scaleYBig);
        scaleBig.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
    
            @Override
            public void onAnimationEnd(Animator animation) {
                threeWordScaleIn();
            }
    
            @Override
            public void onAnimationCancel(Animator animation) {
            }
    
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleBig.start();
    }
    

    private void threeWordScaleIn() {
        mGuide2View4.setVisibility(View.VISIBLE);
        mGuide2View5.setVisibility(View.VISIBLE);
        mGuide2View6.setVisibility(View.VISIBLE);
        
        // All three scale-ins start together and share the same 800 ms duration. Only the third
        // one's end continues the chain, which relies on those equal durations.
        Animator anim1 = getScaleInAnim(mGuide2View4);
        Animator anim2 = getScaleInAnim(mGuide2View5);
        AnimatorSet anim3 = getScaleInAnim(mGuide2View6);
        anim1.start();
        anim2.start();
        anim3.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
    
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomWordIn();
            }
    
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
    
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
        });
        anim3.start();
    }

    private void bottomWordIn() {
        mGuide2View7.setVisibility(View.VISIBLE);
        AnimatorSet anim = getScaleInAnim(mGuide2View7);
        anim.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
    
            @Override
            public void onAnimationEnd(Animator animation) {
                // After view7 lands, an 800 ms pause runs before the slide.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToLeft();
                    }
                }, 800);
            }
    
            @Override
            public void onAnimationCancel(Animator animation) {
            }
    
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Scale shrinks from 1.5x to 1x while alpha rises from 0 to 1, all over 800 ms, so the view
     * zooms down into place as it fades in. The caller starts the returned set.
     */
    private AnimatorSet getScaleInAnim(View view) {
        ObjectAnimator scaleXBig = ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1f);
        ObjectAnimator scaleYBig = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
        scaleXBig.setDuration(800);
        scaleYBig.setDuration(800);
        alpha.setDuration(800);
        AnimatorSet scaleBig = new AnimatorSet();
        scaleBig.playTogether(scaleXBig, scaleYBig, alpha);
        return scaleBig;
    }

    private void moveToLeft() {
        DisplayMetrics mMetrics = mGuide2group1.getContext().getResources().getDisplayMetrics();
        // translationX goes from 0 to minus the screen width, for example -1080 px on a
        // 1080-pixel-wide display, so the group moves one full screen to the left over 800 ms.
        ObjectAnimator transX = ObjectAnimator.ofFloat(mGuide2group1, "translationX", 0, -mMetrics.widthPixels);
        transX.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateWordSpell();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        transX.setDuration(800).start();
    }

    private void animateWordSpell() {
        // view9 is shown at once, while view8 only becomes visible when its animator starts. Both
        // animations last 800 ms, but only view8's end leads on to onWordDisperse.
        mGuide2View9.setVisibility(View.VISIBLE);
        Animator anim1 = getScaleInAnim(mGuide2View8);
        anim1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mGuide2View8.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onWordDisperse();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim1.start();
        Animator anim2 = getScaleInAnim(mGuide2View9);
        anim2.start();
    }
    
    private void onWordDisperse() {
        mGuide2View8.setVisibility(View.VISIBLE);
        // Pixel offsets spread the four spell views symmetrically about their positions. These 800
        // ms moves are not awaited; the chain continues on view9's 400 ms fade, so onExplainIn
        // starts while they are still moving.
        transView(mGuide2Spell1Group1, -60);
        transView(mGuide2Spell2Group1, -15);
        transView(mGuide2Spell3Group1, 15);
        transView(mGuide2Spell4Group1, 60);
        // With arguments 1.3 and 1, view9 widens to 1.3x, keeps its height and fades out.
        AnimatorSet anim = getScaleOutAnim(mGuide2View9, 1.3f, 1);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onExplainIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Each call starts translationX from 0, so replaying the sequence snaps the view back before
     * it moves.
     */
    private void transView(View view, float move) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", 0, move);
        transX.setDuration(800);
        transX.start();
    }

    /**
     * The parameter x is the end value of scaleX, which starts at 1. The parameter y is the start
     * value of scaleY, which ends at 1. Alpha goes from 1 to 0, and all three run over 400 ms
     * together.
     */
    private AnimatorSet getScaleOutAnim(View view, float x, float y) {
        ObjectAnimator scaleXBig = ObjectAnimator.ofFloat(view, "scaleX", 1f, x);
        ObjectAnimator scaleYBig = ObjectAnimator.ofFloat(view, "scaleY", y, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0);
        scaleXBig.setDuration(400);
        scaleYBig.setDuration(400);
        alpha.setDuration(400);
        AnimatorSet scaleBig = new AnimatorSet();
        scaleBig.playTogether(scaleXBig, scaleYBig, alpha);
        return scaleBig;
    }

    private void onExplainIn() {
        // Three 600 ms fades start together, and only the third one's end continues the chain.
        Animator anim1 = getAlphaAnim(mGuide2Spell1Group2);
        Animator anim2 = getAlphaAnim(mGuide2Spell2Group2);
        Animator anim3 = getAlphaAnim(mGuide2Spell3Group2);
        anim1.start();
        anim2.start();
        anim3.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onBottomWordIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim3.start();
    }

    private Animator getAlphaAnim(View view) {
        // Visibility is set when the animator is built, not when it starts.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
        alpha.setDuration(600);
        return alpha;
    }
    
    private void onBottomWordIn() {
        Animator anim = getScaleInAnim(mGuide2View10);
        anim.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                // view10 appears only when its scale-in actually begins.
                mGuide2View10.setVisibility(View.VISIBLE);
            }
    
            @Override
            public void onAnimationEnd(Animator animation) {
                // view10 is held for 800 ms before the listener is told to show page 4.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideToNext();
                    }
                }, 800);

            }
    
            @Override
            public void onAnimationCancel(Animator animation) {
            }
    
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }
    
    private void slideToNext() {
        if(mShowPage4Listener != null) {
            mShowPage4Listener.onStartPage4Listener();
        }
    }
    
    /**
     * Passing null stops the final notification.
     */
    public void setOnStartPage4AnimListener(onStartPage4AnimListener listener) {
        mShowPage4Listener = listener;
    }
    
    public interface onStartPage4AnimListener {
        public void onStartPage4Listener();
    }
}
