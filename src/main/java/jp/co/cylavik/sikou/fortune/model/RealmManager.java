/*
 * Wraps one Realm instance, opened when the manager is built, and gives each stored type a read
 * and a save. The catalogue, the selected item, the icon ads, and each item's pre-results and
 * results are saved through replace, which swaps old rows for new ones in one transaction.
 * Profiles and appraisal history are added with insert here. Reads return live Realm results, so
 * they must be used on the thread that built this manager and only while its Realm is open.
 */
package jp.co.cylavik.sikou.fortune.model;

import android.content.Context;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import jp.co.cylavik.sikou.fortune.model.realm.AppraisalHistoryParams;
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams;
import jp.co.cylavik.sikou.fortune.model.realm.IconAdParams;
import jp.co.cylavik.sikou.fortune.model.realm.PreResultParams;
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams;
import jp.co.cylavik.sikou.fortune.model.realm.ResultImageParams;
import jp.co.cylavik.sikou.fortune.model.realm.ResultSubMenuParams;
import jp.co.cylavik.sikou.fortune.model.realm.SelectedDataParams;

/**
 * Reads and writes the app's Realm data: the catalogue, the selected item, profiles, appraisal
 * history, and the server's pre-results, results and icon ads.
 */
public class RealmManager {
    private final Realm realm;

    public RealmManager(Context context) {
        // Realm.init must run in the process before getDefaultInstance, and every manager calls
        // it, so any manager can be the first one built.
        Realm.init(context);
        realm = Realm.getDefaultInstance();
    }

    /** Deletes the rows of clazz whose field equals value (every row when field is null), then inserts rows. */
    private <E extends RealmObject> void replace(Class<E> clazz, String field, Object value, List<? extends RealmObject> rows) {
        // The delete and the inserts share one transaction, so readers never see the old rows gone
        // before the new ones are in. If an insert throws, the transaction is cancelled and the
        // old rows stay.
        realm.executeTransaction(r -> {
            RealmQuery<E> query = r.where(clazz);
            // With a field, only the matching rows go: savePreResult("love001", ...) removes
            // love001's pre-results and leaves the rows of other items alone.
            if (field != null) {
                query.equalTo(field, value);
            }
            query.findAll().deleteAllFromRealm();
            // insert copies each unmanaged row into Realm without returning a managed copy, so the
            // objects passed in rows stay unmanaged.
            for (RealmObject row : rows) {
                r.insert(row);
            }
        });
    }

    /**
     * The query is returned unfinished so that callers can add conditions, as getContentsInfo does
     * with itemcd.
     */
    public RealmQuery<ContentsInfoParams> getContentsInfoQuery(String appCode) {
        return realm.where(ContentsInfoParams.class).equalTo("appCode", appCode);
    }

    public ContentsInfoParams getContentsInfo(String appCode, String itemcd) {
        // findFirst returns null when the catalogue has no such item.
        return getContentsInfoQuery(appCode).equalTo("itemcd", itemcd).findFirst();
    }

    public void saveContentsInfo(List<ContentsInfoParams> contentsInfos) {
        replace(ContentsInfoParams.class, null, null, contentsInfos);
    }

    public SelectedDataParams getSelectedData() {
        return realm.where(SelectedDataParams.class).findFirst();
    }

    public void saveSelectedData(String appCode, String itemcd, String beforeViewName, int selectedAppraisalHistoryIndexNumber) {
        SelectedDataParams selected = new SelectedDataParams();
        selected.setAppCode(appCode);
        selected.setItemcd(itemcd);
        selected.setBeforeViewName(beforeViewName);
        selected.setSelectedAppraisalHistoryIndexNumber(selectedAppraisalHistoryIndexNumber);
        // Because every row is replaced, at most one SelectedDataParams exists, and
        // getSelectedData reads it with findFirst.
        replace(SelectedDataParams.class, null, null, List.of(selected));
    }

    /** Every profile, oldest first: the last one is the current profile. */
    public RealmResults<ProfileParams> getProfile() {
        // Sorted by the id that saveProfile assigns, so this order is the order in which profiles
        // were saved.
        return realm.where(ProfileParams.class).findAll().sort("id", Sort.ASCENDING);
    }

    public ProfileParams getProfile(int id) {
        return realm.where(ProfileParams.class).equalTo("id", id).findFirst();
    }

    public ProfileParams getLastProfile() {
        RealmResults<ProfileParams> profiles = getProfile();
        // Returns null before any profile exists; otherwise it returns the profile with the
        // highest id.
        return profiles.isEmpty() ? null : profiles.get(profiles.size() - 1);
    }

    /** Adds profile as the new current profile; earlier ones stay for the appraisal history. */
    public void saveProfile(ProfileParams profile) {
        ProfileParams last = getLastProfile();
        // Ids count up from 1: with profiles 1 and 2 stored, the new profile gets 3.
        profile.setId(last == null ? 1 : last.getId() + 1);
        // Only the new row is inserted, and earlier profiles are left unchanged.
        realm.executeTransaction(r -> r.insert(profile));
    }

    public boolean getAppraisalHistoryFound(String appCode, String itemcd, int profileId) {
        return realm.where(AppraisalHistoryParams.class).equalTo("appCode", appCode).equalTo("itemcd", itemcd)
                .equalTo("profileId", profileId).findFirst() != null;
    }

    public void saveAppraisalHistory(String appCode, String itemcd, int profileId) {
        // There is one row per appCode, itemcd and profileId, so a repeated save for the same
        // three values adds nothing.
        if (getAppraisalHistoryFound(appCode, itemcd, profileId)) {
            return;
        }
        AppraisalHistoryParams history = new AppraisalHistoryParams();
        history.setAppCode(appCode);
        history.setItemcd(itemcd);
        history.setProfileId(profileId);
        realm.executeTransaction(r -> r.insert(history));
    }

    /** Every appraisal, in the order they were saved. */
    public RealmResults<AppraisalHistoryParams> getAppraisalHistory() {
        return realm.where(AppraisalHistoryParams.class).findAll();
    }

    public AppraisalHistoryParams getAppraisalHistory(int index) {
        // index counts from 0 over the appraisals of every profile, not just those of one profile.
        return getAppraisalHistory().get(index);
    }

    public RealmResults<PreResultParams> getPreResult(String itemcd) {
        return realm.where(PreResultParams.class).equalTo("itemcd", itemcd).findAll();
    }

    public void savePreResult(String itemcd, List<PreResultParams> preResults) {
        // Swaps only this item's pre-results. Each row in preResults should carry this itemcd, or
        // getPreResult(itemcd) will not find it.
        replace(PreResultParams.class, "itemcd", itemcd, preResults);
    }

    public RealmResults<ResultSubMenuParams> getResultSubMenu(String itemcd) {
        // Ordered by id, the sub-menu's index, and not by the order of insertion.
        return realm.where(ResultSubMenuParams.class).equalTo("itemcd", itemcd).findAll().sort("id", Sort.ASCENDING);
    }

    public RealmResults<ResultImageParams> getResultImage(String itemcd) {
        return realm.where(ResultImageParams.class).equalTo("itemcd", itemcd).findAll();
    }

    public void saveResult(String itemcd, List<ResultSubMenuParams> subMenus, List<ResultImageParams> images) {
        // These are two separate transactions, sub-menus first and then images; if the second one
        // fails, the replaced sub-menus stay.
        replace(ResultSubMenuParams.class, "itemcd", itemcd, subMenus);
        replace(ResultImageParams.class, "itemcd", itemcd, images);
    }

    public RealmResults<IconAdParams> getIconAd() {
        return realm.where(IconAdParams.class).findAll();
    }

    public void saveIconAd(List<IconAdParams> iconAds) {
        // Replaces the whole list, so an empty list clears all icon ads.
        replace(IconAdParams.class, null, null, iconAds);
    }
}
