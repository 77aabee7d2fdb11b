/*
 * Turns a list of item descriptions into a row of equally weighted tab views and tracks which tab
 * is highlighted. Callers chain addItem and the colour, listener and first-position setters, then
 * call initialise, which builds one child view per item, tags it with its index and registers this
 * bar for its touch callbacks. Those callbacks read the tag back, update selectIndex and forward
 * events to the listener, and refreshViewState repaints every child from selectIndex.
 */
package com.norvotro.alligator.framework.widget.appbottombar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norvotro.alligator.framework.R;

import java.util.ArrayList;

public class AppBottomNavigationBar extends LinearLayout implements AppBottomNavigationItemView.BottomItemTouchAction{

    /**
     * Not range-checked anywhere; a value matching no child leaves every tab unhighlighted.
     */
    private int selectIndex = 0;
    private int defaultColor = Color.WHITE;
    private int inActiveColor = Color.WHITE;
    private ArrayList<AppBottomNavigationItem> itemList;
    private OnTabSelectedListener selectedListener;

    public AppBottomNavigationBar(Context context) {
        this(context,null);
    }

    public AppBottomNavigationBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AppBottomNavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_navigation_layout,this,true);
        itemList = new ArrayList<>();
    }

    public AppBottomNavigationBar addItem(AppBottomNavigationItem item){
        itemList.add(item);
        return this;
    }

    /**
     * Affects the first paint only if called before initialise; afterwards use selectTab, which
     * also repaints.
     */
    public AppBottomNavigationBar setFirstSelectedPosition(int position){
        selectIndex = position;
        return this;
    }

    public AppBottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener){
        this.selectedListener = listener;
        return this;
    }

    public AppBottomNavigationBar setDefaultColor (@ColorInt int color){
        this.defaultColor = color;
        return this;
    }

    public AppBottomNavigationBar setInActiveColor (@ColorInt int color){
        this.inActiveColor = color;
        return this;
    }

    public void initialise(){
        for (int i = 0;i < itemList.size() ;i++){
            AppBottomNavigationItemView itemView = new AppBottomNavigationItemView(getContext());
            itemView.initViewData(itemList.get(i));
            // Weight 1 on every child splits the bar's space evenly, e.g. four items get a quarter
            // each.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(itemView,params);
            // The tag is the item's index in itemList, which the touch callbacks cast back to int.
            itemView.setTag(i);
            itemView.setTouchActionListener(this);
        }
        refreshViewState();
    }

    @Override
    public void onDoubleClick(View view) {
        int index = (int) view.getTag();
        if (selectedListener != null){
            // A double click on another tab acts as a selection and reports onItemSelected; only a
            // double click on the already selected tab reports onItemDoubleClick. Without a
            // listener the selection stays unchanged, but the bar is still repainted.
            if (index != selectIndex){
                selectIndex = index;
                selectedListener.onItemSelected(selectIndex);
            }else{
                selectIndex = index;
                selectedListener.onItemDoubleClick(selectIndex);
            }
        }
        refreshViewState();
    }

    @Override
    public void onTouch(View v, MotionEvent event) {
        int index = (int) v.getTag();
        // Touch events reach the listener only for the currently selected tab.
        if (index == selectIndex && selectedListener != null){
            selectedListener.onTouch(index,v,event);
        }
    }

    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        if (selectedListener != null){
            selectedListener.onItemSelected(index);
        }
        // Every click reaches the listener, but a center item never becomes the selected tab: with
        // item 2 centered and tab 0 selected, clicking 2 reports index 2 while tab 0 stays
        // highlighted.
        if (!itemList.get(index).isCenter()){
            selectIndex = index;
            refreshViewState();
        }
    }

    private void refreshViewState(){
        int childCount = getChildCount();
        for (int i = 0 ;i< childCount ;i++){
            AppBottomNavigationItemView childAt = (AppBottomNavigationItemView) getChildAt(i);
            // The selected child gets inActiveColor and every other child defaultColor; both start
            // as white.
            if (i == selectIndex){
                childAt.setViewState(true,inActiveColor);
            }else{
                childAt.setViewState(false,defaultColor);
            }
        }
    }

    public void setNewMsg(int tabIndex,int msgNum){
        // Out-of-range indexes and children that are not item views are ignored.
        if (tabIndex < 0 || tabIndex >= getChildCount()){
            return;
        }
        View childAt = getChildAt(tabIndex);
        if (!(childAt instanceof AppBottomNavigationItemView)){
            return;
        }
        ((AppBottomNavigationItemView)childAt).setNewMsg(msgNum);
    }

    /**
     * Unlike onClick, this moves the highlight even onto a center item and does not notify the
     * listener.
     */
    public void selectTab (int index){
        this.selectIndex = index;
        refreshViewState();
    }

    public interface OnTabSelectedListener{
        void onItemSelected(int index);
        void onItemDoubleClick(int index);
        void onTouch(int index,View itemView,MotionEvent event);
    }
}
