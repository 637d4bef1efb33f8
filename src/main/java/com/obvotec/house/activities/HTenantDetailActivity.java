/*
 * Form for a rent reminder where the user enters a tenant name and phone number, typed or imported
 * from contacts, and picks a date. The contact pick comes back through onActivityResult with
 * request code 10001, and the date picker writes both the shared calendar and the date field.
 */
package com.obvotec.house.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.views.TopLayoutView;

import java.util.Calendar;

public class HTenantDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView readedClause;
	private TopLayoutView topLayoutView;
	private EditText nameEdit, numberEdit, gainDate;
	/**
	 * Holds the last picked date, so the picker reopens on it; it starts at the current time.
	 */
	private Calendar calendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h_tenant_detail);
		initViews();
		initLogic();
	}

	private void initLogic() {
		calendar = Calendar.getInstance();
		topLayoutView.setParameter(this, "催交房租");
	}

	private void initViews() {
		topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		numberEdit = (EditText) findViewById(R.id.numberEdit);
		readedClause = (TextView) findViewById(R.id.readedClause);
		gainDate = (EditText) findViewById(R.id.gainDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delTipLyt:
			findViewById(R.id.tipLayout).setVisibility(View.GONE);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.importContact:
			// Setting the phone content type makes the picker return a phone data row, which has
			// the NUMBER and DISPLAY_NAME columns read later.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			intent.setType(Phone.CONTENT_TYPE);
			startActivityForResult(intent, 10001);
			break;
		case R.id.gainDate:
			final int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					calendar.set(year, monthOfYear, dayOfMonth);
					// Calendar months count from 0, hence the +1: monthOfYear 0 shows as 1, and
					// day and month are left unpadded.
					gainDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			};
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener , year, month, day);
			datePickerDialog.show();
			break;
		case R.id.readedClause:
			Intent html5Intent = new Intent(this, Html5Activity.class);
			html5Intent.putExtra("url", "https://m.rental.example/app/index.php?device=android&temp=terms");
			startActivity(html5Intent);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 10001 && resultCode == RESULT_OK){
			Uri contactData = data.getData();
			String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME};
			Cursor c = getContentResolver().query(contactData, projection, null, null, null);
			// Only the first row of the cursor is read, and the cursor is closed before the fields
			// are filled.
			c.moveToFirst();
			String num = c.getString(c.getColumnIndex(Phone.NUMBER));
			String username = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
			c.close();
			nameEdit.setText(username);
			// The raw contact number is passed through formatPhone before it is shown.
			numberEdit.setText(ObvoTec.formatPhone(num));
		}
	}

}
