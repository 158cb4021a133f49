package com.mm.android.direct.commonmodule.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A ViewPager with a page-turn effect: Stack keeps the outgoing page in place while the next slides over it; fade dims pages as they leave. */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Stack
    }

    private TransitionEffect effect;
    private boolean fadeEnabled;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                boolean stack = effect == TransitionEffect.Stack && position < 0 && position > -1;
                page.setTranslationX(stack ? -position * page.getWidth() : 0);
                page.setAlpha(fadeEnabled ? Math.max(0, 1 - Math.abs(position)) : 1);
            }
        });
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }
}
