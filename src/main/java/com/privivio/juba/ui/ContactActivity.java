/*
 * Edits a contact phone number and returns it to the caller. bindData pre-fills the field from the
 * "contact" extra. The contacts button opens the system contact picker with request code 0, and
 * onActivityResult loads every phone number of the picked contact, filling the field directly or
 * through a choice dialog. The title button puts the field text back on the launching intent under
 * the same "contact" key with RESULT_OK.
 */
package com.privivio.juba.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivio.juba.R;

/**
 * @ClassName: com.privivio.juba.ui.ContactActivity
 */
public class ContactActivity extends BaseActivity {

    private EditText editTextContactPhone;
    private Button btnFromContacts;
    private Button btnTitle;
    private Intent intent;
    private String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        buildActivity(this, "联系电话");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one btnFromContacts uses, so only picker results are handled.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The picked URI ends in the contact id, which selects that contact's rows in the
                // phone table.
                long id = Long.valueOf(uri.getLastPathSegment());
                ContentResolver cr = getContentResolver();
                String[] projection = new String[] {
                        Phone.NUMBER
                };

                // id is a parsed long, so the selection text holds only digits.
                String selection = Phone.CONTACT_ID + " = " + id;
                String[] selectionArgs = null;
                String sortOrder = null;

                Cursor pCur = cr.query(Phone.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                int columnNumber = pCur.getColumnIndex(Phone.NUMBER);

                int numbersCount = pCur.getCount();
                String number = "";
                // Sized from getCount so each row read below has a slot; number keeps the last
                // value read, which is used in the single-number case.
                final String[] numbers = new String[numbersCount];
                if (pCur.moveToFirst()) {
                    int i = 0;
                    do {
                        number = pCur.getString(columnNumber);
                        numbers[i] = number;
                        i++;
                    } while (pCur.moveToNext());
                }

                pCur.close();

                // Several numbers open a list dialog, one is used directly, and none shows a
                // toast. Spaces are removed either way, so "12 34" becomes "1234".
                if (numbersCount > 1) {
                    new AlertDialog.Builder(this).setItems(numbers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editTextContactPhone.setText(numbers[which].replace(" ", ""));
                        }
                    }).show();
                } else if (numbersCount == 1) {
                    editTextContactPhone.setText(number.replace(" ", ""));
                } else {
                    Toast.makeText(this, "No phone number found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void initView() {
        editTextContactPhone = (EditText) findViewById(R.id.editTextContactPhone);
        btnFromContacts = (Button) findViewById(R.id.btnFromContacts);
        btnTitle = (Button) findViewById(R.id.btnTitle);
    }

    @Override
    protected void bindAction() {
        btnFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("vnd.android.cursor.dir/contact");
                startActivityForResult(pickIntent, 0);
            }
        });
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent, so the result carries any extras it came with plus
                // the edited "contact".
                intent.putExtra("contact", editTextContactPhone.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void bindData() {
        intent = this.getIntent();
        contact = intent.getStringExtra("contact");
        editTextContactPhone.setText(contact);
    }

}
