package peldetro.bright.camera.model.social.bcam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A shared-link conversation, read from the JSON object the parser is on: {"id", "created_on"
 * (epoch ms), "updated_on" (the server's timestamp text, sent back for paging), "cover" (picture
 * URL), "creator" (user), "users" (array of users), "new_messages_count"}.
 */
public class BCConversation {
    public String uid;
    public String updatedOn;
    public long createdOn;
    public String cover;
    public BCUser creator;
    public List<BCUser> users = new ArrayList<BCUser>();
    public int newMessagesCount;

    public BCConversation(JsonParser jp) throws IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            JsonToken token = jp.getCurrentToken();
            if (token == JsonToken.VALUE_NULL) {
                continue;
            }
            if ("id".equals(fieldName)) {
                uid = jp.getText();
            } else if ("updated_on".equals(fieldName)) {
                updatedOn = jp.getText();
            } else if ("created_on".equals(fieldName)) {
                createdOn = jp.getLongValue();
            } else if ("cover".equals(fieldName)) {
                cover = jp.getText();
            } else if ("creator".equals(fieldName)) {
                creator = new BCUser(jp);
            } else if ("users".equals(fieldName)) {
                while (jp.nextValue() != JsonToken.END_ARRAY) {
                    users.add(new BCUser(jp));
                }
            } else if ("new_messages_count".equals(fieldName)) {
                newMessagesCount = jp.getIntValue();
            } else {
                jp.skipChildren();
            }
        }
    }
}
