// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.http.results;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.bcam.common.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * Writes the response body to the file, making its parent folders. A reply that is not a 2xx
 * status writes nothing and leaves no file (callers then look for the file and try another size),
 * and a body that fails part way leaves no file behind, so an error page or a half-written file is
 * never taken for a cached picture.
 */
public class FileResult implements ResponseHandler<Void> {
    private final File file;

    public FileResult(File file) {
        this.file = file;
    }

    @Override
    public Void handleResponse(HttpResponse response) throws IOException {
        int status = response.getStatusLine().getStatusCode();
        if (status < 200 || status >= 300) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Cannot create folder " + parent);
        }
        OutputStream output = new FileOutputStream(file);
        boolean written = false;
        try {
            if (response.getEntity() != null) {
                InputStream input = response.getEntity().getContent();
                try {
                    Utils.copy(input, output);
                } finally {
                    Utils.closeSilently(input);
                }
            }
            output.close();
            written = true;
        } finally {
            if (!written) {
                Utils.closeSilently(output);
                file.delete();
            }
        }
        return null;
    }
}
