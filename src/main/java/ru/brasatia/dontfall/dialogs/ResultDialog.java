/*
 * Shows the results screen: the ModeGame from the "MODE" intent extra feeds a ResultViewPager, the
 * pager opens on that mode's page, a banner is added and the close button finishes the activity.
 */
package ru.brasatia.dontfall.dialogs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import ru.brasatia.dontfall.BaseActivity;
import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.adapters.ResultViewPager;
import ru.brasatia.dontfall.game.ModeGame;

public class ResultDialog extends BaseActivity {
	private ViewPager vp;
	private ResultViewPager adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_screen);
		
		if(getIntent().getExtras()!=null){
			mode=(ModeGame) getIntent().getExtras().getSerializable("MODE");
		}
		
		init();
		
	}
	
	private void init(){
		vp=(ViewPager) findViewById(R.id.pager);
		
		adapter=new ResultViewPager(mode, this);
		vp.setAdapter(adapter);
		
		// The page index is the ResultsSaveJson index from getResultInt, so a long run (mode_step)
		// opens page 1.
		vp.setCurrentItem(mode.getResultInt());
		
		addBannerStartAD((RelativeLayout) findViewById(R.id.resultContainerMain));

		findViewById(R.id.closeResults).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
