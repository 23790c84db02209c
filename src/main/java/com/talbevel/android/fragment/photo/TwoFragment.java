/*
 * Inflates fragment_two without a parent and makes its LinearLayout with id layout open
 * CameraVideoActivity through ActivityTools.goNextActivity on each tap.
 */
package com.talbevel.android.fragment.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talbevel.android.R;
import com.talbevel.android.base.BaseFrag;
import com.talbevel.android.urgazeaoa.CameraVideoActivity;
import com.talbevel.android.utils.ActivityTools;

import java.util.ArrayList;

public class TwoFragment extends BaseFrag{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// With a null root the XML root's layout params are not resolved against container, so the
		// returned view gets its size from whatever view the fragment is attached to.
		View view = LinearLayout.inflate(getActivity(),R.layout.fragment_two, null);
		LinearLayout layout = view.findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ArrayList<String> list = new ArrayList<String>();
				intent.putStringArrayListExtra("lsit", list);
				ActivityTools.goNextActivity(getActivity(), CameraVideoActivity.class);
			}
		});
		return view;
	}
	
}
