/*
 * Every screen extends this class and must call initialize, after setContentView, before anything
 * else uses the managers or the progress bar, because those fields stay null until then. The
 * visible progress bar also works as a busy flag. whenIdle starts a fetch only while the bar is
 * hidden. A success callback hides it again, and requestFailed hides it once the error dialog's OK
 * is tapped. sendPreResult and sendResult fetch through CommonMethods, then move on with
 * presentNextActivity.
 */
package jp.co.cylavik.sikou.fortune.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import io.realm.RealmResults;
import jp.co.cylavik.sikou.fortune.Prefix;
import jp.co.cylavik.sikou.fortune.commons.CommonMethods;
import jp.co.cylavik.sikou.fortune.commons.CommonMethodsKt;
import jp.co.cylavik.sikou.fortune.model.BillingManager;
import jp.co.cylavik.sikou.fortune.model.IdManager;
import jp.co.cylavik.sikou.fortune.model.PreferencesManager;
import jp.co.cylavik.sikou.fortune.model.RealmManager;
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams;
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams;
import kotlin.Unit;

/**
 * The base of every screen: the managers, the progress bar that marks a screen busy, the screen
 * changes, and the requests that open an item's pre-result or result.
 */
public class CustomActivity extends Activity {
    private RealmManager realmManager;
    private PreferencesManager spm;
    private IdManager idManager;
    private BillingManager billingManager;
    private ProgressBar progressBar;

    /**
     * Also stores the window size in Prefix for layouts built later, and hides the bar so the
     * screen starts idle. TopActivity, for example, sizes its menu titles by that width.
     */
    public void initialize(ProgressBar progressBar) {
        this.progressBar = progressBar;
        spm = new PreferencesManager(this);
        realmManager = new RealmManager(this);
        idManager = new IdManager();
        billingManager = new BillingManager();
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        Prefix.Companion.setDisplaySize(displaySize);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public RealmManager getRealmManager() {
        return realmManager;
    }

    public PreferencesManager getSpm() {
        return spm;
    }

    public IdManager getIdManager() {
        return idManager;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public void setBillingManager(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    public int getWrapContent() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getMatchParent() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** Opens the next screen; clearTop closes the screens above an existing one of its class. */
    public void presentNextActivity(Activity activity, Intent intent, Boolean clearTop, String direction) {
        // clearTop is a boxed Boolean, so a null here throws when it is unboxed.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply to it. Any direction
        // other than "right" keeps the default transition.
        if ("right".equals(direction)) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /** value when cond holds, else null. */
    public <T> T then(boolean cond, T value) {
        return cond ? value : null;
    }

    /**
     * Reads only the first ten characters as an ISO date and drops any time part; a shorter string
     * makes substring throw.
     */
    private static LocalDate date(String dateTime) {
        return LocalDate.parse(dateTime.substring(0, 10));
    }

    /** Whether the item is open: its openedAt (yyyy-MM-dd...) is not in the future. */
    public boolean checkMenuReleased(ContentsInfoParams contentsInfo) {
        // isAfter is strict, so an item opening today already counts as released.
        return Prefix.skipReleasedCheck || !date(contentsInfo.getOpenedAt()).isAfter(LocalDate.now());
    }

    /** Whole days from today to openedAt (yyyy-MM-dd...): negative once it has passed. */
    public int getSubMenuOpenedAtDifferenceDays(String openedAt) {
        // Example: an openedAt three days ahead gives 3, today gives 0, and yesterday gives -1.
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), date(openedAt));
    }

    public void connectionError(Activity activity, kotlin.jvm.functions.Function0<Unit> action) {
        CommonMethodsKt.showAlertDialog(activity, Prefix.connectionErrorMainMessage, Prefix.connectionErrorSubMessage, "OK", action);
    }

    /** Runs request unless the progress bar shows that another one is under way. */
    private void whenIdle(Runnable request) {
        // A second tap while a fetch is running returns here and is dropped.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // The bar is shown before the request starts, so the guard above already holds while it
        // runs.
        progressBar.setVisibility(View.VISIBLE);
        request.run();
    }

    /**
     * Returns Unit so Java can pass this::requestFailed as a Kotlin function, and SendResult's
     * steps call it directly. The bar stays visible, blocking new requests, until the dialog is
     * dismissed.
     */
    Unit requestFailed() {
        connectionError(this, () -> {
            progressBar.setVisibility(View.INVISIBLE);
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }

    /**
     * Fetches the item's pre-result, then opens registration when there is no profile, the
     * additional update screen for a "hot" item, else the pre-result screen.
     */
    public void sendPreResult(String itemcd, RealmResults<?> profileDatas) {
        whenIdle(() -> CommonMethods.INSTANCE.savePreResult(realmManager, spm, Prefix.appCode, itemcd, () -> {
            progressBar.setVisibility(View.INVISIBLE);
            // Stores the item with this screen's class name as the selected data.
            // RegisterActivity.save chooses its return screen from selectedData's beforeViewName.
            realmManager.saveSelectedData(Prefix.appCode, itemcd, getLocalClassName(), -1);
            Class<?> next = PreResultActivity.class;
            // A missing profile wins over the hot flag: a hot item with no profile still goes to
            // RegisterActivity.
            if (profileDatas.isEmpty()) {
                next = RegisterActivity.class;
            } else if (realmManager.getContentsInfo(Prefix.appCode, itemcd).getFlags().contains("hot")) {
                next = AdditionalUpdateActivity.class;
            }
            presentNextActivity(this, new Intent(this, next), false, "right");
            return Unit.INSTANCE;
        }, this::requestFailed));
    }

    /** Fetches everything the item's result shows (SendResult's steps), then opens it. */
    public void sendResult(String itemcd, RealmResults<ProfileParams> profileDatas, String beforeViewName) {
        // The whole chain runs inside one whenIdle, so the bar marks every fetch in it as busy.
        whenIdle(() -> new SendResult(this, itemcd, profileDatas, beforeViewName).invoke());
    }
}
