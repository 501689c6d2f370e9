/*
 * Birthday picker: createDialog builds a dialog with year, month and day wheels. It wires
 * listeners that rebuild the month and day lists whenever the year or month changes, shows the
 * dialog, and returns the date selected at that moment. The year wheel runs from the current year
 * down to 1900, and every list is descending because getArray counts down. In the current year,
 * months and days are limited by the calendar snapshot. In other years, days follow the month
 * length, with the leap-year rule applied to February. Confirming writes the chosen date to the
 * profile screen and to the target text view.
 */
package com.lantero.appchoiceness.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.MyProfileActivity;
import com.lantero.appchoiceness.adapater.ArrayWheelAdapter;
import com.lantero.appchoiceness.dao.OnWheelChangedListener;
import com.lantero.appchoiceness.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * 选择生日日历控件的dialog
 */
public class DataTimeDialog implements View.OnClickListener {
	
	private String currentTime;
	private WheelView wv_year,wv_month,wv_day;
	Dialog dialog;
	private TextView affirmTv,cancelTv;
	/**
	 * num1 and list are overwritten by each getArray call.
	 */
	private String[] num1;
	private List<String> list;
	private String[] years;
	private String[] days;
	private String[] months;
	/**
	 * This is captured once in createDialog, and every current-year, month and day limit comes
	 * from this snapshot.
	 */
	private Calendar c;
	private Context context;
	private TextView et;
	private String str;
		
	String birthday = "";
	/**
	 * createDialog uses context and et, which only the two-argument constructor sets.
	 */
	public DataTimeDialog(){};
	public DataTimeDialog(Context context,TextView et){
		this.context = context;
		this.et = et;
	};
	
	public String[] createDialog() {
		dialog = new Dialog(context, R.style.Diy_Dialog);
		View view = View.inflate(context, R.layout.datatime_dialog, null);
		Log.i("DataTimeDialog","============"+view.getId());
		dialog.setContentView(view);
		affirmTv = (TextView)view.findViewById(R.id.affirm_btn);
		cancelTv = (TextView)view.findViewById(R.id.cancel_btn);
		affirmTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		
		
		c = Calendar.getInstance();//获取当前时间
		//年
		years = getArray(1900,getSystemYear());
		wv_year = (WheelView)view.findViewById(R.id.wv_datetime_dialog_year);
		wv_year.updateTextSize(3);
		wv_year.setVisibleItems(5);
		wv_year.setCyclic(false);
		wv_year.setAdapter(new ArrayWheelAdapter<String>(years));
		// Given that order, index (this year − 1955) selects 1955 as the starting year.
		wv_year.setCurrentItem((Math.abs(1955-DateUtil.getSystemYear(c))));
		
		//月
		wv_month = (WheelView)view.findViewById(R.id.wv_datetime_dialog_month);
		wv_month.updateTextSize(3);
		wv_month.setVisibleItems(5);
		wv_month.setCyclic(false);	
		
		//天
		wv_day = (WheelView)view.findViewById(R.id.wv_datetime_dialog_day);
		wv_day.updateTextSize(3);
		wv_day.setVisibleItems(5);
		wv_day.setCyclic(false);
		
		int y = Integer.parseInt(getCurrentYear());
		
		// Unless 1955 is the system year, this takes the else branch, giving months 12 down to 1
		// and days 30 down to 1.
		if(y == getSystemYear()){
			months = getArray(1,DateUtil.getSystemMonth(c)+1);
			days = getArray(1,31);
		}else{
			months = getArray(1,12);
			days = getArray(1,30);
		}
		
		wv_month.setAdapter(new ArrayWheelAdapter<String>(months)); 
		// Index length/2 picks the middle entry: months[6] is "6" for twelve months, and days[15]
		// is "15" for thirty days.
		wv_month.setCurrentItem(months.length/2);
		wv_day.setAdapter(new ArrayWheelAdapter<String>(days));  
		wv_day.setCurrentItem(days.length/2);
		wv_year.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The month wheel is reset before getCurrentMonth is read, so m is the middle
				// entry of the new month list.
				int y = Integer.parseInt(getCurrentYear());
				if(y == getSystemYear()){
					months = getArray(1,DateUtil.getSystemMonth(c)+1);
					days = getArray(1,DateUtil.getSystemDay(c));
					wv_month.setAdapter(new ArrayWheelAdapter<String>(months)); 
					wv_month.setCurrentItem(months.length/2);
					// Only the current month is cut to today; an earlier month keeps all its days.
					int m = Integer.parseInt(getCurrentMonth());
					if(m<DateUtil.getSystemMonth(c)+1){
						updateDays(y, m);
					}
				}else{
					months = getArray(1,12);
					wv_month.setAdapter(new ArrayWheelAdapter<String>(months)); 
					wv_month.setCurrentItem(months.length/2);
					int m = Integer.parseInt(getCurrentMonth());
					updateDays(y, m);	   
				}
				// Days are applied last because the month branches above may have replaced them.
				wv_day.setAdapter(new ArrayWheelAdapter<String>(days));  
				wv_day.setCurrentItem(days.length/2);
			}
		});
		
		wv_month.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int y = Integer.parseInt(getCurrentYear());
				int m = Integer.parseInt(getCurrentMonth());
				
				if(y == getSystemYear()){
					months = getArray(1,DateUtil.getSystemMonth(c)+1);
					if(m<DateUtil.getSystemMonth(c)+1){
						updateDays(y, m);
					}else{
						// When the selected month is the snapshot's month, the day list ends at
						// the snapshot's day.
						days = getArray(1,DateUtil.getSystemDay(c));
					}
				}else{
					updateDays(y, m);
				}
				wv_day.setAdapter(new ArrayWheelAdapter<String>(days));
				wv_day.setCurrentItem(days.length/2);
			}
		});
		
		dialog.show();
		
		Log.i("appdebug","DataTimeDialog----wv_year:"+wv_year);
		Log.i("appdebug","DataTimeDialog----wv_month:"+wv_month);
		Log.i("appdebug","DataTimeDialog----wv_day:"+wv_day);
				
		
		// The selection is read right after showing, before any user input, so the returned array
		// is the starting date.
		int yearPosition = wv_year.getCurrentItem(); 
		String year = years[yearPosition]; 
		
		int monthPosition = wv_month.getCurrentItem(); 
		String month = months[monthPosition]; 
		
		int dayhPosition = wv_day.getCurrentItem();
		String day = days[dayhPosition];
		
		String time[] = new String[]{year,month,day};
		return time;
	}

	private void updateDays(int y, int m) {
		// getDay returns "0" for a month outside 1..12; then no branch matches and days keeps its
		// previous list.
		if(getDay(m,y).equals("31")){
			days = getArray(1,31);
		}else if(getDay(m,y).equals("30")){
			days = getArray(1,30);
		}else if(getDay(m,y).equals("28")){
			days = getArray(1,28);
		}else if(getDay(m,y).equals("29")){
			days = getArray(1,29);
		}
	}
	
	
	public boolean isLeapYear(int year) {  
        // Gregorian rule: 2000 is a leap year, 1900 is not, and 1996 is.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;  
    }  
    public String getDay(int mon,int year){  
    	String day = "0";
        switch(mon){  
            case 1:  
            case 3:  
            case 5:  
            case 7:  
            case 8:  
            case 10:  
            case 12:{  
                day = "31";  
                break;  
            }  
            case 4:  
            case 6:  
            case 9:  
            case 11:  
                day = "30";  
                break;  
            case 2: {  
            	day = isLeapYear(year)?"29":"28";
                break;  
            }   
        }  
        return day;  
    }  
	
	/**
	 * Strings are built from end down to index, so getArray(1,3) gives ["3","2","1"]; an end below
	 * index gives an empty array.
	 */
	public String[] getArray(int index,int end){
		list = new ArrayList<String>();
		for(int i=end;i>=index;i--){
			 list.add(i+""); 
		}			 
		int size = list.size();
		num1 = list.toArray(new String[size]);
		return num1;
	}	
	
	
	public int getSystemYear(){
		int year = c.get(Calendar.YEAR);
		return year;
	}
	
	
	/**
	 * The wheel position is mapped back through the descending years array.
	 */
	private String getCurrentYear(){
		int yearPosition = wv_year.getCurrentItem(); 
		String year = years[yearPosition]; 
		
		return year;
	}
	
	private String getCurrentMonth(){
		int monthPosition = wv_month.getCurrentItem();
		String month = months[monthPosition]; 
		
		return month;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.affirm_btn:

			// The three wheels are read in year, month, day order, which is also the order of the
			// array passed to SetBirthday.
			int yearPosition = wv_year.getCurrentItem(); 
			String year = years[yearPosition]; 
			
			int monthPosition = wv_month.getCurrentItem(); 
			String month = months[monthPosition]; 
			
			int dayhPosition = wv_day.getCurrentItem();
			String day = days[dayhPosition];
			/**
			 * 设置选择生日
			 */
			MyProfileActivity.instance.SetBirthday(new String[]{year,month,day});;
			// The text is shown as year年month月day日, for example 1955年6月15日.
			birthday = year+"年"+month+"月"+day+"日";
			et.setText(birthday);
			
			dialog.dismiss();
			
			break;
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		default:
			break;
		}
		
	}

}
