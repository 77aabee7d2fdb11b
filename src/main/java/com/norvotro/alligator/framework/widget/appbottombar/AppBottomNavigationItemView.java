package com.norvotro.alligator.framework.widget.appbottombar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.alligator.framework.R;
import com.norvotro.core.utils.ResUtils;

public class AppBottomNavigationItemView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;
    private BottomItemTouchAction touchAction;
    private AppBottomNavigationItem itemData;
    private boolean hasClick = false;
    private int newMsg;
    private TextView newMsgTips;


    public AppBottomNavigationItemView(Context context) {
       this(context,null);
    }

    public AppBottomNavigationItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AppBottomNavigationItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navigation_item_layout, this, true);
        imageView = view.findViewById(R.id.bottom_item_iamge);
        textView = view.findViewById(R.id.bottom_item_text);
        newMsgTips = view.findViewById(R.id.new_msg_tips);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchAction.onClick(AppBottomNavigationItemView.this);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                touchAction.onDoubleClick(AppBottomNavigationItemView.this);
                return false;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchAction.onTouch(v,event);
                return false;
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if (touchAction!= null){
                        touchAction.onClick(AppBottomNavigationItemView.this);
                    }
                    break;
                case 1:
                    if (touchAction!= null){
                        touchAction.onDoubleClick(AppBottomNavigationItemView.this);
                    }
                    break;
            }
            hasClick = false;
        }
    };

    public void initViewData(AppBottomNavigationItem itemData) {
        imageView.setImageResource(itemData.getResId());
        textView.setText(itemData.getTitle());
        this.itemData = itemData;
    }

    public void setTouchActionListener(BottomItemTouchAction listener){
        this.touchAction = listener;
    }

    public void setViewState(boolean active, int activeColor) {
        Drawable drawable = ResUtils.getDrawable(active ? itemData.getSelectId() : itemData.getResId());
        drawable.setTint(activeColor);
        imageView.setImageDrawable(drawable);
        textView.setTextColor(activeColor);
    }

    public void setNewMsg(int newMsg) {
        this.newMsg = newMsg;
        if (newMsg > 0){
            newMsgTips.setVisibility(View.VISIBLE);
            newMsgTips.setText(String.valueOf(newMsg > 99 ? 99 : newMsg));
        }else{
            newMsgTips.setVisibility(View.GONE);
        }
    }

    public interface BottomItemTouchAction{
        void onDoubleClick(View view);
        void onTouch(View v, MotionEvent event);
        void onClick(View view);
    }
}
