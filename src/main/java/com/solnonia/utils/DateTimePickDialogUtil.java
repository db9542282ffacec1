package com.solnonia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnonia.nservice.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A dialog with the date and time pickers of common_datetime, started from a text in the form
 * "y-M-d HH:mm".
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * Shows the dialog; OK writes the picked date and time into inputDate as "y-M-d HH:mm". With
	 * withTime false only the date is picked and written, as "y-M-d".
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate, final boolean withTime) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		final String pattern = withTime ? "y-M-d HH:mm" : "y-M-d";
		final Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(pattern).parse(initDateTime));
		} catch (ParseException e) {
			// an unreadable text starts from now
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setVisibility(withTime ? View.VISIBLE : View.GONE);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						calendar.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat(pattern).format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
		return dialog;
	}
}
