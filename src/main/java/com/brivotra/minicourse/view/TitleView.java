/*
 * Builds a reusable title bar by inflating one layout in the constructor and handing its root to
 * the caller through getTitleView. The finish text starts hidden, and each setter makes its own
 * element visible before filling it, so a caller shows only the parts it configures.
 */
package com.brivotra.minicourse.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotra.minicourse.R;

/**
 * 通用返回 完成 标题头
 **/
public class TitleView {



    /**是上下文对象**/
    private Context context;
    private RelativeLayout titleBackRly;
    private TextView titleFinishTv;
    private TextView titleNameTv;
    private View view;

    public TitleView(Context context){
        this.context = context;
        initView();
    }

    public  View getTitleView(){
        return view;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Inflated with no parent, so the caller attaches it to its own hierarchy and sets its
        // layout params there.
        view =  LayoutInflater.from(context).inflate(R.layout.title_back_and_finish, null);
        titleNameTv = view.findViewById(R.id.id_tv_title_name);
        titleBackRly = view.findViewById(R.id.id_rly_title_back);
        titleFinishTv = view.findViewById(R.id.id_tv_title_finish);
        // Stays hidden until setLeftBtn shows it.
        titleFinishTv.setVisibility(View.GONE );

    }
    /**设置标题的名称**/
    public  void  setTitle(String name){
        titleNameTv.setVisibility(View.VISIBLE);
        titleNameTv.setText(name);
    }

    /**设置返回键的事件**/
    public void setBack(final View.OnClickListener onClickListener) {
        titleBackRly.setVisibility(View.VISIBLE);
        // The listener must be non-null, because this wrapper calls it directly on every click.
        titleBackRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }
    /**展示和设置完成按钮以及其按钮的事件*/
    public void setLeftBtn(String text, final View.OnClickListener onClickListener) {
        titleFinishTv.setVisibility(View.VISIBLE);
        titleFinishTv.setText(text);
        // The same rule holds here: a null listener fails only when the finish text is tapped.
        titleFinishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }
}
