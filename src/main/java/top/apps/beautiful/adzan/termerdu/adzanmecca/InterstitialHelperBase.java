/*
 * Runs a completion callback around an interstitial display and separately follows audio playback
 * through one static broadcast receiver. Subclasses report state and attempt the display. show
 * stores the callback and runs it at once when nothing appears; otherwise the activity-stopped or
 * destroyed hook runs it later. Each of these paths also notifies AdsHelper that the interstitial
 * is done.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
  static Context appContext;
  static AudioItem currentItem;
  static boolean audioPlaying;
  static boolean resumePending;
  private static AudioServiceReceiver audioReceiver;
  boolean enabled = true;
  private Runnable pendingAction;
  /**
   * Registers at most one receiver per process; repeat calls do nothing while audioReceiver is
   * non-null.
   */
  static void registerReceiver(Context context) {
    if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.STATE_CHANGED");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver();
      context.registerReceiver(audioReceiver, filter);
    }
  }

  static void unregisterReceiver(Context context) {
    if (audioReceiver != null) {
      try {
        context.unregisterReceiver(audioReceiver);
      } catch (IllegalArgumentException ex) {
        new StringBuilder("IllegalArgumentException calling unRegisterReceiver: ").append(ex.getMessage());
        ex.printStackTrace();
      }
      // Cleared even when unregistering threw, so a later registerReceiver call creates a fresh
      // receiver.
      audioReceiver = null;
    }
  }

  private void runPendingAction() {
    if (pendingAction != null) {
      pendingAction.run();
      // Cleared after running so the callback fires at most once per show call.
      pendingAction = null;
    }
  }

  protected abstract int getState();

  protected abstract boolean tryShow(Activity activity);

  protected void onActivityPaused(Activity activity) {
  }

  protected final void onActivityStopped() {
    // Stopping while SHOWING or CLOSED releases the callback; in other states it stays pending for
    // onActivityDestroyed.
    if (getState() == InterstitialState.SHOWING || getState() == InterstitialState.CLOSED) {
      runPendingAction();
    }
    AdsHelper.onInterstitialDone();
  }

  protected final void onActivityDestroyed() {
    if (getState() == InterstitialState.CLOSED) {
      runPendingAction();
    }
    AdsHelper.onInterstitialDone();
  }

  public final boolean show(Activity activity, Runnable onComplete) {
    pendingAction = onComplete;
    if (getState() == InterstitialState.IDLE) {
      runPendingAction();
      AdsHelper.onInterstitialDone();
      return false;
    }
    boolean shown = tryShow(activity);
    // A successful tryShow that leaves the state LOADED counts as no display, so the caller goes
    // on immediately.
    if (!shown || getState() == InterstitialState.LOADED) {
      runPendingAction();
      AdsHelper.onInterstitialDone();
    }
    return shown;
  }

  protected abstract boolean isAvailable(Activity activity);

  protected abstract boolean isLoaded();
  public static class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && "top.apps.beautiful.adzan.termerdu.adzanmecca.broadcast.STATE_CHANGED".equals(intent.getAction())) {
        String stateStr = intent.getStringExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.STATE");
        // valueOf needs the extra to name a PlaybackState constant exactly.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
        switch (state) {
          case Paused:
            // Only a pause seen while resumePending is set captures the current item, and the flag
            // is then consumed.
            if (resumePending) {
              currentItem = intent.getParcelableExtra("top.apps.beautiful.adzan.termerdu.adzanmecca.extra.CURRENT_ITEM");
              resumePending = false;
            }
            break;
          default:
            break;
        }
      }
    }
  }
}
