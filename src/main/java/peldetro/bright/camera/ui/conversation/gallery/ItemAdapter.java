/*
 * Binds one gallery card's photo to a zoomable image view. The photo lives at a cache path built
 * from the card id, and that path is both the PictureLoader key and the file the
 * LoadPictureCallable downloads into. Each update shows the loaded bitmap if the loader has it, or
 * clears the image and requests it. When the load callback reports this path, the following update
 * fades the picture in once. The pending request is cancelled when the last view showing this card
 * detaches.
 */
package peldetro.bright.camera.ui.conversation.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import peldetro.bright.camera.R;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.social.bcam.BCCard;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.ui.ViewTags;

final class ItemAdapter extends ListItemAdapter {

    /**
     * Set by the load callback and cleared after one fade, so only the first display after a fresh
     * load animates; a picture already held by the loader appears without fading.
     */
    private boolean animationNeeded;
    
    private final PictureLoader pictureLoader;
    private final String imageFileName;
    private final BCCard card;
    private final LoadPictureCallable loadPictureCallable;

    public ItemAdapter(Context context, PictureLoader pictureLoader, BCCard card,
            int suggestedMaxWidth, int suggestedMaxHeight) {
        this.pictureLoader = pictureLoader;
        this.card = card;
        
        // Two cards with the same id would share one cache file and one loader key.
        imageFileName = FileDir.cache() + "/conversation/gallery/" + card.id + ".jpg";
        
        // Built once and reused for every request of this card, with the app's HTTP client and the
        // screen-sized hint.
        loadPictureCallable = new LoadPictureCallable(
                AppImpl.from(context).httpClient(), card.photo,
                imageFileName, suggestedMaxWidth, suggestedMaxHeight);
        
        pictureLoader.addOnPictureLoadedListener(new PictureLoader.OnPictureLoadedListener() {
            @Override
            public void onPictureLoaded(String fileName, Bitmap bitmap) {
                if (fileName.equals(imageFileName)) {
                    animationNeeded = true;
                    updateViews();
                }
            }
        });
    }
    
    public BCCard getCard() {
        return card;
    }
    
    public String getPhotoFileName() {
        return imageFileName;
    }
    
    @Override
    protected void onLastViewDeattached() {
        pictureLoader.cancelRequest(imageFileName);
    }
    
    @Override
    protected void onViewUpdate(View view) {
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            ViewTags.setTag(view, R.id.viewHolder, viewHolder);
        }
        
        ImageView imageView = viewHolder.imageView;
        
        Bitmap picture = pictureLoader.getPicture(imageFileName);
        if (picture != null) {
            imageView.setImageBitmap(picture);
            if (animationNeeded) {
                // Fades from fully transparent to opaque over 250 ms.
                AlphaAnimation animation = new AlphaAnimation (0.f, 1.f);
               animation.setDuration(250);
               imageView.startAnimation(animation);
               animationNeeded = false;
            }
            else {
                // Stops any fade still running on a reused view when this picture needs none.
                imageView.clearAnimation();
            }
         
        } else {
            imageView.setImageBitmap(null);
            imageView.clearAnimation();
            
            // Each update that finds no bitmap requests it again under the same key.
            pictureLoader.requestPhoto(imageFileName, loadPictureCallable);
        }
    }

    
    /**
     * Keeps the image view found once per row view.
     */
    private class ViewHolder {
    
        public final ImageView imageView;
        
        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.zoomable_image);
        }
        
    }


}
