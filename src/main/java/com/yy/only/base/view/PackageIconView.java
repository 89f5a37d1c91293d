/*
 * An ImageView whose three constructors only forward to ImageView; it adds no drawing or state,
 * and loading the class runs a static block that creates a fixed pool of three threads.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.Executors;

public class PackageIconView extends ImageView{
    /** 图标加载线程池 */
	static{
        Executors.newFixedThreadPool(3);
	}

    public PackageIconView(Context context) {
        super(context);
    }

    public PackageIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackageIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
