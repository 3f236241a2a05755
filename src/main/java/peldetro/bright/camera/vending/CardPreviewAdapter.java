/*
 * List adapter for a pack's purchase screen. Position 0 is a header with the pack description and
 * store icon, and each later position shows one preview card image by URL. Images come from a
 * shared PictureLoader: a missing bitmap triggers a download request and a progress spinner. The
 * loader's listener redraws the list when one of these URLs finishes loading.
 */
package peldetro.bright.camera.vending;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Group;
import peldetro.bright.camera.ui.common.LoadPictureFromUrlCallable;
import peldetro.bright.camera.ui.common.PictureLoader;

import java.util.List;
import java.util.concurrent.Callable;

class CardPreviewAdapter extends ArrayAdapter<Integer> {
/**
 * Preview card URLs; data.get(i) is shown at list position i + 1.
 */
private final List<String> data;
private final PictureLoader pictureLoader;
private final LayoutInflater layoutInflater;
private String description;
private Bitmap picture;
/**
 * Holds only the most recently requested loader; each missing image replaces it.
 */
private Callable<Bitmap> loadPhotoCallable;

public CardPreviewAdapter(Context context, PictureLoader pictureLoader, int textViewResourceId, List<String> data) {
    super(context, textViewResourceId);
    this.data = data;
    this.pictureLoader = pictureLoader;
    this.layoutInflater = LayoutInflater.from(context);
    pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
  }

@Override
  public int getCount() {
    // One extra row for the header. For example, 3 URLs give a count of 4, and position 2 shows
    // data.get(1).
    return data.size() + 1;
  }

@Override
  public int getViewTypeCount() {
    // Two view types keep ListView from reusing a header view for a card row or the reverse.
    return 2;
  }

@Override
  public int getItemViewType(int position) {
    return position == 0 ? 0 : 1;
  }

@Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position == 0) {
      return inflateHeader(convertView, parent);
    } else {
      convertView = (convertView == null) ? layoutInflater.inflate(R.layout.purchase_details_list_item, parent, false) : convertView;

      ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
      String url = data.get(position - 1);

      // The loader returns null until the download finishes; onPictureLoadedListener then triggers
      // a redraw that reaches this branch again with a bitmap.
      Bitmap bitmap = pictureLoader.getPicture(url);
      if (bitmap == null) {
        loadPhotoCallable = new LoadPictureFromUrlCallable(url, AppImpl.from(convertView.getContext()).httpClient());
        pictureLoader.requestPhoto(url, loadPhotoCallable);
        convertView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {
        convertView.findViewById(R.id.progress).setVisibility(View.GONE);
        }

      // Setting a null bitmap clears whatever image a recycled row still shows while the new one
      // loads.
      imageView.setImageBitmap(bitmap);

      return convertView;
      }
  }

private View inflateHeader(View convertView, ViewGroup parent) {
    convertView = (convertView == null) ? layoutInflater.inflate(R.layout.purchase_header, parent, false) : convertView;
    TextView tvDescription = (TextView) convertView.findViewById(R.id.pack_description);
    // Hidden when the description is null or empty, for example before the store details arrive.
    if (TextUtils.isEmpty(description)) {
      tvDescription.setVisibility(View.GONE);
      } else {
      tvDescription.setVisibility(View.VISIBLE);
      tvDescription.setText(description);
      }

    View view = convertView.findViewById(R.id.pack_image);
    // The pack image view is optional in the header layout, so it is set only if present; picture
    // stays null until setStoreIcon runs.
    if (view != null) {
      ((ImageView) view).setImageBitmap(picture);
      }
    return convertView;
  }

/**
 * The adapter keeps only the description; the redraw pushes it into the header.
 */
public void updatePurchaseLayout(String title, String description, Group group, View.OnClickListener onBuyClickListener) {
    this.description = description;
    notifyDataSetChanged();
  }

public void setStoreIcon(Bitmap pic) {
    picture = pic;
    notifyDataSetChanged();
  }

private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
@Override
    public void onPictureLoaded(String pictureId, Bitmap thumbnail) {
      // Skips redraws for pictures this list did not request, such as the store icon loaded
      // through the same loader.
      if (data.contains(pictureId)) {
        notifyDataSetChanged();
        }
      }
    };

}
