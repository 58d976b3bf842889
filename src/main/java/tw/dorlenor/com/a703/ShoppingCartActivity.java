/*
 * Subclasses ShoppingCardCartActivity, setting screenName in an instance initializer and
 * overriding newCartInfoEvent to build this cart's info request for a given cid.
 */
package tw.dorlenor.com.a703;

import tw.dorlenor.com.a703.connection.event.ConnectionEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * The shop cart of module 14: the card cart's screen, with the module-14 cart's contents.
 */
public class ShoppingCartActivity extends ShoppingCardCartActivity {
	{
		screenName = "M014";
	}

	@Override
	ConnectionEvent newCartInfoEvent(String cid) {
		// moid and apid are read from the launching intent, and the aid comes from Utility rather
		// than from an extra.
		return new GetShoppingCartInfoEvent(this, Utility.getAID(), cid, getIntent().getStringExtra("moid"),
				getIntent().getStringExtra("apid"));
	}
}
