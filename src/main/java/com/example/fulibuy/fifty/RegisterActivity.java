/*
 * Runs a three-step sign-up inside one frame. Each step is a FragmentRegisterFirst built with the
 * next entry of layout and a shared RegisterInfo, so all steps fill the same object. Each new step
 * is added over the previous one, which is hidden. The fragment moves forward by calling
 * setRegisternext through a static callback, and the header labels change colour to mark the
 * current step.
 */
package com.example.fulibuy.fifty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fulibuy.model.RegisterInfo;
import com.dorvobex.R;

@SuppressLint("ResourceAsColor")
public class RegisterActivity extends Activity implements FragmentRegisterFirst.RegisterCallnext,View.OnClickListener{

	private TextView text_inputnumber,text_code,text_password;
	private FrameLayout content;
	private int mIndex=0;
	private ImageView back;
	FragmentManager fragmentManager;
	private FragmentRegisterFirst stepFragment;
	private RegisterInfo registerInfo;
	/**
	 * Layouts for steps 0, 1 and 2, indexed by mIndex.
	 */
	private int[] layout=new int[]{R.layout.fragment_register_first,R.layout.fragment_register_second,R.layout.fragment_register_thirty};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		init_view();
		// The callback is registered statically, after init_view has already added the first step.
		FragmentRegisterFirst.setRegisterCallnext(this);
	}
	private void init_view() {
		content=(FrameLayout)findViewById(R.id.layout_content);
		text_inputnumber=(TextView)findViewById(R.id.text_inputnumber);
		text_code=(TextView)findViewById(R.id.text_code);
		text_password=(TextView)findViewById(R.id.text_password);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		fragmentManager=getFragmentManager();
		registerInfo=new RegisterInfo();
		onTabSelected(mIndex);
	}
	public void back(View v){
		finish();
	}
	/**
	 * Hides the current step and adds a new fragment for index instead of reusing one, so earlier
	 * steps stay in the manager, hidden. commitAllowingStateLoss lets this run even after state
	 * has been saved.
	 */
	public void onTabSelected(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		stepFragment=new FragmentRegisterFirst(layout[index],registerInfo);
		transaction.add(R.id.layout_content, stepFragment);
		mIndex=index;
		transaction.commitAllowingStateLoss();
	}
	private void hideFragments(FragmentTransaction transaction) {
		if (stepFragment != null) {
			transaction.hide(stepFragment);
		}


	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void setRegisternext() {
		// Incremented first, so the switch sees the step being moved to. From step 0 it highlights
		// the code label; from step 1 it highlights the password label.
		mIndex++;
		switch (mIndex) {
		case 0:
			text_inputnumber.setTextColor(getResources().getColor(R.color.title));
			text_code.setTextColor(getResources().getColor(R.color.black));
			text_password.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			text_code.setTextColor(getResources().getColor(R.color.title));
			text_inputnumber.setTextColor(getResources().getColor(R.color.black));
			text_password.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			text_inputnumber.setTextColor(getResources().getColor(R.color.black));
			text_code.setTextColor(getResources().getColor(R.color.black));
			text_password.setTextColor(getResources().getColor(R.color.title));
			break;
		}
		onTabSelected(mIndex);
	}
	@Override
	public void onClick(View v) {
		// The back image is the only view given this listener, so any click closes the screen.
		finish();
	}
	
	
}
