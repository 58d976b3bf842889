/*
 * Displays a single block of text and its title, both taken from the "info" and "title" extras of
 * the launching intent, under a toolbar whose back icon closes the screen. BranchMoreActivity
 * starts it with its own info string and the more_info title.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class BranchMoreInfoActivity extends AppCompatActivity{

    private TextView mInfo;
    private RelativeLayout mInfoLayot;

    @BindView(R.id.toolbar)
    android.support.v7.widget.Toolbar toolbar;
    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_more_info);

        // The toolbar and title fields stay null until this binding runs, so it must come before
        // the toolbar setup.
        ButterKnife.bind(this);

        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.head_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        mInfo = findViewById(R.id.branch_info);
        mInfoLayot = findViewById(R.id.info_layout);

        // Neither value is checked; whatever the caller put in these extras is shown as given.
        mInfo.setText(getIntent().getStringExtra("info"));
        txtTitle.setText(getIntent().getStringExtra("title"));
    }
}
