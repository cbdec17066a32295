/*
 * Shows the user's balance and lets them ask to withdraw it, either by deposit to a postal address
 * or to a PayPal email, with a radio group choosing which form is visible. The balance is read
 * once from the hosting Home activity when the view is built. Each request passes its form's
 * validation, then gets a fresh push key and is compared with that stored balance. Only then is it
 * written under the FetchMoney database node. Validation marks every empty field itself, so a
 * failed click just returns.
 */
package com.galmenex.education.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenex.education.R;
import com.galmenex.education.activities.Home;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.FetchMony;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;

/**
 * Handles clicks for both submit buttons itself; every view field is null until onCreateView has
 * run inti.
 */
public class Balance extends Fragment implements View.OnClickListener {
    View view;
    TextInputEditText postCode, address, amountDeposit, PayBalEmail, amountPayBal;
    DatabaseReference databaseReference;
    Button addDeposit, addPayPal;
    /**
     * Copy of the user's balance taken in inti; it is not refreshed while the view lives, so
     * requests are compared with the value from when the view was built.
     */
    float balance;
    LinearLayout Dep, Pay;
    RadioGroup myRadioGroup;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options-menu callbacks from its activity.
        setHasOptionsMenu(true);


    }
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.balance,container,false);

        // inti looks up views on the inflated layout and fills the balance text, so it has to run
        // after the inflate.
        inti();


        // The listener only reacts to later checks; which form shows first is decided by the
        // layout.
        ChackRadioButton();
        return view;
    }

    @Override
    public void onClick(View v) {

        // Each button sends only when its own form validates; on failure the validators have
        // already set the field errors.
        switch (v.getId()){
            case R.id.addDeposit:
                if (validateFormDeposit()) {
                    sendDeposit();

                }
                break;
            case R.id.addPayPal:
                if (validateFormPayPal()) {

                    sendPayPal();
                }
                break;

        }
    }

    private void sendDeposit() {

        // Validation has ruled out empty text and a lone ".", both of which Float.valueOf would
        // reject.
        float amount = Float.valueOf(amountDeposit.getText().toString());
        // push().getKey() makes a new unique key on the device without writing anything; it
        // becomes both the child name and the record's id.
        String id = databaseReference.push().getKey();
        // The timestamp is the device clock in milliseconds, stored as a string.
        FetchMony fetchMony = new FetchMony(amount, address.getText().toString(), postCode.getText().toString(), Libs.getUid(), id, "deposit",""+ Calendar.getInstance().getTimeInMillis());

        sendFeachRequest(id, fetchMony);


    }
    public void sendFeachRequest(String id, FetchMony fetchMony){

        // An amount equal to the balance passes: with balance 50, an amount of 50 is written while
        // 50.5 only shows the warning toast. Nothing is subtracted from the balance here.
        if (fetchMony.getAmount()<=balance) {
            // The write's result is not observed, so the confirmation toast shows before the write
            // completes.
            databaseReference.child(id).setValue(fetchMony);
            Toast.makeText(getActivity(), "تم ارسال طلب سحب الرصيد الي الادمن", Toast.LENGTH_LONG).show();
        }
        else Toast.makeText(getActivity(), "تاكد ان رصيدك اقل من او يساوى المبلغ المطلوب", Toast.LENGTH_SHORT).show();
    }
    private void inti() {

        // Requires the host activity to be Home; its users object supplies the balance.
        balance=((Home)getActivity()).users.getBalanceUser();
        // The teacher section is shown or removed according to the role stored by Libs.
        view.findViewById(R.id.teacher).setVisibility(new Libs(getContext()).isTeacher()?View.VISIBLE:View.GONE);
        ((TextView) view.findViewById(R.id.amount)).setText(String.valueOf(balance));
        databaseReference = FirebaseDatabase.getInstance().getReference("FetchMoney");
        postCode = (TextInputEditText) view.findViewById(R.id.postCode);
        address = (TextInputEditText) view.findViewById(R.id.address);
        amountDeposit = (TextInputEditText) view.findViewById(R.id.amountDeposit);
        PayBalEmail = (TextInputEditText) view.findViewById(R.id.PayBalEmail);
        amountPayBal = (TextInputEditText) view.findViewById(R.id.amountPayBal);
        addDeposit = (Button) view.findViewById(R.id.addDeposit);
        addPayPal = (Button) view.findViewById(R.id.addPayPal);
        addPayPal.setOnClickListener(this);
        addDeposit.setOnClickListener(this);


    }

    private void sendPayPal() {
        String id = databaseReference.push().getKey();
        float amount = Float.valueOf(amountPayBal.getText().toString());
        // Same key handling as sendDeposit; this variant passes the PayPal email and the "paypal"
        // type in place of address and post code.
        FetchMony fetchMony = new FetchMony(amount,PayBalEmail.getText().toString(), Libs.getUid(),id, "paypal",""+ Calendar.getInstance().getTimeInMillis());
        sendFeachRequest(id, fetchMony);
    }

    private void ChackRadioButton() {
        Dep=view.findViewById(R.id.Dep);
        Pay=view.findViewById(R.id.Pay);

        myRadioGroup = view.findViewById(R.id.myRadioGroup);
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id leaves both forms as they are.
                if (checkedId == R.id.Deposit) {
                    Dep.setVisibility(View.VISIBLE);
                    Pay.setVisibility(View.GONE);

                }
                else if(checkedId == R.id.Paypal) {
                    Dep.setVisibility(View.GONE);
                    Pay.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * Every field is checked even after one fails, so all empty fields show their error at once,
     * and a filled field has any earlier error cleared.
     */
    private boolean validateFormDeposit() {

        boolean valid = true;
        if (TextUtils.isEmpty(amountDeposit.getText().toString()) || amountDeposit.getText().toString().equals(".")) {
            amountDeposit.setError("برجاء ادخال المبلغ ");
            valid = false;
        } else {
            amountDeposit.setError(null);

        }
        if (TextUtils.isEmpty(address.getText().toString())) {
            address.setError("برجاء ادخال عنوانك لتلقي الرصيد  ");
            valid = false;
        } else {
            address.setError(null);
        }
        if (TextUtils.isEmpty(postCode.getText().toString())) {
            postCode.setError("برجاء ادخال الرقم البريدي لمنطقتك");
            valid = false;
        } else {
            postCode.setError(null);
        }

        return valid;
    }
    /**
     * Same pattern as validateFormDeposit, applied to the PayPal email and amount fields.
     */
    private boolean validateFormPayPal() {

        boolean valid = true;
        if (TextUtils.isEmpty(PayBalEmail.getText().toString())) {
            PayBalEmail.setError("برجاء ادخال البريد حساب البيبال");
            valid = false;
        } else {
            PayBalEmail.setError(null);

        }
        if (TextUtils.isEmpty(amountPayBal.getText().toString()) || amountPayBal.getText().toString().equals(".")) {
            amountPayBal.setError("برجاء ادخال المبلغ");
            valid = false;
        } else {
            amountPayBal.setError(null);
        }

        return valid;
    }

}
