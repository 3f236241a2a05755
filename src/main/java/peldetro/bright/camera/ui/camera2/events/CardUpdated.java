/*
 * Event object carrying the CardData given at construction, read back through getCardData.
 */
package peldetro.bright.camera.ui.camera2.events;

import peldetro.bright.camera.model.card.CardData;

public class CardUpdated {
    private CardData cardData;

    public CardUpdated(CardData cardData) {
        this.cardData = cardData;
    }

    public CardData getCardData() {
        return cardData;
    }
}
