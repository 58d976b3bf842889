/*
 * Shows a menu of branch options and opens a detail screen for whichever row is tapped. onCreate
 * stores the moid, apid, cid and cps_id extras from the launching intent in fields, and onClick
 * later forwards them. onCreate also uses the ticket switch value to decide whether the ticket row
 * or the order row is shown. Each destination learns which list to display from its "type" extra.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tw.dorlenor.com.a703.tool.Utility;

public class BranchMoreActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Only one of the ticket and order rows is visible at a time, chosen at the end of onCreate;
     * each of the five rows routes its clicks to onClick.
     */
    private RelativeLayout mTicketLayout,mOrderLayout,mInfoLayout,mFavorLayout, mQuestionLayout;
    /**
     * These empty defaults are overwritten in onCreate by getStringExtra, which yields null for an
     * extra the caller did not supply, so these fields may be null when they are forwarded.
     */
    private String apid="", moid="", cid ="";

    @BindView(R.id.toolbar)
    android.support.v7.widget.Toolbar toolbar;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    private String cps_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_more);

        // Binding must run before the toolbar and title are touched below, because both are null
        // until then.
        ButterKnife.bind(this);

        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        // The default up arrow is turned off, and the navigation icon set below takes its place;
        // tapping that icon behaves like the system back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.head_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitle.setText(getString(R.string.branch_more));

        mTicketLayout = findViewById(R.id.more_ticket_layout);
        mOrderLayout = findViewById(R.id.more_order_layout);
        mInfoLayout = findViewById(R.id.more_info_layout);
        mFavorLayout = findViewById(R.id.more_favor_layout);
        mQuestionLayout = findViewById(R.id.more_qa_layout);

        mTicketLayout.setOnClickListener(this);
        mOrderLayout.setOnClickListener(this);
        mInfoLayout.setOnClickListener(this);
        mFavorLayout.setOnClickListener(this);
        mQuestionLayout.setOnClickListener(this);

        // The extras are read once here and kept for the lifetime of the activity, so every row
        // click forwards the same values.
        moid = getIntent().getStringExtra("moid");
        apid = getIntent().getStringExtra("apid");
        cid = getIntent().getStringExtra("cid");
        cps_id= getIntent().getStringExtra("cps_id");

        // A switch value of 0 or 3 shows the order row and hides the ticket row, and any other
        // value does the reverse; for example, 1 shows the ticket row.
        if((Utility.getTicketSwitch() == 0 )||(Utility.getTicketSwitch() == 3) ){
            mTicketLayout.setVisibility(View.GONE);
            mOrderLayout.setVisibility(View.VISIBLE);
        }else {
            mTicketLayout.setVisibility(View.VISIBLE);
            mOrderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The "type" extra tells the destination what to show: 0 for info, 1 for order or ticket,
        // 2 for favorites and 3 for questions.
        switch (v.getId()){
            case R.id.more_info_layout:
                intent = new Intent(BranchMoreActivity.this,BranchMoreInfoActivity.class);
                intent.putExtra("title",getResources().getString(R.string.more_info));
                intent.putExtra("type",0);
                // The info text is not stored in a field; it is read again from this activity's
                // own intent at click time and is the only extra passed besides the title and
                // type.
                intent.putExtra("info",getIntent().getStringExtra("info"));
                startActivity(intent);
                // The transition override is called right after startActivity, so the push-left
                // animation applies to this launch.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_favor_layout:
                intent = new Intent(BranchMoreActivity.this,BranchGoodsMoreAcivity.class);
                intent.putExtra("title",getResources().getString(R.string.more_favor));
                intent.putExtra("type",2);
                intent.putExtra("moid",moid);
                intent.putExtra("apid",apid);
                intent.putExtra("cid",cid);
                intent.putExtra("cps_id",cps_id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_order_layout:
                intent = new Intent(BranchMoreActivity.this,BranchGoodsMoreAcivity.class);
                intent.putExtra("title",getResources().getString(R.string.more_order));
                intent.putExtra("type",1);
                intent.putExtra("moid",moid);
                intent.putExtra("apid",apid);
                intent.putExtra("cid",cid);
                intent.putExtra("cps_id",cps_id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_ticket_layout:
                intent = new Intent(BranchMoreActivity.this,BranchTicketsMoreAcivity.class);
                // The ticket row reuses the order title and type 1, as the order row does, and
                // differs from it only in the activity class it opens.
                intent.putExtra("title",getResources().getString(R.string.more_order));
                intent.putExtra("type",1);
                intent.putExtra("moid",moid);
                intent.putExtra("apid",apid);
                intent.putExtra("cid",cid);
                intent.putExtra("cps_id",cps_id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_qa_layout:
                intent = new Intent(BranchMoreActivity.this,BranchGoodsMoreAcivity.class);
                intent.putExtra("title",getResources().getString(R.string.more_qa));
                intent.putExtra("type",3);
                intent.putExtra("moid",moid);
                intent.putExtra("apid",apid);
                intent.putExtra("cid",cid);
                intent.putExtra("cps_id",cps_id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }
}
