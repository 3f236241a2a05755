/*
 * Lets a caller start the purchase of a given pack; PurchaseActivity implements it.
 */
package peldetro.bright.camera.vending;

import peldetro.bright.camera.decorations.Group;

public interface BuyClickListener {
	void buy(Group pack);
}
