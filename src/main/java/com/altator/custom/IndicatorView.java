/*
 * Shows a row of dot images as a page indicator, one dot per item, with the current item's dot
 * blue and the others white. setMaxItem must run first to inflate the dots; setCurrent then
 * repaints only the old and new positions.
 */
package com.altator.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altator.R;

public class IndicatorView extends LinearLayout {
	private Context mContext;
	private LayoutInflater inflater;
	
	private int	numChild	= 0;
	private int	currChild	= 0;	
	
	public IndicatorView(Context context) {
		super(context);			
		mContext 		= context;
		inflater 		= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext 		= context;
		inflater 		= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setMaxItem( int num ){
		if ( num > 0 ){
			numChild = num;
			// The old dots go, so the current index starts again at the first new one.
			currChild = 0;
			removeAllViews();
			for ( int a=0; a<num; a++ ){
				addView( addDot() );
			}	
			setCurrent(0);
		}
	}
	
	/**
	 * Works only for indexes 0 to getMaxItem()-1 after setMaxItem has run; outside that range
	 * getChildAt returns null and the call on it throws.
	 */
	public void setCurrent( int num ){
		ImageView pointer = (ImageView)getChildAt( currChild );
		pointer.setImageResource( R.drawable.dot_white );
		currChild = num;
		pointer = (ImageView)getChildAt( currChild );
		pointer.setImageResource( R.drawable.dot_blue );
	}
	
	/**
	 * Inflated with no parent, so the dot layout's own layout_ attributes are not applied when it
	 * is added.
	 */
	private View addDot(){
		return inflater.inflate(R.layout.dot, null);
	}
	
	public int getMaxItem(){
		return numChild;
	}
	
	public int getCurrent(){
		return currChild;
	}
}
