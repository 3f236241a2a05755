/*
 * Turns a JSON array of cards into a list in the same order, building each BCCard from the parser.
 */
package peldetro.bright.camera.ui.conversation.gallery;

import peldetro.bright.camera.model.api.DataParser;
import peldetro.bright.camera.model.social.bcam.BCCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class Parser implements DataParser<List<BCCard>> {

    @Override
    public List<BCCard> parse(JsonParser jp) throws IOException {
        List<BCCard> cards = new ArrayList<BCCard>();
        // Each nextValue moves to the next element, which BCCard must read completely; the loop
        // stops at the closing bracket, so an empty array gives an empty list.
        while (jp.nextValue() != JsonToken.END_ARRAY) {
            BCCard card = new BCCard(jp);
            cards.add(card);
        }
        return cards;
    }

}
