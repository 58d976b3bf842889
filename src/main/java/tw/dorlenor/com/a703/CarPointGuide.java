/*
 * Shows a static guide screen. Its one button closes the screen with a slide-right transition, and
 * each resume passes the activity to the shared ConnectionService.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import tw.dorlenor.com.a703.connection.ConnectionService;

public class CarPointGuide extends BaseActivity {
	
	private Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_guide);
		
		mBack = (Button)findViewById(R.id.btn_ok);
		
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
				// Applied right after finish so the closing screen slides out to the right.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	@Override
    protected void onResume()
    {
		ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }
}
