/*
 * Holds the data for one share-link upload and serializes it by hand for the service's task file.
 * writeExternal writes a version number first and then the fields in a fixed order, and
 * readExternal reads them back in the same order. The three constructors build on one another,
 * each adding more fields.
 */
package peldetro.bright.camera.model.sharelink;

import android.net.Uri;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class ShareLinkTaskParams implements Externalizable {
    public Uri photoUri;
    public String linkId;
    public String title;
    public String deviceTimeStamp;
    public String expireOn;
    public int lifeTime;
    public int showTime;

    /**
     * Externalizable needs a public no-argument constructor to rebuild instances when the file is
     * read.
     */
    public ShareLinkTaskParams() {
    }

    public ShareLinkTaskParams(Uri photoUri, String linkId) {
        this.photoUri = photoUri;
        this.linkId = linkId;
    }

    public ShareLinkTaskParams(Uri photoUri, String linkId, String title) {
        this(photoUri, linkId);
        this.title = title;
    }

    public ShareLinkTaskParams(Uri photoUri, String linkId, String title, String deviceTimeStamp, String expireOn, int lifeTime, int showTime) {
        this(photoUri, linkId, title);
        this.deviceTimeStamp = deviceTimeStamp;
        this.expireOn = expireOn;
        this.lifeTime = lifeTime;
        this.showTime = showTime;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        @SuppressWarnings("unused")
        long version = in.readLong();
        photoUri = Uri.parse((String)in.readObject());
        linkId = (String)in.readObject();
        title = (String)in.readObject();
        deviceTimeStamp = (String)in.readObject();
        expireOn = (String)in.readObject();
        lifeTime = in.readInt();
        showTime = in.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(CLASS_VERSION);
        out.writeObject(photoUri.toString());
        out.writeObject(linkId);
        out.writeObject(title);
        out.writeObject(deviceTimeStamp);
        out.writeObject(expireOn);
        out.writeInt(lifeTime);
        out.writeInt(showTime);
    }

    /**
     * Written first in every record by writeExternal.
     */
    private static final long CLASS_VERSION = 2;
}
