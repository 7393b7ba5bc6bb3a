/*
 * Popup list of ten fixed security-question strings; tapping a row passes that question's text to
 * the registered OnItemClickListener and then closes the popup. The width argument goes to
 * BasePopupWindow. Rows use the hj_adapter_selectquesion layout, with the text placed in
 * txt_selectqueston_question.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.game.sdk.util.ResourceUtil;


public class SelectQuestionPopupWindow extends BasePopupWindow {

    private ListView mLvSelectQuestion;
    private ArrayAdapter<String> mAdapter;
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public SelectQuestionPopupWindow(Context context, int width) {
        super(context, width);
    }

    @Override
    public void loadViewLayout() {
        setContentView("hj_popup_selectquestion");
    }

    @Override
    public void findViewById() {
        mLvSelectQuestion = (ListView) findViewById("cs_lv_selectquestion");
    }

    @Override
    public void setListener() {

        mLvSelectQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter by position, and the popup is dismissed
                // even when no listener is set.
                String item = (String) parent.getAdapter().getItem(position);
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(item);
                }
                SelectQuestionPopupWindow.this.dismiss();
            }
        });

    }

    @Override
    public void processLogic() {
        // Rows appear in this array's order, so picking the third row yields the athlete question.
        String[] question = {"我就读的第一所学校的名称？", "我最喜欢的休闲运动是什么？", "我最喜欢的运动员是谁？"
                , "我最喜欢的物品的名称？", "我最喜欢的歌曲？", "我最喜欢的食物？", "我最爱的人的名字？", "我最爱的电影？", "我妈妈的生日？", "我的初恋日期？"};
        mAdapter = new ArrayAdapter<String>(mContext, ResourceUtil.getLayoutId(mContext, "hj_adapter_selectquesion")
                , ResourceUtil.getId(mContext, "txt_selectqueston_question"), question);
        mLvSelectQuestion.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Receives the chosen question text exactly as it is listed in processLogic.
     */
    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
