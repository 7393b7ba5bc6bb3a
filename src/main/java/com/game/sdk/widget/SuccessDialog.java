/*
 * Abstract base for dialogs that open without a title, over a transparent and undimmed background,
 * with a window animation looked up by the style name DialogBottom, and that ignore touches
 * outside. onCreate runs the subclass hooks through initView in a fixed order: layout, view
 * lookup, data setup, then listeners. processLogic and setListener can therefore rely on views
 * already being found. Layouts, views and styles are resolved by resource name through
 * ResourceUtil.
 */
package com.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.util.ResourceUtil;


public abstract class SuccessDialog extends Dialog implements View.OnClickListener {

    private float mScale;
    private Context mContext;
    private boolean mMatchParent;
    private int gravity_direction = Gravity.CENTER;

    public SuccessDialog(Context context, float scale) {
        // Gravity stays CENTER unless the constructor that takes an int gravity is used.
        super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
        mContext = context;
        mScale = scale;
    }

    public SuccessDialog(Context context, float scale, int gravity) {
        super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
        mScale = scale;
        mContext = context;
        this.gravity_direction = gravity;
    }

    public SuccessDialog(Context context, float scale, String style_name) {
        super(context, ResourceUtil.getStyleId(context, style_name));
        mContext = context;
        mScale = scale;
    }

    public SuccessDialog(Context context, boolean matchParent) {
        super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
        mContext = context;
        mMatchParent = matchParent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before super.onCreate and initView, because Android
        // rejects window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initView();
        Window window = getWindow();
        window.setDimAmount(0.0f);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // getIdentifier returns 0 when the app package has no style of that name.
        window.setWindowAnimations(mContext.getResources().getIdentifier("DialogBottom", "style", mContext.getPackageName()));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity_direction;

        window.setAttributes(lp);

        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();

        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        loadLayout();
        findViewById();
        processLogic();
        setListener();
    }

    protected abstract void loadLayout();

    public void setContentView(String layoutName) {
        super.setContentView(ResourceUtil.getLayoutId(getContext(), layoutName));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Returns null when the resolved id is not in the current layout, as the platform findViewById
     * does.
     */
    public View findViewById(String idName) {
        return super.findViewById(ResourceUtil.getId(getContext(), idName));
    }


    protected abstract void findViewById();

    protected abstract void processLogic();

    protected abstract void setListener();

}
