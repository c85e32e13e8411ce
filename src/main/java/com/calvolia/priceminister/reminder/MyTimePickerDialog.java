package com.calvolia.priceminister.reminder;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker click handler which only allows certain intervals (15 minutes) to choose the time frame.
 */
public class MyTimePickerDialog implements DialogInterface.OnClickListener {

	private TimePicker mTimePicker;
	private final OnTimeSetListener mCallback;
	private final Calendar mCalendar;
	/** Index indicating if Today (0) or Tomorrow (1) was selected **/
	int selectedDay;
	int mInitialHourOfDay;
	int mInitialMinute;
	boolean mIs24HourView;
	
	public interface OnTimeSetListener {

        /**
         * @param view The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute The minute that was set.
         */
        void onTimeSet( TimePicker view, int hourOfDay, int minute );
    }
	
	/**
	 * Only keeps the initial values; they reach the picker in setTimePicker, which must run before
	 * onClick uses mTimePicker.
	 */
	public MyTimePickerDialog( Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, int selectedDay ) {
		mCallback = callBack;
		mInitialHourOfDay = hourOfDay;
		mInitialMinute = minute;
		mIs24HourView = is24HourView;
		this.selectedDay = selectedDay;

		mCalendar = Calendar.getInstance();
	}
	
	public MyTimePickerDialog( Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, int selectedDay ) {
		this( context, android.R.style.Theme_Panel, callBack, hourOfDay, minute, is24HourView, selectedDay );
	}
	
	// Used to set minute selector 
	public void setTimePicker( TimePicker tp ) {
		mTimePicker = tp;
        mTimePicker.setCurrentHour( mInitialHourOfDay );
        mTimePicker.setCurrentMinute( mInitialMinute );
        mTimePicker.setIs24HourView( mIs24HourView );
        mTimePicker.setOnTimeChangedListener( mStartTimeChangedListener );
        updateDisplay( mTimePicker, mInitialHourOfDay, mInitialMinute );
	}
	
	/**
	 * Snaps the selected minute to a 15-minute interval, stepping to the next interval when the minute was increased by one.
	 */
	private void updateDisplay( TimePicker timePicker, int hourOfDay, int minute ) {
		// Swaps in the no-op listener so that setCurrentMinute below does not call back into
		// updateDisplay endlessly.
		timePicker.setOnTimeChangedListener( mNullTimeChangedListener );
		int nextMinute;
		
		// Rounds down to the quarter, e.g. 37 becomes 30 and 14 becomes 0.
		if ( minute >= 45 && minute <= 59 ) nextMinute = 45;
		else if ( minute >= 30 ) nextMinute = 30;
		else if ( minute >= 15 ) nextMinute = 15;
		else if ( minute > 0 ) nextMinute = 0;
		else nextMinute = 0;
		
		// A difference of one means the minute was stepped up from a quarter, so it moves to the
		// next quarter instead: 31 becomes 45, and 46 wraps to 0 without changing the hour.
		// Stepping down, e.g. 30 to 29, reaches 15 through the rounding alone.
		if ( minute - nextMinute == 1 ) {
			if ( minute >= 45 && minute <= 59 ) nextMinute = 0;
			else if ( minute >= 30 ) nextMinute = 45;
			else if ( minute >= 15 ) nextMinute = 30;
			else if ( minute > 0 ) nextMinute = 15;
			else nextMinute = 15;
		}
					
		timePicker.setCurrentMinute( nextMinute );
		timePicker.setOnTimeChangedListener( mStartTimeChangedListener );

		// Read back from the picker so the calendar holds the snapped minute, not the raw
		// argument.
		mCalendar.set( Calendar.HOUR_OF_DAY, timePicker.getCurrentHour() );
		mCalendar.set( Calendar.MINUTE, timePicker.getCurrentMinute() );
	}
	
	/** It is initially used to avoid to have the callback of onTimeChanged since time is actually already set in time picker and to avoid an infinite loop **/
	private TimePicker.OnTimeChangedListener mNullTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged( TimePicker view, int hourOfDay, int minute ) {
			
		}
	};

	private TimePicker.OnTimeChangedListener mStartTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged( TimePicker view, int hourOfDay, int minute ) {
			updateDisplay( view, hourOfDay, minute );
		}
	};
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		switch ( which ) {
        case DialogInterface.BUTTON_POSITIVE:
            // Without a callback the positive button leaves the dialog open.
            if ( mCallback != null ) {
                // Clearing focus first commits a value still being typed before it is read.
                mTimePicker.clearFocus();
                mCallback.onTimeSet( mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() );
                dialog.dismiss();
            }
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;
		}
	}
}
