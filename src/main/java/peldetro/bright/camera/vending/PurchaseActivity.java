/*
 * Screen that shows and sells one decoration pack, chosen by the long extra "pack". onCreate looks
 * up the pack, fills the preview list, loads the store icon and starts billing setup
 * asynchronously. When setup succeeds, queryList asks for details of every paid pack. The
 * inventory callback saves the inventory and fills in the title, description and price button.
 * Buying launches the purchase flow; on success it records the purchase, sets the SKU as the
 * result code and finishes. Callbacks check mHelper for null because onDestroy disposes it.
 */
package peldetro.bright.camera.vending;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.Group;
import peldetro.bright.camera.ui.common.Activities;
import peldetro.bright.camera.ui.common.BcamDefaultActivity;
import peldetro.bright.camera.ui.common.GestureDetectorLayout;
import peldetro.bright.camera.ui.common.LoadPictureFromUrlCallable;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.dialogs.AlertDialog;
import peldetro.bright.camera.vending.util.IabHelper;
import peldetro.bright.camera.vending.util.IabResult;
import peldetro.bright.camera.vending.util.Inventory;
import peldetro.bright.camera.vending.util.Purchase;
import peldetro.bright.camera.vending.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.Log;
import mobi.bcam.common.Utils;

public class PurchaseActivity extends BcamDefaultActivity implements BuyClickListener {
private Decorations decorations;
/**
 * The pack shown on this screen; onCreate finishes the activity if it is not found, so the other
 * methods can assume it is set.
 */
private Group group;
// The helper object
private IabHelper mHelper;
private IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener;
/**
 * Set only after a successful query. The buy button stays disabled until then, so buy can rely on
 * it being set.
 */
private Inventory inventory;
private Button buyButton;
private CardPreviewAdapter adapter;
private GestureDetector gestureDetector;
private View progress;
private View header;
// Listener that's called when we finish querying the items and subscriptions we
// own
IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
public void onQueryInventoryFinished(IabResult result, Inventory inv) {
      // The helper becomes null in onDestroy; a result that arrives after that is ignored.
      if (mHelper == null) return;
      if (result.isFailure()) {
        complain("Failed to query inventory: " + result);
        } else {
        inventory = inv;
        // The "restored" toast appears only when the saved state does not match and the inventory
        // has a purchase. It is checked before save overwrites the saved state.
        if (!inv.was(PurchaseActivity.this) && inv.hasAnyPurchase()) {
          Toast.makeText(PurchaseActivity.this, R.string.purchases_restored, Toast.LENGTH_LONG).show();
          }
        inv.save(PurchaseActivity.this);
        updateUi(inv);
        setWaitScreen(false);
        }
      }

};

private View.OnClickListener onBackClickListener = new View.OnClickListener() {
@Override
    public void onClick(View v) {
      Activities.finishActivity(PurchaseActivity.this);
      }
    };

private PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
@Override
    public void onPictureLoaded(String pictureId, Bitmap photo) {
      if (pictureId.equals(group.storeIcon)) {
        adapter.setStoreIcon(photo);
        }
      }
    };

private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
@Override
    public boolean onTouch(View v, MotionEvent event) {
      // Touches on the gesture layout are passed to gestureDetector, which reports them to
      // closingGestureListener.
      return gestureDetector.onTouchEvent(event);
      }
    };

private View.OnClickListener onBuyClickListener = new View.OnClickListener() {
@Override
    public void onClick(View v) {
      buy((Group) v.getTag());
      }
    };

@Override
  public void buy(final Group pack) {
    // The SKU is the pack id in decimal, the same form queryList requests, and the quantity
    // argument is 1.
    mHelper.launchPurchaseFlow(PurchaseActivity.this, Long.toString(pack.id), 1, new IabHelper.OnIabPurchaseFinishedListener() {
@Override
      public void onIabPurchaseFinished(IabResult result, Purchase info) {
        logResult(result, info);
        if (result.isFailure()) {
          // Any failure except response -1005 shows a retry or exit dialog; -1005 leaves the
          // screen as it is.
          if (result.getResponse() != -1005) {
            complain("Error purchasing: " + result);
            setWaitScreen(false);
            }
          } else {
          // Recorded locally so the pack counts as purchased before the next inventory query.
          inventory.addPurchase(info);
          inventory.save(PurchaseActivity.this);

          buyButton.setEnabled(false);
          buyButton.setText(R.string.purchased);

          // The caller receives the purchased pack id through the result code; parseInt assumes
          // the SKU is an id within int range.
          setResult(Integer.parseInt(info.getSku()));
          finish();
          overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
          }
        }
      });
  }

private void logResult(IabResult result, Purchase info) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("code", String.valueOf(result.getResponse()));
    params.put("info", info != null ? info.getSku() : "null");
  }

@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    // The billing helper handles the purchase flow's result first; results it does not handle go
    // to the default handling.
    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
      } else {
      Log.d("onActivityResult handled by IABUtil.");
      }
    }

@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.purchase_activity);
    // Without the extra, packId is -1, and getGroup finds a pack only if one has that id.
    long packId = getIntent().getLongExtra("pack", -1);

    logOnCreate(packId);

    decorations = new Decorations(AppImpl.from(this).db());
    group = getGroup(packId);
    // A pack the decorations don't hold has nothing to show or sell.
    if (group == null) {
      AssertDebug.fail();
      finish();
      return;
      }

    findViewById(R.id.backButton).setOnClickListener(onBackClickListener);
    progress = findViewById(R.id.progress);
    ListView list = (ListView) findViewById(R.id.list);
    String base64EncodedPublicKey = AppImpl.from(this).getPublicKey();
    // Create the helper, passing it our context and the public key to verify signatures with
    mHelper = new IabHelper(this, base64EncodedPublicKey);

    mHelper.enableDebugLogging(true);

    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
          // Oh no, there was a problem.
          complain("Problem setting up in-app billing: " + result);
          return;
          }

        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
        queryList();
        }
      };
    // Setup is asynchronous and ends in onIabSetupFinished; queryList runs only after setup
    // succeeds.
    mHelper.startSetup(onIabSetupFinishedListener);
    PictureLoader pictureLoader = new PictureLoader(this, 16, 1);
    // previewCards holds semicolon-separated URLs, one list row per entry after the header.
    String[] parts = group.previewCards.split(";");
    adapter = new CardPreviewAdapter(this, pictureLoader, 0, Arrays.asList(parts));
    list.setAdapter(adapter);
    ((TextView) findViewById(R.id.title)).setText(group.name);
    // A cached icon is not pushed into the adapter; only a downloaded icon reaches it through
    // onPictureLoadedListener.
    Bitmap bitmap = pictureLoader.getPicture(group.storeIcon);
    if (bitmap == null) {
      pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
      Callable<Bitmap> loadPhotoCallable = new LoadPictureFromUrlCallable(group.storeIcon, AppImpl.from(this).httpClient());
      pictureLoader.requestPhoto(group.storeIcon, loadPhotoCallable);
      }

    buyButton = (Button) findViewById(R.id.button_buy);
    header = findViewById(R.id.pack_header);

    // Stays disabled until updatePurchaseLayout sets the price, so buy cannot run before the
    // inventory exists.
    buyButton.setEnabled(false);
    buyButton.setText("Wait...");

    GestureDetectorLayout gestureDetectorLayout = (GestureDetectorLayout) findViewById(R.id.gesture_detector);
    gestureDetector = new GestureDetector(PurchaseActivity.this, closingGestureListener);
    gestureDetector.setOnDoubleTapListener(null);
    gestureDetector.setIsLongpressEnabled(false);
    gestureDetectorLayout.setTouchListener(onTouchListener);
    list.setOnScrollListener(new AbsListView.OnScrollListener() {
@Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

@Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() > 0) {
          View c = view.getChildAt(0);
          // Estimates the scroll offset by assuming every row has the first visible row's height.
          // For example, the second row at top -20 with height 300 gives 320.
          int scrolly = -c.getTop() + view.getFirstVisiblePosition() * c.getHeight();
          // Alpha grows 2.55 per pixel and is capped at 239 from about 94 pixels on, so the header
          // never becomes fully opaque.
          header.getBackground().setAlpha(Math.min(scrolly * 255 / 100, 240 - 1));
          }
        }
      });

    }

private void logOnCreate(long packId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("code", String.valueOf(packId));
  }

private Group getGroup(long packId) {
    // Linear scan over all groups; the first one whose id matches wins.
    Map<Long, Group> groups = decorations.getGroups();
    Group result = null;
    for (Group group : groups.values()) {
      if (group.id == packId) {
        result = group;
        break;
        }
      }
    return result;
  }

private void queryList() {
    if (mHelper != null) {
      List<String> skuList = new ArrayList<String>();
      // Asks for every paid pack, not only the one shown, so the saved inventory covers all of
      // them.
      List<Group> payedPacks = decorations.getPayedPacks();
      for (Group pack : payedPacks) {
        skuList.add(pack.id + "");
        }

      mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
      }
  }

private void updateUi(Inventory inv) {
    progress.setVisibility(View.GONE);
    // Without SkuDetails for this pack nothing can be priced or sold, so the screen closes after a
    // toast.
    SkuDetails sd = inv.getSkuDetails(Long.toString(group.id));
    if (sd == null) {
      noGroupFound();
      } else {
      // Stored on the group because updatePurchaseLayout shows it as the button text.
      group.price = sd.getPrice();
      updatePurchaseLayout(sd.getTitle(), sd.getDescription());
      }
  }

private void updatePurchaseLayout(String title, String description) {
    adapter.updatePurchaseLayout(title, description, group, onBuyClickListener);
    ((TextView) findViewById(R.id.pack_title)).setText(title);
    buyButton.setTag(group);
    buyButton.setOnClickListener(onBuyClickListener);
    // An owned pack keeps the button disabled with the purchased label instead of a price.
    if (decorations.isPurchased(PurchaseActivity.this, group.id)) {
      buyButton.setEnabled(false);
      buyButton.setText(R.string.purchased);
      } else {
      buyButton.setEnabled(true);
      buyButton.setText(group.price);
      }
  }

private void noGroupFound() {
    Toast.makeText(PurchaseActivity.this, "Google Play error. Try again later.", Toast.LENGTH_LONG).show();
    Activities.finishActivity(PurchaseActivity.this);
  }

@Override
  protected void onDestroy() {
    super.onDestroy();
    if (mHelper != null) {
      mHelper.dispose();
      // Nulling the helper lets pending billing callbacks and the retry button detect the disposed
      // helper.
      mHelper = null;
      }
    }

void setWaitScreen(boolean set) {
    progress.setVisibility(set ? View.VISIBLE : View.GONE);
  }

void complain(final String message) {
    // When the network is down, a network-unavailable message replaces the billing error text.
    String messageToShow = !Utils.isNetworkAvailable(this) ? getString(R.string.network_not_available) : message;

    new AlertDialog(PurchaseActivity.this)
    .setMessage(messageToShow)
    .setNegativeButton(R.string.dialog_exitButton, new DialogInterface.OnClickListener() {
@Override
      public void onClick(DialogInterface dialog, int which) {
        Activities.finishActivity(PurchaseActivity.this);
        }
      })
    .setPositiveButton(R.string.dialog_retryButton, new DialogInterface.OnClickListener() {
@Override
      public void onClick(DialogInterface dialog, int which) {
        if (mHelper != null) {
          // Retry restarts setup if it never finished; otherwise it queries the inventory again.
          if (!mHelper.mSetupDone) {
            mHelper.startSetup(onIabSetupFinishedListener);
            } else {
            queryList();
            }
          }
        }
      })
    .show();
  }

}
