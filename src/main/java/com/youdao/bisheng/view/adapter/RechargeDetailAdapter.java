/*
 * Shows recharge records as a three-column table of booking number, coin amount and time, with
 * position 0 drawn as a header row of string resources. Rows are inflated once in newView with
 * their holder in the view tag, and bindView fills them. Booking numbers are built by
 * processBookingNum from the record id.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.bisheng.database.RechargeItem;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RechargeDetailAdapter extends BaseListAdapter<RechargeItem> {
	/**
	 * Minimum digit count for the numeric part of a booking number; shorter ids are left-padded
	 * with zeros up to this width.
	 */
	public final int BOOKING_NUMBER_LENGTH = 7;
	
	
    private static class ViewHolder {
        @ViewId(R.id.booking_num)           public TextView bookingNum;
        @ViewId(R.id.sum_recharge)          public TextView sumRecharge;
        @ViewId(R.id.time)            		public TextView time;
    }
    
    @Override
    protected int getReusableViewId() {
        return R.id.adapter_recharge_detail;
    }
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
    	
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.bisheng_read);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.bisheng_tast_read);
			}

			return false;
		}
	};
	
	private Map<Integer, String> bookIdMap = new HashMap<Integer, String>();
    
    public RechargeDetailAdapter(Context context) {
        super(context);
    }
    @Override
    protected View newView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_recharge_detail, 
        		parent, false);
        ViewHolder holder = new ViewHolder();
        Injector.inject(holder, view);
        view.setTag(holder);
        return view;
    }
    
    /*
     * 第一行显示表头
     */
    @Override
    protected View bindView(int position, View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // Row 0 shows the column titles in black instead of item data.
        if (position == 0){
        	holder.bookingNum.setText(getContext().getString(R.string.booking_num));
        	holder.sumRecharge.setText(getContext().getString(R.string.sum_recharged));
        	holder.time.setText(getContext().getString(R.string.time));
        	holder.sumRecharge.setTextColor(view.getResources().getColor(R.color.black));
        } else {
	        RechargeItem purchaseItem = getItem(position);
	        int id = purchaseItem.getId();
	        int coin = purchaseItem.getCoin();
	        Long  time   = purchaseItem.getTime();
	        
	        // The epoch-millisecond time is formatted in the device locale, and every space is
	        // turned into a line break so date and time stack within the narrow column.
	        Date date = new Date(time);
	        String timeString = date.toLocaleString();
	        timeString = timeString.replace(' ', '\n');
	        holder.bookingNum.setText(processBookingNum(Integer.toString(id)));
	        holder.time.setText(timeString);
	        // Positive amounts get a leading plus sign and the red colour. Zero or negative
	        // amounts get no sign and the light green colour.
	        if(coin > 0){
	        	holder.sumRecharge.setText("+" + Utils.processCoin(coin) + getContext().getString(R.string.coin));
	        	holder.sumRecharge.setTextColor(view.getResources().getColor(R.color.red));
	        } else {
	        	holder.sumRecharge.setText(Utils.processCoin(coin) + getContext().getString(R.string.coin));
	        	holder.sumRecharge.setTextColor(view.getResources().getColor(R.color.text_light_green));
	        }
        }
        return view;
    }
    
    /**
     * Prefixes "YDBS" and pads the id with zeros to seven digits, so id 42 becomes "YDBS0000042".
     * An id longer than seven digits makes the loop run zero times and is appended unpadded. A
     * null argument returns null.
     */
    public String  processBookingNum(String bookingNum){
    	if(bookingNum == null)
    		return null;
    	else {
	    	StringBuilder temp = new StringBuilder("YDBS");
	    	int addZeroTimes = BOOKING_NUMBER_LENGTH - bookingNum.length();
	    	for(int i = 0; i < addZeroTimes; i++){
	    		temp.append("0");
	    	}
	    	temp.append(bookingNum);
	    	return temp.toString();
    	}
    }

    private Context getContext() {
        return context;
    }
}
